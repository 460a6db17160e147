/*
 * Lets the signed-in user edit the profile held in the shared WelcomeActivity.USER object, filling
 * the form from it in initView. Gender, birthday and avatar are chosen in separate activities
 * started for result, and their answers arrive in onActivityResult. Pressing save copies the form
 * into fields and calls replenish, which posts them to "user_replenish" and, on code "0001",
 * writes them back into USER. If an avatar was picked, replenish then chains UploadAvatar;
 * otherwise it stores USER as JSON under "user" in Localxml and finishes with result 1. The
 * LoadingDialog made on save is dismissed by whichever callback ends the chain.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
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
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * function:个人资料编辑
 */
public class PersonalInformationEditActivity extends Activity implements
		OnClickListener {
	// 调用手机相册
	public static final int ALBUMREQUESTCODE = 100;
	/**
	 * Result code expected from AlbumActivity when an image was chosen; compared in
	 * onActivityResult.
	 */
	public static final int ALBUMRESULTCODE = 101;
	private CircleImageView headPortrait_circleImage;// 头像
	private RelativeLayout photoRl;
	private EditText nickname_edit, address_edit, stature_edit,
			bodyWeight_edit, autograph_edit;
	private ImageView gender_image, birthday_image;
	private TextView gender_text, birthday_text;
	/**
	 * Copied from USER when save is pressed and sent as USERID.
	 */
	private String userId;
	/**
	 * Snapshot of the form taken in onClick before replenish; the callbacks copy these values, not
	 * the live views, into USER, so USER gets exactly what was sent.
	 */
	String nickname, autograph, address, gender, birthday, stature,
			bodyWeight;
	/**
	 * Null unless an image was picked; this decides whether a successful save goes on to
	 * UploadAvatar.
	 */
	Bitmap avatarBitmap;
	/**
	 * Replaced on every save press; each callback path dismisses it once.
	 */
	LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information_edit);
		initView();
	}

	// 初始化组件
	private void initView() {
		findViewById(R.id.personalInformationEdit_cancel_text)
				.setOnClickListener(this);// 返回
		findViewById(R.id.personalInformationEdit_save_text).setOnClickListener(
				this);// 保存
		headPortrait_circleImage = (CircleImageView) findViewById(R.id.personalInformationEdit_headPortrait_circleImage);// 头像
		photoRl = (RelativeLayout) findViewById(R.id.personalInformationEdit_headPortrait_rl);
		photoRl.setOnClickListener(this);
		nickname_edit = (EditText) findViewById(R.id.personalInformationEdit_nickname_edit);// 昵称
		findViewById(R.id.personalInformationEdit_gender_relative)
				.setOnClickListener(this);// 性别
		address_edit = (EditText) findViewById(R.id.personalInformationEdit_address_edit);// 所在地
		gender_image = (ImageView) findViewById(R.id.personalInformationEdit_gender_image);// 性别
		gender_text = (TextView) findViewById(R.id.personalInformationEdit_gender_text);// 性别
		birthday_image = (ImageView) findViewById(R.id.personalInformationEdit_birthday_image);
		birthday_image.setOnClickListener(this);// 生日
		birthday_text = (TextView) findViewById(R.id.personalInformationEdit_birthday_text);// 生日
		stature_edit = (EditText) findViewById(R.id.personalInformationEdit_stature_edit);// 身高
		bodyWeight_edit = (EditText) findViewById(R.id.personalInformationEdit_bodyWeight_edit);// 体重
		autograph_edit = (EditText) findViewById(R.id.personalInformationEdit_autograph_edit);// 个性签名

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
				// The else-if condition is the exact negation of the one above, so this branch
				// runs whenever imgAddress is null or empty.
				DownloadPicUtils.getThirdPartyHeadPortrait(
						Localxml.search(this, "icon"), headPortrait_circleImage);
			}
		}
		// 昵称
		nickname_edit.setText(WelcomeActivity.USER.getName());
		// 性别
		if (WelcomeActivity.USER.getSex() != null) {
			if (WelcomeActivity.USER.getSex().equals("男")) {
				gender_image.setImageResource(R.drawable.personalinfo_boy);
			} else if (WelcomeActivity.USER.getSex().equals("女")) {
				gender_image.setImageResource(R.drawable.personalinfo_girl);
			}
			gender_text.setText(WelcomeActivity.USER.getSex());
		}
		// 生日
		if (WelcomeActivity.USER.getBirthday() != null) {
			// The text placed in birthday_text here is what save later parses back with
			// getStringDate.
			birthday_text.setText(DateFormatUtils
					.getDateString(WelcomeActivity.USER.getBirthday()));
		}
		// 身高
		if (WelcomeActivity.USER.getHeight() != null) {
			stature_edit.setText(WelcomeActivity.USER.getHeight());
		}
		// 体重
		if (WelcomeActivity.USER.getWeight() != null) {
			bodyWeight_edit.setText(WelcomeActivity.USER.getWeight());
		}
		// 地址
		if (WelcomeActivity.USER.getAddress() != null) {
			address_edit.setText(WelcomeActivity.USER.getAddress());
		}
		// 签名
		if (WelcomeActivity.USER.getSummary() != null) {
			autograph_edit.setText(WelcomeActivity.USER.getSummary());
		}
	}

	// 保存信息
	private void replenish() {
		// Every field is sent on every save; PROVINCE, CITY, DISTRICT and TEL are always sent as
		// empty strings.
		AjaxParams params = new AjaxParams();
		params.put("USERID", userId);
		params.put("NAME", nickname);
		params.put("SUMMARY", autograph);
		params.put("ADDRESS", address);
		params.put("SEX", gender);
		params.put("PROVINCE", "");
		params.put("CITY", "");
		params.put("DISTRICT", "");
		params.put("BIRTHDAY", birthday);
		params.put("HEIGHT", stature);
		params.put("WEIGHT", bodyWeight);
		params.put("TEL", "");
		HttpUtils.http().post(ApiUrls.buildUrl("user_replenish"), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						// Only RETURN_CODE "0001" counts as success; any other code shows a
						// failure toast and keeps the screen open.
						ReturnData data = JSON.parseObject(obj.toString(),
								ReturnData.class);
						if (data.getRETURN_CODE() != null) {
							switch (data.getRETURN_CODE()) {
							case "0001":
								// USER is changed only after the server accepts the fields; the
								// birthday text is turned back into a date with getStringDate.
								WelcomeActivity.USER.setName(nickname);
								WelcomeActivity.USER.setSummary(autograph);
								WelcomeActivity.USER.setAddress(address);
								WelcomeActivity.USER.setSex(gender);
								WelcomeActivity.USER
										.setBirthday(DateFormatUtils
												.getStringDate(birthday));
								WelcomeActivity.USER.setHeight(stature);
								WelcomeActivity.USER.setWeight(bodyWeight);
								// Without a new avatar the flow ends here by persisting and
								// returning; with one, UploadAvatar does the persisting, dismissal
								// and finishing.
								if (avatarBitmap == null) {
									dialog.dismiss();
									final String content = JSON
											.toJSONString(WelcomeActivity.USER);
									Localxml.save(
											PersonalInformationEditActivity.this,
											"user", content);
									Intent intent = getIntent().putExtra(
											"user",
											WelcomeActivity.USER);
									// Returns result 1 with USER in the "user" extra to whoever
									// started this screen.
									setResult(1, intent);
									finish();
								} else {
									UploadAvatar();
								}

								break;
							default:
								dialog.dismiss();
								Toast.makeText(
										PersonalInformationEditActivity.this,
										"修改失败", Toast.LENGTH_SHORT).show();
								System.out.println("RETURN_CODE():"
										+ data.getRETURN_CODE());
								break;
							}
						} else {
							// A missing RETURN_CODE is treated like a network problem; USER stays
							// unchanged.
							dialog.dismiss();
							Toast.makeText(PersonalInformationEditActivity.this,
									"网络不稳定,请稍后重试~", Toast.LENGTH_SHORT)
									.show();
							System.out.println("data.getRETURN_CODE():null");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The activity stays open with the form intact so the user can press save
						// again.
						dialog.dismiss();
						Toast.makeText(PersonalInformationEditActivity.this,
								"网络不稳定,请稍后重试~", Toast.LENGTH_SHORT).show();
						System.out.println("errorNo:" + errorNo);
					}
				});
	}

	// 上传头像
	final void UploadAvatar() {
		// Called only after replenish succeeded, so USER already holds the new text fields; the
		// picked bitmap is compressed to a JPEG stream and posted with the user id.
		AjaxParams params = new AjaxParams();
		params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("PHOTO", BitmapCompressor.compressToJpegStream(avatarBitmap));
		HttpUtils.http().post(ApiUrls.buildUrl("uploadImage"), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						ReturnData data = JSON.parseObject(obj.toString(),
								ReturnData.class);
						// Dismissed before the branch, so both outcomes close it.
						dialog.dismiss();
						// String.valueOf turns a null code into "null", which falls to default
						// instead of making the string switch throw.
						switch (String.valueOf(data.getRETURN_CODE())) {
						case "0001":
							// The server's DATA becomes the new image address saved with USER.
							WelcomeActivity.USER.setImgAddress(data.getDATA());
							final String content = JSON
									.toJSONString(WelcomeActivity.USER);
							Localxml.save(PersonalInformationEditActivity.this,
									"user", content);
							DownloadPicUtils.START = new Date().getTime();
							Intent intent = getIntent().putExtra("user",
									WelcomeActivity.USER);
							setResult(1, intent);
							finish();
							break;
						default:
							// The text fields were already accepted by the server, so USER is
							// still persisted; the screen stays open and avatarBitmap is kept, so
							// the next save re-sends the fields and retries the upload.
							final String content_head = JSON
									.toJSONString(WelcomeActivity.USER);
							Localxml.save(PersonalInformationEditActivity.this,
									"user", content_head);
							Toast.makeText(PersonalInformationEditActivity.this,
									"头像设置失败", Toast.LENGTH_SHORT).show();
							System.out.println("RETURN_CODE():"
									+ data.getRETURN_CODE());
							break;
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						// Same as a rejected upload: persist the already-saved fields, stay open
						// for a retry.
						final String content_head = JSON
								.toJSONString(WelcomeActivity.USER);
						Localxml.save(PersonalInformationEditActivity.this,
								"user", content_head);
						Toast.makeText(PersonalInformationEditActivity.this,
								"网络不稳定,请重试~", Toast.LENGTH_SHORT).show();
						System.out.println("errorNo2:" + errorNo);
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 and 5 match the ones onClick uses for the gender and birthday pickers.
		switch (requestCode) {
		case 1:
			// The label always comes from the "gender" extra; resultCode 1 or 2 only selects the
			// icon.
			if (data != null) {
				String gender_string = data.getStringExtra("gender");
				gender_text.setText(gender_string);
				if (resultCode == 1) {
					gender_image.setImageResource(R.drawable.personalinfo_boy);
				} else if (resultCode == 2) {
					gender_image.setImageResource(R.drawable.personalinfo_girl);
				}
			}
			break;
		case 5:
			if (resultCode == 1) {
				// The picker's "date" string is shown as given, and save later reads it back from
				// birthday_text.
				birthday = data.getStringExtra("date");
				birthday_text.setText(birthday);
			}
			break;
		case ALBUMREQUESTCODE: // 获取相册
			if (resultCode == ALBUMRESULTCODE) {
				try {
					// The chosen file path arrives in the "checkedImgPaths" extra.
					FileInputStream fis = new FileInputStream(
							data.getStringExtra("checkedImgPaths"));
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// The decoder rounds this down to a power of two, 8, so a 4000x3000 photo
					// decodes to 500x375, which keeps the upload small.
					options.inSampleSize = 10;
					avatarBitmap = BitmapFactory.decodeStream(fis,
							null, options);
					fis.close();
					headPortrait_circleImage.setImageBitmap(avatarBitmap);
				} catch (Exception e) {
					// If the file cannot be opened, avatarBitmap keeps its previous value and the
					// shown avatar is unchanged.
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personalInformationEdit_cancel_text:
			finish();
			break;
		// 保存
		case R.id.personalInformationEdit_save_text:
			// A new dialog is made for each save press, and replenish's callbacks dismiss it.
			dialog = new LoadingDialog(this);
			userId = WelcomeActivity.USER.getUserId();
			nickname = nickname_edit.getText().toString();
			autograph = autograph_edit.getText().toString();// 签名
			address = address_edit.getText().toString();// 所在地
			// Gender and birthday come from their text views, so they hold either the prefilled
			// values or what the pickers last returned.
			gender = gender_text.getText().toString();// 性别
			birthday = birthday_text.getText().toString();// 生日
			stature = stature_edit.getText().toString();// 身高
			bodyWeight = bodyWeight_edit.getText().toString();// 体重
			replenish();// 保存
			break;
		// 选择头像照片
		case R.id.personalInformationEdit_headPortrait_rl:
			startActivityForResult(new Intent(
					PersonalInformationEditActivity.this, AlbumActivity.class),
					ALBUMREQUESTCODE);
			break;
		// 打开性别窗口
		case R.id.personalInformationEdit_gender_relative:
			Intent intent = new Intent(PersonalInformationEditActivity.this,
					GenderDialogActivity.class);
			startActivityForResult(intent, 1);
			break;
		// 设置生日
		case R.id.personalInformationEdit_birthday_image:
			Intent intent2 = new Intent(PersonalInformationEditActivity.this,
					DialogDateActivity.class);
			// Brings an existing DialogDateActivity instance to the front instead of stacking a
			// new one.
			intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent2, 5);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one in onPageEnd for the analytics page timing to pair
		// up.
		MobclickAgent.onPageStart("个人资料-编辑");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人资料-编辑");
		MobclickAgent.onPause(this);
	}
}
