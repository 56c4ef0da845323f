package com.e1c.g5rt.appliedobjects.email.runtime;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appliedobjects.email.common.EmailMessageSendingResultType;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;

/**
 * Result of sending a mail message
 *
 */
@SuppressWarnings("nls")
public final class EmailMessageSendingResult implements IG5TypeHolder{

    private final EmailMessage message;
    private EmailException exception;

    /**
     * Java constructor
     * @param msg
     */
    public EmailMessageSendingResult(EmailMessage msg) {
        this.message = msg;
        this.exception = null;
    }

    /**
     * @param msg
     * @param e
     */
    public EmailMessageSendingResult(EmailMessage msg, EmailException e) {
        this.message = msg;
        this.exception = e;
    }

    /**
     * Returns the exception raised while sending the message
     *
     * @return exception or null
     */
    public @Nullable EmailException getException() {
        return this.exception;
    }

    /**
     *
     * @return отправляемое сообщение
     */
    public EmailMessage getMessage() {
        return this.message;
    }

    /**
     *
     * @return true if no exception was set
     */
    public boolean isSuccess() {
        return this.exception == null;
    }

    /**
     * Sets the exception raised while sending the message.
     * @param e    e
     */
    public void setException(EmailException e) {
        // Setting an exception turns a success into a failure. Setting null makes it a success
        // again.
        this.exception = e;
    }

    @Override
    public @Nonnull IG5Type getG5Type() {
        return EmailMessageSendingResultType.INSTANCE;
    }
}
