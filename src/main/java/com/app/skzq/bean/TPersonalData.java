/*
 * Holds one scorer-table row: the player name, the team name and logo, goals and penalties.
 */
package com.app.skzq.bean;

/**
 * 射手榜的一行
 */
public class TPersonalData {

	private String name;
	private String teamName;
	private String logoAddress;
	/**
	 * Both counts are boxed Integer, so a missing value is null and unboxing it throws
	 * NullPointerException.
	 */
	private Integer goalNum;
	private Integer penaltyNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getLogoAddress() {
		return logoAddress;
	}

	public void setLogoAddress(String logoAddress) {
		this.logoAddress = logoAddress;
	}

	public Integer getGoalNum() {
		return goalNum;
	}

	public void setGoalNum(Integer goalNum) {
		this.goalNum = goalNum;
	}

	public Integer getPenaltyNum() {
		return penaltyNum;
	}

	public void setPenaltyNum(Integer penaltyNum) {
		this.penaltyNum = penaltyNum;
	}
}
