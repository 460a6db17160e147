/*
 * Creates a fresh FinalHttp client on every call, preset with headers that carry the app version
 * and the platform type.
 */
package com.app.skzq.util;

import net.tsz.afinal.FinalHttp;

public class HttpUtils {
	/** app版本 */
	public static final String APPVERSION = "2.2.3";

	public static FinalHttp http() {
		FinalHttp http = new FinalHttp();
		http.addHeader("version", APPVERSION); // 设置app版本
		http.addHeader("type", "android"); // 设置类型
		return http;
	}

}
