package com.e1c.g5rt.utils.common;

/**
 * Stand-in for the platform class of this name.
 */
public final class G5Strings {

	private G5Strings() {
	}

	public static boolean isNullOrBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotNullOrEmpty(String value) {
		return value != null && !value.isEmpty();
	}
}
