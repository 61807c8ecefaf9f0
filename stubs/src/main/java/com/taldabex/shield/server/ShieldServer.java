// Stand-in for the shield server, which can't be had here: counts calls against the rules of a
// properties file (API=max), so that ShieldClient and ShieldLogAspect can be run.
package com.taldabex.shield.server;

import com.taldabex.shield.service.BaseResponse;
import com.taldabex.shield.service.ShieldRequest;
import com.taldabex.shield.service.ShieldResponse;
import com.taldabex.shield.service.ShieldService;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;

public class ShieldServer implements ShieldService.Iface {
	private final String rulesFile;
	private final Properties rules = new Properties();
	private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

	public ShieldServer(String rulesFile) throws TException {
		this.rulesFile = rulesFile;
		reloadConfig();
	}

	private int count(String key) {
		return counts.merge(key, 1, Integer::sum);
	}

	public ShieldResponse evaluate(ShieldRequest request) {
		String max = rules.getProperty(request.getAPI());
		boolean over = max != null && count(request.getAPI() + " " + request.getParams().get("ip")) > Integer.parseInt(max.trim());
		ShieldResponse response = new ShieldResponse(over ? 1 : 0, over ? "over " + max : "ok");
		System.out.println("evaluate " + request + " " + response);
		return response;
	}

	public BaseResponse statistic(ShieldRequest request) {
		BaseResponse response = new BaseResponse(0, String.valueOf(count(request.getAPI() + " status " + request.getStatus())));
		System.out.println("statistic " + request + " " + response);
		return response;
	}

	public synchronized BaseResponse reloadConfig() throws TException {
		rules.clear();
		counts.clear();
		try (Reader in = new FileReader(rulesFile)) {
			rules.load(in);
		} catch (IOException e) {
			throw new TException(e);
		}
		BaseResponse response = new BaseResponse(0, String.valueOf(rules.size()));
		System.out.println("reloadConfig " + response);
		return response;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
		ShieldServer server = new ShieldServer(args.length > 1 ? args[1] : "stubs/shield-rules.properties");
		new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(port)).processor(new ShieldService.Processor<ShieldServer>(server))).serve();
	}
}
