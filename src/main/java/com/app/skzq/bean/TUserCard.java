/*
 * Holds one card owned by a user as a serializable mutable bean with getters and setters.
 */
package com.app.skzq.bean;

import java.io.Serializable;

/**
 * 用户的卡牌
 */
public class TUserCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userCardId;
	private String cardId;
	private String imgAddress;
	/**
	 * Primitive int, so a new bean reads 0, the unturned state, until set. Nothing limits it to 0
	 * or 1.
	 */
	private int state;// 0未翻开，1已翻开

	public String getUserCardId() {
		return userCardId;
	}

	public void setUserCardId(String userCardId) {
		this.userCardId = userCardId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
