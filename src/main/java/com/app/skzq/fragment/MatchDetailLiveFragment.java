/*
 * Fragment showing the text play-by-play for the match held in the static
 * MatchDetailActivity.match. initView runs from onActivityCreated and looks up the views, then
 * DataInit or a tap on the live-text tab splits the match's liveText on "|" into textList and
 * binds or refreshes LiveTextAdapter. Each row splits its entry on "_" to fill time, content and
 * score. actionHandler lets other code show an enlarged image, and page timing goes to
 * MobclickAgent on resume and pause.
 */
package com.app.skzq.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.activity.MatchDetailActivity;
import com.app.skzq.bean.MyImgLive;
import com.app.skzq.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class MatchDetailLiveFragment extends Fragment implements View.OnClickListener {
	public static final String BASE_PATH = "file:///android_asset/";
	// Posting a message with what 0 and a URL string as obj shows that image in
	// amplification_image.
	public Handler actionHandler = new ActionHandler(this);
	private NoScrollListView live_NSlist;
	private RelativeLayout content_relative; // 列表形状显示布局
	// Package-private so ActionHandler in the same package can load images into it.
	ImageView amplification_image; // 画面放大显示
	private TextView liveText_text, graphicScores_text;
	private boolean imageOrText = true; // 图文直播或者图解直播切换
	private LiveTextAdapter liveTextAdapter;
	private List<String> textList;
	private List<MyImgLive> imgLives; // 直播图片的集合
	private LinearLayout liveTextTitle_linear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_matchdetail_live, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		// Ids are looked up through the activity rather than this fragment's root view, so each
		// must be unique across the activity's hierarchy.
		live_NSlist = (NoScrollListView) getActivity().findViewById(R.id.matchScheduleDetailMatchAction_live_NSlist);
		content_relative = (RelativeLayout) getActivity().findViewById(R.id.matchScheduleDetailMatchAction_content_relative);
		amplification_image = (ImageView) getActivity().findViewById(R.id.matchScheduleDetailMatchAction_amplification_image);
		liveText_text = (TextView) getActivity().findViewById(R.id.matchScheduleDetailMatchAction_liveText_text);
		graphicScores_text = (TextView) getActivity().findViewById(R.id.matchScheduleDetailMatchAction_graphicScores_text);
		liveTextTitle_linear = (LinearLayout) getActivity().findViewById(R.id.matchScheduleDetailMatchAction_liveTextTitle_linear);
		liveText_text.setOnClickListener(this);
		graphicScores_text.setOnClickListener(this);
		imgLives = new ArrayList<MyImgLive>();
	}

	// Requires initView to have run and MatchDetailActivity.match to be non-null, since neither is
	// checked here; null or empty liveText gives an empty list and zero rows.
	public void DataInit() {
		String liveText = MatchDetailActivity.match.getLiveText(); // 图文直播
		if (liveText != null && liveText.length() != 0) {
			// The pipe is escaped because split takes a regex; trailing empty entries are dropped,
			// so "a|b|" gives two entries.
			String[] str = liveText.split("\\|");
			// The list is fixed-size and backed by the split array, so it is replaced, never added
			// to.
			textList = Arrays.asList(str);
		} else {
			textList = new ArrayList<String>();
		}
		if (liveTextAdapter == null) {
			liveTextAdapter = new LiveTextAdapter();
			live_NSlist.setAdapter(liveTextAdapter);
		} else {
			// The adapter is set again so the list view shows it even after textList was swapped
			// for a new list object.
			live_NSlist.setAdapter(liveTextAdapter);
			liveTextAdapter.notifyDataSetChanged();
		}
	}

	// 切换图文，图解直播按钮事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.matchScheduleDetailMatchAction_liveText_text:
			// Selects the text tab: shows its title row, highlights it and disables it, greys out
			// and enables the other tab, then reloads the feed the same way as DataInit.
			imageOrText = false;
			liveTextTitle_linear.setVisibility(View.VISIBLE);
			liveText_text.setBackgroundColor(getResources().getColor(R.color.white));
			liveText_text.setTextColor(getResources().getColor(R.color.main_color));
			graphicScores_text.setBackgroundColor(getResources().getColor(R.color.login_background_grey));
			graphicScores_text.setTextColor(getResources().getColor(R.color.item_timelist_gray));
			graphicScores_text.setClickable(true);
			liveText_text.setClickable(false);

			// Unlike DataInit, this path skips the reload when no match is loaded yet.
			if (MatchDetailActivity.match != null) {
				String liveText = MatchDetailActivity.match.getLiveText(); // 图文直播
				if (liveText != null && liveText.length() != 0) {
					String[] str = liveText.split("\\|");
					textList = Arrays.asList(str);
				} else {
					textList = new ArrayList<String>();
				}
				if (liveTextAdapter == null) {
					liveTextAdapter = new LiveTextAdapter();
					live_NSlist.setAdapter(liveTextAdapter);
				} else {
					live_NSlist.setAdapter(liveTextAdapter);
					liveTextAdapter.notifyDataSetChanged();
				}

			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("赛事-赛况");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("赛事-赛况");
	}

	/**
	 * 图文直播列表适配器
	 */
	private class LiveTextAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// textList is always assigned before the adapter is created, so it is non-null here.
			return textList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read their data from textList by position, never through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String text = textList.get(position);
			ViewHolder viewHolder = null;
			// A recycled row reuses the holder stored in its tag instead of looking up the views
			// again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_matchaction_livetext, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.initView(text, position);
			return convertView;
		}

		private class ViewHolder {
			private LinearLayout linear;
			private TextView time_text, content_text, score_text;

			public ViewHolder(View convertView) {
				linear = (LinearLayout) convertView.findViewById(R.id.itemMatchactionLivetext_linear);
				time_text = (TextView) convertView.findViewById(R.id.itemMatchactionLivetext_time_text);
				content_text = (TextView) convertView.findViewById(R.id.itemMatchactionLivetext_content_text);
				score_text = (TextView) convertView.findViewById(R.id.itemMatchactionLivetext_score_text);
			}

			private void initView(String text, int position) {
				// The background is set on every bind so a recycled row never keeps its old
				// stripe; even positions are white, odd ones grey.
				if (position % 2 == 0) {
					linear.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					linear.setBackgroundColor(getResources().getColor(R.color.login_background_grey));
				}
				// Each entry needs at least four "_"-separated fields: field 0 is ignored, then
				// time, content and score, so "x_35_Goal_1-0" shows 35, Goal and 1-0; fewer fields
				// throw ArrayIndexOutOfBoundsException.
				String[] strings = text.split("_");
				time_text.setText(strings[1]);
				content_text.setText(strings[2]);
				score_text.setText(strings[3]);
			}
		}
	}

}
