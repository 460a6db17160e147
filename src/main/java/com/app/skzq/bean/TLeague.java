/*
 * Holds one competition's name, its kind and an image address; it is Serializable, so it can be
 * put into a Bundle.
 */
package com.app.skzq.bean;

import java.io.Serializable;

/**
 * 联赛/杯赛
 */
public class TLeague implements Serializable {

	private static final long serialVersionUID = 1L;

	private String leagueName;
	/**
	 * Any non-zero value, such as 1 or 2, counts as a cup, so only type == 0 picks out a league.
	 */
	private int type;// 0联赛，其他为杯赛
	private String imgAddress;

	public String getLeagueName() {
		return leagueName;
	}

	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}
}
