/*
 * Holds one server navigation entry; ChannelManage matches stored channels by this name and saves
 * content as their channel id.
 */
package com.app.skzq.bean;

/**
 * 服务器的栏目导航
 */
public class TNavigation {

	private String name;
	private String content;// 帖吧id

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
