/*
 * Stand-in for the ShareSDK action listener (PlatformActionListener): a Platform reports the
 * end of a sign-in or a share here.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
