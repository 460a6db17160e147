/*
 * Shows the outcome of a finished guessing round: the user's win state and prize, the question
 * list with each option marked as correct and/or chosen, a share sheet, and a button into
 * AddInfoActivity. onCreate reads the guessing, the user's entry and the prize-pool string from
 * the Intent, then initView parses the pipe- and hash-delimited question, answer and user-answer
 * strings into three parallel lists. QuestionAdapter renders one row per question and gives each
 * row an OptionAdapter over that question's slice of those lists. The share popup is built on
 * first use and reused afterwards, with the mask view shown while it is open.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.MyGuessQuestion;
import com.app.skzq.bean.TGuessing;
import com.app.skzq.bean.TUserGuessing;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.ShareUtils;
import com.app.skzq.view.LoadingDialog;
import com.app.skzq.view.NoScrollGridView;
import com.app.skzq.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GuessResultActivity extends CommonActivity implements
		View.OnClickListener {
	/**
	 * Holds the most recently created instance; it is assigned in onCreate and never cleared here.
	 */
	public static GuessResultActivity instance = null;

	/**
	 * The user's own entry; its state picks the result texts here and the extras sent in onClick.
	 */
	private TUserGuessing uGuessing;
	private String question_str;
	private String answer_str;
	private String mResult_str;
	/**
	 * Prize-pool text taken as-is from the "money" extra and shown in the total-bonus line.
	 */
	private String money;

	TGuessing guessing;
	private NoScrollListView nsList;
	private List<MyGuessQuestion> mgq_list;
	/**
	 * Parallel to mgq_list: one list per question and one entry per option, 0 when the option is a
	 * correct answer and -1 otherwise.
	 */
	private List<List<Integer>> rightResult;
	/**
	 * Same shape as rightResult, 0 when the user chose the option and -1 otherwise.
	 */
	private List<List<Integer>> myResult;
	private int uncheckTextColor;
	private Button putWinInfo_btn;

	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guessresult);
		super.onCreate(savedInstanceState);
		instance = this;

		dialog = new LoadingDialog(GuessResultActivity.this);

		guessing = (TGuessing) getIntent().getSerializableExtra("guessing");
		uGuessing = (TUserGuessing) getIntent().getSerializableExtra(
				"uGuessing");
		money = getIntent().getStringExtra("money");

		initView();
	}

	/**
	 * Overlay made visible while the share popup is open and hidden again by its dismiss listener.
	 */
	View maskV;
	private View parentV;

	/**
	 * Must run after guessing and uGuessing are read from the Intent, since both are dereferenced
	 * immediately.
	 */
	private void initView() {
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("答题结果");

		putWinInfo_btn = (Button) findViewById(R.id.guessResult_putWinInfo_btn);
		nsList = (NoScrollListView) findViewById(R.id.guessResult_nsList);
		TextView totalBonus_text = (TextView) findViewById(R.id.guessResult_totalBonus_text);
		TextView myBonusText = (TextView) findViewById(R.id.guessResult_myBonus_text);
		TextView winNum_tv = (TextView) findViewById(R.id.guessResult_winNum_tv);
		maskV = findViewById(R.id.guessResult_maskV);
		parentV = findViewById(R.id.guessResult_parentV);

		findViewById(R.id.guessResult_share_btn).setOnClickListener(this);
		winNum_tv.setText("共有" + guessing.getPrizeNum() + "人预测成功");

		// Pattern "0" prints the prize with no decimal places, so 12.6 is shown as 13.
		DecimalFormat df = new DecimalFormat("0");
		
		// States 1, 3 and 4 show the shared pool, the user's prize and the button with different
		// labels (fill in, view, prize sent). State 2 shows the no-win text and leaves the button
		// as the layout defines it.
		switch (uGuessing.getState()) {
		case 1: {
			totalBonus_text.setText("您将与大家共享 " + money + " 元");
			myBonusText.setText("本次您可获得" + df.format(uGuessing.getPrizeMoney()) + "元");
			putWinInfo_btn.setText("填写中奖信息");
			putWinInfo_btn.setVisibility(View.VISIBLE);
		}
			break;
		case 2: {
			totalBonus_text.setText("中奖用户将共享 " + money + " 元");
			myBonusText.setText("很遗憾，您未中奖！");
		}
			break;
		case 3: {
			totalBonus_text.setText("您将与大家共享 " + money + " 元");
			myBonusText.setText("本次您可获得" + df.format(uGuessing.getPrizeMoney()) + "元");
			putWinInfo_btn.setText("查看中奖信息");
			putWinInfo_btn.setVisibility(View.VISIBLE);
		}
			break;
		case 4:{
			totalBonus_text.setText("您将与大家共享 " + money + " 元");
			myBonusText.setText("本次您可获得" + df.format(uGuessing.getPrizeMoney()) + "元");
			putWinInfo_btn.setText("奖品已发放 注意查收");
			putWinInfo_btn.setVisibility(View.VISIBLE);
		}
		default:{
			
		}
		}

		question_str = guessing.getContent();
		answer_str = guessing.getAnswer();
		mResult_str = uGuessing.getAnswer();

		// The three strings must have the same number of '|' segments in question order, because
		// answer_str_list and mResult_str_list are indexed with the question index i.
		String[] question_str_list = question_str.split("\\|");
		String[] answer_str_list = answer_str.split("\\|");
		String[] mResult_str_list = mResult_str.split("\\|");

		mgq_list = new ArrayList<MyGuessQuestion>();
		rightResult = new ArrayList<List<Integer>>();
		myResult = new ArrayList<List<Integer>>();
		for (int i = 0; i < question_str_list.length; i++) {
			// Within a question segment, token 0 is the title and tokens 1 to length-2 are
			// options, so the final '#' token is never shown. For "Who wins?#A#B#C#x" the options
			// are A, B and C.
			String[] qo_list = question_str_list[i].split("#");
			String[] ao_list = answer_str_list[i].split("#");
			String[] mro_list = mResult_str_list[i].split("#");
			MyGuessQuestion mgq = new MyGuessQuestion();
			mgq.setTitle(qo_list[0]);
			ArrayList<String> options_list = new ArrayList<String>();
			List<Integer> result_rightList = new ArrayList<Integer>();
			List<Integer> result_myList = new ArrayList<Integer>();

			int right_index = 0;
			int my_index = 0;
			// Answer tokens are matched in one forward pass, so they must be listed in the same
			// order as the options. With options A, B, C, answer "B" gives right list [-1,0,-1],
			// and user answer "A#B" gives my list [0,0,-1].
			for (int j = 1; j < qo_list.length - 1; j++) {
				int isRight = 0;
				int isMy = 0;
				String o = qo_list[j];
				options_list.add(o);
				// this a right option
				if (right_index < ao_list.length
						&& o.equals(ao_list[right_index])) {
					right_index++;
					isRight = 1;
				}
				// this a my chosen option
				if (my_index < mro_list.length && o.equals(mro_list[my_index])) {
					my_index++;
					isMy = 1;
				}

				if (isRight != 0) {
					result_rightList.add(0);
				} else {
					result_rightList.add(-1);
				}

				if (isMy != 0) {
					result_myList.add(0);
				} else {
					result_myList.add(-1);
				}
			}

			mgq.setOptions(options_list);
			mgq_list.add(mgq);
			rightResult.add(result_rightList);
			myResult.add(result_myList);
		}

		// Read once so each option row can reset its text to grey when a recycled view is bound to
		// an unchosen option.
		uncheckTextColor = getResources().getColor(R.color.text_dark_grey);

		nsList.setAdapter(new QuestionAdapter());
		
		putWinInfo_btn.setOnClickListener(this);

		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guessResult_share_btn: {
			// The popup is created and shown on the first tap; later taps show the existing
			// instance again.
			if (popupWindow == null) {
				ShowPopupWindow();
			} else {
				// 显示
				popupWindow.showAtLocation(parentV, Gravity.BOTTOM
						| Gravity.RIGHT, 0, 0);
			}
			maskV.setVisibility(View.VISIBLE);
		}
			break;
		case R.id.guessResult_putWinInfo_btn:{
			// REORDER_TO_FRONT brings back an existing AddInfoActivity instead of stacking a new
			// one; flag 3 is the mode value passed with it.
			Intent it = new Intent(GuessResultActivity.this,AddInfoActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			it.putExtra("flag", 3);
			// State 1 passes only the entry id so the winner can submit details. States 3 and 4
			// pass the stored phone, name and Alipay account. Other states start nothing.
			switch (uGuessing.getState()) {
			case 1: {
				it.putExtra("uGuessId", uGuessing.getUserGuessingId());
				startActivity(it);
			}
				break;
			case 3: 
			case 4:{
				it.putExtra("tel", uGuessing.getTel());
				it.putExtra("name", uGuessing.getUserName());
				it.putExtra("alipay", uGuessing.getAliPly());
				startActivity(it);
			}
			break;
			default:{
				
			}
			}
		}
			break;
		default: {

		}
		}
	}

	PopupWindow popupWindow;

	private void ShowPopupWindow() {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(GuessResultActivity.this)
				.inflate(R.layout.share_popupwindow, null);
		// Full width and content height, anchored at the bottom of parentV, so the sheet rises
		// from the bottom of the screen.
		popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		// 设置此参数外触摸有效
		popupWindow.setOutsideTouchable(true);
		// On older platform versions a PopupWindow only dismisses on outside touches when it has a
		// background, hence the empty BitmapDrawable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0,
				0);

		// Every dismissal hides the mask, whether it comes from the cancel item, an outside touch
		// or back.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});

		contentView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

		contentView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String title = guessing.getTitle();
						String contentstr =guessing.getSummary();
						String imageUrl = "";

						// The share link points at the page for this guessing id. Every share
						// handler builds it the same way.
						String url = ApiUrls.buildUrl("guessing_getEndGuessingWithHtml") + "?GUESSINGID=" + guessing.getGuessingId();

						ShareUtils.shareToWechatPlain(GuessResultActivity.this,title, contentstr, imageUrl, url);
					}
				});

		contentView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String title = guessing.getTitle();
						String contentstr = guessing.getSummary();
						String imageUrl = "";

						String url = ApiUrls.buildUrl("guessing_getEndGuessingWithHtml") + "?GUESSINGID=" + guessing.getGuessingId();

						ShareUtils.shareToWechatMoments(GuessResultActivity.this, title, contentstr, imageUrl, url);
					}
				});

		contentView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Weibo gets one text made of the title followed directly by the share
						// link, with no summary and an empty image argument.
						String content = guessing.getTitle() + ApiUrls.buildUrl("guessing_getEndGuessingWithHtml") + "?GUESSINGID=" + guessing.getGuessingId();

						ShareUtils.shareToWeibo(GuessResultActivity.this, content, "");
					}
				});

		contentView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String title = guessing.getTitle();
						String contentstr = guessing.getSummary();
						String imageUrl = "";

						String url = ApiUrls.buildUrl("guessing_getEndGuessingWithHtml") + "?GUESSINGID=" + guessing.getGuessingId();

						ShareUtils.shareToQq(GuessResultActivity.this, title, contentstr, imageUrl, url);
					}
				});

		contentView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String title = guessing.getTitle();
						String contentstr = guessing.getSummary();
						String imageUrl = "";

						String url = ApiUrls.buildUrl("guessing_getEndGuessingWithHtml") + "?GUESSINGID=" + guessing.getGuessingId();

						ShareUtils.shareToQzone(GuessResultActivity.this, title, contentstr, imageUrl, url);
					}
				});
	}

	/**
	 * Renders one row per parsed question; getItem and getItemId are not used for binding here.
	 */
	private class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mgq_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int i, View convertView, ViewGroup arg2) {

			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(GuessResultActivity.this)
						.inflate(R.layout.item_guessmatch_question, null);
				holder = new ViewHolder(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(i);

			return convertView;
		}

		private class ViewHolder {
			private TextView questionNum_text;

			// 题目
			private TextView title_text;
			// 选项
			private NoScrollGridView nsGrid;

			public ViewHolder(View convertView) {
				questionNum_text = (TextView) convertView
						.findViewById(R.id.guessStart_questionNum_text);
				title_text = (TextView) convertView
						.findViewById(R.id.itemGuessMatchQuestion_title_text);

				nsGrid = (NoScrollGridView) convertView
						.findViewById(R.id.itemGuessMatchQuestion_nsGrid);
			}

			/**
			 * Each bind creates a new OptionAdapter for question i, so a recycled row never keeps
			 * the previous question's options or marks.
			 */
			private void initView(int i) {
				MyGuessQuestion mgq = mgq_list.get(i);
				questionNum_text.setText(Integer.toString(i + 1));
				title_text.setText(mgq.getTitle());

				nsGrid.setAdapter(new OptionAdapter(mgq.getOptions(),
						rightResult.get(i), myResult.get(i)));
			}
		}
	}

	/**
	 * Grid adapter for one question's options. The three lists are index-aligned: position i in
	 * each describes the same option.
	 */
	private class OptionAdapter extends BaseAdapter {
		private List<String> options_list;
		private List<Integer> rightResult_list;
		private List<Integer> myResult_list;

		public OptionAdapter(List<String> options_list,
				List<Integer> rightResult_list, List<Integer> myResult_list) {
			super();
			this.options_list = options_list;
			this.rightResult_list = rightResult_list;
			this.myResult_list = myResult_list;
		}

		@Override
		public int getCount() {
			return options_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int i, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(GuessResultActivity.this)
						.inflate(R.layout.item_guessmatch_questionoption, null);
				holder = new ViewHolder(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(i);

			return convertView;
		}

		private class ViewHolder {
			private RelativeLayout questionOptinon_relative;
			private TextView questionOptinon_text;
			private ImageView right_image;

			public ViewHolder(View convertView) {
				questionOptinon_relative = (RelativeLayout) convertView
						.findViewById(R.id.itemGuessMatch_questionOptinon_relative);
				right_image = (ImageView) convertView
						.findViewById(R.id.itemGuessMatchQuestionOption_right_image);
				questionOptinon_text = (TextView) convertView
						.findViewById(R.id.itemGuessMatch_questionOptinon_text);
			}

			/**
			 * Both branches set background and text colour, and the tick is set on both paths, so
			 * a recycled cell keeps no state from the option it showed before.
			 */
			private void initView(int i) {
				questionOptinon_text.setText(options_list.get(i));
				// not chosen
				if (myResult_list.get(i) == -1) {
					questionOptinon_relative
							.setBackgroundResource(R.drawable.bg_questionoptions_uncheck);
					questionOptinon_text.setTextColor(uncheckTextColor);
				} else {
					questionOptinon_relative
							.setBackgroundResource(R.drawable.bg_questionoptions_selected);
					questionOptinon_text.setTextColor(ColorUtils.WHITE);
				}

				// The tick marks correct answers whether or not the user chose them, so chosen and
				// correct can be read separately on each cell.
				if (rightResult_list.get(i) == 0) {
					right_image.setVisibility(View.VISIBLE);
				} else {
					right_image.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under the same page name in onResume and onPause so
		// Umeng can pair them into one visit.
		MobclickAgent.onPageStart("竞猜-正确答案");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("竞猜-正确答案");
		MobclickAgent.onPause(this);
	}
}
