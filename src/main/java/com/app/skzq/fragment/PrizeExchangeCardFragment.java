/*
 * Shows the card-exchange prize catalogue: a list of big prizes above a grid of ordinary prizes,
 * each row with how much of its card set the user has collected. One paged request (request id 1,
 * type 1) fills both lists. initView sends it first, and the pull-to-refresh header and footer
 * repeat it. updateUI splits only the first page into the two lists and appends later pages to the
 * grid. pageNum, lastSize and map are shared by the refresh callbacks and updateUI. Collection
 * progress is read from PrizeExchangeActivity.cardMap each time a row is bound, and UpdateAdapter
 * redraws both lists without reloading.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.MainFoundActivity;
import com.app.skzq.activity.PrizeDetailsActivity;
import com.app.skzq.activity.PrizeExchangeActivity;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.NoScrollGridView;
import com.app.skzq.view.NoScrollListView;
import com.app.skzq.view.PullToRefreshView;
import com.app.skzq.view.PullToRefreshView.OnFooterRefreshListener;
import com.app.skzq.view.PullToRefreshView.OnHeaderRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 卡牌兑换模块
 */
@SuppressLint("InflateParams")
public class PrizeExchangeCardFragment extends CommonFragment implements OnHeaderRefreshListener,OnFooterRefreshListener{

	//--------------------全局变量--------------------------------------------
	public static PrizeExchangeCardFragment instance;
	
	private Toast mToast;
	/**
	 * Request parameters kept between calls: TYPE and FINDID are set once in initView, and the
	 * refresh callbacks rewrite only PAGENO.
	 */
	private HashMap<String, String> map;
	//GridView控件
	private NoScrollGridView prize_nsGrid;
	//.adapter
	private GridBaseAdapter gridBaseAdapter;
	//ListView控件
	private NoScrollListView bigPrize_nsList;
	//.adapter
	private BigPrizeBaseAdapter bigPrizeBaseAdapter;
	
	//下拉刷新_自定义控件
	private PullToRefreshView refreshView;
	
	//当前页数
	private int pageNum=1;
	//最新页数据长度
	private int lastSize=0;
	
	//全部兑换
	List<TPrizeExchange> allExchange;
	//大奖兑换
	List<TPrizeExchange> bigPrize;
	
	private DecimalFormat df;
	
	//----------------------初始化--------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prizeexchange_card, container, false);
	}
	
	//activity创建完毕
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set on every activity creation, so the static field refers to the most recently created
		// fragment.
		instance=this;
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		//获取控件
		refreshView=(PullToRefreshView) getActivity().findViewById(R.id.prizeExchangeCard_ptrView);
		// The views are looked up through the activity, which works because onActivityCreated runs
		// after onCreateView has supplied this fragment's layout.
		bigPrize_nsList=(NoScrollListView) getActivity().findViewById(R.id.prizeExchangeCard_bigPrize_nsList);
		prize_nsGrid=(NoScrollGridView) getActivity().findViewById(R.id.prizeExchangeCard_prize_nsGrid);
		
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		//普通兑换点击
		prize_nsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),PrizeDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// position indexes allExchange directly, which matches the grid because
				// GridBaseAdapter reads the same list.
				intent.putExtra("exchangePrize", allExchange.get(position));
				startActivity(intent);
			}
		});
		
		//大奖兑换点击
		bigPrize_nsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),PrizeDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// position indexes bigPrize, the list BigPrizeBaseAdapter draws from.
				intent.putExtra("exchangePrize", bigPrize.get(position));
				startActivity(intent);
			}
		});
		
		// Shared by both adapters for the two-decimal rounding of collection ratios. Its text is
		// parsed back as a float, so it always writes a '.' whatever the device's locale.
		df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		// The lists exist before the first request, so updateUI and the adapters never read a null
		// list.
		allExchange=new ArrayList<TPrizeExchange>();
		bigPrize=new ArrayList<TPrizeExchange>();
		
		//加载兑换列表
		map=new HashMap<String, String>();
		map.put("TYPE", "1");
		map.put("PAGENO", "1");
		map.put("FINDID", MainFoundActivity.mall.getFindId());
		// Request id 1 routes the response to the case-1 branches of updateUI and updateUINoData.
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
				// lastSize counts the whole page before big prizes are taken out; onFooterRefresh
				// compares it with 10 to decide whether another page exists.
				lastSize=exList.size();
				if(pageNum==1){
					// On page 1 both lists are emptied, so a pull-down replaces the items instead
					// of appending to them.
					bigPrize.clear();
					allExchange.clear();
					//解析List
					for (int i = exList.size()-1; i >=0 ; i--) {
						// Walking backwards lets remove(i) drop an item without shifting any index
						// still to be visited. As a result, bigPrize holds the big prizes in
						// reverse server order. Example: page [A, B*, C*] with starred big prizes
						// gives bigPrize [C, B] and leaves exList [A].
						if(exList.get(i).getIsBigPrize()==1){
							bigPrize.add(exList.get(i));
							exList.remove(i);
						}
					}
					//刷新UI(大奖兑换)
					if(bigPrizeBaseAdapter==null){
						// The adapter is created on the first successful first page; after that it
						// is only notified.
						bigPrizeBaseAdapter=new BigPrizeBaseAdapter();
						bigPrize_nsList.setAdapter(bigPrizeBaseAdapter);
					}else{
						bigPrizeBaseAdapter.notifyDataSetChanged();
					}
				}
				// Only the first page is split; on later pages every item, big prize or not, is
				// appended to the grid.
				allExchange.addAll(exList);
				
				//刷新UI(普通兑换)
				if(gridBaseAdapter==null){
					gridBaseAdapter=new GridBaseAdapter();
					prize_nsGrid.setAdapter(gridBaseAdapter);
				}else{
					gridBaseAdapter.notifyDataSetChanged();
				}
				//刷新完毕
				refreshView.onHeaderRefreshComplete();
				// Both indicators are stopped because this one handler serves header and footer
				// requests. pageNum then advances, so after page 1 the next footer request sends
				// PAGENO 2.
				refreshView.onFooterRefreshComplete();
				//加载数更新
				pageNum=pageNum+1;

			break;
			default:
				// A failure code stops the indicators but leaves the lists and pageNum unchanged,
				// so the next pull asks for the same page again.
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
				mToast=ToastUtils.showToast(mToast, "网络异常,请重试", getActivity());
				System.out.println("RETURN_CODE()"+returnData.getRETURN_CODE());
			break;
		}
		break;
		default:
		break;
		}
	}
	
	/**
	 *	无数据回调方法	requestId 请求ID
	 */
	protected void updateUINoData(int requestId) {
		super.updateUINoData(requestId);
		switch (requestId) {
		case 1:
			// With no data the lists and pageNum stay as they were; only the indicators are
			// stopped and a message shown.
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			mToast=ToastUtils.showToast(mToast, "网络异常,请重试", getActivity());
		break;
		default:
		break;
		}
	}
	
	/**
	 *刷新两个列表的适配器
	 */
	public void UpdateAdapter(){
		// The adapters are null until the first successful response, so these checks let the
		// method be called before any data has arrived.
		if(gridBaseAdapter!=null){
			gridBaseAdapter.notifyDataSetChanged();
		}
		if(bigPrizeBaseAdapter!=null){
			bigPrizeBaseAdapter.notifyDataSetChanged();
		}
	}
	
	//-------------------下拉刷新回调方法----------------------------------------------------------
	/**
	 *	下拉刷新回调  --> 重新加载第一页兑换列表
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		// pageNum must be 1 before the response arrives, so that updateUI treats it as a first
		// page and clears both lists.
		pageNum=1;
		map.put("PAGENO", Integer.toString(1));
		getData(getActivity(), ApiUrls.buildUrl("prizeExchange_getPrizeExchanges"), map, 1, false);
	}

	//--------------------上拉刷新回调方法-------------------------------------------------
	/**
	 * 上拉回调  --> 加载兑换列表
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		//检验最新一页长度
		if(lastSize<10){
			// A page shorter than 10 is taken as the last one, so no request is sent. A first page
			// of 7 items stops paging here, while a page of exactly 10 still allows one more
			// request.
			refreshView.onFooterRefreshComplete();
			mToast=ToastUtils.showToast(mToast, "没有内容了", getActivity());
		}else{
			// pageNum was already advanced by the last successful response, so this asks for the
			// next page not yet loaded.
			map.put("PAGENO", Integer.toString(pageNum));
			getData(getActivity(), ApiUrls.buildUrl("prizeExchange_getPrizeExchanges"), map, 1, false);
		}
	}
	
	//----------------------GridView控件适配器---------------------------------
	private class GridBaseAdapter extends BaseAdapter{
		
		/**
		 * Holds the row's view lookups and is stored as the row's tag, so recycled rows skip
		 * findViewById.
		 */
		private class ViewHolder{
		 
			private ImageView prize_img;
			private TextView prizeState_text;
			private TextView integral_text;
			//进度条及收集文字
			private RelativeLayout progressbar_relative;
			private TextView collect_tv;
			private View havePb_v;
			private View nothingPb_v;
			
		    public ViewHolder(View view){
		    	prize_img=(ImageView) view.findViewById(R.id.item_prizeexchange_prize_img);
				prizeState_text=(TextView) view.findViewById(R.id.item_prizeexchange_prizeState_text);
				integral_text=(TextView) view.findViewById(R.id.itemPrizeexchange_integral_text);
				progressbar_relative=(RelativeLayout) view.findViewById(R.id.itemPrizeexchange_progressbar_relative);
				collect_tv=(TextView) view.findViewById(R.id.itemPrizeexchange_progressbar_collect_tv);
				havePb_v=view.findViewById(R.id.itemPrizeexchange_havePb_v);
				nothingPb_v=view.findViewById(R.id.itemPrizeexchange_nothingPb_v);
		    }
		    
		    public void initView(final int position){
		    	// Binds grid row position from allExchange; the progress block is filled only once
		    	// cardMap has been loaded.
		    	TPrizeExchange prize=allExchange.get(position);
		    	DownloadPicUtils.getExchangePic(prize.getImgAddress(), prize_img);
		    	prizeState_text.setText(prize.getPrizeName());
		    	
		    	// Without cardMap the progress block is not touched, so it keeps the visibility it
		    	// already has.
		    	if(PrizeExchangeActivity.cardMap!=null){
		    		int collectAmount=0;
		    		// cardIds is a comma-separated id list. An id counts as collected when cardMap
		    		// holds a non-null, non-zero amount for it, and a repeated id is counted once
		    		// per occurrence.
		    		String[]cardId=prize.getCardIds().split(",");
		    		//设置进度条
		    		for (int i = 0; i < cardId.length; i++) {
						//拿出卡册查找该卡牌
		    			Integer currAmount=PrizeExchangeActivity.cardMap.get(cardId[i]);
		    			if(!(currAmount==null||currAmount==0)){
		    				//收集+1
		    				collectAmount=collectAmount+1;
		    			}
					}
		    		//是否收集
		    		if(collectAmount==0){
		    			collect_tv.setText("未收集");
		    			// Both bar views are hidden here and shown in the other branch, because a
		    			// recycled row may arrive in either state.
		    			havePb_v.setVisibility(View.GONE);
		    			nothingPb_v.setVisibility(View.GONE);
		    		}else{
		    			// The ratio is rounded to two decimals through df and parsed back.
		    			// Example: 1 of 4 cards gives "0.25", shown as 已收集25%.
		    			float collectPercent=Float.parseFloat(df.format((float)collectAmount/cardId.length));
		    			// The int cast truncates the percentage rather than rounding it.
		    			collect_tv.setText("已收集"+(int)(collectPercent*100)+"%");
		    			havePb_v.setVisibility(View.VISIBLE);
		    			nothingPb_v.setVisibility(View.VISIBLE);
		    			// Zero width with weights makes the two views split the row in proportion
		    			// to collected and missing cards, e.g. 0.25 and 0.75.
		    			LinearLayout.LayoutParams	paramsHave=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,collectPercent);
		    			LinearLayout.LayoutParams	paramsNothing=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1-collectPercent);
		    			havePb_v.setLayoutParams(paramsHave);
		    			nothingPb_v.setLayoutParams(paramsNothing);
		    		}
					// Shown only when cardMap exists, after the text and bars are set.
					progressbar_relative.setVisibility(View.VISIBLE);
		    	}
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
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_prizeexchange, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Every call rebinds the row, whether it is new or recycled.
			holder.initView(position);
			
			return convertView;
		}
	}
	
	//----------------------ListView控件适配器(大奖)---------------------------------
	private class BigPrizeBaseAdapter extends BaseAdapter{
		
		private class ViewHolder{
		 
			private ImageView exchange_image;
			private TextView name_tv;
			private TextView collectProgress_tv;
			private RelativeLayout progress_rl;
			//进度条
			private View haveProgress_v;
			private View nothingProgress_v;
			
			public ViewHolder(View view){
				exchange_image=(ImageView) view.findViewById(R.id.itemHeaderPrizeExchange_image);
				name_tv=(TextView) view.findViewById(R.id.itemHeaderPrizeExchange_name_tv);
				progress_rl=(RelativeLayout) view.findViewById(R.id.itemHeaderPrizeExchange_progress_rl);
				haveProgress_v=view.findViewById(R.id.itemHeaderPrizeExchange_haveProgress_v);
				nothingProgress_v=view.findViewById(R.id.itemHeaderPrizeExchange_nothingProgress_v);
				collectProgress_tv=(TextView) view.findViewById(R.id.itemHeaderPrizeExchange_collectProgress_tv);
			}
			
			public void initView(final int position) {
				// Binds big-prize row position from bigPrize with the same card counting as the
				// grid; when nothing is collected only the text is set here.
				TPrizeExchange prize=bigPrize.get(position);
				DownloadPicUtils.getExchangePic(prize.getImgAddress(), exchange_image);
				name_tv.setText(prize.getPrizeName());
				if(PrizeExchangeActivity.cardMap!=null){
					int collectAmount=0;
					String[]cardId=prize.getCardIds().split(",");
					//设置进度条
					for (int i = 0; i < cardId.length; i++) {
						//拿出卡册查找该卡牌
						Integer currAmount=PrizeExchangeActivity.cardMap.get(cardId[i]);
						if(!(currAmount==null||currAmount==0)){
							//收集+1
							collectAmount=collectAmount+1;
						}
					}
					//是否收集
					if(collectAmount==0){
						collectProgress_tv.setText("未收集");
					}else{
						// Example: 3 of 4 cards gives "0.75", text 已收集75%, and weights 0.75 and
						// 0.25.
						float collectPercent=Float.parseFloat(df.format((float)collectAmount/cardId.length));
						collectProgress_tv.setText("已收集"+(int)(collectPercent*100)+"%");
						LinearLayout.LayoutParams	paramsHave=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,collectPercent);
		    			LinearLayout.LayoutParams	paramsNothing=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1-collectPercent);
		    			haveProgress_v.setLayoutParams(paramsHave);
		    			nothingProgress_v.setLayoutParams(paramsNothing);
					}
					// Made visible only when cardMap exists.
					progress_rl.setVisibility(View.VISIBLE);
				}
			}

		}
		@Override
		public int getCount() {
			return bigPrize.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_bigprizeexchange, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.initView(position);
			
			return convertView;
		}
		
	}
	
	//--------------------------------友盟统计-------------------------------------
	public void onResume() {
		super.onResume();
		// Starts page timing under this page name; onPause ends it with the same name so the two
		// calls pair up.
		MobclickAgent.onPageStart("卡牌兑换"); //统计页面
	}
	public void onPause() {
		super.onPause();
		// The name must match the one passed to onPageStart in onResume.
		MobclickAgent.onPageEnd("卡牌兑换"); 
	}
	
}
