package com.app.skzq.bean;

/**
 * 回复中选择的图片
 */
public class PicListInfo {
}
