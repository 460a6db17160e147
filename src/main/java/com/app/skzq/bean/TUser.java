/*
 * Holds one user's profile and points as a serializable mutable bean; every field has a getter and
 * setter that store the value unchanged, and nothing here checks ranges or formats.
 */
package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户
 */
public class TUser implements Serializable {

	/**
	 * Fixed serial version, so Java serialization does not compute one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String name;// 昵称
	private String imgAddress;// 头像
	/**
	 * Primitive int, so an unset user reads 0, the same value the comment gives to third-party
	 * logins.
	 */
	private int type;// 0为第三方登录用户
	private String sex;
	private Date birthday;
	/**
	 * Height and weight are kept as free-form strings, so no unit or numeric check applies.
	 */
	private String height;
	private String weight;
	private String address;
	private String summary;// 个性签名
	private String tel;
	private String keyword;// 订阅关键字
	/**
	 * Primitive, so it defaults to 0; nothing here stops it going negative.
	 */
	private int integral;// 积分

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}
}
