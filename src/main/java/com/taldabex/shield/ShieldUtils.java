/*
 * Builds a ShieldRequest from a servlet request. The API is the request URI, and the params are a
 * flat string map holding the client IP, the given platform and every request parameter.
 */
package com.taldabex.shield;

import com.taldabex.framework.common.util.RequestUtil;
import com.taldabex.shield.service.ShieldRequest;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ShieldUtils {
	public static ShieldRequest transformFromHttpServletRequest(
			HttpServletRequest request, String platform) {
		ShieldRequest shieldRequest = new ShieldRequest();
		String requestPath = request.getRequestURI();
		String requestIp = RequestUtil.getClientIpAddress(request);
		Map<String, String[]> inputParamMap = null;
		shieldRequest.setAPI(requestPath);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ip", requestIp);
		params.put("platform", platform);
		inputParamMap = request.getParameterMap();
		// Request parameters are added after ip and platform, so a parameter with either name
		// replaces that entry.
		for (String paramKey : inputParamMap.keySet()) {
			String[] paramValue = inputParamMap.get(paramKey);
			// Several values are joined as a bracketed list, so values a and b become "[a,b]"; an
			// empty value array adds no entry.
			if (paramValue.length > 1) {
				StringBuilder sb = new StringBuilder();
				sb.append("[");
				for (int i = 0; i < paramValue.length; i++) {
					sb.append(paramValue[i]);
					if (i < paramValue.length - 1)
						sb.append(",");
				}
				sb.append("]");
				params.put(paramKey, sb.toString());
			} else if (paramValue.length == 1){
				params.put(paramKey, paramValue[0]);	
			}
		}
		shieldRequest.setParams(params);
		return shieldRequest;
	}
}
