package com.e1c.g5rt.appliedobjects.email.runtime;

import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeUtility;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;

public final class EmailUtilities {

	private EmailUtilities() {
	}

	/**
	 * Encodes the specified text according to the MIME scheme (RFC-2047).
	 *
	 * @param text
	 *            text in unicode.
	 * @param charset
	 *            MIME charset.
	 * @param encoding
	 *            MIME encoding (B / Q / b / q).
	 * @return encoded text.
	 * @throws EmailExceptionWithReason
	 *             the charset is not supported.
	 */
	public static String encodeText(String text, String charset, String encoding) throws EmailExceptionWithReason {
		try {
			// Only an unsupported charset is converted. The charset name becomes the details.
			return MimeUtility.encodeText(text, charset, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new EmailExceptionWithReason(EmailExceptionWithReason.Reason.UNSUPPORTED_ENCODING_EXCEPTION, charset);
		}
	}

	/**
	 * Decodes text encoded according to RFC-2047.
	 *
	 * @param value
	 *            encoded text.
	 * @return decoded text in unicode.
	 * @throws EmailExceptionWithReason
	 *             the charset specified in the text is not supported
	 */
	public static String decodeText(String value) throws EmailExceptionWithReason {
		try {
			// Text without encoded words is returned unchanged. The whole input becomes the
			// details on failure.
			return MimeUtility.decodeText(value);
		} catch (UnsupportedEncodingException e) {
			throw new EmailExceptionWithReason(EmailExceptionWithReason.Reason.UNSUPPORTED_ENCODING_EXCEPTION, value);
		}
	}

	/**
	 * Returns the current date and time formatted for mail headers.
	 *
	 * @return formatted date and time
	 */
	public static String getFormattedCurrentDateTime() {
		return getFormattedDateTime(Instant.now());
	}

	/**
	 * Formats the date and time for mail headers.
	 *
	 * @param date
	 *            the date to be formatted
	 * @return formatted date and time
	 */
	public static String getFormattedDateTime(Instant date) {
		// MailDateFormat is a SimpleDateFormat, which is not thread-safe. A new instance per call
		// avoids sharing one across threads. The conversion through java.util.Date keeps
		// millisecond precision only.
		return new MailDateFormat().format(DateTimeUtils.toDate(date));
	}

	/**
	 * Parses a date from a mail header.
	 *
	 * @param dateStr string to parse.
	 * @return parsed date.
	 *
	 * @throws ParseException the string could not be parsed as a date.
	 */
	public static Instant parseDate(String dateStr) throws ParseException {
		// MailDateFormat throws ParseException when the string cannot be parsed. Callers such as
		// getDate wrap it.
		return DateTimeUtils.toInstant(new MailDateFormat().parse(dateStr));
	}
}
