/*
 * Keeps the app's settings in the application's default SharedPreferences and converts ISO date
 * texts to java.time values. Each setter writes one key with apply(), and each getter reads that
 * key back with its own default, so a value stays in place until its setter runs again. The date
 * helpers return null for null, empty or unparsable text, which the getters below rely on for
 * unset dates.
 */
package pl.com.rennemex.android.mobile.ksef;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import pl.com.rennemex.java.LibJava;

public class MainUtils {

	private static final String TAG = "MainUtils";

	/**
	 * The preferences are fetched from the application singleton on every call, so KSeFApplication
	 * must exist before any accessor here is used.
	 */
	private static SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(KSeFApplication.getInstance());
	}

	/**
	 * On the first call a random UUID is generated and persisted, and later calls return that same
	 * stored string.
	 */
	public static String getAppUUID() {
		String id = pref().getString("app.uuid",null);
		if(id == null) {
			id = UUID.randomUUID().toString();
			pref().edit().putString("app.uuid",id).apply();
		}
		return id;
	}

	public static void setNIP(String number) {
		pref().edit().putString("nip", number).apply();
	}

	public static String getNIP() {
		return pref().getString("nip", null);
	}

	public static void setPrivateKeyPassword(String password) {
		pref().edit().putString("private_key_password", password).apply();
	}

	public static String getPrivateKeyPassword() {
		return pref().getString("private_key_password", null);
	}

	public static void setRememberPrivateKeyPassword(boolean enable) {
		pref().edit().putBoolean("private_key_password_remember", enable).apply();
	}

	public static boolean isRememberPrivateKeyPassword() {
		return pref().getBoolean("private_key_password_remember", false);
	}

	public static void setPrivateKeyPasswordDate(LocalDate date) {
		// A null date stores null, which SharedPreferences treats as removing the key. Otherwise
		// LocalDate.toString gives a ten-character ISO date, which convertToLocalDate reads back
		// through its length-10 branch.
		pref().edit().putString("private_key_password_date", date == null ? null : date.toString()).apply();
	}

	public static LocalDate getPrivateKeyPasswordDate() {
		// The empty-string default sends an unset key down convertToLocalDate's empty branch, so
		// this returns null.
		return convertToLocalDate(pref().getString("private_key_password_date", ""));
	}

	public static void setXMLZipped(boolean zipped) {
		pref().edit().putBoolean("xml_zipped", zipped).apply();
	}

	public static boolean isXMLZipped() {
		return pref().getBoolean("xml_zipped", false);
	}

	public static void setEmailAddress(String address) {
		pref().edit().putString("booking_office_email_address", address).apply();
	}

	public static String getEmailAddress() {
		return pref().getString("booking_office_email_address", null);
	}

	public static void setLetterSubject(String subject) {
		pref().edit().putString("booking_office_letter_subject", subject).apply();
	}

	public static String getLetterSubject() {
		return pref().getString("booking_office_letter_subject", "");
	}

	public static void setLetterTemplate(String template) {
		pref().edit().putString("booking_office_letter_template", template).apply();
	}

	public static String getLetterTemplate() {
		return pref().getString("booking_office_letter_template", "");
	}

	public static void setInvoiceDateFrom(String date) {
		pref().edit().putString("invoice_date_from", date).apply();
	}

	public static String getInvoiceDateFrom() {
		// When the key is unset, the default is today's date formatted by LibJava. It is computed
		// on each call and is not stored.
		return pref().getString("invoice_date_from", LibJava.getDateAsString(Calendar.getInstance()));
	}

	public static void setInvoiceDateTo(String date) {
		pref().edit().putString("invoice_date_to", date).apply();
	}

	public static String getInvoiceDateTo() {
		return pref().getString("invoice_date_to", LibJava.getDateAsString(Calendar.getInstance()));
	}

	public static void setExpirationDate(String date) {
		pref().edit().putString("expiration_date", date).apply();
	}

	public static String getExpirationDate() {
		// A fixed default is returned until an expiration date has been stored.
		return pref().getString("expiration_date", "2026-03-31");
	}

	public static String getMonthName(String date) {
		if(date == null || date.isEmpty()) {
			return "";
		}
		// Parsing with the offset formatter into LocalDateTime keeps the local date and time and
		// drops the offset. Unlike the converters below, text without an offset throws
		// DateTimeParseException here.
		LocalDateTime dateTime = LocalDateTime.parse(date, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		String monthName = dateTime.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault());
		if(!monthName.isEmpty()) {
			// Only the first character is upper-cased in the default locale, because standalone
			// month names are lowercase in some locales.
			monthName = monthName.substring(0,1).toUpperCase(Locale.getDefault()) + monthName.substring(1);
		}
		return monthName;
	}

	public static OffsetDateTime convertToOffsetDateTime(String dateText) {
		if(dateText != null && !dateText.isEmpty()) {
			try {
				return OffsetDateTime.parse(dateText, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
			}
			catch(DateTimeParseException e) {
				return null;
			}
		}
		else {
			return null;
		}
	}

	public static LocalDate convertToLocalDate(String dateText) {
		if(dateText != null && !dateText.isEmpty()) {
			try {
				// A length of exactly 10 selects the date-only ISO form. Any other length must
				// carry a time and an offset, and toLocalDate keeps the date as written at that
				// offset rather than moving it to UTC.
				return dateText.length() == 10
				? LocalDate.parse(dateText, DateTimeFormatter.ISO_LOCAL_DATE)
				: OffsetDateTime.parse(dateText, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toLocalDate();
			}
			catch(DateTimeParseException e) {
				return null;
			}
		}
		else {
			return null;
		}
	}

	public static boolean isDateRangeValid(LocalDate from, LocalDate to) {
		// The range is inclusive, so equal dates pass. A null from or to throws
		// NullPointerException.
		return from.isEqual(to) || from.isBefore(to) ;
	}

}
