/*
 * Shows one prize, passed in the launching intent as "exchangePrize", and lets the user redeem it
 * with points (type 0) or with a set of cards (type 1). initView fills the page, and for card
 * prizes it builds a horizontal strip that shows which cards the user owns, using the shared
 * counts in PrizeExchangeActivity.cardMap. The exchange buttons check
 * PrizeExchangeActivity.activityState, the login and the balance or cards. They then open
 * AddInfoActivity, or a DialogActivity for result; a confirmed dialog sends the exchange request.
 * A success reply lowers the shared card counts and the user's points. The share icon opens a
 * bottom popup that passes prize details to ShareUtils.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ShareUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 奖品详情页
 */
public class PrizeDetailsActivity extends CommonActivity  implements OnClickListener{
	
	/**
	 * Card strip; its item click listener is set for every prize type, but only type 1 prizes give
	 * it an adapter.
	 */
	private HorizontalListView horizontalList;
	
	/**
	 * Card ids split from the prize's comma list; set only for type 1 prizes and read by
	 * CardAdapter for its count and for cardMap lookups.
	 */
	private String[] cardIds;
	/**
	 * Image addresses split the same way; this array may be shorter than cardIds, so every reader
	 * checks the index against its length first.
	 */
	String[] cardImg;
	
	/**
	 * Prize read from the intent in onCreate; nearly every method dereferences it, so the
	 * launching intent must carry it.
	 */
	TPrizeExchange exchangePrize;
	/**
	 * Set only by the card exchange button; updateUI uses it to take one off each listed card's
	 * count after a success, and it stays null after a points exchange.
	 */
	private String[] cardIdsSplit;
	/**
	 * Number of cards in the last checked card exchange; subtracted from
	 * PrizeExchangeActivity.cardNum on success, and left at 0 when only points are exchanged.
	 */
	private int cardsNum = 0;
	/**
	 * Single toast handed back by ToastUtils.showToast on every message and cancelled in
	 * onDestroy.
	 */
	private Toast mToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so the views already exist whenever the
		// base class looks for them.
		setContentView(R.layout.activity_prizedetails);

		super.onCreate(savedInstanceState);
		// A missing extra gives null here, and initView would then throw on its first use of the
		// prize.
		exchangePrize = (TPrizeExchange) getIntent().getSerializableExtra("exchangePrize");
		
        initView();
	}

	/**
	 * 加载页面，设置试图
	 */
	private void initView() {
		findViewById(R.id.prizeDetails_top).setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		// commonTitle_title_tv and commonTitle_share_iv are fields inherited from CommonActivity.
		commonTitle_title_tv.setText("奖品详情");
		commonTitle_share_iv.setVisibility(View.VISIBLE);
		
		ImageView prizeImageView = (ImageView) findViewById(R.id.prizeDetails_show_iv);
		RelativeLayout integralBottomLayout = (RelativeLayout) findViewById(R.id.prizeDetails_integralBottom_relative);
		LinearLayout cardBottomLayout = (LinearLayout) findViewById(R.id.prizeDetails_cardBottom_linear);
		
		TextView integralTv = (TextView) findViewById(R.id.prizeDetail_integral_tv);
		TextView cardTv = (TextView) findViewById(R.id.prizeDetail_card_tv);
		horizontalList = (HorizontalListView) findViewById(R.id.prizeddetails_horizontalList);
		
		TextView titleTv = (TextView) findViewById(R.id.prizeDetail_title_tv);
		TextView summaryTv = (TextView) findViewById(R.id.prizeDetail_summary_tv);
		// maskV and parentV are only used by the share popup: parentV anchors it and maskV dims
		// the page while it is open.
		maskV = findViewById(R.id.prizeDetail_maskV);
		parentV = findViewById(R.id.prizeDetail_parentV);

		findViewById(R.id.prizeDetail_integralExchange_iv).setOnClickListener(this);
		findViewById(R.id.prizeDetail_cardExchange_iv).setOnClickListener(this);
		findViewById(R.id.commonTitle_share_iv).setOnClickListener(this);
		
		// The picture is loaded by address into the image view through DownloadPicUtils.
		DownloadPicUtils.getExchangePic(exchangePrize.getImgAddress(), prizeImageView);
		
		// A null or empty title falls back to the prize name.
		if(exchangePrize.getTitle() != null && !exchangePrize.getTitle().isEmpty()){
			titleTv.setText(exchangePrize.getTitle());
		} else {
			titleTv.setText(exchangePrize.getPrizeName());
		}
		
		// The rights notice is always shown; when a summary exists, the notice goes on a new line
		// after it.
		if(exchangePrize.getSummary()!= null && !exchangePrize.getSummary().isEmpty()){
			summaryTv.setText(exchangePrize.getSummary()+"\n最终解释权归[时刻足球]所有");
		} else {
			summaryTv.setText("最终解释权归[时刻足球]所有");
		}
		
		// Type 0 shows the points bar with the required points, and type 1 shows the card bar; for
		// any other type, neither bar is made visible here.
		if(exchangePrize.getType()==0){
			integralBottomLayout.setVisibility(View.VISIBLE);
			integralTv.setText(exchangePrize.getIntegral()+"积分");
		} else if (exchangePrize.getType()==1){//根据type显示同样页面的上下文界面
			cardBottomLayout.setVisibility(View.VISIBLE);
			
			// Both lists are comma separated, so getCardIds and getCardImgAddress must be non-null
			// for card prizes; for example, "a,b,c" gives three ids and the label "3张".
			cardIds = exchangePrize.getCardIds().split(",");
			cardImg = exchangePrize.getCardImgAddress().split(",");
			cardTv.setText(cardIds.length + "张");
			horizontalList.setAdapter(new CardAdapter());
		}
		
		//horizontalList item监听事件
		horizontalList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//弹出对话框
				Intent intent = new Intent(PrizeDetailsActivity.this, DialogCardDetailActivity.class);
				// REORDER_TO_FRONT brings an existing instance of the target activity forward
				// instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("flag", 1);
				// A card past the end of the image list has no image, as in the list itself.
				intent.putExtra("image", position < cardImg.length ? cardImg[position] : "");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the card branch uses this; it ends true only when every listed card is owned.
		boolean isok = false;
		switch (v.getId()) {
		case R.id.prizeDetail_integralExchange_iv:
			// The toasts show 0 as not started, 1 as running and 2 as ended; any other state
			// ignores the tap.
			switch (PrizeExchangeActivity.activityState) {
			case 0:
				mToast = ToastUtils.showToast(mToast, "活动未开始,请耐心等待", this);
				break;
			case 1:
				if (WelcomeActivity.USER == null) {
					mToast = ToastUtils.showToast(mToast, "请先返回登录", this);
					break;
				}
				// An equal balance is enough; for example, a user with 500 points can redeem a 500
				// point prize.
				if (WelcomeActivity.USER.getIntegral() >= exchangePrize.getIntegral()) {
					// Prize types 0 and 1 go to AddInfoActivity carrying the whole prize; the
					// other types open a confirmation dialog for result 3. Only the dialog path
					// leads to onActivityResult here.
					if (exchangePrize.getPrizeType() == 0
							|| exchangePrize.getPrizeType() == 1) {
						Intent intent = new Intent(this, AddInfoActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("flag", 1);
						intent.putExtra("exchangePrize", exchangePrize);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this, DialogActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("state", 1);
						intent.putExtra("flag", 2);
						// changeType 0 marks a points exchange; the card branch sends 1 along with
						// the number of cards.
						intent.putExtra("changeType", 0);// 积分兑换
						intent.putExtra("integral", exchangePrize.getIntegral());// 积分
						startActivityForResult(intent, 3);
					}
				} else {
					mToast = ToastUtils.showToast(mToast,
							"您的积分不足,签到抽奖可获得更多积分", this);
				}
				break;
			case 2:
				mToast = ToastUtils.showToast(mToast, "活动已结束,请期待下次活动",this);
				break;
			default:
				break;
			}
			break;
		case R.id.prizeDetail_cardExchange_iv:
			//判断所需卡片是否都已集齐
			switch (PrizeExchangeActivity.activityState) {
			case 0:
				mToast = ToastUtils.showToast(mToast, "活动未开始,请耐心等待", this);
				break;
			case 1:
				if (WelcomeActivity.USER == null) {
					mToast = ToastUtils.showToast(mToast, "请先返回登录", this);
					break;
				}
				// The loop stops at the first card with no entry or a zero count; for example, ids
				// "a,b" with counts a=2 and b=0 give isok false and the "not collected" toast.
				cardIdsSplit = exchangePrize.getCardIds().split(",");
				cardsNum = cardIdsSplit.length;
				isok = true;
				for (int i = 0; i < cardsNum; i++) {
					if (PrizeExchangeActivity.cardMap.get(cardIdsSplit[i]) == null
							|| PrizeExchangeActivity.cardMap.get(cardIdsSplit[i]) == 0) {
						isok = false;
						break;
					} else {
						isok = true;
					}
				}
				if (isok) {
					if (exchangePrize.getPrizeType() == 0
							|| exchangePrize.getPrizeType() == 1) {
						Intent intent = new Intent(this, AddInfoActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("flag", 1);
						intent.putExtra("exchangePrize", exchangePrize);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this,
								DialogActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("state", 1);
						intent.putExtra("flag", 2);
						intent.putExtra("changeType", 1);
						intent.putExtra("cards", exchangePrize.getCardIds().split(",").length);
						startActivityForResult(intent, 3);
					}
				} else {
					mToast = ToastUtils.showToast(mToast, "卡片还未集齐", this);
				}
				break;
			case 2:
				mToast = ToastUtils.showToast(mToast, "活动已结束,请期待下次活动", this);
				break;
			default:
				break;
			}
			break;
		// The popup is built on the first tap and reused after that; the mask is shown on every
		// tap and hidden again by the popup's dismiss listener.
		case R.id.commonTitle_share_iv:
			if (exchangePrize != null) {
				if (popupWindow == null) {
					ShowPopupWindow();
				} else {
					popupWindow.showAtLocation(parentV, Gravity.BOTTOM
							| Gravity.RIGHT, 0, 0);
				}
				maskV.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Built on the first confirmed exchange and reused for later ones in this activity, so its
	 * values reflect the user and prize at that first time.
	 */
	private HashMap<String, String> exchangeMap;

	/**
	 * 对话框Activity返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("兑换返回");
		switch (requestCode) {
			case 3://兑换接口
				// Only request code 3 with result code 4 sends the exchange; any other result,
				// such as a cancelled dialog, does nothing.
				if(resultCode == 4){
					System.out.println("兑换进入");
					if(exchangeMap == null){
						exchangeMap = new HashMap<String, String>();

						// Address, contact and points fields are sent empty, because this path
						// covers prizes that skip AddInfoActivity.
						exchangeMap.put("CARDIDS", exchangePrize.getCardIds());
						exchangeMap.put("USERID", WelcomeActivity.USER.getUserId());
						exchangeMap.put("PRIZEEXCHANGEID", exchangePrize.getPrizeExchangeId());
						exchangeMap.put("PRIZENAME", exchangePrize.getPrizeName());
						exchangeMap.put("INTEGRAL", "");
						exchangeMap.put("TYPE", Integer.toString(exchangePrize.getType()));
						exchangeMap.put("PRIZETYPE", Integer.toString(exchangePrize.getPrizeType()));
						exchangeMap.put("PROVINCE", "");
						exchangeMap.put("CITY", "");
						exchangeMap.put("DISTRICT", "");
						exchangeMap.put("ADDRESS", "");
						exchangeMap.put("CONTENT", "");
						exchangeMap.put("USERNAME", WelcomeActivity.USER.getName());
						exchangeMap.put("TEL", "");
					}
					// The request is tagged 1, so its reply arrives in updateUI, or in
					// updateUINoData when there is no data, with what 1.
					getData(this, ApiUrls.buildUrl("prizeExchange_setPrizeExchange"), exchangeMap, 1, true);
				}
				
                break;
        }
	}
	
	@Override
	protected void updateUI(int what, String msg) {
		super.updateUI(what, msg);

		// The reply is parsed as ReturnData before the switch, whatever the value of what.
		ReturnData returnData = JSON.parseObject(msg, ReturnData.class);
		switch (what) {
		case 1:
			switch (returnData.getRETURN_CODE()) {
			// "0001" is the success code; for example, if cardNum is 10 and 3 cards were used, it
			// becomes 7, and each used card's count drops by one.
			case "0001":
				PrizeExchangeActivity.cardNum = PrizeExchangeActivity.cardNum - cardsNum;
				if (cardIdsSplit != null) {
					for (int i = 0; i < cardIdsSplit.length; i++) {
						Integer num = PrizeExchangeActivity.cardMap
								.get(cardIdsSplit[i]);
						PrizeExchangeActivity.cardMap.put(cardIdsSplit[i], num - 1);
					}
				}
				// Points are deducted locally only for points prizes, which keeps the balance
				// check in onClick current without a reload.
				if (exchangePrize.getType() == 0) {// 积分
					WelcomeActivity.USER.setIntegral(WelcomeActivity.USER.getIntegral() - exchangePrize.getIntegral());
				}
				mToast = ToastUtils.showToast(mToast, "兑换成功,返回卡牌库查看", this);
				break;
			default:
				// Any other return code counts as a failure and is printed for debugging.
				mToast = ToastUtils.showToast(mToast, "兑换失败，请重试", this);
				System.out.println("RETURN_CODE():"
						+ returnData.getRETURN_CODE());
			}
			break;
		}
	}


	@Override
	protected void updateUINoData(int what) {
		super.updateUINoData(what);
		switch (what) {
		case 1:
			// A request tagged 1 that came back with no data is reported as a failed exchange.
			mToast = ToastUtils.showToast(mToast, "兑换失败，请重试",this);
			break;
		}
	}


	//--------------------- 分享 ---------------------------
	PopupWindow popupWindow;
	private View parentV;
	View maskV;

	/**
	 * Builds the share popup, shows it at the bottom right of parentV and wires each share row;
	 * later taps reuse the same popup.
	 */
	private void ShowPopupWindow() {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.share_popupwindow, null);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable, together with focusable and outside touchable, lets outside taps
		// and the back key dismiss the popup on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		// Every way of closing the popup, whether cancel, an outside tap or back, runs this
		// listener, which hides the mask again.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});

		contentView.findViewById(R.id.sharePopup_cancel_tv)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		// 微信分享
		contentView.findViewById(R.id.sharePopup_weixin_ll)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each share sends a title made from a fixed prefix and the prize name,
						// the summary, the image URL (the getImage endpoint plus the image
						// address) and a link to the prize page by exchange id.
						ShareUtils.shareToWechatPlain(PrizeDetailsActivity.this,
								"集卡牌积分免费送" + exchangePrize.getPrizeName(), exchangePrize.getSummary(),
								ApiUrls.buildUrl("getImage")+exchangePrize.getImgAddress(),
								ApiUrls.buildUrl("prizeExchange_getPrizeExchangeWithHtml") + "?PRIZEEXCHANGEID="
										+ exchangePrize.getPrizeExchangeId());
					}
				});

		// 朋友圈
		contentView.findViewById(R.id.sharePopup_pengyouquan_ll)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareUtils.shareToWechatMomentsPlain(
								PrizeDetailsActivity.this, "集卡牌积分免费送"
										+ exchangePrize.getPrizeName(),
								exchangePrize.getSummary(), ApiUrls.buildUrl("getImage") + exchangePrize.getImgAddress(), ApiUrls.buildUrl("prizeExchange_getPrizeExchangeWithHtml") + "?PRIZEEXCHANGEID="
										+ exchangePrize.getPrizeExchangeId());
					}
				});
		// 微博
		contentView.findViewById(R.id.sharePopup_weibo_ll)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The Weibo call takes no separate summary or link, so the page link is
						// added to the end of the text.
						ShareUtils.shareToWeibo(
								PrizeDetailsActivity.this, "集卡牌积分免费送"
										+ exchangePrize.getPrizeName()+ApiUrls.buildUrl("prizeExchange_getPrizeExchangeWithHtml") + "?PRIZEEXCHANGEID="
										+ exchangePrize.getPrizeExchangeId(), ApiUrls.buildUrl("getImage") + exchangePrize.getImgAddress());
						System.out.println(ApiUrls.buildUrl("getImage") + exchangePrize.getImgAddress());
					}
				});
		// qq
		contentView.findViewById(R.id.sharePopup_qq_ll)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareUtils.shareToQqPlain(PrizeDetailsActivity.this,
								"集卡牌积分免费送" + exchangePrize.getPrizeName(), exchangePrize.getSummary(),
								ApiUrls.buildUrl("getImage") + exchangePrize.getImgAddress(),
								ApiUrls.buildUrl("prizeExchange_getPrizeExchangeWithHtml") + "?PRIZEEXCHANGEID="
										+ exchangePrize.getPrizeExchangeId());
					}
				});

		// 空间
		contentView.findViewById(R.id.sharePopup_kongjian_ll)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareUtils.shareToQzonePlain(PrizeDetailsActivity.this, "集卡牌积分免费送" + exchangePrize.getPrizeName(),
								exchangePrize.getSummary(), ApiUrls.buildUrl("getImage") + exchangePrize.getImgAddress(), ApiUrls.buildUrl("prizeExchange_getPrizeExchangeWithHtml") + "?PRIZEEXCHANGEID="
										+ exchangePrize.getPrizeExchangeId());
					}
				});

	}
	
	@Override
	protected void onDestroy() {
		// The toast is cancelled so it does not stay on screen after the page is gone.
		super.onDestroy();
		if (mToast!=null) {
			mToast.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page timing starts here and ends in onPause, so the two calls must stay paired.
		MobclickAgent.onPageStart("奖品详情");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("奖品详情");
		MobclickAgent.onPause(this);
	}


	/**
	 * 卡片适配器
	 */
	private class CardAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Only set as an adapter after cardIds is filled, so it is never null here.
			return cardIds.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled: a new item inflates the layout and stores its holder in the tag,
			// and a reused item takes the holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(PrizeDetailsActivity.this).inflate(R.layout.item_prizedetails_card, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}

		/**
		 * Caches an item's image, count label and mask so getView needs no repeated view lookups.
		 */
		private class ViewHolder {

			//图片
			private ImageView card_image;
			//数量
			private TextView cardNum_text;
			private View maskV;

			public ViewHolder(View contentView){
				// 实例化控件
				card_image = (ImageView) contentView.findViewById(R.id.itemPrizeDetailsCard_image);
				cardNum_text = (TextView) contentView.findViewById(R.id.itemPrizeDetailsCard_cardNum_text);
				maskV = contentView.findViewById(R.id.itemPrizeDetailsCard_maskV);
				
			}

			/**
			 * 加载赋值
			 */
			private void initView(int position){//获取卡片图片
				// An index past the end of the image list leaves the image view as it is.
				if (position < cardImg.length) {//异常字段处理
                    DownloadPicUtils.getCardPic(cardImg[position], card_image);
				}

				// A missing map, a missing entry or a zero count hides the number and shows the
				// mask; for example, a count of 2 shows "2" with no mask.
				if(PrizeExchangeActivity.cardMap != null){
					Integer num = PrizeExchangeActivity.cardMap.get(cardIds[position]);
					if(num== null || num == 0){
						cardNum_text.setVisibility(View.GONE);
						maskV.setVisibility(View.VISIBLE);
					} else {
						cardNum_text.setText(num.toString());
						cardNum_text.setVisibility(View.VISIBLE);
						maskV.setVisibility(View.GONE);
					}
				} else {
					cardNum_text.setVisibility(View.GONE);
					maskV.setVisibility(View.VISIBLE);
				}
			}

		}

	}

}
