package com.e1c.g5.rt.http;

/**
 * Stand-in for the platform class of this name: one header value.
 */
public final class HttpHeaderEntry {

	private final String name;
	private final String value;

	public HttpHeaderEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
