// Stand-in for the maker's framework, which no registry serves: only the members this library calls.
package com.taldabex.framework.common.log;

import java.util.logging.Logger;

import org.aspectj.lang.ProceedingJoinPoint;

public abstract class LogAspect {

	private static final Logger logger = Logger.getLogger(LogAspect.class.getName());

	public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
		return doAroundService(pjp);
	}

	protected Object doAroundService(ProceedingJoinPoint pjp) throws Throwable {
		long start = System.currentTimeMillis();
		Object result = pjp.proceed();
		logger.info(pjp.getSignature() + " cost " + (System.currentTimeMillis() - start) + " ms.");
		return result;
	}

	protected String fetchTypeByPath(String path) {
		return path.startsWith("/api/") ? LogTypeEnum.API.getValue() : LogTypeEnum.HTTP.getValue();
	}
}
