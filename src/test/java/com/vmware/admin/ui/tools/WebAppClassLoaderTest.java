/*
 * Checks that addJarFileToSystem adds a jar's URL to the loader that loaded WebAppClassLoader,
 * even when that loader only inherits addURL.
 */
package com.vmware.admin.ui.tools;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.junit.Test;

public class WebAppClassLoaderTest {
	@Test
	public void addsJarToLoaderThatInheritsAddURL() throws Exception {
		URL classes = WebAppClassLoader.class.getProtectionDomain().getCodeSource().getLocation();
		// Like a container's loader, this subclass does not declare addURL itself
		URLClassLoader containerLoader = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader()) { };
		File jar = new File("target/extension.jar");

		// Loading the class through containerLoader makes it the defining loader; the static
		// method is invoked reflectively with a null target.
		containerLoader.loadClass(WebAppClassLoader.class.getName()).getMethod("addJarFileToSystem", File.class).invoke(null, jar);
		assertTrue(Arrays.asList(containerLoader.getURLs()).contains(Tools.convertFileToURL(jar)));
		containerLoader.close();
	}
}
