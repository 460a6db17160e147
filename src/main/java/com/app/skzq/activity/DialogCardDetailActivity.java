/*
 * Shows one card's image. With flag 2 it also shows how many copies the user owns and offers an
 * exchange that trades CARD copies for INTEGRAL points through a POST request. exchangeState
 * blocks further taps until the request answers. On reply "0001", the user's points, the shown
 * count and CardLibraryActivity's cardMap are updated and updateAdapter is raised; other replies
 * and failures re-enable the button and show an error toast.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.LoadingDialog;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DialogCardDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Flag 1 hides the bottom bar, flag 2 shows it and reads cardId and cardNum, and other values
	 * leave the layout as it is.
	 */
	private int flag;
	private String imageAddress;
	private Intent intent;
	/**
	 * Cards spent per exchange, and the number of ids joined into CARDIDS.
	 */
	private final int CARD=5;
	private int cardNum;
	/**
	 * Points gained per exchange, added to the user's local points on success.
	 */
	private final int INTEGRAL=3;
	private AjaxParams params;
	private String cardId;
	private LoadingDialog dialog;
	TextView cardNum_tv;
	Toast mToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_carddetail);
		//可在窗口外点击取消
		setFinishOnTouchOutside(true);
		
		intent=getIntent();
		flag=intent.getIntExtra("flag",0);
		imageAddress=intent.getStringExtra("image");
		
		initView();
	}

	private void initView() {
		ImageView card_image=(ImageView) findViewById(R.id.cardDetail_image);
		RelativeLayout bottom_relative=(RelativeLayout) findViewById(R.id.cardDetail_bottom_relative);
		cardNum_tv=(TextView) findViewById(R.id.cardDetail_cardNum_tv);
		
		View shareCard_btn=findViewById(R.id.cardDetail_share_btn);
		
		DownloadPicUtils.getCardPic(imageAddress, card_image);
		shareCard_btn.setOnClickListener(this);
		
		switch (flag) {
		case 1:
			bottom_relative.setVisibility(View.GONE);
			
			break;
		case 2:
			cardId=intent.getStringExtra("cardId");
			cardNum=intent.getIntExtra("cardNum", 0);
			cardNum_tv.setText("共"+cardNum+"张");
			
			bottom_relative.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		card_image.setOnClickListener(this);
		View exchange_btn=findViewById(R.id.cardDetail_exchange_btn);
		exchange_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cardDetail_image:
			this.finish();
			break;
			//分享
		case R.id.cardDetail_share_btn:
			setResult(1, new Intent(this, CardLibraryActivity.class));
			this.finish();
			break;
		case R.id.cardDetail_exchange_btn:
			if (exchangeState) {
				// With cardNum 7 the exchange runs and leaves 2 on success; with 4 only the "not
				// enough cards" toast shows.
				if (cardNum < CARD) {
					mToast = ToastUtils.showToast(mToast, "卡牌不足", this);
				} else {
					// exchangeState stays false until a callback resets it, so taps made while the
					// request runs are ignored.
					dialog = new LoadingDialog(this);
					exchangeState = false;
					Exchange();
				}
			}
			break;
		}
	}
	
	private boolean exchangeState=true;
	private void Exchange() {
		// Params are built once and reused on later attempts, since cardId and imageAddress are
		// set only when the screen opens.
		if(params==null){
			//请求参数设置
			params=new AjaxParams();
			//卡牌id列表
			StringBuilder sb = new StringBuilder();
			// Joins CARD copies of cardId with commas and no trailing comma, so id "a" gives
			// "a,a,a,a,a".
			for (int i = 0; i < CARD; i++) {
				if (i != CARD - 1) {
					sb.append(cardId + ",");
				} else {
					sb.append(cardId);
				}
			}
			params.put("CARDIDS", sb.toString());
			//用户id
			params.put("USERID", WelcomeActivity.USER.getUserId());
			// WelcomeActivity.USER and MainFoundActivity.mall must be set when the exchange runs.
			params.put("FINDID", MainFoundActivity.mall.getFindId());
			//奖品名称
			params.put("PRIZENAME", CARD+"卡牌兑换"+INTEGRAL+"积分");
			//兑换所得积分
			params.put("INTEGRAL", String.valueOf(INTEGRAL));
			//兑换方式：卡牌
			params.put("TYPE", "1");
			//奖品类型
			params.put("PRIZETYPE", "3");
			//卡牌图片地址
			params.put("CARDIMGADDRESS", imageAddress);
		}
		HttpUtils.http().post(ApiUrls.buildUrl("prizeExchange_cardExchangeIntegral"), params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData returnData=JSON.parseObject(t.toString(), ReturnData.class);
				if (returnData.getRETURN_CODE() != null) {
					switch (returnData.getRETURN_CODE()) {
					case "0001":
						//卡牌兑换3积分
						int sum = WelcomeActivity.USER.getIntegral() + INTEGRAL;
						WelcomeActivity.USER.setIntegral(sum);
						//卡牌兑换成功消息
						exchangeState = true;
						// Updates the count locally without fetching it again, for example 7
						// becomes 2; the shared map and the updateAdapter flag pass the new count
						// to CardLibraryActivity.
						cardNum=cardNum-CARD;
						cardNum_tv.setText("共"+cardNum+"张");
						CardLibraryActivity.cardMap.put(cardId, cardNum);
						dialog.dismiss();
						CardLibraryActivity.updateAdapter=true;
						mToast = ToastUtils.showToast(mToast, "兑换成功", DialogCardDetailActivity.this);
						break;
						//系统出错
					default:
						exchangeState = true;
						dialog.dismiss();
						mToast = ToastUtils.showToast(mToast, "兑换出错,请重试", DialogCardDetailActivity.this);
						System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
						break;
					}
				} else {
					exchangeState = true;
					dialog.dismiss();
					mToast=ToastUtils.showToast(mToast, "兑换出错,请重试", DialogCardDetailActivity.this);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				exchangeState = true;
				dialog.dismiss();
				mToast=ToastUtils.showToast(mToast, "兑换出错,请重试", DialogCardDetailActivity.this);
				System.out.println("errorNo:"+errorNo);
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mToast!=null){
			mToast.cancel();
		}
	}
}
