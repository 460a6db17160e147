/*
 * Holds one home-page carousel slide as a title and an image address.
 */
package com.app.skzq.bean;

/**
 * 首页轮播图
 */
public class TCarousel {

	private String title;
	private String imgAddress;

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
}
