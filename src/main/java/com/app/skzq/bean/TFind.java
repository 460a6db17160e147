/*
 * Holds one activity in the discover list: its id, a numeric kind, title, image address and a
 * start and end date.
 */
package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 发现中的活动
 */
public class TFind implements Serializable {

	/**
	 * Serializable, so the whole object can be written into a Bundle or Intent extra; String, int
	 * and Date are serializable too.
	 */
	private static final long serialVersionUID = 1L;

	private String findId;
	private int type;// 1竞猜，2抽奖，3奖品兑换，4竞猜比分，5竞猜游戏
	private String title;
	private String imgAddress;
	/**
	 * Both dates are null until set, and the getters return the stored Date instances themselves,
	 * so changing a returned Date changes this object.
	 */
	private Date startDate;
	private Date endDate;

	public String getFindId() {
		return findId;
	}

	public void setFindId(String findId) {
		this.findId = findId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
