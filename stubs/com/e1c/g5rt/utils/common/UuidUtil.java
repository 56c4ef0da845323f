package com.e1c.g5rt.utils.common;

import java.util.UUID;

/**
 * Stand-in for the platform class of this name.
 */
public final class UuidUtil {

	private UuidUtil() {
	}

	public static UUID createRandomUUID() {
		return UUID.randomUUID();
	}
}
