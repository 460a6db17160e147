/*
 * Runs a sign-in screen for an event with a start and end date, built from the TFind, TSign,
 * optional TUserSign and nowTime extras. initView builds one calendar cell per event day, works
 * out the current streak from the user's "|"-separated sign string, and asks for the matches on
 * one date. Each getData call carries an id (1 sign-in, 2 matches, 3 topic, 4 follow state), and
 * its reply returns to updateUI or updateUINoData under the same id. Tapping sign-in fetches
 * network time on a worker thread and posts message 1 to the handler, which checks the event
 * window before sending request 1. The topic button fires lookups 3 and 4, and jumpState counts
 * how many have finished; when it reaches 2, message 2 opens the group list. signStrSp, continuous
 * and getOfIntegral are shared with the calendar adapter, which re-reads them on every rebind.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.MySignin;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TEasyMatch;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TPostBar;
import com.app.skzq.bean.TSign;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.bean.TUserSign;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.LoadingDialog;
import com.app.skzq.view.NoScrollGridView;
import com.app.skzq.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * @Description 签到
 */
@SuppressLint("InflateParams")
public class SignInActivity extends CommonActivity implements View.OnClickListener {
	private NoScrollGridView calendar_nsGrid;
	private NoScrollListView match_nsList;
	private TextView continuous_text;
	TextView matchDate_tv;
	LinearLayout signIn_linear;
	private ImageView signIn_image;
	Toast mToast;
	/**
	 * Supplies the league id, post bar id, the tier string of "days#points" entries, the per-day
	 * label summary and the single-day points.
	 */
	TSign sign;
	/**
	 * Null when the user has no record yet; a successful sign-in creates it in updateUI.
	 */
	TUserSign userSign;//用户签到表
	/**
	 * One entry per event day from start to end inclusive; a calendar position indexes both this
	 * list and signStrSp.
	 */
	List<MySignin> ms_list;
	TFind find;
	/**
	 * Shared by all calendar cells, so each cell compares its month with the previously bound
	 * cell's month.
	 */
	private String lastMonth;
	private MatchAdapter matchAdapter;//赛程list适配器
	/**
	 * Replaced on every successful match reply; stays null until the first one.
	 */
	List<TEasyMatch> matchArray;//赛程集合
	private TPostBar postBar;
	String matchDate;
	/**
	 * Computed once in initView and incremented after a successful sign-in.
	 */
	private int continuous = 0;//连续签到
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The window check uses the freshly fetched nowTime. Outside the window the button
				// is enabled again, because onClick disabled it before starting the thread.
				if (nowTime < find.getStartDate().getTime()) {
					signIn_linear.setClickable(true);
					mToast = ToastUtils.showToast(mToast, "活动未开始,敬请期待", SignInActivity.this);
				}else if(nowTime > find.getEndDate().getTime()){
					signIn_linear.setClickable(true);
					mToast = ToastUtils.showToast(mToast, "活动已结束,请期待我们下次活动", SignInActivity.this);
				}else {
					// 签到
					if (signInMap == null) {
						// Built on the first tap and reused afterwards, so its values are those of
						// the first tap.
						signInMap = new HashMap<String, String>();
						signInMap.put("USERID", WelcomeActivity.USER.getUserId());
						signInMap.put("SIGNID", sign.getSignId());
						signInMap.put("STARTDATE", DateFormatUtils.getDateTimeSecondsString(find.getStartDate()));
						signInMap.put("ENDDATE", DateFormatUtils.getDateTimeSecondsString(find.getEndDate()));
					}
					// Request id 1; its reply is handled in updateUI case 1.
					getData(SignInActivity.this, ApiUrls.buildUrl("sign_updateUserIntegral"), signInMap, 1, true);
				}
				break;
			case 2:// 跳转相关话题
				// Closes the loading dialog that onClick created for this jump.
				dialog.dismiss();
				// Reset so the next tap counts its two lookups from zero again.
				jumpState = 0;
				Intent barIntent = new Intent(SignInActivity.this, GroupListActivity.class);
				barIntent.putExtra("name", postBar.getPostBarName());
				barIntent.putExtra("postbarid", sign.getPostBarId());
				barIntent.putExtra("postbarname", postBar.getPostBarName());
				startActivity(barIntent);
				break;

			}
		}
	};
	HashMap<String, String> signInMap = null;
	/**
	 * -1 until onCreate reads the extra; also -1 if the extra is missing.
	 */
	long nowTime = -1;
	private String date;
	/**
	 * Nonzero only after a successful sign-in during this visit; the back handlers return userSign
	 * to the caller only in that case.
	 */
	int getOfIntegral = 0;//获得积分数
	private String attention;//是否已关注
	private CalendarAdapter calendarAdapter;
	private String deservedIntegral;//当天应得积分(如果连续签到则为额外积分)
	/**
	 * Counts finished lookups out of two, the topic lookup and the follow lookup; skipped lookups
	 * are counted directly in onClick.
	 */
	private int jumpState = 0;//跳转状态
	private HashMap<String, String> circleMap;
	private Button circle_btn;
	private HashMap<String, String> joinMap;
	private LoadingDialog dialog;
	HashMap<String, String> matchMap;
	/**
	 * One entry per event day from the start: "1" means signed and "0" means not. It can be
	 * shorter than ms_list.
	 */
	private String[] signStrSp;
	private String signStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_signin);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// find and sign are dereferenced without checks below, so both extras must be present;
		// userSign may be absent.
		find = (TFind) intent.getSerializableExtra("find");
		sign = (TSign) intent.getSerializableExtra("sign");
		userSign = (TUserSign) intent.getSerializableExtra("userSign");
		nowTime = intent.getLongExtra("nowTime", -1);
		// Seeded from getDayBefore on the start date, because the loop in initView advances date
		// with getDayAfter before each use.
		date = DateFormatUtils.getDayBefore(DateFormatUtils.getDateString(find.getStartDate()));
		initView();
	}

	private void initView() {
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("签到");
		TextView explain_tv = (TextView) findViewById(R.id.signIn_explain_tv);
		calendar_nsGrid = (NoScrollGridView) findViewById(R.id.signIn_calendar_nsGrid);
		match_nsList = (NoScrollListView)findViewById(R.id.signIn_match_nsList);
		signIn_linear = (LinearLayout) findViewById(R.id.signIn_signIn_linear);
		signIn_image = (ImageView) findViewById(R.id.signIn_signIn_image);
		continuous_text = (TextView) findViewById(R.id.signIn_continuous_text);
		circle_btn = (Button)findViewById(R.id.signIn_circle_btn);
		matchDate_tv=(TextView)findViewById(R.id.signIn_matchDate_tv);
		// Clamps the first match date to the event window: before the start it shows the start
		// date, after the end it shows the end date, otherwise it shows the date of nowTime.
		if(nowTime < find.getStartDate().getTime()){
			matchDate = DateFormatUtils.getDateString(find.getStartDate());
		}else if(nowTime > find.getEndDate().getTime()){
			matchDate = DateFormatUtils.getDateString(find.getEndDate());
		}else {
			matchDate = DateFormatUtils.getDateString(new Date(nowTime));
		}
		matchMap = new HashMap<String,String>();
		matchMap.put("LEAGUEID", sign.getLeagueId());
		matchMap.put("MATCHDATE", matchDate);
		// Request id 2 at startup is sent with the last argument false; later calendar taps pass
		// true.
		getData(SignInActivity.this, ApiUrls.buildUrl("match_getMatchWithSign"), matchMap, 2, false);
		matchDate_tv.setText(matchDate);//赛程日期
		circle_btn.setOnClickListener(this);
		// split takes a regex, so the pipe is escaped. Each piece has the form "days#points", for
		// example "3#5".
		String[] integralSP = sign.getContinuityIntegral().split("\\|");// 各连续签到天数的积分
		// Indexed by day offset from the start; missing or empty pieces leave a cell without a
		// label.
		String[] flagSP = sign.getDateSummary().split("\\|");// 存储日期对应的赛程简称

		ms_list = new ArrayList<>();
		// The difference in days, not the number of days. With a start on the 10th and an end on
		// the 12th, days is 2 and the loop below builds 3 cells.
		int days = Days.daysBetween(new DateTime(DateFormatUtils.getFormatDate(find.getStartDate())),
				new DateTime(DateFormatUtils.getFormatDate(find.getEndDate()))).getDays();// 活动持续天数
		// Negative before the start and larger than days after the end; other code uses it as the
		// index of today's slot in signStrSp.
		int todayIndex = Days.daysBetween(new DateTime(DateFormatUtils.getFormatDate(find.getStartDate())),
				new DateTime(DateFormatUtils.getFormatDate(new Date(nowTime)))).getDays();// 活动开始日期和当前日期间隔天数
		for (int i = 0; i <= days; i++) {
			MySignin signin = new MySignin();
			date = DateFormatUtils.getDayAfter(date);
			// The date string is read as year, month and day separated by "-".
			String[] split = date.split("-");
			signin.setYears(split[0]);
			signin.setMonth(split[1]);
			signin.setDay(split[2]);
			if (i < flagSP.length && !flagSP[i].isEmpty()) {
				signin.setFlag(flagSP[i]);
			}
			ms_list.add(signin);
		}
		if (userSign != null) {
			signStr = userSign.getSign();
			signStrSp = signStr.split("\\|");// 签到状态
			// The streak counts backwards from today's slot. A "0" today is skipped, because today
			// can still be signed, but any earlier "0" ends the count. Example: "1|1|0|1|1|0" with
			// todayIndex = 5 skips index 5, counts indexes 4 and 3, then stops at 2, so continuous = 2.
			if (signStrSp.length > todayIndex) {
				// When todayIndex is negative the loop body never runs, so the streak stays 0.
				for (int i = todayIndex; i >= 0; i--) {
					if (signStrSp[i].equals("1")) {
						continuous++;
					} else if (i == todayIndex) {
						continue;
					} else {
						break;
					}
				}
			}
		}
		// Builds the tier text. "3#5|7#10" becomes "连续签到3天额外+5积分、7天+10积分".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < integralSP.length; i++) {
			String[] split = integralSP[i].split("#");// 其中一个连续签到需要累计的天数
			if (i == 0) {
				builder.append("连续签到" + split[0] + "天额外+" + split[1] + "积分");// 第一段特殊处理(开头不加"、")
			} else {
				builder.append("、" + split[0] + "天+" + split[1] + "积分");// 以"、"分割
			}
			// Picks the tier that signing today would complete. With continuous = 2 and a tier
			// "3#5", deservedIntegral becomes "5"; if no tier matches it stays null.
			if (continuous + 1 == Integer.parseInt(split[0])) {
				deservedIntegral = split[1];
			}
		}
		explain_tv.setText(builder.toString());
		signIn_linear.setOnClickListener(this);// 签到
		// Passes userSign back with result code 1 only when points were earned in this visit, so
		// the caller sees the updated sign string.
		commonTitle_back_iv.setOnClickListener(new View.OnClickListener() {// 返回抽奖页
			public void onClick(View v) {
				if (getOfIntegral != 0) {
					Intent mIntent = new Intent(SignInActivity.this,
							LuckyDrawActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					mIntent.putExtra("userSign", userSign);
					setResult(1, mIntent);
				}
				finish();
			}
		});

		// 日历
		calendarAdapter = new CalendarAdapter(todayIndex);
		// The adapter keeps the todayIndex from this call for as long as the activity lives.
		calendar_nsGrid.setAdapter(calendarAdapter);
		calendar_nsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击查看当天赛程
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						MySignin signin = ms_list.get(arg2);
						// Rebuilds the date from the split parts of that cell and reuses matchMap,
						// so only MATCHDATE changes.
						matchDate = signin.getYears()+"-"+signin.getMonth()+"-"+signin.getDay();
						matchMap.put("MATCHDATE", matchDate);
						matchDate_tv.setText(matchDate);
						getData(SignInActivity.this, ApiUrls.buildUrl("match_getMatchWithSign"), matchMap, 2, true);
					}
				});
		//赛程点击,进入赛程详情
		match_nsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SignInActivity.this,MatchDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The list's position matches matchArray's index, because MatchAdapter reads
				// matchArray directly.
				intent.putExtra("match", matchArray.get(arg2));
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void updateUI(int id, String result) {
		super.updateUI(id, result);
		// id is the request id given to getData.
		switch (id) {
		case 1:// 签到
			ReturnData signReply = JSON.parseObject(result, ReturnData.class);
			switch (signReply.getRETURN_CODE()) {
			case "0001":
				JSONObject object = JSON.parseObject(signReply.getDATA());
				// Integer.parseInt throws if "integral" is missing or not an integer string.
				getOfIntegral = Integer.parseInt(object.getString("integral"));// 获积分
				WelcomeActivity.USER.setIntegral(WelcomeActivity.USER.getIntegral() + getOfIntegral);// 更新用户积分
				// 刮刮卡
				List<TUserCard> cards = JSON.parseArray(object.getString("card"), TUserCard.class);
				if (cards==null||cards.size()==0) {
					System.out.println("签到:card-null");
				}else {
					Intent intent = new Intent(SignInActivity.this, DialogLuckDrawCardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					for (int i=0;i<cards.size();i++) {
						TUserCard card = cards.get(i);
						intent.putExtra("card"+i, card);
					}
					startActivity(intent);
				}
				// This is recomputed from nowTime, which the click handler refreshed from network
				// time. It can differ from the todayIndex used in initView.
				int todayIndex = Days.daysBetween(new DateTime(DateFormatUtils.getFormatDate(find.getStartDate())), new DateTime(DateFormatUtils.getFormatDate(new Date(nowTime)))).getDays();
				StringBuilder builder = new StringBuilder();
				// With no earlier record, this builds zeros up to today plus a "1" for today.
				// Example: todayIndex = 2 gives "0|0|1|". The trailing "|" is harmless because
				// String.split drops trailing empty strings.
				if (userSign == null) {
					userSign = new TUserSign();
					for (int i = 0; i <= todayIndex; i++) {
						if (i != todayIndex) {
							builder.append("0" + "|");
						} else {
							builder.append("1" + "|");
						}
					}
					signStrSp = builder.toString().split("\\|");
				} else {
					// An existing record without a slot for today is first padded with "0" up to
					// today. The whole string is then rebuilt with a trailing "|".
					if (signStrSp.length <= todayIndex) {// 补齐到今天
						// Example: a length of 3 with todayIndex 5 copies to length 6 and fills
						// indexes 3 to 5 with "0".
						int had = signStrSp.length;
						signStrSp = Arrays.copyOf(signStrSp, todayIndex + 1);
						Arrays.fill(signStrSp, had, todayIndex + 1, "0");
					}
					// After the padding this always holds. Example: "1|0" with todayIndex 2 pads
					// to [1,0,0], sets index 2 and rebuilds "1|0|1|".
					if (signStrSp.length > todayIndex) {
						signStrSp[todayIndex] = "1";
						for (int i = 0; i < signStrSp.length; i++) {
							builder.append(signStrSp[i] + "|");
						}
					}
				}
				// The adapter reads continuous when it rebinds, so it must change before the
				// refresh.
				continuous++;// 更新连续签到天数
				// The rebind now finds "1" at today's slot and shows the earned points from
				// getOfIntegral.
				calendarAdapter.notifyDataSetChanged();// 更新日历
				// 更新签到视图
				signIn_linear.setBackgroundResource(R.drawable.signin_already_btn);
				signIn_image.setImageResource(R.drawable.signin_already_icon);
				// 提示
				mToast = ToastUtils.showToast(mToast, "签到成功", SignInActivity.this);
				// The cells read signStrSp, which was already updated, so setting the string after
				// the refresh does not affect them; this string is what goes back to the caller on
				// exit.
				userSign.setSign(builder.toString());// 更新签到状态
				break;
			case "0022":
				// Each failure branch enables the button again, so the user can retry.
				signIn_linear.setClickable(true);
				// 提示
				mToast = ToastUtils.showToast(mToast, "活动未开始", SignInActivity.this);
				break;
			case "0023":
				signIn_linear.setClickable(true);
				// 提示
				mToast = ToastUtils.showToast(mToast, "活动已结束", SignInActivity.this);
				break;
			case "0028":
				signIn_linear.setClickable(true);
				// 提示
				mToast = ToastUtils.showToast(mToast, "今天已签到", SignInActivity.this);
				break;
			default:
				signIn_linear.setClickable(true);
				// 提示
				mToast = ToastUtils.showToast(mToast, "签到失败", SignInActivity.this);
				System.out.println("RETURN_CODE():"+signReply.getRETURN_CODE());
				break;
			}
			break;
		case 2://赛程数据
			ReturnData matchReply = JSON.parseObject(result, ReturnData.class);
			switch(matchReply.getRETURN_CODE()){
			case "0001":
				matchArray = JSON.parseArray(matchReply.getDATA(), TEasyMatch.class);
				
				// The adapter is created only on the first successful reply, so matchArray is set
				// before getCount runs.
				if(matchAdapter == null){
					matchAdapter = new MatchAdapter();
					match_nsList.setAdapter(matchAdapter);
				}else{
					matchAdapter.notifyDataSetChanged();
				}
				
				if(matchArray.size()==0){
					mToast = ToastUtils.showToast(mToast, "当天无赛程", SignInActivity.this);
				}
				break;
			default:
				// Clears only when the adapter exists; before the first success matchArray is
				// still null.
				if(matchAdapter != null){
					matchArray.clear();
					matchAdapter.notifyDataSetChanged();
				}
				mToast = ToastUtils.showToast(mToast, "获取赛程失败,请重试", SignInActivity.this);
				System.out.println("RETURN_CODE():"+matchReply.getRETURN_CODE());
				break;
			}
			break;
		case 3:// 跳转话题--查找相关话题
			ReturnData postBarReply = JSON.parseObject(result, ReturnData.class);
			// Counted whether or not the lookup succeeded, so the second reply to arrive decides
			// the outcome.
			jumpState++;
			switch(postBarReply.getRETURN_CODE()){
			case "0001":
				postBar = JSON.parseObject(postBarReply.getDATA(), TPostBar.class);
				// On success the jump waits until the follow lookup has also finished.
				if(jumpState == 2){
					handler.sendEmptyMessage(2);
				}
				break;
			default:
				// A failed topic lookup that arrives second ends the jump with a toast.
				if(jumpState == 2){
					dialog.dismiss();
					mToast = ToastUtils.showToast(mToast, "获取相关话题失败", SignInActivity.this);
					jumpState = 0;
				}
				System.out.println("RETURN_CODE():"+postBarReply.getRETURN_CODE());
				break;
			}
			break;
		case 4:// 跳转话题--查找关注
			ReturnData followReply = JSON.parseObject(result, ReturnData.class);
			jumpState++;
			switch (followReply.getRETURN_CODE()) {
			// All three branches set attention and then run the same check: when both lookups are
			// done, a null postBar means the topic lookup failed.
			case "0011":
				attention = "yes";
				if(jumpState == 2){
					if(postBar == null){
						dialog.dismiss();
						mToast = ToastUtils.showToast(mToast, "获取相关话题失败", SignInActivity.this);
						jumpState = 0;
					}else{
						handler.sendEmptyMessage(2);
					}
				}
				break;
			case "0001":
				attention = "no";
				if(jumpState == 2){
					if(postBar == null){
						dialog.dismiss();
						mToast = ToastUtils.showToast(mToast, "获取相关话题失败", SignInActivity.this);
						jumpState = 0;
					}else{
						handler.sendEmptyMessage(2);
					}
				}
				break;
			default:
				attention = "no";
				if(jumpState == 2){
					if(postBar == null){
						dialog.dismiss();
						mToast = ToastUtils.showToast(mToast, "获取相关话题失败", SignInActivity.this);
						jumpState = 0;
					}else{
						handler.sendEmptyMessage(2);
					}
				}
				break;
			}
			break;
		}
	}

	
	
	@Override
	protected void updateUINoData(int id) {
		// Mirrors the failure paths of updateUI for the same request ids.
		super.updateUINoData(id);
		switch (id) {
		case 1:
			signIn_linear.setClickable(true);
			mToast = ToastUtils.showToast(mToast, "签到失败", this);
			break;
		case 2:
			if(matchAdapter != null){
				matchArray.clear();
				matchAdapter.notifyDataSetChanged();
			}
			mToast = ToastUtils.showToast(mToast, "获取赛程失败", SignInActivity.this);
			break;
		case 3://跳转相关话题
			// A topic lookup that produced no data still counts toward the two finished lookups.
			jumpState++;
			if(jumpState == 2){
				dialog.dismiss();
				mToast = ToastUtils.showToast(mToast, "获取相关话题失败", SignInActivity.this);
				jumpState = 0;
			}
			break;
		case 4:
			jumpState++;
			attention = "no";
			if(jumpState == 2){
				if(postBar == null){
					dialog.dismiss();
					mToast = ToastUtils.showToast(mToast, "获取相关话题失败", SignInActivity.this);
					jumpState = 0;
				}else{
					handler.sendEmptyMessage(2);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signIn_signIn_linear:// 签到
			if (WelcomeActivity.USER == null) {
				mToast = ToastUtils.showToast(mToast, "您还没有登录,请返回登录", SignInActivity.this);
			} else {
				// Disabled until the window check or the sign-in reply enables it again, which
				// blocks double submits.
				signIn_linear.setClickable(false);
				// 获取服务器时间
				new Thread() {
					public void run() {
						// Runs off the main thread. nowTime is written before the message is
						// posted, so the handler reads the new value.
						nowTime = DateFormatUtils.getNetworkTime();
						handler.sendEmptyMessage(1);
					};
				}.start();
			}
			break;
		case R.id.signIn_circle_btn:// 跳转
			dialog = new LoadingDialog(SignInActivity.this);
			// A logged-out user has no follow state, so that lookup is skipped and counted as
			// done.
			if (WelcomeActivity.USER == null) {
				//自己无关注
				attention = "no";
				jumpState++;
			} else {
				//查找关注状态
				if(joinMap == null){
					joinMap = new HashMap<String, String>();
					joinMap.put("POSTBARID", sign.getPostBarId());
					joinMap.put("USERID", WelcomeActivity.USER.getUserId());
				}
				getData(SignInActivity.this, ApiUrls.buildUrl("postBar_checkUserPostBar"), joinMap, 4, false);
			}
			// A postBar from an earlier tap is reused and counted as done. If the user is also
			// logged out, jumpState reaches 2 at once and message 2 fires without any request.
			if(postBar == null){
				if(circleMap == null){
					circleMap = new HashMap<String,String>();
					circleMap.put("POSTBARID", sign.getPostBarId());
				}
				getData(SignInActivity.this, ApiUrls.buildUrl("postBar_getTPostBar"), circleMap, 3, false);//查找话题
			}else{
				jumpState++;
				if(jumpState == 2){
					handler.sendEmptyMessage(2);
				}
			}
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same result rule as the back icon. Returning false leaves the key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getOfIntegral != 0) {
				Intent mIntent = new Intent(SignInActivity.this,LuckyDrawActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mIntent.putExtra("userSign", userSign);
				setResult(1, mIntent);
			}
			finish();
		}
		return false;
	}
	
	private class CalendarAdapter extends BaseAdapter {
		/**
		 * Holds todayIndex as it was when the adapter was built.
		 */
		int days;// 活动开始日期和当前日期间隔天数

		public CalendarAdapter(int days) {
			this.days = days;
		}

		@Override
		public int getCount() {
			// One cell per entry in ms_list.
			return ms_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SignInActivity.this).inflate(R.layout.item_signin_calendar, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Convert views are recycled, so every bind sets the cell's contents again from
			// position.
			viewHolder.initView(position);// 初始化控件
			return convertView;
		}

		private class ViewHolder {
			private RelativeLayout bg_relative;
			private TextView month_text, day_text;
			private ImageView flag_image;

			public ViewHolder(View convertView) {
				bg_relative = (RelativeLayout) convertView.findViewById(R.id.itemSigninCalendar_bg_relative);
				month_text = (TextView) convertView.findViewById(R.id.itemSigninCalendar_month_text);
				day_text = (TextView) convertView.findViewById(R.id.itemSigninCalendar_day_text);
				flag_image = (ImageView) convertView.findViewById(R.id.itemSigninCalendar_flag_image);
			}

			private void initView(int position) {
				int flag = 0;//0,未签到或无数据;1,已签到
				MySignin signin = ms_list.get(position);
				day_text.setText(signin.getDay());
				// Days with no stored slot count as not signed. They set the shared streak text
				// with the single-day points.
				if (userSign == null || position >= signStrSp.length) {// 没签到
					continuous_text.setText("已连续签到" + continuous + "天 " + "可获得" + sign.getSingleIntegral()+ "积分");
				} else {// 签到过
					if (signStrSp[position].equals("0")) {//未签到
						bg_relative.setBackgroundResource(R.drawable.bg_signin_calendar_not);
						// Only today's cell writes the shared streak text, because days is the
						// todayIndex passed in at construction.
						if (position == days) {
							if (deservedIntegral == null) {
								continuous_text.setText("已连续签到" + continuous + "天 可获得" + sign.getSingleIntegral()+ "积分");
							} else {
								continuous_text.setText("已连续签到" + continuous + "天 今天可额外获得"+ deservedIntegral + "积分");
							}
						}
					} else if(signStrSp[position].equals("1")) {//已签到
						flag = 1;
						bg_relative.setBackgroundResource(R.drawable.bg_signin_calendar_yet);
						// Today already signed: show the streak and lock the button in its signed
						// look.
						if (position == days) {
							if (getOfIntegral != 0) {
								continuous_text.setText("已连续签到" + continuous + "天 获得" + getOfIntegral
										+ "积分");
							} else {
								continuous_text.setText("已连续签到" + continuous + "天");
							}
							// 已签到
							signIn_linear.setClickable(false);
							signIn_linear.setBackgroundResource(R.drawable.signin_already_btn);
							signIn_image.setImageResource(R.drawable.signin_already_icon);
						}
					}
				}
				// Each label code from the summary picks a label image. Code "5" also picks the
				// background by whether the day is signed. An unlisted code leaves the image
				// unchanged but visible.
				if (signin.getFlag() != null && !signin.getFlag().isEmpty()) {
					switch (signin.getFlag()) {
					case "1":
						flag_image.setImageResource(R.drawable.signin_calendar_labelgroupgame);
						break;
					case "2":
						flag_image.setImageResource(R.drawable.signin_calendar_label81);
						break;
					case "3":
						flag_image.setImageResource(R.drawable.signin_calendar_label41);
						break;
					case "4":
						flag_image.setImageResource(R.drawable.signin_calendar_labelsemifinals);
						break;
					case "5":
						flag_image.setImageResource(R.drawable.signin_calendar_labelfinals);
						if(flag != 0){//已签到
							bg_relative.setBackgroundResource(R.drawable.bg_signin_calendar_labelfinals_yet);
						}else{
							bg_relative.setBackgroundResource(R.drawable.bg_signin_calendar_labelfinals_not);
						}
						break;
					}
					flag_image.setVisibility(View.VISIBLE);
				} else {
					flag_image.setVisibility(View.GONE);
				}
				// The first cell always shows its month. Later cells show it only when it differs
				// from the last bound cell's month, which relies on cells binding in position
				// order. A leading zero is dropped, so "03" shows "3月".
				if (position == 0) {
					lastMonth = signin.getMonth();
					if (lastMonth.charAt(0) == '0') {
						month_text.setText(lastMonth.substring(1) + "月");
					} else {
						month_text.setText(lastMonth + "月");
					}
				} else {
					if (signin.getMonth().equals(lastMonth)) {
						month_text.setVisibility(View.GONE);
					} else {
						lastMonth = signin.getMonth();
						if (lastMonth.charAt(0) == '0') {
							month_text.setText(lastMonth.substring(1) + "月");
						} else {
							month_text.setText(lastMonth + "月");
						}
					}
				}

			}
		}
	}
	
	
	// 赛程适配器
		private class MatchAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				// matchArray is non-null here, because the adapter exists only after a successful
				// reply.
				return matchArray.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(SignInActivity.this)
							.inflate(R.layout.item_signin_match, null);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.initView(position);// 初始化控件
				return convertView;
			}

			//item_signin_match.xml
			private class ViewHolder {
				private TextView startTime_tv,homeTeamName_tv,guestTeamName_tv,leagueName_tv;
				private ImageView homeTeamLogo_iv,guestTeam_iv;
				public ViewHolder(View convertView) {
					startTime_tv = (TextView)convertView.findViewById(R.id.itemSignInMatch_startTime_tv);
					homeTeamLogo_iv = (ImageView)convertView.findViewById(R.id.itemSignInMatch_homeTeamLogo_iv);
					guestTeam_iv = (ImageView)convertView.findViewById(R.id.itemSignInMatch_guestTeam_iv);
					homeTeamName_tv = (TextView)convertView.findViewById(R.id.itemSignInMatch_homeTeamName_tv);
					guestTeamName_tv = (TextView)convertView.findViewById(R.id.itemSignInMatch_guestTeamName_tv);
					leagueName_tv = (TextView)convertView.findViewById(R.id.itemSignInMatch_leagueName_tv);
				}

				private void initView(int i){
					// Logos are loaded into the views through DownloadPicUtils.
					TEasyMatch match = matchArray.get(i);
					DownloadPicUtils.getTeamLogo(match.getLogoAddress(), homeTeamLogo_iv);
					DownloadPicUtils.getTeamLogo(match.getToLogoAddress(), guestTeam_iv);
					startTime_tv.setText("北京时间"+DateFormatUtils.getTimeString(match.getMatchDate())+"开始");
					homeTeamName_tv.setText(match.getTeamName());
					guestTeamName_tv.setText(match.getToTeamName());
					// This league name shows without a round. Other leagues add the round when one
					// is present, so rounds "5" shows the name followed by "第5轮".
					if(match.getLeagueName().equals("欧洲杯")){
						leagueName_tv.setText(match.getLeagueName());
					}else{
						if(match.getRounds()!=null&&!match.getRounds().isEmpty()){
							leagueName_tv.setText(match.getLeagueName()+"第"+match.getRounds()+"轮");
						}else{
							leagueName_tv.setText(match.getLeagueName());
						}
					}
				}
			}
		}
		

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking start and end are paired with onResume and onPause, under the same page
		// name.
		MobclickAgent.onPageStart("签到");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("签到");
		MobclickAgent.onPause(this);
	}

}
