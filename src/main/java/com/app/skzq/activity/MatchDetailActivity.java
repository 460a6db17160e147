/*
 * Shows one match: a header with team logos, names, league and round, the score and a state
 * button, plus a ViewPager of three fragments (live events, formation, data) switched by three tab
 * labels. The match comes from the "match" intent extra and is kept in the static field match,
 * which GetMatchById replaces on each successful POST to match_getMatchById. A finished match
 * (state 2) is fetched once. For other states a daemon Timer fetches it at once and then every 30
 * seconds, until a reply reports state 2 or the activity is destroyed. Each successful reply
 * updates the score and state label and asks the fragments to reload.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TMatch;
import com.app.skzq.fragment.MatchDetailDataFragment;
import com.app.skzq.fragment.MatchDetailFormationFragment;
import com.app.skzq.fragment.MatchDetailLiveFragment;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 比赛详情界面
 */
public class MatchDetailActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * Copied from the intent's match in initView; onCreate uses it to choose between a single
	 * fetch and the timer. States handled here: 0 not started, 1 live, 2 finished.
	 */
	private int easyMatchState;
	/**
	 * True until the first successful reply, which alone loads the formation fragment and
	 * dismisses the loading dialog.
	 */
	boolean firstLoad = true;
	// 比赛信息
	public static TMatch match;
	// 定时刷新比赛信息
	Timer timer;
	// 初始化Timer的时候就设置task立即执行 每隔 30 秒执行一次
	private TimerTask task = new TimerTask() {
		// Runs on the Timer's own background thread each time the schedule fires, not on the UI
		// thread.
		public void run() {
			GetMatchById();
		}
	};

	MatchDetailLiveFragment matchActionFragment;
	MatchDetailFormationFragment formationFragment; // 阵容
	MatchDetailDataFragment dataFragment;

	// Fragment的ViewPager里的集合
	private List<Fragment> myFragmentList;

	private ViewPager viewPager;

	private TextView matchAction_text, formation_text, data_text;

	TextView score_text, state_text;

	/**
	 * Created in onCreate and dismissed after the first successful reply or on an error.
	 */
	LoadingDialog dialog;

	/**
	 * Handed back to ToastUtils.showToast and replaced by its result on each error toast.
	 */
	Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_detail);

		dialog = new LoadingDialog(this);

		// 重获取赛事信息
		match = (TMatch) getIntent().getSerializableExtra("match");

		// initView must run before the branch below because it is what sets easyMatchState from
		// match.
		initView();
		// 比赛已结束时只请求一次，否则启动定时器
		if (easyMatchState == 2) {
			// For state 2 one fetch is enough and timer stays null, which the reply handler and
			// onDestroy check; any other state starts the daemon Timer below with no delay and a
			// 30000 ms period.
			GetMatchById();
		} else {
			// 初始化Timer
			timer = new Timer(true);
			// schedule方法先等待指定的 delay 然后再按设定的循环频率 period 过来执行任务
			timer.schedule(task, 0, 30000);
		}
	}

	/**
	 * Reads everything from the static match, so match must already be set from the intent.
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.matchDetail_viewPager);
		matchAction_text = (TextView) findViewById(R.id.matchDetail_matchAction_text);
		formation_text = (TextView) findViewById(R.id.matchDetail_formation_text);
		data_text = (TextView) findViewById(R.id.matchDetail_data_text);

		score_text = (TextView) findViewById(R.id.matchDetail_score_text);
		ImageView homeTeamLogo_image = (ImageView) findViewById(R.id.matchDetail_homeTeamLogo_image);
		ImageView awayTeamLogo_image = (ImageView) findViewById(R.id.matchDetail_awayTeamLogo_image);
		TextView league = (TextView) findViewById(R.id.matchDetail_league_text);
		TextView homeTeam = (TextView) findViewById(R.id.matchDetail_homeTeam_text);
		TextView awayTeam = (TextView) findViewById(R.id.matchDetail_awayTeam_text);
		state_text = (TextView) findViewById(R.id.matchDetail_state_text);
		// Tapping the state label opens the live streams for a live match that has living names,
		// or the highlights page for a finished match with a video address; otherwise nothing
		// happens. It reads match at tap time, so data refreshed by GetMatchById is used.
		state_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 直播
				if (match.getState() == 1) {
					if (match.getLivingName() != null
							&& match.getLivingName().length() > 0) {
						Intent i = new Intent(MatchDetailActivity.this,
								LivingDialogActivity.class);
						i.putExtra("livingNames", match.getLivingName());
						i.putExtra("livingUrls", match.getLivingUrl());
						// 设置activity单例显示
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(i);
					}
				}
				if (match.getState() == 2) {
					if (match.getVideo() != null && match.getVideo().length() > 0) {
						// 当有录像地址时
						Intent i = new Intent(MatchDetailActivity.this,
								WebViewActivity.class);
						i.putExtra("url", match.getVideo());
						i.putExtra("type", "比赛集锦");
						// 设置activity单例显示
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(i);
					}
				}

			}
		});
		findViewById(R.id.matchDetail_return_image).setOnClickListener(this);

		// --设置文本信息---
		// 设置队伍Logo
		DownloadPicUtils.getTeamLogo(match.getLogoAddress(), homeTeamLogo_image);
		DownloadPicUtils.getTeamLogo(match.getToLogoAddress(),
				awayTeamLogo_image);

		matchAction_text.setOnClickListener(this);
		formation_text.setOnClickListener(this);
		data_text.setOnClickListener(this);

		// Only states 0, 1 and 2 change the header; other values leave state_text and score_text
		// as the layout defines them.
		easyMatchState = match.getState();
		switch (easyMatchState) {
		case 0:
			state_text.setText("未开始");
			state_text.setBackgroundResource(R.drawable.score_gray);
			break;
		case 1:
			// A null side is left out of the score, e.g. score 2 with toScore null shows "2 - ".
			Integer score = match.getScore();
			Integer toScore = match.getToScore();
			StringBuilder sb = new StringBuilder();
			if (score != null)
				sb.append(score);
			sb.append(" - ");
			if (toScore != null)
				sb.append(toScore);
			score_text.setText(sb.toString());
			state_text.setText("直播中");
			state_text.setBackgroundResource(R.drawable.score_yellow);
			break;
		case 2:
			Integer score1 = match.getScore();
			Integer toScore1 = match.getToScore();
			StringBuilder sb1 = new StringBuilder();
			if (score1 != null)
				sb1.append(score1);
			sb1.append(" - ");
			if (toScore1 != null)
				sb1.append(toScore1);
			score_text.setText(sb1.toString());
			break;
		}
		// Rounds are appended as 第N轮 when present, so leagueName L with rounds 5 gives L第5轮; with
		// no league name the label keeps its layout text.
		if (match.getLeagueName() != null
				&& !match.getLeagueName().isEmpty()) {
			String rounds = match.getRounds();
			if (rounds != null && !rounds.isEmpty()) {
				league.setText(match.getLeagueName() + "第" + rounds + "轮");
			}else{
				league.setText(match.getLeagueName());
			}
		}
		if (match.getTeamName() != null
				&& !match.getTeamName().isEmpty()) {
			homeTeam.setText(match.getTeamName());
		}
		if (match.getToTeamName() != null
				&& !match.getToTeamName().isEmpty()) {
			awayTeam.setText(match.getToTeamName());
		}

		// 初始化Fragment集合
		myFragmentList = new ArrayList<Fragment>();

		// The list order fixes the page indexes used by onClick and the page listener: 0 live
		// events, 1 formation, 2 data.
		matchActionFragment = new MatchDetailLiveFragment();
		formationFragment = new MatchDetailFormationFragment();
		dataFragment = new MatchDetailDataFragment();

		myFragmentList.add(matchActionFragment);
		myFragmentList.add(formationFragment);
		myFragmentList.add(dataFragment);

		viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);

	}

	/**
	 * 将所有标签重置为未选中样式
	 */
	private void ClearSelection() {
		// 所有背景颜色为白色
		matchAction_text.setBackgroundColor(ColorUtils.WHITE);
		// Called first by onPageSelected so that only the newly selected tab keeps the highlight
		// colours.
		formation_text.setBackgroundColor(ColorUtils.WHITE);
		data_text.setBackgroundColor(ColorUtils.WHITE);
		// 所有文字颜色为主色
		matchAction_text.setTextColor(ColorUtils.MAIN_COLOR);
		formation_text.setTextColor(ColorUtils.MAIN_COLOR);
		data_text.setTextColor(ColorUtils.MAIN_COLOR);
		// 设置Text存在的状态
		matchAction_text.setClickable(true);
		formation_text.setClickable(true);
		data_text.setClickable(true);

	}

	/**
	 * 刷新单个比赛
	 */
	final void GetMatchById() {
		// --上传赛事ID--
		AjaxParams params = new AjaxParams();
		// The match id is posted as MATCHID; on success the reply's DATA is parsed into a TMatch
		// that replaces the static match.
		params.put("MATCHID", match.getMatchId());
		// --请求服务器数据返回参数为Json--》实体
		HttpUtils.http().post(ApiUrls.buildUrl("match_getMatchById"), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// --装载成实体，从Data下获取--
						ReturnData data = JSON.parseObject(t.toString(),
								ReturnData.class);

						// A reply with no RETURN_CODE is handled like a failed code: the toast and
						// dialog dismissal happen only while match is null, so a failed periodic
						// refresh after data exists just prints the code.
						if (data.getRETURN_CODE() != null) {
							/* 结果码处理 */
							switch (data.getRETURN_CODE()) {
							/* 成功时处理 */
							case "0001":
								/* 数据实体转换 */
								match = JSON.parseObject(data.getDATA(),
										TMatch.class);
								// 当状态为2时，关闭定时器
								if (match.getState() == 2) {
									// timer is null when the screen opened on a finished match,
									// hence the check; cancelling ends the periodic fetches once
									// the match is reported finished.
									if (timer != null) {
										timer.cancel();
									}
								}
								// The score is shown for live and finished matches, not for state
								// 0, with the same null handling as initView.
								if (match.getState() != 0) {
									Integer score = match.getScore();
									Integer toScore = match.getToScore();
									StringBuilder sb = new StringBuilder();
									if (score != null)
										sb.append(score);
									sb.append(" - ");
									if (toScore != null)
										sb.append(toScore);
									score_text.setText(sb.toString());
								}
								// 直播
								if (match.getState() == 1) {
									// Once a reply carries living names, the state label turns
									// into the video button that the click handler in initView
									// acts on.
									if (match.getLivingName() != null
											&& match.getLivingName().length() > 0) {
										state_text.setText("视频直播");
										state_text
												.setBackgroundResource(R.drawable.livingbtn);
									}
								}
								// 集锦
								if (match.getState() == 2) {
									if (match.getVideo() != null
											&& match.getVideo().length() > 0) {
										// 当有录像地址时
										state_text.setText("比赛集锦");
										state_text
												.setBackgroundResource(R.drawable.livingbtn);
										state_text.setVisibility(View.VISIBLE);
									}
								}
								// The live fragment reloads on every reply, the data fragment only
								// after its own firstLoad has become false, and the formation
								// fragment only on the first reply.
								matchActionFragment.DataInit();
								if (!dataFragment.firstLoad) {
									dataFragment.InitData();
								}
								if (firstLoad) {
									formationFragment.InitData();
									dialog.dismiss();
									firstLoad = false;
								}
								break;
							/* 失败时处理 */
							default:
								if (match == null) {
									dialog.dismiss();
									mToast = ToastUtils.showToast(mToast,
											"出现问题,请重试", MatchDetailActivity.this);
								}
								/* 返回错误代码 */
								System.out.println("RETURN_CODE():"
										+ data.getRETURN_CODE());
							}
						} else {
							if (match == null) {
								dialog.dismiss();
								mToast = ToastUtils.showToast(mToast, "出现问题,请重试",
										MatchDetailActivity.this);
							}
							System.out.println("RETURN_CODE():null");
						}
					}

					/* 错误处理 */
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Unlike a failed return code, a network failure always dismisses and
						// toasts, because dialog is set in onCreate before any request.
						if (dialog != null) {
							dialog.dismiss();
							mToast = ToastUtils.showToast(mToast, "出现问题,请重试",
									MatchDetailActivity.this);
						}
						System.out.println("errorNo:" + errorNo);
					}
				});
	}

	/**
	 * Tab labels only move the pager; the page listener then restyles the tabs, so clicks and
	 * swipes share one path.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.matchDetail_return_image:
			finish();
			break;
		case R.id.matchDetail_matchAction_text:
			viewPager.setCurrentItem(0);
			break;
		case R.id.matchDetail_formation_text:
			viewPager.setCurrentItem(1);
			break;
		case R.id.matchDetail_data_text:
			viewPager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}

	/**
	 * viewpager适配器
	 * 
	 */
	private class MyFragmentAdapter extends FragmentPagerAdapter {
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return myFragmentList.get(i);
		}

		@Override
		public int getCount() {
			return myFragmentList.size();
		}

		/**
		 * Returns the default PagerAdapter result, POSITION_UNCHANGED, so existing fragment pages
		 * are kept when the data set changes.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	/**
	 * viewpager监听器
	 * 
	 */
	private class MyOnPageChangeListener implements OnPageChangeListener {

		// 当新的页面被选中时调用
		public void onPageSelected(int index) {

			ClearSelection();
			// 设置选中标签样式
			switch (index) {
			// Selecting page 0 also calls DataInit, so the live events reload each time that page
			// is shown.
			case 0:
				matchAction_text.setClickable(true);
				matchAction_text.setBackgroundColor(ColorUtils.MAIN_COLOR);
				matchAction_text.setTextColor(ColorUtils.WHITE);
				matchActionFragment.DataInit();
				break;
			case 1:
				formation_text.setClickable(true);
				formation_text.setBackgroundColor(ColorUtils.MAIN_COLOR);
				formation_text.setTextColor(ColorUtils.WHITE);
				break;
			case 2:
				data_text.setClickable(true);
				data_text.setBackgroundColor(ColorUtils.MAIN_COLOR);
				data_text.setTextColor(ColorUtils.WHITE);
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the periodic fetch so the Timer thread does not keep sending requests after the
		// screen is gone; timer is null when only a single fetch was made.
		if (timer != null) {
			timer.cancel();
		}

	}

	/**
	 * MobclickAgent session timing resumes here and pauses in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}
}
