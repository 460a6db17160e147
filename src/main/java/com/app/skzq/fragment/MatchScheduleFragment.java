/*
 * Shows a paged list of matches that grows in both directions: pulling the header fetches earlier
 * pages with falling page numbers, pulling the footer fetches later pages with rising ones, and a
 * refresh icon reloads page 0. Each request goes through getData inherited from CommonFragment
 * with a request code, and the reply comes back to updateUI or updateUINoData with that same code.
 * Those callbacks share the page counters and last-size fields with the pull handlers, undoing a
 * pull's counter change when that request yields nothing. A scroll listener keeps the floating
 * date label in step with the first visible match.
 */
package com.app.skzq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.MatchDetailActivity;
import com.app.skzq.adapter.MainMatchAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TMatch;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchScheduleFragment extends CommonFragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private View rootView;
	private PullToRefreshView refreshView;
	private ListView schedule_lv;
	TextView date_tv;

	List<TMatch> allMatch;
	private MainMatchAdapter adapter;
	private final String PAGESIZE = "10";

	/**
	 * Reused for every request; the paging paths overwrite PAGENUM first, but when adapter is null
	 * the retry resends whatever PAGENUM it still holds.
	 */
	Map<String, String> paramMap;
	/**
	 * Page 0 is loaded first, so the first header pull asks for page -1, the next for page -2, and
	 * so on.
	 */
	private int headerPageNum = 0;//最上面的页数
	/**
	 * Next page below the loaded block; the first footer pull sends 1 and leaves the counter at 2.
	 */
	private int footerPageNum = 1;//最下面的页数
	/**
	 * -1 means unknown; 0 means the last pull in this direction returned an empty list, which
	 * blocks further pulls with a toast until a full reload resets it to -1.
	 */
	private int headerLastSize = -1;
	private int footerLastSize = -1;
	private Toast mToast;

	public MatchScheduleFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across view recreation so the list, adapter and paging counters
		// survive; only the first creation inflates the layout and loads page 0 (around today).
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_match_schedule, null);
			allMatch = new ArrayList<TMatch>();
			initView();
			paramMap = new HashMap<String, String>();
			paramMap.put("PAGENUM",  "0");
			paramMap.put("PAGESIZE", PAGESIZE);
			getData(getActivity(), ApiUrls
					.buildUrl("match_getMatchsByPageNum"), paramMap, 1, true);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void initView() {
		refreshView = (PullToRefreshView) rootView
				.findViewById(R.id.matchSchedule_refreshView);
		schedule_lv = (ListView) rootView
				.findViewById(R.id.matchSchedule_schedule_lv);
		date_tv = (TextView) rootView.findViewById(R.id.matchSchedule_date_tv);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		rootView.findViewById(R.id.matchSchedule_refresh_iv)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						paramMap.put("PAGENUM",  "0");
						paramMap.put("PAGESIZE", PAGESIZE);
						getData(getActivity(),ApiUrls
								.buildUrl("match_getMatchsByPageNum"), paramMap, 1, true);
				}
				});

		// 对ListView监听来控制时间的显示
		schedule_lv
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// With fewer than two matches the label is hidden; otherwise
						// firstVisibleItem indexes allMatch directly, which assumes list rows map
						// one-to-one onto allMatch.
						if (allMatch.size() < 2) {
							date_tv.setVisibility(View.GONE);
						} else {
							date_tv.setText(DateFormatUtils.getDateAndWeek(allMatch.get(firstVisibleItem).getMatchDate()));
						}
					}
				});

		schedule_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						 Intent intent = new Intent(getActivity(),
						 MatchDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						 // The clicked position indexes allMatch directly, so the adapter must
						 // show allMatch in the same order.
						 intent.putExtra("match", allMatch.get(position));
						 startActivity(intent);
						
					}
				});
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		// 由上向下刷新
		date_tv.setVisibility(View.GONE);
		// A null adapter means no load has produced rows yet, so a pull retries the full reload
		// instead of paging.
		if (adapter == null) {
			refreshView.onHeaderRefreshComplete();
			getData(getActivity(), ApiUrls
					.buildUrl("match_getMatchsByPageNum"), paramMap,
					1, true);
		} else if (headerLastSize == 0) {
			refreshView.onHeaderRefreshComplete();
			mToast = ToastUtils.showToast(mToast, "没有内容了",
					getActivity());
		} else {
			// Pre-decrement: from 0 this sends -1; a failed or empty-coded reply increments it
			// back.
			paramMap.put("PAGENUM",  String.valueOf(--headerPageNum));
			paramMap.put("PAGESIZE", PAGESIZE);
			getData(getActivity(), ApiUrls
					.buildUrl("match_getMatchsByPageNum"), paramMap,
					2, false);
		}
	}

	public void onFooterRefresh(PullToRefreshView view) {
		// 由下向上刷新
		if (adapter == null) {
			refreshView.onFooterRefreshComplete();
			getData(getActivity(), ApiUrls
					.buildUrl("match_getMatchsByPageNum"), paramMap,
					1, true);
		} else if (footerLastSize == 0) {
			refreshView.onFooterRefreshComplete();
			mToast = ToastUtils.showToast(mToast, "没有内容了",
					getActivity());
		} else {
			// Post-increment sends the current page and advances; a failed reply decrements it
			// back.
			paramMap.put("PAGENUM",  String.valueOf(footerPageNum++));
			paramMap.put("PAGESIZE", PAGESIZE);
		 	getData(getActivity(), ApiUrls
		 			.buildUrl("match_getMatchsByPageNum"), paramMap,
		 			3, false);
		}
	}

	@Override
	protected void updateUI(int what, String result) {
		super.updateUI(what, result);
		ReturnData data = JSON.parseObject(result, ReturnData.class);
		List<TMatch> tempList;
		// what: 1 is a full reload from page 0, 2 a header pull, 3 a footer pull.
		switch (what) {
		case 1:	//第一次
			// Only "0001" is handled here; any other code, or an empty list, leaves the list and
			// counters as they were.
			switch (data.getRETURN_CODE()) {
			case "0001":
				tempList = JSON.parseArray(data.getDATA(),  TMatch.class);
				if (!tempList.isEmpty()) {
					allMatch.clear();
					// Counters go back to their starting values so paging restarts around page 0.
					headerPageNum = 0;
					footerPageNum = 1;
					headerLastSize = -1;
					footerLastSize = -1;
					allMatch.addAll(tempList);
					if (adapter == null) {
						adapter = new MainMatchAdapter(allMatch, getActivity());
						schedule_lv.setAdapter(adapter);
						date_tv.setVisibility(View.VISIBLE);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			break;
		case 2: {//向下拉
			System.out.println(result);
			switch (data.getRETURN_CODE()) {
			case "0001":
				tempList = JSON.parseArray(data.getDATA(),  TMatch.class);
				
				if (!tempList.isEmpty()) {
					// Earlier matches go in at index 0 so they appear above the rows already
					// shown.
					allMatch.addAll(0, tempList);
					adapter.notifyDataSetChanged();
				}
				// Recorded even when zero, so an empty page stops further header pulls.
				headerLastSize = tempList.size();
				break;
			default:
				// Undoes the pre-decrement done in onHeaderRefresh, so the same page is asked for
				// again next time.
				++headerPageNum;
				break;
			}
			refreshView.onHeaderRefreshComplete();
			date_tv.setVisibility(View.VISIBLE);
			break;
		}
		case 3: {//向上拉
			switch (data.getRETURN_CODE()) {
			case "0001":
				tempList = JSON.parseArray(data.getDATA(), TMatch.class);
				if (!tempList.isEmpty()) {
					allMatch.addAll(tempList);
					adapter.notifyDataSetChanged();
				}
				footerLastSize = tempList.size();
				break;
			default:
				// Undoes the post-increment done in onFooterRefresh.
				--footerPageNum;
				break;
			}
			refreshView.onFooterRefreshComplete();
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void updateUINoData(int what) {
		// Reached when a request returns no data; codes 2 and 3 revert the page counter just like
		// a non-"0001" reply, while code 1 changes nothing.
		super.updateUINoData(what);
		switch (what) {
		case 2:
			++headerPageNum;
			refreshView.onHeaderRefreshComplete();
			date_tv.setVisibility(View.VISIBLE);
			break;

		case 3:
			--footerPageNum;
			refreshView.onFooterRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same page name as in onPause, so the analytics start and end calls pair up.
		MobclickAgent.onPageStart("赛事-赛程"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("赛事-赛程"); // 统计页面
	}

}
