package com.e1c.g5rt.appliedobjects.email.runtime;

import com.e1c.g5rt.utils.common.G5Preconditions;

import java.util.Collections;
import java.util.List;

/**
 * Mail message sending exception
 * 
 * Holds the connection profile and, when known, the lists of failed, sent
 * and unsent recipient addresses.
 *
 */
public final class EmailSendingException extends EmailException {

    private final SmtpConnectionParameters profile;
    private final List<EmailAddress> failedAddresses;
    private final List<EmailAddress> sentAddresses;
    private final List<EmailAddress> unsentAddresses;

    /**
     * Java constructor
     *
     * @param descr
     * @param e
     * @param profile
     * @param failed
     * @param sent
     * @param unsent
     */
    public EmailSendingException(String descr, Exception e,
            SmtpConnectionParameters profile,
            List<EmailAddress> failed, List<EmailAddress> sent, List<EmailAddress> unsent) {
        // All four must be non-null. The lists are stored as given, not copied, so later changes
        // by the caller show through the getters.
        super(descr, e);
        this.profile = G5Preconditions.checkArgumentNotNull(profile);
        this.failedAddresses = G5Preconditions.checkArgumentNotNull(failed);
        this.sentAddresses = G5Preconditions.checkArgumentNotNull(sent);
        this.unsentAddresses = G5Preconditions.checkArgumentNotNull(unsent);
    }

    /**
     * Java constructor
     * @param descr
     * @param e
     * @param profile
     */
    public EmailSendingException(String descr, Exception e, SmtpConnectionParameters profile) {
        super(descr, e);
        this.profile = G5Preconditions.checkArgumentNotNull(profile);
        // With no per-recipient details known, all three lists are empty and immutable.
        this.failedAddresses = Collections.emptyList();
        this.sentAddresses = Collections.emptyList();
        this.unsentAddresses = Collections.emptyList();
    }


    /**
     * Returns a list of failed recipients
     *
     * @return failed recipients
     */
    public List<EmailAddress> getFailedAddresses() {
        return this.failedAddresses;
    }

    /**
     * Returns a list of recipients the message was sent to
     *
     * @return sent recipients
     */
    public List<EmailAddress> getSentAddresses() {
        return this.sentAddresses;
    }

    /**
     * Returns a list of recipients the message was not sent to
     *
     * @return unsent recipients
     */
    public List<EmailAddress> getUnsentAddresses() {
        return this.unsentAddresses;
    }

    /**
     * Returns the mail server name
     *
     * @return server name **/
    public String getServerName() {
        // Read from the profile on every call, not captured at construction.
        return this.profile.getServer();
    }

    /**
     * Returns the mail server port
     *
     * @return server port
     */
    public int getServerPort() {
        return this.profile.getPort();
    }
}
