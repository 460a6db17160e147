/*
 * Lets the user edit home-page channels in two grids backed by lists loaded from ChannelManage. A
 * tap moves an item from one list to the end of the other and refreshes both grids; taps on the
 * first FIXED_COUNT items of the user list are ignored. Nothing is written while editing: finish
 * saves both lists only if a move happened, and then sets the result code the home screen checks.
 */
package com.app.skzq.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.ChannelItem;
import com.app.skzq.bean.ChannelManage;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目编辑：点击我的栏目中的栏目移到更多栏目，点击更多栏目中的栏目加入我的栏目。
 * 离开时保存，有变化则返回MainHomeActivity.CHANNELRESULT
 */
public class ChannelActivity extends CommonActivity {

	/** 推荐、订阅固定在我的栏目最前，不能移动 */
	private static final int FIXED_COUNT = 2;

	private ChannelManage manage;
	private ArrayList<ChannelItem> userChannelList;
	private ArrayList<ChannelItem> otherChannelList;
	private ChannelAdapter userAdapter, otherAdapter;
	/**
	 * Set by any move and never cleared, so moving an item out and back again still counts as a
	 * change and triggers a save.
	 */
	private boolean isChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_channel);
		super.onCreate(savedInstanceState);
		commonTitle_title_tv.setText("栏目编辑");

		manage = ChannelManage.getManage(ApplicationUtil.getApp().getSQLHelper());
		userChannelList = manage.getUserChannel();
		otherChannelList = manage.getOtherChannel();

		GridView user_gridview = (GridView) findViewById(R.id.channel_user_gridview);
		GridView other_gridview = (GridView) findViewById(R.id.channel_other_gridview);
		// Each adapter wraps the very list object the activity mutates, so a move only needs
		// notifyDataSetChanged, not a new adapter.
		userAdapter = new ChannelAdapter(this, userChannelList);
		otherAdapter = new ChannelAdapter(this, otherChannelList);
		user_gridview.setAdapter(userAdapter);
		other_gridview.setAdapter(otherAdapter);

		user_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with the user list [推荐, 订阅, A, B], tapping position 0 or 1 does
				// nothing, while tapping 2 appends A to the other list.
				if (position >= FIXED_COUNT) {
					move(userChannelList, otherChannelList, position);
				}
			}
		});
		other_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				move(otherChannelList, userChannelList, position);
			}
		});
	}

	/** 把栏目从一组移到另一组的末尾 */
	private void move(List<ChannelItem> from, List<ChannelItem> to, int position) {
		// remove returns the item, so it is taken out and appended in one step; both grids are
		// refreshed because both lists changed.
		to.add(from.remove(position));
		isChanged = true;
		userAdapter.notifyDataSetChanged();
		otherAdapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		// 离开时保存栏目，有变化则让首页重新加载栏目
		if (isChanged) {
			manage.saveUserChannel(userChannelList);
			manage.saveOtherChannel(otherChannelList);
			setResult(MainHomeActivity.CHANNELRESULT);
		}
		super.finish();
	}

	/** 栏目格子，显示栏目名称 */
	private static class ChannelAdapter extends ArrayAdapter<ChannelItem> {

		ChannelAdapter(Context context, List<ChannelItem> list) {
			super(context, R.layout.item_channel, R.id.channel_item_tv, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView fills the text view with the item's toString, which is then
			// overwritten with the channel name.
			View view = super.getView(position, convertView, parent);
			((TextView) view.findViewById(R.id.channel_item_tv)).setText(getItem(position).getName());
			return view;
		}
	}
}
