package com.e1c.g5rt.appliedobjects.email.runtime.internal;

import com.e1c.g5rt.appliedobjects.email.runtime.EmailExceptionWithReason;

import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeUtility;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

/**
 * Static wrappers over jakarta mail helpers that turn encoding failures into
 * EmailExceptionWithReason.
 */
public final class EmailUtilities {

	private EmailUtilities() {
	}

	/**
	 * @param text Text which need to encode
	 * @param charset Charset name
	 * @param encoding Encoding charset
	 * @return Encoded text. If charset is null then using the system
	 *         default charset. If encoding is null then using the most
	 *         efficient transfer encoding. Supported values for the encoding
	 *         are:
	 *         <ul>
	 *         <li>B specifies BASE64 Content-Transfer-Encoding.</li>
	 *         <li>Q specifies QP Content-Transfer-Encoding.</li>
	 *         </ul>
	 * @see MimeUtility#encodeText(String, String, String)
	 * @see MimeUtility#encodeWord(String)
	 * @throws EmailExceptionWithReason Unsupported encoding charset
	 */
	public static String encodeText(String text, String charset, String encoding) throws EmailExceptionWithReason {
		try {
			return MimeUtility.encodeText(text, charset, encoding);
		} catch (UnsupportedEncodingException e) {
			// The reason carries the requested charset name, which may be null.
			throw new EmailExceptionWithReason(EmailExceptionWithReason.Reason.UNSUPPORTED_ENCODING_EXCEPTION, charset);
		}
	}

	/**
	 * @param value Text to decode
	 * @return Decoded text. Decoding is according to rules specified for
	 *         the header fields in RFC 2047 including support when 
	 *         multiple encodings are specified in a header.
	 * @see MimeUtility#decodeText(String)
	 * @throws EmailExceptionWithReason Unsupported encoding charset
	 */
	public static String decodeText(String value) throws EmailExceptionWithReason {
		try {
			return MimeUtility.decodeText(value);
		} catch (UnsupportedEncodingException e) {
			// Here the reason carries the whole input text, not a charset name.
			throw new EmailExceptionWithReason(EmailExceptionWithReason.Reason.UNSUPPORTED_ENCODING_EXCEPTION, value);
		}
	}

	/**
	 * @return string representation of the current date
	 */
	public static String getFormattedCurrentDateTime() {
		return getFormattedDateTime(new Date());
	}

	/**
	 * @param date date to format
	 * @return string representation of date
	 */
	public static String getFormattedDateTime(Date date) {
		// A new MailDateFormat per call, because it is a SimpleDateFormat and not safe to share
		// between threads. The output is the mail Date header format.
		return new MailDateFormat().format(date);
	}

	/**
	 * Parse string to Date
	 * @param dateStr string
	 * @return Date
	 * @throws ParseException - if the date cannot be parsed
	 */
	public static Date parseDate(String dateStr) throws ParseException {
		// Throws ParseException for text that is not in mail date format.
		return new MailDateFormat().parse(dateStr);
	}

}
