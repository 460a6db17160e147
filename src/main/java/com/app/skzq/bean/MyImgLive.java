package com.app.skzq.bean;

/**
 * 图解直播
 */
public class MyImgLive {
}
