/*
 * Pages one fragment per list entry and identifies each page by the fragment object rather than
 * its index, so replacing the list with new fragments yields new pages and the old fragments are
 * removed from the FragmentManager.
 */
package com.app.skzq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页栏目页卡适配器，每个栏目一个MainHomeFragment。栏目变化后MainHomeActivity新建fragment
 * 并重新设置适配器，所以以fragment本身作为页卡的标识，新的页卡不会被旧的代替。
 */
public class ConcernFragmentPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private ArrayList<Fragment> fragments;

	public ConcernFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter tags fragments by this id, so a new fragment at an old position
		// gets a new tag instead of reusing the old fragment.
		return System.identityHashCode(fragments.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int position = fragments.indexOf(object);
		// POSITION_NONE makes the pager destroy a page whose fragment is no longer in the list.
		return position >= 0 ? position : POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// 已不在列表中的旧栏目页卡从FragmentManager中移除
		if (!fragments.contains(object)) {
			fm.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
		}
	}
}
