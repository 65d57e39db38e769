/*
 * Wraps a java.util.Date and exposes JavaScript-style accessors, with instances made only through
 * the static factories. Every field accessor and toString read the instant in UTC, not the
 * machine's local zone. fromString parses with the default-locale date format.
 */
package com.braberex.std;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class Date {
	
	private java.util.Date date;	
	private static final TimeZone UTC_ZERO_TIMEZONE = TimeZone.getTimeZone("UTC");
	
	private Date(java.util.Date date) {
		this.date = date;
	}

	public static Date now() {
		return new Date(new java.util.Date());
	}

	public static Date fromTime(double milliseconds) {
		// The long cast truncates fractional milliseconds.
		return new Date(new java.util.Date((long) milliseconds));
	}

	public static Date fromString(String s) {
		try {
			// Text the default-locale medium date format cannot parse yields null rather than an
			// exception.
			return new Date(DateFormat.getDateInstance().parse(s));
		} catch (ParseException e) {
			return null;
		}
	}
	
	public double getTime() {
		return (double) date.getTime();
	}
	
	public int getDate(){
		return getJavaCalendarField(Calendar.DATE);
	}

	/**
	 * Calendar months start at zero, so January returns 0.
	 */
	public int getMonth(){
		return getJavaCalendarField(Calendar.MONTH);
	}

	public int getFullYear() {
		return getJavaCalendarField(Calendar.YEAR);
	}

	/**
	 * Uses the 24-hour field, with values 0..23.
	 */
	public int getHours() {
		return getJavaCalendarField(Calendar.HOUR_OF_DAY);
	}

	public int getMinutes() {
		return getJavaCalendarField(Calendar.MINUTE);
	}

	public int getSeconds() {
		return getJavaCalendarField(Calendar.SECOND);
	}


	/**
	 * Formats in UTC. For example, fromTime(0) gives "1970-01-01 00:00:00".
	 */
	public String toString() {
		Calendar javaCalendar = Calendar.getInstance(UTC_ZERO_TIMEZONE);
		SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		dateFormat.setCalendar(javaCalendar);
		return dateFormat.format(date.getTime());
	}

	/**
	 * A new UTC Calendar is built on each call, so the accessors share no calendar state.
	 */
	private int getJavaCalendarField(int field) {
		Calendar javaCalendar = Calendar.getInstance(UTC_ZERO_TIMEZONE);
		javaCalendar.setTime(date);
		return javaCalendar.get(field);
	}
}
