/*
 * Shows a fixed list of twelve match statistic rows and puts a MatchDetailProspectFragment into
 * the rl_fragment container. Each row pairs a left and a right value with a bar showing the left
 * side's share. onCreate sets the layout, then initView fills dataItem before the list gets its
 * adapter, because the adapter's row count and labels come from that list. DataAdapter reuses row
 * views through a ViewHolder kept in each view's tag, and the holder picks the numbers to show
 * from the row position.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.fragment.MatchDetailProspectFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TestDataActivity extends FragmentActivity{
	

	private ListView data_listview;//数据列表
	private DataAdapter dataAdapter;//数据列表适配器
	private FrameLayout rl_fragment;
	/**
	 * Row labels in display order; each label's index is the position that ViewHolder.initView
	 * switches on, so reordering the labels changes which numbers appear beside which label.
	 */
	private List<String> dataItem;
	public boolean firstLoad = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_matchdetail_data);
		initView();
	}
	
	/**
	 * Order matters here: GetDataItem must run before initData sets the adapter, or getCount would
	 * read a null list.
	 */
	private void initView() {
		GetDataItem();
		data_listview = (ListView) findViewById(R.id.fragment_matchDetailData_listview);
		rl_fragment = (FrameLayout)findViewById(R.id.rl_fragment);
		initData();
	}
	/**
	 * On the first call this creates the adapter and binds it to the list; on later calls it only
	 * asks the list to redraw from dataItem. Either way it then swaps in the fragment.
	 */
	private void initData() {
		if(dataAdapter==null){
			dataAdapter = new DataAdapter();
			data_listview.setAdapter(dataAdapter);
		}else{
			dataAdapter.notifyDataSetChanged();
		}
		getMatchData();
	}

	private void getMatchData() {
		// replace removes any fragment already in rl_fragment, so repeated calls leave a single
		// instance there; commit schedules the change rather than running it at once.
		MatchDetailProspectFragment mFragment = new MatchDetailProspectFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment, mFragment).commit();
	}

	/**
     * 获取赛事资料的item
     */
	private void GetDataItem() {
		// A new list is built on each call, so calling again replaces the labels instead of
		// appending twelve more.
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

	
	@SuppressLint("InflateParams")
    private class DataAdapter extends BaseAdapter{

		@Override
        public int getCount() {
	        return dataItem.size();
        }

		@Override
        public Object getItem(int position) {
	        // getView in this adapter reads dataItem by position itself and never calls getItem or
	        // getItemId.
	        return null;
        }

		@Override
        public long getItemId(int position) {
	        return 0;
        }

		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			String mData = dataItem.get(position);
			// The row is inflated only when no recycled view is passed in, and the holder is
			// stored in the tag, so the findViewById lookups happen once per view rather than on
			// every bind.
			if(convertView==null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_matchscheduledetail_data2, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Values are set on every bind because a recycled view still shows the previous row's
			// numbers.
			holder.initView(mData,position);
			return convertView;
		}
		 
		private class ViewHolder{
			TextView information_text;
			TextView proportionLift_text;
			TextView proportionRight_text;
			private ProgressBar proportionLift_progress;
			
			/**
			 * Looks up the four row widgets once; the right side has a text field but no bar of
			 * its own.
			 */
			public ViewHolder(View convertView) {
				information_text = (TextView) convertView.findViewById(R.id.matchDetailData_information_text);
		 		proportionLift_text = (TextView) convertView.findViewById(R.id.matchDetailData_proportionLift_text);
		 		proportionRight_text = (TextView) convertView.findViewById(R.id.matchDetailData_proportionRight_text);
		 		proportionLift_progress = (ProgressBar) convertView.findViewById(R.id.matchDetailData_proportionLift_progress);
			}
			/**
			 * 每项显示数据的逻辑
			 */
			private void initView(String mData, int position) {
				
				information_text.setText(mData);
				
				// Position chooses the pair of numbers. For counts, the bar's max is the sum of
				// both sides and its progress is the left value, so the filled part is the left
				// share: 5 and 8 give a bar at 5 out of 13.
				switch (position) {
				case 0:
					// These two are percentages; String.valueOf(43.0) gives "43.0", so the text
					// reads 43.0%.
					Double lift = 43.0;// **获主控球率
					Double right = 57.0;//**获客控球率
					if (lift != null && right != null) {
						proportionLift_text.setText(String.valueOf(lift) + "%");
						proportionRight_text.setText(String.valueOf(right) + "%");
						// The max is 100 here because the values are percentages rather than
						// counts to be summed.
						proportionLift_progress.setMax(100);
						
						// Only values within 0..100 move the bar; outside that range the bar keeps
						// whatever progress the recycled view already had.
						if (lift>=0 && lift<=100) {
							// DecimalFormat with pattern "0" rounds to a whole number with no
							// fraction digits, so 43.0 becomes "43" and parses to progress 43.
							String slift = new DecimalFormat("0").format(lift);
							int ilift = Integer.parseInt(slift);
							proportionLift_progress.setProgress(ilift);
						}
						
					}
					break;
				case 1://*总射门
					proportionLift_text.setText(String.valueOf(5));
					proportionRight_text.setText(String.valueOf(8));
					proportionLift_progress.setMax(13);
					proportionLift_progress.setProgress(5);
					break;
				case 2://**射中
					proportionLift_text.setText(String.valueOf(6));
					proportionRight_text.setText(String.valueOf(7));
					proportionLift_progress.setMax(13);
					proportionLift_progress.setProgress(6);
					break;
				case 3://**传中
					proportionLift_text.setText(String.valueOf(8));
					proportionRight_text.setText(String.valueOf(5));
					proportionLift_progress.setMax(13);
					proportionLift_progress.setProgress(8);
					break;
				case 4://**任意球
					proportionLift_text.setText(String.valueOf(3));
					proportionRight_text.setText(String.valueOf(7));
					proportionLift_progress.setMax(10);
					proportionLift_progress.setProgress(3);
					break;
				case 5://**角球
					proportionLift_text.setText(String.valueOf(6));
					proportionRight_text.setText(String.valueOf(2));
					proportionLift_progress.setMax(8);
					proportionLift_progress.setProgress(6);
					break;
				case 6://**抢断
					proportionLift_text.setText(String.valueOf(5));
					proportionRight_text.setText(String.valueOf(4));
					proportionLift_progress.setMax(9);
					proportionLift_progress.setProgress(5);
					break;
				case 7://**犯规
					proportionLift_text.setText(String.valueOf(12));
					proportionRight_text.setText(String.valueOf(5));
					proportionLift_progress.setMax(17);
					proportionLift_progress.setProgress(12);
					break;
				case 8://**黄牌
					proportionLift_text.setText(String.valueOf(8));
					proportionRight_text.setText(String.valueOf(4));
					proportionLift_progress.setMax(12);
					proportionLift_progress.setProgress(8);
					break;
				case 9://**红牌
					proportionLift_text.setText(String.valueOf(9));
					proportionRight_text.setText(String.valueOf(1));
					proportionLift_progress.setMax(10);
					proportionLift_progress.setProgress(9);
					break;
				case 10://**越位
					proportionLift_text.setText(String.valueOf(2));
					proportionRight_text.setText(String.valueOf(5));
					proportionLift_progress.setMax(7);
					proportionLift_progress.setProgress(2);
					break;
				case 11://总传球
					proportionLift_text.setText(String.valueOf(6));
					proportionRight_text.setText(String.valueOf(7));
					proportionLift_progress.setMax(13);
					proportionLift_progress.setProgress(6);
					break;

				// getCount is the size of dataItem, twelve, so positions stay within 0..11 and
				// this branch is reached only if more labels are added.
				default:
					break;
				}
            }
			
			
		}
		
	}
}
