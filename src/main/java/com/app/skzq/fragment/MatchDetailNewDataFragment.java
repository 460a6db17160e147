/*
 * Fragment listing twelve match statistics, each row showing a label, both sides' values and a bar
 * filled to the left side's share. GetDataItem builds the labels in a fixed order, and the row
 * position picks which pair of getters on the static MatchDetailActivity.match fills that row.
 * onActivityCreated binds the adapter only on the first creation and only when a match is present,
 * and InitData can be called later to bind or refresh. onDestroyView resets firstLoad and the
 * adapter so a recreated view gets a new adapter, and page timing goes to MobclickAgent.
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

public class MatchDetailNewDataFragment extends Fragment {
	private ListView data_listview;
	private List<String> dataItem;
	private DataAdapter dataAdapter;
	/**
	 * True while the current view has not yet had its first load; cleared after onActivityCreated
	 * and set again in onDestroyView.
	 */
	public boolean firstLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_matchdetail_data, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		if (MatchDetailActivity.match != null) {
			if (firstLoad) {
				InitData();
			}
		}
		// Cleared even when no match was present, so binding then depends on a later InitData
		// call.
		firstLoad = false;
	}

	private void initView() {
		// Labels are built before the list view lookup; their order fixes what each adapter
		// position means.
		GetDataItem();
		data_listview = (ListView) getActivity().findViewById(
				R.id.fragment_matchDetailData_listview);
	}

	/**
	 * Requires initView to have run; rows read MatchDetailActivity.match without a null check, so
	 * it must be set before the list draws.
	 */
	public void InitData() {
		if (dataAdapter == null) {
			dataAdapter = new DataAdapter();
			data_listview.setAdapter(dataAdapter);
		} else {
			// Notifying is enough because onDestroyView drops the adapter whenever the list view
			// is replaced, so an existing adapter is always attached to the current list.
			dataAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Label index i pairs with case i in ViewHolder.initView, so adding or reordering labels needs
	 * the matching switch case changed too.
	 */
	private void GetDataItem() {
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
	public void onDestroyView() {
		super.onDestroyView();
		firstLoad = true;
		// With no adapter left, the next InitData creates one and attaches it to the new ListView
		// instead of only notifying the old one.
		dataAdapter = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("赛事-数据");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("赛事-数据");
	}

	// 数据适配器
	@SuppressLint("InflateParams")
	private class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always 12, one row per label.
			return dataItem.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String dataString = dataItem.get(position);
			ViewHolder holder = null;
			// A recycled row reuses the holder from its tag; initView then overwrites all of its
			// views.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_matchscheduledetail_data2, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(dataString, position);

			return convertView;
		}

		private class ViewHolder {

			TextView information_text, proportionLift_text,
					proportionRight_text;
			private ProgressBar proportionLift_progress;

			public ViewHolder(View view) {
				information_text = (TextView) view
						.findViewById(R.id.matchDetailData_information_text);
				proportionLift_text = (TextView) view
						.findViewById(R.id.matchDetailData_proportionLift_text);
				proportionRight_text = (TextView) view
						.findViewById(R.id.matchDetailData_proportionRight_text);
				proportionLift_progress = (ProgressBar) view
						.findViewById(R.id.matchDetailData_proportionLift_progress);

			}

			/**
			 * The label is always set, and every case from 0 to 11 sets both texts and the bar, so
			 * a recycled row keeps nothing from its previous statistic.
			 */
			private void initView(String dataString, int position) {
				information_text.setText(dataString);

				switch (position) {
				case 0:
					// Possession values are boxed Doubles and may be null, unlike the int counts
					// used by the other rows.
					Double possession = MatchDetailActivity.match
							.getPossession();
					Double toPossession = MatchDetailActivity.match
							.getToPossession();
					if (possession != null && toPossession != null) {
						// The text is the raw Double with a percent sign, so 57.6 shows "57.6%"
						// and 50 shows "50.0%".
						proportionLift_text.setText(String
								.valueOf(MatchDetailActivity.match
										.getPossession())
								+ "%");
						proportionRight_text.setText(String
								.valueOf(MatchDetailActivity.match
										.getToPossession())
								+ "%");
						proportionLift_progress.setMax(100);
						// The bar is fixed at 100 and only filled for 0 to 100, else left empty.
						// DecimalFormat("0") rounds half to even, so 57.6 gives 58 and 52.5 gives 52.
						proportionLift_progress.setProgress(0);
						if (possession >= 0 && possession <= 100) {
							proportionLift_progress.setProgress(Integer
									.parseInt(new DecimalFormat("0")
											.format(possession)));
						}
					} else {
						// No possession: a recycled row must not keep another statistic's values.
						proportionLift_text.setText("");
						proportionRight_text.setText("");
						proportionLift_progress.setProgress(0);
					}

					break;
				// The count rows share one pattern: both values as text, bar maximum equal to
				// their sum, progress equal to the left value, so 12 shots against 8 gives max 20,
				// progress 12 and a bar 60% full.
				case 1:
					int totalShotNum = MatchDetailActivity.match
							.getTotalShotNum();
					int toTotalShotNum = MatchDetailActivity.match
							.getToTotalShotNum();
					proportionLift_text.setText(String.valueOf(totalShotNum));
					proportionRight_text
							.setText(String.valueOf(toTotalShotNum));
					// The maximum is set before the progress because ProgressBar clamps progress
					// to the current maximum, which may still be 100 from a recycled possession
					// row.
					proportionLift_progress.setMax(totalShotNum
							+ toTotalShotNum);
					proportionLift_progress.setProgress(totalShotNum);
					break;
				// Shots on target, drawn the same way as total shots.
				case 2:
					int shotCorrectNum = MatchDetailActivity.match
							.getShotCorrectNum();
					int toShotCorrectNum = MatchDetailActivity.match
							.getToShotCorrectNum();
					proportionLift_text.setText(String.valueOf(shotCorrectNum));
					proportionRight_text.setText(String
							.valueOf(toShotCorrectNum));
					proportionLift_progress.setMax(shotCorrectNum
							+ toShotCorrectNum);
					proportionLift_progress.setProgress(shotCorrectNum);
					break;
				// Crosses; 3 against 9 gives max 12 and a bar a quarter full.
				case 3:
					int crossNum = MatchDetailActivity.match.getCrossNum();
					int toCrossNum = MatchDetailActivity.match.getToCrossNum();
					proportionLift_text.setText(String.valueOf(crossNum));
					proportionRight_text.setText(String.valueOf(toCrossNum));
					proportionLift_progress
							.setMax(crossNum + toCrossNum);
					proportionLift_progress.setProgress(crossNum);
					break;
				// Free kicks, same sum-as-maximum bar.
				case 4:
					int freeKickNum = MatchDetailActivity.match
							.getFreeKickNum();
					int toFreeKickNum = MatchDetailActivity.match
							.getToFreeKickNum();
					proportionLift_text.setText(String.valueOf(freeKickNum));
					proportionRight_text.setText(String.valueOf(toFreeKickNum));
					proportionLift_progress.setMax(freeKickNum
							+ toFreeKickNum);
					proportionLift_progress.setProgress(freeKickNum);
					break;
				// Corners, same sum-as-maximum bar.
				case 5:
					int cornerNum = MatchDetailActivity.match.getCornerNum();
					int toCornerNum = MatchDetailActivity.match.getToCornerNum();
					proportionLift_text.setText(String.valueOf(cornerNum));
					proportionRight_text.setText(String.valueOf(toCornerNum));
					proportionLift_progress
							.setMax(cornerNum + toCornerNum);
					proportionLift_progress.setProgress(cornerNum);
					break;
				// Steals, same sum-as-maximum bar.
				case 6:
					int stealsNum = MatchDetailActivity.match.getStealsNum();
					int toStealsNum = MatchDetailActivity.match.getToStealsNum();
					proportionLift_text.setText(String.valueOf(stealsNum));
					proportionRight_text.setText(String.valueOf(toStealsNum));
					proportionLift_progress
							.setMax(stealsNum + toStealsNum);
					proportionLift_progress.setProgress(stealsNum);
					break;
				// Fouls, same sum-as-maximum bar.
				case 7:
					int foulNum = MatchDetailActivity.match.getFoulNum();
					int toFoulNum = MatchDetailActivity.match.getToFoulNum();
					proportionLift_text.setText(String.valueOf(foulNum));
					proportionRight_text.setText(String.valueOf(toFoulNum));
					proportionLift_progress
							.setMax(foulNum + toFoulNum);
					proportionLift_progress.setProgress(foulNum);
					break;
				// Yellow cards, same sum-as-maximum bar.
				case 8:
					int yellowCardNum = MatchDetailActivity.match
							.getYellowCardNum();
					int toYellowCardNum = MatchDetailActivity.match
							.getToYellowCardNum();
					proportionLift_text.setText(String.valueOf(yellowCardNum));
					proportionRight_text.setText(String
							.valueOf(toYellowCardNum));
					proportionLift_progress.setMax(yellowCardNum
							+ toYellowCardNum);
					proportionLift_progress.setProgress(yellowCardNum);
					break;
				// Red cards; when both sides have 0, max and progress are both 0 and the bar shows
				// empty.
				case 9:
					int redCardNum = MatchDetailActivity.match
							.getRedCardNum();
					int toRedCardNum = MatchDetailActivity.match
							.getToRedCardNum();
					proportionLift_text.setText(String.valueOf(redCardNum));
					proportionRight_text
							.setText(String.valueOf(toRedCardNum));
					proportionLift_progress.setMax(redCardNum
							+ toRedCardNum);
					proportionLift_progress.setProgress(redCardNum);
					break;
				// Offsides, same sum-as-maximum bar.
				case 10:
					int offsideNum = MatchDetailActivity.match
							.getOffsideNum();
					int toOffsideNum = MatchDetailActivity.match
							.getToOffsideNum();
					proportionLift_text.setText(String.valueOf(offsideNum));
					proportionRight_text.setText(String
							.valueOf(toOffsideNum));
					proportionLift_progress.setMax(offsideNum
							+ toOffsideNum);
					proportionLift_progress.setProgress(offsideNum);
					break;
				// Total passes; with 450 against 380 the max becomes 830 before progress 450 is
				// set, so the old maximum of 100 cannot clamp it.
				case 11:
					int totalPassNum = MatchDetailActivity.match
							.getTotalPassNum();
					int toTotalPassNum = MatchDetailActivity.match
							.getToTotalPassNum();
					proportionLift_text
							.setText(String.valueOf(totalPassNum));
					proportionRight_text.setText(String.valueOf(toTotalPassNum));
					proportionLift_progress.setMax(totalPassNum
							+ toTotalPassNum);
					proportionLift_progress.setProgress(totalPassNum);
					break;
				// getCount is 12, so positions never reach this branch.
				default:
					break;
				}
			}
		}
	}

}
