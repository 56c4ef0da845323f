package com.e1c.g5rt.appliedobjects.email.runtime;

import com.e1c.g5rt.appliedobjects.email.runtime.internal.SmtpClient;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutorService;

/**
 * Фабрика для создания клиентов SMTP серверов
 *
 * @see SmtpClient
 */
public final class SmtpClientFactory {

    /**
     * Создает клиента SMTP серверов
     *
     * @param executor задает способ и/или время выполнения для выполнения операций в частности для установки соединения с сервером
     * @return клиент SMTP серверов {@link SmtpClient}
     */
    public static ISmtpClient createSmtpClient(ExecutorService executor) {
        // The client uses the given executor to decide where and when operations run, including
        // connecting to the server.
        return new SmtpClient(executor);
    }

    /**
     * Создает клиента SMTP серверов с {@link com.google.common.util.concurrent.MoreExecutors#newDirectExecutorService()}
     *
     * @return клиент SMTP серверов {@link SmtpClient}
     */
    public static ISmtpClient createSmtpClientWithDirectExecutorService() {
        // A direct executor service runs each task on the calling thread, so client operations
        // block the caller until they finish.
        return new SmtpClient(MoreExecutors.newDirectExecutorService());
    }

    /**
     * Only static factory methods are used, so the class is never instantiated.
     */
    private SmtpClientFactory() {
    }
}
