// Stand-in for the maker's framework, which no registry serves: only the members this library calls.
package com.taldabex.framework.common.log;

import org.aspectj.lang.ProceedingJoinPoint;

public abstract class LogAspect {

	public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
		return doAroundService(pjp);
	}

	protected Object doAroundService(ProceedingJoinPoint pjp) throws Throwable {
		return pjp.proceed();
	}

	protected String fetchTypeByPath(String path) {
		return path.startsWith("/api/") ? LogTypeEnum.API.getValue() : LogTypeEnum.HTTP.getValue();
	}
}
