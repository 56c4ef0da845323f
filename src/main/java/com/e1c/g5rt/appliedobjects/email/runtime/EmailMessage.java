package com.e1c.g5rt.appliedobjects.email.runtime;

import com.e1c.annotations.Nullable;
import com.e1c.g5.rt.http.HttpHeaders;
import com.e1c.g5.rt.http.IHttpHeaders;
import com.e1c.g5rt.appliedobjects.email.common.EmailMessagePriority;
import com.e1c.g5rt.appliedobjects.email.runtime.internal.IMessageList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.Instant;

/**
 * Базовый класс почтового сообщения
 */
@SuppressWarnings("nls")
public abstract class EmailMessage {

    protected String textBody;
    protected final HttpHeaders headers;
    protected final List<EmailAttachment> attachments;

    /**
     * Constructor
     */
    protected EmailMessage() {
        textBody = "";
        headers = new HttpHeaders();
        attachments = new ArrayList<>();
    }

    /**
     * Returns the recipients from the "To" headers (each header may contain
     * several addresses separated by commas)
     *
     * @return collection of recipients
     * @throws EmailException an address could not be parsed
     */
    public List<EmailAddress> getRecipientsTo() throws EmailException {
        List<String> items = this.headers.getAll("To");
        return getHeaderValuesAsEMailAddressList(items);
    }

    /**
     * Returns the carbon copy recipients from the "Cc" headers (each header may
     * contain several addresses separated by commas)
     *
     * @return collection of carbon copy recipients
     * @throws EmailException an address could not be parsed
     */
    public List<EmailAddress> getRecipientsCc() throws EmailException {
        List<String> items = this.headers.getAll("Cc");
        return getHeaderValuesAsEMailAddressList(items);
    }

    /**
     * Returns the blind copy recipients from the "Bcc" headers (each header may
     * contain several addresses separated by commas)
     *
     * @return collection of blind copy recipients
     * @throws EmailException an address could not be parsed
     */
    public List<EmailAddress> getRecipientsBcc() throws EmailException {
        List<String> items = this.headers.getAll("Bcc");
        return getHeaderValuesAsEMailAddressList(items);
    }

    /**
     * Returns the addresses from the "From" headers
     *
     * @return authors of the message
     * @throws EmailException an address could not be parsed
     */
    public List<EmailAddress> getFrom() throws EmailException {
        List<String> items = this.headers.getAll("From");
        return getHeaderValuesAsEMailAddressList(items);
    }

    /**
     * Returns the address from the "Sender" header, if present
     *
     * @return sender address or null
     * @throws EmailException the address could not be parsed
     */
    public @Nullable EmailAddress getSender() throws EmailException {
        // Only the first Sender header is used. No header gives null rather than an exception.
        String value = this.headers.get("Sender");
        if (value == null) {
            return null;
        }
        return EmailAddress.parse(value);
    }

    /**
     * Returns the effective sender of the message: the "Sender" header if it
     * is present, otherwise the first "From" header.
     *
     * @return effective sender address or null
     * @throws EmailException the address could not be parsed
     */
    public @Nullable EmailAddress getEffectiveSender() throws EmailException {
        // Sender takes precedence even when From is present.
        String value = this.headers.get("Sender");
        if (value != null) {
            return EmailAddress.parse(value);
        }

        // The first From value is parsed as one address, not split on commas like getFrom.
        value = this.headers.get("From");
        if (value == null) {
            return null;
        }
        return EmailAddress.parse(value);
    }

    /**
     * Returns the addresses the reply should be sent to
     *
     * @return reply addresses
     * @throws EmailException an address could not be parsed
     */
    public List<EmailAddress> getReplyTo() throws EmailException {
        List<String> items = this.headers.getAll("Reply-To");
        return getHeaderValuesAsEMailAddressList(items);
    }

    /**
     * Returns the value of the first header with the given name. If there are
     * several headers with the same name, use getAllHeaders
     *
     * @param name header name
     * @return header value or null
     */
    public @Nullable String getFirstHeader(String name) {
        return this.headers.get(name);
    }

    /**
     * Returns the values of all headers with the given name.
     *
     * @param name header name
     * @return список строк
     */
    public List<String> getAllHeaders(String name) {
        return this.headers.getAll(name);
    }

    /**
     * Returns the charset of the headers
     *
     * @return строка - кодировка заголовков
     */
    public String getHeadersCharset() {
        // Fixed UTF-8, independent of any charset declared in the headers.
        return "UTF-8";
    }

    /**
     * Returns the charset of the message body
     *
     * @return строка - кодировка текста сообщения
     */
    public String getTextCharset() {
        return "UTF-8";
    }

    /**
     * Returns the decoded message subject
     *
     * @return subject or null
     */
    public @Nullable String getSubject() {
        String value = getFirstHeader("Subject");
        if (value != null) {
            // Encoded words are decoded. An unsupported charset raises EmailExceptionWithReason.
            return EmailUtilities.decodeText(value);
        }
        return null;
    }

    /**
     * Returns the message identifier
     *
     * @return message ID or null
     */
    public @Nullable String getMessageId() {
        return getFirstHeader("Message-ID");
    }


    /**
     * Returns the message priority from the "X-Priority" header
     *
     * @return message priority
     */
    public EmailMessagePriority getPriority() {
        String firstHeader = getFirstHeader("X-Priority");
        // A missing header is treated as "3", which means normal priority. A blank value is also
        // normal.
        String strLevel = (firstHeader != null ? firstHeader : "3").trim();
        if (strLevel.isEmpty()) {
            return EmailMessagePriority.NORMAL;
        }

        // Only the first character is read. For example, "2 (High)" gives 2, which is HIGH, and
        // "5" gives LOW. Values outside 1 to 5, and a first character that is not a digit, are
        // normal.
        int level = Character.digit(strLevel.charAt(0), 10);
        if (level < 1 || level > 5 || level == 3) {
            return EmailMessagePriority.NORMAL;
        }
        if (level < 3) {
            return EmailMessagePriority.HIGH;
        } else {
            return EmailMessagePriority.LOW;
        }
    }

    /**
     * Returns the message date
     *
     * @return message date or null
     * @throws EmailException the date could not be parsed
     */
    public @Nullable Instant getDate() throws EmailException {
        String value = this.headers.get("Date");
        if (value == null) {
            return null;
        }

        try {
            return EmailUtilities.parseDate(value);
        } catch (ParseException e) {
            // The raw header value becomes the details, and the parse error is kept as the cause.
            throw new EmailExceptionWithReason(EmailExceptionWithReason.Reason.DATE_PARSE_EXCEPTION, value, e);
        }
    }

    /**
     * Returns the values of the "Keywords" header
     *
     * @return keywords of the message
     */
    public List<String> getKeywords() {
        // Only the first Keywords header is read.
        String strOptionalValue = this.getFirstHeader("Keywords");
        if (strOptionalValue == null) {
            return Collections.emptyList();
        }

        // For example, "a, b ,c" gives [a, b, c]. An empty header value gives a list with one
        // empty string, not an empty list.
        String[] tokens = strOptionalValue.split(",");
        ArrayList<String> result = new ArrayList<>(tokens.length);

        for (String token : tokens) {
            result.add(token.trim());
        }

        return result;
    }

    /**
     * Returns all message headers
     *
     * @return заголовки сообщения
     */
    public IHttpHeaders getHeaders() {
        // The internal header object is returned, not a copy.
        return this.headers;
    }

    /**
     * Returns the text part of the message
     *
     * @return message text
     */
    public String getText() {
        return this.textBody;
    }

    /**
     * Returns the message attachments
     *
     * @return unmodifiable list of attachments
     */
    public List<EmailAttachment> getAttachments() {
        // A read-only view that still reflects later changes to the internal list.
        return Collections.unmodifiableList(this.attachments);
    }

    /**
     * Returns a short description of the message: subject and recipients
     *
     * @return message description
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.getSubject() != null) {
            builder.append(IMessageList.Messages.subject(getSubject()));
        }
        try {
            List<EmailAddress> recipients = this.getRecipientsTo();
            // With three recipients, the first is shown with a count of 2 others.
            if (recipients.size() > 1) {
                builder.append(IMessageList.Messages.from_more(recipients.get(0).toString(), recipients.size() - 1));
            } else if (!recipients.isEmpty()) {
                builder.append(IMessageList.Messages.from(recipients.get(0).toString()));
            }
        } catch (EmailException e) {
            // If parsing fails, the first raw To header is shown instead, cut to 50 characters
            // plus "...".
            String recipients = this.headers.get("To");
            if (recipients != null) {
                if (recipients.length() > 50) {
                    recipients = recipients.substring(0, 50) + "...";
                }
                builder.append(IMessageList.Messages.from_raw(recipients));
            }
        }
        return builder.toString();
    }

    /**
     * Each header value is split on commas, and every piece is trimmed and parsed in order. For
     * example, headers "a, b" and "c" give three addresses. The first bad piece aborts the whole
     * call. Trailing empty pieces are dropped by split, but a blank piece between commas fails to
     * parse. No headers gives an empty list.
     */
    private static List<EmailAddress> getHeaderValuesAsEMailAddressList(List<String> values) throws EmailException {
        ArrayList<EmailAddress> result = new ArrayList<>();
        for (String value : values) {
            String[] addresses = value.split(",");
            for (String address : addresses) {
                result.add(EmailAddress.parse(address.trim()));
            }
        }
        return result;
    }

}
