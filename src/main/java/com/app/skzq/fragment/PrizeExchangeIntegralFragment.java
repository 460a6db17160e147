/*
 * Shows the points-exchange prize catalogue in a staggered grid, each cell with the prize image,
 * name and point cost. onActivityCreated sends the first paged request (request id 1, type 0). The
 * pull-down header reloads page 1, and the footer asks for the next page unless the last page held
 * fewer than 10 items. updateUI replaces or appends allExchange depending on pageNum and advances
 * pageNum after each successful response. Tapping a cell opens the detail screen with the item at
 * that position.
 */
package com.app.skzq.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.MainFoundActivity;
import com.app.skzq.activity.PrizeDetailsActivity;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.PullToRefreshView;
import com.app.skzq.view.PullToRefreshView.OnFooterRefreshListener;
import com.app.skzq.view.PullToRefreshView.OnHeaderRefreshListener;
import com.etsy.android.grid.StaggeredGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Responsible for PrizeExchangeIntegralFragment of the business.
 * </p>
 * 积分兑换模块
 */
@SuppressLint("InflateParams")
public class PrizeExchangeIntegralFragment extends CommonFragment implements OnHeaderRefreshListener,OnFooterRefreshListener{

	//--------------------全局变量--------------------------------------------
	private Toast mToast;
	/**
	 * Request parameters kept between calls; only PAGENO changes after onActivityCreated.
	 */
	private HashMap<String, String> map;
	
	//下拉刷新_自定义控件
	private PullToRefreshView refreshView;
	//瀑布流控件
	private StaggeredGridView mGridView;
	
	private GridBaseAdapter gridBaseAdapter;
	
	//当前页数
	private int pageNum=1;
	//最新页数据长度
	private int lastSize=0;
	
	//全部兑换
	List<TPrizeExchange> allExchange;
	
	//----------------------初始化--------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prizeexchange_integral, container, false);
	}
	
	//activity创建完毕
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Found through the activity, which already holds this fragment's layout when
		// onActivityCreated runs.
		refreshView=(PullToRefreshView) getActivity().findViewById(R.id.prizeExchangeIntegral_refreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		mGridView = (StaggeredGridView) getActivity().findViewById(R.id.prizeExchangeIntegral_staggeredGridView);
	    //item点击
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),PrizeDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// position indexes allExchange, the same list the adapter reads.
				intent.putExtra("exchangePrize", allExchange.get(position));
				startActivity(intent);
			}
		});
        
        // Created before the request, so updateUI and the adapter never see a null list.
        allExchange=new ArrayList<TPrizeExchange>();
        
		//加载兑换列表
		map=new HashMap<String, String>();
		map.put("TYPE", "0");
		map.put("PAGENO", "1");
		map.put("FINDID", MainFoundActivity.mall.getFindId());
		getData(getActivity(), ApiUrls.buildUrl("prizeExchange_getPrizeExchanges"), map, 1, true);
	}
	
	/**
	 * 解析数据	requestId 请求ID	json 数据
	 */
	protected void updateUI(int requestId, String json) {
		super.updateUI(requestId, json);
		switch (requestId) {
		case 1:
			ReturnData returnData=JSON.parseObject(json, ReturnData.class);
			switch (returnData.getRETURN_CODE()) {
			case "0001":	//成功
				List<TPrizeExchange> exList=JSON.parseArray(returnData.getDATA(),TPrizeExchange.class);
				// Kept for onFooterRefresh, which stops paging when a page holds fewer than 10
				// items.
				lastSize=exList.size();
				// An empty later page changes neither list nor adapter. An empty first page after
				// a pull-down clears the previous items.
				if(lastSize!=0){
					if(pageNum==1){
						allExchange.clear();
					}
					allExchange.addAll(exList);
					//刷新UI()
					if(gridBaseAdapter==null){
						gridBaseAdapter=new GridBaseAdapter();
						mGridView.setAdapter(gridBaseAdapter);
					}else{
						gridBaseAdapter.notifyDataSetChanged();
					}
				}else if(gridBaseAdapter!=null){
					if(pageNum==1){
						allExchange.clear();
						gridBaseAdapter.notifyDataSetChanged();
					}
					mToast=ToastUtils.showToast(mToast, "没有内容了", getActivity());
				}
				refreshView.onFooterRefreshComplete();
				// pageNum advances even after an empty page. The footer still will not request
				// again, because lastSize 0 is below 10.
				refreshView.onHeaderRefreshComplete();
				//加载数更新
				pageNum=pageNum+1;

			break;
			default:
				// A failure code leaves allExchange and pageNum unchanged, so a retry asks for the
				// same page.
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				mToast=ToastUtils.showToast(mToast, "网络异常,请重试", getActivity());
				System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
			break;
		}
		break;
		default:
		break;
		}
	}
	
	/**
	 *无数据回调方法	requestId 请求ID
	 */
	protected void updateUINoData(int requestId) {
		super.updateUINoData(requestId);
		switch (requestId) {
		case 1:
			// With no data, only the indicators are stopped and a message shown.
			refreshView.onFooterRefreshComplete();
			refreshView.onHeaderRefreshComplete();
			mToast=ToastUtils.showToast(mToast, "网络异常,请重试", getActivity());
		break;
		default:
		break;
		}
	}

	//--------------------上拉刷新回调方法-------------------------------------------------
	/**
	 * 上拉回调  --> 加载兑换列表
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		//检验最新一页长度
		if(lastSize<10){
			// Example: a page of 8 items ends paging here, without a request.
			refreshView.onFooterRefreshComplete();
			mToast=ToastUtils.showToast(mToast, "没有内容了", getActivity());
		}else{
			// pageNum already points past the last page loaded.
			map.put("PAGENO", Integer.toString(pageNum));
			getData(getActivity(), ApiUrls.buildUrl("prizeExchange_getPrizeExchanges"), map, 1, false);
		}
	}
	
	//-------------------下拉刷新回调方法----------------------------------------------------------
	/**
	 *	下拉刷新回调  --> 重新加载第一页兑换列表
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		pageNum=1;
		// Resetting pageNum and PAGENO to 1 makes updateUI clear allExchange before adding the new
		// first page.
		map.put("PAGENO", "1");
		getData(getActivity(), ApiUrls.buildUrl("prizeExchange_getPrizeExchanges"), map, 1, false);
	}

	//----------------------GridView控件适配器---------------------------------
	private class GridBaseAdapter extends BaseAdapter{
		
		private class ViewHolder{
		 
			private ImageView prize_img;
			private TextView prizeState_text;
			private TextView integral_text;
			
		    public ViewHolder(View view){
		    	prize_img=(ImageView) view.findViewById(R.id.item_prizeexchange_prize_img);
				prizeState_text=(TextView) view.findViewById(R.id.item_prizeexchange_prizeState_text);
				integral_text=(TextView) view.findViewById(R.id.itemPrizeexchange_integral_text);
		    }
		    
		    public void initView(final TPrizeExchange prize){
		    	DownloadPicUtils.getExchangePic(prize.getImgAddress(), prize_img);
		    	// The cell layout is the one the card grid also inflates. This adapter makes the
		    	// points text visible and fills it in each time, so recycled cells always show it.
		    	integral_text.setVisibility(View.VISIBLE);
		 		prizeState_text.setText(prize.getPrizeName());
		 		integral_text.setText("积分:"+Integer.toString(prize.getIntegral()));
		    }
		}
		@Override
		public int getCount() {
			return allExchange.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The item is read before the holder is chosen, and position indexes allExchange as in
			// the click handler.
			TPrizeExchange prize=allExchange.get(position);
			
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_prizeexchange, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Every call rebinds the cell, whether it is new or recycled.
			holder.initView(prize);
			
			return convertView;
		}
	}
	
	//--------------------------------友盟统计-------------------------------------
	public void onResume() {
		super.onResume();
		// Starts page timing under this name; onPause ends it with the same name.
		MobclickAgent.onPageStart("积分兑换"); //统计页面
	}
	public void onPause() {
		super.onPause();
		// The name must match the one used in onResume for the timing to pair up.
		MobclickAgent.onPageEnd("积分兑换"); 
	}
	
}
