/*
 * Passes every request through unchanged and does its only work at startup: it records the web
 * application's root directory, registers components found under it, and sets the deployment type
 * from the PIWIK_SERVER setting.
 */
package com.vmware.admin.ui.filter;

import com.vmware.admin.ui.tools.HorizonSupport;
import com.vmware.admin.ui.tools.NavigationUtil;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Pass-through servlet filter that initializes the Horizon support settings
 */
public class HorizonFilter implements Filter {
    private static Logger logger = Logger.getLogger(HorizonFilter.class.toString());

	private static final long serialVersionUID = 3796181414752931650L;

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest inRequest, ServletResponse inResponse, FilterChain chain)
			throws IOException, ServletException {
		// Each request is forwarded untouched; this filter's whole effect comes from init.
		chain.doFilter(inRequest, inResponse);
	}

	/**
	 * Initializing Horizon Support Variables
	 */
	@Override
	public void init(FilterConfig inFilterConfig) throws ServletException {
		ServletContext context = inFilterConfig.getServletContext();

		// The resolved root becomes shared static state, and it is handed to component
		// registration on the next step.
		HorizonSupport.ROOT_FOLDER = new File(context.getRealPath("/"));

		// Register all the Components we are interested in
		NavigationUtil.registerComponents(null, HorizonSupport.ROOT_FOLDER);

        // An environment variable takes precedence over a JVM system property of the same name;
        // the property is read only when the variable is absent.
        String piwikServer = System.getenv("PIWIK_SERVER");
        // Check if a system property is set
        if (piwikServer == null) {
            piwikServer = System.getProperty("PIWIK_SERVER");
        }
        logger.info("Application Initialization - PIWIK_SERVER = " + piwikServer);
		
    // With neither source set, the deployment type falls back to "2".
    if (piwikServer != null) {
      HorizonSupport.setDeploymentType(piwikServer);
    } else {
      HorizonSupport.setDeploymentType("2");
    }
	}

}
