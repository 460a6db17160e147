/*
 * Shows the match schedule. Each row has both teams' logos and names, an optional league label, a
 * state column and a date header. The header appears on the first row and on any row whose match
 * date differs from the previous item's by DateFormatUtils.dateEquals, so adjacent matches of one
 * day share a single header. timeDifference formats that header with the weekday for the current
 * year and as a plain date string otherwise.
 */
package com.app.skzq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.TMatch;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 直播列表适配器
 */
public class MainMatchAdapter extends BaseAdapter{
	private Context context;
	private List<TMatch> matchList;
	
	public MainMatchAdapter(List<TMatch> list,Context context) {
		this.matchList = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return matchList.size();
	}
	@Override
	public Object getItem(int position) {
		return matchList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder is built once per new row and kept as its tag, so reused rows skip the
			// view lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_match_schedule, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.initView(position);
		return convertView;
	}

	private class ViewHolder {
		private TextView date_tv;	//日期文本
		private TextView league_tv;	//联赛名称
		private TextView end_tv;	//已完场
		private TextView state_tv;	//状态说明
	
		private ImageView lTeamLogo_iv;	//左边队伍logo	
		private ImageView rTeamLogo_iv;	//右边队伍logo	
		private TextView lTeamName_tv;	//左边队伍名称
		private TextView rTeamName_tv;	//右边队伍名称
		
		public ViewHolder(View view) {
			date_tv = (TextView)view.findViewById(R.id.itemMatchSchedule_date_tv);
			league_tv = (TextView)view.findViewById(R.id.itemMatchSchedule_league_tv);
			end_tv = (TextView)view.findViewById(R.id.itemMatchSchedule_end_tv);
			state_tv = (TextView)view.findViewById(R.id.itemMatchSchedule_state_tv);
			
			lTeamLogo_iv = (ImageView)view.findViewById(R.id.itemMatchSchedule_lTeamLogo_iv);
			rTeamLogo_iv = (ImageView)view.findViewById(R.id.itemMatchSchedule_rTeamLogo_iv);
			lTeamName_tv = (TextView)view.findViewById(R.id.itemMatchSchedule_lTeamName_tv);
			rTeamName_tv = (TextView)view.findViewById(R.id.itemMatchSchedule_rTeamName_tv);
		}
		
		/**
		 * Takes the position rather than the match, because the date header needs the previous
		 * list item.
		 */
		private void initView(int position){
			TMatch match = matchList.get(position);
			/** 显示logo **/
			DownloadPicUtils.downloadImage(match.getLogoAddress(), lTeamLogo_iv);
			DownloadPicUtils.downloadImage(match.getToLogoAddress(), rTeamLogo_iv);
			lTeamName_tv.setText(match.getTeamName());
			rTeamName_tv.setText(match.getToTeamName());
			
			/** 显示是否显示日期 **/
			if(position == 0){
				date_tv.setText(timeDifference(match.getMatchDate()));
				date_tv.setVisibility(View.VISIBLE);
			}else{
				TMatch preMatch = matchList.get(position-1);
				// Only neighbouring items are compared, so same-day matches get a single header
				// only when they sit next to each other in the list.
				if(DateFormatUtils.dateEquals(match.getMatchDate(), preMatch.getMatchDate())){
					date_tv.setVisibility(View.GONE);
				}else{
					date_tv.setText(timeDifference(match.getMatchDate()));
					date_tv.setVisibility(View.VISIBLE);
				}
			}
			
			/** 显示联赛 **/
			String leagueName = match.getLeagueName();
			// A null or empty league name hides the label.
			if(leagueName != null && !leagueName.isEmpty()){
				league_tv.setText(match.getLeagueName());
				league_tv.setVisibility(View.VISIBLE);
			}else{
				league_tv.setVisibility(View.GONE);
			}
			
			/** 显示比赛状态 **/
			switch (match.getState()) {
			case 0: //未开赛
				end_tv.setVisibility(View.GONE);
				state_tv.setText(DateFormatUtils.getTimeString(match.getMatchDate()));
				break;
			case 1: //直播中
				end_tv.setVisibility(View.GONE);
				state_tv.setText("直播中");
				break;
			case 2: //已完场
				end_tv.setVisibility(View.VISIBLE);
				state_tv.setText(match.getScore()+" — "+match.getToScore());
				break;
			}
		}
	}
	
	// 判断当前时间
	private String nowYear;
	private SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");

	// 时间差
	@SuppressLint("SimpleDateFormat")
	private String timeDifference(Date theOld) {
		// The current year is formatted on the first call and reused for the adapter's lifetime;
		// matching year strings select the weekday format.
		if (nowYear == null) {
			long nowDate = System.currentTimeMillis();
			nowYear = formatYear.format(nowDate);
		}
		if (nowYear.equals(formatYear.format(theOld)))
			return DateFormatUtils.getDateAndWeek(theOld);
		else
			return DateFormatUtils.getDateString(theOld);
	}
}
