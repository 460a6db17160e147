/*
 * Holds one post with its content, images, date, counters, source, label, bar, author and two
 * display flags. The counters are boxed and may be null, while the flags and isBigPic are plain
 * ints that read 0 until set.
 */
package com.app.skzq.bean;

import java.util.Date;

/**
 * 帖子
 */
public class TPost {

	private String postId;
	private String title;
	private String summary;// 正文（HTML）
	/**
	 * "a|b".split("\\|") gives two addresses, but "".split("\\|") gives one empty string, so test
	 * isEmpty before splitting.
	 */
	private String imgAddress;// 图片地址，以|分隔，无图为""
	/**
	 * Only 1 is named, so any other value, including the default 0, means not a big picture.
	 */
	private int isBigPic;// 1为大图
	/**
	 * The stored Date is returned as the same instance, so changing it changes this post.
	 */
	private Date postDate;
	/**
	 * The four counters are Integer, so null stays distinct from a real 0 and must be checked
	 * before unboxing.
	 */
	private Integer readNum;
	private Integer replyNum;
	private Integer followNum;
	private Integer treadNum;
	private String source;
	private String sourceUrl;
	private String label;
	/**
	 * The bar id and bar name are separate fields, and nothing here keeps them consistent with
	 * each other.
	 */
	private String postBarId;
	private String postBarName;
	/**
	 * Author id, display name and logo address are copied into each post as plain strings.
	 */
	private String userId;
	private String userName;
	private String userLogo;
	/**
	 * Both flags name only 1 as set, so topType and goodPost should be compared with 1.
	 */
	private int topType;// 1为置顶
	private int goodPost;// 1为精华

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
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

	public int getIsBigPic() {
		return isBigPic;
	}

	public void setIsBigPic(int isBigPic) {
		this.isBigPic = isBigPic;
	}

	public Date getPostDate() {
		return postDate;
	}

	public void setPostDate(Date postDate) {
		this.postDate = postDate;
	}

	public Integer getReadNum() {
		return readNum;
	}

	public void setReadNum(Integer readNum) {
		this.readNum = readNum;
	}

	public Integer getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(Integer replyNum) {
		this.replyNum = replyNum;
	}

	public Integer getFollowNum() {
		return followNum;
	}

	public void setFollowNum(Integer followNum) {
		this.followNum = followNum;
	}

	public Integer getTreadNum() {
		return treadNum;
	}

	public void setTreadNum(Integer treadNum) {
		this.treadNum = treadNum;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPostBarId() {
		return postBarId;
	}

	public void setPostBarId(String postBarId) {
		this.postBarId = postBarId;
	}

	public String getPostBarName() {
		return postBarName;
	}

	public void setPostBarName(String postBarName) {
		this.postBarName = postBarName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public int getTopType() {
		return topType;
	}

	public void setTopType(int topType) {
		this.topType = topType;
	}

	public int getGoodPost() {
		return goodPost;
	}

	public void setGoodPost(int goodPost) {
		this.goodPost = goodPost;
	}
}
