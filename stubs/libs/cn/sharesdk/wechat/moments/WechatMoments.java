/*
 * Stand-in for the ShareSDK WeChat moments platform (WechatMoments): its NAME, see Platform for what it does.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}
}
