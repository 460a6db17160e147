/*
 * Lists the prize-draw records of the user given by the "userid" and "signid" extras, one page at
 * a time. initView requests page 1. Each successful reply appends its page to allRecordList, then
 * creates or refreshes the adapter and advances pageNo. Pulling the footer loads the next page,
 * unless the last page held fewer than 10 items. Tapping a row opens a detail screen chosen by
 * prize type, or asks the user to complete their details when no phone number is stored.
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
import com.app.skzq.bean.TUserPrize;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 抽奖中奖记录
 */
public class RecordDrawActivity extends CommonActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * The toast returned by ToastUtils.showToast is kept here and passed back on the next call.
	 */
	Toast mToast;
	/**
	 * Number of the next page to request; it advances only when a page comes back non-empty.
	 */
	private int pageNo = 1;
	private PullToRefreshView refreshView;
	private ListView lv;
	private RecordAdapter recordAdapter;
	List<TUserPrize> allRecordList;

	/**
	 * Holds the most recently created instance, overwritten on each onCreate.
	 */
	public static RecordDrawActivity instance;

	private String userid, signid;
	private HashMap<String, String> map;
	/**
	 * Size of the last page received; -1 means none has arrived yet, so the footer always sends a
	 * request.
	 */
	private int listSize = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_drawrecord);
		super.onCreate(savedInstanceState);
		instance = this;
		Intent i = getIntent();
		userid = i.getStringExtra("userid");
		signid = i.getStringExtra("signid");
		initView();
	}

	private void initView() {

		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("中奖记录");

		lv = (ListView) findViewById(R.id.drawRecord_lv);
		refreshView = (PullToRefreshView) findViewById(R.id.drawRecord_refreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Type 0 and type 1 need a phone number before their detail screen opens, type 2
				// always opens the card library, and other types do nothing.
				TUserPrize userPrize = allRecordList.get(position);
				switch (userPrize.getType()) {
				case 0:/* 实物奖 */
					if (userPrize.getTel() == null || userPrize.getTel().isEmpty()) {
						mToast = ToastUtils.showToast(mToast, "请补充完资料后查看", RecordDrawActivity.this);
					}else {
						Intent actualIntent=new Intent(RecordDrawActivity.this, OrderRealityDetailsActivity.class);
						// REORDER_TO_FRONT brings an existing instance of the target screen
						// forward instead of stacking a new one.
						actualIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						actualIntent.putExtra("userPrize", userPrize);
						startActivity(actualIntent);
					}
					break;
				case 1:/* 虚拟奖 */
					if (userPrize.getTel() == null || userPrize.getTel().isEmpty()) {
						mToast = ToastUtils.showToast(mToast, "请补充完资料后查看", RecordDrawActivity.this);
					}else {
						Intent virtualIntent=new Intent(RecordDrawActivity.this, OrderVirtualDetailsActivity.class);
						virtualIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						virtualIntent.putExtra("userPrize", userPrize);
						startActivity(virtualIntent);
					}
					break;
				case 2:
					startActivity(new Intent(RecordDrawActivity.this, CardLibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					break;
				default:
					break;
				}
			}

		});

		allRecordList = new ArrayList<>();

		map = new HashMap<>();
		map.put("USERID", userid);
		map.put("SIGNID", signid);
		// The first request asks for page 1 directly, which matches the starting value of pageNo.
		map.put("PAGENO", "1");
		getData(this, ApiUrls.buildUrl("sign_getUserPrizesById"), map, 1, true);

	}

	@Override
	protected void updateUI(int what, String json) {
		super.updateUI(what, json);
		switch (what) {
		case 1:
			ReturnData returnData = JSON.parseObject(json, ReturnData.class);
			switch (returnData.getRETURN_CODE()) {

			case "0001": {
				List<TUserPrize> prizeList = JSON.parseArray(returnData.getDATA(),
						TUserPrize.class);
				// Kept for onFooterRefresh. A page of 10 lets the next pull send a request, while
				// a page of 4 makes the next pull stop locally.
				listSize = prizeList.size();
				allRecordList.addAll(prizeList);
				// An empty page shows "no more" only when an adapter already exists. An empty
				// first load shows nothing and leaves the list without an adapter.
				if (prizeList.isEmpty()) {
					if (recordAdapter != null) {
						mToast = ToastUtils.showToast(mToast, "没有内容了", RecordDrawActivity.this);
					}
				} else {
					if (recordAdapter == null) {
						recordAdapter = new RecordAdapter();
						lv.setAdapter(recordAdapter);
					} else {
						recordAdapter.notifyDataSetChanged();
					}
					// Example: page 1 returns 10 items, so pageNo becomes 2 and the next footer
					// pull requests PAGENO 2.
					pageNo++;
				}
				// The footer spinner is stopped on both success and failure, so it never stays
				// stuck.
				refreshView.onFooterRefreshComplete();

			}
				break;

			default: {
				refreshView.onFooterRefreshComplete();
				mToast = ToastUtils.showToast(mToast, "获取内容失败,请重试", RecordDrawActivity.this);
				System.out.println("RETURN_CODE()" + returnData.getRETURN_CODE());
			}
				break;

			}
			break;

		}
	}

	@Override
	protected void updateUINoData(int what) {
		super.updateUINoData(what);

		switch (what) {
		case 1:
			refreshView.onFooterRefreshComplete();
			// A failed request leaves pageNo unchanged, so the next pull retries the same page.
			mToast = ToastUtils.showToast(mToast, "获取内容失败,请重试", RecordDrawActivity.this);
			break;

		}
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (listSize != -1) {
			// A page shorter than 10 is treated as the last one, and no request is sent.
			if (listSize < 10) {
				refreshView.onFooterRefreshComplete();
				mToast = ToastUtils.showToast(mToast, "没有内容了", RecordDrawActivity.this);
				return;
			}
			map.put("PAGENO", Integer.toString(pageNo));
			getData(this, ApiUrls.buildUrl("sign_getUserPrizesById"), map, 1, false);
		} else {
			map.put("PAGENO", Integer.toString(pageNo));
			getData(this, ApiUrls.buildUrl("sign_getUserPrizesById"), map, 1, false);
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling the header only ends the refresh animation; nothing is reloaded.
		refreshView.onHeaderRefreshComplete();
	}

	class RecordAdapter extends BaseAdapter {

		private RecordAdapter() {
		}

		@Override
		public int getCount() {
			return allRecordList.size();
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
				convertView = LayoutInflater.from(RecordDrawActivity.this)
						.inflate(R.layout.item_winningrecord, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.initView(position);
			return convertView;
		}

		class ViewHolder {
			private TextView time_text;
			private ImageView btn_image;
			private TextView name_text;
			private TextView remark_text;

			public ViewHolder(View view) {
				time_text = (TextView) view
						.findViewById(R.id.itemWinningRecord_time_text);
				btn_image = (ImageView) view
						.findViewById(R.id.itemWinningRecord_btn_image);
				name_text = (TextView) view
						.findViewById(R.id.itemWinningRecord_name_text);
				remark_text = (TextView) view.findViewById(R.id.itemWinningRecord_remark_text);
			}

			private void initView(int position) {
				// Rows read allRecordList by position, so it must hold at least getCount() items,
				// which getCount guarantees.
				final TUserPrize prize = allRecordList.get(position);
				time_text.setText(DateFormatUtils.getDateAndTime(prize.getRegisterDate()));
				/* 设置中奖名字 */
				if (prize.getType() == 3) {
					name_text.setText("积分x" + prize.getPrizeName());
				} else {
					name_text.setText(prize.getPrizeName());
				}
				/* 设置奖品备注 */
				if (prize.getContent() != null) {
					remark_text.setText("备注:" + prize.getContent());
				}
				/* 设置中奖状态 */
				if (prize.getType() == 0 || prize.getType() == 1) {
					if (prize.getTel() == null || prize.getTel().isEmpty()) {
						btn_image.setVisibility(View.VISIBLE);
					} else {
						btn_image.setVisibility(View.GONE);
					}
				}else{
					btn_image.setVisibility(View.GONE);
				}

				/* 设置状态键监听 */
				btn_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intAddInfo = new Intent(RecordDrawActivity.this,
								AddInfoActivity.class);
						intAddInfo.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intAddInfo.putExtra("userPrize", prize);
						// flag 2 is passed to AddInfoActivity together with the prize; its meaning
						// lies in that screen.
						intAddInfo.putExtra("flag", 2);
						startActivity(intAddInfo);

					}
				});
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page label marks the start of this screen's visit, ended in onPause.
		MobclickAgent.onPageStart("抽奖记录");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("抽奖记录");
		MobclickAgent.onPause(this);
	}
}
