/*
 * Describes one score-guessing event as a plain mutable bean: a title, summary, images and the two
 * teams of the match with its date; each field has a getter and setter with no checks, so any
 * value may be null.
 */
package com.app.skzq.bean;

import java.util.Date;

/**
 * 竞猜比分
 */
public class TSingleGuessing {

	/**
	 * Plain string identifier with no format enforced.
	 */
	private String singleGuessingId;
	private String title;
	private String summary;
	private String imgAddress;
	private String prizeAddress;
	/**
	 * Team fields come in pairs: teamName goes with logoAddress and toTeamName with toLogoAddress.
	 */
	private String teamName;
	private String toTeamName;
	private String logoAddress;
	private String toLogoAddress;
	/**
	 * The setter keeps the Date reference it is given, so changing that Date later also changes
	 * this bean.
	 */
	private Date matchDate;

	public String getSingleGuessingId() {
		return singleGuessingId;
	}

	public void setSingleGuessingId(String singleGuessingId) {
		this.singleGuessingId = singleGuessingId;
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

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public String getPrizeAddress() {
		return prizeAddress;
	}

	public void setPrizeAddress(String prizeAddress) {
		this.prizeAddress = prizeAddress;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getToTeamName() {
		return toTeamName;
	}

	public void setToTeamName(String toTeamName) {
		this.toTeamName = toTeamName;
	}

	public String getLogoAddress() {
		return logoAddress;
	}

	public void setLogoAddress(String logoAddress) {
		this.logoAddress = logoAddress;
	}

	public String getToLogoAddress() {
		return toLogoAddress;
	}

	public void setToLogoAddress(String toLogoAddress) {
		this.toLogoAddress = toLogoAddress;
	}

	public Date getMatchDate() {
		return matchDate;
	}

	public void setMatchDate(Date matchDate) {
		this.matchDate = matchDate;
	}
}
