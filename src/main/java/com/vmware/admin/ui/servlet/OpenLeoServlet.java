/*
 * Accepts a POSTed single-sign-on token and hands it to the browser-side admin app. doPost needs
 * both checks to pass: the Referer header must equal the URL getURL assembles from the request,
 * and the token must pass validate. It then returns a no-cache HTML page whose script stores the
 * token in sessionStorage and navigates to the admin SSO route; otherwise it answers 400 with no
 * body.
 */
package com.vmware.admin.ui.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpenLeoServlet extends HttpServlet {

  private static final String TOKEN_NAME = "token";
  private static final String PATH="/admin/sso?module=horizonConsole";
  
  private static Logger logger = Logger.getLogger(OpenLeoServlet.class.toString());  



  // Checks that the token has three Base64url-decodable segments
  private boolean validate(String jwt) {
    if (jwt == null) {
      return false;
    }
    Base64.Decoder decoder = Base64.getUrlDecoder();

    // split drops trailing empty strings, so "a.b." gives two parts and fails, while "a..c" gives
    // three with an empty middle segment that decodes without error.
    String[] parts = jwt.split("\\.");
    if (parts.length != 3) {
      return false;
    }
    try {
      for (String seg : parts) {
        // The decoded bytes are discarded; only the base64url form of each segment is checked.
        decoder.decode(seg);
      }
    } catch (IllegalArgumentException exc) {
      return false;
    }

    return true;
  }

	// Checks that the referer matches the expected origin URL
	private boolean validateReferer(final String refStr,
			final String originRefStr) {
		boolean refVal = false;

		try {
			if ((refStr != null) && (originRefStr != null)) {
				// Exact match, so scheme, host, port, path and query must all agree with what the
				// browser sent.
				if (refStr.equals(originRefStr)) {
					refVal = true;
				}
			}
		} catch (Exception ex) {
			logger.finest("Encountered Exception " + ex.toString() );
		}
		logger.finest("Referrer URL String " + refStr);
		logger.finest("Origin URL String " + originRefStr);

		return refVal;
	}

	// Builds the expected origin URL; the port is left out when it is 443
	public static String getURL(final HttpServletRequest req) {

		String scheme = req.getScheme();
		String serverName = req.getServerName();
		int serverPort = req.getServerPort();

		StringBuilder url = new StringBuilder();
		url.append(scheme).append("://").append(serverName);

		if (serverPort != 443) {
			url.append(":").append(serverPort);
		}

		url.append(PATH);

		logger.finest("Assembled Request Origin URL " + url.toString() );
		return url.toString();
	}

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

    String token = request.getParameter(TOKEN_NAME);
	
	String refererStr = request.getHeader("Referer");
	String originRefStr = getURL(request);
	
	if (validateReferer(refererStr, originRefStr) && validate(token)) {
      response.setContentType("text/html");
      // HTTP 1.1
      response.setHeader("Cache-Control", "private, no-store, no-cache, must-revalidate");
      // HTTP 1.0
      response.setHeader("Pragma", "no-cache");
      // Proxies
      response.setHeader("Expires", "0");
      PrintWriter out = response.getWriter();
      out.println("<!DOCTYPE html>");
      out.println("<html>");
      out.println("<head>");
      out.println("<script type = 'text/JavaScript'>");
      // The token gets here only after validate, which admits only characters that Base64 url
      // decoding accepts.
      out.println("sessionStorage.setItem('ssotoken','" + token + "');");
      out.println("window.location = '/admin/#/sso';");
      out.println("</script>");
      out.println("</head>");
      out.println("</html>");
    } else {
      logger.finest("SSO Validation Failed");
      // Either check failing gives the same 400, so the response does not reveal which one failed.
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }
	}
}
