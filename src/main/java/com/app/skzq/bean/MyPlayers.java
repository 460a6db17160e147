/*
 * Holds one row of a substitutes table, pairing a home-team player with an away-team player. Each
 * player has a number, a name and a position, all kept as strings and null until set. A boolean
 * marks rows that serve as a heading for the table instead of a player pair.
 */
package com.app.skzq.bean;

/**
 * 替补名单中的一行（主客队各一名球员）
 */
public class MyPlayers {

	private String homePlayerNum;
	private String homePlayerName;
	private String homePlayerPosition;
	/**
	 * The away fields mirror the three home fields one for one, so a row can have one side filled
	 * and the other left null.
	 */
	private String awayPlayerNum;
	private String awayPlayerName;
	private String awayPlayerPosition;
	private boolean title;// 是否为标题行

	public String getHomePlayerNum() {
		return homePlayerNum;
	}

	public void setHomePlayerNum(String homePlayerNum) {
		this.homePlayerNum = homePlayerNum;
	}

	public String getHomePlayerName() {
		return homePlayerName;
	}

	public void setHomePlayerName(String homePlayerName) {
		this.homePlayerName = homePlayerName;
	}

	public String getHomePlayerPosition() {
		return homePlayerPosition;
	}

	public void setHomePlayerPosition(String homePlayerPosition) {
		this.homePlayerPosition = homePlayerPosition;
	}

	public String getAwayPlayerNum() {
		return awayPlayerNum;
	}

	public void setAwayPlayerNum(String awayPlayerNum) {
		this.awayPlayerNum = awayPlayerNum;
	}

	public String getAwayPlayerName() {
		return awayPlayerName;
	}

	public void setAwayPlayerName(String awayPlayerName) {
		this.awayPlayerName = awayPlayerName;
	}

	public String getAwayPlayerPosition() {
		return awayPlayerPosition;
	}

	public void setAwayPlayerPosition(String awayPlayerPosition) {
		this.awayPlayerPosition = awayPlayerPosition;
	}

	public boolean isTitle() {
		return title;
	}

	public void setTitle(boolean title) {
		this.title = title;
	}
}
