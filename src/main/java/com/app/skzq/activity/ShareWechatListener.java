/*
 * Sends the post at activity.morePosition to a WeChat chat, building the title, summary, image URL
 * and post page link from that list entry; the row's more button must already have set
 * morePosition.
 */
package com.app.skzq.activity;

import android.view.View;

import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ShareUtils;

class ShareWechatListener implements View.OnClickListener {
	final MyPostActivity activity;

	ShareWechatListener(MyPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// With no stored image address the image argument is empty; otherwise it is the image
		// endpoint followed by the first item that getImgAddress returns.
		if (activity.data.get(activity.morePosition).getImgAddress().equals("")) {
			ShareUtils.shareToWechat(activity, activity.data
					.get(activity.morePosition).getTitle(), activity.data
					.get(activity.morePosition).getSummary(), "",
					ApiUrls.buildUrl("post_getPostWithHtml") + activity.data
							.get(activity.morePosition).getPostId());
		} else
			ShareUtils.shareToWechat(activity, activity.data
					.get(activity.morePosition).getTitle(), activity.data
					.get(activity.morePosition).getSummary(), ApiUrls
					.buildUrl("getImage")
							+ activity
									.getImgAddress(activity.data
											.get(activity.morePosition)
											.getImgAddress()).get(0),
					ApiUrls.buildUrl("post_getPostWithHtml") + activity.data
							.get(activity.morePosition).getPostId());
	}
}
