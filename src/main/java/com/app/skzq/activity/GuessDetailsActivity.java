/*
 * Shows the details of one guessing activity, opened with a TFind and an activityState passed in
 * the intent. onCreate requests the details with the find ID and the current user ID, and updateUI
 * parses the reply into guess, userGuess and the prize amount. It then fills the logo, title and
 * either the description or the ended area. For an ended activity with winners, it sends a second
 * request whose results fill an avatar grid. The start button sends the user to login, answering
 * or a result screen, chosen by login state, activityState and whether userGuess exists, while the
 * title share icon opens a popup built on first use with a dimming mask behind it.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TGuessing;
import com.app.skzq.bean.TUserGuessing;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ShareUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 竞猜详情
 */
public class GuessDetailsActivity extends CommonActivity implements OnClickListener {

	/**
	 * Points to the most recently created instance; onCreate sets it.
	 */
	public static GuessDetailsActivity instance;
	/**
	 * Holds the Toast returned by ToastUtils.showToast, so each later call passes it back and
	 * onDestroy can cancel it.
	 */
	Toast mToast;

	private Button startGuess_btn; // 竞猜活动按钮
	private NoScrollGridView head_NsGrid; // 中奖用户头像
	private TextView guessName_text; // 竞猜名字
	private TextView peopleNum_text; // 活动已结束, 人中奖

	// 用于初始化按钮状态
	private int activityState; // 活动状态(0:未开始,1:进行中,2:已结束)

	private TextView activityState_text; // 活动说明
	/**
	 * Stays null unless the details reply carries a non-empty tUserGuessing; onClick reads null as
	 * meaning the user has not answered yet.
	 */
	private TUserGuessing userGuess;
	/**
	 * Read once in onCreate, so it reflects the login state when the screen was created; an empty
	 * string sends the start button to login.
	 */
	private String userId; // 用户ID
	/**
	 * Null until a details reply with the code "0001" arrives; the share icon and the start button
	 * both check it before using it.
	 */
	TGuessing guess; // 竞猜详情

	private RelativeLayout end_relative; // 活动结束区域
	private TextView money_text; // 奖金数额
	/**
	 * Replaced with the rounded whole-number text once parsed, and that form is what
	 * GuessResultActivity receives.
	 */
	private String money_str; // 奖金字符串

	private TFind find;
	ImageView logo_iv;

	// 分享弹出框
	PopupWindow popupWindow;
	/**
	 * Dimming overlay shown while the share popup is open and hidden again by the popup's dismiss
	 * listener.
	 */
	View maskV;
	View parentV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guessdetails);
		super.onCreate(savedInstanceState);
		instance = this;

		Intent intent = getIntent();
		find = (TFind) intent.getSerializableExtra("find");
		// Defaults to -1 when the extra is missing; updateUI then shows the description branch,
		// and onClick matches no case, so the button does nothing.
		activityState = intent.getIntExtra("activityState", -1);

		initView();
		/**
		 * 获取竞猜详情
		 */
		HashMap<String, String> params = new HashMap<String, String>();
		// Assumes the intent carried a TFind; its ID keys the details request.
		params.put("FINDID", find.getFindId()); // 发现ID
		// 用户未登录的情况
		if (null != WelcomeActivity.USER) {
			userId = WelcomeActivity.USER.getUserId();
		} else {
			userId = "";// 用户ID
		}
		params.put("USERID", userId);
		// Request code 1 is the case that updateUI and updateUINoData handle for this reply.
		getData(this, ApiUrls.buildUrl("guessing_getGuessing"), params, 1, true);
	}

	private void initView() {
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("竞猜答题");
		commonTitle_share_iv.setVisibility(View.VISIBLE);

		// -----有状态的控件
		startGuess_btn = (Button) findViewById(R.id.guessDetails_startGuess_btn);
		activityState_text = (TextView) findViewById(R.id.guessDetails_activityState_text);

		end_relative = (RelativeLayout) findViewById(R.id.guessDetails_end_relative);
		money_text = (TextView) findViewById(R.id.guessDetails_money_text);
		guessName_text = (TextView) findViewById(R.id.guessDetails_guessNmae_text);
		head_NsGrid = (NoScrollGridView) findViewById(R.id.guessDetails_head_NsGrid);
		peopleNum_text = (TextView) findViewById(R.id.guessDetails_peopleNum_text);
		logo_iv = (ImageView) findViewById(R.id.guessDetails_logo_iv);

		// 监听
		startGuess_btn.setOnClickListener(this);
		maskV = findViewById(R.id.guessDetail_maskV);
		parentV = findViewById(R.id.guessDetail_parentV);
		commonTitle_share_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == guess) {
					mToast = ToastUtils.showToast(mToast, "网络异常,请稍后重试",
							GuessDetailsActivity.this);
				} else {
					// The popup is built only on the first tap; later taps show the same instance
					// again.
					if (null==popupWindow) {
						ShowPopupWindow();
					}else{
						popupWindow.showAtLocation(parentV, Gravity.BOTTOM
								| Gravity.RIGHT, 0, 0);
					}
					maskV.setVisibility(View.VISIBLE);
					
				}
			}
		});

		logo_iv.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Height is 48% of the current width (a 1000 px wide logo gets 480 px).
						// The listener stays registered, so the height follows the width; it is set
						// again only when it changed.
						int height = (int) (logo_iv.getWidth() * 0.48);
						ViewGroup.LayoutParams lp = logo_iv.getLayoutParams();
						if (lp.height != height) {
						lp.height = height;
						logo_iv.setLayoutParams(lp);
						}
					}
				});
	}

	@Override
	protected void updateUI(int code, String msg) {
		super.updateUI(code, msg);
		// Both request codes share the ReturnData wrapper; DATA holds the payload as a JSON
		// string.
		ReturnData rd = JSON.parseObject(msg, ReturnData.class);
		switch (code) {
		case 1: // 获取竞猜数据
			switch (rd.getRETURN_CODE()) {
			case "0001":
				/** 解析获取竞猜数据 **/
				JSONObject parseObject = JSONObject.parseObject(rd.getDATA());

				// One DATA object carries three parts: the user's own record, the guessing itself
				// and the prize amount.
				String userGuess_str = parseObject.getString("tUserGuessing");
				String guess_str = parseObject.getString("guessing");
				money_str = parseObject.getString("money");
				guess = JSON.parseObject(guess_str, TGuessing.class);

				if (null != userGuess_str && !userGuess_str.isEmpty()) {
					userGuess = JSON.parseObject(userGuess_str,
							TUserGuessing.class);
				}

				// 竞猜图片和名称
				DownloadPicUtils.getGuessPic(guess.getImgAddress(), logo_iv);
				guessName_text.setText(guess.getTitle());

				// 奖金
				if (null != money_str && !money_str.isEmpty()) {
					// Pattern "0" keeps no decimals, and DecimalFormat rounds half-even by
					// default: "12.5" becomes "12" and "12.6" becomes "13".
					DecimalFormat df = new DecimalFormat("0");
					BigDecimal b = new BigDecimal(money_str);
					money_str = df.format(b);
					money_text.setText("¥ " + money_str);
				}

				// Not started, in progress and any other value, including the missing-extra -1,
				// all take the description branch.
				switch (activityState) {
				case 0: // 未开始
				case 1: // 进行中
				default:
					activityState_text.setVisibility(View.VISIBLE);

					// 分割活动说明
					String[] summary = guess.getSummary().split("\\|");
					StringBuilder sb = new StringBuilder();
					sb.append("活动说明:" + "\n");
					for (int i = 0; i < summary.length; i++) {
						sb.append(summary[i] + "\n");
					}
					activityState_text.setText(sb.toString());
					// A user who already answered sees the record label instead of the default
					// start text.
					if (null != userGuess) {
						startGuess_btn.setText("我的答题记录");
					}
					break;
				case 2: // 已结束
					startGuess_btn.setText("我的答题记录");
					end_relative.setVisibility(View.VISIBLE);
					// The winner avatars are requested only when getPrizeNum is nonzero.
					if (0 == guess.getPrizeNum()) {
						peopleNum_text.setText("活动已结束,暂无人中奖");
					} else {
						// 获取中奖用户头像
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("GUESSINGID",
								guess.getGuessingId()); // 竞猜ID
						// Only the first page is fetched, and the adapter shows at most eight
						// avatars from it.
						params.put("PAGENO", "1"); // 页码
						// Request code 2 is handled by the winners case below.
						getData(this, ApiUrls.buildUrl("guessing_getSuccessUserGuessings"), params,
								2, false);
						String peopleNum_str = "活动已结束, "
								+ guess.getPrizeNum() + " 人中奖 :";
						peopleNum_text.setText(peopleNum_str);
					}
					break;
				}
				break;
			default:
				mToast = ToastUtils.showToast(mToast, "获取活动失败，请返回重试", this);
				System.out.println("RETURN_CODE():" + rd.getRETURN_CODE());
				break;
			}
			break;
		case 2: // 获取中奖用户
			switch (rd.getRETURN_CODE()) {
			case "0001":
				List<TUserGuessing> array = JSON.parseArray(rd.getDATA(),
						TUserGuessing.class);
				// An empty or null list leaves the grid without an adapter, so only the
				// winner-count text shows.
				if (null != array && !array.isEmpty()) {
					head_NsGrid.setAdapter(new HeadPortraitAdapter(array));
				}
				break;
			default:
				System.out.println("RETURN_CODE():" + rd.getRETURN_CODE());
				break;
			}
			break;
		}
	}

	@Override
	protected void updateUINoData(int code) {
		super.updateUINoData(code);
		switch (code) {
		// Only a failed details request is reported; a failed winners request shows nothing.
		case 1: // 获取竞猜失败
			mToast = ToastUtils.showToast(mToast, "加载失败,请重试", this);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.guessDetails_startGuess_btn: // 开始竞猜
			if (userId.isEmpty()) { // 跳转登录界面
				intent = new Intent(this, LoginRegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else {
				if (null != guess) {
					// activityState comes from the intent, not from the reply, so the route
					// depends on what the caller passed.
					switch (activityState) {
					case 0: // 未开始
						mToast = ToastUtils.showToast(mToast, "活动暂未开始,请耐心等待..",
								this);
						break;
					case 1: // 进行中
						if (null == userGuess) { // 用户未参与竞猜
							intent = new Intent(this, GuessStartActivity.class);
							intent.putExtra("guessing", guess); // 竞猜问题
							// The start and end dates come from the TFind and are passed as
							// formatted strings.
							intent.putExtra("startDate", DateFormatUtils.getDateTimeSecondsString(find.getStartDate()));
							intent.putExtra("endDate", DateFormatUtils.getDateTimeSecondsString(find.getEndDate()));
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						} else {
							intent = new Intent(this,
									GuessNoResultActivity.class);
							intent.putExtra("question", guess.getContent()); // 竞猜问题
							intent.putExtra("mResult", userGuess.getAnswer()); // 竞猜结果
							intent.putExtra("guessingid", guess.getGuessingId());
							intent.putExtra("guess", guess);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
						break;
					case 2: // 已结束
						if (null == userGuess) {
							mToast = ToastUtils.showToast(mToast, "活动已结束", this);
						} else {
							intent = new Intent();
							// A nonzero state opens the result screen with the prize text; a state
							// of 0 opens the same screen used while the activity is in progress.
							if (userGuess.getState() != 0) {
								intent.setClass(this, GuessResultActivity.class);
								intent.putExtra("guessing", guess);
								intent.putExtra("uGuessing", userGuess);
								// Passes money_str as rounded by updateUI, or unchanged if the
								// reply had no amount.
								intent.putExtra("money", money_str);
							} else {
								intent.setClass(this,
										GuessNoResultActivity.class);
								intent.putExtra("question", guess.getContent()); // 竞猜问题
								intent.putExtra("guess", guess); // 竞猜内容
								intent.putExtra("mResult", userGuess.getAnswer()); // 竞猜结果
								intent.putExtra("guessingid", guess.getGuessingId());
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
						break;
					}
				} else {
					mToast = ToastUtils.showToast(mToast, "数据拉取失败,请返回重试", this);
				}
			}
			break;
		}

	}

	/**
	 * 头像填充
	 */
	private class HeadPortraitAdapter extends BaseAdapter {
		private List<TUserGuessing> array;

		public HeadPortraitAdapter(List<TUserGuessing> array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			// Caps the grid at eight avatars: 5 winners give 5 cells, 12 winners give 8.
			int count = 0;
			if (array.size() <= 8) {
				count = array.size();
			} else {
				count = 8;
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			// The grid only renders avatars, so item lookups and IDs return placeholders.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view already holds its ViewHolder in its tag, so inflation happens only
			// for new cells.
			if (null == convertView) {
				convertView = LayoutInflater.from(GuessDetailsActivity.this)
						.inflate(R.layout.item_guessdetail_portrait, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}

		private class ViewHolder {
			private CircleImageView head_circleImage;

			public ViewHolder(View convertView) {
				head_circleImage = (CircleImageView) convertView
						.findViewById(R.id.guessDetail_head_circleImage);
			}

			private void initView(int position) {
				// position is always below getCount, so it stays within the first eight entries of
				// array.
				DownloadPicUtils.getUserHeadPortrait(array.get(position)
						.getImgAddress(), head_circleImage);
			}
		}
	}

	/**
	 * 分享弹出框
	 */
	final void ShowPopupWindow() {
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.share_popupwindow, null);

		// Spans the full width and wraps its height; it is anchored to the bottom of parentV.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 设置popupWindow可获得焦点
		popupWindow.setFocusable(true);
		// 设置非popupWindow区域可触摸
		popupWindow.setOutsideTouchable(true);
		// 设置背景，使点击外部区域可关闭弹出框
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Showing it here covers the first tap; later taps call showAtLocation from the share icon
		// listener.
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT,
				0, 0);
		// Each way of closing the popup, whether cancel or an outside tap, passes through here and
		// hides the mask.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});

		// 取消
		view.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
					}
				});

		// 微信
		view.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Every share target links to the guessing's web page, built as that
						// endpoint URL plus "?GUESSINGID=" and the ID.
						ShareUtils.shareToWechatPlain(
								GuessDetailsActivity.this,
								guess.getTitle(),
								guess.getSummary(),
								"",
								ApiUrls.buildUrl("guessing_getGuessingWithHtml")
										+ "?GUESSINGID=" + guess.getGuessingId());
					}
				});

		// 朋友圈
		view.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ShareUtils
								.shareToWechatMomentsPlain(
										GuessDetailsActivity.this,
										guess.getTitle(),
										guess.getSummary(),
										"",
										ApiUrls.buildUrl("guessing_getGuessingWithHtml")
												+ "?GUESSINGID=" + guess.getGuessingId());
					}
				});
		// 微博
		view.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Weibo gets a single text argument: the title followed directly by the
						// link, with no separator.
						ShareUtils.shareToWeibo(
								GuessDetailsActivity.this,
								guess.getTitle()
										+ ApiUrls.buildUrl("guessing_getGuessingWithHtml")
										 + "?GUESSINGID=" + guess.getGuessingId(), "");
					}
				});
		
		//QQ好友
		view.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ShareUtils.shareToQqPlain(GuessDetailsActivity.this,
								guess.getTitle(),
								guess.getSummary(), "", ApiUrls.buildUrl("guessing_getGuessingWithHtml")
										 + "?GUESSINGID=" + guess.getGuessingId());
					}
				});
		
		// QQ空间
		view.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ShareUtils.shareToQzonePlain(
								GuessDetailsActivity.this,
								guess.getTitle(),
								guess.getSummary(), "",
								ApiUrls.buildUrl("guessing_getGuessingWithHtml")
										+ "?GUESSINGID=" + guess.getGuessingId());
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause for the two calls to
		// pair.
		MobclickAgent.onPageStart("竞猜详情"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("竞猜详情");
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing so it does not outlive the screen.
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
