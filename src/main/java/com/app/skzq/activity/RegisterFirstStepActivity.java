/*
 * Collects the phone number, verification code and password for the first registration step. The
 * send button validates the number, remembers it, and posts it to the code endpoint. A successful
 * reply stores the returned code and starts a 90-second countdown that keeps the send button
 * disabled. The next-step button compares the typed code with the stored one, checks the password,
 * and passes the remembered number and the hashed password to the second step. Two image views
 * keep their toggle state in their view tags.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.Md5Utils;
import com.app.skzq.util.PhoneNumberValidator;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 注册第一页，填写手机号码\密码页
 * 
 */
public class RegisterFirstStepActivity extends Activity implements
		View.OnClickListener {
	private EditText number_edit;
	private EditText verificationCode_edit;
	EditText password_edit;
	ImageView clearPassword_image;
	private ImageView passwordVisible_image;
	private ImageView userAgreement_image;
	private Button send_button;
	private Button nextStep_button;

	/**
	 * The number captured when a code was last requested; the next step sends this value even if
	 * the field was edited afterwards.
	 */
	private String number;

	Toast mToast;

	/**
	 * The code returned by the server for the current number; null means no successful send yet.
	 */
	String verificationCode;

	TimeCount timer;
	LoadingDialog dialog;

	/**
	 * Assigned on every onCreate, so it points at the most recently created instance.
	 */
	public static RegisterFirstStepActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_firststep);
		instance = this;
		initView();
	}

	private void initView() {
		nextStep_button = (Button) findViewById(R.id.registerFirst_nextStep_button);
		userAgreement_image = (ImageView) findViewById(R.id.registerFirst_userAgreement_image);
		send_button = (Button) findViewById(R.id.registerFirst_send_button);
		number_edit = (EditText) findViewById(R.id.registerFirst_number_edit);
		verificationCode_edit = (EditText) findViewById(R.id.registerFirst_verificationCode_edit);
		password_edit = (EditText) findViewById(R.id.registerFirst_password_edit);
		clearPassword_image = (ImageView) findViewById(R.id.registerFirst_clearPassword_image);
		passwordVisible_image = (ImageView) findViewById(R.id.registerFirst_passwordVisible_image);

		findViewById(R.id.registerFirst_return_image).setOnClickListener(this);
		clearPassword_image.setOnClickListener(this);
		passwordVisible_image.setOnClickListener(this);
		userAgreement_image.setOnClickListener(this);
		nextStep_button.setOnClickListener(this);
		send_button.setOnClickListener(this);

		// Tag 0 means the password is masked. Agreement tag 1 means agreed, so the first tap
		// unchecks it and disables the next button.
		passwordVisible_image.setTag(0);
		userAgreement_image.setTag(1);

		password_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown and clickable only while the password is non-empty.
				// INVISIBLE keeps its layout space.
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
	 * 获取验证码
	 */
	private void GetCode() {
		// Requires dialog to be set beforehand, because both callbacks dismiss it; onClick creates
		// it just before calling.
		AjaxParams params = new AjaxParams();
		params.put("TEL", number);
		HttpUtils.http().post(ApiUrls.buildUrl("user_getCode"), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData returnData = JSON.parseObject(t.toString(),
						ReturnData.class);
				dialog.dismiss();

				// Checked first because a switch on a null String throws NullPointerException.
				if (returnData.getRETURN_CODE() != null) {
					switch (returnData.getRETURN_CODE()) {
					case "0001":
						verificationCode = returnData.getDATA().toString();

						// The timer is created once and restarted on later successful sends. The
						// send button stays unclickable while it runs, so it cannot be restarted
						// mid-count.
						if (timer == null) {
							timer = new TimeCount(1000 * 90, 1000);
						}
						timer.start();

						mToast = ToastUtils.showToast(mToast, "发送成功", RegisterFirstStepActivity.this);
						break;
					case "0002":
						mToast = ToastUtils.showToast(mToast, "无此用户,请先注册", RegisterFirstStepActivity.this);
						break;
					case "0003":
						mToast = ToastUtils.showToast(mToast, "号码已注册,重置密码请点击'找回密码'", RegisterFirstStepActivity.this);
						break;
					case "0004":
						mToast = ToastUtils.showToast(mToast, "手机号不正确", RegisterFirstStepActivity.this);
						break;

					default:
						mToast = ToastUtils.showToast(mToast, "发送失败,请重试", RegisterFirstStepActivity.this);
						System.out.println("RETURN_CODE():"
								+ returnData.getRETURN_CODE());
						break;
					}
				} else {
					mToast = ToastUtils.showToast(mToast, "发送失败,请重试", RegisterFirstStepActivity.this);
					System.out.println("RETURN_CODE():" + "null");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				mToast = ToastUtils.showToast(mToast, "发送失败,请重试", RegisterFirstStepActivity.this);
				System.out.println("errorNo:" + errorNo);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.registerFirst_return_image:
			finish();
			break;
		case R.id.registerFirst_send_button:
			verificationCode = null;// 旧验证码只对原号码有效
			// The number is read at send time and is what the next step later forwards.
			number = number_edit.getText().toString();
			if (number.isEmpty()
					|| !PhoneNumberValidator.isPhoneNumber(number)) {
				mToast = ToastUtils.showToast(mToast, "请输入正确手机号码", this);
			} else {
				dialog = new LoadingDialog(this);
				GetCode();
			}
			break;

		case R.id.registerFirst_passwordVisible_image:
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
			// Switching the transformation method can move the cursor, so it is put back at the
			// end of the text.
			if (password_edit.getText() != null) {
				password_edit.setSelection(password_edit.getText().length());
			}
			break;
		case R.id.registerFirst_clearPassword_image:
			password_edit.setText("");
			break;
		case R.id.registerFirst_userAgreement_image:
			if ((int) userAgreement_image.getTag() == 0) {
				userAgreement_image
						.setImageResource(R.drawable.register_selected);
				nextStep_button
						.setBackgroundResource(R.drawable.click_login);
				// Clickability of the next button follows the agreement toggle, so its onClick
				// runs only while the agreement is checked.
				nextStep_button.setClickable(true);
				userAgreement_image.setTag(1);
			} else {
				userAgreement_image
						.setImageResource(R.drawable.register_unchecked);
				nextStep_button
						.setBackgroundResource(R.drawable.register_complete_noclick);
				nextStep_button.setClickable(false);
				userAgreement_image.setTag(0);
			}
			break;

		case R.id.registerFirst_nextStep_button:
			// Checks run in order: a code was received, the typed code matches, the password is
			// not empty, and it has at least 6 characters.
			if (verificationCode == null) {
				mToast = ToastUtils.showToast(mToast, "您还没有发送验证码", this);
			} else {
				if (verificationCode_edit.getText().toString().equals(verificationCode)) {
					String password = password_edit.getText().toString();
					if (password.isEmpty()) {
						mToast = ToastUtils.showToast(mToast, "请输入密码", this);
					} else {
						if (password.length() < 6) {
							mToast = ToastUtils.showToast(mToast, "密码长度不得小于六位!",this);
						} else {
							intent = new Intent(this,
									RegisterSecondStepActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("number", number);
							// Only the hash from Md5Utils.md5Sign goes to the second step; the
							// plain password is not put in the intent.
							intent.putExtra("password",
									Md5Utils.md5Sign(password));
							startActivity(intent);
						}
					}
				} else {
					mToast = ToastUtils.showToast(mToast, "您输入的验证码不正确", this);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from updating the button after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册-第一步");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册-第一步");
		MobclickAgent.onPause(this);
	}

	/**
	 * 定时器
	 * 
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The text is smaller while the countdown label is shown. Example: 45500 ms left shows
			// 45 (integer division), and 18 is restored in onFinish.
			send_button.setTextSize(16);
			send_button.setText(millisUntilFinished / 1000 + "S后重新验证");
			send_button.setClickable(false);
		}

		@Override
		public void onFinish() {
			send_button.setTextSize(18);
			send_button.setText("重新验证");
			send_button.setClickable(true);
		}
	}

}
