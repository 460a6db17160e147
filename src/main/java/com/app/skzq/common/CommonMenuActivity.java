/*
 * Base activity for the five main tab screens. onCreate binds the shared header and footer views,
 * configures the menu drawer that a subclass supplies, and makes each footer tab log a page visit
 * and then bring its screen forward. getData follows the same request flow as the other base
 * classes: connectivity check, map copied into AjaxParams, POST, then updateUI or updateUINoData
 * tagged with whichTask. onKeyDown adds a press-back-twice exit driven by isExit and a timer.
 */
package com.app.skzq.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.activity.MainCircleActivity;
import com.app.skzq.activity.MainFoundActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.MainMatchActivity;
import com.app.skzq.activity.MainPersonalActivity;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.Localxml;
import com.app.skzq.view.LoadingDialog;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.menudrawer.MenuDrawer;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CommonMenuActivity extends FragmentActivity {

	/**
	 * Must be assigned by the subclass before it calls super.onCreate, because onCreate configures
	 * it right away and would throw on null.
	 */
	protected MenuDrawer mMenuDrawer;
	// 公用头数据
	protected TextView title_tv;
	protected ImageView homeTitle_iv;
	// 赛事菜单栏
	protected LinearLayout matchTitle_ll;
	protected TextView matchTitleSchedule_tv;
	protected TextView matchTitleData_tv;
	// 公用菜单图标控件
	protected LinearLayout home_ll;
	protected ImageView home_iv;
	protected LinearLayout match_ll;
	protected ImageView match_iv;
	protected LinearLayout circle_ll;
	protected ImageView circle_iv;
	protected LinearLayout found_ll;
	protected ImageView found_iv;
	protected LinearLayout personal_ll;
	protected ImageView personal_iv;
	// 2秒的时间
	private Timer exitTimer = new Timer();
	// 退出标记等于false
	Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// As with mMenuDrawer, the subclass's layout must be in place before this call, or the
		// view lookups return null and the setOnClickListener calls below throw.
		super.onCreate(savedInstanceState);
		// 公用头数据
		title_tv = (TextView) findViewById(R.id.commonMenuHead_title_tv);
		homeTitle_iv = (ImageView) findViewById(R.id.commonMenuHead_homeTitle_iv);
		// 赛事菜单栏
		matchTitle_ll = (LinearLayout) findViewById(R.id.commonMenuHead_matchTitle_ll);
		matchTitleSchedule_tv = (TextView) findViewById(R.id.commonMenuHead_matchTitleSchedule_tv);
		matchTitleData_tv = (TextView) findViewById(R.id.commonMenuHead_matchTitleData_tv);
		// 公用菜单图标控件
		home_ll = (LinearLayout) findViewById(R.id.commonMenuFoot_home_ll);
		match_ll = (LinearLayout) findViewById(R.id.commonMenuFoot_match_ll);
		circle_ll = (LinearLayout) findViewById(R.id.commonMenuFoot_circle_ll);
		found_ll = (LinearLayout) findViewById(R.id.commonMenuFoot_found_ll);
		personal_ll = (LinearLayout) findViewById(R.id.commonMenuFoot_personal_ll);
		home_iv = (ImageView) findViewById(R.id.commonMenuFoot_home_iv);
		match_iv = (ImageView) findViewById(R.id.commonMenuFoot_match_iv);
		circle_iv = (ImageView) findViewById(R.id.commonMenuFoot_circle_iv);
		found_iv = (ImageView) findViewById(R.id.commonMenuFoot_found_iv);
		personal_iv = (ImageView) findViewById(R.id.commonMenuFoot_personal_iv);
		// 初始化Menu
		mMenuDrawer.setMenuView(R.layout.main_menu);
		// 设定阴影尺寸
		mMenuDrawer.setDropShadowSize(0);
		// 设定Menu在SLIDE时的大小
		mMenuDrawer.setMenuSize((int) (WelcomeActivity.screenWidth * 0.618));
		// 设置触摸模式为无
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		mMenuDrawer.setSlideDrawable(R.drawable.commonmenu_head_left);
		// 设定抽屉时导航显示
		mMenuDrawer.setDrawerIndicatorEnabled(true);
		// 事件
		// 首页
		home_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The visit is logged before navigating, but the post is not awaited, so the
				// switch happens at once whatever the statistics call returns.
				pageVisit("资讯");
				Intent intent = new Intent(CommonMenuActivity.this,
						MainHomeActivity.class);
				// REORDER_TO_FRONT brings an already running instance of the target screen to the
				// top instead of stacking a new one, so repeated tab taps do not pile up copies.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		// 比赛
		match_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageVisit("赛事");
				Intent intent = new Intent(CommonMenuActivity.this,
						MainMatchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		// 圈子
		circle_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageVisit("圈子");
				Intent intent = new Intent(CommonMenuActivity.this,
						MainCircleActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		// 发现
		found_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageVisit("发现");
				Intent intent = new Intent(CommonMenuActivity.this,
						MainFoundActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		// 个人
		personal_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageVisit("个人");
				Intent intent = new Intent(CommonMenuActivity.this,
						MainPersonalActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}

	LoadingDialog dialog;

	protected void getData(Context activity, String url,
			Map<String, String> paramer, final int whichTask,
			final boolean isDialogShow) {
		if (isConnected(CommonMenuActivity.this)) {

			if (isDialogShow && (dialog == null || !dialog.isShowing())) {
				// A dialog still showing from an earlier call is reused, so the callbacks,
				// which dismiss whatever this field holds, never lose one on screen.
				dialog = new LoadingDialog(CommonMenuActivity.this);
			}
			AjaxParams params = new AjaxParams();
			// 参数不为空
			if (paramer != null) {
				Iterator<Entry<String, String>> iter = paramer.entrySet()
						.iterator();

				Map.Entry<String, String> entry;
				while (iter.hasNext()) {
					entry = iter.next();
					params.put(entry.getKey(), entry.getValue());
				}
			}
			HttpUtils.http().post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						if (t != null && !t.toString().isEmpty()) {
							updateUI(whichTask, t.toString());

							if (isDialogShow) {
								dialog.dismiss();
							}
						} else {
							updateUINoData(whichTask);

							if (isDialogShow) {
								dialog.dismiss();
							}
							System.out.println(whichTask + "---t==null:"
									+ (t == null) + "---isEmpty():"
									+ (t != null && t.toString().isEmpty()));
						}
					} catch (Exception e) {
						updateUINoData(whichTask);

						if (isDialogShow) {
							dialog.dismiss();
						}
						e.printStackTrace();
						System.out.println(whichTask
								+ "---CommonMenu-catch异常:" + String.valueOf(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failure reaches the subclass only as updateUINoData(whichTask); errorNo
					// and strMsg are dropped.
					updateUINoData(whichTask);

					if (isDialogShow) {
						dialog.dismiss();
					}
				}
			});
		} else {

			// Offline, the dialog field is not touched: a dialog still showing from an earlier
			// request stays until that request's callback dismisses it.
			updateUINoData(whichTask);
			Toast.makeText(CommonMenuActivity.this, "没有网络连接，请检查后再试",
					Toast.LENGTH_LONG).show();
		}
	}

	// 更新UI
	protected void updateUI(int whichTask, String result) {

	}

	// 如果返回结果为空则执行的方法
	protected void updateUINoData(int whichTask) {

	}

	/** 检查网络 */
	private boolean isConnected(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isConnected();
	}

	// pv统计
	final void pageVisit(String pageName) {
		// Each tab tap sends DEVICETYPE "0", the value stored locally under "imei", and the tab's
		// page name; both callbacks only call super, so the reply and any failure are ignored.
		AjaxParams params = new AjaxParams();
		params.put("DEVICETYPE", "0");
		params.put("NUMBER", Localxml.search(CommonMenuActivity.this, "imei"));

		params.put("PAGENAME", pageName);
		HttpUtils.http().post(ApiUrls.buildUrl("statistic_setPageVisit"),
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	// 2秒钟内连续按两次返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit through ApplicationUtil.exit(). A press at 0 ms
		// sets isExit and shows the hint, and a second press at 1500 ms exits; a press at 2500 ms
		// instead finds isExit reset by the timer and starts the cycle again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				ApplicationUtil.exit();
			} else {
				isExit = true;
				exitTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Runs on the Timer's thread, not the UI thread.
						isExit = false;
					}
				}, 2000);
				Toast.makeText(CommonMenuActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Every key, back included, returns false without calling super.onKeyDown.
		return false;
	}
}
