/*
 * Describes one sign-in and draw activity as a serializable bean; fields are stored as given, and
 * the pipe-separated strings are never split or validated here, so callers parse them.
 */
package com.app.skzq.bean;

import java.io.Serializable;

/**
 * 签到抽奖活动
 */
public class TSign implements Serializable {

	/**
	 * Fixed serial version, so Java serialization does not compute one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String signId;
	private String summary;
	private int deductIntegral;// 每次抽奖扣除的积分
	private String leagueId;
	/**
	 * For example "3#10|7#30" holds two entries, 3 days for 10 points and 7 days for 30.
	 */
	private String continuityIntegral;// 连续签到奖励，格式 天数#积分|天数#积分
	private String dateSummary;// 每天的赛程简称，以|分隔
	/**
	 * Primitive, so this and the draw cost default to 0 until set.
	 */
	private int singleIntegral;// 每次签到的积分
	private String postBarId;

	public String getSignId() {
		return signId;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getDeductIntegral() {
		return deductIntegral;
	}

	public void setDeductIntegral(int deductIntegral) {
		this.deductIntegral = deductIntegral;
	}

	public String getLeagueId() {
		return leagueId;
	}

	public void setLeagueId(String leagueId) {
		this.leagueId = leagueId;
	}

	public String getContinuityIntegral() {
		return continuityIntegral;
	}

	public void setContinuityIntegral(String continuityIntegral) {
		this.continuityIntegral = continuityIntegral;
	}

	public String getDateSummary() {
		return dateSummary;
	}

	public void setDateSummary(String dateSummary) {
		this.dateSummary = dateSummary;
	}

	public int getSingleIntegral() {
		return singleIntegral;
	}

	public void setSingleIntegral(int singleIntegral) {
		this.singleIntegral = singleIntegral;
	}

	public String getPostBarId() {
		return postBarId;
	}

	public void setPostBarId(String postBarId) {
		this.postBarId = postBarId;
	}
}
