/*
 * Declares the localizable message texts used by the email runtime. Each method returns one text
 * whose Russian form is given by its @RuString value, with the placeholders {0} and {1} filled
 * from the method's arguments in order. Callers reach every text through the shared Messages
 * instance instead of implementing the interface themselves.
 */
package com.e1c.g5rt.appliedobjects.email.runtime.internal;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

@Localizable
public interface IMessageList {

	/**
	 * Single shared instance built by LocalizableFactory from this interface's annotations; every
	 * message text in the runtime is obtained by calling a method on it.
	 */
	public final static IMessageList Messages = LocalizableFactory.create(IMessageList.class);

	@RuString("Превышено время ожидания соединения. Сервер: {0}, Порт: {1}")
	String exceeded_the_connect_timeout(String server, int port);

	@RuString("Ошибка аутентификации на сервере электронной почты")
	String authentication_error();

	@RuString("Ошибка чтения/записи сообщения электронной почты")
	String io_exeption();

	@RuString("Ошибка отправки сообщения электронной почты. Сервер: {0}. Порт: {1}")
	String sending_error_base_text(String server, int port);

	/**
	 * Starts with a newline, so when it is joined onto another text it begins a new line; the two
	 * texts after it and ln_by_cause do the same.
	 */
	@RuString("\nНекорректные адреса: ")
	String sending_error_failed();

	@RuString("\nКорректные адреса, на которые сообщение электронной почты отправлено: ")
	String sending_error_valid_sent();

	@RuString("\nКорректные адреса, на которые сообщение электронной почты не отправлено: ")
	String sending_error_valid_unsent();

	@RuString("Установлен некоректный тип содержимого или тип содержимого не установлен вовсе.")
	String invalid_mime_type();

	@RuString("\nпо причине: ")
	String ln_by_cause();

	/**
	 * The count n is placed after a plus sign following str, so str "a@b" with n 2 gives a text
	 * ending in "a@b +2".
	 */
	@RuString("Получатели: {0} +{1}")
	String from_more(String str, int n);

	@RuString("Получатель: {0}")
	String from(String str);

	@RuString("Тема: {0}\n")
	String subject(String str);

	@RuString("Получатели: {0}")
	String from_raw(String str);

	@RuString("Неподдерживаемая кодировка символов ({0})")
	String unsupported_charset(String charset);

	@RuString("Ошибка разбора даты из заголовка ({0})")
	String date_parse_exception(String value);

	@RuString("Ошибка разбора адреса из заголовка ({0})")
	String emailaddress_parse_exception(String argument);

	/**
	 * The two string literals are joined into one annotation value at compile time, so the message
	 * is a single text.
	 */
	@RuString("В заголовке from указано несколько адресов отправителя и отсутствует заголовок sender. " +
					"Требуется указать адрес отправителя в заголовке sender.")
	String sender_require();

	@RuString("Адрес отправителя в заголовках from и sender совпадает. Это недопустимо. Необходимо удалить заголовок sender.")
	String sender_should_be_removed();
	
	@RuString("Недопустимое значение адреса электронной почты ({0})")
	String invalid_emailaddress_exception(String argument);
	
	@RuString("Вложение сообщения не содержит данные.")
	String attachment_is_empty();
}
