/*
 * Shows or hides two shade images depending on whether the content strip runs past the left or
 * right edge of the visible area. setParam stores the views and runs the check once. Each later
 * scroll and layout runs it again; until setParam is called, those checks return at once.
 */
package com.app.skzq.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 首页栏目导航条: 可横向滚动, 左右还有栏目被遮住时显示两侧的阴影
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	/** 栏目所在的LinearLayout */
	private View content;
	private ImageView shadeLeft;
	private ImageView shadeRight;
	private int screenWidth;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 传入栏目条和两侧阴影
	 * @param activity 所在页面
	 * @param screenWidth 屏幕宽度(未布局前当作可见宽度)
	 * @param content 栏目LinearLayout
	 * @param shadeLeft 左阴影
	 * @param shadeRight 右阴影
	 * @param more 右侧"更多"栏
	 * @param column 栏目条所在的RelativeLayout
	 */
	public void setParam(Activity activity, int screenWidth, View content,
			ImageView shadeLeft, ImageView shadeRight, View more, View column) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.shadeLeft = shadeLeft;
		this.shadeRight = shadeRight;
		updateShade();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 栏目增减后重新判断
		updateShade();
	}

	/** 左边有被滚出的栏目时显示左阴影, 右边还有栏目时显示右阴影 */
	private void updateShade() {
		if (content == null || shadeLeft == null || shadeRight == null) {
			return;
		}
		// Before the first layout the width is 0, so the screenWidth given to setParam stands in
		// for the visible width.
		int visibleWidth = getWidth() > 0 ? getWidth() : screenWidth;
		int scrollX = getScrollX();
		shadeLeft.setVisibility(scrollX > 0 ? View.VISIBLE : View.INVISIBLE);
		// For example, with visible width 480, scroll 100 and content 700, 580 < 700 shows the
		// right shade. At scroll 220 the sum reaches 700 and the shade hides.
		shadeRight.setVisibility(scrollX + visibleWidth < content.getWidth() ? View.VISIBLE : View.INVISIBLE);
	}
}
