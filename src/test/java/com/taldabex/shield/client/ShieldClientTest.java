/*
 * Starts a real Thrift thread-pool server backed by the ShieldServer stub and connects
 * ShieldClient to it through the static setClient. It then checks that evaluate, statistic and
 * reloadConfig each make the round trip.
 */
package com.taldabex.shield.client;

import static org.junit.Assert.assertEquals;

import com.taldabex.shield.server.ShieldServer;
import com.taldabex.shield.service.ShieldRequest;
import com.taldabex.shield.service.ShieldService;

import java.util.Collections;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.junit.Test;

public class ShieldClientTest {
	@Test
	public void callsTheShieldServerOverThrift() throws Exception {
		// Port 0 makes the OS pick a free port, which is read back when the client socket is
		// built.
		TServerSocket serverSocket = new TServerSocket(0);
		TThreadPoolServer server = new TThreadPoolServer(new TThreadPoolServer.Args(serverSocket)
				.processor(new ShieldService.Processor<ShieldServer>(new ShieldServer("stubs/shield-rules.properties"))));
		// serve blocks, so it runs on its own thread. The listening socket was already bound when
		// it was constructed, so the client can connect right away.
		new Thread(server::serve).start();
		TSocket socket = new TSocket("localhost", serverSocket.getServerSocket().getLocalPort());
		socket.open();
		ShieldClient.setClient(new ShieldService.Client(new TBinaryProtocol(socket)));
		ShieldClient client = new ShieldClient();
		ShieldRequest request = new ShieldRequest("/hello/hello", Collections.singletonMap("ip", "127.0.0.1"), "200");
		// For the stub, code 0 means the call is not over its limit; this is the first call from
		// this IP.
		assertEquals(0, client.evaluate(request).getCode());
		// The stub counts calls per API and status, so the first statistic call gives "1". The
		// reloadConfig assertion expects the rules file to hold exactly one rule.
		assertEquals("1", client.statistic(request).getMsg());
		assertEquals("1", client.reloadConfig().getMsg());
		socket.close();
		server.stop();
	}
}
