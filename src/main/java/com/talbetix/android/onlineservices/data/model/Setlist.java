/*
 * Summary of a set list template: its id, name and title count, plus creation and modification
 * dates and user ids. SetlistDetail extends it with user names and the titles.
 */
package com.talbetix.android.onlineservices.data.model;

public class Setlist {
	private int templateId;
	private String templateName;
	/**
	 * titleCount is a stored value, not counted from a list, so it is not checked against the
	 * titles in SetlistDetail.
	 */
	private int titleCount;
	private String modifiedDate;
	private int modifiedUserId;
	private String createdDate;
	private int createdUserId;

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public int getTitleCount() {
		return titleCount;
	}

	public void setTitleCount(int titleCount) {
		this.titleCount = titleCount;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public void setModifiedUserId(int modifiedUserId) {
		this.modifiedUserId = modifiedUserId;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setCreatedUserId(int createdUserId) {
		this.createdUserId = createdUserId;
	}
}
