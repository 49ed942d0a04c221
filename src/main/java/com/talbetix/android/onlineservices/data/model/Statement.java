/*
 * Serializable description of one statement document: an int document id plus name, date, period
 * and format type strings.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

public class Statement implements Serializable {
	private static final long serialVersionUID = 1L;
	private int documentId;
	private String statementName;
	/**
	 * Date and period are kept as raw strings with no parsing, so their format is whatever the
	 * caller supplied and any ordering on them is by text, not by date.
	 */
	private String statementDate;
	private String statementPeriod;
	private String documentFormatType;

	public int getDocumentId() {
		return documentId;
	}

	public void setDocumentId(int documentId) {
		this.documentId = documentId;
	}

	public String getStatementName() {
		return statementName;
	}

	public void setStatementName(String statementName) {
		this.statementName = statementName;
	}

	public String getStatementDate() {
		return statementDate;
	}

	public void setStatementDate(String statementDate) {
		this.statementDate = statementDate;
	}

	public String getStatementPeriod() {
		return statementPeriod;
	}

	public void setStatementPeriod(String statementPeriod) {
		this.statementPeriod = statementPeriod;
	}

	public String getDocumentFormatType() {
		return documentFormatType;
	}

	public void setDocumentFormatType(String documentFormatType) {
		this.documentFormatType = documentFormatType;
	}
}
