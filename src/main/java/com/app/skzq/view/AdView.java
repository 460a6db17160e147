/*
 * An ad carousel built in code. A ViewPager fills the frame, and a translucent bottom bar holds
 * the current title and one dot per page. setImageResources builds one ImageView per URL, lets the
 * listener load each image and handle clicks, installs a new adapter and starts the timer. A
 * Runnable posted on this view advances the page every three seconds and reposts itself. Page
 * changes repaint the dots and title, and a touch pauses the timer until the finger lifts.
 */
package com.app.skzq.view;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页广告轮播: 一页一张图, 底部是标题和圆点指示, 每隔几秒自动翻到下一页
 */
public class AdView extends FrameLayout {

	/** 自动翻页间隔 */
	private static final long CYCLE_DELAY = 3000;

	private ViewPager viewPager;
	private TextView titleText;
	/** 圆点指示 */
	private LinearLayout dotLinear;
	/**
	 * The adapter hands out these same ImageView instances, so each page's view is created once
	 * per setImageResources call and reused whenever the page is shown.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private ArrayList<String> titles = new ArrayList<String>();

	private final Runnable cycleRunnable = new Runnable() {
		@Override
		public void run() {
			// With zero or one page the runnable stops without reposting, and cycling stays off
			// until startImageCycle is called again.
			if (imageViews.size() > 1) {
				// The page number wraps with modulo; with 3 pages, page 2 goes to (2+1)%3 = 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
				postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 底部半透明条: 左边标题, 右边圆点
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x66000000);
		bar.setPadding(dp(10), dp(5), dp(10), dp(5));
		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(14);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		// Width 0 with weight 1 gives the title all space the dots leave, and it is cut with an
		// ellipsis when too long.
		bar.addView(titleText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		dotLinear = new LinearLayout(context);
		bar.addView(dotLinear);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
	}

	private int dp(int value) {
		// Converts dp to pixels with rounding; 7 dp at density 1.5 gives (int)(10.5+0.5) = 11 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 装入广告, 并开始轮播
	 * @param titles 每页的标题
	 * @param imageUrls 每页的图片地址, 由listener.displayImage加载
	 * @param listener 点击与加载图片的回调
	 */
	public void setImageResources(ArrayList<String> titles, ArrayList<String> imageUrls,
			final ImageCycleViewListener listener) {
		// The timer is stopped first so it cannot turn pages while the lists are being rebuilt.
		pauseImageCycle();
		// The caller's list is kept by reference. It may be shorter than imageUrls; select shows
		// an empty title for pages without one.
		this.titles = titles;
		imageViews.clear();
		dotLinear.removeAllViews();
		for (int i = 0; i < imageUrls.size(); i++) {
			// The click listener reports this page index to onImageClick.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			listener.displayImage(imageUrls.get(i), imageView);
			imageViews.add(imageView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(7), dp(7));
			params.leftMargin = dp(5);
			dotLinear.addView(new View(getContext()), params);
		}
		// A new adapter replaces the old one, so the pager rebuilds its pages from the new list.
		viewPager.setAdapter(new AdAdapter());
		// Paints the dots and title for page 0 right away, matching the page a fresh adapter
		// starts on.
		select(0);
		startImageCycle();
	}

	/** 当前页的圆点为白色, 其余为灰色; 标题换成当前页的 */
	@SuppressWarnings("deprecation")
	private void select(int position) {
		for (int i = 0; i < dotLinear.getChildCount(); i++) {
			// Each call builds a new oval per dot, white at the selected index. A position past
			// the last dot leaves all dots gray.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.GRAY);
			dotLinear.getChildAt(i).setBackgroundDrawable(dot);
		}
		titleText.setText(titles != null && position < titles.size() ? titles.get(position) : "");
	}

	/** 开始(继续)轮播 */
	public void startImageCycle() {
		// Removing any pending post first keeps at most one queued, so repeated starts do not
		// speed up the cycle.
		removeCallbacks(cycleRunnable);
		postDelayed(cycleRunnable, CYCLE_DELAY);
	}

	/** 暂停轮播 */
	public void pauseImageCycle() {
		removeCallbacks(cycleRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时不自动翻页
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Down stops the timer, and up or cancel restarts it with a full three-second delay.
			// The event is still passed on, so the pager can still be swiped.
			pauseImageCycle();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startImageCycle();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private class AdAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached; it stays in imageViews for when that page is shown again.
			container.removeView((View) object);
		}
	}

	/** 广告点击与图片加载 */
	public interface ImageCycleViewListener {

		/** 点击第position张广告 */
		void onImageClick(int position, View imageView);

		/** 把图片imageURL加载到imageView */
		void displayImage(String imageURL, ImageView imageView);
	}
}
