package com.vmware.admin.ui.controllers;

import com.vmware.admin.ui.resources.HorizonResource;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

// This class services GET requests coming to the URL path extensions/{type}/navigation
@Controller
public class NavigationController {
	
	private HorizonResource appResources = new HorizonResource();

	/**
	 * Read the static resource for Navigation of the given extension type
	 */
	@RequestMapping(value = "extensions/{type}/navigation", method = RequestMethod.GET)
	@ResponseBody
	public String get(@PathVariable("type") String type) {

		return appResources.getNavigation(type);
	}
}
