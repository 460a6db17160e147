/*
 * Shows the signed-in user's profile from the shared WelcomeActivity.USER, lets each field be
 * changed, and sends the changes when the screen is left. Nickname, signature and address are
 * edited in InformationEditor2 and the birthday in DialogDateActivity. Their results come back
 * through onActivityResult, which fills the text views and sets updateInfo, while gender is
 * toggled in place. On back, from the title arrow or the key, a set updateInfo makes UpdateUser
 * copy the fields into USER and post them as task 1, whose reply lands in updateUI or
 * updateUINoData; otherwise the screen just closes. A new head image picked in AlbumActivity is
 * uploaded at once by SetImgAddress, outside that flow.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.BitmapCompressor;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.Localxml;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.LoadingDialog;
import com.skzq.user.album.AlbumActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 编辑信息
 */
public class InformationEditorActivity extends CommonActivity implements
		View.OnClickListener {

	/**
	 * Set by any returned edit or gender tap; it decides whether leaving sends the profile or just
	 * finishes. Nothing here resets it to false.
	 */
	boolean updateInfo = false;

	private CircleImageView header_civ;

	private TextView nickname_tv, signature_tv, address_tv,birthday_tv, genderBoy_tv,
			genderGirl_tv;

	/**
	 * gender holds "男" or "女" once known, else the empty string, which is still sent as SEX. date
	 * holds the picker's string only after a new birthday is chosen, so empty means the stored
	 * birthday is kept.
	 */
	private String gender="", date = "";

	 /**
	  * Created in SetImgAddress and dismissed in both upload callbacks.
	  */
	 LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_informationeditor);
		super.onCreate(savedInstanceState);
		// initView uses commonTitle_title_tv and commonTitle_back_iv from CommonActivity, so it
		// runs after super.onCreate.
		initView();
	}

	private void initView() {
		commonTitle_title_tv.setText("编辑资料");
		findViewById(R.id.informationEditor_header_rl).setOnClickListener(this);
		header_civ = (CircleImageView) findViewById(R.id.informationEditor_header_civ);
		nickname_tv = (TextView) findViewById(R.id.informationEditor_nickname_tv);
		signature_tv = (TextView) findViewById(R.id.informationEditor_signature_tv);
		birthday_tv=(TextView) findViewById(R.id.informationEditor_birthday_tv);
		address_tv = (TextView) findViewById(R.id.informationEditor_address_tv);
		genderBoy_tv = (TextView) findViewById(R.id.informationEditor_genderBoy_tv);
		genderGirl_tv = (TextView) findViewById(R.id.informationEditor_genderGirl_tv);

		findViewById(R.id.informationEditor_nickname_rl)
				.setOnClickListener(this);
		findViewById(R.id.informationEditor_signature_rl)
				.setOnClickListener(this);
		findViewById(R.id.informationEditor_address_rl).setOnClickListener(this);
		findViewById(R.id.informationEditor_birthday_rl).setOnClickListener(this);
		findViewById(R.id.informationdeitor_logout_btn).setOnClickListener(this);
		genderBoy_tv.setOnClickListener(this);
		genderGirl_tv.setOnClickListener(this);

		//开始计时
		DownloadPicUtils.START=System.currentTimeMillis();
		
		
		// USER must be non-null here, since every field below is read from it.
		DownloadPicUtils.getUserHeadPortrait(WelcomeActivity.USER.getImgAddress(), header_civ);
		nickname_tv.setText(WelcomeActivity.USER.getName());
		if (WelcomeActivity.USER.getSummary() != null
				&& !WelcomeActivity.USER.getSummary().isEmpty()) {
			signature_tv.setText(WelcomeActivity.USER.getSummary());
		}

		// A null birthday leaves the layout's default text; otherwise DateFormatUtils turns the
		// stored value into display text.
		if (WelcomeActivity.USER.getBirthday() != null) {
			birthday_tv.setText( DateFormatUtils.getDateString(
					WelcomeActivity.USER.getBirthday()));
		}

		if (WelcomeActivity.USER.getAddress() != null
				&& !WelcomeActivity.USER.getAddress().isEmpty()) {
			address_tv.setText(WelcomeActivity.USER.getAddress());
		}

		// Only the exact values "男" and "女" highlight a button and preset gender; any other value
		// leaves both white and gender empty.
		if (WelcomeActivity.USER.getSex() != null
				&& !WelcomeActivity.USER.getSex().isEmpty()) {
			if (WelcomeActivity.USER.getSex().equals("男")) {
				genderBoy_tv.setBackgroundColor(getResources().getColor(
						R.color.main_blue));
				genderGirl_tv.setBackgroundColor(getResources().getColor(
						R.color.white));
				gender = "男";
			} else if (WelcomeActivity.USER.getSex().equals("女")) {
				genderGirl_tv.setBackgroundColor(getResources().getColor(
						R.color.main_blue));
				genderBoy_tv.setBackgroundColor(getResources().getColor(
						R.color.white));
				gender = "女";
			}
		}
		
		
		
		
		
		// The title arrow follows the same rule as the back key in onKeyDown.
		commonTitle_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(updateInfo){
					UpdateUser();
				}else{
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the shared text editor, whose resultCode 1, 2 or 3 echoes the flag
		// sent for nickname, signature or address; 2 is the date picker; 100 is the album.
		switch (requestCode) {
		case 1:
			if (data != null) {
				if (resultCode == 1) {
					nickname_tv.setText(data.getStringExtra("return"));
					updateInfo = true;
				} else if (resultCode == 2) {
					signature_tv.setText(data.getStringExtra("return"));
					updateInfo = true;
				} else if (resultCode == 3) {
					address_tv.setText(data.getStringExtra("return"));
					updateInfo = true;
				}
			}
			break;
		case 2:
			if (data != null && resultCode == 1) {
				// The string is kept exactly as returned; UpdateUser later parses it with
				// DateFormatUtils.getStringDate and also sends it unchanged as BIRTHDAY.
				date = data.getStringExtra("date");
				birthday_tv.setText(date);
				updateInfo = true;
			}
			break;
		case 100:// 更换头像

			if (resultCode == 101) {
				try {
					FileInputStream instream = new FileInputStream(
							data.getStringExtra("checkedImgPaths"));
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// Android rounds the sample size down to a power of two, so 10 acts as 8: a
					// 4000x3000 photo decodes to 500x375.
					options.inSampleSize = 10;
					Bitmap bitmap = BitmapFactory.decodeStream(instream, null,
							options);
					instream.close();
				
					header_civ.setImageBitmap(bitmap);
					// The reduced bitmap is shown and uploaded at once; this path never touches
					// updateInfo.
					SetImgAddress(bitmap);
				
				} catch (Exception e) {
					// Covers any failure opening, decoding or closing the picked file.
					Toast.makeText(this, "设置头像失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
			break;

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Request code 100 routes the album's result to the head image branch, which expects
		// resultCode 101.
		case R.id.informationEditor_header_rl:
			startActivityForResult(new Intent(this, AlbumActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 100);
			break;
		// All three text rows open InformationEditor2 with request code 1, passing "flag" to pick
		// the field and "value" with the current text.
		case R.id.informationEditor_nickname_rl:
			Intent nicknameIntent = new Intent(this,
					InformationEditor2.class);
			nicknameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			nicknameIntent.putExtra("flag", 1);
			nicknameIntent.putExtra("value", nickname_tv.getText().toString());
			startActivityForResult(nicknameIntent, 1);
			break;
		case R.id.informationEditor_signature_rl:
			Intent signatureIntent = new Intent(this,
					InformationEditor2.class);
			signatureIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			signatureIntent.putExtra("flag", 2);
			signatureIntent.putExtra("value", signature_tv.getText().toString());
			startActivityForResult(signatureIntent, 1);
			break;
		// Gender taps change only local state and colours; nothing is sent until the screen is
		// left.
		case R.id.informationEditor_genderBoy_tv:
			genderBoy_tv.setBackgroundColor(getResources().getColor(
					R.color.main_blue));
			genderGirl_tv.setBackgroundColor(getResources().getColor(
					R.color.white));
			gender = "男";
			updateInfo = true;
			break;
		case R.id.informationEditor_genderGirl_tv:
			genderGirl_tv.setBackgroundColor(getResources().getColor(
					R.color.main_blue));
			genderBoy_tv.setBackgroundColor(getResources().getColor(
					R.color.white));
			gender = "女";
			updateInfo = true;
			break;
		case R.id.informationEditor_birthday_rl:
			Intent dialogDateIntent = new Intent(this,
					DialogDateActivity.class);
			dialogDateIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(dialogDateIntent, 2);
			break;
		case R.id.informationEditor_address_rl:
			Intent addressIntent = new Intent(this,
					InformationEditor2.class);
			addressIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			addressIntent.putExtra("flag", 3);
			addressIntent.putExtra("value", address_tv.getText().toString());
			startActivityForResult(addressIntent, 1);
			break;
		case R.id.informationdeitor_logout_btn:
			// Logout clears USER and blanks each saved login key. It then refreshes the home
			// screen if one exists, signs the analytics profile off, brings MainHomeActivity
			// forward and closes both this screen and MainPersonalActivity.
			WelcomeActivity.USER = null;
			Localxml.save(this, "user", "");
			Localxml.save(this, "icon", "");
			Localxml.save(this, "logintype", "");
			Localxml.save(this, "number", "");
			Localxml.save(this, "password", "");
			Localxml.save(this, "keyword", "");
			if(MainHomeActivity.instance != null){
				MainHomeActivity.instance.refresh();
			}

			MobclickAgent.onProfileSignOff();
			Intent homeIntent = new Intent(this,
					MainHomeActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(homeIntent);
			MainPersonalActivity.instance.finish();
			finish();
			break;
		}
	}

	

	

	/**
	 * Posts the current image address as IMGADDRESS with the bitmap as a JPEG stream in PHOTO to
	 * uploadImage. Only RETURN_CODE "0001" counts as success and flags MainPersonalActivity to
	 * refresh. Any other code, a null code or a network failure shows the failure toast. USER's
	 * image address is not changed here.
	 */
	private void SetImgAddress(Bitmap bmp) {
		dialog=new LoadingDialog(this);
		AjaxParams params =new AjaxParams();
		params.put("IMGADDRESS", WelcomeActivity.USER.getImgAddress());
		params.put("PHOTO", BitmapCompressor.compressToJpegStream(bmp));
		
		HttpUtils.http().post(ApiUrls
				.buildUrl("uploadImage"),
				params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object res) {
						super.onSuccess(res);
						ReturnData rd = JSON.parseObject(
								res.toString(),
								ReturnData.class);
						dialog.dismiss();
						if (rd.getRETURN_CODE() != null) {
							switch (rd
									.getRETURN_CODE()) {
							case "0001": // 上传成功
								Toast.makeText(InformationEditorActivity.this, "设置成功",
										Toast.LENGTH_SHORT).show();
								MainPersonalActivity.UpdatePersonal = true;
								return;
							}
							Toast.makeText(InformationEditorActivity.this, "设置失败",
									Toast.LENGTH_SHORT).show();
							System.out
							.println("RETURN_CODE():"+rd.getRETURN_CODE());
						}else{
							Toast.makeText(InformationEditorActivity.this, "设置失败",
									Toast.LENGTH_SHORT).show();
							System.out
							.println("RETURN_CODE():null");
						}
					}

					@Override
					public void onFailure(
							Throwable t,
							int errorNo,
							String strMsg) {
						super.onFailure(t,
								errorNo,
								strMsg);
						dialog.dismiss();
						Toast.makeText(InformationEditorActivity.this, "设置失败",
								Toast.LENGTH_SHORT).show();
						System.out
						.println("errorNo:"+errorNo);
					}
				});
	}

	/**
	 * 获取网络数据后进行界面处理
	 * 
	 * @param whichTask
	 * @param JSONstring
	 */
	@Override
	protected void updateUI(int whichTask, String JSONstring) {
		super.updateUI(whichTask, JSONstring);

		// Task 1 is the profile update from UpdateUser. "0001" saves the already-changed USER as
		// JSON under "user" and closes. "0010" means the name is taken and keeps the screen open
		// for another try. Any other code, including a null one that String.valueOf turns into
		// "null", reports failure and closes.
		switch (whichTask) {
		case 1:
			ReturnData rd = JSON.parseObject(JSONstring, ReturnData.class);
			switch (String.valueOf(rd.getRETURN_CODE())) {
			case "0001": // 更新成功
				Localxml.save(this, "user",
						JSON.toJSONString(WelcomeActivity.USER));
				MainPersonalActivity.UpdatePersonal = true;
				Toast.makeText(this, "修改资料成功", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			case "0010":
				Toast.makeText(this, "用户名重复,请重试", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Toast.makeText(this, "修改资料失败", Toast.LENGTH_SHORT).show();
			System.out.println("RETURN_CODE():"+rd.getRETURN_CODE());
			finish();
			break;

		}
	}

	@Override
	protected void updateUINoData(int whichTask) {
		super.updateUINoData(whichTask);

		// When no data comes back for task 1, failure is shown and the screen closes; USER keeps
		// the new values in memory, but they are not written to "user".
		switch (whichTask) {
		case 1:
			Toast.makeText(this, "修改资料失败", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	/**
	 * 修改个人资料
	 */
	final void UpdateUser() {
		// The visible values are copied into USER before the request is sent, so USER changes
		// whatever the reply.
		String name=nickname_tv.getText().toString();
		String summary=signature_tv.getText().toString();
		String address=address_tv.getText().toString();
		
		WelcomeActivity.USER.setName(name);
		WelcomeActivity.USER.setSummary(summary);
		WelcomeActivity.USER.setAddress(address);
		
		WelcomeActivity.USER.setSex(gender);
		// The birthday is replaced only after a new pick; an empty date is still sent as BIRTHDAY.
		if(!date.isEmpty()){
			WelcomeActivity.USER.setBirthday(DateFormatUtils.getStringDate(date));
		}
		
		HashMap<String, String>params=new HashMap<>();
		params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("NAME", name);
		params.put("SUMMARY", summary);
		params.put("ADDRESS", address);
		params.put("SEX", gender);
		// The fields this screen does not edit are sent as empty strings.
		params.put("PROVINCE", "");
		params.put("CITY", "");
		params.put("DISTRICT", "");
		params.put("BIRTHDAY", date);
		params.put("HEIGHT", "");
		params.put("WEIGHT", "");
		params.put("TEL", "");
		// Task id 1 ties the reply to the case 1 branches of updateUI and updateUINoData.
		getData(this, ApiUrls
				.buildUrl("user_replenish"), params, 1, true);
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Same choice as the title arrow: send the changes and close once the reply arrives, or
		// close at once.
		case KeyEvent.KEYCODE_BACK:
			if(updateInfo){
				UpdateUser();
			}else{
				finish();
			}
			break;
		}
		return false;
	}
}
