/*
 * Adds no fields to TMatch, so it can go anywhere a TMatch is expected.
 */
package com.app.skzq.bean;

/**
 * 签到日历中某天的比赛（简要信息），点击后作为TMatch交给比赛详情
 */
public class TEasyMatch extends TMatch {

	private static final long serialVersionUID = 1L;
}
