/*
 * Serializable question-and-answer pair; both strings stay null until set, and serialVersionUID is
 * fixed at 1 so stored instances remain readable.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

public class Faq implements Serializable {
	private static final long serialVersionUID = 1L;
	private String question;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
