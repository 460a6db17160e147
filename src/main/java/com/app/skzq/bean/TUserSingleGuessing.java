/*
 * Holds one user's score guess with its state, app name and registration date as a plain mutable
 * bean.
 */
package com.app.skzq.bean;

import java.util.Date;

/**
 * 用户的比分竞猜
 */
public class TUserSingleGuessing {

	private String answer;
	/**
	 * No values are defined here; an unset bean reads 0.
	 */
	private int state;
	private String appName;
	/**
	 * Setter stores the Date reference as given.
	 */
	private Date registerDate;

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

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Date getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}
}
