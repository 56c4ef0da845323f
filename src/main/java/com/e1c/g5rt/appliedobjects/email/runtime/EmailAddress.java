package com.e1c.g5rt.appliedobjects.email.runtime;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appliedobjects.email.common.EmailAddressType;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.google.common.base.Strings;

/**
 * Адрес электронной почты в формате <адрес> или
 * <отображаемое имя> <адрес>. При преобразовании в строку второе
 * представление используется, если задано отображаемое имя, иначе
 * используется первое.
 */
@SuppressWarnings({ "nls", "nullness" })
public final class EmailAddress implements IG5TypeHolder {

    private final String emailAddress;
    private final String displayName;

    /**
     * Создание адреса электронной почты из строки. Отображаемое имя может быть
     * закодировано согласно спецификации MIME (RFC-2047).
     *
     * @param addressString адрес в виде строки
     * @return адрес электронной почты
     * @throws EmailException не удалось разобрать указанную строку как
     *                        корректный адрес электронной почты
     */
    public static EmailAddress parse(String addressString) throws EmailException {
        G5Preconditions.checkArgumentNotNull(addressString);

        int indexSep = addressString.lastIndexOf(' ');
        if (indexSep < 0) {
            if (addressString.startsWith("<") && addressString.endsWith(">")) {
                return new EmailAddress(addressString.substring(1, addressString.length() - 1));
            }
            return new EmailAddress(addressString);
        }

        String email = addressString.substring(indexSep + 1, addressString.length());
        if (email.startsWith("<") && email.endsWith(">")) {
            email = email.substring(1, email.length() - 1);
        }
        String showingName;
        try {
            // Plain text with no encoded words comes back unchanged from the decoder, so unencoded
            // names also work.
            showingName = EmailUtilities.decodeText(addressString.substring(0, indexSep));
        } catch (EmailExceptionWithReason e) {
            throw new EmailAddressException(EmailAddressException.Reason.EMAIL_PARSE_EXCEPTION, addressString, e);
        }
        return new EmailAddress(email, showingName);
    }

    /**
     * Конструктор адреса без отображаемого имени.
     *
     * @param address не может быть null или пустым, должен содержать ровно один
     *                символ '@'
     */
    public EmailAddress(String address) {
        G5Preconditions.checkArgumentNotNull(address);
        validateEmailAddressString(address);
        this.emailAddress = address;
        this.displayName = null;
    }

    /**
     * Конструктор адреса с отображаемым именем.
     *
     * @param address не может быть null или пустым, должен содержать ровно один
     *                символ '@'
     * @param displayName не может быть null
     */
    public EmailAddress(String address, String displayName) {
        G5Preconditions.checkArgumentNotNull(address);
        G5Preconditions.checkArgumentNotNull(displayName);
        validateEmailAddressString(address);
        this.emailAddress = address;
        this.displayName = displayName;
    }

    /**
     * Возвращает адрес электронной почты.
     *
     * @return адрес электронной почты
     */
    public String getAddress() {
        return this.emailAddress;
    }

    /**
     * Возвращает отображаемое имя.
     *
     * @return отображаемое имя или null, если оно не задано
     */
    @Nullable
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public String toString() {
        // The "<address>" form has no space, so parse reads it back as an address without a name.
        if (Strings.isNullOrEmpty(displayName)) {
            return String.format("<%s>", this.emailAddress);
        } else {
            return String.format("%s <%s>", this.displayName, this.emailAddress);
        }
    }

    /**
     * Возвращает адрес в виде строки, в которой отображаемое имя закодировано
     * в указанной кодировке.
     *
     * @param headersCharset кодировка заголовков
     * @return закодированная строка адреса
     * @throws EmailException указанная кодировка не поддерживается
     */
    public String getEncodedString(String headersCharset) throws EmailException {
        if (Strings.isNullOrEmpty(displayName)) {
            return String.format("<%s>", this.emailAddress);
        }
        // "B" selects base64 encoded words. The decoder in parse accepts this form, so encoded
        // output parses back.
        return String.format("%s <%s>", EmailUtilities.encodeText(this.displayName, headersCharset, "B"), this.emailAddress);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EmailAddress)) {
            return false;
        }
        EmailAddress emailObj = (EmailAddress)obj;
        // This reference check is only a shortcut; equalsIgnoreCase below decides all other cases.
        if (this.emailAddress == emailObj.emailAddress) {
            return true;
        }
        return this.emailAddress.equalsIgnoreCase(emailObj.emailAddress);
    }

    @Override
    public int hashCode() {
        // Lower-casing keeps the hash consistent with the case-insensitive equals.
        return this.emailAddress.toLowerCase().hashCode();
    }

    private static void validateEmailAddressString(String address) {
        // This is simplified email address validation. It just guaranties, that string contains exactly one '@' symbol.
        // Empty string is invalid email address.
        if (address.isEmpty()) {
            throw new EmailAddressException(EmailAddressException.Reason.INVALID_EMAIL_EXCEPTION, address);
        }
        // Only the count of '@' is checked: exactly one is required. The text before and after it
        // is not examined.
        int index = address.indexOf('@');
        if (index == -1) {
            throw new EmailAddressException(EmailAddressException.Reason.INVALID_EMAIL_EXCEPTION, address);
        }
        // Searching again after the first '@' finds any second one, so "a@b@c" is rejected.
        if (address.indexOf('@', index + 1) > -1) {
            throw new EmailAddressException(EmailAddressException.Reason.INVALID_EMAIL_EXCEPTION, address);
        }
    }

    @Override
    @Nonnull
    public IG5Type getG5Type() {
        return EmailAddressType.INSTANCE;
    }
}
