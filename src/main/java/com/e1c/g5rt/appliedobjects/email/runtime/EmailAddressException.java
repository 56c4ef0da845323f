/*
 * Reports a bad email address together with the reason for it. The message text is built from the
 * reason and the details before the superclass constructor runs, and the reason is stored for
 * callers. EmailAddress.parse uses EMAIL_PARSE_EXCEPTION when the display name cannot be decoded,
 * and the address check uses INVALID_EMAIL_EXCEPTION.
 */
package com.e1c.g5rt.appliedobjects.email.runtime;

import com.e1c.g5rt.appliedobjects.email.runtime.internal.IMessageList;
import com.e1c.g5rt.exceptions.model.IExceptionForEndUser;

/**
 * Исключение адреса электронной почты
 */
@SuppressWarnings("nls")
public final class EmailAddressException extends EmailException implements IExceptionForEndUser {

    /**
     * Перечисление возможных причин исключения
     */
    public enum Reason {
        /**Не удалось разобрать адрес*/
        EMAIL_PARSE_EXCEPTION,

        /**Неправильный адрес*/
        INVALID_EMAIL_EXCEPTION
    };

    private final Reason reason;

    /**
     * Keeps the decoding failure as the cause, so callers see both the address string and why it
     * failed.
     */
    EmailAddressException(Reason reason, String details, Exception e) {
        super(getDescription(reason, details), e);
        this.reason = reason;
    }

    /**
     * @param reason причина исключения
     * @param details подробности исключения
     */
    public EmailAddressException(Reason reason, String details) {
        super(getDescription(reason, details));
        this.reason = reason;
    }

    public Reason getReason() {
        return this.reason;
    }

    /**
     * A Reason added to the enum without a case here makes both constructors throw
     * IllegalArgumentException for it.
     */
    private static String getDescription(Reason reason, String details) {
        switch (reason) {
        case EMAIL_PARSE_EXCEPTION:
            return IMessageList.Messages.emailaddress_parse_exception(details);
        case INVALID_EMAIL_EXCEPTION:
            return IMessageList.Messages.invalid_emailaddress_exception(details);
        default:
            throw new IllegalArgumentException();
        }
    }
}
