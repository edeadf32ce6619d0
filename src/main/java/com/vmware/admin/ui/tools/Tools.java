/*
 * Static helpers that turn files into normalized URI strings or URLs, and load resource bundles
 * through this class's loader.
 */
package com.vmware.admin.ui.tools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

public class Tools {
	public static String convertFileToPath(File inFile) {
		String result = null;
		
		if (inFile != null) {
			// Normalizing removes "." and ".." segments, so two spellings of the same path give
			// the same string.
			result = inFile.toURI().normalize().toString();
		}
		
		return(result);
	}
	
	public static URL convertFileToURL(File inFile) throws MalformedURLException {
		URL result = null;
		
		if (inFile != null) {
			result = inFile.toURI().normalize().toURL();
		}
		
		return(result);
	}
	
	/**
	 * A null bundle name returns null without a lookup, and a null locale falls back to English.
	 */
	public static java.util.ResourceBundle getResourceBundle(String inBundle, java.util.Locale inLocale) {
		java.util.ResourceBundle result = null;
		
		if (inBundle != null) {
			ClassLoader loader = WebAppClassLoader.getCurrentLoader();
			inLocale = (inLocale == null) ? java.util.Locale.ENGLISH : inLocale;
			result = ResourceBundle.getBundle(inBundle, inLocale, loader);
		}
		
		return(result);
	}
	
	/**
	 * The name is split on underscores: "en" gives language only, "en_US" adds a country, and
	 * three parts add a variant. Four or more parts fall back to English, while "" gives a single
	 * empty part and so the root locale. A null name throws NullPointerException.
	 */
	public static java.util.ResourceBundle getResourceBundle(String inBundle, String inLocaleName) {
		java.util.Locale locale;
		java.util.ResourceBundle bundle;
		String [] localeParts = inLocaleName.split("[_]");
		
		switch (localeParts.length) {
			case 1:
				locale = new java.util.Locale(localeParts[0]);			
				break;
				
			case 2:
				locale = new java.util.Locale(localeParts[0], localeParts[1]);			
				break;
				
			case 3:
				locale = new java.util.Locale(localeParts[0], localeParts[1], localeParts[2]);			
				break;
				
			default:
				locale = java.util.Locale.ENGLISH;
				break;
		}
		
		bundle = getResourceBundle(inBundle, locale);		
		return(bundle);
	}
}
