/*
 * Describes one prize that can be exchanged for points or cards, with its cost, the cards it needs
 * and display fields. It is Serializable, so it can be put into a Bundle.
 */
package com.app.skzq.bean;

import java.io.Serializable;

/**
 * 可兑换的奖品
 */
public class TPrizeExchange implements Serializable {

	private static final long serialVersionUID = 1L;

	private String prizeExchangeId;
	private String prizeName;
	private String title;
	private String summary;
	private String imgAddress;
	private int type;// 0积分兑换，1卡牌兑换
	private int prizeType;// 0实物，1虚拟物品
	/**
	 * Points cost as a plain int, which reads 0 until set.
	 */
	private int integral;
	/**
	 * "c1,c2".split(",") yields two ids, but an empty string yields one empty entry, so check
	 * isEmpty before splitting; the image list splits the same way.
	 */
	private String cardIds;// 所需卡牌id，以,分隔
	private String cardImgAddress;// 所需卡牌图片，以,分隔
	/**
	 * Only 1 marks a big prize, and any other value, including the default 0, does not.
	 */
	private int isBigPrize;// 1为大奖

	public String getPrizeExchangeId() {
		return prizeExchangeId;
	}

	public void setPrizeExchangeId(String prizeExchangeId) {
		this.prizeExchangeId = prizeExchangeId;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getCardIds() {
		return cardIds;
	}

	public void setCardIds(String cardIds) {
		this.cardIds = cardIds;
	}

	public String getCardImgAddress() {
		return cardImgAddress;
	}

	public void setCardImgAddress(String cardImgAddress) {
		this.cardImgAddress = cardImgAddress;
	}

	public int getIsBigPrize() {
		return isBigPrize;
	}

	public void setIsBigPrize(int isBigPrize) {
		this.isBigPrize = isBigPrize;
	}
}
