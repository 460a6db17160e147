/*
 * Posts the entry selected through the more panel to WeChat Moments, reading the post at
 * activity.morePosition and passing its title, summary, image URL and HTML page link to
 * ShareUtils.
 */
package com.app.skzq.activity;

import android.view.View;

import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ShareUtils;

class ShareWechatMomentsListener implements View.OnClickListener {
	final MyPostActivity activity;

	ShareWechatMomentsListener(MyPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This empty-string check chooses between no image and the image endpoint joined with the
		// first list element from getImgAddress; for example, a list [a, b] gives the getImage URL
		// plus a.
		if (activity.data.get(activity.morePosition).getImgAddress().equals("")) {
			ShareUtils.shareToWechatMoments(activity, activity.data
					.get(activity.morePosition).getTitle(), activity.data
					.get(activity.morePosition).getSummary(), "",
					ApiUrls.buildUrl("post_getPostWithHtml") + activity.data
							.get(activity.morePosition).getPostId());
		} else
			ShareUtils.shareToWechatMoments(activity, activity.data
					.get(activity.morePosition).getTitle(), activity.data
					.get(activity.morePosition).getSummary(),
					ApiUrls.buildUrl("getImage")
							+ activity
									.getImgAddress(activity.data
											.get(activity.morePosition)
											.getImgAddress()).get(0),
					ApiUrls.buildUrl("post_getPostWithHtml") + activity.data
							.get(activity.morePosition).getPostId());
	}
}
