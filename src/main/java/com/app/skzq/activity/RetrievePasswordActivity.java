/*
 * First step of the forgotten-password flow: sends a phone number to updatePassWordGetCode and
 * keeps the code returned in the reply. It opens RetrieveEnterPasswordActivity once the typed code
 * matches that code. The send button checks the number with PhoneNumberValidator, creates the
 * LoadingDialog and calls Replenish. Replenish's callbacks dismiss the dialog through handler and
 * start TimeCount, which locks the button for 90 seconds. The static instance field lets the next
 * screen finish this one after the password is changed.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.app.skzq.util.PhoneNumberValidator;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RetrievePasswordActivity extends Activity implements View.OnClickListener{

	private EditText number_edit;//手机号
	private EditText verificationCode_edit;//验证码
	private Button send_button;
	
	/**
	 * Set on every send click, before validation, and passed as TEL to the next screen, so it
	 * always holds the number from the most recent send click.
	 */
	private String number;
	private Toast mToast;
	TimeCount timer;//发送验证码计时器
	LoadingDialog dialog;
	public static RetrievePasswordActivity instance=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		instance=this;
		initView();
	}

	private void initView() {

		Button nextStep_button=(Button) findViewById(R.id.retrievePassword_nextStep_button);
		ImageView return_image=(ImageView) findViewById(R.id.retrievePassword_return_image);
		
		number_edit=(EditText) findViewById(R.id.retrievePassword_number_edit);
		verificationCode_edit=(EditText) findViewById(R.id.retrievePassword_verificationCode_edit);
		send_button=(Button) findViewById(R.id.retrievePassword_send_button);
		
		send_button.setOnClickListener(this);
		nextStep_button.setOnClickListener(this);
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
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Holds the code from the reply's DATA; null means no code has arrived since the last send
	 * click, which the next-step button reports by asking for a code to be sent.
	 */
	String verificationCode=null;
	/**
	 * 重置密码申请
	 */
	private void Replenish(){

		AjaxParams params = new AjaxParams();
		params.put("TEL", number);	
		HttpUtils.http().post(ApiUrls.buildUrl("updatePassWordGetCode"), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData data=JSON.parseObject(t.toString(),ReturnData.class);
				// String.valueOf turns a null code into the text "null", which falls into the
				// default branch.
				switch (String.valueOf(data.getRETURN_CODE())) {
				case "0001":
					verificationCode = data.getDATA().toString();
					handler.sendEmptyMessage(0);
					// The timer is built once and reused on later sends; start begins a new
					// countdown of 90000 ms with a tick every 1000 ms.
					if(timer == null){  
			            timer = new TimeCount(90000, 1000);  
			        }  
			        timer.start(); 
					Toast.makeText(RetrievePasswordActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
					break;

				default:
					handler.sendEmptyMessage(0);
					Toast.makeText(RetrievePasswordActivity.this, "验证码发送失败,请重试", Toast.LENGTH_SHORT).show();
					System.out.println("RETURN_CODE():"+data.getRETURN_CODE());
					break;
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(0);
				Toast.makeText(RetrievePasswordActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();

				System.out.println("errorNo1:"+errorNo);
			}
		});

	}
	@Override
	public void onClick(View ve) {
		switch (ve.getId()) {
		case R.id.retrievePassword_return_image:
			finish();
			break;
		case R.id.retrievePassword_send_button:
			verificationCode=null;//旧验证码只对原号码有效
			number=number_edit.getText().toString();
			if(!number.isEmpty()&&PhoneNumberValidator.isPhoneNumber(number)){
			dialog=new LoadingDialog(this);
			Replenish();
			}else{
				Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.retrievePassword_nextStep_button:
			// If no code has arrived yet, the user is told to send one; if the field matches, the
			// password screen opens with the number; any other text shows the wrong-code toast.
			if(verificationCode==null) {
				// ToastUtils.showToast returns a Toast that is kept in mToast and passed back on
				// the next call.
				mToast = ToastUtils.showToast(mToast, "请发送验证码",RetrievePasswordActivity.this);
			}else if(verificationCode.equals(verificationCode_edit.getText().toString())){
				Intent intent = new Intent(this, RetrieveEnterPasswordActivity.class);
				intent.putExtra("TEL", number);
				startActivity(intent);
			}else{
				Toast.makeText(this, "验证码不正确,请重新输入", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
//注册定时结束操作类
		class TimeCount extends CountDownTimer{  
			public TimeCount(long millisInFuture, long countDownInterval) {  
	            super(millisInFuture, countDownInterval);  
	        }  

			@Override  
	        public void onFinish() {
	        	send_button.setTextSize(18);
	        	send_button.setText("重新验证");  
	        	send_button.setClickable(true);  
	        }  

	        @Override  
	        public void onTick(long millisUntilFinished) {
	        	send_button.setTextSize(16);
		            // Integer division drops the fraction: with 89500 ms left the button reads
		            // 89S.
		            send_button.setText(millisUntilFinished / 1000+"S后重新验证");   
		            send_button.setClickable(false);  
	        }  
	    }    
		@Override
	   protected void onDestroy() {
	        super.onDestroy();
	        // Cancelling stops further ticks from touching send_button after the screen is gone;
	        // timer stays null if no code was ever sent successfully.
	        if (timer!=null) {
				timer.cancel();
			}
	    }
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("忘记密码");
			MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("忘记密码");
			MobclickAgent.onPause(this);
		}
}
