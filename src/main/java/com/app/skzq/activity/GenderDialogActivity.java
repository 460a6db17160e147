/*
 * Returns the chosen gender: the boy button gives result code 1 with extra 男, and any other click,
 * which here can only be the girl button, gives code 2 with 女.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.skzq.R;

/**
 * 选择性别对话框：男返回结果码1，女返回结果码2，extra "gender"为性别文字
 */
public class GenderDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gender);
		findViewById(R.id.genderDialog_boy_btn).setOnClickListener(this);
		findViewById(R.id.genderDialog_girl_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.genderDialog_boy_btn) {
			setResult(1, new Intent().putExtra("gender", "男"));
		} else {
			setResult(2, new Intent().putExtra("gender", "女"));
		}
		finish();
	}
}
