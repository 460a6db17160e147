/*
 * Handles a row's more button by showing the activity's backdrop and sliding in its footer panel,
 * then recording which post that panel now acts on.
 */
package com.app.skzq.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.app.skzq.R;

class PostMoreClickListener implements View.OnClickListener {
	private final int position;
	final MyPostActivity.MyPostListAdapter adapter;

	PostMoreClickListener(MyPostActivity.MyPostListAdapter adapter, int p) {
		this.adapter = adapter;
		position = p;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.bglayout.setVisibility(View.VISIBLE);
		adapter.activity.layout.startAnimation(AnimationUtils.loadAnimation(
				adapter.activity, R.anim.footer_appear));
		adapter.activity.layout.setVisibility(View.VISIBLE);
		adapter.activity.editPostId = adapter.activity.data.get(position)
				.getPostId();
		// The share listeners read morePosition to pick their post, so this click must come before
		// any of them runs.
		adapter.activity.morePosition = position;
	}
}
