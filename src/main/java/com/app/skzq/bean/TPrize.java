/*
 * Holds one draw prize: its id, its name, a numeric type and an image address.
 */
package com.app.skzq.bean;

/**
 * 抽奖奖品
 */
public class TPrize {

	private String prizeId;
	/**
	 * For a points prize the name is a number kept as text, such as "50", so it must be parsed
	 * before any arithmetic.
	 */
	private String prizeName;// 积分奖品为积分数
	private int type;// 2卡牌，3积分，其他为实物或虚拟物品
	private String imgAddress;

	public String getPrizeId() {
		return prizeId;
	}

	public void setPrizeId(String prizeId) {
		this.prizeId = prizeId;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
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
