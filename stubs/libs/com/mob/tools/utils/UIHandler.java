/*
 * Stand-in for the mob tools UI handler (UIHandler): delivers a message to the given
 * Handler.Callback on the main thread.
 */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	private UIHandler() {
	}

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		Message msg = Message.obtain();
		msg.what = what;
		return sendMessage(msg, callback);
	}

	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
