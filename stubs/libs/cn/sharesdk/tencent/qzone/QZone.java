/*
 * Stand-in for the ShareSDK QQ zone platform (QZone): its NAME, see Platform for what it does.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone() {
		super(NAME);
	}
}
