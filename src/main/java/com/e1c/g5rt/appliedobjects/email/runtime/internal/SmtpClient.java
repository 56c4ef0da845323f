/*
 * Sends a batch of outgoing email messages and returns one result per input message, in input
 * order. Each message is validated first. A failure becomes an error result and that message is
 * left out of sending, while a valid message gets a pending result that also goes into a send
 * queue. Queued messages then get any missing Date and Message-ID headers, and the whole queue is
 * handed to one EmailTransport call. The returned list and the queue share the same result
 * objects, so anything the transport records on them shows in the returned list.
 */
package com.e1c.g5rt.appliedobjects.email.runtime.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appliedobjects.email.common.EmailSmtpClientType;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailAddress;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailAttachment;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailException;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailExceptionWithReason;
import com.e1c.g5rt.appliedobjects.email.runtime.EmailMessageSendingResult;
import com.e1c.g5rt.appliedobjects.email.runtime.ISmtpClient;
import com.e1c.g5rt.appliedobjects.email.runtime.OutgoingEmailMessage;
import com.e1c.g5rt.appliedobjects.email.runtime.SmtpConnectionParameters;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.e1c.g5rt.utils.common.UuidUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SmtpClient implements ISmtpClient, IG5TypeHolder {

	/**
	 * One transport per client, created in the constructor; every send call on this client goes
	 * through it.
	 */
	private final EmailTransport transport;

	private static final Logger LOGGER = LoggerFactory.getLogger(SmtpClient.class);

	/**
	 * The executor is only handed to the EmailTransport; this class does not use it directly.
	 */
	public SmtpClient(ExecutorService executorService) {
		transport = new EmailTransport(executorService);
	}

	@Override
	public List<EmailMessageSendingResult> send(SmtpConnectionParameters profile, List<OutgoingEmailMessage> msgs) {
		// Only msgs is checked here; profile is passed through to the transport unchanged.
		G5Preconditions.checkArgumentNotNull(msgs);
		return sendInternal(profile, msgs);
	}
	
	private List<EmailMessageSendingResult> sendInternal(SmtpConnectionParameters profile, List<OutgoingEmailMessage> msgs) {

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("executing send messages");
		}

		/*
		 * Преобразование входящей коллекции в коллекцию результатов. 
		 * Первым делом в коллекцию записываются ошибки преобразования, обеспечивая сохранение порядка сообщений.
		 * Сообщения с ошибками преобразования не участвуют в отправке.
		 */
		String hostNameOrUUID;
		// The local host name becomes the domain part of generated Message-ID values; it is looked
		// up once per send call, not once per message.
		try {
			hostNameOrUUID = InetAddress.getLocalHost().getHostName();
		} catch (Exception e1) {
			// Any failure to resolve the host name falls back to a random UUID, so Message-ID
			// generation still has a domain part.
			hostNameOrUUID = UUID.randomUUID().toString();
			LOGGER.debug("could not resolve Hostname. Use UUID");
		}
		// results keeps one entry per input message in input order, and toSend holds only the
		// valid ones as the same objects. For a batch [valid A, invalid B, valid C], results is
		// [A, B with error] plus C, and toSend is [A, C].
		List<EmailMessageSendingResult> results = new ArrayList<>(msgs.size());
		List<EmailMessageSendingResult> toSend = new ArrayList<>(msgs.size());
		for (OutgoingEmailMessage msg : msgs) {
			try {
				validateMessage(msg);
				EmailMessageSendingResult result = new EmailMessageSendingResult(msg);
				results.add(result);
				toSend.add(result);
			} catch (EmailException e) {
				results.add(new EmailMessageSendingResult(msg, e));
			}
		}
		// Made read-only before it is returned; toSend stays mutable and still shares the result
		// objects.
		results = Collections.unmodifiableList(results);

		for(final EmailMessageSendingResult result: toSend) {
			// The cast relies on each queued result having been built from an OutgoingEmailMessage
			// in the loop above. Headers are set only after validation, so rejected messages are
			// left unchanged.
			fillRequiredHeaders((OutgoingEmailMessage) result.getMessage(), hostNameOrUUID);
		}

		// Called even when toSend is empty, for example when every message failed validation.
		transport.send(profile, toSend);

		return results;
	}

	/**
	 * Adds only headers that are absent, so a Date or Message-ID set by the caller is kept.
	 */
	private static void fillRequiredHeaders(OutgoingEmailMessage msg, String hostNameOrUUID) {

		// Заполним заголовок Date если он не был заполнен
		if(msg.getFirstHeader("Date") == null) {
			msg.setHeader("Date", EmailUtilities.getFormattedCurrentDateTime());
		}

		// Заполним заголовок Message-ID если он не был заполнен
		if(msg.getFirstHeader("Message-ID") == null) {
			// Builds a value such as <uuid@host>, using a fresh UUID for each message and putting
			// the shared host name, or its fallback UUID, after the @.
			msg.setHeader("Message-ID", String.format("<%s@%s>", UuidUtil.createRandomUUID().toString(), hostNameOrUUID));
		}
	}

	/**
	 * The checks run in order and the first one that fails throws, so a message reports only one
	 * reason. Several From addresses require a Sender, a single From must not equal the Sender, an
	 * effective sender must exist, and every attachment needs non-empty data.
	 */
	private static void validateMessage(OutgoingEmailMessage msg) throws EmailException {
		List<EmailAddress> from = msg.getFrom();

		if (from.size() > 1  && msg.getSender() == null) {
			// в заголовке from указано несколько адресов отправителя и отсутствует заголовок sender
			throw new EmailExceptionWithReason(EmailExceptionWithReason.Reason.SENDER_NOT_SET);
		}

		if (from.size() == 1 && msg.getSender() != null) {
			// адрес отправителя в заголовках from и sender совпадает
			EmailAddress addressFrom = from.get(0);
			EmailAddress addressSender = msg.getSender();
			if (addressFrom.equals(addressSender)) {
				throw new EmailExceptionWithReason(EmailExceptionWithReason.Reason.SENDER_SHOULD_BE_REMOVED);
			}
		}

		// Covers combinations the two checks above leave open, for example an empty From list.
		if (msg.getEffectiveSender() == null) { // отправитель не определён
			throw new EmailExceptionWithReason(EmailExceptionWithReason.Reason.SENDER_NOT_SET);
		}

		// One attachment with null or empty data rejects the whole message, not just that
		// attachment.
		for (EmailAttachment attachment: msg.getAttachments()) {
			if(attachment.getData()==null || attachment.getData().isEmpty()) {
				throw new EmailExceptionWithReason(EmailExceptionWithReason.Reason.ATTACHMENT_IS_EMPTY);
			}
		}
	}

	@Override
	@Nonnull
	public IG5Type getG5Type() {
		return EmailSmtpClientType.INSTANCE;
	}

}
