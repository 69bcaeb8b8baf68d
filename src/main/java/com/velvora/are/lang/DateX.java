package com.velvora.are.lang;

import com.velvora.are.constant.FormatType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：一个日期值（年、月从1开始、日）及日期的转换与格式化
 */
public class DateX {

	/** Patterns castDate tries for a time of day, which StringX.parseDate does not read. */
	private static final String[] TIME_PATTERNS = { FormatType.TimeLongFormat.format, FormatType.TimeShortFormat.format };

	private final Calendar calendar = Calendar.getInstance();

	/** Today, without the time of day. */
	public DateX() {
		this(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1,
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * @param year  年
	 * @param month 月，1至12
	 * @param day   日
	 */
	public DateX(int year, int month, int day) {
		calendar.clear();
		calendar.set(year, month - 1, day);
	}

	public Date getTime() {
		return calendar.getTime();
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * Turns a Date, Calendar, DateX, number of milliseconds or a text in one of the usual date
	 * formats into a Date; null, blank text and anything else give null.
	 */
	public static Date castDate(Object value) {
		if (value == null) return null;
		if (value instanceof Date) return (Date) value;
		if (value instanceof Calendar) return ((Calendar) value).getTime();
		if (value instanceof DateX) return ((DateX) value).getTime();
		if (value instanceof Number) return new Date(((Number) value).longValue());
		String s = value.toString().trim();
		if (s.isEmpty()) return null;
		Date d = StringX.parseDate(s);
		for (int i = 0; d == null && i < TIME_PATTERNS.length; i++) {
			d = StringX.parseDate(s, TIME_PATTERNS[i]);
		}
		return d;
	}

	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/** A date has a time part when any of its hour, minute, second or millisecond is not zero. */
	public static boolean isDatetime(Date date) {
		if (date == null) return false;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY) != 0 || c.get(Calendar.MINUTE) != 0 || c.get(Calendar.SECOND) != 0
				|| c.get(Calendar.MILLISECOND) != 0;
	}
}
