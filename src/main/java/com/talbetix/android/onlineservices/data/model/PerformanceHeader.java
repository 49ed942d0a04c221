/*
 * Serializable summary row for one performance: id, artist, entity id, venue, date, two status
 * values and an editable indicator. androidTimeStamp starts at the device time of construction in
 * milliseconds, so a freshly built header is stamped without any call.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;
import java.util.Date;

public class PerformanceHeader implements Serializable {
	private static final long serialVersionUID = 1L;
	private int performanceID;
	private String editableInd;
	private String artistName;
	private int entityId;
	private String venueName;
	/**
	 * The Date reference is stored and returned as is, so changing that object from outside also
	 * changes this header's date.
	 */
	private Date performanceDate;
	/**
	 * Two separate statuses are kept, this one for the performance and venueStatus for the venue,
	 * each read and written independently.
	 */
	private String performanceStatus;
	private String venueStatus;
	private long androidTimeStamp = System.currentTimeMillis();

	public long getAndroidTimeStamp() {
		return androidTimeStamp;
	}

	public void setAndroidTimeStamp(long androidTimeStamp) {
		this.androidTimeStamp = androidTimeStamp;
	}

	public int getPerformanceID() {
		return performanceID;
	}

	public void setPerformanceID(int performanceID) {
		this.performanceID = performanceID;
	}

	public String getEditableInd() {
		return editableInd;
	}

	public void setEditableInd(String editableInd) {
		this.editableInd = editableInd;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public String getVenueName() {
		return venueName;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public Date getPerformanceDate() {
		return performanceDate;
	}

	public void setPerformanceDate(Date performanceDate) {
		this.performanceDate = performanceDate;
	}

	public String getPerformanceStatus() {
		return performanceStatus;
	}

	public void setPerformanceStatus(String performanceStatus) {
		this.performanceStatus = performanceStatus;
	}

	public void setVenueStatus(String status) {
		this.venueStatus = status;

	}

	public String getVenueStatus() {
		return this.venueStatus;

	}
}
