/*
 * Stand-in for a ShareSDK platform (Platform). No sign-in or sharing service can be reached,
 * so authorize() signs in a fixed account derived from the platform name (id "<name>_<hash>",
 * name "<name>用户", avatar under download/avatar/ of the server that the skzq.server property
 * names, none when it is unset) and share() takes the content as sent. Both report to the
 * PlatformActionListener on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** true 表示不用客户端授权 */
	public void SSOSetting(boolean disable) {
		ssoDisabled = disable;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		String key = name.toLowerCase(Locale.US);
		String server = System.getProperty("skzq.server");
		String icon = server == null || server.length() == 0 ? ""
				: server + "/SKZQ/download/avatar/" + key + ".png";
		db.set(String.format(Locale.US, "%s_%08x", key, name.hashCode()), name + "用户", icon);
		complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/** 分享：内容原样收下，完成后回调 */
	public void share(HashMap<String, Object> params) {
		complete(ACTION_SHARE, new HashMap<String, Object>(params));
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onComplete(Platform.this, action, res);
				}
			}
		});
	}
}
