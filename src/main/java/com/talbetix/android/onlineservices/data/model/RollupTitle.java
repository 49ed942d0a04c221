/*
 * Serializable pairing of a title number and name, which can be filled either through setters or
 * from a Jackson JsonNode.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

import org.codehaus.jackson.JsonNode;

public class RollupTitle implements Serializable{
	private int titleNumber;
	private String titleName;
	public int getTitleNumber() {
		return titleNumber;
	}
	public void setTitleNumber(int titleNumber) {
		this.titleNumber = titleNumber;
	}
	public String getTitleName() {
		return titleName;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	
	/**
	 * Missing keys leave the defaults, so {"titleNumber":12} yields number 12 and a null name; a
	 * null node throws NullPointerException at the first get.
	 */
	public static RollupTitle parseJSONObject(JsonNode node) {
		RollupTitle rollupTitle = new RollupTitle();
		JsonNode jsonNode = null;
        jsonNode = node.get("titleNumber");
        if(jsonNode != null) {
        	rollupTitle.setTitleNumber(jsonNode.getIntValue());
        }
        jsonNode = node.get("titleName");
        if(jsonNode != null) {
        	rollupTitle.setTitleName(jsonNode.getTextValue());
        }
		return rollupTitle;
	}
}
