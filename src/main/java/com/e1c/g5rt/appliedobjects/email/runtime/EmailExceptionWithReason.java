package com.e1c.g5rt.appliedobjects.email.runtime;

import com.e1c.g5rt.appliedobjects.email.runtime.internal.IMessageList;

/**
 * Исключение электронной почты с указанием причины.
 */
@SuppressWarnings("nls")
public final class EmailExceptionWithReason extends EmailException {

    /**
     * Перечисление возможных причин исключения
     */
    public enum Reason {
        /**Указанная кодировка не поддерживается*/
        UNSUPPORTED_ENCODING_EXCEPTION,

        /**Строку не удалось разобрать как дату*/
        DATE_PARSE_EXCEPTION,

        /**Отправитель сообщения не установлен*/
        SENDER_NOT_SET,

        /**Адрес отправителя следует удалить*/
        SENDER_SHOULD_BE_REMOVED,

        /**Указано пустое вложение*/
        ATTACHMENT_IS_EMPTY
    };

    private final Reason reason;

    EmailExceptionWithReason(Reason reason, String details, Exception e) {
        super(getDescription(reason, details), e);
        this.reason = reason;
    }

    /**
     *
     * @param reason причина исключения
     * @param details подробности исключения
     */
    public EmailExceptionWithReason(Reason reason, String details) {
        super(getDescription(reason, details));
        this.reason = reason;
    }

    /**
     *
     * @param reason причина исключения
     */
    public EmailExceptionWithReason(Reason reason) {
        super(getDescription(reason));
        this.reason = reason;
    }

    /**
     *
     * @return причина исключения
     */
    public Reason getReason() {
        return this.reason;
    }

    /**
     * Only SENDER_NOT_SET, SENDER_SHOULD_BE_REMOVED and ATTACHMENT_IS_EMPTY have a message without
     * details. Passing any other reason to the one-argument constructor throws
     * IllegalStateException.
     */
    private static String getDescription(Reason reason) {
        switch (reason) {
        case SENDER_NOT_SET:
            return IMessageList.Messages.sender_require();
        case SENDER_SHOULD_BE_REMOVED:
            return IMessageList.Messages.sender_should_be_removed();
        case ATTACHMENT_IS_EMPTY:
            return IMessageList.Messages.attachment_is_empty();
        default:
            throw new IllegalStateException();
        }
    }

    /**
     * Only UNSUPPORTED_ENCODING_EXCEPTION and DATE_PARSE_EXCEPTION take details. Any other reason
     * makes the constructor throw IllegalStateException. New reasons must be added to exactly one
     * of these two switches.
     */
    private static String getDescription(Reason reason, String details) {
        switch (reason) {
        case UNSUPPORTED_ENCODING_EXCEPTION:
            return IMessageList.Messages.unsupported_charset(details);
        case DATE_PARSE_EXCEPTION:
            return IMessageList.Messages.date_parse_exception(details);
        default:
            throw new IllegalStateException();
        }
    }
}
