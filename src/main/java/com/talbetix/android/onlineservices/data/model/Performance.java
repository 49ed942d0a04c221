/*
 * Serializable record of one performance: its id, start and end times, name, payment status, event
 * type and attendance, the promoter, the titles played, and references to its Venue and Band.
 * Every value comes in through a setter and is returned as stored, with no validation.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Serializable performance. The boxed Integer ids stay null until set.
 */
public class Performance implements Serializable {
	/**
	 * Fixed at 1 so serialized performances remain readable after compatible changes; changing it
	 * makes earlier objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Boxed Boolean, so it may be null when never set; unboxing a null result into a boolean
	 * throws NullPointerException.
	 */
	private Boolean editable;
	/**
	 * startDateTime and endDateTime are raw Strings, while dateTime is a separate Date; none is
	 * derived from another, so they can disagree.
	 */
	private String startDateTime;
	private Date dateTime;
	private String endDateTime;
	private String foreignArtist;
	private String name;
	private boolean coverInd;
	private String paymentStatus;
	/**
	 * Unboxing a null eventTypeId, attendanceId or performerId into an int throws
	 * NullPointerException, so check for null first.
	 */
	private Integer eventTypeId;
	private String eventType;
	private String eventTypeOther;
	private Integer attendanceId;
	private String attendance;
	private String promoterName;
	/**
	 * Null until setTitleList is called; the setter keeps the list passed in, not a copy.
	 */
	private List<Title> titleList;
	/**
	 * venue and band hold the objects given to their setters, so changes to those objects show
	 * through this performance.
	 */
	private Venue venue;
	private Band band;
	private Integer performerId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getForeignArtist() {
		return foreignArtist;
	}

	public void setForeignArtist(String foreignArtist) {
		this.foreignArtist = foreignArtist;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCoverInd() {
		return coverInd;
	}

	public void setCoverInd(boolean coverInd) {
		this.coverInd = coverInd;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public Integer getEventTypeId() {
		return eventTypeId;
	}

	public void setEventTypeId(Integer eventTypeId) {
		this.eventTypeId = eventTypeId;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventTypeOther() {
		return eventTypeOther;
	}

	public void setEventTypeOther(String eventTypeOther) {
		this.eventTypeOther = eventTypeOther;
	}

	public Integer getAttendanceId() {
		return attendanceId;
	}

	public void setAttendanceId(Integer attendanceId) {
		this.attendanceId = attendanceId;
	}

	public String getAttendance() {
		return attendance;
	}

	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}

	public String getPromoterName() {
		return promoterName;
	}

	public void setPromoterName(String promoterName) {
		this.promoterName = promoterName;
	}

	public List<Title> getTitleList() {
		return titleList;
	}

	public void setTitleList(List<Title> titleList) {
		this.titleList = titleList;
	}

	public Venue getVenue() {
		return venue;
	}

	public void setVenue(Venue venue) {
		this.venue = venue;
	}

	public Band getBand() {
		return band;
	}

	public void setBand(Band band) {
		this.band = band;
	}

	public Integer getPerformerId() {
		return performerId;
	}

	public void setPerformerId(Integer performerId) {
		this.performerId = performerId;
	}
}
