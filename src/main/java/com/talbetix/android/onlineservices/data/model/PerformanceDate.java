/*
 * Serializable breakdown of a performance date and time into month, day, year, hour, minute and
 * AM/PM parts, each set on its own; nothing here combines them into one date.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

public class PerformanceDate implements Serializable {
	// Serial Version UID
	protected static final long serialVersionUID = 1L;

	// Date fields
	String monthString;
	/**
	 * These fields have package access, so other classes in this package can read or write them
	 * without going through the accessors.
	 */
	String dayString;
	/**
	 * Month, day and AM/PM are each held twice, as int and as String; setting one form does not
	 * update the other, so callers must keep both in step.
	 */
	int monthInt;
	int dayInt;
	int year;
	int hour;
	int min;
	int amPMInt;
	String amPMString;

	public int getMonthInt() {
		return monthInt;
	}

	public void setMonthInt(int monthInt) {
		this.monthInt = monthInt;
	}

	public String getMonthString() {
		return monthString;
	}

	public void setMonthString(String monthString) {
		this.monthString = monthString;
	}

	public int getDayInt() {
		return dayInt;
	}

	public void setDayInt(int dayInt) {
		this.dayInt = dayInt;
	}

	public String getDayString() {
		return dayString;
	}

	public void setDayString(String dayString) {
		this.dayString = dayString;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getAmPMInt() {
		return amPMInt;
	}

	public void setAmPMInt(int amPMInt) {
		this.amPMInt = amPMInt;
	}

	public String getAmPMString() {
		return amPMString;
	}

	public void setAmPMString(String amPMString) {
		this.amPMString = amPMString;
	}

}
