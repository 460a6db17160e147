/*
 * Lets the user fill in or view contact and delivery details for a prize, with the form chosen by
 * the integer "flag" extra: 1 exchanges a prize offer, 2 completes a prize the user already holds,
 * 3 records details for a guessing win. initView shows one of three field groups and wires the
 * submit button, which checks input, fills the shared exchangeMap and then opens DialogActivity
 * for confirmation or sends the request itself. Confirmation results come back through
 * onActivityResult, which sends the exchange (state 1) or guessing (state 3) request. updateUI and
 * updateUINoData then handle each reply by the same state number.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.bean.TUserPrize;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 完善或浏览中奖信息页
 * 
 */
public class AddInfoActivity extends CommonActivity {

	private Button submit_btn;// 提交按钮
	// 地区
	private TextView region_tv;
	// 基本信息
	EditText address_et;
	EditText number_et;
	EditText name_et;
	EditText note_et;
	// 虚拟奖控件
	EditText virtualName_edit;
	EditText virtualNum_edit;
	// 竞猜中奖控件
	EditText winName_et;
	EditText winNum_et;
	EditText winAlipay_et;

	TPrizeExchange ep;
	HashMap<String, String> exchangeMap;
	/**
	 * Filled in initView only when a flag 1 offer has type 1 (card); it is the comma-separated
	 * card id list from ep.
	 */
	String cardID = "";// 兑换卡号
	/**
	 * Raw "province-city-district" text from the region picker; it stays empty until a region is
	 * picked, so the physical-prize check rejects submission until then.
	 */
	String region = "";
	String address = "";
	String province = "";
	String city = "";
	String note = "";
	String district = "";

	String number;
	String name;

	String winNum;
	String winAlipay;
	String winName;

	/**
	 * Set to -1 when the extra is missing, in which case no field group is shown and the submit
	 * button does nothing.
	 */
	int flag;// 哪个进来的
	private Intent intent;
	Toast toast;
	TUserPrize up;
	/**
	 * Null or empty puts case 3 into view-only mode.
	 */
	private String uGuessId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addwininfo);
		super.onCreate(savedInstanceState);

		intent = getIntent();
		flag = intent.getIntExtra("flag", -1);
		initView();
	}

	/**
	 * When true, submit in case 3 only closes the page; set in initView for view-only mode and
	 * after a successful state 3 reply.
	 */
	boolean winBtnState = false;// 提交按钮是否已变为返回

	private void initView() {
		findViewById(R.id.addInfo_top).setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("完善信息");
		LinearLayout virtual_linear = (LinearLayout) findViewById(R.id.addInfo_virtual_linear);
		virtualName_edit = (EditText) findViewById(R.id.addInfo_virtualNmae_edit);
		virtualNum_edit = (EditText) findViewById(R.id.addInfo_virtualNum_edit);

		LinearLayout reality_linear = (LinearLayout) findViewById(R.id.addInfo_reality_linear);
		region_tv = (TextView) findViewById(R.id.addInfoReality_region_tv);
		address_et = (EditText) findViewById(R.id.addInfoReality_address_et);
		number_et = (EditText) findViewById(R.id.addInfoReality_number_et);
		name_et = (EditText) findViewById(R.id.addInfoReality_name_et);
		note_et = (EditText) findViewById(R.id.addInfoReality_note_et);

		LinearLayout win_linear = (LinearLayout) findViewById(R.id.addInfo_win_linear);
		winName_et = (EditText) findViewById(R.id.addInfo_winName_et);
		winNum_et = (EditText) findViewById(R.id.addInfo_winNum_et);
		winAlipay_et = (EditText) findViewById(R.id.addInfo_winAlipay_et);

		submit_btn = (Button) findViewById(R.id.addInfo_submit_btn);
		// At most one field group becomes visible; a prize type other than 0 or 1 shows none.
		switch (flag) {
		case 1:// 1用户兑换奖励进来的
			ep = (TPrizeExchange) intent.getSerializableExtra("exchangePrize");
			if (ep.getPrizeType() == 0) {// 实物
				reality_linear.setVisibility(View.VISIBLE);
			} else if (ep.getPrizeType() == 1) {// 虚拟物品
				virtual_linear.setVisibility(View.VISIBLE);
			}
			if (ep.getType() == 1) {// 卡
				cardID = ep.getCardIds();
			}
			break;

		case 2:// 2用户自己的兑奖进来的
			up = (TUserPrize) intent.getSerializableExtra("userPrize");
			if (up.getType() == 0) {// 实物
				reality_linear.setVisibility(View.VISIBLE);
			} else if (up.getType() == 1) {// 虚拟物品
				virtual_linear.setVisibility(View.VISIBLE);
			}
			break;

		case 3:// 3竞猜结果页的完善信息
			uGuessId = intent.getStringExtra("uGuessId");
			// No guess id means details already exist, so the fields are filled from the extras,
			// locked, and the button becomes "返回".
			if (uGuessId == null || uGuessId.isEmpty()) {
				winBtnState = true;
				submit_btn.setText("返回");
				String name = intent.getStringExtra("name");
				String tel = intent.getStringExtra("tel");
				String alipay = intent.getStringExtra("alipay");
				winName_et.setText(name);
				winAlipay_et.setText(alipay);
				winNum_et.setText(tel);
				winName_et.setEnabled(false);
				winAlipay_et.setEnabled(false);
				winNum_et.setEnabled(false);
			}
			win_linear.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		region_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddInfoActivity.this, DialogRegionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Request code 1 pairs with result code 1 in onActivityResult, which reads the
				// "region" extra.
				startActivityForResult(intent, 1);
			}
		});

		// 完成按钮
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (flag) {
				case 1:// 1用户兑换奖励进来的
					if (ep.getPrizeType() == 0) {// 实物
						address = address_et.getText().toString();
						number = number_et.getText().toString();
						name = name_et.getText().toString();
						note = note_et.getText().toString();
						// region is checked too, so a picked region is required even though it is
						// not typed into an EditText.
						if (region == null || region.isEmpty() || address == null || address.isEmpty() || number == null || number.isEmpty() || name == null || name.isEmpty()) {
							toast = ToastUtils.showToast(toast, "除'备注'外,其他均为必填项", AddInfoActivity.this);
						} else {
							// The map is built once and reused, so a second tap overwrites the
							// same keys instead of starting over.
							if (exchangeMap == null)
								GetExchange();
							exchangeMap.put("PROVINCE", province);
							exchangeMap.put("CITY", city);
							exchangeMap.put("DISTRICT", district);
							exchangeMap.put("ADDRESS", address);
							exchangeMap.put("USERNAME", name);
							exchangeMap.put("TEL", number);
							if (note != null && !note.isEmpty()) {
								exchangeMap.put("CONTENT", note);
							}
							// 跳转到对话框,传相关数据
							Intent intent = new Intent(AddInfoActivity.this, DialogActivity.class);
							intent.putExtra("state", 2);// 实物中次级标记
							intent.putExtra("flag", 2);// 对话框状态
							intent.putExtra("changeType", ep.getType());
							// changeType lets the dialog tell points from cards; for points the
							// cost is sent both in the map and to the dialog.
							if (ep.getType() == 0) {// 德分,把德分请求数加入exchangeMap,弹窗数值要改变所以要把德分值传对话框
								exchangeMap.put("INTEGRAL", Integer.toString(ep.getIntegral()));
								intent.putExtra("integral", ep.getIntegral());
							} else if (ep.getType() == 1) {// 卡

								exchangeMap.put("CARDIDS", ep.getCardIds());// 所有卡id
								exchangeMap.put("CARDIMGADDRESS", ep.getCardImgAddress());
								// The dialog gets the card count, e.g. "4,7,9" splits into 3.
								intent.putExtra("cards", ep.getCardIds().split(",").length);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							// Request code 2; DialogActivity answers with result code 2 to
							// confirm, and onActivityResult then sends the exchange.
							startActivityForResult(intent, 2);
						}
					} else if (ep.getPrizeType() == 1) {// 虚拟物品
						name = virtualName_edit.getText().toString();
						number = virtualNum_edit.getText().toString();
						if (number == null || number.isEmpty() || name == null || name.isEmpty()) {
							toast = ToastUtils.showToast(toast, "信息未补充完整", AddInfoActivity.this);
						} else {
							if (exchangeMap == null)
								GetExchange();
							exchangeMap.put("USERNAME", name);
							exchangeMap.put("TEL", number);
							// 跳转到对话框,传相关数据
							Intent intent = new Intent(AddInfoActivity.this, DialogActivity.class);
							intent.putExtra("state", 2);// 虚拟物品中次级标记
							intent.putExtra("flag", 2);// 对话框状态
							intent.putExtra("changeType", ep.getType());
							if (ep.getType() == 0) {// 德分
								// 把德分请求数加入exchangeMap
								exchangeMap.put("INTEGRAL", Integer.toString(ep.getIntegral()));
								intent.putExtra("integral", ep.getIntegral());// 弹窗数值要改变所以要把德分值传对话框
							} else if (ep.getType() == 1) {// 卡

								// cardID was copied from ep.getCardIds() in initView for card
								// offers, so it holds the same list as the physical branch sends.
								exchangeMap.put("CARDIDS", cardID);// 所有卡id
								exchangeMap.put("CARDIMGADDRESS", ep.getCardImgAddress());
								intent.putExtra("cards", ep.getCardIds().split(",").length);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(intent, 2);
						}
					}
					break;

				case 2:// 2用户自己的兑奖进来的中奖信息
					if (up.getType() == 0) {// 实物
						address = address_et.getText().toString();
						number = number_et.getText().toString();
						name = name_et.getText().toString();
						note = note_et.getText().toString();
						if (region == null || region.isEmpty() || address == null || address.isEmpty() || number == null || number.isEmpty() || name == null || name.isEmpty()) {
							toast = ToastUtils.showToast(toast, "除'备注'外,其他均为必填项", AddInfoActivity.this);
						} else {
							// Completing an owned prize uses a map keyed by USERPRIZEID instead of
							// the exchange map.
							if (exchangeMap == null)
								DrawAddInfo();
							exchangeMap.put("PROVINCE", province);
							exchangeMap.put("CITY", city);
							exchangeMap.put("DISTRICT", district);
							exchangeMap.put("ADDRESS", address);
							exchangeMap.put("USERNAME", name);
							exchangeMap.put("TEL", number);
							if (note != null && !note.isEmpty()) {
								exchangeMap.put("CONTENT", note);
							}
							// 请求完善信息
							getData(AddInfoActivity.this, ApiUrls.buildUrl("sign_updateUserPrize"), exchangeMap, 2, true);
						}
					} else if (up.getType() == 1) {// 虚拟物品
						name = virtualName_edit.getText().toString();
						number = virtualNum_edit.getText().toString();
						if (number == null || number.isEmpty() || name == null || name.isEmpty()) {
							toast = ToastUtils.showToast(toast, "信息未补充完整", AddInfoActivity.this);
						} else {
							if (exchangeMap == null)
								DrawAddInfo();
							exchangeMap.put("TEL", number);
							exchangeMap.put("USERNAME", name);
							// 请求完善信息
							getData(AddInfoActivity.this, ApiUrls.buildUrl("sign_updateUserPrize"), exchangeMap, 2, true);
						}
					}
					break;

				case 3:// 来自竞猜结果页的来的完善中奖信息

					if (winBtnState) {//返回
						finish();
					} else {//完善信息
						winName = winName_et.getText().toString();
						winNum = winNum_et.getText().toString();
						winAlipay = winAlipay_et.getText().toString();
						// getText().toString() does not return null, so only emptiness is checked
						// here.
						if (winName.isEmpty() || winNum.isEmpty() || winAlipay.isEmpty()) {
							toast = ToastUtils.showToast(toast, "您还有信息未填写", AddInfoActivity.this);
						} else {
							Intent intent = new Intent(AddInfoActivity.this, DialogActivity.class);
							intent.putExtra("flag", 3);// 数据核对弹窗
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							// Result code 3 from this dialog makes onActivityResult send the
							// guessing update.
							startActivityForResult(intent, 2);
						}
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void updateUI(int state, String result) {
		super.updateUI(state, result);
		// Every state reads RETURN_CODE from the parsed reply, and "0001" is treated as success.
		ReturnData data = JSON.parseObject(result, ReturnData.class);
		switch (state) {
		case 1:// 兑换请求后跳转到订单详情页
			if (data.getRETURN_CODE().equals("0001")) {// 成功
				if (ep.getPrizeType() == 0) {// 实物
					if (ep.getType() == 0) {// 德分
						// 修改德分数据
						WelcomeActivity.USER.setIntegral(WelcomeActivity.USER.getIntegral() - ep.getIntegral());
					} else if (ep.getType() == 1) {// 卡
						String[] cardIds = ep.getCardIds().split(",");
						for (int i = 0; i < cardIds.length; i++) {
							// Each listed card's count in the shared map drops by one, e.g. "4,7"
							// lowers both card 4 and card 7; an id listed twice is lowered twice.
							PrizeExchangeActivity.cardMap.put(cardIds[i], PrizeExchangeActivity.cardMap.get(cardIds[i]) - 1);
						}
					}
					Intent intent = new Intent(this, OrderRealityDetailsActivity.class);// 跳转到实物订单
					intent.putExtra("exchangePrize", ep);
					intent.putExtra("region", region);
					intent.putExtra("note", note);
					// The filled map is passed on so the order page can show the submitted
					// details.
					intent.putExtra("exchangeMap", exchangeMap);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				} else if (ep.getPrizeType() == 1) {// 虚拟物品
					if (ep.getType() == 0) {// 德分
						// 修改德分数据
						WelcomeActivity.USER.setIntegral(WelcomeActivity.USER.getIntegral() - ep.getIntegral());
					} else if (ep.getType() == 1) {// 卡
						String[] cardIds = ep.getCardIds().split(",");
						for (int i = 0; i < cardIds.length; i++) {
							PrizeExchangeActivity.cardMap.put(cardIds[i], PrizeExchangeActivity.cardMap.get(cardIds[i]) - 1);
						}
					}
					Intent intent = new Intent(this, OrderVirtualDetailsActivity.class);// 跳转到虚拟物订单
					intent.putExtra("exchangePrize", ep);
					intent.putExtra("num", number);
					intent.putExtra("name", name);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				}
			} else {// 失败
				toast = ToastUtils.showToast(toast, "兑换失败,请重试", this);
				System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
			}
			break;
		case 2:// 完善地址接口后成功跳转到订单详情页
			if (data.getRETURN_CODE().equals("0001")) {// 完善成功
				Intent intent;
				if (up.getType() == 0) {// 实物
					intent = new Intent(this, OrderRealityDetailsActivity.class);// 跳转到实物详情
					intent.putExtra("userPrize", up);
					intent.putExtra("num", number);
					intent.putExtra("name", name);
					intent.putExtra("region", region);
					intent.putExtra("address", address);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					// The static instance of the prize list page is closed as well, so back does
					// not return to it.
					RecordDrawActivity.instance.finish();// 摧毁兑奖页
					finish();// 摧毁当前页

				} else if (up.getType() == 1) {// 虚拟物品
					intent = new Intent(this, OrderVirtualDetailsActivity.class);// 跳转到虚拟物品详情
					intent.putExtra("userPrize", up);
					intent.putExtra("num", number);
					intent.putExtra("name", name);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					RecordDrawActivity.instance.finish();// 摧毁兑奖页
					finish();// 摧毁当前页
				}
			} else {// 完善失败
				toast = ToastUtils.showToast(toast, "完善信息失败,请重试", this);
				System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
			}
			break;
		case 3:// 完善中奖信息后跳转
			switch (data.getRETURN_CODE()) {
			case "0001":
				// On success the form locks and the button turns into "返回", matching the view-only
				// mode set in initView.
				winName_et.setEnabled(false);
				winNum_et.setEnabled(false);
				winAlipay_et.setEnabled(false);
				winBtnState = true;
				submit_btn.setText("返回");
				// The guessing detail and result pages are closed through their static instances.
				GuessDetailsActivity.instance.finish();
				GuessResultActivity.instance.finish();
				toast = ToastUtils.showToast(toast, "完善信息成功", this);
				break;
			default:
				toast = ToastUtils.showToast(toast, "完善信息失败,请重试", this);
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateUINoData(int state) {
		super.updateUINoData(state);
		// 请求失败
		switch (state) {
		case 1:// 兑换请求
			toast = ToastUtils.showToast(toast, "兑换失败,请重试", this);
			break;
		case 2:// 完善地址接口
			toast = ToastUtils.showToast(toast, "完善信息失败,请重试", this);
			break;
		case 3:// 完善中奖信息
			toast = ToastUtils.showToast(toast, "完善信息失败,请重试", this);
			break;
		default:
			break;
		}
	}

	// 准备兑奖接口Map
	final void GetExchange() {
		exchangeMap = new HashMap<String, String>();
		exchangeMap.put("INTEGRAL", Integer.toString(ep.getIntegral()));
		exchangeMap.put("USERID", WelcomeActivity.USER.getUserId());
		exchangeMap.put("CARDIDS", "");
		exchangeMap.put("PRIZEEXCHANGEID", ep.getPrizeExchangeId());
		exchangeMap.put("PRIZENAME", ep.getPrizeName());
		exchangeMap.put("TYPE", Integer.toString(ep.getType()));
		exchangeMap.put("PRIZETYPE", Integer.toString(ep.getPrizeType()));
		exchangeMap.put("PROVINCE", "");
		exchangeMap.put("CITY", "");
		exchangeMap.put("DISTRICT", "");
		exchangeMap.put("ADDRESS", "");
		exchangeMap.put("CONTENT", "");
		exchangeMap.put("FINDID", MainFoundActivity.mall.getFindId());
		exchangeMap.put("IMGADDRESS", ep.getImgAddress());// 商品图片地址
		exchangeMap.put("CARDIMGADDRESS", "");// 虚拟物品卡图片地址

	}

	// 准备完善地址兑奖接口Map
	final void DrawAddInfo() {
		exchangeMap = new HashMap<String, String>();
		exchangeMap.put("USERPRIZEID", up.getUserPrizeId());
		exchangeMap.put("PROVINCE", "");
		exchangeMap.put("CITY", "");
		exchangeMap.put("DISTRICT", "");
		exchangeMap.put("ADDRESS", "");
		exchangeMap.put("CONTENT", "");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {// 地址
			region = data.getStringExtra("region");
			if (region != null && !region.isEmpty()) {
				region_tv.setText(region);
				// "A-B-C" gives province A, city B, district C; a shorter string throws out of
				// bounds, which is caught, so "A-B" sets province and city but keeps the previous
				// district.
				String[] strs = region.split("-");
				try {
					province = strs[0];
					city = strs[1];
					district = strs[2];
				} catch (Exception e) {
					System.out.println("完善信息-省市区下标越界");
					e.printStackTrace();
				}
			}
		} else if (requestCode == 2) {// 对话框体返回
			switch (resultCode) {
			case 2:// 弹窗核对页点击确定后
				// 回调要兑奖则请求
				getData(this, ApiUrls.buildUrl("prizeExchange_setPrizeExchange"), exchangeMap, 1, true);
				break;
			case 3:// 弹窗核对页点击确定后
				// In flag 3 the map is made here on first confirmation, keyed by the guess id;
				// later confirmations reuse it.
				if (exchangeMap == null) {
					exchangeMap = new HashMap<String, String>();
					exchangeMap.put("USERGUESSINGID", uGuessId);
					exchangeMap.put("ADDRESS", "");
				}
				// The key is spelled "ALIPLY" in the request.
				exchangeMap.put("ALIPLY", winAlipay);
				exchangeMap.put("USERNAME", winName);
				exchangeMap.put("TEL", winNum);
				// 请求完善信息
				getData(this, ApiUrls.buildUrl("guessing_updateUserGuessing"), exchangeMap, 3, true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the last toast stops it from staying on screen after the page is gone.
		if (toast != null)
			toast.cancel();
	}
	 @Override
	 public void onResume() {
		    super.onResume();
		    // The page name passed here matches the one passed to onPageEnd in onPause, so Umeng
		    // pairs the start and end.
		    MobclickAgent.onPageStart("中奖-完善信息"); //统计页面
		    MobclickAgent.onResume(this);
		}
	 @Override
	 public void onPause() {
		    super.onPause();
		    MobclickAgent.onPageEnd("中奖-完善信息");
		    MobclickAgent.onPause(this);
		}
}
