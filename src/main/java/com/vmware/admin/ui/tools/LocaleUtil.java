/*
 * Merges localized message bundles from every config directory into a single Properties set and
 * reports which locales were used. Each directory is searched through its own class loader for a
 * bundle named "bundle", trying the requested locales in order.
 */
package com.vmware.admin.ui.tools;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class LocaleUtil {
	public static final String DEFAULT_LOCALE = "en";
	private static final String RESOURCE_BASE_NAME_DEFAULT = "bundle";


	/**
	 * For each directory, only the first requested locale that yields a bundle is used. Keys from
	 * later directories overwrite the same keys from earlier ones. The "lang" value starts as the
	 * first resolved locale. A later directory appends "-" plus its resolved locale whenever that
	 * locale differs from the one requested: for example, a request for [fr] that resolves to "fr"
	 * and then to "en" gives "fr-en". With no bundles, "lang" is null and "bundles" is empty.
	 */
	public static Map<String, Object> getProperties(List<Locale> inLocales) {
		HorizonSupport support = new HorizonSupport();
		Properties resultProperties = new Properties();
		Map<String, Object> result = new HashMap<String, Object>();
		String localeFound = null;
		
        File configFolder = support.getConfigFolder();
        List<String> configItems = support.getConfigItems();
        
        try
        {
	    	for (String configItem : configItems) {
	    		File anItem = new File(configFolder, configItem);
	    		
	    		if (anItem.isDirectory()) {
		    		URI uri = anItem.toURI();
		    		URL [] urls = { uri.toURL() };
		    		ClassLoader loader = new URLClassLoader(urls);
		    		
		    		for (Locale aLocale : inLocales) {
		    			try {
		    				ResourceBundle rb = ResourceBundle.getBundle(RESOURCE_BASE_NAME_DEFAULT, aLocale, loader);
			    			Locale theLocale = rb.getLocale();
		    				
		    				// A root bundle resolves to the empty locale "", so the next locale
		    				// that resolves replaces it instead of being appended.
		    				if (localeFound == null || localeFound.equalsIgnoreCase("")) {
		    					localeFound = theLocale.toString();
		    				}
		    				else {
		    					if (!aLocale.toString().equalsIgnoreCase(theLocale.toString())) {
		    						localeFound += ("-" + theLocale.toString());
		    					}
		    				}
		    				
		    				resultProperties = loadProp(rb, resultProperties);
		    				break;
		    			}
		    			catch (MissingResourceException e) {
		    				// MissingResourceException arises only when no candidate bundle exists
		    				// in this directory, so the next requested locale is tried.
		    				continue;
		    			}
		    		}
		    	}		    		
		    }
        }
        catch (MalformedURLException e) {
        	
        }
        catch (IOException e) {
        	
        }
        
	    result.put("lang", localeFound);
	    result.put("bundles", resultProperties);
	    
		return(result);
	}
	
	
	
	/**
	 * Copies every key of the bundle, including keys inherited from parent bundles, into the given
	 * Properties, which is changed in place and returned.
	 */
	private static Properties loadProp(ResourceBundle bundle, Properties parent) throws IOException {
	    Properties props = new Properties();
	    Enumeration<String> resourceKeys = bundle.getKeys();
	    
	    while (resourceKeys.hasMoreElements()) {
	        String key = resourceKeys.nextElement();
	        props.put(key, bundle.getString(key));
	    }
	    
	    parent.putAll(props);

	    return parent;
	}
}
