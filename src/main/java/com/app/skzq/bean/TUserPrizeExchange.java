/*
 * Records one prize exchange by a user as a serializable mutable bean: how it was paid for, what
 * kind of prize it is, the cost in points or cards, and the delivery contact and address. Getters
 * and setters store values unchanged.
 */
package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户的兑换记录
 */
public class TUserPrizeExchange implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String prizeExchangeId;
	private String prizeName;
	private String imgAddress;
	/**
	 * Two separate codes: type says how the exchange was paid, prizeType what was received; both
	 * default to 0 when unset, meaning a points exchange for a physical item.
	 */
	private int type;// 0积分兑换，1卡牌兑换
	private int prizeType;// 0实物，1虚拟物品，2卡牌
	/**
	 * Points and card fields sit side by side; nothing here ties which of them is filled to the
	 * type code.
	 */
	private int integral;
	/**
	 * A single string; any list encoding inside it is left to callers to split.
	 */
	private String cardIds;
	private String cardImgAddress;
	/**
	 * The setter keeps the caller's Date reference rather than copying it.
	 */
	private Date registerDate;
	private String content;
	private String tel;
	private String userName;
	/**
	 * Province, city, district and street stay separate strings for callers to combine.
	 */
	private String province;
	private String city;
	private String district;
	private String address;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	public Date getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
