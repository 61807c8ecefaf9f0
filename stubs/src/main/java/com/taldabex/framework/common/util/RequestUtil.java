// Stand-in for the maker's framework, which no registry serves: only the member this library calls.
package com.taldabex.framework.common.util;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {
	public static String getClientIpAddress(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.isEmpty()) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
