/*
 * Lists the user's collected posts page by page from the server: pull-to-refresh reloads page 1,
 * and reaching the last row requests the next page. Requests go through getData tagged as task 1
 * (list) or 2 (remove collection), and updateUI parses a ReturnData and treats code 0001 as
 * success. A hidden panel over a dim background offers sharing and removal for the post it was
 * opened for; on a successful removal that post is dropped from data locally, without reloading.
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
import com.app.skzq.adapter.GroupListAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏: extra type 为标题. 每行打开帖子, "更多"面板分享或取消收藏.
 */
public class MyPostActivity extends CommonActivity {
	PullToRefreshListView ptrList;
	MyPostListAdapter adapter;
	/** 收藏的帖子, PostMoreClickListener 与 Share*Listener 读取 */
	List<TPost> data;
	/** 更多面板的半透明背景与面板 */
	View bglayout;
	View layout;
	/** 更多面板对应的帖子 */
	String editPostId;
	int morePosition;
	/**
	 * pageNO is the page last requested; lastSize is the row count of the last page received and
	 * decides whether more pages exist.
	 */
	int pageNO = 1, lastSize;
	/**
	 * true means the next list result replaces data (refresh), false means it is appended (next
	 * page).
	 */
	boolean head_foot = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_post);
		super.onCreate(savedInstanceState);
		commonTitle_title_tv.setText(getIntent().getStringExtra("type"));
		bglayout = findViewById(R.id.myPost_bglayout);
		layout = findViewById(R.id.myPost_more_ln);
		ptrList = (PullToRefreshListView) findViewById(R.id.myPost_ptrList);
		data = new ArrayList<TPost>();
		adapter = new MyPostListAdapter(this);
		ptrList.setAdapter(adapter);

		// The dim background and the cancel text share one listener that only hides the panel.
		View.OnClickListener hide = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMore();
			}
		};
		bglayout.setOnClickListener(hide);
		findViewById(R.id.myPost_cancel_tv).setOnClickListener(hide);
		findViewById(R.id.myPost_weixin_iv).setOnClickListener(new ShareWechatListener(this));
		findViewById(R.id.myPost_pengyouquan_iv).setOnClickListener(new ShareWechatMomentsListener(this));
		findViewById(R.id.myPost_weibo_iv).setOnClickListener(new ShareWeiboListener(this));
		findViewById(R.id.myPost_qq_iv).setOnClickListener(new ShareQqListener(this));
		findViewById(R.id.myPost_delete_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("USERID", WelcomeActivity.USER.getUserId());
				// Removes the collection for editPostId, the post whose panel is open; the reply
				// is handled as task 2 in updateUI.
				map.put("POSTID", editPostId);
				getData(MyPostActivity.this, ApiUrls.buildUrl("deleteCollection"), map, 2, true);
			}
		});

		ptrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				head_foot = true;
				pageNO = 1;
				getCollections();
			}
		});
		ptrList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// 上一页不足10条则没有更多
				if (lastSize < 10) {
					Toast.makeText(MyPostActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				} else {
					// Example: page 1 returned 10 rows, so this asks for page 2 and appends; a
					// page of 7 rows stops further requests.
					head_foot = false;
					pageNO++;
					getCollections();
				}
			}
		});
		ptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头部占位置, 按位置取帖子
				openPost((TPost) parent.getItemAtPosition(position));
			}
		});
		// The first load runs with head_foot true and page 1, so its result fills the empty list.
		getCollections();
	}

	private void getCollections() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", WelcomeActivity.USER.getUserId());
		map.put("PAGENO", String.valueOf(pageNO));
		getData(this, ApiUrls.buildUrl("getCollections"), map, 1, false);
	}

	/** 打开帖子, extras 与首页列表相同 */
	private void openPost(TPost post) {
		Intent intent = new Intent(this, PostsActivity.class);
		intent.putExtra("which_post", getIntent().getStringExtra("type"));
		// The date is sent as epoch milliseconds in string form, and the counts are turned into
		// strings by concatenating with an empty string.
		intent.putExtra("date", String.valueOf(post.getPostDate().getTime()));
		intent.putExtra("comefrom", post.getSource());
		intent.putExtra("title", post.getTitle());
		intent.putExtra("postId", post.getPostId());
		intent.putExtra("label", post.getLabel());
		intent.putExtra("followNum", "" + post.getFollowNum());
		intent.putExtra("treadNum", "" + post.getTreadNum());
		intent.putExtra("replyNum", "" + post.getReplyNum());
		intent.putExtra("summary", post.getSummary());
		intent.putExtra("postbarId", post.getPostBarId());
		intent.putExtra("readNum", "" + post.getReadNum());
		intent.putExtra("comefromurl", "" + post.getSourceUrl());
		// With an empty imgAddress no image URL is passed; otherwise only the first address from
		// the split list is appended to the getImage URL.
		if (post.getImgAddress().equals("")) {
			intent.putExtra("imgurl", "");
		} else {
			intent.putExtra("imgurl", ApiUrls.buildUrl("getImage") + getImgAddress(post.getImgAddress()).get(0));
		}
		intent.putExtra("userid", post.getUserId());
		startActivity(intent);
	}

	private void hideMore() {
		bglayout.setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
	}

	/** 图片地址字符串("|"分隔)转为list */
	List<String> getImgAddress(String address) {
		return GroupListAdapter.getImgAddress(address);
	}

	@Override
	protected void updateUI(int whichTask, String result) {
		ReturnData returnData = JSON.parseObject(result, ReturnData.class);
		if (whichTask == 1) {
			// On any other code the list is left as it is, but the refresh indicator is still
			// stopped below.
			if (returnData.getRETURN_CODE().equals("0001")) {
				if (head_foot) {
					data.clear();
				}
				List<TPost> dataTemp = JSON.parseArray(returnData.getDATA(), TPost.class);
				// lastSize counts only this page, not the whole list, so one short page ends
				// paging.
				lastSize = dataTemp.size();
				data.addAll(dataTemp);
				adapter.notifyDataSetChanged();
			}
			ptrList.onRefreshComplete();
		} else if (whichTask == 2) {
			if (returnData.getRETURN_CODE().equals("0001")) {
				// 从列表中去掉已取消收藏的帖子
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).getPostId().equals(editPostId)) {
						data.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				hideMore();
				Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void updateUINoData(int whichTask) {
		// Only the list request needs cleanup here; without onRefreshComplete the pull-to-refresh
		// header would stay in its refreshing state.
		if (whichTask == 1) {
			ptrList.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same name so the analytics agent can pair them.
		MobclickAgent.onPageStart("我的收藏");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的收藏");
		MobclickAgent.onPause(this);
	}

	/**
	 * 收藏列表, 每行的"更多"由 PostMoreClickListener 打开面板
	 */
	public static class MyPostListAdapter extends BaseAdapter {
		/**
		 * Reads activity.data directly, so the activity must notify this adapter after every
		 * change to that list.
		 */
		final MyPostActivity activity;

		MyPostListAdapter(MyPostActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.data.size();
		}

		@Override
		public TPost getItem(int position) {
			return activity.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_mypost, null);
			}
			TPost post = activity.data.get(position);
			((TextView) convertView.findViewById(R.id.itemMyPost_title_tv)).setText(post.getTitle());
			((TextView) convertView.findViewById(R.id.itemMyPost_time_tv)).setText(
					GroupListAdapter.transitionTime(post.getPostDate().getTime()) + " · " + post.getReadNum() + "次阅读");
			((ImageView) convertView.findViewById(R.id.itemMyPost_more_iv))
					.setOnClickListener(new PostMoreClickListener(this, position));
			return convertView;
		}
	}
}
