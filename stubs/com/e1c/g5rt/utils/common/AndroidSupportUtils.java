package com.e1c.g5rt.utils.common;

/**
 * Stand-in for the platform class of this name: tells which Java 8 classes the running platform
 * (a JVM or an Android version) has.
 */
public final class AndroidSupportUtils {

	private static final boolean COMPLETABLE_FUTURE_SUPPORTED = isClassPresent("java.util.concurrent.CompletableFuture"); //$NON-NLS-1$

	private AndroidSupportUtils() {
	}

	public static boolean isCompletableFutureSupported() {
		return COMPLETABLE_FUTURE_SUPPORTED;
	}

	private static boolean isClassPresent(String name) {
		try {
			Class.forName(name, false, AndroidSupportUtils.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
