/*
 * Shows a fixed list of report reasons as a single-choice list with a text box below it, and posts
 * the chosen reason to the report_publish API. onCreate builds one unchecked ReportInfo per entry
 * in data and hands the list to ReportAdapter. The item click listener keeps exactly one entry
 * checked and records its text in report. The title bar's right button sends report, the footer
 * text, the intent's touserid and postid, and the current user id. updateUI then picks a toast
 * from the reply's return code.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.ReportAdapter;
import com.app.skzq.bean.ReportInfo;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 举报内容
 * 
 */
public class ReportActivity extends CommonActivity {

	Intent it;
	ReportAdapter adapter = null;
	/**
	 * Order matters: the click handler treats index 6, the last entry, as the one that reveals the
	 * footer text box.
	 */
	String[] data = { "广告", "重复", "色情低俗", "与事实不符", "内容格式有误", "文章疑似抄袭",
			"其他问题" };// 不要动
	List<ReportInfo> mlist = null;
	ListView listview = null;
	View footview = null;
	EditText et = null;
	/**
	 * Stays empty until an item is clicked, so submitting before any choice sends an empty REPORT.
	 */
	String report = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.report);
		super.onCreate(savedInstanceState);

		it = getIntent();
		listview = (ListView) findViewById(R.id.listview);
		footview = getLayoutInflater().inflate(R.layout.report_list_foot, null);
		et = (EditText) footview.findViewById(R.id.et);

		mlist = new ArrayList<ReportInfo>();
		for (int i = 0; i < data.length; i++) {
			ReportInfo ri = new ReportInfo();
			ri.setIsChecked("0");
			ri.setReportText(data[i]);
			mlist.add(ri);
		}

		adapter = new ReportAdapter(ReportActivity.this, mlist);
		// The footer is added as not selectable, so taps on it don't reach the item listener and
		// position stays within 0 to 6.
		listview.addFooterView(footview, null, false);
		listview.setAdapter(adapter);

		commonTitle_title_tv.setText("举报文章内容");
		commonTitle_right_tv.setText("提交");
		commonTitle_right_tv.setVisibility(View.VISIBLE);

		// 选中的事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 变颜色
				for (int i = 0; i < mlist.size(); i++) {
					mlist.get(i).setIsChecked("0");
				}
				mlist.get(position).setIsChecked("1");
				if (position == 6) {
					et.setVisibility(View.VISIBLE);
					// 跳到最后
					listview.setSelection(listview.getBottom());

				} else {
					et.setVisibility(View.GONE);
				}
				report = mlist.get(position).getReportText();
				adapter.notifyDataSetChanged();

			}
		});

		// 提交
		commonTitle_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("TOUSERID", it.getStringExtra("touserid"));
				map.put("POSTID", it.getStringExtra("postid"));
				map.put("REPORT", report);
				map.put("CONTENT", et.getText().toString());
				if (WelcomeActivity.USER == null) {
					map.put("USERID", "");
				} else {
					map.put("USERID", WelcomeActivity.USER.getUserId());
				}
				// The type 1 passed here matches the only case that updateUI handles.
				getData(ReportActivity.this, ApiUrls.buildUrl("report_publish"),
						map, 1, true);

			}
		});

	}

	@Override
	protected void updateUI(int type, String response) {
		switch (type) {
		case 1:

			ReturnData data = JSON.parseObject(response, ReturnData.class);
			// 0001 shows a success toast and closes the screen; 0002 asks the user to log in and
			// keeps the form open; any other code shows the network toast.
			if (data.getRETURN_CODE().equals("0001")) {
				Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else if (data.getRETURN_CODE().equals("0002")) {
				Toast.makeText(ReportActivity.this, "请登录再举报",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ReportActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
			break;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("举报");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("举报");
		MobclickAgent.onPause(this);
	}

}
