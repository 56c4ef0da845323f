/*
 * Turns an exception thrown while sending mail over SMTP into an EmailSendingException whose
 * message is a readable chain of causes. create handles SendFailedException apart: it splits its
 * addresses into invalid, sent and unsent lists and lists them after a server and port header. Any
 * other exception gets the same header, then getDescription(Exception) picks an overload by
 * runtime type. Each overload adds its own text and recurses into getCause or getNextException,
 * putting a "by cause" separator before each deeper level. The class holds no state, and all its
 * methods are static.
 */
package com.e1c.g5rt.appliedobjects.email.runtime.internal;

import com.e1c.g5rt.appliedobjects.email.runtime.EmailAddress;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailException;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailSendingException;
import com.e1c.g5rt.appliedobjects.email.runtime.SmtpConnectionParameters;
import static com.e1c.g5rt.appliedobjects.email.runtime.internal.IMessageList.Messages;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.sun.mail.util.MailConnectException;

import jakarta.mail.Address;
import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.MessagingException;
import jakarta.mail.SendFailedException;
import jakarta.mail.internet.InternetAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public final class EmailExceptionBuilder {

	public static EmailException create(Exception e, SmtpConnectionParameters profile) {
		// e must be non-null because every branch reads it; profile is read for its server and
		// port in both branches.
		G5Preconditions.checkArgumentNotNull(e);
		if (e instanceof SendFailedException) {
			SendFailedException sfe = (SendFailedException) e;
			List<EmailAddress> failed = buildEmailAddressesList(sfe.getInvalidAddresses());
			List<EmailAddress> sent = buildEmailAddressesList(sfe.getValidSentAddresses());
			List<EmailAddress> unsent = buildEmailAddressesList(sfe.getValidUnsentAddresses());
			return new EmailSendingException(getDescription(sfe, profile, failed, sent, unsent), e, profile, failed, sent, unsent);
		} else {
			return new EmailSendingException(getDescriptionRoot(e, profile), e, profile);
		}
	}

	/**
	 * @return {@code Mail server 'host':'port' sending error} ln {@code by 'cause'}
	 */
	private static String getDescriptionRoot(Exception e, SmtpConnectionParameters profile) {
		// The header names the configured server and port, so the message shows which SMTP
		// endpoint failed even when the cause text does not.
		StringBuilder builder = new StringBuilder(Messages.sending_error_base_text(profile.getServer(), profile.getPort()));
		/* By cause */
		builder.append(Messages.ln_by_cause());
		builder.append(getDescription(e));

		return builder.toString();
	}

	/**
	 * @return description built by the overload matching the exception type,
	 *         or {@code e.getMessage()} for other exceptions
	 */
	private static String getDescription(Exception e) {
		// AuthenticationFailedException and MailConnectException extend MessagingException, so
		// they must be tested before the MessagingException branch or they would lose their
		// specific text. A nested SendFailedException falls into the MessagingException branch, so
		// it shows no address lists.
		if (e instanceof AuthenticationFailedException) {
			return getDescription((AuthenticationFailedException) e);
		} else if (e instanceof MailConnectException) {
			return getDescription((MailConnectException) e);
		} else if (e instanceof MessagingException) { // jakarta.mail.MessagingException, jakarta.mail.SendFailedException
			return getDescription((MessagingException) e);
		} else if (e instanceof IOException) {
			return getDescription((IOException) e);
		} else { // unknown exceptions
			return e.getMessage();
		}
	}

	/*-------------------------------
	 * Exception specific
	 *-------------------------------*/

	/**
	 * @return {@code Email authentication error}, then by cause: the description of
	 *         {@code e.getCause()}, or {@code getLocalized(e.getMessage())} if there is no cause
	 */
	private static String getDescription(AuthenticationFailedException e) {
		StringBuilder builder = new StringBuilder(Messages.authentication_error());
		if (e.getCause() != null) {
			Throwable cause = e.getCause();
			// A cause that is not an Exception, such as an Error, is skipped, and the result is
			// the authentication text alone.
			if (cause instanceof Exception) {
				builder.append(Messages.ln_by_cause());
				builder.append(getDescription((Exception) cause));
			}
		} else {
			String details = e.getMessage();
			// A null or empty message adds no separator, so the result is just the base text.
			if (details != null && !details.isEmpty()) {
				builder.append(Messages.ln_by_cause());
				builder.append(getLocalized(details));
			}
		}
		return builder.toString();
	}

	/**
	 * @return connect timeout text for {@code e.getHost()}:{@code e.getPort()}, then by cause: the
	 *         description of {@code e.getCause()}, or {@code getLocalized(e.getMessage())} if there is no cause
	 */
	private static String getDescription(MailConnectException e) {
		StringBuilder builder = new StringBuilder(Messages.exceeded_the_connect_timeout(e.getHost(), e.getPort()));
		if (e.getCause() != null) {
			Throwable cause = e.getCause();
			// Recursion continues with the cause, so a socket exception under the connect failure
			// adds its own description after the host and port text.
			if (cause instanceof Exception) {
				builder.append(Messages.ln_by_cause());
				builder.append(getDescription((Exception) cause));
			}
		} else {
			String details = e.getMessage();
			if (details != null && !details.isEmpty()) {
				builder.append(Messages.ln_by_cause());
				builder.append(getLocalized(details));
			}
		}
		return builder.toString();
	}

	/**
	 * @return I/O error text, then by cause: the description of {@code e.getCause()},
	 *         or {@code getLocalized(e.getMessage())} if there is no cause
	 */
	private static String getDescription(IOException e) {
		StringBuilder builder = new StringBuilder(Messages.io_exeption());
		if (e.getCause() != null) {
			Throwable cause = e.getCause();
			// For example, an IOException caused by another IOException with message "reset" gives
			// the I/O text, a separator, the I/O text again, a separator and "reset".
			if (cause instanceof Exception) {
				builder.append(Messages.ln_by_cause());
				builder.append(getDescription((Exception) cause));
			}
		} else {
			String details = e.getMessage();
			if (details != null && !details.isEmpty()) {
				builder.append(Messages.ln_by_cause());
				builder.append(getLocalized(details));
			}
		}
		return builder.toString();
	}

	/**
	 * @return {@code e.getNextException() == null => getLocalized('e.getMessage()') : getDescription(e.getNextException())}
	 */
	private static String getDescription(MessagingException me) {
		// When a next exception exists, this exception's own message is dropped and only the next
		// one is described. For example, a MessagingException with next IOException("B") yields
		// the I/O text, a separator and "B".
		if (me.getNextException() == null) {
			return getLocalized(me.getMessage());
		} else {
			return getDescription(me.getNextException());
		}
	}

	/**
	 * @return {@code Mail server 'host':'port' sending error} ln<br>
	 * {@code 'invalidAddresses':'email address list' || validSent:'sentAddresses list' || validUnsent:'unsentAddresses list'}<br>
	 * {@code (ln)byCause (getLocalized(message || ln by (getDescription(next exception)))}
	 */
	private static String getDescription(SendFailedException e, SmtpConnectionParameters profile, List<EmailAddress> failed,
			List<EmailAddress> sent, List<EmailAddress> unsent) {
		StringBuilder result = new StringBuilder(Messages.sending_error_base_text(profile.getServer(), profile.getPort()));
		// Each label and list is added only for a non-empty list. For example, failed [a@x], sent
		// [b@y] and unsent empty give the header, the failed label, "a@x", the sent label and
		// "b@y", then the cause text.
		if (!failed.isEmpty()) {
			result.append(Messages.sending_error_failed());
			result.append(getAddressesAsString(failed));
		}
		if (!sent.isEmpty()) {
			result.append(Messages.sending_error_valid_sent());
			result.append(getAddressesAsString(sent));
		}
		if (!unsent.isEmpty()) {
			result.append(Messages.sending_error_valid_unsent());
			result.append(getAddressesAsString(unsent));
		}

		/* By cause */
		result.append(Messages.ln_by_cause());
		result.append(getLocalized(e.getMessage()));

		// The exception's own message is always included here; the next exception adds one more
		// level only when present.
		if (e.getNextException() == null) {
			return result.toString();
		}

		result.append(Messages.ln_by_cause());
		result.append(getDescription(e.getNextException()));

		return result.toString();
	}

	private static String getLocalized(String details) {
		// Only this exact library message is replaced by localized text; any other string, null
		// included, is returned unchanged.
		if ("No MimeMessage content".equals(details)) {
			return Messages.invalid_mime_type();
		}
		return details;
	}

	/*-------------------------------
	 * Builders
	 *-------------------------------*/

	private static List<EmailAddress> buildEmailAddressesList(Address[] addresses) {
		// A null array, which the library returns when a category has no addresses, becomes an
		// empty list, so the isEmpty checks later skip that category.
		if (addresses == null) {
			return Collections.emptyList();
		}

		List<EmailAddress> result = new ArrayList<>(addresses.length);
		for (Address address : addresses) {
			// Each element is expected to be an InternetAddress; only the bare address is kept,
			// with an empty personal name.
			result.add(new EmailAddress(((InternetAddress) address).getAddress(), ""));
		}

		return result;
	}

	/**
	 * @return e1@mail, e2@mail2, ...
	 */
	private static String getAddressesAsString(List<EmailAddress> addresses) {
		// Addresses are joined with ", "; callers pass only non-empty lists.
		return StreamSupport.stream(addresses)
				.map(a -> a.toString())
				.collect(Collectors.joining(", "));
	}

	/**
	 * Private so the static-only class cannot be instantiated.
	 */
	private EmailExceptionBuilder() {
	}
}
