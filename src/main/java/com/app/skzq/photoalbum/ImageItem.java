package com.app.skzq.photoalbum;

/**
 * 相册中选中的一张图片
 */
public class ImageItem {
	/** 图片文件的绝对路径 */
	public String sourcePath;
}
