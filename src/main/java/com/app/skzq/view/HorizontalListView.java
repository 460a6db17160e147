/*
 * An AdapterView that creates a child for every adapter item at once and lays them out left to
 * right at their measured widths. It scrolls the whole row with scrollTo. A GestureDetector
 * handles drags, flings through a Scroller, and taps, which are hit-tested against the children.
 * dispatchTouchEvent feeds it every event, even when a child consumes the touch. Drags, flings and
 * layouts pass through scrollToX, which clamps to 0 to maxScrollX as computed in onLayout. A
 * registered DataSetObserver rebuilds all children whenever the adapter's data changes.
 */
package com.app.skzq.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表: 适配器的每一项从左到右排开, 左右拖动或甩动滚动, 点击某项回调OnItemClickListener
 * (项数不多, 一次建出全部项)
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	/** 最大横向滚动距离 */
	private int maxScrollX;

	/**
	 * Data changes and invalidation both rebuild from scratch, since no child view is reused.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling so the finger takes over from it.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left gives a
				// positive value and moves the content further right.
				scrollToX(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling (negative velocity) must
				// increase scrollX. The scroller keeps its end point within 0 to maxScrollX.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// 找出点中的项
				Rect rect = new Rect();
				// Hit rects are in content coordinates, so the touch point is shifted by the
				// scroll; a tap at x = 50 with scrollX = 300 tests x = 350.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY() + getScrollY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						// The child index equals the adapter position because resetViews adds one
						// child per item, in order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// The old adapter is unregistered so its later changes no longer rebuild this view.
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		scrollTo(0, 0);
		resetViews();
	}

	/** 按适配器重建全部项 */
	private void resetViews() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// With a null convertView, the adapter makes a fresh view for every item on each
				// rebuild.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				// Passing true skips a layout request per child; the single requestLayout below
				// covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		// Children without a fixed width are measured UNSPECIFIED and take their natural width.
		// Their height follows the parent's spec minus the vertical padding.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			child.measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : childWidthSpec,
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The summed child widths can exceed the room given; resolveSize caps the view's own
		// width, and the overflow becomes scroll range.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// For example, children totaling 900 px with no padding in a 400 px wide view give
		// maxScrollX 500. A row narrower than the view gives 0.
		maxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
		// Re-clamping keeps the current scroll inside a range that may have just shrunk.
		scrollToX(getScrollX());
	}

	private void scrollToX(int x) {
		scrollTo(Math.max(0, Math.min(x, maxScrollX)), 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollToX(scroller.getCurrX());
			// New frames are requested until the scroller reports that the fling has ended.
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 项自己处理触摸时也要能拖动、点击
		boolean handled = super.dispatchTouchEvent(ev);
		// Returns true when the detector used the event even if no child did, so the rest of the
		// gesture keeps arriving here.
		return gestureDetector.onTouchEvent(ev) || handled;
	}
}
