/*
 * Grid adapter that shows each EmojiInfo as a bitmap obtained from EmojiUtil by its emoji_draw
 * value.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.skzq.R;
import com.app.skzq.bean.EmojiInfo;
import com.app.skzq.util.EmojiUtil;

import java.util.List;

/**
 * 回复的表情面板, 图片从 assets 读取
 */
public class EmojiAdapter extends BaseAdapter {
	Context mContext;
	List<EmojiInfo> mlist;

	public EmojiAdapter(Context context, List<EmojiInfo> list) {
		this.mContext = context;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public EmojiInfo getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent but not attached, so the grid's layout params apply; the
			// layout root must be an ImageView for the cast below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_emoji, parent, false);
		}
		((ImageView) convertView).setImageBitmap(EmojiUtil.getEmojiBitmap(mContext,
				mlist.get(position).getEmoji_draw()));
		return convertView;
	}
}
