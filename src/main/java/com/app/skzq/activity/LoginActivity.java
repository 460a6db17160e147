/*
 * Signs a user in with phone number and password. onClick checks that both boxes are filled,
 * hashes the password with Md5Utils.md5Sign and calls Login. Login posts the number, the hash and
 * the location values held in WelcomeActivity's static fields to the user_login endpoint. On
 * return code 0001 the parsed TUser becomes WelcomeActivity.USER, the credentials and user JSON
 * are saved through Localxml, the home screen is brought forward, and other screens reached
 * through their static instance fields are finished or refreshed. Every other outcome dismisses
 * the loading dialog and shows a toast.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.Localxml;
import com.app.skzq.util.Md5Utils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends Activity implements View.OnClickListener {
	private ImageView passwordVisible_image;
	public static LoginActivity instance = null;
	EditText phoneNumber_edit, password_edit;
	ImageView clearNumber_image, clearPassword_image;
	LoadingDialog dialog;
	/**
	 * Filled from the inputs on each login tap and read by Login and its callback; passwordMd5
	 * holds the hashed form, which is both sent and saved under "password".
	 */
	String phoneNumber, passwordMd5;
	/**
	 * Passed to and returned from each ToastUtils.showToast call, so one Toast object is carried
	 * from call to call.
	 */
	Toast mToast;
	/**
	 * Phone number from the launching intent's "number" extra; it fills the number box only when
	 * it is non-empty.
	 */
	private String intentNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		intentNumber = getIntent().getStringExtra("number");
		initView();
	}

	private void initView() {
		phoneNumber_edit = (EditText) findViewById(R.id.login_phoneNumber_edit);
		password_edit = (EditText) findViewById(R.id.login_password_edit);
		clearNumber_image = (ImageView) findViewById(R.id.login_clearNumber_image);
		clearPassword_image = (ImageView) findViewById(R.id.login_clearPassword_image);
		passwordVisible_image = (ImageView) findViewById(R.id.login_passwordVisible_image);
		findViewById(R.id.login_return_image).setOnClickListener(this);
		findViewById(R.id.login_retrievePassword_text).setOnClickListener(this);
		findViewById(R.id.login_login_button).setOnClickListener(this);
		passwordVisible_image.setOnClickListener(this);
		clearNumber_image.setOnClickListener(this);
		clearPassword_image.setOnClickListener(this);
		// Tag 0 means the password is masked and 1 means it is shown. onClick casts the tag back
		// to int, so it must stay an Integer.
		passwordVisible_image.setTag(0);

		if (intentNumber != null && !intentNumber.isEmpty()) {
			phoneNumber_edit.setText(intentNumber);
		}

		// The number box is filled from intentNumber before this watcher is added, so that first
		// fill does not change the clear button; only later edits do.
		phoneNumber_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (phoneNumber_edit.getText().toString().length() > 0) {
					clearNumber_image.setVisibility(View.VISIBLE);
					clearNumber_image.setClickable(true);
				} else {
					clearNumber_image.setVisibility(View.INVISIBLE);
					clearNumber_image.setClickable(false);
				}
			}
		});

		// Same rule for the password box: its clear button is visible and clickable only while the
		// box has text.
		password_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (password_edit.getText().toString().length() > 0) {
					clearPassword_image.setVisibility(View.VISIBLE);
					clearPassword_image.setClickable(true);
				} else {
					clearPassword_image.setVisibility(View.INVISIBLE);
					clearPassword_image.setClickable(false);
				}
			}
		});
	}

	/**
	 * Reads phoneNumber and passwordMd5, which onClick assigns just before the call. The location
	 * values are whatever WelcomeActivity's static fields hold at call time.
	 */
	private void Login() {
		AjaxParams params = new AjaxParams();
		params.put("TEL", phoneNumber);
		params.put("PASSWORD", passwordMd5);
		params.put("LATITUDE", WelcomeActivity.latitude);
		params.put("LONGITUDE", WelcomeActivity.longitude);
		params.put("PROVINCE", WelcomeActivity.province);
		params.put("CITY", WelcomeActivity.city);
		params.put("DISTRICT", WelcomeActivity.district);

		HttpUtils.http().post(ApiUrls.buildUrl("user_login"), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						ReturnData mReturnData = JSON.parseObject(t.toString(),
								ReturnData.class);
						// A body that parses but has no RETURN_CODE takes the generic retry toast
						// in the else branch.
						if (mReturnData.getRETURN_CODE() != null) {
							switch (mReturnData.getRETURN_CODE()) {
							// Success: DATA is parsed into TUser and also saved raw under "user".
							// A logintype of "0" marks password login, set apart from the 1/2/3
							// codes that LoginRegisterActivity saves for platform sign-in.
							case "0001":// 登陆成功
								TUser user = JSON.parseObject(
										mReturnData.getDATA(), TUser.class);
								WelcomeActivity.USER = user;

								Localxml.save(LoginActivity.this, "logintype",
										"0");
								Localxml.save(LoginActivity.this, "number",
										phoneNumber);
								Localxml.save(LoginActivity.this, "password",
										passwordMd5);
								Localxml.save(LoginActivity.this, "user",
										mReturnData.getDATA());
								Localxml.save(LoginActivity.this, "keyword",
										user.getKeyword());
								Intent intent = new Intent(LoginActivity.this,
										MainHomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								dialog.dismiss();
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								// Other screens are reached through their static instance fields,
								// each null-checked because none of them has to exist at this
								// point.
								if (LoginRegisterActivity.instance != null) {
									LoginRegisterActivity.instance.finish();
								}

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
								LoginActivity.this.finish();
								break;
							// 0002 and 1001 get their own toasts; any other code is logged and
							// shows the retry toast.
							case "0002":
								dialog.dismiss();
								mToast = ToastUtils.showToast(mToast, "无此用户,请先注册",
										LoginActivity.this);
								break;
							case "1001"://密码错误
								dialog.dismiss();
								mToast = ToastUtils.showToast(mToast, "账号密码不匹配",
										LoginActivity.this);
								break;
							default:
								dialog.dismiss();
								mToast = ToastUtils.showToast(mToast, "登录失败,请重试",
										LoginActivity.this);
								System.out.println("RETURN_CODE():"
										+ mReturnData.getRETURN_CODE());
								break;
							}
						} else {
							dialog.dismiss();
							mToast = ToastUtils.showToast(mToast, "登录失败,请重试",
									LoginActivity.this);
							System.out.println("RETURN_CODE():null");
						}
					}

					// Transport or HTTP failure: errorNo is only logged, and the user sees the
					// same retry toast.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						mToast = ToastUtils.showToast(mToast, "登录失败,请重试",
								LoginActivity.this);
						System.out.println("errorNo:" + errorNo);
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_return_image:
			finish();
			break;
		case R.id.login_clearNumber_image:
			phoneNumber_edit.setText("");
			break;
		case R.id.login_passwordVisible_image:
			// Tag 0 switches to plain text with HideReturnsTransformationMethod and sets tag 1.
			// Any other tag masks the text again and sets tag 0.
			if ((int) passwordVisible_image.getTag() == 0) {
				passwordVisible_image
						.setImageResource(R.drawable.login_password_visible);
				password_edit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				passwordVisible_image.setTag(1);
			} else {
				passwordVisible_image
						.setImageResource(R.drawable.login_password_invisible);
				password_edit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				passwordVisible_image.setTag(0);
			}
			// Puts the caret back at the end of the text after the display mode changes.
			if (password_edit.getText() != null)
				password_edit.setSelection(password_edit.getText().length());
			break;
		case R.id.login_clearPassword_image:
			password_edit.setText("");
			break;
		case R.id.login_login_button:
			phoneNumber = phoneNumber_edit.getText().toString();
			String password = password_edit.getText().toString();
			// Both boxes must be non-empty; the number gets no other check. The dialog is created
			// before Login because every callback branch dismisses it.
			if (!phoneNumber.isEmpty() && !password.isEmpty()) {
				dialog = new LoadingDialog(this);
				passwordMd5 = Md5Utils.md5Sign(password);
				Login();
			} else {
				mToast = ToastUtils.showToast(mToast, "账号密码不能为空", LoginActivity.this);
			}
			break;
		case R.id.login_retrievePassword_text:
			startActivity(new Intent(LoginActivity.this,
					RetrievePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking under the page name 登录, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("登录");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录");
		MobclickAgent.onPause(this);
	}
}
