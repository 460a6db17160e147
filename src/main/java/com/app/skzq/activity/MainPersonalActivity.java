/*
 * Shows the personal tab of the main drawer screen: the signed-in user's avatar, name, summary and
 * masked phone number, plus rows for binding a phone, collections, about, cache clearing and
 * checking for a newer app version. onCreate builds the drawer and finds the views. onResume fills
 * them from WelcomeActivity.USER only while the static UpdatePersonal flag is set, and clears the
 * flag afterwards. Rows that need an account open LoginRegisterActivity when USER is null. The
 * version check goes out through the inherited getData with request code 1 and comes back through
 * updateUI or updateUINoData. There the server version is compared with HttpUtils.APPVERSION, and
 * ApkUpdater may be called.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.common.CommonMenuActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ApkUpdater;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainPersonalActivity extends CommonMenuActivity implements
		OnClickListener {

	protected void onCreate(Bundle savedInstanceState) {
		// The drawer is attached and given this layout before super.onCreate runs, and initView
		// afterwards looks up views in that layout; personal_ll and personal_iv used there are
		// inherited fields.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
				Position.LEFT);
		mMenuDrawer.setContentView(R.layout.activity_main_personal);
		super.onCreate(savedInstanceState);
		// Replaced by each newly created instance, so it refers to the one created last.
		instance = this;
		// 添加Activity,之后退出方便
		ApplicationUtil.addActivity(this);
		initView();

		// Set after initView so the first onResume fills the profile views; onResume clears it
		// again.
		UpdatePersonal = true;
	}

	private CircleImageView headPortrait_ci;
	private TextView userName_tv, tel_tv, summary_tv, version_tv;

	/**
	 * Wires the row clicks to onClick and keeps references to the text and image views that
	 * onResume later fills from USER.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// 禁用"个人"按钮点击，高亮
		personal_ll.setClickable(false);
		personal_iv
				.setImageResource(R.drawable.maintab_personal_selected);

		findViewById(R.id.personal_portrait_rl).setOnClickListener(this);
		headPortrait_ci = (CircleImageView) findViewById(R.id.mainPersonal_headPortrait_ci);
		userName_tv = (TextView) findViewById(R.id.mainPersonal_userName_tv);
		summary_tv = (TextView) findViewById(R.id.mainPersonal_summary_tv);
		tel_tv = (TextView) findViewById(R.id.personal_tel_tv);

		findViewById(R.id.personal_binding_rl).setOnClickListener(this);
		findViewById(R.id.personal_update_rl).setOnClickListener(this);
		findViewById(R.id.personal_clear_rl).setOnClickListener(this);
		findViewById(R.id.personal_collect_rl).setOnClickListener(this);
		findViewById(R.id.personal_feedback_rl).setOnClickListener(this);

		version_tv = (TextView) findViewById(R.id.personal_version_tv);
	}

	/**
	 * Runs the superclass handling first, then acts only on request code 1, the version check
	 * started from the update row.
	 */
	@Override
	protected void updateUI(int code, String json) {
		super.updateUI(code, json);
		switch (code) {
		// 检查更新
		case 1:
			ReturnData data = JSON.parseObject(json, ReturnData.class);
			// ----若请求成功----
			switch (data.getRETURN_CODE()) {
			// 0001表示请求成功
			case "0001":
				break;
			default:
				/* 请求失败处理 */
				Toast.makeText(this, "查看版本失败", Toast.LENGTH_SHORT).show();

				/* 返回错误代码 */
				System.out.println("getRETURN_CODE():" + data.getRETURN_CODE());
				// Returning here skips the version comparison, so a failed reply never leads to a
				// download.
				return;
			}
			/* 接收返回数据 */
			String newestVersion = data.getDATA();

			// The current version is HttpUtils.APPVERSION, also shown in the toast below and in
			// onResume. Each part is compared as a number: server "2.3.0" matches
			// the first part and has a larger second part (2 < 3), so the download starts; server
			// "3.0.0" starts it at the first check.
			String nowVersionOne[] = HttpUtils.APPVERSION.split("\\.");
			String newestVersionOne[] = newestVersion.split("\\.");

			// If either version has fewer than three dot-separated parts or a part that is not an
			// integer, parsing throws and the catch only prints the trace, so neither a toast nor
			// a download follows.
			try {
				int NOW_VERSION_One = Integer.parseInt(nowVersionOne[0]);
				int NOW_VERSION_Two = Integer.parseInt(nowVersionOne[1]);
				int NOW_VERSION_Three = Integer.parseInt(nowVersionOne[2]);

				int NEW_VERSION_One = Integer.parseInt(newestVersionOne[0]);
				int NEW_VERSION_Two = Integer.parseInt(newestVersionOne[1]);
				int NEW_VERSION_Three = Integer.parseInt(newestVersionOne[2]);

				// A download starts only when the server is strictly newer at the first part that
				// differs; equal versions or an older server reach the up-to-date toast, e.g.
				// current 2.3.1 against server 2.3.0 fails all three tests (2<2, 3<3, 1<0).
				if (NOW_VERSION_One < NEW_VERSION_One) {
					ApkUpdater.downloadLatestApk(this);
				} else {
					if (NOW_VERSION_Two < NEW_VERSION_Two
							&& NOW_VERSION_One == NEW_VERSION_One) {
						ApkUpdater.downloadLatestApk(this);
					} else {
						if (NOW_VERSION_Three < NEW_VERSION_Three
								&& NOW_VERSION_Two == NEW_VERSION_Two && NOW_VERSION_One == NEW_VERSION_One) {
							ApkUpdater.downloadLatestApk(this);
						} else {
							Toast.makeText(this, "当前 " + HttpUtils.APPVERSION + " 为最新版本",
									Toast.LENGTH_SHORT).show();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
	}

	/**
	 * Shows the same failure toast as a bad return code when the superclass reports request code 1
	 * without data.
	 */
	@Override
	protected void updateUINoData(int code) {
		super.updateUINoData(code);
		switch (code) {
		case 1:
			Toast.makeText(this, "查看版本失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Kept as a field so the delayed Runnable of the clear-cache row can dismiss it.
	 */
	LoadingDialog dialog;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// --点击跳转---
		case R.id.personal_portrait_rl:
			// Signed out goes to login/registration, signed in to the profile editor;
			// REORDER_TO_FRONT brings an existing instance of the target forward instead of
			// stacking a new one.
			if (WelcomeActivity.USER == null) {
				intent = new Intent(this, LoginRegisterActivity.class);
			} else {
				intent = new Intent(this, InformationEditorActivity.class);
			}
			// 设置activity单例显示
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		// ---绑定手机---
		case R.id.personal_binding_rl:
			// A signed-in user who already has a phone number gets no action; only a null or empty
			// number opens the binding screen.
			if (WelcomeActivity.USER != null) {
				if (WelcomeActivity.USER.getTel() == null
						|| WelcomeActivity.USER.getTel().isEmpty()) {
					intent = new Intent(this, BindingTelActivity.class);
					// 设置activity单例显示
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			} else {
				intent = new Intent(this, LoginRegisterActivity.class);
				// 设置activity单例显示
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			break;
		case R.id.personal_collect_rl:
			// Collections need an account, so without USER the login screen opens instead.
			if (WelcomeActivity.USER != null) {
				intent = new Intent(this, MyPostActivity.class);
				intent.putExtra("type", "我的收藏");
			} else {
				intent = new Intent(this, LoginRegisterActivity.class);
			}
			// 设置activity单例显示
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		// --关于我们----
		case R.id.personal_feedback_rl:
			intent = new Intent(this, AboutUsActivity.class);
			// 设置activity单例显示
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		// --清除缓存----
		case R.id.personal_clear_rl:
			// The Handler is created on the UI thread, so the Runnable also runs there and may
			// dismiss the dialog and show a toast; it fires after 2 * 1000 = 2000 ms.
			dialog = new LoadingDialog(this);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					dialog.dismiss();
					Toast.makeText(MainPersonalActivity.this, "清除完毕",
							Toast.LENGTH_SHORT).show();
				}
			}, 2 * 1000);

			break;
		// --检查更新---
		case R.id.personal_update_rl:
			// Request code 1 here is the value updateUI and updateUINoData switch on.
			this.getData(this, ApiUrls.buildUrl("user_getAppVersion"), null, 1,
					true);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page started here is ended in onPause, pairing the MobclickAgent page timing for
		// this tab.
		MobclickAgent.onPageStart("个人");

		MobclickAgent.onResume(this); // 统计时长

		// Profile views refresh only while UpdatePersonal is true, so coming back without the flag
		// set leaves them as they were.
		if (UpdatePersonal) {

			version_tv.setText(HttpUtils.APPVERSION);

			if (WelcomeActivity.USER != null) {
				// 获取头像信息，进入界面或修改个人信息时候执行。
				DownloadPicUtils.START = System.currentTimeMillis();
				DownloadPicUtils.getUserHeadPortrait(
						WelcomeActivity.USER.getImgAddress(), headPortrait_ci);
				userName_tv.setText(WelcomeActivity.USER.getName());
				// A null or empty summary hides the line instead of leaving an empty row.
				if (WelcomeActivity.USER.getSummary() == null
						|| WelcomeActivity.USER.getSummary().isEmpty()) {
					summary_tv.setVisibility(View.GONE);
				} else {
					summary_tv.setText(WelcomeActivity.USER.getSummary());
					summary_tv.setVisibility(View.VISIBLE);
				}
				String tel = WelcomeActivity.USER.getTel();
				if (tel != null && !tel.isEmpty()) {
					// Keeps the first three characters and those from index 7 on, e.g. 13812345678
					// becomes 138****5678; a null or empty number leaves tel_tv unchanged.
					tel_tv.setText(tel.substring(0, 3) + "****"
							+ tel.substring(7, tel.length()));
				}
			}
			// Cleared whether or not a user is signed in, so later resumes skip the refresh until
			// the flag is set again.
			UpdatePersonal = false;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人");
		MobclickAgent.onPause(this); // 统计时长

	}

	// 个人页实例
	public static MainPersonalActivity instance = null;

	/**
	 * Public and static so other screens can request a profile refresh on the next onResume;
	 * onCreate sets it for the first display.
	 */
	public static boolean UpdatePersonal;
}
