/*
 * Binds a phone number and a password to the logged-in user in two server round trips. The
 * send-code button validates the number and requests a code as request type 1. updateUI keeps the
 * code from the response and starts a 90-second countdown that blocks resending. The OK button
 * then checks the typed code against the kept one and checks the password length. It sends the
 * number, user id and MD5-signed password as request type 2. On success the new number is written
 * into WelcomeActivity.USER and saved locally.
 */
package com.app.skzq.activity;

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
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.Localxml;
import com.app.skzq.util.Md5Utils;
import com.app.skzq.util.PhoneNumberValidator;
import com.app.skzq.util.ToastUtils;

import java.util.HashMap;

public class BindingTelActivity extends CommonActivity implements View.OnClickListener{

	private EditText  number_edit,code_edit;
	private Button sendCode_btn;    //发送验证码
	
	/**
	 * Each map is created on first use and reused, and each request overwrites its keys.
	 */
	private HashMap<String,String> codeMap,bindMap;
	private Toast mToast;
	/**
	 * number is the phone number captured when the code was requested, and code is the value the
	 * server returned for it; both stay set across button presses.
	 */
	private String number,code;
	private TimeCount timer;
	
	 EditText password_edit;
     ImageView clearPassword_iv;
     private ImageView passwordVisibility_iv;
     /**
      * Kept current by the TextWatcher below; it stays null until the field is first edited.
      */
     String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bindingtel);
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		commonTitle_title_tv.setText("绑定");
		
		number_edit = (EditText)findViewById(R.id.bindingTel_number_edit);
		sendCode_btn = (Button)findViewById(R.id.bindingTel_sendCode_btn);
		code_edit = (EditText)findViewById(R.id.bindingTel_code_edit);
		
		password_edit = (EditText) findViewById (R.id.bindingTel_password_edit);
		clearPassword_iv = (ImageView) findViewById (R.id.bindingTel_clearPassword_iv);
		passwordVisibility_iv = (ImageView) findViewById (R.id.bindingTel_passwordVisibility_iv);
		findViewById (R.id.bindingTel_ok_btn).setOnClickListener(this);
		// Tag 0 means the password is masked and 1 means it is shown; onClick flips it.
		passwordVisibility_iv.setTag(0);
		passwordVisibility_iv.setOnClickListener(this);
		
		sendCode_btn.setOnClickListener(this);
		clearPassword_iv.setOnClickListener(this);
		
		password_edit.addTextChangedListener (new TextWatcher() {
	         @Override
	         public void onTextChanged (CharSequence s, int start, int before, int count) {

	         }
	         @Override
	         public void beforeTextChanged (CharSequence s, int start, int count, int after) {

	         }
	         @Override
	         public void afterTextChanged (Editable s) {
	            // The clear button is visible only while the field holds text.
	            password = password_edit.getText ().toString ();
	            if (password.length () > 0)
	            	clearPassword_iv.setVisibility(View.VISIBLE);
	            else
	            	clearPassword_iv.setVisibility(View.INVISIBLE);
	         }
	      });
	}
	
	@Override
	protected void updateUI(int requestType, String response) {
		super.updateUI(requestType, response);
		ReturnData returnData;
		switch (requestType) {
		case 1://获取验证码
			 returnData = JSON.parseObject(response, ReturnData.class);
			// RETURN_CODE is turned into a string so it can be matched against these four-digit
			// codes.
			switch (String.valueOf(returnData.getRETURN_CODE())) {
			case "0001":
				// The returned code is stored so the OK button can compare it with the typed one.
				code = returnData.getDATA();
				// One timer is created and then restarted on later sends: 90,000 ms in total, with
				// a tick each second.
				if(timer==null)
					timer = new TimeCount(1000*90, 1000);//设置时间
				timer.start();
				mToast = ToastUtils.show(mToast, "发送成功", BindingTelActivity.this);
				break;
				
			case "0003":
				mToast = ToastUtils.show(mToast, "号码已注册,无法绑定", BindingTelActivity.this);
                break;
                
			case "0004":
				mToast = ToastUtils.show(mToast, "手机号不正确", BindingTelActivity.this);
				break;

			default:
				mToast = ToastUtils.show(mToast, "发送失败,请重试", BindingTelActivity.this);
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
				break;
			}
			break;
			
		case 2://绑定手机号
			 returnData = JSON.parseObject(response, ReturnData.class);
			switch (String.valueOf(returnData.getRETURN_CODE())) {
			case "0001":
				mToast = ToastUtils.show(mToast, "绑定成功", BindingTelActivity.this);
				// Uses number from the send-code step, not the current text of the edit field.
				WelcomeActivity.USER.setTel(number);
				// The whole user object is reserialized and saved under the key user, so the new
				// number persists.
				Localxml.save(BindingTelActivity.this, "user", JSON.toJSONString(WelcomeActivity.USER));
				MainPersonalActivity.UpdatePersonal = true;
				finish();
				break;
				
			case "0003":
				mToast = ToastUtils.show(mToast, "号码已注册,无法绑定", BindingTelActivity.this);
				break;
				
			case "0004":
				mToast = ToastUtils.show(mToast, "手机号不正确", BindingTelActivity.this);
				break;

			default:
				mToast = ToastUtils.show(mToast, "绑定失败", BindingTelActivity.this);
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
				break;
			}
			break;
		}
	}
	
	@Override
	protected void updateUINoData(int requestType) {
		super.updateUINoData(requestType);
		// Any request type that returns no data gets the same network-error toast.
		mToast = ToastUtils.show(mToast, "网络出现异常,请重试", BindingTelActivity.this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindingTel_sendCode_btn://发送验证码
			// Clearing first means a failed or invalid request leaves the OK button refusing until
			// a new code arrives.
			code = null;//旧验证码只对原号码有效
			number = number_edit.getText().toString();
			// isEmpty is checked first, so an empty field never reaches the validator.
			if(number.isEmpty() || !PhoneNumberValidator.isPhoneNumber(number)){
				mToast = ToastUtils.show(mToast, "请填写正确手机号", BindingTelActivity.this);
			}else{
				if(codeMap==null){
					codeMap = new HashMap<String,String>();		
	    		}
				codeMap.put("TEL", number);
				getData(BindingTelActivity.this, ApiUrls.buildUrl("user_getCode"), codeMap, 1, true);
			}
			break;
			
		case R.id.bindingTel_clearPassword_iv:
			password_edit.setText("");
			break;

		case R.id.bindingTel_passwordVisibility_iv:
			int inputType = (Integer) passwordVisibility_iv.getTag();
			if(inputType==0){
				passwordVisibility_iv.setImageResource(R.drawable.login_password_visible);
				password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance ());
				passwordVisibility_iv.setTag(1);
			}else{
				passwordVisibility_iv.setImageResource(R.drawable.login_password_invisible);
				password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordVisibility_iv.setTag(0);
			}
			// Moving the cursor to the end after switching the transformation keeps it after the
			// last character.
			if (password_edit.getText () != null)
				  password_edit.setSelection (password_edit.getText ().length ());
			break;
			
		case R.id.bindingTel_ok_btn://绑定
			// code is null until a send succeeds, and it is cleared again whenever a new send
			// starts.
			if(code == null ){
				mToast = ToastUtils.show(mToast, "请先发送验证码", BindingTelActivity.this);
				break;
			}
			String c = code_edit.getText().toString();
			if(c.equals(code)){//验证码正确
				// Even with the correct code, a password under six characters, or one never typed,
				// still blocks the request.
				if(password == null || password.length()<6){
					mToast = ToastUtils.show(mToast, "密码长度不得小于6位!", BindingTelActivity.this);
					break;
				}
				if(bindMap==null){
					bindMap = new HashMap<String,String>();		
	    		}
				bindMap.put("TEL", number);
				bindMap.put("USERID", WelcomeActivity.USER.getUserId());
				// Only the MD5-signed form of the password is sent.
				bindMap.put("PASSWORD", Md5Utils.md5Sign(password));
				getData(BindingTelActivity.this, ApiUrls.buildUrl("user_bindTel"), bindMap, 2, true);	
			}else{
				mToast = ToastUtils.show(mToast, "请输入正确验证码", BindingTelActivity.this);
			}
			break;
		default:
			break;
		}
	}
	
	/* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

		@Override
        public void onFinish() {// 计时完毕时触发
            // Restores the larger text and re-enables the button once the 90 seconds run out.
            sendCode_btn.setTextSize(18);
            sendCode_btn.setText("重新验证");
            sendCode_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            sendCode_btn.setTextSize(16);
            // Shows whole seconds left, truncated: at 45,300 ms the button reads 45S followed by
            // the label.
            sendCode_btn.setText(millisUntilFinished/1000 + "S后重新验证");
            // Setting clickable to false on every tick keeps resending blocked for the whole
            // countdown.
            sendCode_btn.setClickable(false);
            
        }
    }
	
}
