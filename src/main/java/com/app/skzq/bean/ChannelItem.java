/*
 * Plain holder for a home-page channel's display name and its id.
 */
package com.app.skzq.bean;

/**
 * 首页栏目
 */
public class ChannelItem {

	private String name;// 栏目名称
	private String channelId;// 栏目id（导航的content，即帖吧id）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
