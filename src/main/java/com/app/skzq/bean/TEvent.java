/*
 * Holds one match event: which side it belongs to, a name, the time as text, and a type string
 * that is not restricted here.
 */
package com.app.skzq.bean;

/**
 * 比赛事件（进球、换人、红黄牌等）
 */
public class TEvent {

	/**
	 * False means the event belongs to the away team.
	 */
	private boolean home;// 是否主队事件
	private String name;
	private String time;
	private String type;

	public boolean isHome() {
		return home;
	}

	public void setHome(boolean home) {
		this.home = home;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
