package com.e1c.g5rt.utils.common;

/**
 * Stand-in for the platform class of this name: argument checks that throw
 * IllegalArgumentException.
 */
public final class G5Preconditions {

	private G5Preconditions() {
	}

	public static <T> T checkArgumentNotNull(T value) {
		if (value == null) {
			throw new IllegalArgumentException("argument is null"); //$NON-NLS-1$
		}
		return value;
	}

	public static void checkIsNotNullOrEmpty(String value) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("argument is null or empty"); //$NON-NLS-1$
		}
	}
}
