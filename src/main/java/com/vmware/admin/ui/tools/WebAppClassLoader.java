/*
 * URLClassLoader with a public addURL, plus static helpers that check, extend or load through the
 * loader that holds this class. Those helpers assume that loader is a URLClassLoader.
 */
package com.vmware.admin.ui.tools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class WebAppClassLoader extends URLClassLoader {

    public WebAppClassLoader(URL[] urls) {
        super(urls);
    }

    public WebAppClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    public void addURL(URL inURL) {
        // Widened to public so callers can add URLs directly
        super.addURL(inURL);
    }
    
    /**
     * URLs are compared as strings ignoring case, so "file:/A.jar" and "file:/a.jar" count as the
     * same entry.
     */
    public static boolean isURLInLoader(URLClassLoader inLoader, URL inURL) {
    	String urlString = inURL.toString();
    	URL [] urls = inLoader.getURLs();
    	
    	for (URL url : urls) {
    		if (url.toString().equalsIgnoreCase(urlString)) {
    			return(true);
    		}
    	}
    	
    	return(false);
    }
    
    /**
     * A null file, or a failure to convert it, gives false instead of an exception.
     */
    public static boolean isFileInCurrentLoader(File inFile) {
		URLClassLoader currentLoader = (URLClassLoader) WebAppClassLoader.class.getClassLoader();

    	if (inFile != null) {
    		try {
    			URL fileURL = Tools.convertFileToURL(inFile);
    			return(WebAppClassLoader.isURLInLoader(currentLoader, fileURL));
    		}
    		catch (Exception e) {
    		}
    	}
    	
    	return(false);
    }

    public static void addJarFileToSystem(File inJarFile) throws IOException {
    	addURLToCurrentLoader(Tools.convertFileToURL(inJarFile));
    }
   
    /**
     * Skips the work when an equal URL is already present, so adding the same URL twice is
     * harmless.
     */
    public static void addURLToCurrentLoader(URL inURL) throws IOException {
		URLClassLoader currentLoader = (URLClassLoader) WebAppClassLoader.class.getClassLoader();
		
		if (isURLInLoader(currentLoader, inURL)) {
			return;
		}
		
		Method method = null;
		
		try {
			// addURL is looked up where URLClassLoader declares it, so it is found for any subclass.
			// Any failure to find or invoke it ends as IOException.
			method = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
			method.setAccessible(true);
			method.invoke(currentLoader, new Object[] {inURL});
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IOException("Error, could not add URL to system classloader");
		}
    }

    public static ClassLoader getCurrentLoader() {
		return WebAppClassLoader.class.getClassLoader();
	}

    /**
     * Loads the class by name through this class's loader and calls its no-argument constructor.
     * Any failure prints the stack trace and returns null.
     */
    public static Object getInstance(String inClass) {
    	Object result = null;
    	Class objectClass;
		ClassLoader currentLoader = WebAppClassLoader.class.getClassLoader();
    	
    	try {
    		objectClass = currentLoader.loadClass(inClass);
    		result = (objectClass != null) ? objectClass.newInstance() : result;
    	} catch (Exception e) {
    		e.printStackTrace();
        }
    	
    	return(result);
    }
}
