package com.e1c.g5rt.appliedobjects.email.runtime;

import com.e1c.g5.rt.http.HttpHeaders;
import com.e1c.g5rt.appliedobjects.email.common.EmailAttachmentBslType;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;
import com.e1c.g5rt.utils.common.G5Strings;
import com.e1c.g5rt.utils.common.UuidUtil;

import java.util.UUID;

/**
 * Вложение
 */
public final class EmailAttachment implements IG5TypeHolder{

    private static final String DEFAULT_NAME = "Attachment";
    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    protected final ByteString contentBody;
    protected final String name;
    protected final String contentType;
    protected final UUID id;

    /**
     * @param contentBody данные вложения
     * @param name имя вложения, при пустом значении используется имя по умолчанию
     * @param contentType тип содержимого, при пустом значении используется тип по умолчанию
     */
    EmailAttachment(ByteString contentBody, String name, String contentType) {
        this.contentBody = contentBody;
        // Null and whitespace-only values both fall back to the defaults, so name and content type
        // are never blank.
        this.name = G5Strings.isNullOrBlank(name) ? DEFAULT_NAME : name;
        this.contentType = G5Strings.isNullOrBlank(contentType) ? DEFAULT_CONTENT_TYPE : contentType;
        this.id = UuidUtil.createRandomUUID();
    }

    @Override
    public IG5Type getG5Type() {
        return EmailAttachmentBslType.INSTANCE;
    }

    /**
     * Получить уникальный идентификатор вложения.
     *
     * @return идентификатор вложения
     */
    public UUID getId() {
        return id;
    }

    /**
     * Получить имя вложения.
     *
     * @return имя вложения
     */
    public String getName() {
        return name;
    }

    /**
     * Получить тип содержимого вложения.
     *
     * @return тип содержимого
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Получить данные вложения.
     *
     * @return данные вложения
     */
    public ByteString getData() {
        return contentBody;
    }

    /**
     * Получить заголовки вложения. Коллекция содержит два следующих
     * заголовка:
     * <ul>
     * <li>Content-Type</li>
     * <li>Content-ID</li>
     * </ul>
     *
     * @return коллекция заголовков вложения
     */
    public HttpHeaders getHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", getEncodingHeaderValue(contentType));
        headers.add("Content-ID", getEncodingHeaderValue(id.toString()));
        return headers;
    }

    /**
     * UTF-8 is always available, so the unsupported-charset exception is not expected here. ASCII
     * values such as the content type and the UUID text are returned unencoded.
     */
    private String getEncodingHeaderValue(String value) {
        return EmailUtilities.encodeText(value, "UTF-8", "B");
    }

    @Override
    public String toString() {
        return getName();
    }
}
