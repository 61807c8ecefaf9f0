/*
 * A Spring Boot app that opens one Thrift socket to a shield service at startup, stores the
 * resulting service client in ShieldClient's static slot, and routes every method of its REST
 * controllers through ShieldLogAspect.doAround. The connection is shared: every ShieldClient reads
 * the same static client, so setClient must run before any request arrives. Host and port fall
 * back to localhost:9090 when the shield.host and shield.port properties are absent.
 */
package com.taldabex.shield.example;

import com.taldabex.shield.aop.ShieldLogAspect;
import com.taldabex.shield.client.ShieldClient;
import com.taldabex.shield.service.ShieldService;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@Bean
	public ShieldClient shieldClient(@Value("${shield.host:localhost}") String host,
			@Value("${shield.port:9090}") int port) throws TException {
		// The socket is opened while the bean is created, so an unreachable shield service throws
		// TException here and stops the context from starting.
		TSocket socket = new TSocket(host, port);
		socket.open();
		ShieldClient.setClient(new ShieldService.Client(new TBinaryProtocol(socket)));
		return new ShieldClient();
	}

	@Aspect
	@Component
	public static class ExampleShieldAspect extends ShieldLogAspect {
		/**
		 * Taking the ShieldClient bean as a constructor argument makes Spring build it first, so
		 * the socket is open and the static client is set before the aspect can run.
		 */
		public ExampleShieldAspect(ShieldClient shieldClient) {
			setShieldClient(shieldClient);
			setPlatform("example");
		}

		@Around("@within(org.springframework.web.bind.annotation.RestController)")
		public Object around(ProceedingJoinPoint pjp) throws Throwable {
			return doAround(pjp);
		}
	}

	@RestController
	public static class ExampleController {
		@GetMapping("/hello")
		public String hello(@RequestParam String name) {
			return "hello " + name + "\n";
		}

		@PostMapping("/api/order")
		public String order(@RequestBody Order order) {
			return "order " + order.id + "\n";
		}
	}

	/**
	 * The nested Item and the tags list give the /api/order body nested content; the aspect test
	 * shows that arguments of /api/ calls are flattened into the params.
	 */
	public static class Order {
		public String id;
		public Item item;
		public List<String> tags;
	}

	public static class Item {
		public String name;
	}
}
