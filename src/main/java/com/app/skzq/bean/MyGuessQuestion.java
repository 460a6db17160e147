/*
 * Holds one quiz question split out of a quiz's content: its title, whether one or several options
 * may be picked, and the option texts.
 */
package com.app.skzq.bean;

import java.util.List;

/**
 * 竞猜题目（由竞猜内容拆分而来）
 */
public class MyGuessQuestion {

	private String title;// 题目
	private int questionType;// 题型，0单选，1多选
	private List<String> options;// 选项

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public List<String> getOptions() {
		return options;
	}

	/**
	 * Keeps the given list itself, so later changes to that list show through getOptions.
	 */
	public void setOptions(List<String> options) {
		this.options = options;
	}
}
