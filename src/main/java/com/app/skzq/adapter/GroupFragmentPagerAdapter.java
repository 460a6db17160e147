/*
 * Serves a fixed list of fragments to a pager, with each fragment's index as its page number and
 * the list size as the page count.
 */
package com.app.skzq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 社区详情的页面(动态、精华), 顺序即页码
 */
public class GroupFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public GroupFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
