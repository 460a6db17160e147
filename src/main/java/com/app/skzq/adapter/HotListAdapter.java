/*
 * Fills the rows of a post list from TPost items. Each row shows the poster's avatar and name, the
 * title, the read count, up to three post images, two flag icons and a group label that opens
 * GroupListActivity when tapped. getView inflates hot_list_item only for new views, keeps the
 * child views in a ViewHolder, and then resets every field from the post. It sets visibility in
 * both directions, so a reused row never keeps the previous post's state. Image addresses arrive
 * as one '|'-separated string that getImgAddress splits, and transitionTime and cutTime are static
 * helpers for date text.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.activity.GroupListActivity;
import com.app.skzq.bean.TPost;
import com.app.skzq.fragment.DongtaiFragment;
import com.app.skzq.util.ApiUrls;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HotListAdapter extends BaseAdapter{
	Context mContext;
	/**
	 * Kept by reference, so getCount and getView always read the list's current contents.
	 */
	List<TPost> mlist;
	
	public HotListAdapter(Context context,List<TPost> mlist){
		this.mContext=context;
		this.mlist=mlist;
	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public TPost getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets its child views looked up once and stored as the tag, so later reuses of
		// that row skip every findViewById call.
		if(convertView==null){
			holder=new ViewHolder();
			LayoutInflater layoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=layoutInflater.inflate(R.layout.hot_list_item,parent,false);
			holder.people_icon=(ImageView)convertView.findViewById(R.id.people_icon);
			holder.people_name=(TextView)convertView.findViewById(R.id.people_name);
			holder.post_time=(TextView)convertView.findViewById(R.id.post_time);
			holder.jinghua_icon=(ImageView)convertView.findViewById(R.id.jinghua_icon);
			holder.zhiding_icon=(ImageView)convertView.findViewById(R.id.zhiding_icon);
			holder.post_title=(TextView)convertView.findViewById(R.id.post_title);
			holder.post_img1=(ImageView)convertView.findViewById(R.id.post_img1);
			holder.post_img2=(ImageView)convertView.findViewById(R.id.post_img2);
			holder.post_img3=(ImageView)convertView.findViewById(R.id.post_img3);
			holder.post_counts=(TextView)convertView.findViewById(R.id.post_counts);
			holder.img_ln=(LinearLayout)convertView.findViewById(R.id.img_ln);
			holder.group_name=(TextView)convertView.findViewById(R.id.group_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// The image string counts as absent when it is null, empty or the literal text "null", and
		// an absent string hides the whole image row. getImgAddress runs again for every
		// comparison and URL below, so the same string is parsed several times per bind.
		if(mlist.get(position).getImgAddress()!=null && !mlist.get(position).getImgAddress().equals("") && !mlist.get(position).getImgAddress().equals("null")){
			
			if(getImgAddress(mlist.get(position).getImgAddress()).size()==0){
				holder.img_ln.setVisibility(View.GONE);
			}else if(getImgAddress(mlist.get(position).getImgAddress()).size()==1){
				holder.img_ln.setVisibility(View.VISIBLE);
				holder.post_img1.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the space of the unused slots, so the filled
				// slot keeps its place in the row.
				holder.post_img2.setVisibility(View.INVISIBLE);
				holder.post_img3.setVisibility(View.INVISIBLE);
				// Each URL is the getImage endpoint from ApiUrls.buildUrl followed by the stored
				// entry; for example, "a.jpg" becomes buildUrl("getImage")+"a.jpg". The display
				// options come from the static DongtaiFragment.options.
				ImageLoader.getInstance().displayImage(ApiUrls.buildUrl("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(0), holder.post_img1, DongtaiFragment.options, null);
			}else if(getImgAddress(mlist.get(position).getImgAddress()).size()==2){
				holder.img_ln.setVisibility(View.VISIBLE);
				holder.post_img1.setVisibility(View.VISIBLE);
				holder.post_img2.setVisibility(View.VISIBLE);
				holder.post_img3.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage(ApiUrls.buildUrl("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(0), holder.post_img1, DongtaiFragment.options, null);
				ImageLoader.getInstance().displayImage(ApiUrls.buildUrl("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(1), holder.post_img2, DongtaiFragment.options, null);
			}else if(getImgAddress(mlist.get(position).getImgAddress()).size()>=3){
				holder.img_ln.setVisibility(View.VISIBLE);
				holder.post_img1.setVisibility(View.VISIBLE);
				holder.post_img2.setVisibility(View.VISIBLE);
				holder.post_img3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(ApiUrls.buildUrl("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(0), holder.post_img1, DongtaiFragment.options, null);
				ImageLoader.getInstance().displayImage(ApiUrls.buildUrl("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(1), holder.post_img2, DongtaiFragment.options, null);
				ImageLoader.getInstance().displayImage(ApiUrls.buildUrl("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(2), holder.post_img3, DongtaiFragment.options, null);
			}
		}else{
			holder.img_ln.setVisibility(View.GONE);
		}
		
		// Same absent test as for images; a missing read count is shown as "0".
		if(mlist.get(position).getReadNum()!=null && !mlist.get(position).getReadNum().equals("") && !mlist.get(position).getReadNum().equals("null")){
			holder.post_counts.setText(mlist.get(position).getReadNum()+"");
		} else{
			holder.post_counts.setText("0");
		}
		// A missing title removes the title view entirely instead of showing blank text.
		if(mlist.get(position).getTitle()!=null && !mlist.get(position).getTitle().equals("") && !mlist.get(position).getTitle().equals("null")){
			holder.post_title.setVisibility(View.VISIBLE);
			holder.post_title.setText(mlist.get(position).getTitle());
		}else{
			holder.post_title.setVisibility(View.GONE);
		}
		holder.people_name.setText(mlist.get(position).getUserName());
		// Only topType 1 shows zhiding_icon, and likewise only goodPost 1 shows jinghua_icon; any
		// other value hides the icon.
		if(mlist.get(position).getTopType()==1){
			holder.zhiding_icon.setVisibility(View.VISIBLE);
		}else{
			holder.zhiding_icon.setVisibility(View.GONE);
		}
		if(mlist.get(position).getGoodPost()==1){
			holder.jinghua_icon.setVisibility(View.VISIBLE);
		}else{
			holder.jinghua_icon.setVisibility(View.GONE);
		}
		//下载头像
		ImageLoader.getInstance().displayImage(ApiUrls.buildUrl("getImage")+mlist.get(position).getUserLogo(), holder.people_icon, DongtaiFragment.userLogoOptions, null);
		
		// The group name is padded with two spaces on each side.
		holder.group_name.setText("  "+mlist.get(position).getPostBarName()+"  ");
		// A new listener is set on every bind and replaces the one from the row's previous use.
		// The final position it captures therefore always points at the post now shown.
		holder.group_name.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, GroupListActivity.class);
				// "name" and "postbarname" both carry the group name, and "postbarid" carries its
				// id.
				intent.putExtra("name", mlist.get(position).getPostBarName());
				intent.putExtra("postbarid",mlist.get(position).getPostBarId());
				intent.putExtra("postbarname",mlist.get(position).getPostBarName());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Splits the string at each '|' character. For example, "a.jpg|b.jpg" gives ["a.jpg","b.jpg"],
	 * and a string with no '|' gives a one-element list.
	 */
	public static List<String> getImgAddress(String imgAddress){
		StringBuilder builder = new StringBuilder();
		char[] chars = imgAddress.toCharArray();
		List<String> urls = new ArrayList<String>();
		for(int i=0;i<chars.length;i++){
			if(!String.valueOf(chars[i]).equals("|")){
				builder.append(chars[i]);
				// The last piece is added only when the final character is not '|'. So "a|b|"
				// gives ["a","b"] with no trailing empty entry, and an empty input gives an empty
				// list.
				if(i==chars.length-1){
					urls.add(builder.toString());
				}
			}else{
				// A separator closes the current piece even when it is empty, so "|a" gives
				// ["","a"] and "a||b" gives ["a","","b"].
				urls.add(builder.toString());
				builder.delete(0, builder.length());
			}
		}
		return urls;
	}
	
	/**
	 * Formats an epoch-millisecond time as a two-digit month and day joined by a dash, using the
	 * default time zone and locale.
	 */
	public static String transitionTime(long time){
		Date date =new Date(time);
		  SimpleDateFormat format = new  SimpleDateFormat("MM-dd");       
		return format.format(date);
	}
	
	/**
	 * Treats time as an elapsed interval in milliseconds. Under 60000 gives the just-now text,
	 * 150000 gives 150000/60000 = 2 minutes, and 7200000 gives 2 hours. An interval of 24 hours or
	 * more matches no branch and returns an empty string.
	 */
	public static String cutTime(long time){
		String t="";
		if(time/(1000*60*60)==0){
			if(time/(1000*60)==0){
				t="刚刚";
			}else{
				t=time/(1000*60)+"分钟前";
			}
		}
		if(time/(1000*60*60)>0 && time/(1000*60*60)<24){
			t=time/(1000*60*60)+"小时前";
		}
		return t;
	}

	/**
	 * Holds the row's child views found once at inflation; post_time is looked up but getView
	 * never writes to it.
	 */
	class ViewHolder{
		ImageView people_icon;
		ImageView zhiding_icon;
		ImageView jinghua_icon;
		TextView people_name;
		TextView post_time;
		TextView post_title;
		ImageView post_img1;
		ImageView post_img2;
		ImageView post_img3;
		TextView post_counts;
		TextView group_name;
		LinearLayout img_ln;
	}
}
