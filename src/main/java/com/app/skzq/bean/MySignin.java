/*
 * Holds one sign-in calendar day as separate year, month and day strings plus a flag string, all
 * text and null until set.
 */
package com.app.skzq.bean;

/**
 * 签到日历中的一天
 */
public class MySignin {

	private String years;// 年
	private String month;// 月，两位，如"03"
	private String day;// 日
	private String flag;// 赛程简称标记

	public String getYears() {
		return years;
	}

	public void setYears(String years) {
		this.years = years;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
