/*
 * Shows a short toast and returns it. Passing that return value back in on the next call reuses
 * the same Toast and only swaps its text. show is an alias for showToast.
 */
package com.app.skzq.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示: 复用同一个 Toast, 连续提示时只换文字, 不排队
 */
public class ToastUtils {

	public static Toast showToast(Toast toast, String text, Context context) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
		return toast;
	}

	public static Toast show(Toast toast, String text, Context context) {
		return showToast(toast, text, context);
	}
}
