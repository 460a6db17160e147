/*
 * Describes one prize slot on the score-guessing wheel: its position, the prize name and an image
 * address.
 */
package com.app.skzq.bean;

/**
 * 竞猜比分转盘奖品
 */
public class TDrawPrize {

	private int sort;// 转盘上的位置，从1开始
	private String prizeName;
	private String imgAddress;

	/**
	 * Positions start at 1, so sort 3 is the third slot, at index 2 of a zero-based list.
	 */
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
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
}
