package com.e1c.g5rt.appliedobjects.email.common;

import com.e1c.g5rt.types.IG5Type;

/**
 * Тип объектов {@code SmtpConnectionParameters}; все они возвращают общий {@link #INSTANCE}
 */
public enum SmtpConnectionParametersType implements IG5Type {
	INSTANCE
}
