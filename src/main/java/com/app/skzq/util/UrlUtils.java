package com.app.skzq.util;

/**
 * 请求的URL, 与 ApiUrls 同一套接口名
 */
public class UrlUtils {

	public static String getUrl(String api) {
		return ApiUrls.buildUrl(api);
	}
}
