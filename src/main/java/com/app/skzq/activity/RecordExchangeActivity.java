/*
 * Lists the logged-in user's prize exchange records page by page and opens a detail screen for the
 * tapped record. initView builds the request parameters once and fires the first page load. Header
 * and footer pulls reuse the same map with a new PAGENO. Every response comes back through
 * updateUI or updateUINoData under request code 1, which merges pages into the shared list that
 * the adapter renders.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUserPrizeExchange;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 兑奖记录页
 * 
 */
public class RecordExchangeActivity extends CommonActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView listView;
	private PullToRefreshView refreshView;
	private RecordAdapter recordAdapter;
	/**
	 * Backing list shared by the adapter and the click handler; it stays null when no user is
	 * logged in.
	 */
	List<TUserPrizeExchange> all;

	private Toast mToast;

	/** 页数 */
	private int pageNum = 1;
	/**
	 * Row count of the last non-empty page; a value under 10 tells onFooterRefresh there is
	 * nothing more to fetch.
	 */
	private int lastSize = 0;

	/**
	 * Request parameters reused by every load; only PAGENO changes between calls, and it stays
	 * null when logged out.
	 */
	private HashMap<String, String> hashMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class already sees this screen's
		// views; initView then uses the inherited title views.
		setContentView(R.layout.activity_recordexchange);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("兑奖记录");

		listView = (ListView) findViewById(R.id.recordExchange_listView);
		refreshView = (PullToRefreshView) findViewById(R.id.recordExchange_refreshView);

		// When logged out, all and hashMap stay null: header refresh returns early on the null
		// map, and footer refresh stops because lastSize is still 0.
		if (WelcomeActivity.USER != null) {
			all = new ArrayList<TUserPrizeExchange>();
			// 获取商品兑换记录
			hashMap = new HashMap<String, String>();
			hashMap.put("USERID", WelcomeActivity.USER.getUserId());
			hashMap.put("FINDID", MainFoundActivity.mall.getFindId());
			hashMap.put("PAGENO", "1");

			// Request code 1 routes the reply to case 1 of updateUI or updateUINoData.
			getData(this, ApiUrls.buildUrl("prizeExchange_getUserPrizeExchanges"),
					hashMap, 1, true);
		} else {
			mToast = ToastUtils.showToast(mToast, "您还没有登录，请返回主页登录", this);
		}

		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Reads the shared list directly by position, because the adapter's getItem
				// returns null.
				TUserPrizeExchange e = all.get(position);

				switch (e.getPrizeType()) {
				case 0:// 实物
					intent = new Intent(RecordExchangeActivity.this,
							OrderRealityDetailsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("userPrizeExchange", e);
					startActivity(intent);
					break;
				case 1:// 虚拟
					intent = new Intent(RecordExchangeActivity.this,
							OrderVirtualDetailsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("userPrizeExchange", e);
					startActivity(intent);
					break;
				case 2:// 卡券
					// Card-type records open the card library without passing the record.
					startActivity(new Intent(RecordExchangeActivity.this,
							CardLibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	protected void updateUI(int code, String jsonString) {
		super.updateUI(code, jsonString);
		ReturnData returnData = JSON.parseObject(jsonString, ReturnData.class);

		switch (code) {
		case 1:
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				// Both indicators are reset because the reply does not say whether a header or a
				// footer pull started it.
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();

				List<TUserPrizeExchange> list = JSON
						.parseArray(returnData.getDATA(),
								TUserPrizeExchange.class);
				if (list.size() != 0) {
					// Page 1 replaces the list, so a header refresh does not duplicate rows. An
					// empty page leaves both the list and lastSize untouched.
					if (pageNum == 1) {
						all.clear();
					}
					all.addAll(list);

					// The adapter is created on the first non-empty page, so a null adapter here
					// means no records were ever loaded.
					if (recordAdapter == null) {
						recordAdapter = new RecordAdapter();
						listView.setAdapter(recordAdapter);
					} else {
						recordAdapter.notifyDataSetChanged();
					}
					lastSize = list.size();
				} else {
					if (recordAdapter == null) {
						mToast = ToastUtils.showToast(mToast, "您还没有兑换记录", this);
					} else {
						mToast = ToastUtils.showToast(mToast, "没有内容了", this);
					}
				}

				// Advances even after an empty page. Example: page 1 returns 10 rows, so pageNum
				// becomes 2 and the next footer pull asks for PAGENO 2.
				pageNum++;
				break;

			default:
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();

				mToast = ToastUtils.showToast(mToast, "获取内容失败,请重试", this);
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
				break;
			}
		}
	}

	@Override
	protected void updateUINoData(int code) {
		super.updateUINoData(code);
		switch (code) {
		case 1:
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();

			mToast = ToastUtils.showToast(mToast, "获取内容失败,请重试", this);
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Treats a short page as the last page. Example: 7 rows on the last load means no request
		// is sent.
		if (lastSize < 10) {
			refreshView.onFooterRefreshComplete();
			mToast = ToastUtils.showToast(mToast, "没有内容了", this);
		} else {
			hashMap.put("PAGENO", Integer.toString(pageNum));

			getData(this, ApiUrls.buildUrl("prizeExchange_getUserPrizeExchanges"),
					hashMap, 1, false);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (hashMap == null) {// 未登录, 没有可刷新的记录
			refreshView.onHeaderRefreshComplete();
			return;
		}
		// Restarting at page 1 makes updateUI clear the list before adding the fresh rows.
		pageNum = 1;
		hashMap.put("PAGENO", Integer.toString(pageNum));

		getData(this, ApiUrls.buildUrl("prizeExchange_getUserPrizeExchanges"),
				hashMap, 1, false);
	}

	private class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return all.size();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(RecordExchangeActivity.this)
						.inflate(R.layout.item_recordexchange, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.initView(position);

			return convertView;
		}

		private class ViewHolder {
			ImageView image;
			TextView name_tv;
			TextView time_tv;

			public ViewHolder(View view) {
				image = (ImageView) view
						.findViewById(R.id.itemRecordExchange_image);
				name_tv = (TextView) view
						.findViewById(R.id.itemRecordExchange_name_tv);
				time_tv = (TextView) view
						.findViewById(R.id.itemRecordExchange_time_tv);
			}

			private void initView(int position) {
				TUserPrizeExchange e = all.get(position);
				DownloadPicUtils.getPrizePic(e.getImgAddress(), image);
				name_tv.setText(e.getPrizeName());
				time_tv.setText(DateFormatUtils.getDateTimeNoSecondsString(e
						.getRegisterDate()));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start/end calls are paired in onResume and onPause, so time is counted only while
		// the screen is visible.
		MobclickAgent.onPageStart("兑换记录");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("兑换记录");
		MobclickAgent.onPause(this);
	}
}
