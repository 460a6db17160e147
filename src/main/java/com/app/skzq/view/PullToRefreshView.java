/*
 * A vertical LinearLayout whose first child is a header hidden above the top and whose last child
 * is a footer hidden below the bottom, both by negative margins, with the content view between
 * them at index 1. Moves are taken from the content only when it is at its top and the finger goes
 * down, or at its bottom and the finger goes up. The layout then scrolls itself by half the finger
 * distance to reveal the header or footer. A release past the header or footer height locks it
 * open and calls the listener, and the matching complete method collapses it; a shorter release
 * scrolls back to 0.
 */
package com.app.skzq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.skzq.R;

/**
 * 下拉刷新、上拉加载的容器: 布局里包一个列表(AdapterView)或ScrollView;
 * 在顶部下拉出头部松开后回调onHeaderRefresh, 在底部上拉出底部松开后回调onFooterRefresh,
 * 数据回来后调用onHeaderRefreshComplete()/onFooterRefreshComplete()收回
 */
public class PullToRefreshView extends LinearLayout {

	/** 拉动方向 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private static final String HEADER_PULL = "下拉刷新";
	private static final String HEADER_RELEASE = "松开刷新";
	private static final String FOOTER_PULL = "上拉加载更多";
	private static final String FOOTER_RELEASE = "松开加载更多";

	private TextView headerText, footerText;
	private ProgressBar headerProgress, footerProgress;
	private View footerView;
	private int headerHeight, footerHeight;
	private int touchSlop;
	/**
	 * Raw y of the last handled event, reset on each down and after each accepted move, used to
	 * get each move's deltaY.
	 */
	private int lastY;
	/**
	 * Set by startPull and cleared on release; it decides whether moves drive the header or the
	 * footer.
	 */
	private int pullState = PULL_NONE;
	/** 拉出的距离: 下拉为正, 上拉为负 */
	private float offset;
	private boolean headerRefreshing, footerRefreshing;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		View headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.refreshHeader_text_tv);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.refreshHeader_progress_pb);
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerText = (TextView) footerView.findViewById(R.id.refreshFooter_text_tv);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.refreshFooter_progress_pb);
		// Header and footer are measured unconstrained before being added, because their heights
		// set both the negative margins and the release thresholds.
		headerHeight = measureHeight(headerView);
		footerHeight = measureHeight(footerView);
		// 头部放在可见区上方, 负边距使它不占高度; 拉动时整体scrollTo露出来
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// For example, with a 60 px header, topMargin -60 places it at y -60 to 0, and scrollTo(0,
		// -60) shows it fully.
		params.topMargin = -headerHeight;
		addView(headerView, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		// The footer is added after the layout-file children are inflated, so it ends up last. The
		// header was added at index 0 in the constructor, which puts the content at index 1.
		super.onFinishInflate();
		// 底部放在布局里的内容之后、可见区下方
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
		params.bottomMargin = -footerHeight;
		addView(footerView, params);
	}

	private static int measureHeight(View view) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastY;
			// Once startPull accepts the move, returning true takes the rest of the gesture from
			// the content, and lastY restarts from here.
			if (Math.abs(deltaY) > touchSlop && startPull(deltaY)) {
				lastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			// Claiming the down ensures that the following moves and the up reach this view when
			// the content did not take them.
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastY;
			// A pull can still start here if it did not start during interception. Moves within
			// the slop, or that the content's position does not allow, are consumed with no
			// effect.
			if (pullState == PULL_NONE
					&& (Math.abs(deltaY) <= touchSlop || !startPull(deltaY))) {
				return true;
			}
			lastY = y;
			pull(deltaY);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up and cancel both go through release, so an interrupted gesture still settles.
			release();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 内容在顶部下拉、在底部上拉时开始拉动 */
	private boolean startPull(int deltaY) {
		// No new pull can start while either side is refreshing.
		if (headerRefreshing || footerRefreshing) {
			return false;
		}
		View content = getChildAt(1);
		if (deltaY > 0 && isTop(content)) {
			pullState = PULL_DOWN;
		} else if (deltaY < 0 && isBottom(content)) {
			pullState = PULL_UP;
		}
		return pullState != PULL_NONE;
	}

	private boolean isTop(View content) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View first = list.getChildAt(0);
			// An empty list counts as at the top. Otherwise the first item must be position 0 and
			// sit no higher than the top padding.
			return first == null
					|| (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (content instanceof ScrollView) {
			return content.getScrollY() <= 0;
		}
		return true;
	}

	private boolean isBottom(View content) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int bottom = 0;
			// Takes the lowest bottom among the visible children and compares it with the height
			// minus the bottom padding.
			for (int i = 0; i < list.getChildCount(); i++) {
				bottom = Math.max(bottom, list.getChildAt(i).getBottom());
			}
			return list.getChildCount() == 0
					|| (list.getLastVisiblePosition() == list.getCount() - 1
					&& bottom <= list.getHeight() - list.getPaddingBottom());
		}
		if (content instanceof ScrollView) {
			View child = ((ScrollView) content).getChildAt(0);
			// For example, a child 1200 tall in an 800-tall ScrollView at scrollY 400 gives 1200
			// <= 1200, which counts as the bottom.
			return child == null || child.getHeight() <= content.getScrollY() + content.getHeight();
		}
		return true;
	}

	/** 跟手拉动(阻尼为一半), 拉够头部或底部的高度时提示松开 */
	private void pull(int deltaY) {
		// Half the finger distance: a 120 px drag changes offset by 60.
		offset += deltaY / 2f;
		if (pullState == PULL_DOWN) {
			// Clamping keeps a down pull from swinging past 0 into a footer reveal when the finger
			// reverses, and the same holds for up pulls.
			offset = Math.max(offset, 0);
			setHint(headerText, offset >= headerHeight ? HEADER_RELEASE : HEADER_PULL);
		} else {
			offset = Math.min(offset, 0);
			setHint(footerText, -offset >= footerHeight ? FOOTER_RELEASE : FOOTER_PULL);
		}
		// offset 60 scrolls to -60, showing the header above the content; a negative offset
		// scrolls down to show the footer.
		scrollTo(0, -(int) offset);
	}

	private static void setHint(TextView text, String hint) {
		// The text is only set when it differs, so moves that keep the same hint do not reset it.
		if (!hint.contentEquals(text.getText())) {
			text.setText(hint);
		}
	}

	private void release() {
		if (pullState == PULL_DOWN && offset >= headerHeight) {
			// pullState is cleared before headerRefreshing calls the listener, so a listener that
			// calls onHeaderRefreshComplete at once still passes its PULL_NONE check and collapses
			// the header.
			pullState = PULL_NONE;
			headerRefreshing();
		} else if (pullState == PULL_UP && -offset >= footerHeight) {
			pullState = PULL_NONE;
			footerRefreshing();
		} else {
			pullState = PULL_NONE;
			// A tap or short move while a refresh is showing leaves the header or footer open.
			if (!headerRefreshing && !footerRefreshing) {
				scrollBack();
			}
		}
	}

	private void headerRefreshing() {
		headerRefreshing = true;
		offset = headerHeight;
		// The header is snapped to exactly its height, fully visible, whatever distance the finger
		// reached.
		scrollTo(0, -headerHeight);
		headerText.setText("正在刷新...");
		headerProgress.setVisibility(View.VISIBLE);
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		footerRefreshing = true;
		offset = -footerHeight;
		// A positive scroll of the footer height shows the footer below the content.
		scrollTo(0, footerHeight);
		footerText.setText("正在加载...");
		footerProgress.setVisibility(View.VISIBLE);
		if (onFooterRefreshListener != null) {
			onFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void scrollBack() {
		offset = 0;
		scrollTo(0, 0);
	}

	/** 头部刷新结束, 收起头部 */
	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		headerProgress.setVisibility(View.GONE);
		setHint(headerText, HEADER_PULL);
		// Collapsing waits while the other side is still loading or a finger is still pulling.
		if (!footerRefreshing && pullState == PULL_NONE) {
			scrollBack();
		}
	}

	/** 底部加载结束, 收起底部 */
	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		footerProgress.setVisibility(View.GONE);
		setHint(footerText, FOOTER_PULL);
		// Collapsing waits while the header is still refreshing or a finger is still pulling.
		if (!headerRefreshing && pullState == PULL_NONE) {
			scrollBack();
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		onHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		onFooterRefreshListener = footerRefreshListener;
	}

	/** 下拉刷新监听 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/** 上拉加载监听 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
