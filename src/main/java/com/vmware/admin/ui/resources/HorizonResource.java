package com.vmware.admin.ui.resources;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.admin.ui.tools.LocaleUtil;
import com.vmware.admin.ui.tools.Navigation;
import com.vmware.admin.ui.tools.NavigationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the JSON bodies of the extension resources: the merged navigation and the string
 * bundles.
 */
public class HorizonResource {
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * The navigation items of every extension, merged, under a navigation named by the type
	 */
	public String getNavigation(String inType) {
		Navigation navigation = new Navigation();
		navigation.setName(inType);
		navigation.setNavItems(NavigationUtil.getNavigationItems());

		return(toJson(navigation));
	}

	/**
	 * The string bundles for the locales of the Accept-Language value, in order of preference
	 */
	public String getStringBundles(String inType, String inAcceptLang) {
		List<Locale> locales = new ArrayList<Locale>();

		for (Locale.LanguageRange aRange : Locale.LanguageRange.parse(inAcceptLang)) {
			locales.add(Locale.forLanguageTag(aRange.getRange()));
		}

		return(toJson(LocaleUtil.getProperties(locales)));
	}

	private static String toJson(Object inValue) {
		try {
			return(mapper.writeValueAsString(inValue));
		}
		catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
