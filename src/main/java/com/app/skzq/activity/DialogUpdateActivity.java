/*
 * Asks whether to download an update: the download button finishes with result code 1, the other
 * button finishes with no result set, and touches outside the window do not close it.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.app.skzq.R;

/**
 * 版本更新对话框：立即下载返回结果码1，以后再说不设结果
 */
public class DialogUpdateActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		//点击窗口之外无法取消
		setFinishOnTouchOutside(false);
		findViewById(R.id.dialogUpdate_ok_btn).setOnClickListener(this);
		findViewById(R.id.dialogUpdate_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialogUpdate_ok_btn) {
			setResult(1);
		}
		finish();
	}
}
