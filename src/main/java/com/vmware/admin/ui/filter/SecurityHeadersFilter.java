package com.vmware.admin.ui.filter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class SecurityHeadersFilter implements Filter {
  private static Logger logger = Logger.getLogger(SecurityHeadersFilter.class.toString());
  //Static constants for header names, we are adding in to set security headers
  private static final String HSTS_HEADER = "Strict-Transport-Security";
  private static final String HSTS_VALUE = "max-age=16070400; includeSubDomains";
  private static final String XFRAMEOPTION_HEADER = "X-Frame-Options";
  private static final String XFRAMEOPTION_SAMEORIGIN = "sameorigin";
  private static final String XSS_PROTECTION_HEADER = "X-XSS-Protection";
  private static final String XSS_PROTECTION_OPTION = "1; mode=block";
  private static final String CONTENT_PROTECTION_HEADER = "X-Content-Type-Options";
  private static final String CONTENT_PROTECTION_OPTION = "nosniff";

  /**
   * Empty implementation of the init method in the SecurityHeadersFilter
   * There is no loading configuration needed to start the filter actions.
   *
   */
  @Override
  public void init(FilterConfig filterConfig) throws ServletException {

  }

  /**
   * This is the implementation of the filter class used to set the security headers on the response
   *
   */
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("Entering doFilter method of SecurityHeadersFilter");
    }
    HttpServletResponse httpResponse = (HttpServletResponse) response;
    /*
      Allow access through HTTPS only, including subdomains.
     */
    httpResponse.setHeader(HSTS_HEADER, HSTS_VALUE);
    /*
      Allow framing only from the same origin.
     */
    httpResponse.setHeader(XFRAMEOPTION_HEADER, XFRAMEOPTION_SAMEORIGIN);
    /*
      Enable the browser XSS filter in blocking mode.
     */
    httpResponse.setHeader(XSS_PROTECTION_HEADER, XSS_PROTECTION_OPTION);
    /*
      The X-Content-Type-Options response HTTP header is a marker used by the server to indicate that the
      MIME types advertised in the Content-Type headers should not be changed and be followed.
     */
    httpResponse.setHeader(CONTENT_PROTECTION_HEADER, CONTENT_PROTECTION_OPTION);
    /*
      Pass the call into the next item in the filter
     */
    chain.doFilter(request, response);
    // If the logs are of finest label print for each response if the all necessary and correct response headers are set from the filter
    if (logger.isLoggable(Level.FINEST)) {
      if (httpResponse.containsHeader(HSTS_HEADER)) {
        logger.finest("Successfully added " + HSTS_HEADER + " security headers to the response with " + HSTS_VALUE);
      } else {
        logger.finest("Failed to add " + HSTS_HEADER + " to response");
      }
      if (httpResponse.containsHeader(XFRAMEOPTION_HEADER)) {
        logger.finest("Successfully added " + XFRAMEOPTION_HEADER + " security headers to the response with " + XFRAMEOPTION_SAMEORIGIN);
      } else {
        logger.finest("Failed to add " + XFRAMEOPTION_HEADER + " to response");
      }
      if (httpResponse.containsHeader(XSS_PROTECTION_HEADER)) {
        logger.finest("Successfully added " + XSS_PROTECTION_HEADER + " security headers to the response with " + XSS_PROTECTION_OPTION);
      } else {
        logger.finest("Failed to add " + XSS_PROTECTION_HEADER + " to response");
      }
      if (httpResponse.containsHeader(CONTENT_PROTECTION_HEADER)) {
        logger.finest("Successfully added " + CONTENT_PROTECTION_HEADER + " security headers to the response with " + CONTENT_PROTECTION_OPTION);
      } else {
        logger.finest("Failed to add " + CONTENT_PROTECTION_HEADER + " to response");
      }
    }

  }

  /**
   * Empty Implementation of destroy method in SecurityHeadersFilter
   */
  @Override
  public void destroy() {

  }

}
