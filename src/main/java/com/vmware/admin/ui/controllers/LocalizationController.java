package com.vmware.admin.ui.controllers;

import com.vmware.admin.ui.resources.HorizonResource;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

// This class services GET requests coming to the URL path extensions/{type}/localization
@Controller
public class LocalizationController {

	private HorizonResource appResources = new HorizonResource();

	/**
	 * Read the language info from the Accept-Language header and return the
	 * string bundles for the given extension type
	 */
	@RequestMapping(value = "extensions/{type}/localization", method = RequestMethod.GET)
	@ResponseBody
	public String get(@PathVariable("type") String type,
			@RequestHeader(value = "Accept-Language", defaultValue = "en") String acceptLang) {

		return appResources.getStringBundles(type, acceptLang);
	}
}
