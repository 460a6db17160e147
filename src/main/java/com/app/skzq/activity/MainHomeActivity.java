/*
 * Runs the home screen inside a left menu drawer: a horizontal strip of channel tabs above a
 * ViewPager of MainHomeFragment pages. onCreate first shows two fixed tabs, then requests the
 * channel list (request code 1) and the app version (request code 2) through getData, and updateUI
 * handles both responses. The channel response is stored through ChannelManage, and the user's
 * channels are read back into the static userChannelList. The tabs and one fragment per channel
 * are then rebuilt from that list, so tab i and page i always refer to the same entry. Tab clicks
 * move the pager, and page changes call selectTab, which keeps the strip in step with the pager.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.ConcernFragmentPagerAdapter;
import com.app.skzq.bean.ChannelItem;
import com.app.skzq.bean.ChannelManage;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TNavigation;
import com.app.skzq.common.CommonMenuActivity;
import com.app.skzq.fragment.MainHomeFragment;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ApkUpdater;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.view.ColumnHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainHomeActivity extends CommonMenuActivity {

	/** 当前页卡编号 */
	private int columnSelectIndex = 0;

	/**
	 * Static, so the tab click listeners and pageListener reach the same pager that initView
	 * looked up.
	 */
	public static ViewPager viewPager;
	/** 每个栏目项的宽度 */
	private int mItemWidth = 0;
	/** 左阴影部分 */
	private ImageView shadeLeft_image;
	private ImageView shadeRight_image;
	/** ColumnHorizontalScrollView中的LinearLayout */
	LinearLayout navigationBar_linear;
	private LinearLayout more_linear;
	private RelativeLayout column_relative;
	/**
	 * Holds one fragment per entry of userChannelList. myAdapter was given this same list, so
	 * initFragment clears and refills it in place rather than replacing it.
	 */
	private ArrayList<Fragment> myFragmentList = null;
	private List<TNavigation> channelData = null;
	private ColumnHorizontalScrollView columnHorizontalScrollView;

	private Typeface typeface_r;
	private ConcernFragmentPagerAdapter myAdapter = null;

	private ImageView more_channel;

	/**
	 * Set in onCreate to the most recently created instance; being public and static, it can be
	 * reached without a reference to the activity.
	 */
	public static MainHomeActivity instance;

	/* 用户栏目列表 */
	public static ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	public static final int CHANNELREQUEST = 1;// 标记请求码
	public static final int CHANNELRESULT = 10;// 标记结果码
	public static boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The drawer is attached and given this layout before super.onCreate runs, and header
		// fields such as home_ll are used only after it returns.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
				Position.LEFT);
		mMenuDrawer.setContentView(R.layout.activity_main_top);
		super.onCreate(savedInstanceState);
		instance = this;
		ApplicationUtil.addActivity(this);
		home_ll.setClickable(false);
		title_tv.setVisibility(View.GONE);
		homeTitle_iv.setVisibility(View.VISIBLE);
		home_iv.setImageResource(R.drawable.maintab_home_selected);
		// For example, a 1080 px wide screen gives 1080 / 5.4 = 200 px per tab, so about five tabs
		// fit at once.
		mItemWidth = (int) (WelcomeActivity.screenWidth / 5.4); // 一个Item宽度为屏幕的1/5.4
		typeface_r = Typeface.createFromAsset(getAssets(),
				"fonts/PingFangRegular.ttf");
		initView();
		// initFragment() fills this list and hands it to myAdapter when the channel response
		// arrives, so both must be non-null by then.
		myFragmentList = new ArrayList<Fragment>();
		channelData = new ArrayList<TNavigation>();
		myAdapter = new ConcernFragmentPagerAdapter(getSupportFragmentManager(),
				myFragmentList);
		// Sends the version request with code 2. Its answer may open DialogUpdateActivity with
		// request code 6.
		toastNewVersion();
		more_channel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_channel = new Intent(MainHomeActivity.this,
						ChannelActivity.class);
				// onActivityResult matches this request code and reloads the channels only when
				// the result is CHANNELRESULT.
				startActivityForResult(intent_channel, CHANNELREQUEST);
			}
		});
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.fragmentMainConcern_viewpager);
		columnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mainConcern_columnHorizontalScrollView);
		navigationBar_linear = (LinearLayout) findViewById(R.id.mainConcern_navigationBar_linear);
		more_linear = (LinearLayout) findViewById(R.id.mainConcern_more_linear);
		column_relative = (RelativeLayout) findViewById(R.id.concern_column_relative);
		shadeLeft_image = (ImageView) findViewById(R.id.mainConcern_shadeLeft_image);
		shadeRight_image = (ImageView) findViewById(R.id.mainConcern_shadeRight_image);
		more_channel = (ImageView) findViewById(R.id.more_channel);
		// The two fixed tabs stay on screen until the channel response arrives and initTabColumn
		// replaces them.
		initTabTwo();
		setChangelView();
	}

	/**
	 * 当栏目项发生变化时候调用
	 * */
	private void setChangelView() {
		GetAllChannel();
	}

	/**
	 * 初始化默认的两个栏目
	 * */
	private void initTabTwo() {
		// Clearing first means a later rebuild never appends to old tabs.
		navigationBar_linear.removeAllViews();
		String channelName[] = { "推荐", "订阅" };
		columnHorizontalScrollView.setParam(MainHomeActivity.this,
				WelcomeActivity.screenWidth, navigationBar_linear,
				shadeLeft_image, shadeRight_image, more_linear, column_relative);
		for (int i = 0; i < channelName.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(MainHomeActivity.this);
			columnTextView.setTextAppearance(MainHomeActivity.this,
					R.style.top_category_scroll_view_item_text);
			columnTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			columnTextView.setBackgroundResource(R.drawable.radio_button_bg);
			columnTextView.setGravity(Gravity.CENTER);
			// The view id equals the tab's position, matching its index in the strip.
			columnTextView.setId(i);
			columnTextView.setTypeface(typeface_r);
			columnTextView.setText(channelName[i]);
			columnTextView.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			// columnSelectIndex starts at 0, so the first tab is highlighted unless selectTab has
			// since moved it.
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			navigationBar_linear.addView(columnTextView, i, params);
		}
	}

	/**
	 * 初始化栏目导航
	 * */
	private void initTabColumn() {
		navigationBar_linear.removeAllViews();
		int count = userChannelList.size();
		columnHorizontalScrollView.setParam(MainHomeActivity.this,
				WelcomeActivity.screenWidth, navigationBar_linear,
				shadeLeft_image, shadeRight_image, more_linear, column_relative);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(MainHomeActivity.this);
			columnTextView.setTextAppearance(MainHomeActivity.this,
					R.style.top_category_scroll_view_item_text);
			columnTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			columnTextView.setBackgroundResource(R.drawable.radio_button_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setId(i);
			columnTextView.setTypeface(typeface_r);
			columnTextView.setText(userChannelList.get(i).getName());
			columnTextView.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			// Walks the strip and selects only the clicked view. The matching child index is used
			// as the pager page, which works because tabs and fragments come from the same list in
			// the same order.
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < navigationBar_linear.getChildCount(); i++) {
						View localView = navigationBar_linear.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
						} else {
							localView.setSelected(true);
							viewPager.setCurrentItem(i);
						}
					}
				}
			});
			navigationBar_linear.addView(columnTextView, i, params);
		}
		// Called after the tabs are built, so the number of pages equals the number of tabs.
		initFragment();
	}

	/**
	 * 初始化fragement
	 * */
	private void initFragment() {
		viewPager.removeAllViews();
		myFragmentList.clear();// 清空
		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			// Passes the fragment's position in userChannelList, so each page can look up its own
			// channel.
			data.putInt("which_channel", i);
			MainHomeFragment newfragment = new MainHomeFragment();
			newfragment.setArguments(data);
			myFragmentList.add(newfragment);
		}
		// The adapter is set again on each rebuild, and notifyDataSetChanged makes the pager pick
		// up the refilled list.
		viewPager.setAdapter(myAdapter);
		viewPager.addOnPageChangeListener(pageListener);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * 选择的Column里面的Tab
	 * */
	final void selectTab(int tab_postion) {
		// Scrolls so the chosen tab's centre lands at the screen centre. For example, a tab at
		// left 600 with width 200 on a 1080 px screen gives 600 + 100 - 540 = 160.
		columnSelectIndex = tab_postion;
		for (int i = 0; i < navigationBar_linear.getChildCount(); i++) {
			View checkView = navigationBar_linear.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			int scrollX = left + width / 2 - WelcomeActivity.screenWidth / 2;
			columnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < navigationBar_linear.getChildCount(); j++) {
			View checkView = navigationBar_linear.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * Does the same reload as a CHANNELRESULT return: the channels are requested again and the
	 * pager goes back to page 0.
	 */
	public void refresh() {
		viewPager.removeAllViews();
		setChangelView();
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CHANNELREQUEST:
				if (resultCode == CHANNELRESULT) {
					viewPager.removeAllViews();
					setChangelView();
					viewPager.setCurrentItem(0);
				}
				break;
			// Code 6 is the request code used when updateUI opens DialogUpdateActivity. A result
			// of 1 starts the APK download.
			case 6: // 版本更新对话框
				if (resultCode == 1) {
					ApkUpdater.downloadLatestApk(this);
				}
				break;
		}
		// Every request code also reaches the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 获取所有栏目数据 **/
	private void GetAllChannel() {
		HashMap<String, String> params = new HashMap<>();
		// Only page 1 of the channel list is requested.
		params.put("PAGENO", "1");
		// Request code 1 sends the response to the channel branch of updateUI.
		getData(this, ApiUrls.buildUrl("user_getAllNavigation"), params, 1, false);
	}

	private void toastNewVersion() {
		getData(this, ApiUrls.buildUrl("user_getAppVersion"), null, 2, false);

	}

	@Override
	protected void updateUI(int requestCode, String content) {
		if (requestCode == 1) {
			ReturnData returnData = JSON.parseObject(content, ReturnData.class);
			// Any other return code leaves the current tabs and pages as they are.
			if (returnData.getRETURN_CODE().equals("0001")) {
				channelData = JSON.parseArray(returnData.getDATA(), TNavigation.class);
				// The fetched navigation items are stored first, so that the following
				// getUserChannel call reads the user's channel list from ChannelManage.
				ChannelManage.addList(channelData);
				userChannelList = ChannelManage.getManage(
						ApplicationUtil.getApp().getSQLHelper()).getUserChannel();
				for (int i = 0; i < userChannelList.size(); i++) {
					// The first two entries get channel id "0". Each later entry takes the content
					// of the navigation item with the same name. If several items match, the last
					// one wins, and if none match, the id is left unchanged.
					if (i == 0 || i == 1) {
						userChannelList.get(i).setChannelId("0");
					} else {
						for (int j = 0; j < channelData.size(); j++) {
							if (userChannelList.get(i).getName()
									.equals(channelData.get(j).getName())) {
								userChannelList.get(i).setChannelId(channelData.get(j).getContent());
							}
						}
					}
				}
				initTabColumn();
			}
		} else if (requestCode == 2) {
			ReturnData returnData = JSON.parseObject(content, ReturnData.class);
			if (returnData.getRETURN_CODE().equals("0001")) {
				// The dot is escaped because split takes a regular expression.
				String[] newVersions = returnData.getDATA().split("\\.");
				// The installed version, HttpUtils.APPVERSION, is compared part by part with the server's.
				// For example, server "2.3.0" has the same major and a higher minor, so the update
				// dialog opens.
				String[] oldVersions = HttpUtils.APPVERSION.split("\\.");

				// If either version has fewer than three parts or a part is not a number, the
				// exception is caught and no dialog opens.
				try {
					int oldV1 = Integer.parseInt(oldVersions[0]);
					int oldV2 = Integer.parseInt(oldVersions[1]);
					int oldV3 = Integer.parseInt(oldVersions[2]);
					int newV1 = Integer.parseInt(newVersions[0]);
					int newV2 = Integer.parseInt(newVersions[1]);
					int newV3 = Integer.parseInt(newVersions[2]);

					// A higher part counts only when every part before it is equal. So installed
					// 1.2.5 against server 1.2.4 opens nothing, while 1.2.5 against 2.0.0 opens
					// the dialog.
					if (oldV1 < newV1) {
						startActivityForResult(
								new Intent(MainHomeActivity.this, DialogUpdateActivity.class), 6);
					} else {
						if (oldV2 < newV2 && oldV1 == newV1) {
							startActivityForResult(new Intent(MainHomeActivity.this,
									DialogUpdateActivity.class), 6);
						} else {
							if (oldV3 < newV3 && oldV2 == newV2 && oldV1 == newV1) {
								startActivityForResult(new Intent(MainHomeActivity.this,
										DialogUpdateActivity.class), 6);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * ViewPager切换监听方法
	 * */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			viewPager.setCurrentItem(position);
			// Highlights and centres the tab for the page the user swiped to.
			selectTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking for the analytics agent, paired with onPageEnd in onPause under the same
		// page name.
		MobclickAgent.onPageStart("首页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
		MobclickAgent.onPause(this);
	}
}
