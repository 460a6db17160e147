/*
 * Shows the shared WelcomeActivity.USER profile read-only, with initView filling each view and
 * adding cm and kg to height and weight. The edit button opens PersonalInformationEditActivity
 * with request code 1. That screen updates USER in place, so when any result comes back, initView
 * runs again and redraws everything from USER. A second branch decodes an image returned from the
 * album request into the avatar view, and a Handler dismisses progressDialog when it gets message
 * 0.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.Localxml;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * function:个人资料展示
 */
public class PersonalInformationShowActivity extends Activity {
	// 调用手机相册
	public static final int ALBUMREQUESTCODE = 100;
	public static final int ALBUMRESULTCODE = 101;
	private ImageView back_image, gender_image;
	private TextView edit_textview;
	private CircleImageView headPortrait_circleImage;// 头像
	private TextView nickname_textview, address_textview, gender_textview,
			birthday_textview, stature_textview, bodyWeight_textview,
			autograph_textview;
	private Bitmap avatarBitmap;
	/**
	 * Message what 0 dismisses progressDialog; all other values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information_show);
		initView();
	}

	// 初始化组件
	private void initView() {
		back_image = (ImageView) findViewById(R.id.personalInformationShow_back);
		back_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit_textview = (TextView) findViewById(R.id.personalInformationShow_edit_text);
		edit_textview.setOnClickListener(new OnClickListener() {// 编辑
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								PersonalInformationShowActivity.this,
								PersonalInformationEditActivity.class);
						// Request code 1 is the case in onActivityResult that redraws the screen.
						startActivityForResult(intent, 1);
					}
				});

		headPortrait_circleImage = (CircleImageView) findViewById(R.id.personalInformationShow_headPortrait_circleImage);// 头像
		nickname_textview = (TextView) findViewById(R.id.personalInformationShow_nickname_textview);// 昵称
		address_textview = (TextView) findViewById(R.id.personalInformationShow_address_textview);// 地址
		gender_image = (ImageView) findViewById(R.id.personalInformationShow_gender_image);// 性别图片
		gender_textview = (TextView) findViewById(R.id.personalInformationShow_gender_text);// 性别
		birthday_textview = (TextView) findViewById(R.id.personalInformationShow_birthday_text);// 生日
		stature_textview = (TextView) findViewById(R.id.personalInformationShow_stature_textview);// 身高
		bodyWeight_textview = (TextView) findViewById(R.id.personalInformationShow_bodyWeight_textview);// 体重
		autograph_textview = (TextView) findViewById(R.id.personalInformationShow_autograph_textview);// 签名

		// 头像设置
		if (WelcomeActivity.USER.getType() == 0) {
			DownloadPicUtils
					.getUserHeadPortrait(
							WelcomeActivity.USER.getImgAddress(),
							headPortrait_circleImage);
		} else {
			if (WelcomeActivity.USER.getImgAddress() != null
					&& WelcomeActivity.USER.getImgAddress().length() != 0) {
				DownloadPicUtils
						.getUserHeadPortrait(
								WelcomeActivity.USER.getImgAddress(),
								headPortrait_circleImage);
			} else if (WelcomeActivity.USER.getImgAddress() == null
					|| WelcomeActivity.USER.getImgAddress().length() == 0) {
				DownloadPicUtils.getThirdPartyHeadPortrait(
						Localxml.search(this, "icon"), headPortrait_circleImage);
			}
		}

		// 昵称
		nickname_textview.setText(WelcomeActivity.USER.getName());// 昵称
		// 性别
		if (WelcomeActivity.USER.getSex() != null) {
			// Only the two known values set an icon; other text is shown with the default image.
			if (WelcomeActivity.USER.getSex().equals("男")) {
				gender_image.setImageResource(R.drawable.personalinfo_boy);
			} else if (WelcomeActivity.USER.getSex().equals("女")) {
				gender_image.setImageResource(R.drawable.personalinfo_girl);
			}
			gender_textview.setText(WelcomeActivity.USER.getSex());
		}
		// 生日
		if (WelcomeActivity.USER.getBirthday() != null) {
			// Null fields leave the layout's default text in place.
			birthday_textview.setText(DateFormatUtils
					.getDateString(WelcomeActivity.USER.getBirthday()));
		}
		// 身高
		if (WelcomeActivity.USER.getHeight() != null) {
			// A stored height of "175" is shown as "175cm".
			stature_textview.setText(WelcomeActivity.USER.getHeight() + "cm");
		}
		// 体重
		if (WelcomeActivity.USER.getWeight() != null) {
			bodyWeight_textview.setText(WelcomeActivity.USER.getWeight() + "kg");
		}
		// 地址
		if (WelcomeActivity.USER.getAddress() != null) {
			address_textview.setText(WelcomeActivity.USER.getAddress());
		}
		// 签名
		if (WelcomeActivity.USER.getSummary() != null) {
			autograph_textview.setText(WelcomeActivity.USER.getSummary());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 修改返回
			// Runs for any resultCode, so cancelling the edit also redraws; it looks up the views
			// again, attaches new listeners and reloads the avatar.
			initView();
			break;
		case ALBUMREQUESTCODE: // 获取相册
			if (resultCode == ALBUMRESULTCODE) {
				try {
					FileInputStream fis = new FileInputStream(
							data.getStringExtra("checkedImgPaths"));
					// Decoded at full size, unlike the edit screen's inSampleSize of 10.
					avatarBitmap = BitmapFactory.decodeStream(fis);
					headPortrait_circleImage.setImageBitmap(avatarBitmap);
				} catch (FileNotFoundException e) {
					if (data != null) {
						// The toast appears when the chosen file cannot be opened; the previous
						// avatar stays.
						Toast.makeText(PersonalInformationShowActivity.this,
								"获取图片出现异常", Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPageEnd so the analytics page timing pairs up.
		MobclickAgent.onPageStart("个人资料");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人资料");
		MobclickAgent.onPause(this);
	}
}
