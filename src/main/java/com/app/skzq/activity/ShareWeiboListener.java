/*
 * Shares the post at activity.morePosition to Weibo, passing one text made of the title followed
 * by the post page link, plus an image URL.
 */
package com.app.skzq.activity;

import android.view.View;

import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ShareUtils;

class ShareWeiboListener implements View.OnClickListener {
	final MyPostActivity activity;

	ShareWeiboListener(MyPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.data.get(activity.morePosition).getImgAddress().equals("")) {
			// Title and link are joined with no separator, so the link begins right after the
			// title's last character.
			ShareUtils.shareToWeibo(activity, activity.data
					.get(activity.morePosition).getTitle()
					+ ApiUrls.buildUrl("post_getPostWithHtml") + activity.data
							.get(activity.morePosition).getPostId(), "");
		} else
			ShareUtils.shareToWeibo(activity, activity.data
					.get(activity.morePosition).getTitle()
					+ ApiUrls.buildUrl("post_getPostWithHtml") + activity.data
							.get(activity.morePosition).getPostId(), ApiUrls
					.buildUrl("getImage")
							+ activity
									.getImgAddress(activity.data
											.get(activity.morePosition)
											.getImgAddress()).get(0));
	}
}
