/*
 * Describes one payment schedule entry with its type, start, end, submission and payment dates, a
 * month-year label and a description. Dates are java.util.Date objects, while monthYearPaymentDate
 * and paymentDateString are separate Strings.
 */
package com.talbetix.android.onlineservices.data.model;

import java.util.Date;

/**
 * One payment period or payment event; androidTimeStamp is the creation time of the object.
 */
public class PaymentSchedule {
	private String scheduleType;
	/**
	 * The Date setters and getters store and return the same object, so mutating a returned Date
	 * changes this schedule.
	 */
	private Date startDate;
	private Date endDate;
	private Date submissionDate;
	private String monthYearPaymentDate;
	/**
	 * paymentDate and paymentDateString are set independently; setting one does not update the
	 * other, so they can disagree.
	 */
	private Date paymentDate;
	private String paymentDateString;
	private String schedDesc;
	/**
	 * Set once from the system clock in milliseconds when the object is constructed; there is no
	 * setter, so it cannot be changed afterwards.
	 */
	private long androidTimeStamp = System.currentTimeMillis();

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getSubmissionDate() {
		return submissionDate;
	}

	public void setSubmissionDate(Date submissionDate) {
		this.submissionDate = submissionDate;
	}

	public String getMonthYearPaymentDate() {
		return monthYearPaymentDate;
	}

	public void setMonthYearPaymentDate(String monthYearPaymentDate) {
		this.monthYearPaymentDate = monthYearPaymentDate;
	}

	public Date getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}

	public String getPaymentDateString() {
		return paymentDateString;
	}

	public void setPaymentDateString(String paymentDateString) {
		this.paymentDateString = paymentDateString;
	}

	public String getSchedDesc() {
		return schedDesc;
	}

	public void setSchedDesc(String schedDesc) {
		this.schedDesc = schedDesc;
	}

	public long getAndroidTimeStamp() {
		return androidTimeStamp;
	}
}
