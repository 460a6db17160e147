/*
 * Shows one league's team standings and its individual scorer ranking, each filled in from its own
 * server request. onCreate sends both requests, tagged 1 for standings and 2 for scorers. The
 * replies come back through updateUI or updateUINoData, which each adapter reads through the
 * shared lists. dialogState counts finished requests, and the loading dialog is dismissed once it
 * reaches 2. For leagues whose type is not 0, the standings section is hidden and the counter is
 * bumped ahead, so the scorer reply alone closes the dialog. Both adapters recycle rows through a
 * ViewHolder and highlight the top three places.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TLeague;
import com.app.skzq.bean.TPersonalData;
import com.app.skzq.bean.TTeamIntegral;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 联赛积分排行榜
 * 
 */
public class RankingListActivity extends CommonActivity {
	/**
	 * Set from the reply to request 1 just before TeamRankingAdapter is attached, so the adapter
	 * never sees it null.
	 */
	private List<TTeamIntegral> teamRanking_array;//球队积分排行
	/**
	 * Set from the reply to request 2 just before TopScorerAdapter is attached.
	 */
	private List<TPersonalData> personalData_array;//个人数据排行

	private TextView ranking_text;//球队积分标题 
	private LinearLayout ranking_linear;//球队积分 控件

	private ListView teamRanking_NSlistview;//球队积分  列表 
	private ListView topScorer_NSlistview;//个人数据  列表 

	private TLeague league;//联赛 实体

	private LoadingDialog dialog;

	/**
	 * Counts completed requests, including failures and hidden sections; the dialog closes when it
	 * reaches exactly 2.
	 */
	private int dialogState = 0;//控制关闭dialog状态
	private String season;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the inherited title view is used only after
		// super returns.
		setContentView(R.layout.activity_rankinglist);
		super.onCreate(savedInstanceState);
		// The "LEAGUE" extra must be present; if it is missing, getLeagueName on the next line
		// throws NullPointerException.
		league = (TLeague) getIntent().getSerializableExtra("LEAGUE");
		commonTitle_title_tv.setText(league.getLeagueName());

		dialog = new LoadingDialog(this);

		initView();
		// Three league names use the single-year season "2016"; every other name, for example
		// "英超", gets "2015-2016".
		if(league.getLeagueName().equals("中超")||league.getLeagueName().equals("亚冠")||league.getLeagueName().equals("欧洲杯")){
			season = "2016";
		}else{
			season = "2015-2016";
		}

		// One parameter map is shared by both requests, so standings and scorers are queried for
		// the same league and season.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("LEAGUENAME", league.getLeagueName());
		map.put("COMPETITIONSEASON", season);

		// Only type 0 asks for standings; any other type skips request 1 entirely.
		if (league.getType() == 0) {//联赛查询
			//联赛 积分排名
			getData(this, ApiUrls.buildUrl("match_getTeamIntegrals"), map, 1, false);
		}else {//不显示积分栏
			ranking_text.setVisibility(View.GONE);
			ranking_linear.setVisibility(View.GONE);
			// Stands in for the skipped request 1, so the counter goes 1 then 2 when the scorer
			// reply arrives.
			dialogState++;
		}
		//射手榜
		getData(this, ApiUrls.buildUrl("match_getPersonalDatas"), map, 2, false);

	}



	/**
	 * 初始化控件
	 */
	private void initView() {
		ranking_text = (TextView) findViewById(R.id.rankingList_ranking_text);
		ranking_linear = (LinearLayout) findViewById(R.id.rankingList_ranking_linear);
		teamRanking_NSlistview = (ListView) findViewById(R.id.rankingList_teamRanking_NSlistview);
		topScorer_NSlistview = (ListView) findViewById(R.id.rankingList_topScorer_NSlistview);
	}


	@Override
	protected void updateUI(int what, String json) {
		// Every reply is parsed as ReturnData; "0001" is the only code treated as success, and any
		// other code shows a toast and logs the code.
		super.updateUI(what, json);
		ReturnData returnData = JSON.parseObject(json, ReturnData.class);

		switch (what) {
		case 1:
			switch (returnData.getRETURN_CODE()) {
			case "0001":// 排行榜获取
				teamRanking_array = JSON.parseArray(returnData.getDATA(), TTeamIntegral.class);
				teamRanking_NSlistview.setAdapter(new TeamRankingAdapter());
				break;
			default:
				Toast.makeText(RankingListActivity.this, "排行榜加载出错", Toast.LENGTH_SHORT).show();
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
				break;
			}
			// The counter is incremented on success and failure alike, so a bad reply still lets
			// the dialog close.
			dialogState++;
			if (dialogState == 2) {
				dialog.dismiss();
			}
			break;
		case 2:
			switch (returnData.getRETURN_CODE()) {
			case "0001":// 射手榜获取
				personalData_array = JSON.parseArray(returnData.getDATA(), TPersonalData.class);
				topScorer_NSlistview.setAdapter(new TopScorerAdapter());
				break;
			default:
				Toast.makeText(RankingListActivity.this, "射手榜加载出错", Toast.LENGTH_SHORT).show();
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
				break;
			}
			dialogState++;
			if (dialogState == 2) {
				dialog.dismiss();
			}
			break;
		}
	}

	@Override
	protected void updateUINoData(int what) {
		super.updateUINoData(what);
		switch (what) {
		case 1:
			dialogState++;
			if (dialogState == 2) {
				dialog.dismiss();
			}
			break;
		case 2:
			dialogState++;
			if (dialogState == 2) {
				dialog.dismiss();
			}
			break;

		default:
			break;
		}
	}




	/**
	 * 球队Adapter
	 * 
	 */
	private class TeamRankingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Safe only because the list is assigned before this adapter is created.
			return teamRanking_array.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TTeamIntegral integral = teamRanking_array.get(position);
			ViewHolder viewHolder = null;
			// A recycled row keeps its ViewHolder as the view tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(RankingListActivity.this).inflate(R.layout.item_rankinglist_teamranking, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.initView(integral, position);
			return convertView;
		}

		private class ViewHolder {
			private TextView ranking_text;
			private TextView teamName_text;
			private TextView win_text;
			private TextView tie_text;
			private TextView negative_text;
			private TextView integral_text;
			private ImageView logo_image;

			private ViewHolder(View view) {
				ranking_text = (TextView) view.findViewById(R.id.itemRankingListTeamRanking_ranking_text);
				teamName_text = (TextView) view.findViewById(R.id.itemRankingListTeamRanking_teamName_text);
				win_text = (TextView) view.findViewById(R.id.itemRankingListTeamRanking_win_text);
				tie_text = (TextView) view.findViewById(R.id.itemRankingListTeamRanking_tie_text);
				negative_text = (TextView) view.findViewById(R.id.itemRankingListTeamRanking_negative_text);
				integral_text = (TextView) view.findViewById(R.id.itemRankingListTeamRanking_integral_text);
				logo_image=(ImageView) view.findViewById(R.id.itemRankingListTeamRanking_logo_image);
			}

			private void initView(TTeamIntegral integral, int position) {
				String cLogoAddress = integral.getLogoAddress() ;
				// The logo is fetched only for a non-empty address; otherwise logo_image is left
				// as it was.
				if(cLogoAddress !=null && cLogoAddress.length()!=0){
					DownloadPicUtils.getTeamLogo(integral.getLogoAddress(),logo_image);
				}
				// Positions 0, 1 and 2 (shown as ranks 1 to 3) get the highlight colours. Both
				// branches set every colour so that a recycled row does not keep the other style.
				if (position < 3) {
					ranking_text.setBackgroundColor(getResources().getColor(R.color.main_color));
					ranking_text.setTextColor(getResources().getColor(R.color.white));
					teamName_text.setTextColor(getResources().getColor(R.color.main_color));
					win_text.setTextColor(getResources().getColor(R.color.main_color));
					tie_text.setTextColor(getResources().getColor(R.color.main_color));
					negative_text.setTextColor(getResources().getColor(R.color.main_color));
					integral_text.setTextColor(getResources().getColor(R.color.main_color));
				} else {
					ranking_text.setBackgroundColor(getResources().getColor(R.color.bg_ranking_item));
					ranking_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
					teamName_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
					win_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
					tie_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
					negative_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
					integral_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
				}

				// The rank comes from the list position rather than from the data, so the server
				// order is the ranking; position 4 shows "5".
				ranking_text.setText(String.valueOf(position + 1));

				// Each text is set only when its value is non-null.
				if (integral.getTeamName() != null)
					teamName_text.setText(integral.getTeamName());
				if (integral.getWinNum() != null)
					win_text.setText(String.valueOf(integral.getWinNum()));
				if (integral.getDrawNum() != null)
					tie_text.setText(String.valueOf(integral.getDrawNum()));
				if (integral.getLoseNum() != null)
					negative_text.setText(String.valueOf(integral.getLoseNum()));
				if (integral.getIntegral() != null)
					integral_text.setText(String.valueOf(integral.getIntegral()));
			}

		}

	}

	/**
	 * 个人数据Adapter
	 * 
	 */
	private class TopScorerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Assigned before this adapter is created in updateUI.
			return personalData_array.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TPersonalData personalData = personalData_array.get(position);

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(RankingListActivity.this).inflate(R.layout.item_rankinglist_topscorer, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.initView(personalData, position);
			return convertView;
		}

		private class ViewHolder {
			private TextView ranking_text;
			private TextView footballer_text;
			private TextView team_text;
			private TextView goal_text;
			private TextView penalty_text;
			private ImageView logo_image;


			private ViewHolder(View view) {
				ranking_text = (TextView) view.findViewById(R.id.itemDataRankingListTopScorer_ranking_text);
				footballer_text = (TextView) view.findViewById(R.id.itemDataRankingListTopScorer_footballer_text);
				team_text = (TextView) view.findViewById(R.id.itemDataRankingListTopScorer_team_text);
				goal_text = (TextView) view.findViewById(R.id.itemDataRankingListTopScorer_goal_text);
				penalty_text = (TextView) view.findViewById(R.id.itemDataRankingListTopScorer_penalty_text);
				logo_image= (ImageView) view.findViewById(R.id.itemDataRankingListTopScorer_logo_image);
			}

			/**
			 * Binds one scorer row with the same logo, top-three colouring and position-based rank
			 * as the standings rows.
			 */
			private void initView(TPersonalData personalData, int position) {
				String cLogoAddress = personalData.getLogoAddress() ;
				if(cLogoAddress !=null && cLogoAddress.length()!=0){
				DownloadPicUtils.getTeamLogo(cLogoAddress, logo_image);
				}
				if (position < 3) {
					ranking_text.setBackgroundColor(getResources().getColor(R.color.main_color));
					ranking_text.setTextColor(getResources().getColor(R.color.white));
					footballer_text.setTextColor(getResources().getColor(R.color.main_color));
					team_text.setTextColor(getResources().getColor(R.color.main_color));
					goal_text.setTextColor(getResources().getColor(R.color.main_color));
					penalty_text.setTextColor(getResources().getColor(R.color.main_color));
				} else {
					ranking_text.setBackgroundColor(getResources().getColor(R.color.bg_ranking_item));
					ranking_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
					footballer_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
					team_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
					goal_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
					penalty_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
				}
				ranking_text.setText(String.valueOf(position + 1));

				if (personalData.getName() != null)
					footballer_text.setText(personalData.getName());
				if (personalData.getTeamName() != null)
					team_text.setText(personalData.getTeamName());
				if (String.valueOf(personalData.getGoalNum()) != null)
					goal_text.setText(String.valueOf(personalData.getGoalNum()));
				if (String.valueOf(personalData.getPenaltyNum()) != null)
					penalty_text.setText(String.valueOf(personalData.getPenaltyNum()));
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page label marks the start of this screen's visit, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("联赛排行榜");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page visit opened in onResume before pausing the session.
		MobclickAgent.onPageEnd("联赛排行榜");
		MobclickAgent.onPause(this);
	}
}
