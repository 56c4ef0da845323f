package com.e1c.g5rt.appliedobjects.email.common;

/**
 * Приоритет почтового сообщения
 */
public enum EmailMessagePriority {
	HIGH,
	NORMAL,
	LOW
}
