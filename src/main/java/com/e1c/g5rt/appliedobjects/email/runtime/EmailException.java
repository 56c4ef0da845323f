package com.e1c.g5rt.appliedobjects.email.runtime;

/**
 * Базовый класс исключений электронной почты.
 */
@SuppressWarnings("nls")
public abstract class EmailException extends RuntimeException {

	protected EmailException(String message, Exception e) {
		super(message, e);
	}

	/**
	 * @param message сообщение исключения
	 */
	public EmailException(String message) {
		super(message);
	}
}
