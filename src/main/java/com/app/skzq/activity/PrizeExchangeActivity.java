/*
 * Runs the prize exchange screen, which has a header with the user's avatar, name, points and card
 * count, and a two-page ViewPager that switches between points exchange and card exchange.
 * initView builds the views and the pager. On a background thread it sets activityState by
 * comparing network time with the dates of MainFoundActivity.mall. For a logged-in user it
 * requests that user's cards as request type 1, and updateUI case 1 handles the reply. It fills
 * the static cardMap and cardNum, which other screens read, and then asks the card fragment to
 * refresh.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.fragment.PrizeExchangeCardFragment;
import com.app.skzq.fragment.PrizeExchangeIntegralFragment;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.Localxml;
import com.app.skzq.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 奖品兑换活动
 */
public class PrizeExchangeActivity extends CommonActivity implements View.OnClickListener{

	/**
	 * Static handle to the live screen, assigned in onCreate so other classes can reach it.
	 */
	public static PrizeExchangeActivity instance = null;
	
	private TextView timeLimit_tv; //活动期限
	private TextView integral_text; //积分和卡牌显示
	private ViewPager viewPager; //用于兑换方式切换的viewpager
	private Button integral_btn; //切换至积分兑换
	private Button card_btn; //切换至卡牌兑换
	private Button cardLib_btn; //切换至卡牌库
	
	private List<Fragment> myFragmentList;   //保存fragment
    private int uncheck; //导航栏非选中的颜色
    
    /**
     * Stays null until the first successful card response, so readers must handle null.
     */
    public static Map<String, Integer> cardMap = null; //用户拥有的状态为1的卡牌（key：卡牌ID，value：卡牌数量）
    /**
     * Counts every returned card regardless of state, so it can be larger than the sum of the
     * cardMap values.
     */
    public static int cardNum = 0; //卡牌总数
    
    /**
     * Defaults to 1 (in progress) until the background check in initView finishes and overwrites
     * it.
     */
    public static int activityState = 1; //活动状态（分为0:未开始，1:正在进行，2:已结束）
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_prizeexchange);
		
		super.onCreate(savedInstanceState);
		instance = this;
		
		initView();
	}
	
	private void initView(){
		
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("奖品兑换");
		
		commonTitle_right_tv.setText("兑换记录");
		commonTitle_right_tv.setVisibility(View.VISIBLE);
		
		timeLimit_tv = (TextView)findViewById(R.id.prizeExchange_timeLimit_tv);
		
		CircleImageView head_clImage = (CircleImageView)findViewById(R.id.prizeExchange_head_clImage);
		TextView userName_text = (TextView)findViewById(R.id.prizeExchange_userName_text);
		integral_text = (TextView)findViewById(R.id.prizeExchange_integral_text);
		
		viewPager = (ViewPager)findViewById(R.id.prizeExchange_viewPager);
		integral_btn = (Button)findViewById(R.id.prizeExchange_integral_btn);
		card_btn = (Button)findViewById(R.id.prizeExchange_card_btn);
		cardLib_btn = (Button)findViewById(R.id.prizeExchange_cardLib_btn);
		
		//获取活动状态
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Network time is fetched off the UI thread, so activityState may still hold its
				// old value while the screen first draws.
				long nowTime = DateFormatUtils.getNetworkTime();
				// MainFoundActivity.mall must already be set with start and end dates, because it
				// is dereferenced here and again below without a null check.
				if(nowTime<MainFoundActivity.mall.getStartDate().getTime()){ //未开始
					activityState = 0;
				}else if(nowTime>MainFoundActivity.mall.getEndDate().getTime()){ //已结束
					activityState = 2;
				}else{ //在进行中
					activityState = 1;
				}
			}
		}).start();
		timeLimit_tv.setText("活动期限:"+DateFormatUtils.getDateString(MainFoundActivity.mall.getStartDate())+" ~ "+DateFormatUtils.getDateString(MainFoundActivity.mall.getEndDate()));
		
		// The avatar, name and card request are set up only for a logged-in user, so a guest sees
		// no name and no cards.
		if(WelcomeActivity.USER!=null){
			if(WelcomeActivity.USER.getImgAddress()!=null && !WelcomeActivity.USER.getImgAddress().isEmpty()){
				DownloadPicUtils.getUserHeadPortrait(WelcomeActivity.USER.getImgAddress(), head_clImage);
			}else{
				// With no stored image address, the avatar falls back to the icon value saved
				// locally under the key "icon".
				DownloadPicUtils.getThirdPartyHeadPortrait(Localxml.search(this, "icon"), head_clImage);
			}
			userName_text.setText(WelcomeActivity.USER.getName());
			HashMap<String, String> user_Map = new HashMap<String, String>();
			user_Map.put("USERID", WelcomeActivity.USER.getUserId());
			getData(this, ApiUrls.buildUrl("prizeExchange_getUserCards"), user_Map, 1, true);
		}
		
		// Both header actions send a guest to login instead of the requested screen.
		commonTitle_right_tv.setOnClickListener(new View.OnClickListener() { //兑换记录
			@Override
			public void onClick(View v) {
				if(WelcomeActivity.USER!=null){
					Intent it = new Intent(PrizeExchangeActivity.this, RecordExchangeActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(it);
				}else{
					startActivity(new Intent(PrizeExchangeActivity.this, LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			}
		});
		integral_btn.setOnClickListener(this);
		card_btn.setOnClickListener(this);
		cardLib_btn.setOnClickListener(this);
		
		// Index 0 is the points page and index 1 is the card page, and onClick and onPageSelected
		// rely on this order.
		myFragmentList = new ArrayList<Fragment>();
		PrizeExchangeIntegralFragment integralFragment = new PrizeExchangeIntegralFragment();
		PrizeExchangeCardFragment cardFragment = new PrizeExchangeCardFragment();
		myFragmentList.add(integralFragment);
		myFragmentList.add(cardFragment);
		
		uncheck = Color.rgb(150, 150, 160);
		
		MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myFragmentAdapter);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);
		// setCurrentItem(0) does not change the page here, so onPageSelected is not called and the
		// first tab's unclickable state is set by hand.
		integral_btn.setClickable(false);
	}
	 /**
	  * Returns the prebuilt fragment instances from myFragmentList rather than creating new ones
	  * for each position.
	  */
	 private class MyFragmentAdapter extends FragmentPagerAdapter {  
		 	  
	        public MyFragmentAdapter(FragmentManager fm) {  
	            super(fm);  
	        }  
	        @Override  
	        public Fragment getItem(int position) {  
	            return myFragmentList.get(position);
	        }  
	        @Override  
	        public int getCount() {  
	            return myFragmentList.size();  
	        }  
	        @Override    
	        public int getItemPosition(Object object) {   
	        	return super.getItemPosition(object);  
	        }  
	      
	    }  
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * Styles the selected tab as active and makes it unclickable, so tapping it again does
		 * nothing. The other tab gets the uncheck colour and becomes clickable.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				integral_btn.setBackgroundResource(R.drawable.prizeexchange_selectedtab_bg);
				card_btn.setBackgroundResource(R.drawable.bg_prizeexchange_unchecktab);
			
				integral_btn.setTextColor(ColorUtils.WHITE);
				card_btn.setTextColor(uncheck);
				
				integral_btn.setClickable(false);
				card_btn.setClickable(true);
				break;
			case 1:
				card_btn.setBackgroundResource(R.drawable.prizeexchange_selectedtab_bg);
				integral_btn.setBackgroundResource(R.drawable.bg_prizeexchange_unchecktab);
				
				card_btn.setTextColor(ColorUtils.WHITE);
				integral_btn.setTextColor(uncheck);
				
				card_btn.setClickable(false);
				integral_btn.setClickable(true);
				break;
			}
		}
	}
	
	@Override
	protected void updateUI(int type, String content) {
		super.updateUI(type, content);
		switch(type){
		case 1: //获取用户拥有的卡牌
			ReturnData returnData = JSON.parseObject(content, ReturnData.class);
			final String RETURN_CODE = returnData.getRETURN_CODE();
			switch (RETURN_CODE) {
			// Only "0001" is treated as success. Any other code is printed, and cardMap and
			// cardNum keep their previous values.
			case "0001":
				JSONObject json = JSONObject.parseObject(returnData.getDATA());
				List<TUserCard> userCardList = JSON.parseArray(json.getString("userCard"), TUserCard.class);
				// The header shows this total and the stored user points.
				cardNum = userCardList.size();
				integral_text.setText("积分:"+WelcomeActivity.USER.getIntegral()+"     卡牌:"+cardNum+"张");
				// A new map replaces the old one on each successful reply, so counts do not pile
				// up across repeated requests.
				cardMap = new HashMap<String, Integer>();
				
				// Groups cards with state 1 by card ID. For example, cards A(state 1), A(state 1)
				// and B(state 0) give cardNum 3 and cardMap {A: 2}.
				for(int i=0; i<userCardList.size();i++){
					TUserCard userCard = userCardList.get(i);
					if(userCard.getState()==1){ //只统计状态为1的卡牌
						if(cardMap.get(userCard.getCardId())==null){
							cardMap.put(userCard.getCardId(),1);
						}else{
							int tempInt = cardMap.get(userCard.getCardId()) + 1;
							cardMap.put(userCard.getCardId(),tempInt);
						}
					}

				}
				
				// The fragment is refreshed only if it has already published its static instance.
				if(PrizeExchangeCardFragment.instance!=null){
					PrizeExchangeCardFragment.instance.UpdateAdapter();
				}
				
				break;

			default:
				System.out.println("RETURN_CODE():"+RETURN_CODE); 
				break;
			}
			break;
		}
	}
	
	@Override
	protected void updateUINoData(int type) {
		super.updateUINoData(type);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prizeExchange_integral_btn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.prizeExchange_card_btn:
			viewPager.setCurrentItem(1);
			break;
		case R.id.prizeExchange_cardLib_btn:
			// Opening the card library also requires a logged-in user and otherwise goes to login.
			if(WelcomeActivity.USER!=null){
				startActivity(new Intent(this, CardLibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}else{
				startActivity(new Intent(this, LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the header text from the shared USER and the last cardNum each time the screen
		// returns to the front, so point changes made on other screens show up.
		if(WelcomeActivity.USER!=null){
			integral_text.setText("积分:"+WelcomeActivity.USER.getIntegral()+"     卡牌:"+cardNum+"张");
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	

}
