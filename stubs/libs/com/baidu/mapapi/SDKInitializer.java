/*
 * Stand-in for the Baidu map SDK's initializer (SDKInitializer). There is no map engine
 * here to load, so initialize(Context) has nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
