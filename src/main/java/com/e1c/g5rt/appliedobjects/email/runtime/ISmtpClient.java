package com.e1c.g5rt.appliedobjects.email.runtime;

import java.util.List;

/**
 * SMTP-клиент.
 *
 */
public interface ISmtpClient {

    /**
     * Sending mail messages via mail server (SMTP).
     *
     * Several messages are sent at once.
     * Some messages can be sent successfully, some can not. It is necessary to carefully process the returned list.
     *
     * @param profile --- SMTP профиль
     * @param msgList --- список отправляемых сообщений
     * @return --- список объектов класса EmailMessageSendingResult, содержащих результат отправки сообщений.
     */
    public List<EmailMessageSendingResult> send(SmtpConnectionParameters profile, List<OutgoingEmailMessage> msgList);
}
