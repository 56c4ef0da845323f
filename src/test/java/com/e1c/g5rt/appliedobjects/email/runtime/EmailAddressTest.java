/*
 * Checks how EmailAddress parses the plain, bracketed and named forms, encodes a non-ASCII display
 * name and reads it back, which errors it reports with which reason, and that equality looks only
 * at the address and ignores case.
 */
package com.e1c.g5rt.appliedobjects.email.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmailAddressTest {

	@Test
	public void parsesPlainBracketedAndNamedForms() {
		EmailAddress plain = EmailAddress.parse("a@b");
		assertEquals("a@b", plain.getAddress());
		// The plain form has no display name, so getDisplayName returns null rather than an empty
		// string.
		assertNull(plain.getDisplayName());
		assertEquals("a@b", EmailAddress.parse("<a@b>").getAddress());
		EmailAddress named = EmailAddress.parse("Name <a@b>");
		assertEquals("a@b", named.getAddress());
		assertEquals("Name", named.getDisplayName());
		assertEquals("Name <a@b>", named.toString());
	}

	@Test
	public void encodedNameReadsBack() {
		// The encoded string must be an RFC 2047 B encoded word for the name, followed by a space
		// and the bracketed address. Parsing that string must give back both the address and the
		// original name.
		String encoded = new EmailAddress("ivan@example.org", "Иван Петров").getEncodedString("UTF-8");
		assertTrue(encoded, encoded.startsWith("=?UTF-8?B?") && encoded.endsWith(" <ivan@example.org>"));
		EmailAddress parsed = EmailAddress.parse(encoded);
		assertEquals("ivan@example.org", parsed.getAddress());
		assertEquals("Иван Петров", parsed.getDisplayName());

		// An unknown charset name fails on encoding with UNSUPPORTED_ENCODING_EXCEPTION.
		EmailExceptionWithReason e = assertThrows(EmailExceptionWithReason.class,
				() -> new EmailAddress("a@b", "Имя").getEncodedString("no-such-charset"));
		assertEquals(EmailExceptionWithReason.Reason.UNSUPPORTED_ENCODING_EXCEPTION, e.getReason());
	}

	@Test
	public void rejectsWhatIsNotOneAddress() {
		// The empty string, an address with no @ and one with two @ must each give
		// INVALID_EMAIL_EXCEPTION, and the message must quote the input in parentheses.
		for (String bad : new String[] { "", "no-at", "a@b@c" }) {
			EmailAddressException e = assertThrows(bad, EmailAddressException.class, () -> EmailAddress.parse(bad));
			assertEquals(EmailAddressException.Reason.INVALID_EMAIL_EXCEPTION, e.getReason());
			assertTrue(e.getMessage(), e.getMessage().contains("(" + bad + ")"));
		}
		// An encoded word with an unknown charset fails on parsing with a different reason,
		// EMAIL_PARSE_EXCEPTION.
		EmailAddressException e = assertThrows(EmailAddressException.class,
				() -> EmailAddress.parse("=?x-no-such?B?0JjQvNGP?= <a@b>"));
		assertEquals(EmailAddressException.Reason.EMAIL_PARSE_EXCEPTION, e.getReason());
	}

	@Test
	public void equalityIgnoresCaseAndName() {
		// The two addresses differ in case and in display name, yet they must be equal and have
		// equal hash codes.
		EmailAddress a = new EmailAddress("Ivan@Example.org");
		EmailAddress b = EmailAddress.parse("Другое имя <ivan@EXAMPLE.ORG>");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, new EmailAddress("petr@example.org"));
	}
}
