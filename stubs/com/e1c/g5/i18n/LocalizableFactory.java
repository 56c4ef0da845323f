package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the platform class of this name. It serves the Russian texts only: each method of
 * the created instance returns its {@link RuString} text with {0}, {1}, ... replaced by the
 * arguments in order, as plain text.
 */
public final class LocalizableFactory {

	private LocalizableFactory() {
	}

	public static <T> T create(Class<T> type) {
		Object instance = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			RuString text = method.getAnnotation(RuString.class);
			if (text == null) {
				throw new UnsupportedOperationException(method.getName());
			}
			String result = text.value();
			for (int i = 0; args != null && i < args.length; i++) {
				result = result.replace("{" + i + "}", String.valueOf(args[i])); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return result;
		});
		return type.cast(instance);
	}
}
