/*
 * Stand-in for the Handmark pull-to-refresh list (PullToRefreshListView): a real ListView
 * inside PullToRefreshBase, made from XML. The ListView's first row (position 0) is a
 * non-selectable header that shows the pull and refresh state. When a scroll comes to rest
 * with the last row in sight, the OnLastItemVisibleListener is called. Only what the app uses.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private final TextView mHeaderText;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new ListView(context));
		ListView listView = getRefreshableView();

		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		FrameLayout header = new FrameLayout(context);
		header.addView(mHeaderText, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		listView.addHeaderView(header, null, false);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible
						&& mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastItemVisible = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	protected boolean isReadyForPull() {
		// 提示头高度为 0 时列表不把它算作可见项，所以第 1 项顶在最上面也算到顶
		ListView listView = getRefreshableView();
		return listView.getChildCount() == 0 || listView.getFirstVisiblePosition() <= 1
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected void onPull(int distance, boolean pastThreshold) {
		mHeaderText.setText(pastThreshold ? "松开刷新" : "下拉刷新");
		setHeaderHeight(distance);
	}

	@Override
	protected void onRefreshing(int height) {
		mHeaderText.setText("正在刷新…");
		setHeaderHeight(height);
	}

	@Override
	protected void onPullReset() {
		// In this stub the header drops to zero height at once. The Handmark view scrolls back
		// with an animation.
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderText.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeaderText.setLayoutParams(lp);
		}
	}
}
