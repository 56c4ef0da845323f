/*
 * Sends a list of email messages through SMTP with Jakarta Mail. send builds session properties
 * from the connection parameters and creates a Session, adding an Authenticator when
 * authentication is set. sendInternal then sends the messages one at a time on the executor. A
 * failure is stored on the matching result item as an exception built by EmailExceptionBuilder
 * rather than thrown. Where CompletableFuture is supported, the caller polls every 50 ms; on
 * interruption it closes connected transports, cancels the task and throws G5InterruptedException.
 * Otherwise it blocks on Future.get. buildMessage assembles the MimeMessage from headers, text and
 * attachments.
 */
package com.e1c.g5rt.appliedobjects.email.runtime.internal;

import com.e1c.g5.rt.http.HttpHeaderEntry;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailAttachment;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailAuthentication;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailMessage;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailMessageSendingResult;
import com.e1c.g5rt.appliedobjects.email.runtime.SmtpConnectionParameters;
import com.e1c.g5rt.exceptions.common.G5InterruptedException;
import com.e1c.g5rt.utils.common.AndroidSupportUtils;
import com.e1c.g5rt.utils.common.G5Strings;

import jakarta.activation.DataHandler;
import jakarta.mail.Authenticator;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Provider;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePart;
import jakarta.mail.util.ByteArrayDataSource;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmailTransport {

	private static final Logger LOGGER = LoggerFactory.getLogger(EmailTransport.class);

	/**
	 * Runs each send; the calling thread waits for each task to finish before submitting the next,
	 * so messages go out in list order.
	 */
	private final ExecutorService executorService;

	public EmailTransport(ExecutorService executorService) {
		this.executorService = executorService;
	}

	public void send(SmtpConnectionParameters profile, List<EmailMessageSendingResult> msgResult) {
		Properties props = buildProperties(profile);

		EmailAuthentication auth = profile.getAuthentication();
		Session session;
		if (auth == null) {
			session = Session.getInstance(props);
		} else {
			// The session calls this callback when the server needs credentials; the user and
			// password are read from auth at that moment.
			session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(auth.getUser(), auth.getPassword());
				}
			});
		}

		sendInternal(msgResult, session, profile);
	}

	private void sendInternal(List<EmailMessageSendingResult> results, Session session, SmtpConnectionParameters profile) {

		for (EmailMessageSendingResult resultItem : results) {
			// Checked for each message; it chooses between the interruptible polling path and the
			// plain blocking path.
			if (AndroidSupportUtils.isCompletableFutureSupported()) {
				sendEmailCanInterrupt(session, profile, resultItem);
			} else {
				sendEmailCanNotInterrupt(session, profile, resultItem);
			}
		}
	}

	private void sendEmailCanInterrupt(Session session, SmtpConnectionParameters profile,
									   EmailMessageSendingResult resultItem) {
		// The task runs on executorService, which decides where and when the send happens.
		CompletableFuture<Void> future = CompletableFuture.supplyAsync(() -> {
			try {
				// Pool threads may carry another context class loader, so it is set to this
				// class's loader before Jakarta Mail looks up providers and data handlers through
				// it.
				Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
				MimeMessage message = buildMessage(resultItem.getMessage(), session);
				Transport.send(message);
				return null;
			} catch (Exception e) {
				// Wrapping lets checked exceptions leave the Supplier; CompletableFuture keeps a
				// CompletionException as-is, so join rethrows it with e as its cause.
				throw new CompletionException(e);
			}
		}, executorService);
		// Thread.interrupted clears the flag and a caught InterruptedException clears it too, so
		// interrupt runs once per interruption. If interrupt returns without throwing, polling
		// continues.
		while (!future.isDone()) {
			if (Thread.interrupted()) {
				interrupt(future, session);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				interrupt(future, session);
			}
		}
		try {
			future.join();
		} catch (CompletionException e) {
			// Only failures are recorded; a successful send leaves the result item unchanged.
			resultItem.setException(EmailExceptionBuilder.create((Exception) e.getCause(), profile));
		}
	}

	private void sendEmailCanNotInterrupt(Session session, SmtpConnectionParameters profile,
										  EmailMessageSendingResult resultItem) {
		Future<Void> future = executorService.submit(() -> {
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			MimeMessage message = buildMessage(resultItem.getMessage(), session);
			Transport.send(message);
			return null;
		});
		try {
			future.get();
		} catch (InterruptedException e) {
			// The exception ends the loop in sendInternal, so the remaining messages are not sent.
			throw new G5InterruptedException();
		} catch (ExecutionException e) {
			resultItem.setException(EmailExceptionBuilder.create((Exception) e.getCause(), profile));
		}
	}

	/**
	 * Closes every connected transport of the session so that a send blocked on the socket can
	 * fail, then cancels the future with interruption.
	 */
	private void interrupt(CompletableFuture<Void> future, Session session) {
		LOGGER.debug("Interrupting email transferring.");
		Provider[] providers = session.getProviders();
		for (Provider p : providers) {
			try {
				Transport transport = session.getTransport(p);
				if (transport.isConnected()) {
					transport.close();
				}
				// Checked again after close only to log a transport that stayed connected.
				if (transport.isConnected()) {
					LOGGER.info("Cant close email transport: {} for provider {}", transport, p);
				}
			} catch (MessagingException e) {
				LOGGER.error("Error while closing transport for provider: " + p, e);
			}
		}
		boolean canceled = future.cancel(true);
		if (!canceled) {
			LOGGER.error("Future has not canceled.");
		}
		// Throws when cancellation worked or the task already ended; otherwise control returns to
		// the polling loop.
		if (canceled || future.isDone()) {
			LOGGER.info("Email transferring successfully interrupted!");
			throw new G5InterruptedException();
		}
	}

	private static Properties buildProperties(SmtpConnectionParameters profile) {
		final String protocol = "smtp"; //$NON-NLS-1$

		Properties props = new Properties();
		props.put("mail." + protocol + ".host", profile.getServer()); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("mail." + protocol + ".port", profile.getPort()); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("mail." + protocol + ".auth", profile.getAuthentication() != null); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("mail." + protocol + ".ssl.enable", profile.getUseSSL()); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("mail." + protocol + ".starttls.enable", profile.getAllowSTARTTLS()); //$NON-NLS-1$ //$NON-NLS-2$
		// With sendpartial false, one invalid recipient makes the SMTP transport fail the whole
		// message with SendFailedException, which EmailExceptionBuilder splits into address lists.
		props.put("mail." + protocol + ".sendpartial", Boolean.FALSE); //$NON-NLS-1$ //$NON-NLS-2$
		// Jakarta Mail reads these two as Integer or String milliseconds, not as Long.
		props.put("mail." + protocol + ".connectiontimeout", (int) profile.getConnectionTimeout().toMillis()); //$NON-NLS-1$ //$NON-NLS-2$
		// Durations become int milliseconds; for example, a 30-second timeout is stored as 30000.
		props.put("mail." + protocol + ".timeout", (int) profile.getDataTransferTimeout().toMillis()); //$NON-NLS-1$ //$NON-NLS-2$

		return props;
	}

	static MimeMessage buildMessage(EmailMessage msg, Session session) throws MessagingException {
		// saveChanges calls updateMessageID, so this override keeps any Message-ID copied from the
		// message headers.
		MimeMessage result = new MimeMessage(session) {
			@Override
			protected void updateMessageID() {
				// Do not generate a Message-ID header
			}
		};

		// Headers are copied first, so setText and saveChanges can still replace the content
		// headers.
		for (HttpHeaderEntry entry : msg.getHeaders()) {
			result.addHeader(entry.getName(), entry.getValue());
		}

		// Without attachments the text is the whole body; with attachments it becomes the first
		// part of a multipart, before the attachments in list order.
		if (msg.getAttachments().isEmpty()) {
			setMailText(result, msg);
		} else {
			MimeMultipart multipart = new MimeMultipart();

			MimeBodyPart mailPart = new MimeBodyPart();
			setMailText(mailPart, msg);
			multipart.addBodyPart(mailPart);

			for (EmailAttachment attachment : msg.getAttachments()) {
				MimeBodyPart attachmentPart = new MimeBodyPart();

				// The attachment data is read into a byte array and served with its declared
				// content type.
				ByteArrayDataSource dataSource = new ByteArrayDataSource(
						attachment.getData().toByteArray(),
						attachment.getContentType());

				attachmentPart.setDataHandler(new DataHandler(dataSource));
				attachmentPart.setFileName(attachment.getName());

				for (HttpHeaderEntry entry : attachment.getHeaders()) {
					attachmentPart.addHeader(entry.getName(), entry.getValue());
				}

				multipart.addBodyPart(attachmentPart);
			}
			result.setContent(multipart);
		}

		// Fills in derived headers such as Content-Type and MIME-Version before Transport.send.
		result.saveChanges();

		return result;
	}

	private static void setMailText(MimePart mimePart, EmailMessage msg) throws MessagingException {
		String messageText = msg.getText();
		if (messageText != null) {
			// The message's own Content-Type header, when non-empty, replaces the one setText
			// derives from the charset.
			mimePart.setText(messageText, msg.getTextCharset());
			String contentType = msg.getFirstHeader("Content-Type"); //$NON-NLS-1$
			if (G5Strings.isNotNullOrEmpty(contentType)) {
				mimePart.setHeader("Content-Type", contentType); //$NON-NLS-1$
			}
		} else {
			// A null text gives an empty body, and no custom Content-Type is applied.
			mimePart.setText(""); //$NON-NLS-1$
		}
	}
}
