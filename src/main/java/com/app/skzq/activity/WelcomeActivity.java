/*
 * Splash screen that shows a server-provided start image, restores a saved login and location,
 * reports launch statistics, and then forwards to the guide or the home screen after 3.5 seconds.
 * onCreate reads the stored login type and user, fetches the start image, saves the app icon to
 * external storage, records the screen size in static fields and schedules the delayed jump.
 * onStart starts location updates. Each fix writes the static location fields and, when a login
 * type is stored, calls AutoLogin, which sends those fields with the saved credentials and
 * replaces USER on success.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.AppStore;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.Localxml;
import com.app.skzq.util.LocationService;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WelcomeActivity extends Activity {
    /**
     * Parsed from the stored "user" JSON in onCreate when a login type exists, and replaced after
     * a successful AutoLogin; this class does not set it when no login type is stored.
     */
    public static TUser USER;//个人信息
    TelephonyManager telManager = null;
    /**
     * These location strings stay empty until the first usable fix; AutoLogin sends whatever
     * values they hold when it runs.
     */
    public static String latitude = "";//维度
    public static String longitude = "";//经度
    public static String province = "";//省
    public static String city = "";//市
    public static String district = "";//区
    private LocationService locationService;
    /**
     * Filled from the default display's metrics at the end of onCreate; 0 until then.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Stored login type: empty means no saved login and "0" a phone-and-password login. Any other
     * value is sent as TYPE to the third-party login, where "1", "2" and "3" map to QQ, WeChat and
     * Sina for analytics.
     */
    String loginType;
    ImageView welcome_img;
    /**
     * Created with the activity on the main thread, so the delayed jump runs on the UI thread;
     * onDestroy clears its pending work.
     */
    Handler handler = new Handler();//启动页延时跳转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //友盟统计
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APPKEY", AppStore.channel));
        // Automatic per-activity duration tracking is turned off; onResume and onPause report this
        // screen to the analytics agent instead.
        MobclickAgent.openActivityDurationTrack(false);

        // Kept for the device id, which the launch statistics send as NUMBER and which the first
        // launch stores under "imei".
        telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        welcome_img=(ImageView)findViewById(R.id.welcome_img);
        // Asynchronous: the start image only reaches welcome_img if the response arrives with code
        // "0001"; otherwise welcome_img is left unchanged.
        GetStartPicAddress();//加载启动图
        loginType = Localxml.search(WelcomeActivity.this, "logintype");

        // Relies on Localxml.search returning a non-null string; an empty string means nobody is
        // logged in, so USER is only restored when a type was saved.
        if (!loginType.isEmpty()) {
            USER = JSON.parseObject(Localxml.search(WelcomeActivity.this, "user"), TUser.class);
        }

        // Waits 3500 ms so the start image can be seen. An empty "guide" flag marks a first
        // launch: it reports a new user, stores the device id and opens GuideViewActivity.
        // Otherwise a normal launch is reported and MainHomeActivity opens.
        handler.postDelayed(new Runnable() {
            public void run() {
                String flag=Localxml.search(WelcomeActivity.this, "guide");
                if(flag.isEmpty()){
                    StatisticNew();//统计
                    Localxml.save(WelcomeActivity.this,"imei",telManager.getDeviceId());
                }else{
                    Statistic();//统计
                }
                Intent i = new Intent(WelcomeActivity.this, flag.isEmpty() ? GuideViewActivity.class : MainHomeActivity.class);
                startActivity(i);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }

        }, 3500);

        // Runs synchronously on every launch; see saveIconToSD.
        saveIconToSD();
        ApplicationUtil.addActivity(this);

        // Sizes are in pixels of the default display; a 1080x1920 display gives screenWidth 1080
        // and screenHeight 1920.
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth=dm.widthPixels;
        screenHeight=dm.heightPixels;
    }

    /**
     * 启动次数统计
     */
    final void Statistic() {
        // Launch report: TYPE "0" with an empty USERID when no login type is stored, and TYPE "1"
        // with USER's id when one is.
        AjaxParams params = new AjaxParams();
        params.put("DEVICETYPE", "0");
        params.put("NUMBER", telManager.getDeviceId());
        if (loginType.isEmpty()) {
            params.put("USERID", "");
            params.put("TYPE", "0");
        } else {
            // Reads USER, which onCreate set from the stored user JSON because loginType is
            // non-empty.
            params.put("USERID", USER.getUserId());
            params.put("TYPE", "1");
        }
        params.put("CHANNEL", AppStore.channel);
        // Both callbacks only call the defaults, so the server's answer is not used.
        HttpUtils.http().post(ApiUrls.buildUrl("statistic_setStartUpWithChannel"), params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 新增用户统计
     */
    final void StatisticNew() {
        // Sent only on a first launch (empty guide flag), with the device id and channel but no
        // user.
        AjaxParams params = new AjaxParams();
        params.put("DEVICETYPE", "0");
        params.put("NUMBER", telManager.getDeviceId());
        params.put("CHANNEL", AppStore.channel);
        HttpUtils.http().post(ApiUrls.buildUrl("statistic_setNewUsersWithChannel"), params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 自动登录
     */
    final void AutoLogin() {
        AjaxParams params = new AjaxParams();

        // Called from the location listener, so the location fields hold the latest usable fix, or
        // are still empty if no usable fix has arrived yet.
        if (loginType.equals("0")) {
            params.put("TEL", Localxml.search(WelcomeActivity.this, "number"));
            params.put("PASSWORD", Localxml.search(WelcomeActivity.this, "password"));
            params.put("LATITUDE", latitude);
            params.put("LONGITUDE", longitude);
            params.put("PROVINCE", province);
            params.put("CITY", city);
            params.put("DISTRICT", district);
            // Phone login posts the stored number and password together with the current location
            // fields.
            HttpUtils.http().post(ApiUrls.buildUrl("user_login"), params, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // Only RETURN_CODE "0001" counts as success: both the stored "user" JSON and
                    // USER are replaced with the returned DATA. Other codes and failures leave
                    // them as they were.
                    ReturnData result = JSON.parseObject(t.toString(), ReturnData.class);
                    if (result.getRETURN_CODE() != null) {
                        switch (result.getRETURN_CODE()) {
                            case "0001":
                                Localxml.save(WelcomeActivity.this, "user", result.getDATA());
                                USER = JSON.parseObject(result.getDATA(), TUser.class);
                                //友盟账号统计
                                MobclickAgent.onProfileSignIn(USER.getUserId());
                                break;
                            default:
                                break;
                        }

                    }
                }
            });
        } else {
            // Third-party login: TYPE carries loginType itself, NUMBER carries the stored account
            // number, and NAME is sent empty.
            params.put("TYPE", loginType);
            params.put("NUMBER", Localxml.search(WelcomeActivity.this, "number"));
            params.put("LATITUDE", latitude);
            params.put("LONGITUDE", longitude);
            params.put("PROVINCE", province);
            params.put("CITY", city);
            params.put("DISTRICT", district);
            params.put("DEVICETYPE", "0");
            params.put("NAME", "");
            params.put("CHANNEL", AppStore.channel);
            HttpUtils.http().post(ApiUrls.buildUrl("user_thirdPartyLoginWithChannel"), params, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    ReturnData result = JSON.parseObject(t.toString(), ReturnData.class);
                    if (result.getRETURN_CODE() != null) {
                        switch (result.getRETURN_CODE()) {
                            case "0001":
                                Localxml.save(WelcomeActivity.this, "user", result.getDATA());
                                USER = JSON.parseObject(result.getDATA(), TUser.class);
                                //友盟账号统计
                                if (loginType.equals("1")) {
                                    MobclickAgent.onProfileSignIn("QQ", USER.getUserId());
                                } else if (loginType.equals("2")) {
                                    MobclickAgent.onProfileSignIn("WeChat", USER.getUserId());
                                } else if (loginType.equals("3")) {
                                    MobclickAgent.onProfileSignIn("Sina", USER.getUserId());
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }
            });
        }
    }

    /**
     * 启动图
     */
    private void GetStartPicAddress() {
        // Asks for start images with DEVICETYPE "0" and TYPE "0"; on success, DATA and welcome_img
        // are passed to DownloadPicUtils.getGuessScorePan.
        AjaxParams params = new AjaxParams();
        params.put("DEVICETYPE", "0");
        params.put("TYPE", "0");
        HttpUtils.http().post(ApiUrls.buildUrl("startDiagram_getStartDiagrams"), params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                System.out.println("errorNo:" + errorNo);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                ReturnData result = JSON.parseObject(t.toString(), ReturnData.class);
                if (result.getRETURN_CODE() != null && result.getRETURN_CODE().equals("0001")) {
                    DownloadPicUtils.getGuessScorePan(result.getDATA(),welcome_img);
                }else{
                    System.out.println("RETURN_CODE():"+result.getRETURN_CODE());
                }
            }

        });
    }

    /**
     * 定位相关
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only a null result or BDLocation.TypeServerError is skipped; any other result
            // overwrites all five fields. String.valueOf turns a null province, city or district
            // into the text "null".
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                province = String.valueOf(location.getProvince());
                city = String.valueOf(location.getCity());
                district = String.valueOf(location.getDistrict());
            }
            // Runs on every callback while a login type is stored, even when the fix was skipped,
            // so one login request goes out per location update received before onStop.
            if (!loginType.isEmpty()) {
                AutoLogin();
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();

        // -----------location config ------------
        locationService = ((ApplicationUtil) getApplication()).locationService;
        //获取locationservice实例
        locationService.registerListener(mListener); //注册监听
        // The "from" extra picks the option set: 0, which is also the default when the extra is
        // absent, uses the service's default client option, and 1 uses getOption(). Any other
        // value keeps whatever option was set before.
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        // The listener is registered before start so the first fix reaches it; onStop undoes both.
        locationService.start();// 定位SDK
    }

    @Override
    protected void onStop() {
        // Unregistering stops further AutoLogin calls once the splash is no longer visible, for
        // example after the jump to the next screen.
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable, so leaving the splash early (for example
        // with Back) cancels the delayed jump and its statistics.
        handler.removeCallbacksAndMessages(null); //离开启动页则不再跳转
        super.onDestroy();
    }

    /**
     * 保存ICON到SD
     */
    public void saveIconToSD() {
        // Deletes and rewrites icon.png in /sdcard on every launch, encoding the skzq_icon
        // drawable as PNG; the quality value 100 has no effect on PNG.
        File iconFile = new File("/sdcard/", "icon.png");
        if (iconFile.exists()) {
            iconFile.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(iconFile);
            Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.skzq_icon));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 友盟分析代码
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records the time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
