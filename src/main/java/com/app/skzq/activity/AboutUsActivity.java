/*
 * Shows the static "关于我们" page with the shared title bar and reports its visits and pauses to
 * Umeng analytics.
 */
package com.app.skzq.activity;

import android.os.Bundle;

import com.app.skzq.R;
import com.app.skzq.common.CommonActivity;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends CommonActivity {
	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		 // The layout is set before super.onCreate, and the inherited title field is used only
		 // after that call.
		 setContentView(R.layout.activity_aboutus);
		 super.onCreate(savedInstanceState);
		 
		 commonTitle_title_tv.setText("关于我们");//设置标题
	 }
	 @Override
	 public void onResume() {
		    super.onResume();
		    MobclickAgent.onPageStart("关于我们"); //统计页面
		    MobclickAgent.onResume(this);
		}
	 @Override
	 public void onPause() {
		    super.onPause();
		    MobclickAgent.onPageEnd("关于我们");
		    MobclickAgent.onPause(this);
		}
}
