/*
 * Shows both teams' formations as grids of shirt-number cells and a list of substitutes. All of
 * them are parsed from strings on the static MatchDetailActivity.match. onActivityCreated only
 * finds the views and sets the two team names, so match must be non-null by then. The grids and
 * list stay empty until InitData runs. InitData splits each formation into one cell per token and
 * turns each team's player string into number and name pairs. Entries from index 11 on are kept as
 * substitutes, with home and away paired by index. Each adapter reads the list that was rebuilt
 * just before the adapter is attached.
 */
package com.app.skzq.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.activity.MatchDetailActivity;
import com.app.skzq.bean.MyPlayers;
import com.app.skzq.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MatchDetailFormationFragment extends Fragment 
{
	private List<String> homeTeam;//主队
	private List<String> guestTeam;//客队
	/**
	 * Each row pairs the home and away entries at the same index; either side may hold null number
	 * and name when that team has fewer entries.
	 */
	private List<MyPlayers> players;//替补球员
	private TextView homeSubstitution_text;//主队替补球员
	private TextView guestSubstitution_text;//客队替补球员
	private NoScrollGridView home_NSgrid;//主队阵型
	private NoScrollGridView guest_NSgrid;//客队阵型
	private ListView substitute_NSlistview;//替补球员
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_matchdetail_formation,container,false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	private void initView() 
	{
		substitute_NSlistview = (ListView) getActivity().findViewById(R.id.matchDetailFormation_substitute_NSlistview);
		home_NSgrid = (NoScrollGridView) getActivity().findViewById(R.id.matchDetailFormation_home_NSgrid);
		guest_NSgrid = (NoScrollGridView) getActivity().findViewById(R.id.matchDetailFormation_guest_NSgrid);
		homeSubstitution_text = (TextView) getActivity().findViewById(R.id.matchDetailFormation_homeSubstitution_text);
		guestSubstitution_text = (TextView) getActivity().findViewById(R.id.matchDetailFormation_guestSubstitution_text);
		// match is read without a null check, so it must be set before this fragment's activity is
		// created.
		homeSubstitution_text.setText(MatchDetailActivity.match.getTeamName());
		guestSubstitution_text.setText(MatchDetailActivity.match.getToTeamName());
	}
	public void InitData() 
	{
		String formation = MatchDetailActivity.match.getFormation();//主队阵型
		String toFormation = MatchDetailActivity.match.getToFormation();//客队阵型
		// Both formation strings must be non-empty; otherwise neither grid gets a new adapter.
		if (formation!=null && !formation.isEmpty() && toFormation!=null && !toFormation.isEmpty()) 
		{
			// The lists are rebuilt before the adapters are created, because each adapter reads
			// the field directly in getCount and getView.
			GetHomeTeamFormation(formation);
			GetGuestTeamFormation(toFormation);
			home_NSgrid.setAdapter(new 	HomeTeamFormationAdapter());
			guest_NSgrid.setAdapter(new 	GuestTeamFormationAdapter());
		}
		String homeplayerinfo = MatchDetailActivity.match.getHomeplayerinfo();//主队球员
		String awayplayerinfo = MatchDetailActivity.match.getAwayplayerinfo();//客队球员	
		if (homeplayerinfo!=null && awayplayerinfo!=null && !homeplayerinfo.isEmpty() && !awayplayerinfo.isEmpty()) 
		{
			GetSubstitutePlayers(homeplayerinfo, awayplayerinfo);
			substitute_NSlistview.setAdapter(new SubstituteAdapter());
		}
	}
	private void GetHomeTeamFormation(String formation)
	{
		homeTeam = new ArrayList<String>();
		// Splits on "|" first and then on "-", flattening every token into one list. For example,
		// "7-0|4" gives "7", "0" and "4", three cells. The pipe is escaped because split takes a
		// regular expression.
		String[] string = formation.split("\\|");
		for (int i = 0; i < string.length; i++) 
		{
			String[] str = string[i].split("-");
			for (int j = 0; j < str.length; j++)
			{
				homeTeam.add(str[j]);
			}
		}
	}
	/**
	 * Same parsing as the home formation, written into guestTeam.
	 */
	private void GetGuestTeamFormation(String formation)
	{
		guestTeam = new ArrayList<String>();
		String[] string = formation.split("\\|");
		for (int i = 0; i < string.length; i++)
		{
			String[] str = string[i].split("-");
			for (int j = 0; j < str.length; j++)
			{
				guestTeam.add(str[j]);
			}
		}
	}
	private void GetSubstitutePlayers(String homeplayerinfo, String awayplayerinfo) 
	{
		String homePlayerNum = null;//主队球员号码
		String homePlayerName = null;//主队球员名字
		String awayPlayerNum = null;//客队球员号码
		String awayPlayerName = null;//客队球员名字
		// Each entry between pipes is expected to be "number,name".
		String[] homeStrings = homeplayerinfo.split("\\|");
		String[] awayStrings = awayplayerinfo.split("\\|");
		players = new ArrayList<MyPlayers>();
		// Using the longer length lets the team with more entries still produce substitute rows
		// after the other team runs out.
		int length = homeStrings.length>awayStrings.length?homeStrings.length:awayStrings.length;//取两队球员数量的较大值
		
		// Only indices 11 and above produce rows. For example, 18 home and 16 away entries give
		// rows for i = 11 to 17, which is seven rows, with the away side null at 16 and 17.
		for (int i = 0; i < length; i++) 
		{
			//前11名为首发球员，之后为替补
			if (i>10) 
			{				
				// Resetting each pass keeps a side that has no entry at this index null instead of
				// repeating the previous row's values.
				homePlayerNum = null;
				homePlayerName = null;
				awayPlayerNum = null;
				awayPlayerName = null;
				if (i<homeStrings.length) 
				{
					// An entry without a comma has no strings[1], which throws
					// ArrayIndexOutOfBoundsException and aborts the whole parse.
					String[] strings = homeStrings[i].split(",");
					homePlayerNum = strings[0];
					homePlayerName = strings[1];
				}
				if (i<awayStrings.length) 
				{
					String[] strings = awayStrings[i].split(",");
					awayPlayerNum = strings[0];
					awayPlayerName = strings[1];
				}
				MyPlayers row = new MyPlayers();
				row.setHomePlayerNum(homePlayerNum);
				row.setHomePlayerName(homePlayerName);
				row.setAwayPlayerNum(awayPlayerNum);
				row.setAwayPlayerName(awayPlayerName);
				players.add(row);
			}
			
		}
	}
	@SuppressLint("InflateParams") 
	private class HomeTeamFormationAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// One cell per formation token, including "0" tokens, which render with their number
			// hidden.
			return homeTeam.size();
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
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			String str = homeTeam.get(position);
			ViewHolder holder = null;
			if (convertView==null) 
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_matchdetailformation, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				
			}else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(str);
			return convertView;
		}
		private class ViewHolder 
		{
			private TextView number_text;
			public ViewHolder(View view)
			{
				number_text = (TextView) view.findViewById(R.id.itemMatchDetailFormation_number_text);
			}
			private void initView(String str) 
			{
				// A "0" token hides the number text. Any other token sets it visible again, which
				// a recycled cell needs after showing a hidden one.
				if (str.equals("0")) 
				{
					number_text.setVisibility(View.GONE);
				}else 
				{
					number_text.setVisibility(View.VISIBLE);
					number_text.setBackgroundResource(R.drawable.formation_home_number);
					number_text.setText(str);
				}
			}			
		}		
	}
	/**
	 * Same as the home adapter except that it reads guestTeam and uses the guest number
	 * background.
	 */
	@SuppressLint("InflateParams") 
	private class GuestTeamFormationAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return guestTeam.size();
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
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			String str = guestTeam.get(position);
			ViewHolder holder = null;
			if (convertView==null) 
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_matchdetailformation, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				
			}else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(str);
			return convertView;
		}
		private class ViewHolder 
		{
			private TextView number_text;
			public ViewHolder(View view)
			{
				number_text = (TextView) view.findViewById(R.id.itemMatchDetailFormation_number_text);
			}
			private void initView(String str) 
			{
				if (str.equals("0")) 
				{
					number_text.setVisibility(View.GONE);
				}else 
				{
					number_text.setVisibility(View.VISIBLE);
					number_text.setBackgroundResource(R.drawable.formation_guest_number);
					number_text.setText(str);
				}
			}			
		}		
	}
	
	private class SubstituteAdapter extends BaseAdapter 
	{
		
		@Override
		public int getCount()
		{
			// At most seven rows are shown; for example, nine built rows display only the first
			// seven.
			return players.size()<7?players.size():7;//只显示7个替补球员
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

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			MyPlayers myPlayers = players.get(position);			
			ViewHolder holder = null;
			if (convertView==null) 
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_matchscheduledetailformation_substitute, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(myPlayers);
			return convertView;
		}
		
		private class ViewHolder 
		{
			TextView homePlayerNum_text;
			TextView homePlayerName_text;
			TextView awayPlayerNum_text;
			TextView awayPlayerName_text;
			public ViewHolder(View view) 
			{
				homePlayerNum_text = (TextView) view.findViewById(R.id.matchScheduleDetailFormation_homePlayerNum_text);
				homePlayerName_text = (TextView) view.findViewById(R.id.matchScheduleDetailFormation_homePlayerName_text);
				awayPlayerNum_text = (TextView) view.findViewById(R.id.matchScheduleDetailFormation_awayPlayerNum_text);
				awayPlayerName_text = (TextView) view.findViewById(R.id.matchScheduleDetailFormation_awayPlayerName_text);
			}
			private void initView(MyPlayers myPlayers) 
			{
				// A side is shown only when both its number and name are non-null. Otherwise both
				// views are hidden, and the visibility is reset on every bind because views are
				// recycled.
				if (myPlayers.getHomePlayerNum()!=null && myPlayers.getHomePlayerName()!=null) 
				{
					homePlayerNum_text.setVisibility(View.VISIBLE);
					homePlayerName_text.setVisibility(View.VISIBLE);
					homePlayerNum_text.setText(myPlayers.getHomePlayerNum());
					homePlayerName_text.setText(myPlayers.getHomePlayerName());
				}else 
				{
					homePlayerNum_text.setVisibility(View.GONE);
					homePlayerName_text.setVisibility(View.GONE);
				}
					
				if (myPlayers.getAwayPlayerNum()!=null && myPlayers.getAwayPlayerName()!=null) 
				{
					awayPlayerNum_text.setVisibility(View.VISIBLE);
					awayPlayerName_text.setVisibility(View.VISIBLE);
					awayPlayerNum_text.setText(myPlayers.getAwayPlayerNum());
					awayPlayerName_text.setText(myPlayers.getAwayPlayerName());
				}else 
				{
					awayPlayerNum_text.setVisibility(View.GONE);
					awayPlayerName_text.setVisibility(View.GONE);
				}
			}
		}
		
	}
	@Override
	public void onResume()
	{	
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the events pair up.
		MobclickAgent.onPageStart( "赛事-阵型"); 
	}
	@Override
	public void onPause() 
	{	
		super.onPause();
		MobclickAgent.onPageEnd("赛事-阵型"); 
	}

}
