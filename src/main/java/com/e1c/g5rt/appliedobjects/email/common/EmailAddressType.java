package com.e1c.g5rt.appliedobjects.email.common;

import com.e1c.g5rt.types.IG5Type;

/**
 * Тип объектов {@code EmailAddress}; все они возвращают общий {@link #INSTANCE}
 */
public enum EmailAddressType implements IG5Type {
	INSTANCE
}
