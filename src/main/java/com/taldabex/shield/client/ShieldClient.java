/*
 * Thin wrapper that forwards evaluate, statistic and reloadConfig to a ShieldService.Iface held in
 * a static field, so every ShieldClient instance shares one delegate.
 */
package com.taldabex.shield.client;

import com.taldabex.shield.service.BaseResponse;
import com.taldabex.shield.service.ShieldRequest;
import com.taldabex.shield.service.ShieldResponse;
import com.taldabex.shield.service.ShieldService;

import org.apache.thrift.TException;

public class ShieldClient {
	/**
	 * Stays null until setClient is called; any forwarding call before that throws a
	 * NullPointerException.
	 */
	private static ShieldService.Iface client;

	public ShieldResponse evaluate(ShieldRequest request) throws TException {
		return client.evaluate(request);
	}

	public BaseResponse statistic(ShieldRequest request) throws TException {
		return client.statistic(request);
	}

	public BaseResponse reloadConfig() throws TException {
		return client.reloadConfig();
	}

	public static ShieldService.Iface getClient() {
		return client;
	}

	public static void setClient(ShieldService.Iface client) {
		ShieldClient.client = client;
	}
}
