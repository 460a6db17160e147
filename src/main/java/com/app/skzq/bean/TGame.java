/*
 * Holds one display row of a match preview, as either a heading row or an entry row, with every
 * value kept as preformatted text. Apart from the title flag and the past flag, the fields form
 * separate groups. One group holds a title and two team names. Another holds name, date and score
 * sets with _home and _away suffixes, so one row can show a home-side entry beside an away-side
 * entry. The last group is an unsuffixed set for a single entry. Only the fields a row uses are
 * set, and the others stay null.
 */
package com.app.skzq.bean;

/**
 * 比赛前瞻中的一行（交战历史、近期战绩、未来赛事）
 */
public class TGame {

	private boolean title;// 是否为标题行
	private boolean past;
	/**
	 * These three fields sit apart from the per-entry sets below, so they can be filled without
	 * any entry set.
	 */
	private String match_title;
	private String match_home;
	private String match_away;
	/**
	 * The home set and the away set below each hold a name, a date and a score, so one row can
	 * carry two entries side by side.
	 */
	private String match_name_home;
	private String match_date_home;
	private String match_score_home;
	private String match_name_away;
	private String match_date_away;
	private String match_score_away;
	/**
	 * The unsuffixed set holds one entry for the row instead of a pair.
	 */
	private String match_name;
	private String match_date;
	private String match_score;

	public boolean isTitle() {
		return title;
	}

	public void setTitle(boolean title) {
		this.title = title;
	}

	public boolean isPast() {
		return past;
	}

	public void setPast(boolean past) {
		this.past = past;
	}

	public String getMatch_title() {
		return match_title;
	}

	public void setMatch_title(String match_title) {
		this.match_title = match_title;
	}

	public String getMatch_home() {
		return match_home;
	}

	public void setMatch_home(String match_home) {
		this.match_home = match_home;
	}

	public String getMatch_away() {
		return match_away;
	}

	public void setMatch_away(String match_away) {
		this.match_away = match_away;
	}

	public String getMatch_name_home() {
		return match_name_home;
	}

	public void setMatch_name_home(String match_name_home) {
		this.match_name_home = match_name_home;
	}

	public String getMatch_date_home() {
		return match_date_home;
	}

	public void setMatch_date_home(String match_date_home) {
		this.match_date_home = match_date_home;
	}

	public String getMatch_score_home() {
		return match_score_home;
	}

	public void setMatch_score_home(String match_score_home) {
		this.match_score_home = match_score_home;
	}

	public String getMatch_name_away() {
		return match_name_away;
	}

	public void setMatch_name_away(String match_name_away) {
		this.match_name_away = match_name_away;
	}

	public String getMatch_date_away() {
		return match_date_away;
	}

	public void setMatch_date_away(String match_date_away) {
		this.match_date_away = match_date_away;
	}

	public String getMatch_score_away() {
		return match_score_away;
	}

	public void setMatch_score_away(String match_score_away) {
		this.match_score_away = match_score_away;
	}

	public String getMatch_name() {
		return match_name;
	}

	public void setMatch_name(String match_name) {
		this.match_name = match_name;
	}

	public String getMatch_date() {
		return match_date;
	}

	public void setMatch_date(String match_date) {
		this.match_date = match_date;
	}

	public String getMatch_score() {
		return match_score;
	}

	public void setMatch_score(String match_score) {
		this.match_score = match_score;
	}
}
