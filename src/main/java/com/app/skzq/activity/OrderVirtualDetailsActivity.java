/*
 * Shows the outcome of a virtual-prize order and lets the user repeat the exchange or share the
 * prize. initView fills the screen from whichever of three serialized Intent extras is present.
 * onClick either builds the share fields and shows a share popup, or builds a request parameter
 * map and calls getData with request type 1 or 2. updateUI and updateUINoData handle those same
 * type numbers and, on return code "0001", deduct integral from the shared WelcomeActivity.USER.
 * The parameter map, share strings and popup are built on first use and reused on later clicks.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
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

public class OrderVirtualDetailsActivity extends CommonActivity implements OnClickListener {
	
	/**
	 * Kept as a field so initView can read the "num" and "name" extras after onCreate.
	 */
	private Intent intent;
	private TPrizeExchange exchangePrize;
	private TUserPrize userPrize;
	private TUserPrizeExchange userPrizeExchange;
	/**
	 * Request parameters for a repeat exchange, built on the first repeat click and sent unchanged
	 * on every later click.
	 */
	private HashMap<String, String> exchangeMap;
	/**
	 * The share fields stay null until the first share click fills them from exchangePrize or
	 * userPrizeExchange.
	 */
	String shareUrl;
	String shareTitle;
	/**
	 * Fixed body text passed to every share target; the Weibo target appends shareUrl to it.
	 */
	String shareContent = "太爽了！用积分（卡牌）兑换礼物，妈妈再也不用担心我浪费了！";
	String shareImg;
	
	private Button share_btn;
	/**
	 * The "num" and "name" extras are shown on two lines, and GetExchange sends them as TEL and
	 * USERNAME.
	 */
	private String num;
	private String name;
	private View parentV;
	/**
	 * maskV is made visible whenever the share popup is shown, and the popup's dismiss listener
	 * hides it again.
	 */
	View maskV;
	/**
	 * Created once by ShowPopupWindow and reshown on later share clicks.
	 */
	PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ordervirtualdetails);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// Any of these extras may be absent; initView checks them in this order and uses the first
		// non-null one.
		exchangePrize = (TPrizeExchange) intent.getSerializableExtra("exchangePrize");
		userPrize = (TUserPrize) intent.getSerializableExtra("userPrize");
		userPrizeExchange = (TUserPrizeExchange) intent.getSerializableExtra("userPrizeExchange");
		
		initView();
	}
	
	private void initView() {
		findViewById(R.id.orderDetails_top).setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("");
		
		Button againBtn = (Button)findViewById(R.id.orderDetail_again_btn);
		share_btn = (Button)findViewById(R.id.orderVirtual_share_btn);
		TextView title_tv = (TextView)findViewById(R.id.orderVirtual_title_tv);
		TextView name_tv = (TextView)findViewById(R.id.orderVirtual_name_tv);
		TextView content_tv = (TextView)findViewById(R.id.orderVirtual_content_tv);
		RelativeLayout titleRelative = (RelativeLayout)findViewById(R.id.orderVirtual_title_relative);
		ImageView iconImage = (ImageView)findViewById(R.id.orderDetail_orderIcon_image);
		TextView titleName_tv = (TextView)findViewById(R.id.orderDetail_titleName_tv);
		TextView titleTime_tv = (TextView)findViewById(R.id.orderDetail_titleTime_tv);
		maskV = findViewById(R.id.orderVirtual_maskV);
		parentV = findViewById(R.id.orderVirtual_parentV);
		// If several extras are set, exchangePrize wins; if none is set, only the click listeners
		// are attached and the views keep their layout defaults.
		if (exchangePrize != null) {
			title_tv.setText("兑换成功!");
			title_tv.setVisibility(View.VISIBLE);
			name_tv.setText(exchangePrize.getPrizeName());
			num = intent.getStringExtra("num");
			name = intent.getStringExtra("name");
			content_tv.setText(num+"\n"+name);
			
			// Only type 0 offers a repeat; in the request maps type 0 is priced in INTEGRAL and
			// type 1 in CARDIDS.
			if (exchangePrize.getType() == 0) {
				againBtn.setVisibility(View.VISIBLE);
			}
			share_btn.setVisibility(View.VISIBLE);
		}else if (userPrize != null) {
			name_tv.setText(userPrize.getPrizeName());
			// A prize with no stored phone is shown as a confirmation using the extras; otherwise
			// the stored phone and user name are shown under an icon header.
			if (userPrize.getTel() == null || userPrize.getTel().isEmpty()) {
				num = intent.getStringExtra("num");
				name = intent.getStringExtra("name");
				content_tv.setText(num+"\n"+name);
				title_tv.setText("信息确认!");
				title_tv.setVisibility(View.VISIBLE);
			}else {
				DownloadPicUtils.getPrizePic(userPrize.getImgAddress(), iconImage);
				titleName_tv.setText(userPrize.getPrizeName());
				titleTime_tv.setText(DateFormatUtils.getDateTimeNoSecondsString(userPrize.getRegisterDate()));
				titleRelative.setVisibility(View.VISIBLE);
				content_tv.setText(userPrize.getTel()+"\n"+userPrize.getUserName());
			}
		}else if (userPrizeExchange != null) {
			DownloadPicUtils.getPrizePic(userPrizeExchange.getImgAddress(), iconImage);
			titleName_tv.setText(userPrizeExchange.getPrizeName());
			// In this branch the time line of the header shows the stored content text, not a
			// date.
			titleTime_tv.setText(userPrizeExchange.getContent());
			titleRelative.setVisibility(View.VISIBLE);
			name_tv.setText(userPrizeExchange.getPrizeName());
			content_tv.setText(userPrizeExchange.getTel()+"\n"+userPrizeExchange.getUserName());
			if (userPrizeExchange.getType() == 0) {
				againBtn.setVisibility(View.VISIBLE);
			}
			share_btn.setVisibility(View.VISIBLE);
		}
		// Listeners are attached in every case; a button left hidden simply cannot be clicked.
		againBtn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
	}

	/**
	 * Each ToastUtils.show call receives the current mToast and replaces it with the returned
	 * value.
	 */
	private Toast mToast;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderVirtual_share_btn:
			// A null shareTitle marks the share fields as not yet built. With only userPrize set,
			// none of the branches below apply, so the fields stay null.
			if (shareTitle == null ) {
				if (exchangePrize != null) {
					shareTitle = "集卡牌积分免费送"+exchangePrize.getPrizeName();
					// The image URL is the getImage endpoint plus the stored image address; the
					// page URL adds a PRIZEEXCHANGEID query parameter.
					shareImg = ApiUrls.buildUrl("getImage")+exchangePrize.getImgAddress();
					shareUrl = ApiUrls.buildUrl("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+exchangePrize.getPrizeExchangeId();
				}else if (userPrizeExchange != null) {
					shareTitle = "集卡牌积分免费送"+userPrizeExchange.getPrizeName();
					shareImg = ApiUrls.buildUrl("getImage")+userPrizeExchange.getImgAddress();
					shareUrl = ApiUrls.buildUrl("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+userPrizeExchange.getPrizeExchangeId();
				}
			}
			
			// The first share click creates and shows the popup; later clicks reshow the same
			// window at the same anchor.
			if (popupWindow == null) {
				ShowPopupWindow();
			}else {
				popupWindow.showAtLocation(parentV, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
			}
			maskV.setVisibility(View.VISIBLE);
			break;
		case R.id.orderDetail_again_btn:
			if (exchangePrize != null) {
				// The balance is checked before any request, e.g. 80 against a price of 100 only
				// shows a toast and sends nothing.
				if (WelcomeActivity.USER.getIntegral() >= exchangePrize.getIntegral()) {
					if (exchangeMap == null) {
						GetExchange();
					}
					// Type 1 routes the response to the exchangePrize case of updateUI.
					getData(this, ApiUrls.buildUrl("prizeExchange_setPrizeExchange"), exchangeMap, 1, true);
				}else {
					mToast = ToastUtils.show(mToast, "积分不足", this);
				}
			}else if (userPrizeExchange != null) {
				if (WelcomeActivity.USER.getIntegral() >= userPrizeExchange.getIntegral()) {
					if (exchangeMap == null) {
						exchangeMap = new HashMap<String, String>();
						// Builds the same key set as GetExchange, but from the stored exchange. A
						// type other than 0 or 1 leaves out INTEGRAL, CARDIDS and CARDIMGADDRESS.
						if (userPrizeExchange.getType() == 0) {
							exchangeMap.put("CARDIMGADDRESS", "");
							exchangeMap.put("INTEGRAL",String.valueOf(userPrizeExchange.getIntegral()));
							exchangeMap.put("CARDIDS","");
						} else if(userPrizeExchange.getType() == 1){
							exchangeMap.put("INTEGRAL", "");
							exchangeMap.put("CARDIDS",userPrizeExchange.getCardIds());
							exchangeMap.put("CARDIMGADDRESS", userPrizeExchange.getCardImgAddress());
						}
						// Only prize type 0 sends the stored address; every other prize type sends
						// four empty strings.
						if (userPrizeExchange.getPrizeType() == 0) {
							exchangeMap.put("PROVINCE",userPrizeExchange.getProvince());
							exchangeMap.put("CITY",userPrizeExchange.getCity());
							exchangeMap.put("DISTRICT",userPrizeExchange.getDistrict());
							exchangeMap.put("ADDRESS",userPrizeExchange.getAddress());
						} else {
							exchangeMap.put("PROVINCE","");
							exchangeMap.put("CITY","");
							exchangeMap.put("DISTRICT","");
							exchangeMap.put("ADDRESS","");
						}
						exchangeMap.put("USERID",userPrizeExchange.getUserId());
						exchangeMap.put("FINDID",MainFoundActivity.mall.getFindId());
						exchangeMap.put("PRIZEEXCHANGEID",userPrizeExchange.getPrizeExchangeId());
						exchangeMap.put("PRIZENAME",userPrizeExchange.getPrizeName());
						exchangeMap.put("TYPE",String.valueOf(userPrizeExchange.getType()));
						exchangeMap.put("PRIZETYPE",String.valueOf(userPrizeExchange.getPrizeType()));
						exchangeMap.put("TEL",userPrizeExchange.getTel());
						exchangeMap.put("USERNAME",userPrizeExchange.getUserName());
						exchangeMap.put("IMGADDRESS",userPrizeExchange.getImgAddress());
						// A null content value is sent as an empty string.
						if (userPrizeExchange.getContent() == null) {
							exchangeMap.put("CONTENT","");
						}else {
							exchangeMap.put("CONTENT",userPrizeExchange.getContent());
						}
					}
					// Type 2 routes the response to the userPrizeExchange case of updateUI.
					getData(this, ApiUrls.buildUrl("prizeExchange_setPrizeExchange"), exchangeMap, 2, true);
				}else {
					mToast = ToastUtils.show(mToast, "积分不足", this);
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void updateUI(int type, String response) {
		super.updateUI(type, response);
		switch (type) {
		case 1:
			ReturnData prizeReply = JSON.parseObject(response, ReturnData.class);
			// "0001" is the only code treated as success; every other code falls through to the
			// failure toast and prints the code.
			switch (prizeReply.getRETURN_CODE()) {
				case "0001":
					// Only integral-priced exchanges (type 0) lower the local balance, e.g. 500
					// minus 120 leaves 380. Card exchanges leave it unchanged.
					if (exchangePrize.getType() == 0) {
						int integral = WelcomeActivity.USER.getIntegral()-exchangePrize.getIntegral();
						WelcomeActivity.USER.setIntegral(integral);
					}
					mToast = ToastUtils.show(mToast, "兑换成功", this);
					// Returning here skips the failure toast and log after the switch.
					return;
				default:
					break;
			}
			mToast = ToastUtils.show(mToast, "兑换失败,请重试", this);
			System.out.println("RETURN_CODE():" + prizeReply.getRETURN_CODE());
			break;
		case 2:
			ReturnData userPrizeReply = JSON.parseObject(response, ReturnData.class);
			switch (userPrizeReply.getRETURN_CODE()) {
				case "0001":
					if (userPrizeExchange.getType() == 0) {
						int integral = WelcomeActivity.USER.getIntegral()-userPrizeExchange.getIntegral();
						WelcomeActivity.USER.setIntegral(integral);
					}
					mToast = ToastUtils.show(mToast, "兑换成功", this);
					return;
				default:
					break;
			}
			mToast = ToastUtils.show(mToast, "兑换失败,请重试", this);
			System.out.println("RETURN_CODE():" + userPrizeReply.getRETURN_CODE());
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void updateUINoData(int type) {
		super.updateUINoData(type);
		switch (type) {
		case 1:
			// Type 1 shows a new Toast directly, while type 2 goes through ToastUtils with the
			// reused mToast.
			Toast.makeText(this, "兑换失败,请重试", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			mToast = ToastUtils.show(mToast, "兑换失败,请重试", this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the request for exchangePrize with an empty address. USERID comes from the logged-in
	 * user, and TEL and USERNAME come from num and name. Those two are set by initView only in the
	 * exchangePrize branch, which is the only case in which onClick calls this method.
	 */
	private void GetExchange() {
		exchangeMap = new HashMap<String, String>();
		if (exchangePrize.getType() == 0) {
			exchangeMap.put("CARDIMGADDRESS", "");
			exchangeMap.put("INTEGRAL",String.valueOf(exchangePrize.getIntegral()));
			exchangeMap.put("CARDIDS","");
		} else if(exchangePrize.getType() == 1){
			exchangeMap.put("INTEGRAL", "");
			exchangeMap.put("CARDIDS",exchangePrize.getCardIds());
			exchangeMap.put("CARDIMGADDRESS", exchangePrize.getCardImgAddress());
		}
		exchangeMap.put("PROVINCE","");
		exchangeMap.put("CITY","");
		exchangeMap.put("DISTRICT","");
		exchangeMap.put("ADDRESS","");
		exchangeMap.put("USERID",WelcomeActivity.USER.getUserId());
		exchangeMap.put("FINDID",MainFoundActivity.mall.getFindId());
		exchangeMap.put("PRIZEEXCHANGEID",exchangePrize.getPrizeExchangeId());
		exchangeMap.put("PRIZENAME",exchangePrize.getPrizeName());
		exchangeMap.put("TYPE",String.valueOf(exchangePrize.getType()));
		exchangeMap.put("PRIZETYPE",String.valueOf(exchangePrize.getPrizeType()));
		exchangeMap.put("TEL",num);
		exchangeMap.put("USERNAME",name);
		exchangeMap.put("IMGADDRESS",exchangePrize.getImgAddress());
		exchangeMap.put("CONTENT","");
	}
	
	private void ShowPopupWindow() {
		//加载弹出框的布局
		View popupView = LayoutInflater.from(this).inflate(R.layout.share_popupwindow, null);
		// Full screen width, height wrapped to the inflated share layout.
		popupWindow = new PopupWindow(popupView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);// 取得焦点
		//注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Anchored at the bottom of parentV with zero offsets, the same position used when onClick
		// reshows the popup.
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
		// Every dismissal, including the cancel item and outside touches, hides the mask that
		// onClick showed.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});
		
		popupView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		//微信
		popupView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share fields are read when the item is tapped, so they carry the values
				// onClick built before showing the popup.
				ShareUtils.shareToWechatPlain(OrderVirtualDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);
			}
		});
		//朋友圈
		popupView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.shareToWechatMomentsPlain(OrderVirtualDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);
			}
		});
		//微博
		popupView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Weibo gets no title; its text is shareContent followed directly by shareUrl.
				ShareUtils.shareToWeibo(OrderVirtualDetailsActivity.this, shareContent+shareUrl, shareImg);
			}
		});
		//QQ
		popupView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.shareToQqPlain(OrderVirtualDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);
			}
		});
		//空间
		popupView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.shareToQzonePlain(OrderVirtualDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);
			}
		});
	}
	
	//友盟统计
	@Override
	public void onResume() {
		super.onResume();
		// This page name is opened here and closed under the same name in onPause, so the two
		// strings must stay identical.
		MobclickAgent.onPageStart("我的订单-虚拟物品");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的订单-虚拟物品");
		MobclickAgent.onPause(this);
	}
}
