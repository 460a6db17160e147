/*
 * Handler for the live fragment: a message whose what is 0 carries an image URL, which FinalBitmap
 * loads into the fragment's enlarged image view.
 */
package com.app.skzq.fragment;

import android.os.Handler;
import android.os.Message;

import net.tsz.afinal.FinalBitmap;

class ActionHandler extends Handler {
	final MatchDetailLiveFragment fragment;

	ActionHandler(MatchDetailLiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 显示放大图片
			// obj must be a String here, or the cast throws ClassCastException.
			String url = (String) msg.obj;
			FinalBitmap fb = FinalBitmap.create(fragment.getActivity()); // 初始化FinalBitmap模块
			fb.display(fragment.amplification_image, url);
			break;
		default:
			break;
		}
	}

}
