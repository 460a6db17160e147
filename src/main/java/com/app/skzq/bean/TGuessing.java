/*
 * Holds one quiz: id, title, summary, question content, the correct answer, an image address, the
 * number of winners and a prize type. It is Serializable, so the whole object can be put into a
 * Bundle.
 */
package com.app.skzq.bean;

import java.io.Serializable;

/**
 * 竞猜
 */
public class TGuessing implements Serializable {

	private static final long serialVersionUID = 1L;

	private String guessingId;
	private String title;
	private String summary;
	/**
	 * Each MyGuessQuestion is built by splitting this text.
	 */
	private String content;// 竞猜题目内容
	private String answer;// 正确答案
	private String imgAddress;
	/**
	 * Plain int fields read 0 until set, so an unset winner count and a real count of 0 look the
	 * same.
	 */
	private int prizeNum;// 中奖人数
	private int prizeType;

	public String getGuessingId() {
		return guessingId;
	}

	public void setGuessingId(String guessingId) {
		this.guessingId = guessingId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public int getPrizeNum() {
		return prizeNum;
	}

	public void setPrizeNum(int prizeNum) {
		this.prizeNum = prizeNum;
	}

	public int getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}
}
