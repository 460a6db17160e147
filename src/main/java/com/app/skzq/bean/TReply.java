/*
 * Carries one reply to a post as a plain mutable bean: each private field has a public getter and
 * setter that store and return values unchanged, with no checks.
 */
package com.app.skzq.bean;

import java.util.Date;

/**
 * 帖子回复
 */
public class TReply {

	private String content;// 回复内容（HTML）
	private String userName;
	private String userLogo;
	/**
	 * Boxed Integer, so it reads null until set rather than zero.
	 */
	private Integer talkNum;
	private Date replyDate;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public Integer getTalkNum() {
		return talkNum;
	}

	public void setTalkNum(Integer talkNum) {
		this.talkNum = talkNum;
	}

	public Date getReplyDate() {
		return replyDate;
	}

	public void setReplyDate(Date replyDate) {
		this.replyDate = replyDate;
	}
}
