/*
 * Checks SmtpClient against a GreenMail server on a free port and against FakeSmtpServer, a raw
 * socket server. The tests cover what reaches the recipients, checks made before sending, executor
 * use, and the texts and address lists of sending failures, timeouts and interrupts.
 */
package com.e1c.g5rt.appliedobjects.email.runtime;

import static com.e1c.g5rt.appliedobjects.email.runtime.EmailExceptionWithReason.Reason.ATTACHMENT_IS_EMPTY;
import static com.e1c.g5rt.appliedobjects.email.runtime.EmailExceptionWithReason.Reason.SENDER_NOT_SET;
import static com.e1c.g5rt.appliedobjects.email.runtime.EmailExceptionWithReason.Reason.SENDER_SHOULD_BE_REMOVED;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.exceptions.common.G5InterruptedException;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.threeten.bp.Duration;

public class SmtpClientTest {

	/**
	 * IVAN's non-ASCII name lets the test check that the received From is decoded back to "Иван".
	 */
	private static final EmailAddress IVAN = new EmailAddress("ivan@example.org", "Иван");
	private static final EmailAddress MARIA = new EmailAddress("maria@example.org");

	/**
	 * The rule gives each test a fresh GreenMail server on a dynamic port, so counts of received
	 * messages start at zero.
	 */
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());

	private static SmtpConnectionParameters profile(int port) {
		return new SmtpConnectionParameters().setServer("127.0.0.1").setPort(port).setUseSSL(false);
	}

	private SmtpConnectionParameters greenMailProfile() {
		return profile(greenMail.getSmtp().getPort());
	}

	private static OutgoingEmailMessage message(EmailAddress to) {
		return new OutgoingEmailMessage().setFrom(IVAN).setRecipientTo(to).setSubject("Тема").setText("Текст");
	}

	/**
	 * Each call creates a new client on a direct executor and sends all messages in one batch.
	 */
	private static List<EmailMessageSendingResult> send(SmtpConnectionParameters profile, OutgoingEmailMessage... msgs) {
		return SmtpClientFactory.createSmtpClientWithDirectExecutorService().send(profile, Arrays.asList(msgs));
	}

	/**
	 * Sends one message to MARIA, asserts that it failed, and returns its exception cast to
	 * EmailSendingException.
	 */
	private static EmailSendingException failure(SmtpConnectionParameters profile) {
		EmailMessageSendingResult result = send(profile, message(MARIA)).get(0);
		assertFalse(result.isSuccess());
		return (EmailSendingException) result.getException();
	}

	/* Sending */

	@Test
	public void sendsHeadersAndPartsAndFillsMissingDateAndMessageId() throws Exception {
		OutgoingEmailMessage full = new OutgoingEmailMessage().setFrom(IVAN).setRecipientTo(MARIA)
				.setRecipientCc(new EmailAddress("petr@cc.org")).setRecipientBcc(new EmailAddress("hidden@bcc.org"))
				.setReplyTo(new EmailAddress("reply@example.org")).setSubject("Привет, Мария").setText("Текст письма");
		EmailAttachment attachment = full.addAttachment(new ByteString("hello".getBytes(StandardCharsets.US_ASCII)),
				"report.txt", "text/plain");
		// This message carries its own Message-ID and Date, so the test can check that the client
		// keeps them.
		OutgoingEmailMessage given = message(new EmailAddress("x@given.org")).setMessageId("<given@example.org>")
				.setData(org.threeten.bp.Instant.ofEpochSecond(1700000000L));

		List<EmailMessageSendingResult> results = send(greenMailProfile(), full, given);
		assertTrue(results.get(0).isSuccess() && results.get(1).isSuccess());
		// Waits up to 5000 ms for four deliveries: three copies of the first message and one of
		// the second.
		assertTrue(greenMail.waitForIncomingEmail(5000, 4));

		// The To, Cc and Bcc copies of the first message, and the second.
		assertEquals(4, greenMail.getReceivedMessages().length);
		// The Bcc address received a copy, even though no Bcc header is sent (see below).
		assertNotNull(greenMail.getUserManager().getUserByEmail("hidden@bcc.org"));
		MimeMessage received = greenMail.getReceivedMessagesForDomain("cc.org")[0];
		assertEquals("Привет, Мария", received.getSubject());
		assertEquals("Иван", ((InternetAddress) received.getFrom()[0]).getPersonal());
		assertEquals("<maria@example.org>", received.getHeader("To", null));
		assertEquals("<petr@cc.org>", received.getHeader("Cc", null));
		assertEquals("<reply@example.org>", received.getHeader("Reply-To", null));
		assertNull(received.getHeader("Bcc"));
		// The client generates a missing Message-ID of 36 hex and dash characters in angle
		// brackets. It writes the value back into the message object, which is why it can be read
		// after sending.
		assertTrue(full.getMessageId(), full.getMessageId().matches("<[0-9a-f-]{36}@.+>"));
		assertEquals(full.getMessageId(), received.getMessageID());
		// The Date the client fills in is also stored on the message and matches the transmitted
		// header.
		assertEquals(full.getFirstHeader("Date"), received.getHeader("Date", null));

		// Text plus one attachment gives a two-part multipart, with the text first.
		MimeMultipart parts = (MimeMultipart) received.getContent();
		assertEquals(2, parts.getCount());
		assertEquals("Текст письма", parts.getBodyPart(0).getContent());
		BodyPart part = parts.getBodyPart(1);
		assertEquals("report.txt", part.getFileName());
		assertEquals("hello", part.getContent());
		assertEquals(attachment.getId().toString(), part.getHeader("Content-ID")[0]);

		MimeMessage kept = greenMail.getReceivedMessagesForDomain("given.org")[0];
		assertEquals("<given@example.org>", kept.getMessageID());
		// The given 1700000000 seconds arrive as 1700000000000 ms.
		assertEquals(1700000000000L, kept.getSentDate().getTime());
	}

	@Test
	public void invalidMessagesFailInInputOrderWhileGoodOnesAreSent() {
		EmailAddress petr = new EmailAddress("petr@example.org");
		OutgoingEmailMessage twoFrom = message(MARIA).addFrom(petr);
		OutgoingEmailMessage emptyAttachment = message(MARIA);
		emptyAttachment.addAttachment(new ByteString(new byte[0]), "empty", null);
		// The six cases are: two From with no Sender, one From with a Sender, valid, no From, an
		// empty attachment, and two From with a Sender (valid). The expected reasons follow in the
		// same order.
		List<OutgoingEmailMessage> batch = Arrays.asList(twoFrom, message(MARIA).setSender(IVAN), message(MARIA),
				message(MARIA).removeHeader("From"), emptyAttachment, message(MARIA).addFrom(petr).setSender(petr));
		EmailExceptionWithReason.Reason[] expected = { SENDER_NOT_SET, SENDER_SHOULD_BE_REMOVED, null, SENDER_NOT_SET,
				ATTACHMENT_IS_EMPTY, null };

		List<EmailMessageSendingResult> results = SmtpClientFactory.createSmtpClientWithDirectExecutorService()
				.send(greenMailProfile(), batch);
		for (int i = 0; i < expected.length; i++) {
			// Results follow input order, and each result refers to the very message object that
			// was passed in.
			assertSame(batch.get(i), results.get(i).getMessage());
			EmailException e = results.get(i).getException();
			assertEquals("message " + i, expected[i], e == null ? null : ((EmailExceptionWithReason) e).getReason());
		}
		// Only the two valid messages are delivered, one recipient each.
		assertEquals(2, greenMail.getReceivedMessages().length);
		// A message rejected by the checks gets no Message-ID, so the checks run before headers
		// are filled.
		assertNull(twoFrom.getMessageId());
	}

	@Test
	public void createSmtpClientSendsThroughTheGivenExecutor() {
		AtomicInteger tasks = new AtomicInteger();
		// The pool counts execute calls, and one message should give exactly one task.
		ExecutorService pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
			@Override
			public void execute(Runnable command) {
				tasks.incrementAndGet();
				super.execute(command);
			}
		};
		try {
			assertTrue(SmtpClientFactory.createSmtpClient(pool).send(greenMailProfile(), singletonList(message(MARIA)))
					.get(0).isSuccess());
			assertEquals(1, tasks.get());
			assertEquals(1, greenMail.getReceivedMessages().length);
		} finally {
			// shutdownNow in finally keeps the pool thread from outliving the test.
			pool.shutdownNow();
		}
	}

	@Test
	public void directExecutorClientSendsOnTheCallingThread() {
		// The send task sets the context class loader of the thread that runs it.
		Thread caller = Thread.currentThread();
		ClassLoader original = caller.getContextClassLoader();
		ClassLoader marker = new URLClassLoader(new URL[0], original);
		caller.setContextClassLoader(marker);
		try {
			assertTrue(send(greenMailProfile(), message(MARIA)).get(0).isSuccess());
			assertNotSame(marker, caller.getContextClassLoader());
		} finally {
			// Restores the original loader so later code on this thread is unaffected.
			caller.setContextClassLoader(original);
		}
	}

	/* Failures */

	@Test
	public void closedPortNamesServerPortAndConnectFailure() throws IOException {
		int port;
		// The socket is bound to a free loopback port and closed when the try block ends. The test
		// then expects "Connection refused" from that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		EmailSendingException e = failure(profile(port));
		assertEquals(port, e.getServerPort());
		// The text starts with the sending error and the server and port, then a newline, "по
		// причине: " and the cause text with the server and port again.
		assertTrue(e.getMessage(), e.getMessage().startsWith(
				"Ошибка отправки сообщения электронной почты. Сервер: 127.0.0.1. Порт: " + port + "\nпо причине: "
						+ "Превышено время ожидания соединения. Сервер: 127.0.0.1, Порт: " + port));
		assertTrue(e.getMessage(), e.getMessage().contains("Connection refused"));
	}

	@Test
	public void wrongPasswordGivesAuthenticationText() {
		// The account's password is "secret", so authenticating with "wrong" must fail.
		greenMail.setUser("user@example.org", "user", "secret");
		EmailSendingException e = failure(greenMailProfile().setAuthentication(new EmailAuthentication("user", "wrong")));
		assertTrue(e.getMessage(), e.getMessage().contains("\nпо причине: Ошибка аутентификации на сервере электронной почты"));
	}

	@Test
	public void refusedRecipientIsListedByAddress() throws IOException {
		try (FakeSmtpServer server = new FakeSmtpServer(false)) {
			OutgoingEmailMessage msg = message(MARIA).addRecipientTo(new EmailAddress("bad@example.org", "Плохой Адрес"));
			EmailSendingException e = (EmailSendingException) send(profile(server.port()), msg).get(0).getException();
			// The refused address is reported without its display name.
			assertEquals(singletonList(new EmailAddress("bad@example.org")), e.getFailedAddresses());
			assertEquals("bad@example.org", e.getFailedAddresses().get(0).getAddress());
			// MARIA passed RCPT but the send failed as a whole, so she is listed as unsent and
			// none as sent.
			assertEquals(singletonList(MARIA), e.getUnsentAddresses());
			assertTrue(e.getSentAddresses().isEmpty());
			assertTrue(e.getMessage(), e.getMessage().contains("\nНекорректные адреса: <bad@example.org>"
					+ "\nКорректные адреса, на которые сообщение электронной почты не отправлено: <maria@example.org>"
					+ "\nпо причине: "));
			assertTrue(e.getMessage(), e.getMessage().contains("550 5.1.1 no such user"));
		}
	}

	@Test(timeout = 30000)
	public void dataTransferTimeoutEndsSendToSilentServer() throws IOException {
		try (FakeSmtpServer server = new FakeSmtpServer(true)) {
			long start = System.nanoTime();
			// The silent server never sends its greeting, so the 1 s data transfer timeout ends
			// the read well inside 10 s.
			EmailSendingException e = failure(profile(server.port()).setDataTransferTimeout(Duration.ofSeconds(1)));
			assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10));
			assertTrue(e.getMessage(), e.getMessage().contains("Read timed out"));
		}
	}

	@Test(timeout = 30000)
	public void interruptEndsSendWithG5InterruptedException() throws Exception {
		// The send runs on the pool thread while the sender thread waits for it. Interrupting that
		// waiting thread must end the call.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try (FakeSmtpServer server = new FakeSmtpServer(true)) {
			AtomicReference<Throwable> thrown = new AtomicReference<>();
			Thread sender = new Thread(() -> {
				try {
					SmtpClientFactory.createSmtpClient(pool).send(profile(server.port()), singletonList(message(MARIA)));
				} catch (Throwable t) {
					thrown.set(t);
				}
			});
			sender.start();
			// Polls until the fake server has accepted the connection, so the interrupt arrives
			// during the send.
			while (server.clients.isEmpty()) {
				Thread.sleep(10);
			}
			sender.interrupt();
			sender.join();
			// The interrupt escapes send as G5InterruptedException instead of being returned as a
			// result.
			assertTrue(String.valueOf(thrown.get()), thrown.get() instanceof G5InterruptedException);
		} finally {
			pool.shutdownNow();
		}
	}

	/**
	 * An SMTP server on 127.0.0.1 that answers 250 to every command but 550 to RCPT for bad@, or,
	 * when silent, accepts and never answers.
	 */
	private static final class FakeSmtpServer implements AutoCloseable {

		/**
		 * Port 0 picks a free port, with a backlog of 5, on loopback only.
		 */
		final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		/**
		 * A copy-on-write list because the accept thread adds to it while the test thread reads it
		 * and close iterates over it.
		 */
		final List<Socket> clients = new CopyOnWriteArrayList<>();

		FakeSmtpServer(boolean silent) throws IOException {
			Thread thread = new Thread(() -> {
				try {
					// The loop ends only when accept throws, which happens after close. Non-silent
					// connections are served one at a time on this thread.
					while (true) {
						Socket client = socket.accept();
						clients.add(client);
						if (!silent) {
							talk(client);
						}
					}
				} catch (IOException e) {
					// closed
				}
			});
			// A daemon thread, so it cannot keep the JVM running.
			thread.setDaemon(true);
			thread.start();
		}

		int port() {
			return socket.getLocalPort();
		}

		private static void talk(Socket client) throws IOException {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = client.getOutputStream();
			// On the first pass the line is empty, so the reply stays "220 fake" and is sent as
			// the greeting. For example, EHLO gets 250, RCPT TO:<bad@...> gets 550, and QUIT gets
			// 221, which ends the loop, as does the end of the stream.
			String reply = "220 fake";
			for (String line = ""; line != null && !reply.startsWith("221"); line = in.readLine()) {
				// The line is upper-cased so the match on "BAD@" and on command names ignores
				// case.
				String command = line.toUpperCase();
				reply = command.startsWith("QUIT") ? "221 bye"
						: command.startsWith("RCPT") && command.contains("BAD@") ? "550 5.1.1 no such user"
						: line.isEmpty() ? reply : "250 ok";
				out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			client.close();
		}

		@Override
		public void close() throws IOException {
			// Closing the server socket ends the accept loop. Closing each client ends connections
			// that the silent mode left open.
			socket.close();
			for (Socket client : clients) {
				client.close();
			}
		}
	}
}
