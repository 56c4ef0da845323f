/*
 * Builds one message from the command-line arguments, attaches a file if a seventh argument is
 * given, and sends it over SMTP without SSL. The client runs on a direct executor, and one line is
 * printed for each sending result.
 */
package com.e1c.g5rt.appliedobjects.email.example;

import com.e1c.g5rt.appliedobjects.email.runtime.EmailAddress;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailMessageSendingResult;
import com.e1c.g5rt.appliedobjects.email.runtime.OutgoingEmailMessage;
import com.e1c.g5rt.appliedobjects.email.runtime.SmtpClientFactory;
import com.e1c.g5rt.appliedobjects.email.runtime.SmtpConnectionParameters;
import com.e1c.g5rt.bytes.ByteString;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Sends one message over plain SMTP and prints the result.
 * <p>
 * Arguments: server port from to subject text [file to attach]
 */
public final class SendEmailExample {

	public static void main(String[] args) throws Exception {
		// With fewer than six arguments the program prints the usage line and exits with status 2.
		// The seventh argument, the file, is optional.
		if (args.length < 6) {
			System.err.println("usage: server port from to subject text [file]"); //$NON-NLS-1$
			System.exit(2);
		}
		OutgoingEmailMessage message = new OutgoingEmailMessage()
				.setFrom(EmailAddress.parse(args[2]))
				.addRecipientTo(EmailAddress.parse(args[3]))
				.setSubject(args[4])
				.setText(args[5]);
		if (args.length > 6) {
			File file = new File(args[6]);
			// The whole file is read into memory. The attachment takes the file's last path
			// element as its name, and a null content type falls back to application/octet-stream,
			// as OutgoingEmailMessageTest expects.
			message.addAttachment(new ByteString(Files.readAllBytes(file.toPath())), file.getName(), null);
		}
		// Integer.parseInt throws NumberFormatException if the port argument is not a number.
		SmtpConnectionParameters profile = new SmtpConnectionParameters()
				.setServer(args[0])
				.setPort(Integer.parseInt(args[1]))
				.setUseSSL(false);

		// The list holds one result per message, in input order, so here it holds exactly one.
		List<EmailMessageSendingResult> results = SmtpClientFactory.createSmtpClientWithDirectExecutorService()
				.send(profile, Collections.singletonList(message));
		for (EmailMessageSendingResult result : results) {
			// On success the message object is printed through its toString, which gives the
			// subject and recipients. On failure the exception's text is printed.
			System.out.println(result.isSuccess() ? "sent: " + result.getMessage() //$NON-NLS-1$
					: "failed: " + result.getException().getMessage()); //$NON-NLS-1$
		}
	}

	private SendEmailExample() {
	}
}
