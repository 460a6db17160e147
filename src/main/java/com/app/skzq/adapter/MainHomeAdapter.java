/*
 * Binds home-page posts to item_homepost rows. Each row contains four alternative layouts (no
 * image, single image, several images, one big image), and exactly one is made visible per post.
 * getView builds a ViewHolder only for new views, then initView picks the layout from the post's
 * image string and isBigPic flag, fills it, and loads images through DownloadPicUtils.
 * timeDifference turns the post date into relative or calendar text using formatters held by the
 * adapter. The big image's height comes from the adapter field viewHeight, which every holder
 * shares.
 */
package com.app.skzq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.TPost;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * 首页帖子列表适配器
 */
public class MainHomeAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Kept by reference, so the adapter always shows the list's current contents.
	 */
	private List<TPost> list;
	
	public MainHomeAdapter(Context context,List<TPost> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder is created once per new row and stored as its tag, so reused rows skip
			// all the view lookups below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homepost, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.initView(list.get(position));
		return convertView;
	}

	/**
	 * Holds the views of all four alternative layouts, because one recycled row may have to switch
	 * between them.
	 */
	class ViewHolder{
		private RelativeLayout picNo_rl;
		private TextView picNoTitle_tv;
		private TextView picNoTime_tv;
		private TextView picNoReadingNum_tv;
		
		private LinearLayout picSingle_ll;
		private ImageView picSingle_iv;
		private TextView picSingleTitle_tv;
		private TextView picSingleTime_tv;
		private TextView picSingleReadingNum_tv;
		
		private LinearLayout picMany_ll;
		private TextView picManyTitle_tv;
		private ImageView picManyPic1_iv;
		private ImageView picManyPic2_iv;
		private ImageView picManyPic3_iv;
		private TextView picManyTime_tv;
		private TextView picManyReadingNum_tv;
		
		private RelativeLayout bigPic_rl;
		ImageView bigPic_iv;
		private TextView bigPicTitle_tv;
		
		public ViewHolder(View view) {
			picNo_rl = (RelativeLayout)view.findViewById(R.id.itemHomePost_picNo_rl);
			picNoTitle_tv = (TextView)view.findViewById(R.id.itemHomePost_picNoTitle_tv);
			picNoTime_tv = (TextView)view.findViewById(R.id.itemHomePost_picNoTime_tv);
			picNoReadingNum_tv = (TextView)view.findViewById(R.id.itemHomePost_picNoReadingNum_tv);
			
			picSingle_ll = (LinearLayout)view.findViewById(R.id.itemHomePost_picSingle_ll);
			picSingle_iv = (ImageView)view.findViewById(R.id.itemHomePost_picSingle_iv);
			picSingleTitle_tv = (TextView)view.findViewById(R.id.itemHomePost_picSingleTitle_tv);
			picSingleTime_tv = (TextView)view.findViewById(R.id.itemHomePost_picSingleTime_tv);
			picSingleReadingNum_tv = (TextView)view.findViewById(R.id.itemHomePost_picSingleReadingNum_tv);
			
			picMany_ll = (LinearLayout)view.findViewById(R.id.itemHomePost_picMany_ll);
			picManyTitle_tv = (TextView)view.findViewById(R.id.itemHomePost_picManyTitle_tv);
			picManyPic1_iv = (ImageView)view.findViewById(R.id.itemHomePost_picManyPic1_iv);
			picManyPic2_iv = (ImageView)view.findViewById(R.id.itemHomePost_picManyPic2_iv);
			picManyPic3_iv = (ImageView)view.findViewById(R.id.itemHomePost_picManyPic3_iv);
			picManyTime_tv = (TextView)view.findViewById(R.id.itemHomePost_picManyTime_tv);
			picManyReadingNum_tv = (TextView)view.findViewById(R.id.itemHomePost_picManyReadingNum_tv);
			
			bigPic_rl = (RelativeLayout)view.findViewById(R.id.itemHomePost_bigPic_rl);
			bigPic_iv = (ImageView)view.findViewById(R.id.itemHomePost_bigPic_iv);
			bigPicTitle_tv = (TextView)view.findViewById(R.id.itemHomePost_bigPicTitle_tv);
			
			// The big image's height is computed as 48% of its width: a width of 1000 gives 480.
			// It is cached in the adapter-wide viewHeight (once a row with a laid-out big image gave
			// a width) and applied to every row's big image. The listener stays registered and
			// reapplies that height when it differs.
			bigPic_iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Only the first usable measurement is kept. While the view still has width 0
					// the result is 0, which stays at or below 0, so the next layout pass tries
					// again.
					if(viewHeight <= 0){
						viewHeight = (int)(bigPic_iv.getWidth() * 0.48);
					}
					ViewGroup.LayoutParams layoutParams = bigPic_iv.getLayoutParams();
					// Setting layout params requests a new layout, which fires this listener
					// again. The comparison makes that second call a no-op instead of changing
					// layout on every pass.
					if (layoutParams.height != viewHeight) {
					layoutParams.height = viewHeight;
					bigPic_iv.setLayoutParams(layoutParams);
					}
				}
			});
		}
		
		private void initView(TPost t){
			// Image addresses are one '|'-separated string; an optional "&THUMB" marker anywhere
			// in it selects thumbnail files.
			String value = t.getImgAddress();
			if(value != null && !value.isEmpty()){
				String suffix = "";
				// For example, "a.jpg|b.jpg&THUMB" becomes "a.jpg|b.jpg" with suffix "_thumb", so
				// the row loads "a.jpg_thumb" and "b.jpg_thumb".
				if(value.contains("&THUMB")){
					value = value.replace("&THUMB", "");
					suffix = "_thumb";
				}
				// The pipe is escaped because split takes a regular expression. String.split drops
				// trailing empty strings, so "a.jpg|" yields one entry and takes the single-image
				// branch.
				String smalls[] = value.split("\\|");
				// isBigPic 1 wins over the image count. The big layout uses only the first
				// address, without the thumbnail suffix, and shows no time or read count.
				if(t.getIsBigPic() == 1){
					/** 大图 **/
					DownloadPicUtils.downloadImage(smalls[0], bigPic_iv);
					bigPicTitle_tv.setText(t.getTitle());
					/** 控制布局显示 **/
					picNo_rl.setVisibility(View.GONE);
					picSingle_ll.setVisibility(View.GONE);
					picMany_ll.setVisibility(View.GONE);
					bigPic_rl.setVisibility(View.VISIBLE);
				}else if(smalls.length == 1){
					/** 单图 **/
					DownloadPicUtils.downloadImage(smalls[0]+suffix, picSingle_iv);
					picSingleTitle_tv.setText(t.getTitle());
					picSingleTime_tv.setText(timeDifference(t.getPostDate()));
					picSingleReadingNum_tv.setText(String.valueOf(t.getReadNum()));
					/** 控制布局显示 **/
					picNo_rl.setVisibility(View.GONE);
					picMany_ll.setVisibility(View.GONE);
					bigPic_rl.setVisibility(View.GONE);
					picSingle_ll.setVisibility(View.VISIBLE);
				}else{
					/** 多张图  **/
					DownloadPicUtils.downloadImage(smalls[0]+suffix, picManyPic1_iv);
					DownloadPicUtils.downloadImage(smalls[1]+suffix, picManyPic2_iv);
					if(smalls.length > 2){
						DownloadPicUtils.downloadImage(smalls[2]+suffix, picManyPic3_iv);
						picManyPic3_iv.setVisibility(View.VISIBLE);
					}else{
						// INVISIBLE keeps the empty third slot's space, so the two images keep
						// their positions.
						picManyPic3_iv.setVisibility(View.INVISIBLE);
					}
					picManyTitle_tv.setText(t.getTitle());
					picManyTime_tv.setText(timeDifference(t.getPostDate()));
					picManyReadingNum_tv.setText(String.valueOf(t.getReadNum()));
					/** 控制布局显示 **/
					picNo_rl.setVisibility(View.GONE);
					bigPic_rl.setVisibility(View.GONE);
					picSingle_ll.setVisibility(View.GONE);
					picMany_ll.setVisibility(View.VISIBLE);
				}
			}else{
				/** 无图  **/
				picNoTitle_tv.setText(t.getTitle());
				picNoTime_tv.setText(timeDifference(t.getPostDate()));
				picNoReadingNum_tv.setText(String.valueOf(t.getReadNum()));
				/** 控制布局显示 **/
				picSingle_ll.setVisibility(View.GONE);
				picMany_ll.setVisibility(View.GONE);
				bigPic_rl.setVisibility(View.GONE);
				picNo_rl.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Shared by every ViewHolder of this adapter; -1 means no width has been measured yet.
	 */
	int viewHeight = -1;
	// 判断当前时间
	private SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
	private SimpleDateFormat formatDay = new SimpleDateFormat("dd");

	// 时间差
	@SuppressWarnings("unused")
	@SuppressLint("SimpleDateFormat")
	private String timeDifference(Date theOld) {
		// The difference is checked in ascending bands. Up to one minute gives the just-now text,
		// including future dates whose difference is negative. Under an hour gives whole minutes
		// from Joda, so 150000 ms gives 2. Under a day gives a time or date-time, and a day or
		// more gives a date.
		long nowDate = System.currentTimeMillis();
		long oldDate = theOld.getTime();
		if (nowDate - oldDate <= DateUtils.MINUTE_IN_MILLIS) {
			return "刚刚";
		}else if (nowDate - oldDate > DateUtils.MINUTE_IN_MILLIS && nowDate - oldDate < DateUtils.HOUR_IN_MILLIS) {
			return Minutes.minutesBetween(new DateTime(oldDate), new DateTime(nowDate)).getMinutes() + "分钟前";
		} else if (nowDate - oldDate >= DateUtils.HOUR_IN_MILLIS && nowDate - oldDate < DateUtils.DAY_IN_MILLIS) {
			if (formatYear.format(theOld).equals(formatYear.format(nowDate))) {
				// Within 24 hours, the same year and day-of-month can only mean the same calendar
				// day, so the time alone is shown. Otherwise the post falls on the previous day
				// and getDateAndTime is used.
				if (formatDay.format(theOld).equals(formatDay.format(nowDate))) {
					return DateFormatUtils.getTimeString(theOld);
				} else {
					return DateFormatUtils.getDateAndTime(theOld);
				}
			} else {
				return DateFormatUtils.getDateString(theOld);
			}
		} else if (nowDate - oldDate >= DateUtils.DAY_IN_MILLIS) {
			// Posts a day or older use getDateYD when they are from the current year and
			// getDateString otherwise.
			if (formatYear.format(theOld).equals(formatYear.format(nowDate))) {
				return DateFormatUtils.getDateYD(theOld);
			} else {
				return DateFormatUtils.getDateString(theOld);
			}
		} else {
			return DateFormatUtils.getDateString(theOld);
		}
	}
}
