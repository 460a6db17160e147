/*
 * Stand-in for the ShareSDK Sina Weibo platform (SinaWeibo): its NAME, see Platform for what it does.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}
}
