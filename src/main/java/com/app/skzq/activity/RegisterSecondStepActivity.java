/*
 * Runs the second registration step, collecting a username and an optional avatar, using the phone
 * number and password passed in from the previous screen. Tapping complete checks the name,
 * creates a LoadingDialog and posts the registration together with location values read from
 * static WelcomeActivity fields. On success the credentials are saved locally; with no avatar the
 * user JSON is stored and the app moves to the home screen. With an avatar, SetImgAddress uploads
 * it and then does the same save and navigation whether or not the upload worked. avatarBitmap is
 * filled by onActivityResult, and user is shared between the registration callback and
 * SetImgAddress, so SetImgAddress may only run after registration has set it.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.AppStore;
import com.app.skzq.util.BitmapCompressor;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.Localxml;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RegisterSecondStepActivity extends Activity implements View.OnClickListener {
    private EditText userName_edit;
    private CircleImageView headPortrait_circleImage;
    private ImageView cameraIcon_image;
    Toast mToast;
    /**
     * Phone number and password come from the "number" and "password" intent extras; they are sent
     * with the request and saved locally on success.
     */
    String number;
    String password;
    LoadingDialog dialog;
    /**
     * Stays null until a picture is decoded; this null check decides whether the avatar upload
     * step runs after registration.
     */
    Bitmap avatarBitmap = null;
    /**
     * Set only in the success branch of the registration callback; SetImgAddress reads its id and
     * later stores it back with the image address.
     */
    TUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_secondstep);
        Intent intent = getIntent();
        number = intent.getStringExtra("number");
        password = intent.getStringExtra("password");
        initView();
    }

    private void initView() {
        userName_edit = (EditText) findViewById(R.id.registerSecond_userName_edit);
        headPortrait_circleImage = (CircleImageView) findViewById(R.id.registerSecond_headPortrait_circleImage);
        cameraIcon_image = (ImageView) findViewById(R.id.registerSecond_cameraIcon_image);
        findViewById(R.id.registerSecond_complete_button).setOnClickListener(this);
        findViewById(R.id.registerSecond_return_image).setOnClickListener(this);
        headPortrait_circleImage.setOnClickListener(this);
    }


    /**
     * 注册请求
     *
     * @param userName 用户名
     */
    private void Register(String userName) {
        // Registration fields are sent as form parameters; the location values are whatever the
        // WelcomeActivity static fields hold at this moment.
        AjaxParams params = new AjaxParams();
        params.put("TEL", number);
        params.put("PASSWORD", password);
        params.put("NAME", userName);
        params.put("LATITUDE", WelcomeActivity.latitude);
        params.put("LONGITUDE", WelcomeActivity.longitude);
        params.put("PROVINCE", WelcomeActivity.province);
        params.put("CITY", WelcomeActivity.city);
        params.put("DISTRICT", WelcomeActivity.district);
        params.put("DEVICETYPE", "0");
        params.put("CHANNEL", AppStore.channel);
        HttpUtils.http().post(ApiUrls.buildUrl("user_registerWithChannel"), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object returnObj) {
                super.onSuccess(returnObj);
                ReturnData data = JSON.parseObject(returnObj.toString(), ReturnData.class);
                // String.valueOf turns a null return code into "null", which then falls to the
                // default branch instead of throwing in the switch.
                switch (String.valueOf(data.getRETURN_CODE())) {
                    case "0001":
                        // The DATA string is parsed into TUser for the upload step, but the
                        // no-avatar branch stores the raw DATA string itself under "user".
                        user = JSON.parseObject(data.getDATA(), TUser.class);
                        Localxml.save(RegisterSecondStepActivity.this, "logintype", "0");
                        Localxml.save(RegisterSecondStepActivity.this, "number", number);
                        Localxml.save(RegisterSecondStepActivity.this, "password", password);
                        // Raised before the avatar branch so it is set on both paths.
                        MainPersonalActivity.UpdatePersonal = true;
                        if (avatarBitmap == null) {
                            Localxml.save(RegisterSecondStepActivity.this, "user", data.getDATA());
                            WelcomeActivity.USER = user;
                            dialog.dismiss();
                            mToast = ToastUtils.showToast(mToast, "注册成功", RegisterSecondStepActivity.this);
                            Intent intent = new Intent(RegisterSecondStepActivity.this, MainHomeActivity.class);
                            // REORDER_TO_FRONT brings an existing MainHomeActivity in the task
                            // forward rather than stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            // Earlier screens are finished through their static instance fields so
                            // that Back does not return into the registration flow; a null check
                            // skips any screen that is not open.
                            if (null != RegisterFirstStepActivity.instance)
                                RegisterFirstStepActivity.instance.finish();
                            if (null != LoginRegisterActivity.instance) {
                                LoginRegisterActivity.instance.finish();
                            }
                            if (null != GuessDetailsActivity.instance) {
                                GuessDetailsActivity.instance.finish();
                            }
                            if (null != LuckyDrawActivity.instance) {
                                LuckyDrawActivity.instance.finish();
                            }
                            if (null != PrizeExchangeActivity.instance) {
                                PrizeExchangeActivity.instance.finish();
                            }
                            RegisterSecondStepActivity.this.finish();
                        } else {
                            // The dialog is left open here; the upload callbacks close the screen.
                            SetImgAddress();
                        }
                        break;
                    // Duplicate username: the screen stays open so the user can edit the name and
                    // tap complete again.
                    case "0010":
                        dialog.dismiss();
                        mToast = ToastUtils.showToast(mToast, "用户名重复,请修改~", RegisterSecondStepActivity.this);
                        break;
                    default:
                        dialog.dismiss();
                        mToast = ToastUtils.showToast(mToast, "注册失败", RegisterSecondStepActivity.this);
                        System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
                        break;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                mToast = ToastUtils.showToast(mToast, "注册失败", RegisterSecondStepActivity.this);
                System.out.println("errorNo2:" + errorNo);
            }
        });
    }

    /**
     * 设置头像
     */
    final void SetImgAddress() {
        AjaxParams params = new AjaxParams();
        // Uses the id from the registration response, so this must only run after user has been
        // parsed.
        params.put("USERID", user.getUserId());
        params.put("PHOTO", BitmapCompressor.compressToJpegStream(avatarBitmap));
        HttpUtils.http().post(ApiUrls.buildUrl("uploadImage"), params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object returnObj) {
                super.onSuccess(returnObj);
                ReturnData data = JSON.parseObject(returnObj.toString(), ReturnData.class);
                // Dismissed before branching because every outcome below leaves this screen.
                dialog.dismiss();
                // Checked separately because a switch on a null String throws
                // NullPointerException.
                if (data.getRETURN_CODE() != null) {
                    switch (data.getRETURN_CODE()) {
                        case "0001":
                            // On success DATA holds the image address, which is written into user
                            // before it is serialised and saved.
                            user.setImgAddress(data.getDATA());
                            Localxml.save(RegisterSecondStepActivity.this, "user", JSON.toJSONString(user));
                            WelcomeActivity.USER = user;
                            mToast = ToastUtils.showToast(mToast, "注册成功", RegisterSecondStepActivity.this);
                            break;
                        default:
                            // The account already exists at this point, so an upload failure still
                            // saves the user (without an image address) and continues into the
                            // app.
                            Localxml.save(RegisterSecondStepActivity.this, "user", JSON.toJSONString(user));
                            WelcomeActivity.USER = user;
                            mToast = ToastUtils.showToast(mToast, "头像设置失败", RegisterSecondStepActivity.this);
                            System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
                            break;
                    }
                } else {
                    Localxml.save(RegisterSecondStepActivity.this, "user", JSON.toJSONString(user));
                    WelcomeActivity.USER = user;
                    mToast = ToastUtils.showToast(mToast, "头像设置失败", RegisterSecondStepActivity.this);
                    System.out.println("RETURN_CODE():null");
                }
                // Navigation runs after all three branches above; unlike the no-avatar path, only
                // the two registration screens are finished here.
                Intent intent = new Intent(RegisterSecondStepActivity.this, MainHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                if (null != RegisterFirstStepActivity.instance)
                    RegisterFirstStepActivity.instance.finish();
                if (null != LoginRegisterActivity.instance) {
                    LoginRegisterActivity.instance.finish();
                }
                RegisterSecondStepActivity.this.finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Network failure of the upload is treated like a rejected upload: the user is
                // saved without an image and the app continues to home.
                Localxml.save(RegisterSecondStepActivity.this, "user", JSON.toJSONString(user));
                WelcomeActivity.USER = user;
                mToast = ToastUtils.showToast(mToast, "头像设置失败", RegisterSecondStepActivity.this);
                System.out.println("errorNo:" + errorNo);
                Intent intent = new Intent(RegisterSecondStepActivity.this, MainHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                if (null != RegisterFirstStepActivity.instance)
                    RegisterFirstStepActivity.instance.finish();
                if (null != LoginRegisterActivity.instance) {
                    LoginRegisterActivity.instance.finish();
                }
                RegisterSecondStepActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used when opening AlbumPicRadioActivity, and the picker
        // must return 101 with the file path in the "checkedImgPaths" extra.
        if (requestCode == 100 && resultCode == 101) {
            if (data != null) {
                try {
                    FileInputStream in = new FileInputStream(data.getStringExtra("checkedImgPaths"));
                    // If the file cannot be decoded, decodeStream returns null, so avatarBitmap
                    // becomes null again and registration takes the no-avatar path.
                    avatarBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    headPortrait_circleImage.setImageBitmap(avatarBitmap);
                    // The camera hint is hidden once a picture is shown.
                    cameraIcon_image.setVisibility(View.GONE);
                } catch (IOException e) {
                    mToast = ToastUtils.showToast(mToast, "获取头像出错", RegisterSecondStepActivity.this);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerSecond_complete_button:// 完成
                String userName = userName_edit.getText().toString();
                // Only spaces are stripped for this check: "   " is rejected, while " Tom " passes
                // and is sent with its spaces.
                if (userName.replace(" ", "").isEmpty()) {
                    mToast = ToastUtils.showToast(mToast, "用户名为必填项!", RegisterSecondStepActivity.this);
                    return;
                }
                // A new dialog is created on each tap and is dismissed by the request callbacks.
                dialog = new LoadingDialog(this);
                Register(userName);
                break;
            case R.id.registerSecond_headPortrait_circleImage:// 头像
                // Request code 100 ties the picker's answer to the check in onActivityResult.
                startActivityForResult(new Intent(RegisterSecondStepActivity.this, AlbumPicRadioActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
                        100);
                break;
            case R.id.registerSecond_return_image:
                // Going back finishes this screen without sending any request.
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the analytics start
        // and end calls pair up.
        MobclickAgent.onPageStart("注册-第二步"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page timing opened in onResume, using the same page name.
        MobclickAgent.onPageEnd("注册-第二步");
        MobclickAgent.onPause(this);
    }
}
