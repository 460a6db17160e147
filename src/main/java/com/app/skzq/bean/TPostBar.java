/*
 * Holds only a post bar's name, with its getter and setter.
 */
package com.app.skzq.bean;

/**
 * 帖吧（圈子）
 */
public class TPostBar {
	private String postBarName;

	public String getPostBarName() {
		return postBarName;
	}

	public void setPostBarName(String postBarName) {
		this.postBarName = postBarName;
	}
}
