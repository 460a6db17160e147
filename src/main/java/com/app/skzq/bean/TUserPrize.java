/*
 * Records one prize a user won, with the delivery contact and an address split into province,
 * city, district and street, as a serializable mutable bean whose getters and setters store values
 * unchanged.
 */
package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户的中奖记录
 */
public class TUserPrize implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userPrizeId;
	private String prizeName;
	/**
	 * Primitive int, so an unset record reads 0, the physical-item type; values outside 0 to 3 are
	 * not rejected.
	 */
	private int type;// 0实物，1虚拟物品，2卡牌，3积分
	private String appName;
	private String imgAddress;
	/**
	 * The setter keeps the caller's Date reference rather than copying it.
	 */
	private Date registerDate;
	private String content;
	/**
	 * Contact fields are plain strings with no phone or name format checked.
	 */
	private String tel;
	private String userName;
	/**
	 * Address parts are separate strings; this bean does not join them, so callers build the full
	 * address in whatever order they need.
	 */
	private String province;
	private String city;
	private String district;
	private String address;

	public String getUserPrizeId() {
		return userPrizeId;
	}

	public void setUserPrizeId(String userPrizeId) {
		this.userPrizeId = userPrizeId;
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

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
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
