/*
 * Stand-in for the Handmark pull-to-refresh base view (PullToRefreshBase): a vertical
 * LinearLayout that holds the refreshable view. When the touch starts while that view is at
 * its top and the finger is dragged down past a threshold and let go, it calls the
 * OnRefreshListener once; onRefreshComplete ends the refresh. Only what the app uses.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** 手指移动距离与下拉距离之比 */
	private static final float FRICTION = 2f;
	/** 触发刷新的下拉距离(dp) */
	private static final int THRESHOLD_DP = 60;

	private final T mRefreshableView;
	private final int mThreshold;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mRefreshableView = refreshableView;
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新结束，收起刷新提示 */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			onPullReset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = !mRefreshing && isReadyForPull();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling) {
				int distance = pullDistance(ev);
				onPull(distance, distance >= mThreshold);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				mPulling = false;
				if (pullDistance(ev) >= mThreshold) {
					mRefreshing = true;
					onRefreshing(mThreshold);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					onPullReset();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				onPullReset();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private int pullDistance(MotionEvent ev) {
		return Math.max(0, (int) ((ev.getY() - mDownY) / FRICTION));
	}

	/** 可刷新的视图是否已在顶部 */
	protected abstract boolean isReadyForPull();

	/** 下拉中：distance 为下拉距离，pastThreshold 表示松手即刷新 */
	protected abstract void onPull(int distance, boolean pastThreshold);

	/** 开始刷新，提示保持 height 高 */
	protected abstract void onRefreshing(int height);

	/** 收起提示 */
	protected abstract void onPullReset();
}
