/*
 * Checks that OutgoingEmailMessage keeps its addresses, subject, priority, date and keywords as
 * headers. The set methods replace a header, the add methods append to it, and each getter parses
 * the header back into values. It also checks toString, the removal of headers and attachments,
 * and attachment defaults.
 */
package com.e1c.g5rt.appliedobjects.email.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.e1c.g5.rt.http.HttpHeaders;
import com.e1c.g5rt.appliedobjects.email.common.EmailMessagePriority;
import com.e1c.g5rt.bytes.ByteString;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.threeten.bp.Instant;

public class OutgoingEmailMessageTest {

	private static final EmailAddress A = new EmailAddress("a@x.org");
	/**
	 * B has a non-ASCII display name, so its header form is an encoded word.
	 */
	private static final EmailAddress B = new EmailAddress("b@y.org", "Бэ");
	private static final EmailAddress C = new EmailAddress("c@z.org");

	@Test
	public void addAppendsToSetAndGettersReadEachAddressBack() {
		OutgoingEmailMessage m = new OutgoingEmailMessage()
				.setRecipientTo(A).addRecipientTo(B).addRecipientsTo(Collections.singletonList(C))
				.setRecipientsCc(Arrays.asList(A, B)).addRecipientCc(C)
				.setRecipientBcc(B).addRecipientsBcc(Collections.singletonList(C))
				.setReplyTo(C).addReplyTo(A)
				.setFrom(A).addFrom(B)
				.setSender(C);

		// All To addresses share one header value, separated by ", " and each bracketed, with B's
		// name encoded in UTF-8.
		assertEquals(Collections.singletonList("<a@x.org>, =?UTF-8?B?0JHRjQ==?= <b@y.org>, <c@z.org>"), m.getAllHeaders("To"));
		assertEquals(Arrays.asList(A, B, C), m.getRecipientsTo());
		assertEquals("Бэ", m.getRecipientsTo().get(1).getDisplayName());
		assertEquals(Arrays.asList(A, B, C), m.getRecipientsCc());
		assertEquals(Arrays.asList(B, C), m.getRecipientsBcc());
		// Order of calls is kept: C was set, then A was added.
		assertEquals(Arrays.asList(C, A), m.getReplyTo());
		assertEquals(Arrays.asList(A, B), m.getFrom());
		assertEquals(C, m.getSender());
		// While a Sender header exists, the effective sender is that Sender.
		assertEquals(C, m.getEffectiveSender());

		// setRecipientTo drops the three earlier To addresses. Once Sender is removed, the
		// effective sender falls back to the From address, A.
		m.setRecipientTo(C).setFrom(A).removeHeader("Sender");
		assertEquals(Collections.singletonList(C), m.getRecipientsTo());
		assertEquals(A, m.getEffectiveSender());
	}

	@Test
	public void subjectPriorityDateAndKeywordsRoundTrip() {
		OutgoingEmailMessage m = new OutgoingEmailMessage().setSubject("Тема письма");
		// The subject is stored encoded, and getSubject decodes it.
		assertTrue(m.getFirstHeader("Subject").startsWith("=?UTF-8?B?"));
		assertEquals("Тема письма", m.getSubject());

		// With no X-Priority header, the priority reads as NORMAL.
		assertEquals(EmailMessagePriority.NORMAL, m.getPriority());
		for (EmailMessagePriority p : EmailMessagePriority.values()) {
			assertEquals(p, m.setPriority(p).getPriority());
		}
		// The loop visits HIGH, NORMAL, LOW in that order, so the last value written is LOW,
		// stored as "5".
		assertEquals("5", m.getFirstHeader("X-Priority"));
		// Reading: "2 (High)" gives HIGH, "4" gives LOW, and the non-numeric "High" gives NORMAL.
		assertEquals(EmailMessagePriority.HIGH, m.setHeader("X-Priority", "2 (High)").getPriority());
		assertEquals(EmailMessagePriority.LOW, m.setHeader("X-Priority", "4").getPriority());
		assertEquals(EmailMessagePriority.NORMAL, m.setHeader("X-Priority", "High").getPriority());

		Instant date = Instant.ofEpochSecond(1700000000L);
		assertEquals(date, m.setData(date).getDate());
		// An unparsable Date header is accepted by setHeader. The error, DATE_PARSE_EXCEPTION,
		// appears only when getDate reads it.
		EmailExceptionWithReason e = assertThrows(EmailExceptionWithReason.class,
				() -> m.setHeader("Date", "not a date").getDate());
		assertEquals(EmailExceptionWithReason.Reason.DATE_PARSE_EXCEPTION, e.getReason());

		assertEquals(Collections.emptyList(), m.getKeywords());
		// Keywords are split on commas and trimmed, so "a, b ,c" gives a, b, c.
		assertEquals(Arrays.asList("a", "b", "c"), m.setHeader("Keywords", "a, b ,c").getKeywords());
	}

	@Test
	public void toStringSummarizesSubjectAndRecipients() {
		OutgoingEmailMessage m = new OutgoingEmailMessage().setSubject("Отчёт").setRecipientsTo(Arrays.asList(A, B, C));
		// The first recipient is shown, then "+" and the count of the others: 3 recipients give
		// "+2". The subject comes first on its own line.
		assertEquals("Тема: Отчёт\nПолучатели: <a@x.org> +2", m.toString());
		// One recipient uses the singular label, and with no subject the subject line is left out.
		assertEquals("Получатель: <a@x.org>", new OutgoingEmailMessage().setRecipientTo(A).toString());
		// A To value that does not parse as an address is shown as it stands.
		assertEquals("Получатели: not-an-address", new OutgoingEmailMessage().setHeader("To", "not-an-address").toString());
	}

	@Test
	public void removeAndClearHeadersKeepText() {
		OutgoingEmailMessage m = new OutgoingEmailMessage().setFrom(A).setRecipientTo(B).setSubject("S").setText("Текст");
		// Header names match without regard to case, and removing To leaves From in place.
		m.removeHeader("TO");
		assertEquals(Collections.emptyList(), m.getRecipientsTo());
		assertEquals(Collections.singletonList(A), m.getFrom());
		// clearHeaders empties every header, but the text body is not a header and stays.
		m.clearHeaders();
		assertEquals(Collections.emptyList(), m.getFrom());
		assertNull(m.getSubject());
		assertEquals("Текст", m.getText());
	}

	@Test
	public void attachmentsFallBackToDefaultsAndCanBeRemoved() {
		OutgoingEmailMessage m = new OutgoingEmailMessage();
		// A blank name falls back to "Attachment", and a null content type falls back to
		// application/octet-stream.
		EmailAttachment blank = m.addAttachment(new ByteString(new byte[] { 1 }), " ", null);
		EmailAttachment named = m.addAttachment(new ByteString(new byte[] { 2 }), "report.pdf", "application/pdf");
		assertEquals("Attachment", blank.getName());
		assertEquals("application/octet-stream", blank.getContentType());

		HttpHeaders headers = named.getHeaders();
		assertEquals("application/pdf", headers.get("Content-Type"));
		// Content-ID is the attachment's id in string form.
		assertEquals(named.getId().toString(), headers.get("Content-ID"));

		m.removeAttachment(blank);
		assertEquals(Collections.singletonList(named), m.getAttachments());
	}
}
