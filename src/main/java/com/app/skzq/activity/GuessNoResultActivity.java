/*
 * Shows the questions of one guessing entry alongside the answers the current user picked, plus a
 * participant count, a grid of participant avatars and a share popup. The question and answer
 * strings arrive as intent extras and are split on "|" into one segment per question, then on "#"
 * into their parts. A request tagged 1 fetches the participants, and updateUI fills the count and
 * avatar grid from its response. QuestionAdapter builds one row per question, and each row gets
 * its own OptionAdapter. The share popup is created on the first click and reused after that, with
 * the mask view tied to its visibility.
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
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TGuessing;
import com.app.skzq.bean.TUserGuessing;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ShareUtils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.NoScrollGridView;
import com.app.skzq.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class GuessNoResultActivity extends CommonActivity implements OnClickListener {

	private NoScrollGridView head_NsGrid;
	private TextView participation_tv;
	private String[] questionSplit;
	private String[] myResultSplit;
	View maskV;
	private View parentV;
	PopupWindow popupWindow;
	private String question, mResult;
	private String guessingid;
	private List<TUserGuessing> userHead_list;
	TGuessing guess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView later relies on the commonTitle_*
		// views inherited from CommonActivity.
		setContentView(R.layout.activity_guessnoresult);
		super.onCreate(savedInstanceState);

		// mResult and question must be present because initView calls split on both, and guess
		// must be present before any share option is tapped.
		Intent intent = getIntent();
		mResult = intent.getStringExtra("mResult");
		question = intent.getStringExtra("question");
		guessingid = intent.getStringExtra("guessingid");
		guess = (TGuessing) intent.getSerializableExtra("guess");

		initView();

	}

	private void initView() {
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("答题内容");
		NoScrollListView question_nsList = (NoScrollListView) findViewById(R.id.guessNoResult_nsList);
		head_NsGrid = (NoScrollGridView) findViewById(R.id.guessNoResult_head_nsGrid);
		participation_tv = (TextView) findViewById(R.id.guessNoResult_participation_tv);
		maskV = findViewById(R.id.guessNoResult_maskV);
		parentV = findViewById(R.id.guessNoResult_parentV);

		findViewById(R.id.guessNoResult_share_btn).setOnClickListener(this);

		// Only the first page of participants is requested; tag 1 routes the response to case 1 in
		// updateUI or updateUINoData.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("GUESSINGID", guessingid);
		params.put("PAGENO", "1");
		getData(this, UrlUtils.getUrl("guessing_getUserGuessings"), params, 1, false);// 获取所有用户的头像、数量

		// The "|" is escaped because split takes a regex, so "Q1#a#b|Q2#c" becomes ["Q1#a#b",
		// "Q2#c"]. myResultSplit is indexed by the same position, so it needs at least as many
		// segments as questionSplit; trailing empty segments are dropped by split.
		questionSplit = question.split("\\|");// 问题
		myResultSplit = mResult.split("\\|");// 选中的选项
		QuestionAdapter questionAdapter = new QuestionAdapter();
		question_nsList.setAdapter(questionAdapter);
	}
	
	@Override
	protected void updateUI(int tag, String data) {
		super.updateUI(tag, data);
		JSONObject jsonObject;
		String returnCode;
		// The whole response is parsed into ReturnData first, and the tag then selects which
		// request it answers.
		ReturnData returnData = JSON.parseObject(data, ReturnData.class);
		switch (tag) {
		case 1:// 获取所有用户的头像、数量
			returnCode = returnData.getRETURN_CODE();
			switch(returnCode){
			// Only this return code fills the UI; any other code is just printed.
			case "0001":
				jsonObject = JSON.parseObject(returnData.getDATA());
				String usersNum = jsonObject.getString("usersNum");
				participation_tv.setText("已有" + usersNum + "人参与");
				// The adapter is attached only for a non-empty list, so HeadAdapter never reads a
				// null or empty userHead_list.
				userHead_list = JSON.parseArray(jsonObject.getString("userGuessings"), TUserGuessing.class);
				if (userHead_list != null && !userHead_list.isEmpty()) {
					HeadAdapter headAdapter = new HeadAdapter();
					head_NsGrid.setAdapter(headAdapter);
				}
				break;
			default:
				System.out.println("RETURN_CODE():"+returnCode);
				break;
			
			}
			break;

		}
	}
	
	@Override
	protected void updateUINoData(int tag) {
		super.updateUINoData(tag);
		// A no-data reply for tag 1 only logs, leaving the participation text and avatar grid as
		// the layout defines them.
		switch (tag) {
		case 1:// 获取所有用户的头像、数量
			System.out.println("---e---");
			break;

		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guessNoResult_share_btn:
			// The first click builds and shows the popup; later clicks reshow the same instance.
			// The mask is shown either way and hidden again by the dismiss listener.
			if (popupWindow == null) {
				ShowPopupWindow();
			} else {
				popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			}
			maskV.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void ShowPopupWindow() {

		View contentView = LayoutInflater.from(GuessNoResultActivity.this).inflate(R.layout.share_popupwindow, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable together with a non-null background let a tap outside
		// the popup or the back key dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

		// Every way of closing the popup goes through this listener, so the mask is always cleared
		// on dismiss.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});

		contentView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared link is the guessing_getGuessingWithHtml URL with a GUESSINGID query
				// taken from guess, not from the guessingid extra.
				ShareUtils.shareToWechatPlain(GuessNoResultActivity.this, guess.getTitle(), guess.getSummary(), "",  UrlUtils.getUrl("guessing_getGuessingWithHtml") + "?GUESSINGID=" + guess.getGuessingId());
			}
		});
		contentView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToWechatMomentsPlain(GuessNoResultActivity.this, guess.getTitle(), guess.getSummary(), "",  UrlUtils.getUrl("guessing_getGuessingWithHtml") + "?GUESSINGID=" + guess.getGuessingId());
			}
		});
		contentView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Weibo gets a single text made of the title followed directly by the link, with
				// no separator.
				ShareUtils.shareToWeibo(GuessNoResultActivity.this, guess.getTitle() + UrlUtils.getUrl("guessing_getGuessingWithHtml") + "?GUESSINGID=" + guess.getGuessingId(), "");
			}
		});
		contentView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToQqPlain(GuessNoResultActivity.this, guess.getTitle(), guess.getSummary(), "",  UrlUtils.getUrl("guessing_getGuessingWithHtml") + "?GUESSINGID=" + guess.getGuessingId());
			}
		});
		contentView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToQzonePlain(GuessNoResultActivity.this, guess.getTitle(), guess.getSummary(), "",  UrlUtils.getUrl("guessing_getGuessingWithHtml") + "?GUESSINGID=" + guess.getGuessingId());
			}
		});
	}
	
	/** -----------内部类：问题适配器-------- */
	private class QuestionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row per "|" segment of the question string.
			return questionSplit.length;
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
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(GuessNoResultActivity.this).inflate(R.layout.item_guessnoresult, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.initView(position);
			return convertView;
		}

		private class ViewHolder {
			private TextView question_text;// 问题
			private NoScrollListView option_nsList;

			public ViewHolder(View convertView) {
				question_text = (TextView) convertView.findViewById(R.id.itemGuessNoResult_question_text);
				option_nsList = (NoScrollListView) convertView.findViewById(R.id.itemGuessNoResult_option_nsList);
			}

			private void initView(int position) {
				// Only the text before the first "#" is shown as the question, so "Q1#a#b"
				// displays "Q1".
				question_text.setText(questionSplit[position].split("#")[0]);
				// The user's answer segment for this question is split on "#", and each piece
				// becomes one row of a fresh OptionAdapter on every bind.
				String[] option = myResultSplit[position].split("#");
				OptionAdapter optionAdapter = new OptionAdapter(option);
				option_nsList.setAdapter(optionAdapter);
			}
		}
	}

	/** -----------内部类：选项适配器-------- */
	private class OptionAdapter extends BaseAdapter {
		private String[] option;

		public OptionAdapter(String[] option) {
			this.option = option;
		}

		@Override
		public int getCount() {
			return option.length;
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
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(GuessNoResultActivity.this).inflate(R.layout.item_guessnoresult_option, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.initView(position);
			return convertView;
		}

		private class ViewHolder {

			private TextView option_text;

			public ViewHolder(View convertView) {
				option_text = (TextView) convertView.findViewById(R.id.itemGuessNoResultOption_text);
			}

			private void initView(int position) {
				option_text.setText(option[position]);
			}
		}
	}

	/** -----------内部类：头像适配器-------- */
	private class HeadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The grid is capped at 35 cells. With 50 users it shows 35 cells: 34 avatars and a
			// "more" image in the last cell. With exactly 35 users the 35th cell is also the
			// "more" image, and with 34 users all 34 cells are avatars.
			if (userHead_list.size() > 34) {
				return 35;
			} else {
				return userHead_list.size();
			}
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
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(GuessNoResultActivity.this).inflate(R.layout.item_guessresult_head, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.initView(position);
			return convertView;
		}

		private class ViewHolder {

			private CircleImageView head_circleImage;

			public ViewHolder(View convertView) {
				head_circleImage = (CircleImageView) convertView.findViewById(R.id.guessMatchHead_head_circleImage);
			}

			private void initView(int position) {
				// Position 34, the 35th cell, is only reached when the list has more than 34
				// entries, and it always shows the "more" drawable instead of an avatar.
				if (position < 34) {
					DownloadPicUtils.getUserHeadPortrait(userHead_list.get(position).getImgAddress(), head_circleImage);
				} else {
					head_circleImage.setImageResource(R.drawable.guessnoresult_more);
				}

			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one passed to onPageEnd in onPause so
		// the analytics page timing pairs up.
		MobclickAgent.onPageStart("竞猜-我的答案");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("竞猜-我的答案");
		MobclickAgent.onPause(this);
	}

}
