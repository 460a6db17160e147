/*
 * Shows the details of a physical-prize order passed in through intent extras. One of three
 * serializable objects fills the image, name, note and delivery text, checked in the order
 * exchangePrize, userPrize, userPrizeExchange. For type 0 exchanges a repeat button sends
 * exchangeMap to the prizeExchange_setPrizeExchange endpoint through the inherited getData, using
 * request id 1 or 2. Replies return through updateUI or updateUINoData under the same id, and a
 * "0001" code deducts the cost from WelcomeActivity.USER. The share button builds its title, image
 * and URL once, then shows a bottom popup that is created lazily and covered by a mask view while
 * open.
 */
package com.app.skzq.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.bean.TUserPrize;
import com.app.skzq.bean.TUserPrizeExchange;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ShareUtils;
import com.app.skzq.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class OrderRealityDetailsActivity extends CommonActivity implements OnClickListener {
	/**
	 * Passed to and reassigned from ToastUtils.showToast, so successive messages go through the
	 * same Toast reference.
	 */
	private Toast mToast;
	private Intent intent;
	private View parentV;
	/**
	 * Request parameters for a repeat exchange. They come from the intent when exchangePrize is
	 * set; otherwise they are built on the first repeat click and reused on later clicks.
	 */
	private HashMap<String, String> exchangeMap;
	/**
	 * Only one of these three extras is expected; initView and onClick test them in declaration
	 * order, so the first non-null one wins.
	 */
	private TUserPrize userPrize;
	private TPrizeExchange exchangePrize;
	private TUserPrizeExchange userPrizeExchange;
	private Button share_btn;
	/**
	 * Made visible when the share popup opens and hidden again by the popup's dismiss listener.
	 */
	View maskV;//遮罩
	PopupWindow popupWindow;
	/**
	 * A null shareTitle means the share fields have not been built yet; shareContent is fixed text
	 * used by every share target.
	 */
	String shareTitle,shareImg,shareUrl,shareContent="太爽了！用积分（卡牌）兑换礼物，妈妈再也不用担心我浪费了！";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so its views exist before the inherited
		// setup and before initView looks them up.
		setContentView(R.layout.activity_orderrealitydetails);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// A missing extra yields null here, which decides the branch taken in initView.
		exchangePrize =(TPrizeExchange) intent.getSerializableExtra("exchangePrize");
		userPrize =(TUserPrize) intent.getSerializableExtra("userPrize");
		userPrizeExchange =(TUserPrizeExchange) intent.getSerializableExtra("userPrizeExchange");
		initView();
	}

	private void initView() {
		(findViewById(R.id.orderReality_top)).setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("");
		TextView titleTv = (TextView) findViewById(R.id.orderReality_title_tv);
		ImageView prizeImage = (ImageView) findViewById(R.id.orderReality_image);
		TextView nameTv = (TextView) findViewById(R.id.orderReality_name_tv);
		TextView noteTv = (TextView) findViewById(R.id.orderReality_note_tv);
		TextView infoTv = (TextView) findViewById(R.id.orderReality_info_tv);
		Button againBtn = (Button) findViewById(R.id.orderReality_again_btn);
		share_btn = (Button) findViewById(R.id.orderReality_share_btn);
		parentV = findViewById(R.id.orderReality_parentV);
		maskV = findViewById(R.id.orderReality_maskV);
		share_btn.setOnClickListener(this);
		
		// This branch reads the keys CONTENT, ADDRESS, TEL and USERNAME from the exchangeMap extra
		// and the region from its own extra. For example, region "R" and ADDRESS "A" give
		// "收货地址:R\nA\n联系号码:…".
		if (exchangePrize != null) {
			DownloadPicUtils.getPrizePic(exchangePrize.getImgAddress(), prizeImage);
			titleTv.setVisibility(View.VISIBLE);
			String region = intent.getStringExtra("region");
			exchangeMap = (HashMap<String, String>) intent.getSerializableExtra("exchangeMap");
			nameTv.setText(exchangePrize.getPrizeName());
			noteTv.setText("备注:" + exchangeMap.get("CONTENT"));
			infoTv.setText("收货地址:" + region + "\n" + exchangeMap.get("ADDRESS") + "\n" + "联系号码:"
					+ exchangeMap.get("TEL") + "\n" + "联系人:" + exchangeMap.get("USERNAME"));
			share_btn.setVisibility(View.VISIBLE);
			// Only type 0 makes the repeat button visible here.
			if (exchangePrize.getType() == 0) {
				againBtn.setVisibility(View.VISIBLE);
			}
		} else if (userPrize != null) {
			DownloadPicUtils.getPrizePic(userPrize.getImgAddress(), prizeImage);
			nameTv.setText(userPrize.getPrizeName());
			noteTv.setText(DateFormatUtils.getDateTimeNoSecondsString(userPrize.getRegisterDate()));
			// With no phone number stored on the prize, the delivery text comes from the separate
			// extras num, name, region and address instead.
			if (userPrize.getTel() == null || userPrize.getTel().isEmpty()) {
				titleTv.setVisibility(View.VISIBLE);
				String num = intent.getStringExtra("num");
				String name = intent.getStringExtra("name");
				infoTv.setText("收货地址:" + intent.getStringExtra("region") + "\n"
						+ intent.getStringExtra("address") + "\n" + "联系号码:" + num + "\n"
						+ "联系人:" + name);
			} else {
				// Province, city and district are joined with dashes, e.g. "P-C-D", followed by
				// the street address on the next line.
				infoTv.setText("收货地址:" + userPrize.getProvince() + "-" + userPrize.getCity() + "-"
						+ userPrize.getDistrict() + "\n" + userPrize.getAddress() + "\n"
						+ "联系号码:" + userPrize.getTel() + "\n" + "联系人:"
						+ userPrize.getUserName());
			}
		} else if (userPrizeExchange != null) {
			DownloadPicUtils.getPrizePic(userPrizeExchange.getImgAddress(), prizeImage);
			nameTv.setText(userPrizeExchange.getPrizeName());
			noteTv.setText("备注:" + userPrizeExchange.getContent());
			infoTv.setText("收货地址:" + userPrizeExchange.getProvince() + "-"
					+ userPrizeExchange.getCity() + "-" + userPrizeExchange.getDistrict() + "\n"
					+ userPrizeExchange.getAddress() + "\n" + "联系号码:"
					+ userPrizeExchange.getTel() + "\n" + "联系人:"
					+ userPrizeExchange.getUserName());
			share_btn.setVisibility(View.VISIBLE);
			if (userPrizeExchange.getType() == 0) {
				againBtn.setVisibility(View.VISIBLE);
			}
		}
		// The listener is attached in every branch, but the button can only be tapped where it was
		// made visible above.
		againBtn.setOnClickListener(this);
		
	}

	@Override
	protected void updateUI(int sID, String result) {
		super.updateUI(sID, result);
		ReturnData returnData =  JSON.parseObject(result,ReturnData.class);
		switch (sID) {
		case 1: // 兌換積分商品
			switch (returnData.getRETURN_CODE()) {
			case "0001": // 正常
				// The deduction is applied to the cached user only. For example, 500 points minus
				// a prize costing 120 stores 380.
				int  integral = WelcomeActivity.USER.getIntegral()-exchangePrize.getIntegral();
				WelcomeActivity.USER.setIntegral(integral);
				mToast = ToastUtils.showToast(mToast, "兑换成功", this);
				return;
			default:
				break;
			}
			// Any code other than "0001" reaches this line, because the success path returns
			// early.
			mToast = ToastUtils.showToast(mToast, "兑换失败,请重试", this);
			System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
			break;
		case 2: //兌換用戶獎品
			switch (returnData.getRETURN_CODE()) {
			case "0001": // 正常
				int  integral = WelcomeActivity.USER.getIntegral()-userPrizeExchange.getIntegral();
				WelcomeActivity.USER.setIntegral(integral);
				mToast = ToastUtils.showToast(mToast, "兑换成功", this);
				return;
			default:
				break;
			}
			mToast = ToastUtils.showToast(mToast, "兑换失败,请重试", this);
			System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void updateUINoData(int sID) {
		super.updateUINoData(sID);
		switch (sID) {
		case 1: // 兌換積分商品
			mToast = ToastUtils.showToast(mToast, "兑换失败,请重试", this);
			break;
		case 2: // 兌換用戶獎品
			mToast = ToastUtils.showToast(mToast, "兑换失败,请重试", this);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderReality_share_btn:
			// The share fields are built on the first tap and reused afterwards; if neither
			// exchange object is set they stay null and are retried on the next tap.
			if (shareTitle ==null) {
				if (exchangePrize != null) {
					shareTitle = "集卡牌积分免费送"+exchangePrize.getPrizeName();
					shareImg = ApiUrls.buildUrl("getImage")+exchangePrize.getImgAddress();
					// The URL is the HTML endpoint plus a query, e.g. base +
					// "?PRIZEEXCHANGEID=42".
					shareUrl = ApiUrls.buildUrl("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+exchangePrize.getPrizeExchangeId();
				}else if (userPrizeExchange != null)  {
					shareTitle = "集卡牌积分免费送"+userPrizeExchange.getPrizeName();
					shareImg = ApiUrls.buildUrl("getImage")+userPrizeExchange.getImgAddress();
					shareUrl = ApiUrls.buildUrl("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+userPrizeExchange.getPrizeExchangeId();
				}
			}
			// The popup is created on the first tap and re-shown at the bottom of parentV on later
			// taps.
			if (popupWindow ==null) {
				ShowPopupWindow();
			}else {
				popupWindow.showAtLocation(parentV, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
			}
			maskV.setVisibility(View.VISIBLE);
			break;
		case R.id.orderReality_again_btn:
			if (exchangePrize != null) {
				// Points are checked before any request. For example, 100 available against a cost
				// of 120 shows the "积分不足" toast and sends nothing.
				if (WelcomeActivity.USER.getIntegral() >= exchangePrize.getIntegral()) {
					getData(this, ApiUrls.buildUrl("prizeExchange_setPrizeExchange"), exchangeMap, 1, true);
				} else {
					mToast = ToastUtils.showToast(mToast, "积分不足", this);
				}
			}else if (userPrizeExchange != null) {
				if (WelcomeActivity.USER.getIntegral() >= userPrizeExchange.getIntegral()) {
					// Built once and kept, so a second tap resends the same parameters. Type 0
					// sends the points cost with empty card fields, type 1 sends card ids and card
					// image with an empty INTEGRAL, and other types add none of these three keys.
					if (exchangeMap == null) {
						exchangeMap = new HashMap<String, String>();
						if(userPrizeExchange.getType() == 0) {
							exchangeMap.put("CARDIMGADDRESS", "");
							exchangeMap.put("INTEGRAL", String.valueOf(userPrizeExchange.getIntegral()));
							exchangeMap.put("CARDIDS", "");
						} else if(userPrizeExchange.getType() == 1){
							exchangeMap.put("INTEGRAL", "");
							exchangeMap.put("CARDIDS", userPrizeExchange.getCardIds());
							exchangeMap.put("CARDIMGADDRESS", userPrizeExchange.getCardImgAddress());
						}
						// The address fields are filled only for prizeType 0; any other prize type
						// sends them as empty strings.
						if(userPrizeExchange.getPrizeType() == 0) {
							exchangeMap.put("PROVINCE", userPrizeExchange.getProvince());
							exchangeMap.put("CITY", userPrizeExchange.getCity());
							exchangeMap.put("DISTRICT", userPrizeExchange.getDistrict());
							exchangeMap.put("ADDRESS", userPrizeExchange.getAddress());
						} else {
							exchangeMap.put("PROVINCE", "");
							exchangeMap.put("CITY", "");
							exchangeMap.put("DISTRICT", "");
							exchangeMap.put("ADDRESS", "");
						}
						
						exchangeMap.put("USERID", userPrizeExchange.getUserId());
						// Read from the static MainFoundActivity.mall, so that object must already
						// be set when this runs.
						exchangeMap.put("FINDID", MainFoundActivity.mall.getFindId());
						exchangeMap.put("PRIZEEXCHANGEID", userPrizeExchange.getPrizeExchangeId());
						exchangeMap.put("PRIZENAME", userPrizeExchange.getPrizeName());
						exchangeMap.put("TYPE", String.valueOf(userPrizeExchange.getType()));
						exchangeMap.put("PRIZETYPE", String.valueOf(userPrizeExchange.getPrizeType()));
						exchangeMap.put("TEL", userPrizeExchange.getTel());
						exchangeMap.put("USERNAME", userPrizeExchange.getUserName());
						exchangeMap.put("IMGADDRESS", userPrizeExchange.getImgAddress());
						// A null content is sent as an empty string rather than being omitted.
						if (userPrizeExchange.getContent() == null) {
							exchangeMap.put("CONTENT", "");
						} else {
							exchangeMap.put("CONTENT", userPrizeExchange.getContent());
						}
					}
					getData(this, ApiUrls.buildUrl("prizeExchange_setPrizeExchange"), exchangeMap, 2, true);
				} else {
					mToast = ToastUtils.showToast(mToast, "积分不足", this);
				}
			}
			break;
		default:
			break;
		}
	}
	
	//分享弹窗
	private void ShowPopupWindow(){ 
		// The share panel is inflated with no parent; the PopupWindow sizes it to full width and
		// wrapped height.
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.share_popupwindow, null);
		popupWindow = new PopupWindow(popupWindow_view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);  
		// Focus, outside touch and a background drawable together let a tap outside the popup or
		// the back key dismiss it.
		popupWindow.setFocusable(true);  
		popupWindow.setOutsideTouchable(true);  		 
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
		
		//popupWindow关闭事件  
		popupWindow.setOnDismissListener(new OnDismissListener() {		  
			@Override  
			public void onDismiss() { 
				maskV.setVisibility(View.GONE);
			}  
		}); 
		
		//取消
		(popupWindow_view.findViewById(R.id.sharePopup_cancel_tv)).setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(View v) {
				popupWindow.dismiss(); // 关闭  
			}  
		});
		
		//微信好友分享
		(popupWindow_view.findViewById(R.id.sharePopup_weixin_ll)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All share targets read the shared fields at tap time, so they use the values
				// built in onClick.
				ShareUtils.shareToWechatPlain(OrderRealityDetailsActivity.this,shareTitle,shareContent,shareImg, shareUrl);
			}
		});
		
		//朋友圈
		(popupWindow_view.findViewById(R.id.sharePopup_pengyouquan_ll)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToWechatMomentsPlain(OrderRealityDetailsActivity.this,shareTitle,shareContent,shareImg, shareUrl);
			}
		});
		
		//新浪微博
		(popupWindow_view.findViewById(R.id.sharePopup_weibo_ll)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Weibo gets the content and URL joined into one text, plus the image, and no
				// title.
				ShareUtils.shareToWeibo(OrderRealityDetailsActivity.this,shareContent+shareUrl, shareImg);
			}
		});
		
		//QQ好友
		(popupWindow_view.findViewById(R.id.sharePopup_qq_ll)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToQqPlain(OrderRealityDetailsActivity.this,shareTitle,shareContent,shareImg, shareUrl);
			}
		});
		
		//QQ空间
		(popupWindow_view.findViewById(R.id.sharePopup_kongjian_ll)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToQzonePlain(OrderRealityDetailsActivity.this,shareTitle,shareContent,shareImg, shareUrl);
			}
		});
		
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The page name given here must match the one passed to onPageEnd in onPause for the page
	    // to be counted.
	    MobclickAgent.onPageStart("我的订单-实物");  //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("我的订单-实物"); 
	    MobclickAgent.onPause(this);
	}
	
}
