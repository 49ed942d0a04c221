/*
 * Full detail of one title: its name and number, cleared status, registration date, duration,
 * license flag, ISWC, catalog number, a second title name and ISWC request date, and five lists of
 * related records. It is not Serializable and holds values exactly as set.
 */
package com.talbetix.android.onlineservices.data.model;

import java.util.List;

/**
 * Full detail of one title. The lists stay null when the reply has no such key.
 */
public class TitleDetail {
	private String titleName;
	/**
	 * titleNumber, duration and catalogNumber are ints that default to 0 until set, so 0 also
	 * means never filled in.
	 */
	private int titleNumber;
	/**
	 * Kept as a String rather than a boolean, so it holds whatever indicator text was set.
	 */
	private String clearedUnclearedIndicator;
	/**
	 * regDate and iswcReqDate are raw date Strings, not parsed.
	 */
	private String regDate;
	private int duration;
	/**
	 * Defaults to false until set.
	 */
	private boolean licenseIndicator;
	/**
	 * Held as a String with no format check.
	 */
	private String ISWC;
	private int catalogNumber;
	private String bmiTitleName;
	private String iswcReqDate;
	/**
	 * Each list setter stores the list passed in, not a copy, so later changes by the caller show
	 * up here; iterate only after a null check.
	 */
	private List<InterestedParty> interestedParties;
	private List<Award> awards;
	private List<Artist> artists;
	private List<AltTitle> altTitles;
	private List<RollupTitle> rollupTitles;

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public int getTitleNumber() {
		return titleNumber;
	}

	public void setTitleNumber(int titleNumber) {
		this.titleNumber = titleNumber;
	}

	public String getClearedUnclearedIndicator() {
		return clearedUnclearedIndicator;
	}

	public void setClearedUnclearedIndicator(String clearedUnclearedIndicator) {
		this.clearedUnclearedIndicator = clearedUnclearedIndicator;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isLicenseIndicator() {
		return licenseIndicator;
	}

	public void setLicenseIndicator(boolean licenseIndicator) {
		this.licenseIndicator = licenseIndicator;
	}

	public String getISWC() {
		return ISWC;
	}

	public void setISWC(String ISWC) {
		this.ISWC = ISWC;
	}

	public int getCatalogNumber() {
		return catalogNumber;
	}

	public void setCatalogNumber(int catalogNumber) {
		this.catalogNumber = catalogNumber;
	}

	public String getBmiTitleName() {
		return bmiTitleName;
	}

	public void setBmiTitleName(String bmiTitleName) {
		this.bmiTitleName = bmiTitleName;
	}

	public String getIswcReqDate() {
		return iswcReqDate;
	}

	public void setIswcReqDate(String iswcReqDate) {
		this.iswcReqDate = iswcReqDate;
	}

	public List<InterestedParty> getInterestedParties() {
		return interestedParties;
	}

	public void setInterestedParties(List<InterestedParty> interestedParties) {
		this.interestedParties = interestedParties;
	}

	public List<Award> getAwards() {
		return awards;
	}

	public void setAwards(List<Award> awards) {
		this.awards = awards;
	}

	public List<Artist> getArtists() {
		return artists;
	}

	public void setArtists(List<Artist> artists) {
		this.artists = artists;
	}

	public List<AltTitle> getAltTitles() {
		return altTitles;
	}

	public void setAltTitles(List<AltTitle> altTitles) {
		this.altTitles = altTitles;
	}

	public List<RollupTitle> getRollupTitles() {
		return rollupTitles;
	}

	public void setRollupTitles(List<RollupTitle> rollupTitles) {
		this.rollupTitles = rollupTitles;
	}
}
