/*
 * Posts a token with a Referer straight to OpenLeoServlet and checks the status and the page it
 * writes.
 */
package com.vmware.admin.ui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class OpenLeoServletTest {
	private static final String REFERER = "http://localhost:80/admin/sso?module=horizonConsole";
	private static final String TOKEN = "eyJhbGciOiJub25lIn0.eyJzdWIiOiJ4In0.c2ln";

	/**
	 * Defaults the server name to localhost, which matches the host in REFERER.
	 */
	private MockHttpServletResponse post(String inReferer, String inToken) throws Exception {
		return(post("localhost", inReferer, inToken));
	}

	private MockHttpServletResponse post(String inHost, String inReferer, String inToken) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/admin/openleo");
		request.setServerName(inHost);
		request.addHeader("Referer", inReferer);
		request.addParameter("token", inToken);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new OpenLeoServlet().service(request, response);
		return(response);
	}

	@Test
	public void validTokenGivesPageStoringIt() throws Exception {
		MockHttpServletResponse response = post(REFERER, TOKEN);
		assertEquals(200, response.getStatus());
		// An accepted token is echoed into a script that stores it in sessionStorage under
		// ssotoken.
		assertTrue(response.getContentAsString().contains("sessionStorage.setItem('ssotoken','" + TOKEN + "');"));
	}

	@Test
	public void refererNamingTheHostTheBrowserUsedIsAccepted() throws Exception {
		// The Referer's host is compared with the request's server name, not with a fixed host.
		assertEquals(200, post("console.example.com", "http://console.example.com:80/admin/sso?module=horizonConsole", TOKEN).getStatus());
	}

	@Test
	public void wrongRefererOrMalformedTokenGives400() throws Exception {
		// Each case differs from an accepted one in a single way: a Referer naming another host, a
		// token of two dot-separated parts instead of three, and a three-part token with
		// characters outside the base64url alphabet.
		assertEquals(400, post("http://elsewhere/admin/sso?module=horizonConsole", TOKEN).getStatus());
		assertEquals(400, post(REFERER, "eyJhbGciOiJub25lIn0.eyJzdWIiOiJ4In0").getStatus());
		assertEquals(400, post(REFERER, "e+J.eyJ.c2ln").getStatus());
	}
}
