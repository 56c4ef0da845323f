/*
 * Builds an outgoing email by writing header strings into the inherited header store, and keeps
 * the body text and an attachment list on the same object. Address setters encode each address
 * with the message's header charset. The set methods replace a header outright, while the add
 * methods append to it through extendHeaderValueInternal, which joins values with a comma. Every
 * mutator except the attachment methods returns this, so calls can be chained. Encoding reads
 * getHeadersCharset at call time, so any change to that charset should come before adding
 * addresses or the subject.
 */
package com.e1c.g5rt.appliedobjects.email.runtime;

import static com.e1c.g5rt.utils.common.G5Preconditions.checkArgumentNotNull;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appliedobjects.email.common.EmailMessagePriority;
import com.e1c.g5rt.appliedobjects.email.common.OutgoingEmailMessageType;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;

import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.threeten.bp.Instant;

/**
 * Also reports its runtime type through getG5Type, so the platform can treat the message as a
 * typed value.
 */
public final class OutgoingEmailMessage extends EmailMessage implements IG5TypeHolder {

    public OutgoingEmailMessage setSender(EmailAddress sender) throws EmailException {
        checkArgumentNotNull(sender);
        // The address is encoded right away, so the stored header keeps whatever charset is in
        // effect at this call.
        headers.set("Sender", sender.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    public OutgoingEmailMessage setSubject(String value) throws EmailException {
        checkArgumentNotNull(value);
        // The subject goes through text encoding with the "B" option, the Base64 form of MIME
        // encoded words, so non-ASCII characters survive in the header.
        headers.set("Subject", EmailUtilities.encodeText(value, this.getHeadersCharset(), "B"));
        return this;
    }

    public OutgoingEmailMessage setMessageId(String value) {
        checkArgumentNotNull(value);
        // Stored verbatim with no encoding or format check, so the caller must supply the complete
        // identifier text.
        headers.set("Message-ID", value);
        return this;
    }

    public OutgoingEmailMessage setPriority(EmailMessagePriority value) {
        checkArgumentNotNull(value);
        String headerValue;
        // Maps the priority onto X-Priority numbers: HIGH gives "1", LOW gives "5", and any other
        // value falls through to "3".
        if (value.equals(EmailMessagePriority.HIGH)) {
            headerValue = "1";
        } else if (value.equals(EmailMessagePriority.LOW)) {
            headerValue = "5";
        } else {
            headerValue = "3";
        }

        headers.set("X-Priority", headerValue);
        return this;
    }

    public OutgoingEmailMessage setText(String value) {
        checkArgumentNotNull(value);
        // Only the field changes, because the body is not a header and clearHeaders leaves it as
        // it is.
        this.textBody = value;
        return this;
    }

    public OutgoingEmailMessage setData(Instant value) {
        checkArgumentNotNull(value);
        // Turning the instant into header text is left to EmailUtilities.
        headers.set("Date", EmailUtilities.getFormattedDateTime(value));
        return this;
    }

    /**
     * Appends to an existing From value instead of replacing it; for example, "a@x" followed by
     * addFrom of b@y leaves "a@x, b@y".
     */
    public OutgoingEmailMessage addFrom(EmailAddress value) throws EmailException {
        checkArgumentNotNull(value);
        extendHeaderValueInternal("From", value.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    public OutgoingEmailMessage setFrom(EmailAddress value) throws EmailException {
        checkArgumentNotNull(value);
        headers.set("From", value.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    /**
     * The whole list is joined into one string first and then appended as a single piece, so
     * existing To entries are kept.
     */
    public OutgoingEmailMessage addRecipientsTo(List<EmailAddress> value) throws EmailException {
        checkArgumentNotNull(value);
        extendHeaderValueInternal("To", this.buildAddresses(value));
        return this;
    }

    public OutgoingEmailMessage addRecipientTo(EmailAddress value) throws EmailException {
        checkArgumentNotNull(value);
        extendHeaderValueInternal("To", value.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    public OutgoingEmailMessage setRecipientsTo(List<EmailAddress> value) throws EmailException {
        checkArgumentNotNull(value);
        // Replaces any earlier To value; an empty list joins to an empty string, and that empty
        // string is what gets stored.
        headers.set("To", this.buildAddresses(value));
        return this;
    }

    public OutgoingEmailMessage setRecipientTo(EmailAddress value) throws EmailException {
        checkArgumentNotNull(value);
        headers.set("To", value.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    public OutgoingEmailMessage addRecipientsCc(List<EmailAddress> value) throws EmailException {
        checkArgumentNotNull(value);
        extendHeaderValueInternal("Cc", this.buildAddresses(value));
        return this;
    }

    public OutgoingEmailMessage addRecipientCc(EmailAddress value) throws EmailException {
        checkArgumentNotNull(value);
        extendHeaderValueInternal("Cc", value.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    public OutgoingEmailMessage setRecipientsCc(List<EmailAddress> value) throws EmailException {
        checkArgumentNotNull(value);
        headers.set("Cc", this.buildAddresses(value));
        return this;
    }

    public OutgoingEmailMessage setRecipientCc(EmailAddress value) throws EmailException {
        checkArgumentNotNull(value);
        headers.set("Cc", value.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    public OutgoingEmailMessage addRecipientsBcc(List<EmailAddress> value) throws EmailException {
        checkArgumentNotNull(value);
        extendHeaderValueInternal("Bcc", this.buildAddresses(value));
        return this;
    }

    public OutgoingEmailMessage addRecipientBcc(EmailAddress value) throws EmailException {
        checkArgumentNotNull(value);
        extendHeaderValueInternal("Bcc", value.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    public OutgoingEmailMessage setRecipientsBcc(List<EmailAddress> value) throws EmailException {
        checkArgumentNotNull(value);
        headers.set("Bcc", this.buildAddresses(value));
        return this;
    }

    public OutgoingEmailMessage setRecipientBcc(EmailAddress value) throws EmailException {
        checkArgumentNotNull(value);
        headers.set("Bcc", value.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    public OutgoingEmailMessage addReplyTo(List<EmailAddress> value) throws EmailException {
        checkArgumentNotNull(value);
        extendHeaderValueInternal("Reply-To", this.buildAddresses(value));
        return this;
    }

    public OutgoingEmailMessage addReplyTo(EmailAddress value) throws EmailException {
        checkArgumentNotNull(value);
        extendHeaderValueInternal("Reply-To", value.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    public OutgoingEmailMessage setReplyTo(List<EmailAddress> value) throws EmailException {
        checkArgumentNotNull(value);
        headers.set("Reply-To", this.buildAddresses(value));
        return this;
    }

    public OutgoingEmailMessage setReplyTo(EmailAddress value) throws EmailException {
        checkArgumentNotNull(value);
        headers.set("Reply-To", value.getEncodedString(this.getHeadersCharset()));
        return this;
    }

    /**
     * Passes name and value straight to the header store with no encoding, unlike the address and
     * subject setters.
     */
    public OutgoingEmailMessage addHeader(String name, Iterable<?> value) {
        checkArgumentNotNull(name);
        checkArgumentNotNull(value);
        headers.add(name, value);
        return this;
    }

    public OutgoingEmailMessage addHeader(String name, Object value) {
        checkArgumentNotNull(name);
        checkArgumentNotNull(value);
        headers.add(name, value);
        return this;
    }

    public OutgoingEmailMessage setHeader(String name, Object value) {
        checkArgumentNotNull(name);
        checkArgumentNotNull(value);
        headers.set(name, value);
        return this;
    }

    public OutgoingEmailMessage setHeader(String name, Iterable<?> value) {
        checkArgumentNotNull(name);
        checkArgumentNotNull(value);
        headers.set(name, value);
        return this;
    }

    /**
     * Drops the named header, and it can also discard values written by the typed setters, such as
     * From or Subject.
     */
    public OutgoingEmailMessage removeHeader(String name) {
        checkArgumentNotNull(name);
        headers.remove(name);
        return this;
    }

    /**
     * Empties the whole header store, including addresses, subject, date and priority, while the
     * body text and attachments stay.
     */
    public OutgoingEmailMessage clearHeaders() {
        headers.clear();
        return this;
    }

    /**
     * No argument checks are made here; the new attachment is returned so the caller can keep it
     * and later pass it to removeAttachment.
     */
    public EmailAttachment addAttachment(ByteString binaryData, String baseName, String contentType) {
        EmailAttachment attachment = new EmailAttachment(binaryData, baseName, contentType);
        attachments.add(attachment);
        return attachment;
    }

    public void removeAttachment(EmailAttachment attachment) {
        this.attachments.remove(attachment);
    }

    /**
     * Reads the current value to choose between adding a fresh header and rewriting the existing
     * one with ", " and the new text appended.
     */
    private void extendHeaderValueInternal(String name, String value) {
        String curValue = headers.get(name);
        if (curValue == null) headers.add(name, value);
        else headers.set(name, curValue + ", " + value);
    }

    /**
     * Encodes each address with the header charset and joins them with ", "; two addresses give
     * "first, second", and an empty list gives "".
     */
    private String buildAddresses(List<EmailAddress> addresses) throws EmailException {
        return StreamSupport
                .stream(addresses)
                .map(address -> address.getEncodedString(this.getHeadersCharset()))
                .collect(Collectors.joining(", "));
    }

    /**
     * Returns the shared type instance, so every outgoing message reports the same runtime type.
     */
    @Nonnull
    @Override
    public IG5Type getG5Type() {
        return OutgoingEmailMessageType.INSTANCE;
    }
}
