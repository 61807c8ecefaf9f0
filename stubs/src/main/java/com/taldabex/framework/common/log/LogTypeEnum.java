// Stand-in for the maker's framework, which no registry serves: only the members this library calls.
package com.taldabex.framework.common.log;

public enum LogTypeEnum {
	HTTP, API;

	public String getValue() {
		return name().toLowerCase();
	}
}
