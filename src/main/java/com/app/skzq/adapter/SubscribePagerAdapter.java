/*
 * Pages a fixed list of prebuilt views, with each view serving as its own page key.
 */
package com.app.skzq.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 我的订阅 / 添加更多 两页的适配器。页面已由EditSubscribeActivity加入ViewPager，这里不再重复加入。
 */
public class SubscribePagerAdapter extends PagerAdapter {

	private List<View> pages;

	public SubscribePagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// A page that already has a parent is returned as it is, so it is never added twice;
		// destroyItem detaches it, so the next instantiation adds it again.
		if (page.getParent() == null) {
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
