/*
 * Lists report reasons, showing each reason's text and a check image set to the main color when
 * isChecked is the string "1" and to gray otherwise.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.ReportInfo;

import java.util.List;

/**
 * 举报理由列表, 选中的一行标为主色
 */
public class ReportAdapter extends BaseAdapter {
	Context mContext;
	List<ReportInfo> mlist;

	public ReportAdapter(Context context, List<ReportInfo> list) {
		this.mContext = context;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public ReportInfo getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report, null);
		}
		// The "1".equals test below also works on null, so a reason with no isChecked value shows
		// as unchecked; the adapter only reads the flag, so selection changes must update the list
		// and notify.
		ReportInfo info = mlist.get(position);
		((TextView) convertView.findViewById(R.id.itemReport_text_tv)).setText(info.getReportText());
		((ImageView) convertView.findViewById(R.id.itemReport_check_iv)).setImageResource(
				"1".equals(info.getIsChecked()) ? R.color.main_color : R.color.item_timelist_gray);
		return convertView;
	}
}
