/*
 * Final step of the forgotten-password flow: takes the phone number passed as TEL, asks for a new
 * password twice, and posts it to user_updatePassword. onClick checks that both fields are filled
 * and equal, creates the LoadingDialog and calls UpdatePassword with the value from
 * Md5Utils.md5Sign. The network callbacks then post messages to handler. Message 0 dismisses the
 * dialog; message 1 closes the earlier login and retrieve screens and opens LoginActivity with the
 * number.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RetrieveEnterPasswordActivity extends Activity implements View.OnClickListener{
	private EditText password_edit;
	private EditText confirmPassword_edit;
	LoadingDialog dialog;
	/**
	 * Phone number from the TEL extra; it is both sent with the update and handed to LoginActivity
	 * as the number extra.
	 */
	String number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_enterpassword);
		
		number=getIntent().getStringExtra("TEL");
		
		initView();
		
	}
	private void initView() {
		ImageView return_image=(ImageView) findViewById(R.id.retrieveEnterPassword_return_image);
		Button complete_button=(Button) findViewById(R.id.retrieveEnterPassword_complete_button);
		
		password_edit=(EditText) findViewById(R.id.retrieveEnterPassword_password_edit);
		confirmPassword_edit=(EditText) findViewById(R.id.retrieveEnterPassword_confirmPassword_edit);
		
		complete_button.setOnClickListener(this);
		return_image.setOnClickListener(this);
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case 1:
				// Closes the earlier screens of the flow through their static instance fields,
				// each checked for null, before starting a new LoginActivity.
				if(LoginActivity.instance!=null){
					LoginActivity.instance.finish();
				}
				if(RetrievePasswordActivity.instance!=null){
					RetrievePasswordActivity.instance.finish();
				}
				Intent intent=new Intent(RetrieveEnterPasswordActivity.this, LoginActivity.class);
				intent.putExtra("number", number);
				startActivity(intent);
				
				finish();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 修改密码
	 */
	private void UpdatePassword(String password){
		AjaxParams params = new AjaxParams();
		params.put("TEL", number);	
		params.put("PASSWORD", password);	
		HttpUtils.http().post(ApiUrls.buildUrl("user_updatePassword"), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData data=JSON.parseObject(t.toString(),ReturnData.class);
				// Only 0001 counts as success; every other code dismisses the dialog, shows the
				// retry toast and logs the code, leaving the user on this screen.
				switch (data.getRETURN_CODE()) {
				case "0001":
					handler.sendEmptyMessage(0);
					Toast.makeText(RetrieveEnterPasswordActivity.this, "修改成功,请重新登录", Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(1);
					break;
				default:
					handler.sendEmptyMessage(0);
					Toast.makeText(RetrieveEnterPasswordActivity.this, "修改失败,请重试", Toast.LENGTH_SHORT).show();
					System.out.println("RETURN_CODE():"+data.getRETURN_CODE());
					break;
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(0);
				Toast.makeText(RetrieveEnterPasswordActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();
				
				System.out.println("errorNo:"+errorNo);
			}
		});

	}
	@Override
	public void onClick(View ve) {
		switch (ve.getId()) {
		case R.id.retrieveEnterPassword_return_image:
			finish();
			break;
		case R.id.retrieveEnterPassword_complete_button:
			String password=password_edit.getText().toString();
			String confirmPassword=confirmPassword_edit.getText().toString();
			// Empty fields are rejected first, then a mismatch; for example "abc" and "abd" gives
			// the mismatch toast, and only two equal, filled values send a request.
			if(!password.isEmpty()&&!confirmPassword.isEmpty()){
				if(password.equals(confirmPassword)){
					dialog=new LoadingDialog(this);
					UpdatePassword(Md5Utils.md5Sign(password));
				}else{
					Toast.makeText(this, "两次密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请正确填写密码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("忘记密码-重置密码");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码-重置密码");
		MobclickAgent.onPause(this);
	}
}
