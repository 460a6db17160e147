/*
 * Shows a two-sided match statistics list, with one row for each of twelve fixed labels, filled
 * from the static MatchDetailActivity.match. Each row has left and right values and two progress
 * bars. onActivityCreated builds the label list and finds the ListView. Then, only when match is
 * already set and this is the first load since the view was created, it calls InitData to attach
 * the adapter. A later call to the public InitData reuses the adapter and only notifies it. The
 * adapter maps each row position to a fixed getter pair, so label order and switch cases must stay
 * aligned. onDestroyView resets firstLoad and the adapter so a recreated view starts over. Page
 * start and end events go to the analytics SDK on resume and pause.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.activity.MatchDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MatchDetailDataFragment extends Fragment 
{
	/**
	 * Row labels in display order; each index is also the switch case that picks the statistic in
	 * ViewHolder.initView.
	 */
	private List<String> dataItem;
	private ListView data_listview;
	private DataAdapter dataAdapter;	
	/**
	 * Cleared after the first onActivityCreated and set back to true in onDestroyView, so data is
	 * attached at most once for each created view.
	 */
	public boolean firstLoad = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_matchdetail_data,container,false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		initView();		
		// If match is still null here, no adapter is attached and the list stays empty until
		// InitData is called after match is set.
		if (MatchDetailActivity.match!=null && firstLoad) 
		{
			InitData();
		}
		// Cleared even when match was null, so a later onActivityCreated on the same view will not
		// load on its own.
		firstLoad = false;
	}

	private void initView() 
	{
		// The labels must exist before any adapter reads dataItem in getCount.
		GetDataItem();
		// The lookup searches the activity's whole view tree, so this id must be unique among the
		// activity's views.
		data_listview = (ListView) getActivity().findViewById(R.id.fragment_matchDetailData_listview);
		
	}
	/**
	 * Requires initView to have run so data_listview is set. The first call binds a new adapter;
	 * later calls make visible rows re-run getView and re-read match.
	 */
	public void InitData() 
	{
		if (dataAdapter==null) 
		{
			dataAdapter = new DataAdapter();
			data_listview.setAdapter(dataAdapter);
		}else 
		{
			dataAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Twelve labels; adding or reordering one needs a matching change in the switch in
	 * ViewHolder.initView.
	 */
	private void GetDataItem()
	{
		dataItem = new ArrayList<String>();
		dataItem.add("控球率");
		dataItem.add("总射门数");
		dataItem.add("射中数");
		dataItem.add("传中数");
		dataItem.add("任意球数");
		dataItem.add("角球数");
		dataItem.add("抢断数");
		dataItem.add("犯规数");
		dataItem.add("黄牌数");
		dataItem.add("红牌数");
		dataItem.add("越位数");
		dataItem.add("总传球数");
	}
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		firstLoad = true;
		// Dropping the adapter makes the next InitData create and bind a new one to the recreated
		// ListView instead of only notifying the old one.
		dataAdapter = null;
	}
	@Override
	public void onResume()
	{	
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the two events pair
		// up.
		MobclickAgent.onPageStart( "赛事-数据"); 
	}
	@Override
	public void onPause() 
	{	
		super.onPause();
		MobclickAgent.onPageEnd("赛事-数据"); 
	}
	@SuppressLint("InflateParams") private class DataAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			// The row count is the label count; getItem and getItemId below carry no data, so rows
			// are told apart only by position.
			return dataItem.size();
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
			String dataName = dataItem.get(position);
			ViewHolder holder = null;
			// A new row inflates its layout and caches a holder in the tag; recycled rows reuse
			// the holder, so initView must set every field a case touches.
			if (convertView==null) 
			{
				// Inflating with a null parent means the item root gets no layout params from the
				// list, which is why InflateParams is suppressed.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_matchscheduledetail_data, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(dataName,position);			
			return convertView;
		}
		private class ViewHolder
		{
			TextView information_text;
			TextView proportionLift_text;
			TextView proportionRight_text;
			private ProgressBar proportionLift_progress;
			private ProgressBar proportionRight_progress;
			public ViewHolder(View view) 
			{
				information_text = (TextView) view.findViewById(R.id.matchDetailData_information_text);
				proportionLift_text = (TextView) view.findViewById(R.id.matchDetailData_proportionLift_text);
				proportionRight_text = (TextView) view.findViewById(R.id.matchDetailData_proportionRight_text);
				proportionLift_progress = (ProgressBar) view.findViewById(R.id.matchDetailData_proportionLift_progress);
				proportionRight_progress = (ProgressBar) view.findViewById(R.id.matchDetailData_proportionRight_progress);
			}
			private void initView(String dataName, int position) 
			{
				information_text.setText(dataName);				
				// In every case the left side comes from the plain getter and the right side from
				// the getter prefixed with "to".
				switch (position)
				{
				case 0:
					Double possession = MatchDetailActivity.match.getPossession();
					Double toPossession = MatchDetailActivity.match.getToPossession();
					// Possession values are boxed and may be null; if either one is null, the case
					// sets nothing and the row keeps its recycled values.
					if (possession!=null && toPossession!=null) 
					{
						proportionLift_text.setText(String.valueOf(MatchDetailActivity.match.getPossession()));
						proportionRight_text.setText(String.valueOf(MatchDetailActivity.match.getToPossession()));
						// Both bars use a fixed max of 100. A value outside 0..100 still sets the
						// text but leaves that bar's progress unchanged.
						proportionLift_progress.setMax(100);
						if (possession>=0 && possession<=100) 
						{
							// The value is rounded to a whole number before parsing. 58.6 becomes
							// "59", and 58.5 becomes "58" because DecimalFormat rounds half-even
							// by default.
							DecimalFormat format = new DecimalFormat("0");
					        String rounded = format.format(possession);
							proportionLift_progress.setProgress(Integer.parseInt(rounded));
						}
						proportionRight_progress.setMax(100);
						if (toPossession>=0 && toPossession<=100)
						{
							DecimalFormat format = new DecimalFormat("0");
					        String rounded = format.format(toPossession);
							proportionRight_progress.setProgress(Integer.parseInt(rounded));
						}										
					}
					break;
				case 1:
					int totalShotNum = MatchDetailActivity.match.getTotalShotNum();
					int toTotalShotNum = MatchDetailActivity.match.getToTotalShotNum();
					proportionLift_text.setText(String.valueOf(totalShotNum));
					proportionRight_text.setText(String.valueOf(toTotalShotNum));
					// Both bars share the sum as max, so each fills to its side's share. For
					// example, 12 and 8 shots give max 20, left 60% and right 40%. When both are
					// 0, max is 0 and both bars draw empty.
					proportionLift_progress.setMax(totalShotNum+toTotalShotNum);
					proportionLift_progress.setProgress(totalShotNum);
					proportionRight_progress.setMax(totalShotNum+toTotalShotNum);
					proportionRight_progress.setProgress(toTotalShotNum);
					break;
				// Cases 2 to 11 repeat the case 1 pattern, each with a different getter pair in
				// label order.
				case 2:
					int shotCorrectNum = MatchDetailActivity.match.getShotCorrectNum();
					int toShotCorrectNum = MatchDetailActivity.match.getToShotCorrectNum();
					proportionLift_text.setText(String.valueOf(shotCorrectNum));
					proportionRight_text.setText(String.valueOf(toShotCorrectNum));
					proportionLift_progress.setMax(shotCorrectNum+toShotCorrectNum);
					proportionLift_progress.setProgress(shotCorrectNum);
					proportionRight_progress.setMax(shotCorrectNum+toShotCorrectNum);
					proportionRight_progress.setProgress(toShotCorrectNum);
					break;
				case 3:
					int crossNum = MatchDetailActivity.match.getCrossNum();
					int toCrossNum = MatchDetailActivity.match.getToCrossNum();
					proportionLift_text.setText(String.valueOf(crossNum));
					proportionRight_text.setText(String.valueOf(toCrossNum));
					proportionLift_progress.setMax(crossNum+toCrossNum);
					proportionLift_progress.setProgress(crossNum);
					proportionRight_progress.setMax(crossNum+toCrossNum);
					proportionRight_progress.setProgress(toCrossNum);
					break;
				case 4:
					int freeKickNum = MatchDetailActivity.match.getFreeKickNum();
					int toFreeKickNum = MatchDetailActivity.match.getToFreeKickNum();
					proportionLift_text.setText(String.valueOf(freeKickNum));
					proportionRight_text.setText(String.valueOf(toFreeKickNum));
					proportionLift_progress.setMax(freeKickNum+toFreeKickNum);
					proportionLift_progress.setProgress(freeKickNum);
					proportionRight_progress.setMax(freeKickNum+toFreeKickNum);
					proportionRight_progress.setProgress(toFreeKickNum);
					break;
				case 5:
					int cornerNum = MatchDetailActivity.match.getCornerNum();
					int toCornerNum = MatchDetailActivity.match.getToCornerNum();
					proportionLift_text.setText(String.valueOf(cornerNum));
					proportionRight_text.setText(String.valueOf(toCornerNum));
					proportionLift_progress.setMax(cornerNum+toCornerNum);
					proportionLift_progress.setProgress(cornerNum);
					proportionRight_progress.setMax(cornerNum+toCornerNum);
					proportionRight_progress.setProgress(toCornerNum);
					break;
				case 6:
					int stealsNum = MatchDetailActivity.match.getStealsNum();
					int toStealsNum = MatchDetailActivity.match.getToStealsNum();
					proportionLift_text.setText(String.valueOf(stealsNum));
					proportionRight_text.setText(String.valueOf(toStealsNum));
					proportionLift_progress.setMax(stealsNum+toStealsNum);
					proportionLift_progress.setProgress(stealsNum);
					proportionRight_progress.setMax(stealsNum+toStealsNum);
					proportionRight_progress.setProgress(toStealsNum);
					break;
				case 7:
					int foulNum = MatchDetailActivity.match.getFoulNum();
					int toFoulNum = MatchDetailActivity.match.getToFoulNum();
					proportionLift_text.setText(String.valueOf(foulNum));
					proportionRight_text.setText(String.valueOf(toFoulNum));
					proportionLift_progress.setMax(foulNum+toFoulNum);
					proportionLift_progress.setProgress(foulNum);
					proportionRight_progress.setMax(foulNum+toFoulNum);
					proportionRight_progress.setProgress(toFoulNum);
					break;
				case 8:
					int yellowCardNum = MatchDetailActivity.match.getYellowCardNum();
					int toYellowCardNum = MatchDetailActivity.match.getToYellowCardNum();
					proportionLift_text.setText(String.valueOf(yellowCardNum));
					proportionRight_text.setText(String.valueOf(toYellowCardNum));
					proportionLift_progress.setMax(yellowCardNum+toYellowCardNum);
					proportionLift_progress.setProgress(yellowCardNum);
					proportionRight_progress.setMax(yellowCardNum+toYellowCardNum);
					proportionRight_progress.setProgress(toYellowCardNum);
					break;
				case 9:
					int redCardNum = MatchDetailActivity.match.getRedCardNum();
					int toRedCardNum = MatchDetailActivity.match.getToRedCardNum();
					proportionLift_text.setText(String.valueOf(redCardNum));
					proportionRight_text.setText(String.valueOf(toRedCardNum));
					proportionLift_progress.setMax(redCardNum+toRedCardNum);
					proportionLift_progress.setProgress(redCardNum);
					proportionRight_progress.setMax(redCardNum+toRedCardNum);
					proportionRight_progress.setProgress(toRedCardNum);
					break;
				case 10:
					int offsideNum = MatchDetailActivity.match.getOffsideNum();
					int toOffsideNum = MatchDetailActivity.match.getToOffsideNum();
					proportionLift_text.setText(String.valueOf(offsideNum));
					proportionRight_text.setText(String.valueOf(toOffsideNum));
					proportionLift_progress.setMax(offsideNum+toOffsideNum);
					proportionLift_progress.setProgress(offsideNum);
					proportionRight_progress.setMax(offsideNum+toOffsideNum);
					proportionRight_progress.setProgress(toOffsideNum);
					break;
				case 11:
					int totalPassNum = MatchDetailActivity.match.getTotalPassNum();
					int toTotalPassNum = MatchDetailActivity.match.getToTotalPassNum();
					proportionLift_text.setText(String.valueOf(totalPassNum));
					proportionRight_text.setText(String.valueOf(toTotalPassNum));
					proportionLift_progress.setMax(totalPassNum+toTotalPassNum);
					proportionLift_progress.setProgress(totalPassNum);
					proportionRight_progress.setMax(totalPassNum+toTotalPassNum);
					proportionRight_progress.setProgress(toTotalPassNum);
					break;
				}
			}			
		}
	}
}
