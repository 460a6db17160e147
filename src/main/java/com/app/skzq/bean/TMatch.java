/*
 * Carries one match end to end: identity and schedule, state, both teams with their logos and
 * scores, live-stream lists, text feeds, line-ups and paired statistics. Each home statistic has
 * an away twin with the "to" prefix, such as cornerNum and toCornerNum, so code that shows a
 * comparison must read both fields. It is Serializable so the whole object fits in a Bundle, and
 * TEasyMatch extends it for calendar entries.
 */
package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 比赛
 */
public class TMatch implements Serializable {

	/**
	 * Kept at 1L so data serialized earlier still loads after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String matchId;
	private String leagueName;
	private String rounds;// 轮次
	private Date matchDate;
	private int state;// 0未开始，1直播中，2已完场
	private String teamName;// 主队
	private String toTeamName;// 客队
	private String logoAddress;
	private String toLogoAddress;
	/**
	 * Scores are boxed, so an unset score stays null and is distinct from a real 0; unboxing null
	 * into an int throws NullPointerException.
	 */
	private Integer score;
	private Integer toScore;
	private String livingName;// 直播名称，以|分隔
	/**
	 * String.split takes a regex, so splitting these lists needs "\\|": "A|B".split("\\|") gives
	 * [A, B], while a bare "|" splits between every character.
	 */
	private String livingUrl;// 直播地址，以|分隔
	/**
	 * These text fields are stored raw and are not parsed here.
	 */
	private String video;// 比赛集锦
	private String liveText;// 图文直播
	private String imgText;// 比赛事件
	private String formation;// 主队阵型
	private String toFormation;// 客队阵型
	private String homeplayerinfo;// 主队球员
	private String awayplayerinfo;// 客队球员
	/**
	 * Possession is boxed and may be null, and this class neither bounds it nor ties it to
	 * toPossession.
	 */
	private Double possession;// 控球率
	private Double toPossession;
	/**
	 * The counts from here down are int, so absent values read as 0 rather than null, unlike the
	 * scores and possession.
	 */
	private int totalShotNum;
	private int toTotalShotNum;
	private int shotCorrectNum;
	private int toShotCorrectNum;
	private int crossNum;
	private int toCrossNum;
	private int freeKickNum;
	private int toFreeKickNum;
	private int cornerNum;
	private int toCornerNum;
	private int stealsNum;
	private int toStealsNum;
	private int foulNum;
	private int toFoulNum;
	private int yellowCardNum;
	private int toYellowCardNum;
	private int redCardNum;
	private int toRedCardNum;
	private int offsideNum;
	private int toOffsideNum;
	private int totalPassNum;
	private int toTotalPassNum;

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}

	public String getLeagueName() {
		return leagueName;
	}

	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}

	public String getRounds() {
		return rounds;
	}

	public void setRounds(String rounds) {
		this.rounds = rounds;
	}

	/**
	 * Returns the stored Date itself, so changing the returned object changes this match.
	 */
	public Date getMatchDate() {
		return matchDate;
	}

	public void setMatchDate(Date matchDate) {
		this.matchDate = matchDate;
	}

	/**
	 * Only 0, 1 and 2 are named in the field note, and other values are not checked.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	/**
	 * May return null, so check it before any arithmetic or comparison with an int.
	 */
	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getToScore() {
		return toScore;
	}

	public void setToScore(Integer toScore) {
		this.toScore = toScore;
	}

	public String getLivingName() {
		return livingName;
	}

	public void setLivingName(String livingName) {
		this.livingName = livingName;
	}

	public String getLivingUrl() {
		return livingUrl;
	}

	public void setLivingUrl(String livingUrl) {
		this.livingUrl = livingUrl;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getLiveText() {
		return liveText;
	}

	public void setLiveText(String liveText) {
		this.liveText = liveText;
	}

	public String getImgText() {
		return imgText;
	}

	public void setImgText(String imgText) {
		this.imgText = imgText;
	}

	public String getFormation() {
		return formation;
	}

	public void setFormation(String formation) {
		this.formation = formation;
	}

	public String getToFormation() {
		return toFormation;
	}

	public void setToFormation(String toFormation) {
		this.toFormation = toFormation;
	}

	public String getHomeplayerinfo() {
		return homeplayerinfo;
	}

	public void setHomeplayerinfo(String homeplayerinfo) {
		this.homeplayerinfo = homeplayerinfo;
	}

	public String getAwayplayerinfo() {
		return awayplayerinfo;
	}

	public void setAwayplayerinfo(String awayplayerinfo) {
		this.awayplayerinfo = awayplayerinfo;
	}

	public Double getPossession() {
		return possession;
	}

	public void setPossession(Double possession) {
		this.possession = possession;
	}

	public Double getToPossession() {
		return toPossession;
	}

	public void setToPossession(Double toPossession) {
		this.toPossession = toPossession;
	}

	public int getTotalShotNum() {
		return totalShotNum;
	}

	public void setTotalShotNum(int totalShotNum) {
		this.totalShotNum = totalShotNum;
	}

	public int getToTotalShotNum() {
		return toTotalShotNum;
	}

	public void setToTotalShotNum(int toTotalShotNum) {
		this.toTotalShotNum = toTotalShotNum;
	}

	public int getShotCorrectNum() {
		return shotCorrectNum;
	}

	public void setShotCorrectNum(int shotCorrectNum) {
		this.shotCorrectNum = shotCorrectNum;
	}

	public int getToShotCorrectNum() {
		return toShotCorrectNum;
	}

	public void setToShotCorrectNum(int toShotCorrectNum) {
		this.toShotCorrectNum = toShotCorrectNum;
	}

	public int getCrossNum() {
		return crossNum;
	}

	public void setCrossNum(int crossNum) {
		this.crossNum = crossNum;
	}

	public int getToCrossNum() {
		return toCrossNum;
	}

	public void setToCrossNum(int toCrossNum) {
		this.toCrossNum = toCrossNum;
	}

	public int getFreeKickNum() {
		return freeKickNum;
	}

	public void setFreeKickNum(int freeKickNum) {
		this.freeKickNum = freeKickNum;
	}

	public int getToFreeKickNum() {
		return toFreeKickNum;
	}

	public void setToFreeKickNum(int toFreeKickNum) {
		this.toFreeKickNum = toFreeKickNum;
	}

	public int getCornerNum() {
		return cornerNum;
	}

	public void setCornerNum(int cornerNum) {
		this.cornerNum = cornerNum;
	}

	public int getToCornerNum() {
		return toCornerNum;
	}

	public void setToCornerNum(int toCornerNum) {
		this.toCornerNum = toCornerNum;
	}

	public int getStealsNum() {
		return stealsNum;
	}

	public void setStealsNum(int stealsNum) {
		this.stealsNum = stealsNum;
	}

	public int getToStealsNum() {
		return toStealsNum;
	}

	public void setToStealsNum(int toStealsNum) {
		this.toStealsNum = toStealsNum;
	}

	public int getFoulNum() {
		return foulNum;
	}

	public void setFoulNum(int foulNum) {
		this.foulNum = foulNum;
	}

	public int getToFoulNum() {
		return toFoulNum;
	}

	public void setToFoulNum(int toFoulNum) {
		this.toFoulNum = toFoulNum;
	}

	public int getYellowCardNum() {
		return yellowCardNum;
	}

	public void setYellowCardNum(int yellowCardNum) {
		this.yellowCardNum = yellowCardNum;
	}

	public int getToYellowCardNum() {
		return toYellowCardNum;
	}

	public void setToYellowCardNum(int toYellowCardNum) {
		this.toYellowCardNum = toYellowCardNum;
	}

	public int getRedCardNum() {
		return redCardNum;
	}

	public void setRedCardNum(int redCardNum) {
		this.redCardNum = redCardNum;
	}

	public int getToRedCardNum() {
		return toRedCardNum;
	}

	public void setToRedCardNum(int toRedCardNum) {
		this.toRedCardNum = toRedCardNum;
	}

	public int getOffsideNum() {
		return offsideNum;
	}

	public void setOffsideNum(int offsideNum) {
		this.offsideNum = offsideNum;
	}

	public int getToOffsideNum() {
		return toOffsideNum;
	}

	public void setToOffsideNum(int toOffsideNum) {
		this.toOffsideNum = toOffsideNum;
	}

	public int getTotalPassNum() {
		return totalPassNum;
	}

	public void setTotalPassNum(int totalPassNum) {
		this.totalPassNum = totalPassNum;
	}

	public int getToTotalPassNum() {
		return toTotalPassNum;
	}

	public void setToTotalPassNum(int toTotalPassNum) {
		this.toTotalPassNum = toTotalPassNum;
	}
}
