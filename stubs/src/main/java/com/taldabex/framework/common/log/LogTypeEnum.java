// Stand-in for the maker's framework, which no registry serves: only the members this library calls.
package com.taldabex.framework.common.log;

public enum LogTypeEnum {
	HTTP("http"), API("api");

	private final String value;

	LogTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
