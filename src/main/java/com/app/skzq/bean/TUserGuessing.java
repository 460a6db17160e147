/*
 * Holds one user's guess entry with its prize and payout contact details as a serializable mutable
 * bean; getters and setters store values unchanged.
 */
package com.app.skzq.bean;

import java.io.Serializable;

/**
 * 用户的竞猜
 */
public class TUserGuessing implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userGuessingId;
	/**
	 * Stored as an opaque string; no answer format is checked here.
	 */
	private String answer;
	/**
	 * No meaning for the values is defined here; a new bean reads 0.
	 */
	private int state;
	private String imgAddress;
	/**
	 * A binary double, so amounts such as 0.1 are stored only approximately.
	 */
	private double prizeMoney;// 奖金
	private String tel;
	private String userName;
	private String aliPly;// 支付宝账号

	public String getUserGuessingId() {
		return userGuessingId;
	}

	public void setUserGuessingId(String userGuessingId) {
		this.userGuessingId = userGuessingId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public double getPrizeMoney() {
		return prizeMoney;
	}

	public void setPrizeMoney(double prizeMoney) {
		this.prizeMoney = prizeMoney;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAliPly() {
		return aliPly;
	}

	public void setAliPly(String aliPly) {
		this.aliPly = aliPly;
	}
}
