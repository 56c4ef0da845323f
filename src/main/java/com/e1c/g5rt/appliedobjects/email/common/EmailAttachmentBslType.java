package com.e1c.g5rt.appliedobjects.email.common;

import com.e1c.g5rt.types.IG5Type;

/**
 * Тип объектов {@code EmailAttachment}; все они возвращают общий {@link #INSTANCE}
 */
public enum EmailAttachmentBslType implements IG5Type {
	INSTANCE
}
