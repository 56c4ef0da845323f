package com.e1c.g5rt.appliedobjects.email.common;

import com.e1c.g5rt.types.IG5Type;

/**
 * Тип объектов {@code OutgoingEmailMessage}; все они возвращают общий {@link #INSTANCE}
 */
public enum OutgoingEmailMessageType implements IG5Type {
	INSTANCE
}
