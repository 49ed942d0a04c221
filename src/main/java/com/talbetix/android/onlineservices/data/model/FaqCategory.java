package com.talbetix.android.onlineservices.data.model;

import java.util.ArrayList;

/**
 * A group of FAQs; faqs starts empty, since the helper sets it only for a non-empty list.
 */
public class FaqCategory {
	/**
	 * Unlike Faq, this class is not Serializable.
	 */
	private String category;
	private String category_description;
	private String categoryId;
	/**
	 * Starts empty so getFaqs is non-null by default. setFaqs replaces the list, and passing null
	 * makes getFaqs return null.
	 */
	private ArrayList<Faq> faqs = new ArrayList<Faq>();

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory_description() {
		return category_description;
	}

	public void setCategory_description(String category_description) {
		this.category_description = category_description;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public ArrayList<Faq> getFaqs() {
		return faqs;
	}

	public void setFaqs(ArrayList<Faq> faqs) {
		this.faqs = faqs;
	}
}
