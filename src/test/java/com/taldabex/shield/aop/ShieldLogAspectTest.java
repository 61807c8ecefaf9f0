/*
 * Drives ShieldLogAspect.doAround with a mocked join point and a mocked Thrift service, binding
 * the current request through RequestContextHolder. Every case checks that evaluate runs before
 * proceed and statistic runs after it, that statistic gets status "200", and that the API is the
 * URI plus "/" and the method name. A GET to /hello sends the query parameters; a POST to
 * /api/order instead sends the flattened arguments.
 */
package com.taldabex.shield.aop;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import com.taldabex.shield.client.ShieldClient;
import com.taldabex.shield.service.ShieldRequest;
import com.taldabex.shield.service.ShieldService;

import java.util.TreeMap;

import org.apache.thrift.TException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ShieldLogAspectTest {
	/**
	 * The expected params for /api/order are {id=7, ip, platform=app}: this platform overrides the
	 * aspect's "web", and there is no self key, so flattening must cope with the self-reference.
	 */
	static class Order {
		String id = "7";
		String platform = "app";
		Order self = this;
	}

	private final ShieldService.Iface service = mock(ShieldService.Iface.class);
	/**
	 * Deep stubs let the chained getSignature().getName() be stubbed in one line.
	 */
	private final ProceedingJoinPoint pjp = mock(ProceedingJoinPoint.class, RETURNS_DEEP_STUBS);
	private final ShieldLogAspect aspect = new ShieldLogAspect() {
	};

	@Before
	public void setUp() throws Throwable {
		// The client slot is static and ShieldClientTest also sets it, so it is reset before each
		// test.
		ShieldClient.setClient(service);
		aspect.setShieldClient(new ShieldClient());
		aspect.setPlatform("web");
		when(pjp.getSignature().getName()).thenReturn("call");
		// The null and the String "s" add no keys to the expected params; only the Order's fields
		// appear.
		when(pjp.getArgs()).thenReturn(new Object[] { new Order(), null, "s" });
		when(pjp.proceed()).thenReturn("result");
	}

	private String run(MockHttpServletRequest request) throws Throwable {
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		assertEquals("result", aspect.doAround(pjp));
		ArgumentCaptor<ShieldRequest> sent = ArgumentCaptor.forClass(ShieldRequest.class);
		// InOrder enforces evaluate, then proceed, then statistic. sent.getValue() returns the
		// last capture, which is the request sent to statistic.
		InOrder order = inOrder(service, pjp);
		order.verify(service).evaluate(sent.capture());
		order.verify(pjp).proceed();
		order.verify(service).statistic(sent.capture());
		assertEquals("200", sent.getValue().getStatus());
		// For example, "/hello" + "/call" gives "/hello/call".
		assertEquals(request.getRequestURI() + "/call", sent.getValue().getAPI());
		return new TreeMap<String, String>(sent.getValue().getParams()).toString();
	}

	@Test
	public void httpCallSendsRequestParametersAndPlatform() throws Throwable {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/hello");
		request.addParameter("name", "a");
		request.addParameter("tag", "x", "y");
		assertEquals("{ip=127.0.0.1, name=a, platform=web, tag=[x,y]}", run(request));
	}

	@Test
	public void apiCallSendsFlattenedArgumentsKeepingTheirPlatform() throws Throwable {
		assertEquals("{id=7, ip=127.0.0.1, platform=app}", run(new MockHttpServletRequest("POST", "/api/order")));
	}

	@Test
	public void callProceedsWhenEvaluateFails() throws Throwable {
		// Even when evaluate throws, run still expects the result, the proceed call and the
		// statistic call.
		when(service.evaluate(any())).thenThrow(new TException("shield down"));
		run(new MockHttpServletRequest("GET", "/hello"));
	}
}
