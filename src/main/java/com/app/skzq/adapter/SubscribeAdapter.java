/*
 * Shows subscription keywords in a grid, marking each with × in my mode and with a leading +
 * otherwise.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.skzq.R;

import java.util.List;

/**
 * 订阅关键字网格适配器：mode为"my"（我的订阅，点击删除）或"add"（添加更多，点击订阅）
 */
public class SubscribeAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	/**
	 * Only the exact string "my" selects my mode; null or any other value renders as add mode.
	 */
	private String mode;

	public SubscribeAdapter(Context context, List<String> data, String mode) {
		this.context = context;
		this.data = data;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_subscribe, parent, false);
		}
		TextView name_tv = (TextView) convertView.findViewById(R.id.itemSubscribe_name_tv);
		if ("my".equals(mode)) {
			// Example: the keyword 足球 shows as "足球 ×" in my mode and as "+ 足球" otherwise.
			name_tv.setText(data.get(position) + " ×");
		} else {
			name_tv.setText("+ " + data.get(position));
		}
		return convertView;
	}
}
