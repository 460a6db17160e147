/*
 * Holds a match preview as five strings: head-to-head history, each side's recent form and each
 * side's upcoming matches. TGame describes display rows of the same three kinds of section.
 */
package com.app.skzq.bean;

/**
 * 比赛前瞻数据
 */
public class THistory {

	/**
	 * Each section is a single string, so any list inside it is not parsed here.
	 */
	private String vshistory;// 交战历史
	private String homehistory;// 主队近期战绩
	private String awayhistory;// 客队近期战绩
	private String homeFuture;// 主队未来赛事
	private String awayFuture;// 客队未来赛事

	public String getVshistory() {
		return vshistory;
	}

	public void setVshistory(String vshistory) {
		this.vshistory = vshistory;
	}

	public String getHomehistory() {
		return homehistory;
	}

	public void setHomehistory(String homehistory) {
		this.homehistory = homehistory;
	}

	public String getAwayhistory() {
		return awayhistory;
	}

	public void setAwayhistory(String awayhistory) {
		this.awayhistory = awayhistory;
	}

	public String getHomeFuture() {
		return homeFuture;
	}

	public void setHomeFuture(String homeFuture) {
		this.homeFuture = homeFuture;
	}

	public String getAwayFuture() {
		return awayFuture;
	}

	public void setAwayFuture(String awayFuture) {
		this.awayFuture = awayFuture;
	}
}
