/*
 * Around advice that reports each intercepted call to a ShieldClient before and after the call
 * runs. It builds one ShieldRequest from the current Spring request context. The API is the
 * request URI plus the method name. The params come either from the HTTP parameters or from the
 * method arguments, depending on the type the base class derives from the path. Evaluation and
 * statistics each run inside their own catch, so an exception from either does not stop the
 * wrapped call.
 */
package com.taldabex.shield.aop;

import com.taldabex.framework.common.log.LogAspect;
import com.taldabex.framework.common.log.LogTypeEnum;
import com.taldabex.framework.common.util.RequestUtil;
import com.taldabex.shield.client.ShieldClient;
import com.taldabex.shield.service.ShieldRequest;
import com.taldabex.shield.util.QDBeanUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class ShieldLogAspect extends LogAspect {

	Logger logger = Logger.getLogger(ShieldLogAspect.class.getName());
	/**
	 * Both fields are filled through the setters; while shieldClient is null, nothing is evaluated
	 * or counted, but the wrapped call still runs.
	 */
	private ShieldClient shieldClient;
	private String platform;

	@Override
	public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
		Long t1 = System.currentTimeMillis();
		ShieldRequest shieldRequest = new ShieldRequest();
		try {
			// Outside a servlet request context, getRequest fails on a null; the exception is
			// caught below and the call proceeds unreported.
			RequestAttributes ra = RequestContextHolder.getRequestAttributes();
			ServletRequestAttributes sra = (ServletRequestAttributes) ra;
			HttpServletRequest request = sra.getRequest();
			String requestPath = request.getRequestURI();
			String requestIp = RequestUtil.getClientIpAddress(request);
			Map<String, String[]> inputParamMap = null;
			String type = null;
			if (requestPath != null) {
				type = fetchTypeByPath(requestPath);
			}
			// With URI /order and method submit the API is "/order/submit"; a null URI gives
			// "null/submit".
			shieldRequest.setAPI(requestPath + "/" + pjp.getSignature().getName());
			Map<String, String> params = new HashMap<String, String>();
			params.put("ip",requestIp);
			if (type != null && type.equals(LogTypeEnum.HTTP.getValue())) {
				inputParamMap = request.getParameterMap();
				for (String paramKey : inputParamMap.keySet()) {
					String[] paramValue = inputParamMap.get(paramKey);
					// Same flattening as the utility: several values become "[a,b]" and empty
					// arrays are skipped.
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
			} else {
				// For any other type, each argument goes to QDBeanUtils.bean2Map with the shared
				// params map and an empty prefix.
				Object[] arguments = pjp.getArgs();
				for (int i = 0; i < arguments.length; i++) {
					QDBeanUtils.bean2Map(arguments[i], params, "");
				}
			}
			// A platform already present in params wins over the configured one.
			if(params.get("platform")== null && platform != null){
				params.put("platform", platform);
			}
			shieldRequest.setParams(params);
			if (shieldClient != null)
				shieldClient.evaluate(shieldRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Long t2 = System.currentTimeMillis();
		logger.info("shieldClient.evaluate cost " + (t2 - t1) + " ms.");
		// An exception from the wrapped call propagates, so statistics are sent only after a
		// normal return, always with status "200".
		Object result = doAroundService(pjp);
		Long t3 = System.currentTimeMillis();
		try {
			if (shieldClient != null) {
				shieldRequest.setStatus("200");
				shieldClient.statistic(shieldRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Long t4 = System.currentTimeMillis();
		logger.info("shieldClient.statistic cost " + (t4 - t3) + " ms.");
		return result;
	}

	public ShieldClient getShieldClient() {
		return shieldClient;
	}

	public void setShieldClient(ShieldClient shieldClient) {
		this.shieldClient = shieldClient;
	}


	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

}
