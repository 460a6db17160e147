/*
 * Shows a paged list of posts fetched from post_getGoodPostsByCircle for the circle id in
 * GroupListActivity.postbarid, and opens GroupPostsActivity for a tapped post. Pulling down
 * reloads page 1, and reaching the last row loads the next page. Answers arrive in updateUI or
 * updateUINoData. The shared pageNO and head_foot fields set which page is asked for and whether
 * the answer replaces or extends data, with 10 posts counted as a full page.
 */
package com.app.skzq.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.GroupListActivity;
import com.app.skzq.activity.GroupPostsActivity;
import com.app.skzq.adapter.GroupListAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.ApiUrls;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JinghuaFragment extends CommonFragment{

	PullToRefreshListView pullRefreshListview = null;
	/**
	 * Shared with the adapter, so edits appear after notifyDataSetChanged.
	 */
	List<TPost> data;
	private GroupListAdapter adapter = null;
	/**
	 * Page number for the next request, starting at 1.
	 */
	int pageNO = 1;
	/**
	 * Public and static, and rebuilt on every onCreateView.
	 */
	public static DisplayImageOptions options;
	
	/**
	 * True makes the next successful answer replace data; false appends it.
	 */
	boolean head_foot = true;//头部刷新、尾部加载
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jinghua_frag, null);
		pullRefreshListview = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// Uses loading_post as the placeholder while loading, for an empty URI and on failure,
		// with memory and disk caching.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_post)
		.showImageForEmptyUri(R.drawable.loading_post)
		.showImageOnFail(R.drawable.loading_post)
		.cacheInMemory(true)
		.considerExifParams(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		data = new ArrayList<TPost>();
	    adapter = new GroupListAdapter(getActivity(), data);
	    pullRefreshListview.setAdapter(adapter);
	    // The first load runs with head_foot true, so it replaces the empty list.
	    getJinghuaData();
	    pullRefreshListview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				head_foot = true;
				pageNO = 1;
				getJinghuaData();
			}
		});
	    pullRefreshListview.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				head_foot = false;
				// For example, 34 posts means the last page was short and only the toast shows,
				// while 30 moves pageNO on and requests another page.
				if(data.size()%10 != 0){
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				}else{
					pageNO++;
					getJinghuaData();
				}
			}
		});
	    pullRefreshListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GroupPostsActivity.class);
				// Each extra is read from data.get(position-1), one below the clicked row
				// position.
				intent.putExtra("postid", data.get(position-1).getPostId());
				intent.putExtra("posttitle", data.get(position-1).getTitle());
				intent.putExtra("userlogo", data.get(position-1).getUserLogo());
				// The date is passed as a millisecond timestamp string.
				intent.putExtra("time", String.valueOf(data.get(position-1).getPostDate().getTime()));
				intent.putExtra("username", data.get(position-1).getUserName());
				intent.putExtra("postbarname", data.get(position-1).getPostBarName());
				intent.putExtra("readcount", data.get(position-1).getReadNum().toString());
				intent.putExtra("replycount", data.get(position-1).getReplyNum().toString());
				intent.putExtra("followcount", data.get(position-1).getFollowNum().toString());
				intent.putExtra("summary", data.get(position-1).getSummary());
				intent.putExtra("userid", data.get(position-1).getUserId());
				intent.putExtra("postbarid", data.get(position-1).getPostBarId());
				// An empty image address gives an empty imgurl. Otherwise the getImage URL gets
				// the first entry GroupListAdapter.getImgAddress returns.
				if(data.get(position-1).getImgAddress().equals("")){
					intent.putExtra("imgurl", "");
				}else{
					intent.putExtra("imgurl", ApiUrls.buildUrl("getImage") + GroupListAdapter.getImgAddress(data.get(position-1).getImgAddress()).get(0));
				}
				startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * 获取列表数据
	 */
	final void getJinghuaData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PAGENO", String.valueOf(pageNO));
		params.put("POSTBARID", GroupListActivity.postbarid);
		// Request code 1 matches the single case in updateUI.
		getData(getContext(), ApiUrls.buildUrl("post_getGoodPostsByCircle"), params, 1,false);
	}


	@Override
	protected void updateUI(int requestCode, String response) {
		switch (requestCode) {
		case 1:
			ReturnData returndata = JSON.parseObject(response, ReturnData.class);
			// Only "0001" updates the list. Any other code goes back to the last page shown (10
			// posts a page), and either way the refresh ends.
			if(returndata.getRETURN_CODE().equals("0001")){
				if(head_foot){
					data.clear();
				}
				data.addAll(JSON.parseArray(returndata.getDATA(),TPost.class));
				adapter.notifyDataSetChanged();
			}else{
				// For example, with 10 posts shown and pageNO raised to 2, a failed answer sets it
				// back to 1, so the next scroll asks for page 2 again.
				pageNO = data.size()/10;
			}
			pullRefreshListview.onRefreshComplete();
			break;
		default:
		}
	}

	@Override
	protected void updateUINoData(int requestCode) {
		// No answer: back to the last page shown, and the refresh ends.
		pageNO = data.size()/10;
		pullRefreshListview.onRefreshComplete();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Matched by onPageEnd in onPause, so the analytics page span covers the time this page is
		// visible.
		MobclickAgent.onPageStart("圈子详情-精华");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("圈子详情-精华");
	}

}
