/*
 * Shows a confirm-style dialog whose message and button labels depend on the "flag" extra: 1 is a
 * draw result, 2 is a points or card exchange, and 3 is an information submission. onCreate and
 * initView store flag and state in fields so onClick can act on them. With flag 1, OK opens the
 * draw record screen; flags 2 and 3 finish with a result code; cancel just finishes.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.skzq.R;

public class DialogActivity extends Activity implements View.OnClickListener{

	/**
	 * Defaults to 0 when the extra is absent, which matches no case, so the labels stay as the
	 * layout sets them and OK does nothing.
	 */
	private int flag;
	private Intent intent;
	/**
	 * Read only for flag 2; on OK, state 1 returns result code 4 and state 2 returns 2, and any
	 * other value leaves the dialog open.
	 */
	private int state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		//点击窗口之外无法取消
		setFinishOnTouchOutside(false);
		
		intent=getIntent();
		flag=intent.getIntExtra("flag",0);
		
		initView();
	}

	private void initView() {
		TextView msg_text=(TextView) findViewById(R.id.dialogActivity_msg_text);
		Button ok_btn=(Button) findViewById(R.id.dialogActivity_ok_btn);
		Button cancel_btn=(Button) findViewById(R.id.dialogActivity_cancel_btn);
		
		switch (flag) {
		//恭喜用户抽到了
		case 1:
			msg_text.setText("恭喜您抽到了 "+intent.getStringExtra("name")+"!");
			ok_btn.setText("查看奖品");
			cancel_btn.setText("知道了");
			break;
		//积分/卡牌兑换确认
		case 2:
			// Any changeType other than 0 or 1 leaves the message text unchanged.
			int changeType=intent.getIntExtra("changeType",-1);
			state=intent.getIntExtra("state",-1);
			if(changeType==0){
				msg_text.setText("将扣除 "+intent.getIntExtra("integral",-1)+" 积分,是否兑换?");
			}else if(changeType==1){
				msg_text.setText("将扣除 "+intent.getIntExtra("cards",-1)+" 张卡牌,是否兑换?");
			}
			ok_btn.setText("确认");
			cancel_btn.setText("取消");
			break;
		//提交信息确认
		case 3:
			msg_text.setText("信息提交后不可更改,是否确认提交?");
			ok_btn.setText("确认");
			cancel_btn.setText("取消");
			break;
		}
		ok_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogActivity_ok_btn:
			Intent intent;
			switch (flag) {
			case 1:
				// Needs LuckyDrawActivity.instance and its sign to be set; REORDER_TO_FRONT brings
				// an existing RecordDrawActivity forward instead of stacking a new one.
				intent=new Intent(this,RecordDrawActivity.class).putExtra("userid", WelcomeActivity.USER.getUserId()).putExtra("signid", LuckyDrawActivity.instance.sign.getSignId());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				System.out.println(111);
				break;
			case 2:
				if(state==1){
					setResult(4,new Intent(this,PrizeDetailsActivity.class));
					System.out.println("我要兑换了");
					finish();
				}else if(state==2){
					//返回结果码2
					setResult(2,new Intent(this,AddInfoActivity.class));
					finish();
				}
				break;
			case 3:
				//返回结果码3:确认提交
				setResult(3,new Intent(this,AddInfoActivity.class));
				finish();
				break;
			}
			break;
		case R.id.dialogActivity_cancel_btn:
			finish();
			break;
		}
	}

}
