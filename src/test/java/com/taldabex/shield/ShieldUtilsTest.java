/*
 * Checks that transformFromHttpServletRequest uses the request URI as the API and puts the query
 * parameters, the client IP and the platform into the params map; a parameter with several values
 * becomes "[x,y]", with no spaces.
 */
package com.taldabex.shield;

import static org.junit.Assert.assertEquals;

import com.taldabex.shield.service.ShieldRequest;

import java.util.TreeMap;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ShieldUtilsTest {
	@Test
	public void transformsPathIpPlatformAndParameters() {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/hello");
		request.addParameter("name", "a");
		request.addParameter("tag", "x", "y");
		ShieldRequest shieldRequest = ShieldUtils.transformFromHttpServletRequest(request, "web");
		assertEquals("/hello", shieldRequest.getAPI());
		assertEquals("{ip=127.0.0.1, name=a, platform=web, tag=[x,y]}", new TreeMap<String, String>(shieldRequest.getParams()).toString());
	}
}
