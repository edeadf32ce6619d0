package com.vmware.admin.ui.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the web application's root folder and deployment type, and locates the extensions:
 * one sub-folder each of WEB-INF/config.
 */
public class HorizonSupport {
	private static final String CONFIG_FOLDER = "WEB-INF" + File.separator + "config";
	public static File ROOT_FOLDER;
	private static String deploymentType;

	public static void setDeploymentType(String inDeploymentType) {
		deploymentType = inDeploymentType;
	}

	public File getConfigFolder() {
		return(new File(ROOT_FOLDER, CONFIG_FOLDER));
	}

	/**
	 * The names in the config folder sorted by name, empty when the folder is missing.
	 */
	public List<String> getConfigItems() {
		List<String> result = new ArrayList<String>();
		String [] names = getConfigFolder().list();

		if (names != null) {
			result.addAll(Arrays.asList(names));
			result.sort(null);
		}

		return(result);
	}
}
