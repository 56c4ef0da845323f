package com.e1c.g5rt.appliedobjects.email.runtime;

import static com.e1c.g5rt.utils.common.G5Preconditions.checkArgumentNotNull;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appliedobjects.email.common.SmtpConnectionParametersType;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;

import org.threeten.bp.Duration;

/**
 * Параметры подключения к SMTP серверу
 */
public final class SmtpConnectionParameters implements IG5TypeHolder {

    /**
     * The default port 465 is the implicit TLS SMTP port, which matches useSSL defaulting to true.
     * Change both together.
     */
    private static final int DEFAULT_PORT = 465;
    private static final boolean DEFAULT_USESSL = true;
    private static final boolean DEFAULT_ALLOWSTARTTLS = true;
    /**
     * The connect attempt is limited to 30 seconds by default. Each data transfer operation is
     * limited to 300 seconds (5 minutes).
     */
    private static final Duration DEFAULT_CONNECTIONTIMEOUT = Duration.ofSeconds(30);
    private static final Duration DEFAULT_DATATRANSFERTIMEOUT = Duration.ofSeconds(300);

    /**
     * There is no default server. It stays null until setServer is called, and setServer rejects
     * null.
     */
    private String server;
    private int port = DEFAULT_PORT;
    private EmailAuthentication authentication;
    private boolean useSSL = DEFAULT_USESSL;
    private boolean allowSTARTTLS = DEFAULT_ALLOWSTARTTLS;
    private Duration connectionTimeout = DEFAULT_CONNECTIONTIMEOUT;
    private Duration dataTransferTimeout = DEFAULT_DATATRANSFERTIMEOUT;

    /**
     * Возвращает адрес SMTP сервера
     *
     * @return адрес SMTP сервера
     */
    public String getServer() {
        return server;
    }

    /**
     * Задает адрес SMTP сервера
     *
     * @param value адрес SMTP сервера
     * @return текущий объект параметров подключения {@link SmtpConnectionParameters}
     */
    public SmtpConnectionParameters setServer(String value) {
        server = checkArgumentNotNull(value);
        return this;
    }

    /**
     * Возвращает порт SMTP сервера
     *
     * @return порт SMTP сервера
     */
    public int getPort() {
        return port;
    }

    /**
     * Задает порт SMTP сервера
     *
     * @param value порт SMTP сервера
     * @return текущий объект параметров подключения {@link SmtpConnectionParameters}
     */
    public SmtpConnectionParameters setPort(int value) {
        // Only negative values are rejected. Zero and values above 65535 are accepted here.
        if (value < 0) throw new IllegalArgumentException();
        port = value;
        return this;
    }

    /**
     * Возвращает учетные данные аутентификации на SMTP сервере
     *
     * @return {@code null} или учетные данные аутентификации
     */
    @Nullable
    public EmailAuthentication getAuthentication() {
        return authentication;
    }

    /**
     * Задает вид аутентификации на SMTP сервера
     *
     * @param value {@code null} или учетные данные аутентификации
     * @return текущий объект параметров подключения {@link SmtpConnectionParameters}
     */
    public SmtpConnectionParameters setAuthentication(@Nullable EmailAuthentication value) {
        // Null is accepted and clears any credentials set earlier, which means no authentication.
        authentication = value;
        return this;
    }

    /**
     * Возвращает признак того использовался ли для подключения способ SSL
     *
     * @return если {@code true} когда использовался способ SSL для подключения
     */
    public boolean getUseSSL() {
        return useSSL;
    }

    /**
     * Задает признак того использовался ли для подключения способ SSL
     *
     * @param value если {@code true} когда использовался способ SSL для подключения
     * @return текущий объект параметров подключения {@link SmtpConnectionParameters}
     */
    public SmtpConnectionParameters setUseSSL(boolean value) {
        useSSL = value;
        return this;
    }

    /**
     * Возвращает признак того использует ли SMTP клиент STARTTLS расширение для защиты канала передачи
     * при открытом (нешифрованном) соединении
     *
     * @return если {@code true} когда используется STARTTLS расширение для защиты канала передачи
     */
    public boolean getAllowSTARTTLS() {
        return allowSTARTTLS;
    }

    /**
     * Задает признак того использовал ли SMTP клиент STARTTLS расширение для защиты канала передачи
     * при открытом (нешифрованном) соединении
     *
     * @param value если {@code true} когда используется STARTTLS расширение для защиты канала передачи
     * @return текущий объект параметров подключения {@link SmtpConnectionParameters}
     */
    public SmtpConnectionParameters setAllowSTARTTLS(boolean value) {
        allowSTARTTLS = value;
        return this;
    }

    /**
     * Возвращает длительность таймаута на попытку соединения с SMTP сервером
     *
     * @return длительность таймаута на попытку соединения с SMTP сервером
     */
    public Duration getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Задает длительность таймаута на попытку соединения с SMTP сервером
     *
     * @param value длительность таймаута на попытку соединения с SMTP сервером
     * @return текущий объект параметров подключения {@link SmtpConnectionParameters}
     */
    public SmtpConnectionParameters setConnectionTimeout(Duration value) {
        // Zero passes this check because only negative durations are rejected. A null argument
        // throws NullPointerException from the isNegative call.
        if (value.isNegative()) throw new IllegalArgumentException();
        connectionTimeout = value;
        return this;
    }

    /**
     * Возвращает таймаут на операции передачи данных (отправка, получение)
     *
     * @return таймаут на операции передачи данных (отправка, получение)
     */
    public Duration getDataTransferTimeout() {
        return dataTransferTimeout;
    }

    /**
     * Задает таймаут на операции передачи данных (отправка, получение)
     *
     * @param value таймаут на операции передачи данных (отправка, получение)
     * @return текущий объект параметров подключения {@link SmtpConnectionParameters}
     */
    public SmtpConnectionParameters setDataTransferTimeout(Duration value) {
        // Same rule as the connection timeout: zero is accepted, negative values are rejected, and
        // null throws NullPointerException.
        if (value.isNegative()) throw new IllegalArgumentException();
        dataTransferTimeout = value;
        return this;
    }

    @Nonnull
    @Override
    public IG5Type getG5Type() {
        return SmtpConnectionParametersType.INSTANCE;
    }
}
