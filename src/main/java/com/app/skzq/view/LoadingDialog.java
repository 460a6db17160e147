/*
 * A titleless dialog that shows the loading layout on a transparent window background. It displays
 * itself from the constructor and stays open on touches outside, until code dismisses it or the
 * back key cancels it.
 */
package com.app.skzq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.app.skzq.R;

/**
 * 加载等待框: 创建即显示, 请求结束后由调用者dismiss()
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		show();
	}
}
