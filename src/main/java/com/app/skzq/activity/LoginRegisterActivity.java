/*
 * Entry screen that offers password login, registration, and sign-in through ShareSDK with Sina
 * Weibo, WeChat or QQ. A platform button stores a type code and starts authorization with this
 * activity as listener. The listener callbacks post messages through UIHandler to handleMessage,
 * which shows toasts and, for message 100, sends the platform's user id and name to
 * ThirdPartyLogin. On success the user is stored and other screens are finished or refreshed. When
 * the response's THIRDPARTY is 0 and the platform gave an icon URL, DownloadPic fetches the image
 * on a worker thread and SetImgAddress uploads it; each success path ends by opening
 * MainHomeActivity and finishing this screen.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.AppStore;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.Localxml;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.LoadingDialog;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginRegisterActivity extends Activity implements Handler.Callback,
		View.OnClickListener, PlatformActionListener {
	public static LoginRegisterActivity instance = null;
	/**
	 * Avatar URL captured in onComplete and read later by DownloadPic on its worker thread.
	 */
	String imageUrl;
	/**
	 * The what codes handled in handleMessage; the value 100 is used as a literal for the case
	 * that carries the platform user id and name.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Platform code sent as TYPE and saved as logintype: 1 for QQ, 2 for WeChat, 3 for Sina Weibo.
	 * onClick sets it before authorize.
	 */
	public String type;
	LoadingDialog dialog;
	Toast mToast;
	/**
	 * Platform user id, set from message 100, sent as NUMBER and saved under "number".
	 */
	String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginregister);
		instance = this;
		// Initialized here, before any platform lookup in onClick.
		ShareSDK.initSDK(this);
		initView();
	}

	private void initView() {
		findViewById(R.id.loginregister_return_image).setOnClickListener(this);
		findViewById(R.id.loginregister_login_button).setOnClickListener(this);
		findViewById(R.id.loginregister_register_button).setOnClickListener(
				this);
		findViewById(R.id.loginRegister_sina_ll).setOnClickListener(this);
		findViewById(R.id.loginRegister_weChat_ll).setOnClickListener(this);
		findViewById(R.id.loginRegister_qq_ll).setOnClickListener(this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

		// ACTION_USER_INFOR only leads to toasts through login(). Any other completed action
		// carries the platform's id and name on to the server login as message 100.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);

			login(platform.getName(), platform.getDb().getUserId(), res);
		} else {
			// The id, name and icon are read from platform.getDb() while the callback runs.
			Message msg = new Message();
			msg.what = 100;
			imageUrl = platform.getDb().getUserIcon();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("id", platform.getDb().getUserId());
			hashMap.put("name", platform.getDb().getUserName());
			msg.obj = hashMap;
			UIHandler.sendMessage(msg, this);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
	}

	/**
	 * Posts MSG_LOGIN with the platform name, so handleMessage can show which account is signing
	 * in.
	 */
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Returns false for every message.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND:
			System.out.println("-------MSG_USERID_FOUND-------");
			break;
		case MSG_LOGIN:
			Toast.makeText(this, String.format("使用%s帐号登录中…", msg.obj),
					Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_CANCEL:
			Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_ERROR:
			Toast.makeText(this, "认证错误", Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_COMPLETE:
			Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT)
					.show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
			break;
		// Creates the dialog that each ThirdPartyLogin outcome dismisses, and sets number before
		// the request reads it.
		case 100:
			dialog = new LoadingDialog(this);
			HashMap<String, String> map = (HashMap<String, String>) msg.obj;
			number = map.get("id");
			ThirdPartyLogin(map.get("name"));
			break;
		}
		return false;
	}

	/**
	 * Needs type and number set first; onClick and message 100 do this. DEVICETYPE is fixed at "0"
	 * and CHANNEL comes from AppStore.channel.
	 */
	private void ThirdPartyLogin(String name) {
		AjaxParams params = new AjaxParams();
		params.put("TYPE", type);
		params.put("NUMBER", number);
		params.put("LATITUDE", WelcomeActivity.latitude);
		params.put("LONGITUDE", WelcomeActivity.longitude);
		params.put("PROVINCE", WelcomeActivity.province);
		params.put("CITY", WelcomeActivity.city);
		params.put("DISTRICT", WelcomeActivity.district);
		params.put("DEVICETYPE", "0");
		params.put("NAME", name);
		params.put("CHANNEL", AppStore.channel);
		HttpUtils.http().post(
				ApiUrls.buildUrl("user_thirdPartyLoginWithChannel"), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						ReturnData returnData = JSON.parseObject(t.toString(),
								ReturnData.class);
						if (returnData.getRETURN_CODE() != null) {
							switch (returnData.getRETURN_CODE()) {
							// Only 0001 counts as success; any other code is logged and shows the
							// 登录失败 toast.
							case "0001":
								TUser user = JSON.parseObject(
										returnData.getDATA(), TUser.class);
								WelcomeActivity.USER = user;
								Localxml.save(LoginRegisterActivity.this,
										"logintype", type);
								Localxml.save(LoginRegisterActivity.this,
										"number", number);
								// Taken here so that DownloadPic can send the uploaded photo under
								// this user's id.
								String userId = user.getUserId();
								Localxml.save(LoginRegisterActivity.this,
										"user", returnData.getDATA());
								Localxml.save(LoginRegisterActivity.this,
										"keyword", user.getKeyword());
								if (GuessDetailsActivity.instance != null) {
									GuessDetailsActivity.instance.finish();
								}

								if (LuckyDrawActivity.instance != null) {
									LuckyDrawActivity.instance.finish();
								}

								if (MainHomeActivity.instance != null) {
									MainHomeActivity.instance.refresh();
								}

								if (PrizeExchangeActivity.instance != null) {
									PrizeExchangeActivity.instance.finish();
								}

								MainPersonalActivity.UpdatePersonal = true;
								// The avatar path runs only when THIRDPARTY is 0 and imageUrl is
								// non-empty. Both other cases dismiss the dialog and go straight
								// home, with the same log line.
								if (returnData.getTHIRDPARTY() == 0) {
									if (imageUrl != null && !imageUrl.isEmpty()) {
										DownloadPic(userId);
									} else {
										dialog.dismiss();
										System.out.println("第三方登录无头像");
										Intent newIntent = new Intent(
												LoginRegisterActivity.this,
												MainHomeActivity.class);
										newIntent
												.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(newIntent);
										LoginRegisterActivity.this.finish();
									}
								} else {
									dialog.dismiss();
									System.out.println("第三方登录无头像");
									Intent newIntent = new Intent(
											LoginRegisterActivity.this,
											MainHomeActivity.class);
									newIntent
											.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(newIntent);
									LoginRegisterActivity.this.finish();
								}
								break;
							default:
								dialog.dismiss();
								mToast = ToastUtils.showToast(mToast, "登录失败",
										LoginRegisterActivity.this);
								System.out.println("RETURN_CODE():"
										+ returnData.getRETURN_CODE());
								break;
							}
						} else {
							dialog.dismiss();
							mToast = ToastUtils.showToast(mToast, "登录失败",
									LoginRegisterActivity.this);
							System.out.println("RETURN_CODE():null");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						mToast = ToastUtils.showToast(mToast, "登录失败",
								LoginRegisterActivity.this);
						System.out.println("errorNo:" + errorNo);
					}
				});
	}

	/**
	 * Fetches the avatar on a new thread. The image is decoded to a Bitmap and re-encoded as JPEG
	 * at quality 100 into memory, so PHOTO is always sent as JPEG bytes whatever format the
	 * platform served. Any exception lands in the catch and goes home without uploading, including
	 * the one compress throws when decodeStream returns null for a body it cannot decode.
	 */
	final void DownloadPic(final String userId) {
		/* 开启一个新的线程 */
		new Thread() {
			public void run() {
				try {
					/* 下载图片 */
					URL url = new URL(imageUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					Bitmap mBitmap = BitmapFactory.decodeStream(is);
					is.close();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					InputStream newInput = new ByteArrayInputStream(
							baos.toByteArray());
					SetImgAddress(userId, newInput);
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					Intent newIntent = new Intent(LoginRegisterActivity.this,
							MainHomeActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(newIntent);
					LoginRegisterActivity.this.finish();
				}
			}
		}.start();
	}

	/**
	 * Posts the photo under USERID to uploadImage. The return code is only logged, and both
	 * success and failure dismiss the dialog and open home, so the upload's result never blocks
	 * entering the app.
	 */
	final void SetImgAddress(String userId, InputStream newInput) {

		AjaxParams params = new AjaxParams();
		params.put("USERID", userId);
		params.put("PHOTO", newInput);
		HttpUtils.http().post(ApiUrls.buildUrl("uploadImage"), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						ReturnData mReturnData = JSON.parseObject(t.toString(),
								ReturnData.class);
						dialog.dismiss();
						if (mReturnData.getRETURN_CODE() != null) {
							System.out.println("RETURN_CODE():"
									+ mReturnData.getRETURN_CODE());
						} else {
							System.out.println("RETURN_CODE():null");
						}
						Intent newIntent = new Intent(
								LoginRegisterActivity.this,
								MainHomeActivity.class);
						newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(newIntent);
						LoginRegisterActivity.this.finish();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						System.out.println("errorNo:" + errorNo);
						Intent newIntent = new Intent(
								LoginRegisterActivity.this,
								MainHomeActivity.class);
						newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(newIntent);
						LoginRegisterActivity.this.finish();
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.loginregister_return_image:
			finish();
			break;
		case R.id.loginregister_login_button:
			startActivity(new Intent(LoginRegisterActivity.this,
					LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.loginregister_register_button:
			startActivity(new Intent(LoginRegisterActivity.this,
					RegisterFirstStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		// Sina and WeChat use SSOSetting(true), QQ uses false. Each button sets type before
		// authorize, so the code is in place when the callback reaches ThirdPartyLogin.
		case R.id.loginRegister_sina_ll:
			type = "3";
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			sina.SSOSetting(true);
			sina.setPlatformActionListener(LoginRegisterActivity.this);
			sina.authorize();
			break;
		case R.id.loginRegister_weChat_ll:
			type = "2";
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.SSOSetting(true);
			wechat.setPlatformActionListener(this);
			wechat.authorize();
			break;
		case R.id.loginRegister_qq_ll:
			type = "1";
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.SSOSetting(false);
			qq.setPlatformActionListener(this);
			qq.authorize();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking under 登录首页, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("登录首页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录首页");
		MobclickAgent.onPause(this);
	}
}
