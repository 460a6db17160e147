/*
 * Holds one emoji as an image path plus the tag text that stands for it inside reply text, with
 * plain accessors.
 */
package com.app.skzq.bean;

/**
 * 回复中的表情
 */
public class EmojiInfo {

	private String emoji_draw;// 表情图片在assets中的路径
	private String emoji_tag;// 插入文字中的表情标记

	public String getEmoji_draw() {
		return emoji_draw;
	}

	public void setEmoji_draw(String emoji_draw) {
		this.emoji_draw = emoji_draw;
	}

	public String getEmoji_tag() {
		return emoji_tag;
	}

	public void setEmoji_tag(String emoji_tag) {
		this.emoji_tag = emoji_tag;
	}
}
