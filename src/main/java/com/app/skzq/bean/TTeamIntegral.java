/*
 * Holds one standings row as a plain mutable bean: team name, logo, and counts of wins, draws and
 * losses with a points total.
 */
package com.app.skzq.bean;

/**
 * 积分榜的一行
 */
public class TTeamIntegral {

	private String teamName;
	private String logoAddress;
	/**
	 * Counts and points are boxed Integers, so an unset value is null and auto-unboxing it into an
	 * int throws NullPointerException.
	 */
	private Integer winNum;
	private Integer drawNum;
	private Integer loseNum;
	private Integer integral;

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

	public Integer getWinNum() {
		return winNum;
	}

	public void setWinNum(Integer winNum) {
		this.winNum = winNum;
	}

	public Integer getDrawNum() {
		return drawNum;
	}

	public void setDrawNum(Integer drawNum) {
		this.drawNum = drawNum;
	}

	public Integer getLoseNum() {
		return loseNum;
	}

	public void setLoseNum(Integer loseNum) {
		this.loseNum = loseNum;
	}

	public Integer getIntegral() {
		return integral;
	}

	public void setIntegral(Integer integral) {
		this.integral = integral;
	}
}
