/*
 * Holds one card: its id, the name of the group it belongs to, and its image address, all as
 * strings with plain accessors.
 */
package com.app.skzq.bean;

/**
 * 卡牌
 */
public class TCard {

	private String cardId;
	private String groupName;// 分组名称
	private String imgAddress;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}
}
