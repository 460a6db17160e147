/*
 * Lists leagues in a grid fetched with one request and opens a ranking screen for the tapped
 * league. onActivityCreated looks up the views and sends the request as action 1. updateUI either
 * fills the grid from the parsed list or shows a failure layout; updateUINoData also shows that
 * layout, and tapping it sends the request again. The parsed league list is shared by the adapter
 * and the click handler, and page-view analytics start and end with resume and pause.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.RankingListActivity;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TLeague;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.DownloadPicUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class MatchDataFragment extends CommonFragment 
{
	/**
	 * Built on the first request with page 1 and reused for every retry.
	 */
	private HashMap<String, String> leagueParams;
	private LinearLayout loadFail_linear;
	private GridView gridView;
	List<TLeague> league_list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{    
		View view=inflater.inflate(R.layout.fragment_match_data, container, false);
		return view;    
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		initView();
		GetAllLeagues();
	}
	
	private void initView() 
	{
		// Views are found through the activity, which works because by onActivityCreated this
		// fragment's view is in the activity's hierarchy.
		loadFail_linear=(LinearLayout)getActivity().findViewById(R.id.matchData_loadFail_linear);
		gridView=(GridView)getActivity().findViewById(R.id.matchData_gridview);
		loadFail_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetAllLeagues();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),RankingListActivity.class);
				// The league is read straight from league_list by grid position; as an intent
				// extra, TLeague must be Serializable or Parcelable for this call to compile.
				intent.putExtra("LEAGUE", league_list.get(position));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}

	
	/**
	 * 获取联赛列表
	 */
	final void GetAllLeagues() {
		
		if(leagueParams==null)
		{
			leagueParams=new HashMap<String, String>();
			leagueParams.put("PAGENO", String.valueOf(1));
		}
		
		getData(getActivity(),ApiUrls.buildUrl("match_getAllLeagues"), leagueParams, 1, true);
	}
	
	@Override
	protected void updateUI(int action, String jsonString) 
	{
		super.updateUI(action, jsonString);
		// The answer is parsed before the action is checked, so every action goes through this
		// parse.
		ReturnData returnData= JSON.parseObject(jsonString,ReturnData.class);
		switch (action) 
		{
		case 1:
			switch (returnData.getRETURN_CODE()) 
			{
			case "0001":
				
				league_list=JSON.parseArray(returnData.getDATA(), TLeague.class);
					
					if(loadFail_linear.getVisibility()!=View.GONE)
					{
						loadFail_linear.setVisibility(View.GONE);	
					}
					// A new adapter is set on each successful answer, so a retry replaces the
					// grid's contents.
					gridView.setAdapter(new LeagueAdapter());
				
				break;

			default:
				
				// Any code other than "0001" shows the failure layout, which stays tappable to
				// retry.
				if(loadFail_linear.getVisibility()!=View.VISIBLE)
				{
					loadFail_linear.setVisibility(View.VISIBLE);	
				}
				System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
				
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void updateUINoData(int action) 
	{
		super.updateUINoData(action);
		switch (action) 
		{
		case 1:
			if(loadFail_linear.getVisibility()!=View.VISIBLE)
			{
				loadFail_linear.setVisibility(View.VISIBLE);	
			}
			break;
		default:
			break;
		}
	}
	 @Override 
     public void onResume() 
	{
		 super.onResume(); 
		 // Page tracking starts on resume and ends on pause under the same page name, so the two
		 // calls must stay paired.
		 MobclickAgent.onPageStart("赛事-数据"); 
		}    
	 
	 @Override 
	 public void onPause()
	{ 
		 super.onPause(); 
		 MobclickAgent.onPageEnd("赛事-数据");
	}

	private class LeagueAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			return league_list.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return null;
		}
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TLeague league=league_list.get(position);
			ViewHolder holder;
			// Rows are inflated only when the grid has none to recycle; the holder stored as the
			// tag spares repeated findViewById calls.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_match_data, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.initView(league);
			
			return convertView;
		}
		
		private class ViewHolder
		{
			private ImageView leagueMatchLogo_image;
			private TextView name_text;
			public ViewHolder(View view)
			{
				leagueMatchLogo_image=(ImageView)view.findViewById(R.id.itemSportsMatchLeaguematch_leagueMatchLogo_image);
				name_text=(TextView)view.findViewById(R.id.itemSportsMatchLeaguematch_name_text);
			}
			
			/**
			 * Fills a row from one league: the logo loads through DownloadPicUtils and the name is
			 * set directly.
			 */
			private void initView(TLeague tLeague) 
			{
				DownloadPicUtils.getLeagueLogo(tLeague.getImgAddress(), leagueMatchLogo_image);
				name_text.setText(tLeague.getLeagueName());
			}
		}
	}

}
