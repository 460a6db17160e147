/*
 * Shows one community (postbar) screen with a header (logo, member count, post count), a follow
 * toggle, and a two-page pager holding the 动态 and 精华 fragments. onCreate reads the community id
 * and name from the launching intent and sends requests through the inherited getData. Each
 * request carries a numeric tag, and updateUI uses that tag to route the response: 1 follow, 2
 * unfollow, 3 follow check, 4 community info. The follow state is kept only as the attention
 * button's text, which the click handlers compare against "取消关注" to choose what to do.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.adapter.GroupFragmentPagerAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.fragment.DongtaiFragment;
import com.app.skzq.fragment.JinghuaFragment;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @category 社区
 */
public class GroupListActivity extends CommonActivity {
	Intent intent;
	ImageView back = null;
	TextView attention = null;
	RelativeLayout group_top_bg = null;
	CircleImageView group_icon = null;
	TextView group_name = null;
	TextView attention_people = null;
	TextView count = null;
	TextView dongtai = null;
	TextView jinghua = null;
	ViewPager viewpager = null;
	GroupFragmentPagerAdapter viewpagerAdapter = null;
	ArrayList<Fragment> myFragmentList = null;
	/**
	 * Public and static, so it holds the id of whichever instance of this screen ran onCreate
	 * last. Each onCreate overwrites it from the intent extra.
	 */
	public static String postbarid = "";// 社区的ID
	/**
	 * Rebuilt in every onCreate and read in updateUI for tag 4 when the community logo is loaded.
	 */
	public static DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView runs next so findViewById can
		// resolve the views from this layout.
		setContentView(R.layout.group_list);
		super.onCreate(savedInstanceState);
		initView();
		intent = getIntent();
		// The loading, empty-URI and failure states all show the same circular placeholder. Images
		// are cached in memory and on disk. RGB_565 decoding uses 2 bytes per pixel instead of the
		// 4 that ARGB_8888 uses.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_shike_circle)
				.showImageForEmptyUri(R.drawable.loading_shike_circle)
				.showImageOnFail(R.drawable.loading_shike_circle)
				// 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true).considerExifParams(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

		postbarid = intent.getStringExtra("postbarid");
		// The follow check needs a user id, so it runs only when someone is logged in. Otherwise
		// the attention button keeps the text from the layout.
		if (WelcomeActivity.USER != null) {
			isGuan();
		}
		getGroupInfo();
		
		group_name.setText(intent.getStringExtra("name"));
		
		// The order of the adds fixes the page indexes: 0 is 动态 and 1 is 精华. dongtaiClick,
		// jinghuaClick and onPageSelected all rely on these indexes.
		myFragmentList = new ArrayList<Fragment>();
		viewpagerAdapter = new GroupFragmentPagerAdapter(getSupportFragmentManager(), myFragmentList);
		DongtaiFragment dongtaiFragment = new DongtaiFragment();
		JinghuaFragment jinghuaFragment = new JinghuaFragment();
		myFragmentList.add(dongtaiFragment);
		myFragmentList.add(jinghuaFragment);
		viewpager.setAdapter(viewpagerAdapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Any index other than 0 is treated as the 精华 page. The selected tab gets white
				// text and its _pre background, and the other tab gets colour 0xff94c11e.
				if (arg0 == 0) {
					dongtai.setTextColor(Color.WHITE);
					jinghua.setTextColor(0xff94c11e);
					dongtai.setBackgroundResource(R.drawable.tab_btn_left_pre);
					jinghua.setBackgroundResource(R.drawable.tab_btn_right);
				}else{
					dongtai.setTextColor(0xff94c11e);
					jinghua.setTextColor(Color.WHITE);
					dongtai.setBackgroundResource(R.drawable.tab_btn_left);
					jinghua.setBackgroundResource(R.drawable.tab_btn_right_pre);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	/**
	 * 初始化view
	 */

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		attention = (TextView) findViewById(R.id.attention);
		group_top_bg = (RelativeLayout) findViewById(R.id.group_top_bg);
		group_icon = (CircleImageView) findViewById(R.id.group_icon);
		group_name = (TextView) findViewById(R.id.group_name);
		attention_people = (TextView) findViewById(R.id.attention_people);
		count = (TextView) findViewById(R.id.count);
		dongtai = (TextView) findViewById(R.id.dongtai);
		jinghua = (TextView) findViewById(R.id.jinghua);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
	}
	
	/**左上角的返回按钮*/
	public void backClick(View v){
		finish();
	}
	
	
	/**关注按钮*/
	public void attentionClick(View v){
		// The unfollow branch is tested before the null-user check. The text "取消关注" is only set by
		// responses to tag 1 or tag 3, and both of those requests need a logged-in user, so USER
		// is non-null here.
		if(attention.getText().toString().equals("取消关注")){//取消关注
			HashMap<String, String> myHashMap = new HashMap<String, String>();
			myHashMap.put("POSTBARID", intent.getStringExtra("postbarid"));
			myHashMap.put("USERID", WelcomeActivity.USER.getUserId());
			getData(this, ApiUrls.buildUrl("postBar_delectPostBar"), myHashMap, 2, true);
		}else if(WelcomeActivity.USER == null){//请先登录
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LoginRegisterActivity.class));
		}else{//关注
			// The button text is left unchanged here; it switches only when the tag 1 response
			// reports code "0001".
			HashMap<String, String> myHashMap = new HashMap<String, String>();
			myHashMap.put("POSTBARID", intent.getStringExtra("postbarid"));
			myHashMap.put("USERID", WelcomeActivity.USER.getUserId());
			myHashMap.put("TYPE", "2");
			getData(this, ApiUrls.buildUrl("postBar_addPostBar"), myHashMap, 1, true);
		}
	}
	
	/**发帖*/
	public void postClick(View v){
		if(WelcomeActivity.USER == null){//请先登录
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LoginRegisterActivity.class));
		}else{
			// If the user already follows this community, the release screen opens straight away.
			if(attention.getText().toString().equals("取消关注")){//取消关注
				Intent intent = new Intent(this, ReleaseActivity.class);
				intent.putExtra("postbarid", this.intent.getStringExtra("postbarid"));
				intent.putExtra("postbarname", this.intent.getStringExtra("postbarname"));
				startActivity(intent);
			}else{
				// The follow request is sent and ReleaseActivity is started immediately after,
				// without waiting for the tag 1 response. That response updates the button later.
				HashMap<String, String> myHashMap = new HashMap<String, String>();
				myHashMap.put("POSTBARID", this.intent.getStringExtra("postbarid"));
				myHashMap.put("USERID", WelcomeActivity.USER.getUserId());
				myHashMap.put("TYPE", "2");
				getData(this, ApiUrls.buildUrl("postBar_addPostBar"), myHashMap, 1, true);
				
				Intent intent = new Intent(this, ReleaseActivity.class);
				intent.putExtra("postbarid", this.intent.getStringExtra("postbarid"));
				intent.putExtra("postbarname", this.intent.getStringExtra("postbarname"));
				startActivity(intent);
			}
		}
	}
	
	/**动态*/
	public void dongtaiClick(View v){
		// The tab styling is also set directly here because ViewPager does not call onPageSelected
		// when page 0 is already current. The same applies in jinghuaClick.
		viewpager.setCurrentItem(0);
		dongtai.setTextColor(Color.WHITE);
		jinghua.setTextColor(0xff94c11e);
		dongtai.setBackgroundResource(R.drawable.tab_btn_left_pre);
		jinghua.setBackgroundResource(R.drawable.tab_btn_right);
	}
	/**精华*/
	public void jinghuaClick(View v){
		viewpager.setCurrentItem(1);
		dongtai.setTextColor(0xff94c11e);
		jinghua.setTextColor(Color.WHITE);
		dongtai.setBackgroundResource(R.drawable.tab_btn_left);
		jinghua.setBackgroundResource(R.drawable.tab_btn_right_pre);
	}
	
	
	/**判断是否关注*/
	public void isGuan(){
		// Reached only from onCreate when USER is non-null. The response comes back as tag 3.
		HashMap<String, String> myHashMap = new HashMap<String, String>();
		myHashMap.put("POSTBARID", intent.getStringExtra("postbarid"));
		myHashMap.put("USERID", WelcomeActivity.USER.getUserId());
		getData(this, ApiUrls.buildUrl("postBar_checkUserPostBar"), myHashMap, 3, true);
	}
	
	
	
	/**获取社区信息*/
	public void getGroupInfo(){
		HashMap<String, String> myHashMap = new HashMap<String, String>();
		myHashMap.put("POSTBARID", intent.getStringExtra("postbarid"));
		getData(this, ApiUrls.buildUrl("postBar_getTPostBar"), myHashMap, 4, false);
	}
	
	
	
	
	/**获取数据*/
	@Override
	protected void updateUI(int tag, String result) {
		// A response changes the button text only when RETURN_CODE is "0001". Any other code on
		// tags 1 and 2 leaves the text as it was, with no message shown.
		if (tag == 1) {// 关注
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			if(returnData.getRETURN_CODE().equals("0001")){
				Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
				attention.setText("取消关注");
			}
		} else if (tag == 2) {// 取消关注
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			if(returnData.getRETURN_CODE().equals("0001")){
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
				attention.setText("+ 关注");
			}
		} else if (tag == 3) {// 是否被关注
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			// For the follow check the meaning is reversed: "0001" means the user does not follow,
			// and every other code is shown as already followed.
			if(returnData.getRETURN_CODE().equals("0001")){//未被关注
				attention.setText("+ 关注");
			}else{//已被关注
				attention.setText("取消关注");
			}
		}else if(tag == 4){//社区信息
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			// DATA is itself a JSON string, so it is parsed a second time to read memberNum,
			// postNum and logoAddress.
			JSONObject jsonObject = JSON.parseObject(returnData.getDATA());
			attention_people.setText(jsonObject.getString("memberNum"));
			count.setText(jsonObject.getString("postNum"));
			// The image URL is built by appending logoAddress to the getImage base URL. The shared
			// options supply the placeholder and caching behaviour.
			ImageLoader.getInstance().displayImage(ApiUrls.buildUrl("getImage")+jsonObject.getString("logoAddress"), group_icon, options, null);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking. This call is paired with MobclickAgent.onPause in
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
