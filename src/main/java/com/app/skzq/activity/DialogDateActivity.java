/*
 * Dialog that returns the date picked in a DatePicker as a formatted string extra; the OK button
 * sets result code 1, while any other click just closes it with the default cancelled result.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.app.skzq.R;
import com.app.skzq.util.DateFormatUtils;

import java.util.GregorianCalendar;

/**
 * 选择日期对话框：确定返回结果码1，extra "date"为yyyy-MM-dd
 */
public class DialogDateActivity extends Activity implements View.OnClickListener {

	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date);
		datePicker = (DatePicker) findViewById(R.id.dialogDate_datePicker);
		findViewById(R.id.dialogDate_ok_btn).setOnClickListener(this);
		findViewById(R.id.dialogDate_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialogDate_ok_btn) {
			// DatePicker months are zero-based like GregorianCalendar's, so the values pass
			// straight through; month index 2 means March in both.
			String date = DateFormatUtils.getDateString(new GregorianCalendar(datePicker.getYear(),
					datePicker.getMonth(), datePicker.getDayOfMonth()).getTime());
			setResult(1, new Intent().putExtra("date", date));
		}
		finish();
	}
}
