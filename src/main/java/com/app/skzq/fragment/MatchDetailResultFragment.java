/*
 * Shows a match's event timeline and starting lineups, filled from one server request made each
 * time the view is created. The request posts the match id from MatchDetailActivity.match, and a
 * successful reply is parsed twice: first into ReturnData, then its DATA string into a TMatch.
 * fixMatchInfo turns the TMatch event text into TEvent rows and hands both player strings to
 * fixPlayerInfo, which builds MyPlayers rows. Each list is the same instance its BaseAdapter
 * holds, so both are refilled in place and then notified. InitData and its helpers parse the
 * activity's match into separate fields, and onResume and onPause report a paired page start and
 * end to the analytics agent.
 */
package com.app.skzq.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.MatchDetailActivity;
import com.app.skzq.bean.MyPlayers;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TEvent;
import com.app.skzq.bean.TMatch;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 赛事详情-赛况
 */
public class MatchDetailResultFragment extends Fragment{


	/**
	 * Inflated root, assigned before initView runs, since every findViewById in initView goes
	 * through it.
	 */
	private View view;
	private NoScrollListView lv_result;
	/**
	 * Passed by reference to EventAdapter, so fixMatchInfo clears and refills this instance rather
	 * than assigning a new list.
	 */
	private List<TEvent>event_list = new ArrayList<TEvent>();
	/**
	 * Holds, in order, eleven starter rows, one header row with the title flag set, then
	 * substitute rows, all built by fixPlayerInfo.
	 */
	private List<MyPlayers>player_list = new ArrayList<MyPlayers>();
	private EventAdapter adapter;
	private NoScrollListView lv_first;
	private TextView tv_home_formation;
	private TextView tv_away_formation;
	private CircleImageView iv_home;
	private CircleImageView iv_away;
	private TextView tv_home;
	private TextView tv_away;
	private LineUpAdapter lineupAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_matchdetail_result, container,false);
		// initView also starts the network request, so every view creation triggers a fresh fetch.
		initView();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initView() {
		lv_result = (NoScrollListView) view.findViewById(R.id.lv_matchdetail_result);
		lv_first = (NoScrollListView) view.findViewById(R.id.lv_match_detail_first);
		iv_home = (CircleImageView) view.findViewById(R.id.iv_homeicon);
		iv_away = (CircleImageView) view.findViewById(R.id.iv_awayicon);
		tv_home = (TextView) view.findViewById(R.id.tv_homename);
		tv_away = (TextView) view.findViewById(R.id.tv_awayname);
		tv_home_formation = (TextView) view.findViewById(R.id.tv_zhenxing_home);
		tv_away_formation = (TextView) view.findViewById(R.id.tv_zhenxing_away);
		// Both adapters wrap the field lists themselves, so notifyDataSetChanged after an in-place
		// refill is enough to redraw them.
		adapter = new EventAdapter(getActivity(), event_list);
		lineupAdapter = new LineUpAdapter(getActivity(), player_list);
		lv_result.setAdapter(adapter);
		lv_first.setAdapter(lineupAdapter);
		
		//拿赛事数据
		getMatchDatas();
	}
	
	/**
	 * 拿比赛数据
	 */
	private void getMatchDatas() {
		AjaxParams params = new AjaxParams();
		// The activity's static match must already be set here, as it is dereferenced without a
		// null check.
		params.put("MATCHID",MatchDetailActivity.match.getMatchId());
		params.put("TYPE","situation");
		HttpUtils.http().post(ApiUrls.host("http://192.168.1.121:9080/SKZQ/match/getMatchById"),params,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object s) {
				super.onSuccess(s);
				Log.i("skzq",s.toString()+"???");
				// The reply is a wrapper whose DATA field is itself a JSON string, parsed a second
				// time below into TMatch.
				ReturnData returnData = JSON.parseObject(s.toString(), ReturnData.class);
				String return_code = returnData.getRETURN_CODE();
				// Only this exact RETURN_CODE leads to parsing; any other code, like the failure
				// callback, leaves the lists and views as they were.
				if ("0001".equals(return_code)) {
					String data = returnData.getDATA();
					TMatch info = JSON.parseObject(data, TMatch.class);
					fixMatchInfo(info);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				super.onFailure(t, errorNo,strMsg);
			}
		});
	}
	
	/**
	 * 封装对阵详情信息
	 * @param info
	 */
	protected void fixMatchInfo(TMatch info) {
		// A null match changes nothing on screen.
		if (info != null) {
			String imgText = info.getImgText();
			// Each "|"-separated event reads "side,field,name,condition#time". No events give an empty
			// list, and an event with fewer than four comma fields, or no time after "#", is skipped.
			String[] infos = imgText == null ? new String[0] : imgText.split("\\|");
			
			event_list.clear();
			for (int i = 0; i < infos.length; i++) {
				String temp = infos[i];
				Log.i("skzq", temp);
				String[] temps = temp.split(",");
				// For example "h,x,Lee,g#35" has four fields and a time, giving condition "g" and
				// time "35"; "h,x,Lee,g" splits on "#" into one part and is skipped.
				if (temps.length < 4 || temps[3].split("#").length < 2) {
					continue;
				}
				String type = temps[0];
				String itemval = temps[1];
				String playerName = temps[2];
				String condition = temps[3].split("#")[0];
				String time = temps[3].split("#")[1];
				
				TEvent te = new TEvent();
				// Any side code other than "h" leaves isHome false, so the row is drawn on the
				// away side.
				if (type.equals("h")) {
					te.setHome(true);
				}
				te.setName(playerName);
				te.setTime(time);
				te.setType(condition);
				event_list.add(te);
			}
			adapter.notifyDataSetChanged();
			tv_home_formation.setText("阵型"+"   "+info.getFormation());
			tv_away_formation.setText("阵型"+"   "+info.getToFormation());
			
			// Lineup rows are built only after the events have been redrawn and the formation
			// labels set.
			fixPlayerInfo(info.getHomeplayerinfo(), info.getAwayplayerinfo());
		}
	}

	/**
	 * 首发阵容
	 * @param homePlayerinfo
	 * @param awayPlayerinfo
	 */
	private void fixPlayerInfo(String homePlayerinfo, String awayPlayerinfo) {
		// A null string yields an empty array, so shorterLength becomes 0 and the lineup is not
		// rebuilt.
		String[] home_players= homePlayerinfo == null ? new String[0] : homePlayerinfo.split("\\|");
		String[] away_players= awayPlayerinfo == null ? new String[0] : awayPlayerinfo.split("\\|");
		
		int shorterLength = 0;
		
		// Using the smaller count guarantees both arrays have an entry for every row the loop
		// reads.
		if (home_players.length < away_players.length) {
			shorterLength = home_players.length;
		}else {
			shorterLength = away_players.length;
		}
		
		//有0号到10号
		if (shorterLength >= 11) {
			// The list is refilled in place, as the adapter holds this same instance.
			player_list.clear();
			// Rows 0 to 10 are the eleven starters; a header row follows them, then the substitutes
			// from entry 11 on, so the loop runs one row past the entries.
			for (int i = 0; i <= shorterLength; i++) {
				MyPlayers mp = new MyPlayers();
				if (i == 11) {
					mp.setTitle(true);
				}else{
					// Rows after the header are shifted back by one to reach the entry; with
					// shorterLength 14 the loop makes 15 rows, and row 12 reads entry 11 while row
					// 14 reads entry 13.
					int p = i < 11 ? i : i - 1;
					String homeEntry = home_players[p];
					// Each entry is read as number at index 0 and name at index 1, with an
					// optional third field for position.
					String[] homeFields = homeEntry.split(",");
					String awayEntry = away_players[p];
					String[] awayFields = awayEntry.split(",");
					mp.setHomePlayerName(homeFields[1]);
					mp.setAwayPlayerName(awayFields[1]);
					mp.setHomePlayerNum(homeFields[0]);
					mp.setAwayPlayerNum(awayFields[0]);
					if (homeFields.length >= 3) {
						// Only the first character of the position is kept, which showPlayerInfo
						// compares with "G", "D" and "M".
						mp.setHomePlayerPosition(homeFields[2].substring(0, 1));
					}
					if (awayFields.length >= 3) {
						mp.setAwayPlayerPosition(awayFields[2].substring(0, 1));
					}
				}
				player_list.add(mp);
			}
			lineupAdapter.notifyDataSetChanged();
		}
	}
	
	public void InitData()
	{
		// 球队的阵型和上阵球员
		String formation = MatchDetailActivity.match.getFormation();
		String toFormation = MatchDetailActivity.match.getToFormation();
		if (formation != null && !formation.isEmpty() && toFormation != null && !toFormation.isEmpty())
		{
			GetHomeTeamFormation(formation);
			GetGuestTeamFormation(toFormation);
		}

		String homeplayerinfo = MatchDetailActivity.match.getHomeplayerinfo();
		String awayplayerinfo = MatchDetailActivity.match.getAwayplayerinfo();
		if (homeplayerinfo != null && awayplayerinfo != null && !homeplayerinfo.isEmpty() && !awayplayerinfo.isEmpty())
		{
			GetSubstitutePlayers(homeplayerinfo, awayplayerinfo);
		}
	}

	private List<String> homeTeam;
	/**
	 * 主队阵型
	 *
	 * @param team
	 */
	private void GetHomeTeamFormation(String team)
	{
		// Each call replaces the list; the string splits on "|" into rows, then each row on "-",
		// so "a-b|c" gives "a", "b", "c" in row order.
		homeTeam = new ArrayList<String>();
		String[] tempRow = team.split("\\|");

		for (int row = 0; row < tempRow.length; row++)
		{
			String[] tempC = tempRow[row].split("-");

			for (int col = 0; col < tempC.length; col++)
			{
				homeTeam.add(tempC[col]);
			}
		}

	}

	private List<String> guestTeam;
	/**
	 * 客队阵型
	 *
	 * @param team
	 */
	private void GetGuestTeamFormation(String team)
	{
		// Same parsing as the home formation, stored in guestTeam.
		guestTeam = new ArrayList<String>();
		String[] tempRow = team.split("\\|");

		for (int row = 0; row < tempRow.length; row++)
		{
			String[] tempC = tempRow[row].split("-");

			for (int col = 0; col < tempC.length; col++)
			{
				guestTeam.add(tempC[col]);
			}
		}

	}

	/**
	 * 换人
	 *
	 */
	private List<MyPlayers> players;
	private void GetSubstitutePlayers(String home, String away)
	{
		String[] homeStrings = home.split("\\|");
		String[] awayStrings = away.split("\\|");
		players = new ArrayList<MyPlayers>();

		// The loop runs to the longer side's count, but indices 0 to 10 produce nothing, so only
		// entries from 11 on become rows.
		int length = homeStrings.length > awayStrings.length ? homeStrings.length : awayStrings.length;

		// Declared outside the loop, so a side with no entry at some index repeats the last values
		// read; with 14 home and 16 away entries, rows for indices 14 and 15 reuse home entry 13.
		String homePlayerNum = null, homePlayerName = null, awayPlayerNum = null, awayPlayerName = null;

		for (int i = 0; i < length; i++)
		{
			if (i > 10)
			{

				if (i < homeStrings.length)
				{
					String[] strs = homeStrings[i].split(",");
					homePlayerNum = strs[0]; // 号码
					homePlayerName = strs[1]; // 名字
				}
				if (i < awayStrings.length)
				{
					String[] strs = awayStrings[i].split(",");
					awayPlayerNum = strs[0];
					awayPlayerName = strs[1];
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


	
	@Override
	public void onResume() {
		super.onResume();
		//友盟调用接口统计
		MobclickAgent.onPageStart("赛事-阵型");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//友盟调用接口统计
		MobclickAgent.onPageEnd("赛事-阵型");
	}
	
	/**
	 * 时空轴
	 */
	private class EventAdapter extends BaseAdapter{
		
		private Context mContext;
		private List<TEvent> mList;
		
		/**
		 * Keeps the caller's list by reference, so getCount reflects whatever fixMatchInfo last
		 * put there.
		 */
		public EventAdapter(Context context,List<TEvent> list){
			this.mContext = context;
			this.mList = list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public TEvent getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is created once per inflated row and kept as the view's tag, so recycled
			// rows skip findViewById.
			TEvent itemdata  = mList.get(position);
			ViewHolder_event viewholder;
			//null
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_matchdetail_result, null);
				//find
				viewholder = new ViewHolder_event(convertView);
				//set---Tag
				convertView.setTag(viewholder);
			}else{
				//get
				viewholder = (ViewHolder_event) convertView.getTag();
			}
			//refresh
			viewholder.initView(itemdata);
			return convertView;
		}
		
	}
	
	private class ViewHolder_event{
		/**
		 * 中间事件描述
		 */
		TextView tv_home_eventinfo;
		TextView tv_away_eventinfo;
		
		/**
		 * 事件图片
		 */
		ImageView iv_home_eventinfo;
		ImageView iv_away_eventinfo;
		
		public ViewHolder_event(View view) {
			//中间
			tv_home_eventinfo = (TextView) view.findViewById(R.id.tv_home_eventinfo);
			tv_away_eventinfo = (TextView) view.findViewById(R.id.tv_away_eventinfo);
			iv_home_eventinfo = (ImageView) view.findViewById(R.id.iv_home_eventinfo);
			iv_away_eventinfo = (ImageView) view.findViewById(R.id.iv_away_eventinfo);
		}
		
		private void initView(TEvent itemdata) {
			// Only the side the event belongs to gets text and an icon; the other side's views are
			// cleared, as a recycled row may hold an event of that side.
			boolean isHome = itemdata.isHome();
			String playerName = itemdata.getName();
			String time = itemdata.getTime();
			String type = itemdata.getType();
			//第一步选择
			if (isHome) {
				// An event by player "Lee" at time "35" shows as "Lee 35'".
				tv_home_eventinfo.setText(playerName +" "+ time+"'");
				showEventType(type,iv_home_eventinfo);
				tv_away_eventinfo.setText("");
				iv_away_eventinfo.setImageDrawable(null);
			}else{
				tv_away_eventinfo.setText(playerName +" "+ time+"'");
				showEventType(type,iv_away_eventinfo);
				tv_home_eventinfo.setText("");
				iv_home_eventinfo.setImageDrawable(null);
			}
		}
		
		private void showEventType(String type,ImageView iv) {
			// A null or empty type sets no image, so the view keeps whatever drawable it already
			// had.
			if (type != null && !"".equals(type)) {
				// Each known short code maps to one drawable; any other non-empty code gets the
				// point icon.
				if (type.equals("st")) {
					iv.setImageResource(R.drawable.matchdetail_zhong);
				}else if(type.equals("g")){
					iv.setImageResource(R.drawable.matchdetail_goal);
				}else if(type.equals("u")){
					iv.setImageResource(R.drawable.matchdetail_up);
				}else if(type.equals("d")){
					iv.setImageResource(R.drawable.matchdetail_down);
				}else if(type.equals("y")){
					iv.setImageResource(R.drawable.matchdetail_yellow);
				}else if(type.equals("r")){
					iv.setImageResource(R.drawable.matchdetail_red);
				}else{
					iv.setImageResource(R.drawable.matchdetail_point);
				}
			}
		}
		
	}
	
	
	/**
	 * 首发阵容适配器
	 */
	private class LineUpAdapter extends BaseAdapter{

		Context mContext;
		List<MyPlayers> mList;
		
		public LineUpAdapter(Context context, List<MyPlayers> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public MyPlayers getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are taken straight from player_list, including the header row placed at index
			// 11.
			MyPlayers mp  =  mList.get(position);
			
			ViewHolder viewholder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_matchdetail_sub, null);
				
				viewholder = new ViewHolder(convertView);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertView.getTag();
			}
			//refresh
			viewholder.initView(mp);
			return convertView;
		}
	}
	
	private class ViewHolder{
		/**
		 * 换人
		 */
		private LinearLayout ll_sub;
		
		private RelativeLayout rl_title;
		//图标
		private CircleImageView iv_homeLogo;
		private CircleImageView iv_awayLogo;
		
		//球员名称
		private TextView tv_homeName;
		private TextView tv_awayName;
		
		//球员详情
		private TextView tv_homeInfo;
		private TextView tv_awayInfo;
		
		public ViewHolder(View convertView) {
			ll_sub = (LinearLayout) convertView.findViewById(R.id.ll_sub);
			rl_title = (RelativeLayout) convertView.findViewById(R.id.rl_title);
			iv_homeLogo = (CircleImageView) convertView.findViewById(R.id.iv_homeplayer_logo);
			iv_awayLogo = (CircleImageView) convertView.findViewById(R.id.iv_awayplayer_logo);
			tv_homeName = (TextView) convertView.findViewById(R.id.tv_homeplayer_name);
			tv_awayName = (TextView) convertView.findViewById(R.id.tv_awayplayer_name);
			tv_homeInfo = (TextView) convertView.findViewById(R.id.tv_homeplayer_info);
			tv_awayInfo = (TextView) convertView.findViewById(R.id.tv_awayplayer_info);
		}

		private void initView(MyPlayers mp) {
			//首发阵容
			if (mp == null || mp.isTitle()) {
				ll_sub.setVisibility(View.GONE);
				rl_title.setVisibility(View.VISIBLE);
			}else{
				rl_title.setVisibility(View.GONE);
				ll_sub.setVisibility(View.VISIBLE);
				//refresh
				String homePlayerName = mp.getHomePlayerName();
				String awayPlayerName = mp.getAwayPlayerName();
				
				// A null or empty name leaves that side's name and info views unchanged, so a
				// recycled row keeps its previous text.
				if (!"".equals(homePlayerName)) {
					//主队的球员名称
					if (homePlayerName != null) {
						tv_homeName.setText(homePlayerName);
						showPlayerInfo(iv_homeLogo, tv_homeInfo, mp, true);
					}
				}
				
				if (!"".equals(awayPlayerName)) {
					//客队的球员名称
					if (awayPlayerName != null) {
						tv_awayName.setText(awayPlayerName);
						showPlayerInfo(iv_awayLogo, tv_awayInfo, mp, false);
					}
				}
			}
		}
		
		private void showPlayerInfo(CircleImageView logo,TextView info,MyPlayers mp,boolean isHome) {
			if (isHome) {
				String homePlayerNum = mp.getHomePlayerNum();
				String homeposition = mp.getHomePlayerPosition();
				// A null or empty position sets neither the icon nor the info text; any position
				// other than "G", "D" or "M" is shown with the forward icon and label.
				if (!"".equals(homeposition)) {
					if (homeposition != null) {
						if ("G".equals(homeposition)) {
							logo.setImageResource(R.drawable.keeper_home);
							info.setText("守门员"+"    "+homePlayerNum);
						}else if ("D".equals(homeposition)) {
							logo.setImageResource(R.drawable.guard_home);
							info.setText("后卫"+"  "+homePlayerNum);
						}else if ("M".equals(homeposition)) {
							logo.setImageResource(R.drawable.mid_home);
							info.setText("中场"+" "+homePlayerNum);
						}else {
							logo.setImageResource(R.drawable.forward_home);
							info.setText("前锋"+" "+homePlayerNum);
						}
					}
				}
			}else{
				// The away branch mirrors the home one, using the away drawables and the away
				// number.
				String awayPlayerNum = mp.getAwayPlayerNum();
				String awayposition = mp.getAwayPlayerPosition();
				if (!"".equals(awayposition)) {
					if (awayposition != null) {
						if ("G".equals(awayposition)) {
							logo.setImageResource(R.drawable.keeper_away);
							info.setText("守门员"+"    "+awayPlayerNum);
						}else if ("D".equals(awayposition)) {
							logo.setImageResource(R.drawable.guard_away);
							info.setText("后卫"+"  "+awayPlayerNum);
						}else if ("M".equals(awayposition)) {
							logo.setImageResource(R.drawable.mid_away);
							info.setText("中场"+" "+awayPlayerNum);
						}else {
							logo.setImageResource(R.drawable.forward_away);
							info.setText("前锋"+" "+awayPlayerNum);
						}
					}
				}
			}
		}
	}

}
