/*
 * Publishes a new post to a circle: the title's right button sends the title and the HTML-escaped
 * content, wrapped in a styled paragraph, together with the circle id from the starting intent.
 * Only blank content is rejected locally; the title may be empty. Server code 0001 sets result 1
 * and closes the screen, while any other code, or a call to updateUINoData, leaves it open with a
 * toast.
 */
package com.app.skzq.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 圈子发帖: extras postbarid, postbarname. 发布成功后 setResult(1), MainCircleActivity 据此刷新.
 */
public class ReleaseActivity extends CommonActivity {
	EditText title_et = null;
	EditText content_et = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.release);
		super.onCreate(savedInstanceState);
		title_et = (EditText) findViewById(R.id.release_title_et);
		content_et = (EditText) findViewById(R.id.release_content_et);

		commonTitle_title_tv.setText(getIntent().getStringExtra("postbarname"));
		commonTitle_right_tv.setText("发布");
		commonTitle_right_tv.setVisibility(View.VISIBLE);
		commonTitle_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPost();
			}
		});
	}

	/** 发帖, 内容不能为空 */
	private void sendPost() {
		String content = content_et.getText().toString();
		// trim makes whitespace-only content count as empty, so content of three spaces is
		// rejected.
		if (content.trim().equals("")) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", WelcomeActivity.USER.getUserId());
		map.put("POSTBARID", getIntent().getStringExtra("postbarid"));
		map.put("TITLE", title_et.getText().toString());
		// 与回复相同的P标签形式, 帖子内容在网页中显示
		map.put("CONTENT", "<p style='color:#646464;font-size:14px;line-height:1.5'>"
				+ TextUtils.htmlEncode(content) + "</p>");
		// The content was escaped with htmlEncode, so a<b is sent as a&lt;b inside the paragraph;
		// this request is task 1.
		getData(this, ApiUrls.buildUrl("post_postPublishForCircle"), map, 1, true);
	}

	@Override
	protected void updateUI(int whichTask, String result) {
		if (whichTask == 1) {
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			if (returnData.getRETURN_CODE().equals("0001")) {
				Toast.makeText(this, "发帖成功", Toast.LENGTH_SHORT).show();
				// setResult must come before finish so the caller receives code 1.
				setResult(1);
				finish();
			} else {
				Toast.makeText(this, "发帖失败,请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void updateUINoData(int whichTask) {
		// Every task that reaches this path shows the failure toast, and the screen stays open so
		// the user can retry.
		Toast.makeText(this, "发帖失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("发帖");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发帖");
		MobclickAgent.onPause(this);
	}
}
