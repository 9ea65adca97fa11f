package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates of feeds and podcasts: RFC 822 (RSS), ISO 8601 (Atom, RDF and the stored
 * pubdate form that format writes).
 */
final class DateParser {
	private static final String[] FORMATS = { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd" };

	/**
	 * The date that text holds, or null when it is in none of the known forms.
	 */
	static Date parse(String text) {
		// fractions of a second are dropped
		final String s = text.trim().replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1");
		for (int i = 0; i < FORMATS.length; i++) {
			final ParsePosition pos = new ParsePosition(0);
			final Date date = new SimpleDateFormat(FORMATS[i], Locale.US).parse(s, pos);
			if (date != null && pos.getIndex() == s.length()) {
				return date;
			}
		}
		return null;
	}

	/**
	 * The stored pubdate form: UTC ISO 8601, which sorts as text in date order.
	 */
	static String format(Date date) {
		final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	/**
	 * Relative text within a day of now ("5 minutes ago"), else the date and time.
	 */
	static String formatDate(Context context, Date date, Date now) {
		if (Math.abs(now.getTime() - date.getTime()) < DateUtils.DAY_IN_MILLIS) {
			return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
		}
		return DateUtils.formatDateTime(context, date.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
	}
}
