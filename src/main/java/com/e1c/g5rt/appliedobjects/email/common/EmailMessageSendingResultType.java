package com.e1c.g5rt.appliedobjects.email.common;

import com.e1c.g5rt.types.IG5Type;

/**
 * Тип объектов {@code EmailMessageSendingResult}; все они возвращают общий {@link #INSTANCE}
 */
public enum EmailMessageSendingResultType implements IG5Type {
	INSTANCE
}
