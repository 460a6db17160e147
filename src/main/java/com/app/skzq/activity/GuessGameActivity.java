/*
 * Hosts a web-based guessing game in a WebView and connects the page to native sharing. The page
 * calls methods on the JavaScriptInterface, which run off the UI thread, so every UI change is
 * routed through the main-thread handler by integer message code. The three share callbacks store
 * the game id and build shareURL from the page's JSON, then ask the handler to open a lazily built
 * share popup whose buttons read those fields at click time. H5Turn later reports a completed
 * share to the server, using the game id stored by the last share callback.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.ShareUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * *********************竞猜游戏***********************
 */
public class GuessGameActivity extends CommonActivity {
    /**
     * Points at the live activity between onCreate and onDestroy, and is null before and after.
     */
    public static GuessGameActivity instance;
    PopupWindow popupWindow;
    View mask;
    private WebView wv;
    private View parent;
    RelativeLayout cover_rl;
    /**
     * Built in a field initializer while the activity is being created on the main thread, so its
     * looper is the main one and its messages can touch views. Codes: 1 shows the share popup and
     * the dimming mask, 2 hides the mask, 3 hides the loading cover, 4 shows it again.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ShowPopupWindow();
                    mask.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mask.setVisibility(View.GONE);
                    break;
                case 3:
                    cover_rl.setVisibility(View.GONE);
                    break;
                case 4:
                    cover_rl.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    String shareTitle = "红魔别哭！我们送出10件曼联球衣，安慰你受伤的心。";
    String shareContent = "失望？愤怒？反正宝宝不开心，并决定向你扔来曼联球衣，还有球星签名照哦。";
    /**
     * Stays empty until shareGr, askFriend or shareReward fills it, so a share made before any of
     * those runs sends an empty link.
     */
    String shareURL = "";
    String imgAddress = ApiUrls.host("http://203.0.113.10:6004/SKZQ/download/share/guess_manlian.png");
    /**
     * Set by the share callbacks and read by ShareSuccess, so a share must be prepared before
     * H5Turn reports one.
     */
    private String gameId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initView runs only after both, because it
        // looks up views in this layout and writes to the inherited title view.
        setContentView(R.layout.activity_guessgame);
        super.onCreate(savedInstanceState);
        instance = this;
        initView();
    }

    /**
     * Sets up the WebView, loads the game page for this user, and installs the navigation and
     * alert handling the page depends on.
     */
    private void initView() {
        commonTitle_title_tv.setText("竞猜游戏");
        wv = (WebView) findViewById(R.id.guessGame_wv);
        mask = findViewById(R.id.guessGame_mask);
        parent = findViewById(R.id.guessGame_parent);
        cover_rl = (RelativeLayout) findViewById(R.id.guessGame_cover_rl);
        WebSettings ws = wv.getSettings();
        // JavaScript is needed both for the game page and for the JSInterface bridge registered
        // below.
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);// 允许访问文件
        // Exposes the inner JavaScriptInterface to the page as the global object JSInterface, so
        // page scripts call methods such as JSInterface.reload().
        wv.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");
        // The query joins the findId intent extra and the current user id. A missing extra turns
        // into the literal text null, because Java string concatenation writes null that way.
        wv.loadUrl(ApiUrls.buildUrl("game_game")
                + "?FINDID=" + getIntent().getStringExtra("findId")
                + "&USERID=" + WelcomeActivity.USER.getUserId());
        // Links on the game's own server stay in this WebView, and any other link is handed to
        // whatever app handles it.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isGameUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // With no app able to open the link, the exception is only logged and the
                        // page stays where it was.
                        GuessGameActivity.this.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches means the WebView never follows the link by
                // itself; the branch above decides every navigation.
                return true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                // Returning true below takes over the page's alert(), so result.confirm() must run
                // or the page's script stays blocked. The dialog cannot be cancelled, which leaves
                // OK as the only way out and keeps confirm() reachable.
                new AlertDialog.Builder(GuessGameActivity.this)
                        .setTitle("javaScript dialog").setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();

                return true;
            }
        });
    }


    private boolean isGameUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(ApiUrls.buildUrl("game_game"));
        return base.getHost() != null && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    // h5 调用该方法奖品发放成功
    public void H5Turn() {
        // Runs the page's toAward() function first and then tells the server about the share. This
        // must be called on the main thread, which is why the bridge method of the same name posts
        // to the handler.
        wv.loadUrl("javascript:toAward()");
        //参与者分享成功后调用接口 guessingGame_shareSuccess
        ShareSuccess();

    }

    /**
     * Posts the stored gameId and the user id to the share-success endpoint, and the response is
     * passed on to the superclass callbacks without further handling.
     */
    private void ShareSuccess() {
        AjaxParams params = new AjaxParams();
        params.put("GUESSINGGAMEID", gameId);
        params.put("USERID", WelcomeActivity.USER.getUserId());
        HttpUtils.http().post(ApiUrls.buildUrl("guessingGame_shareSuccess"),
                params, new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);

                    }

                });
    }

    /**
     * Builds the popup and its listeners only on the first call and reuses them after that. Every
     * share button reads shareTitle, shareContent, imgAddress and shareURL when it is clicked, so
     * the link most recently built by a bridge callback is the one shared.
     */
    final void ShowPopupWindow() {
        if (popupWindow == null) {
            View sharePopup = LayoutInflater.from(GuessGameActivity.this)
                    .inflate(R.layout.share_popupwindow, null);
            popupWindow = new PopupWindow(sharePopup, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set together with focusable and outside-touchable so that a
            // tap outside the popup dismisses it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(parent,
                    Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Every dismissal, by outside tap, back key or the cancel button, hides the
                    // mask that message 1 showed.
                    handler.sendEmptyMessage(2);
                }
            });

            View cancelView = sharePopup
                    .findViewById(R.id.sharePopup_cancel_tv);
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // 分享到微信
            View weixin = sharePopup.findViewById(R.id.sharePopup_weixin_ll);
            weixin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ShareUtils.shareToWechatPlain(GuessGameActivity.this,
                            shareTitle, shareContent, imgAddress, shareURL);
                }
            });

            // 分享朋友圈
            View pengyou = sharePopup.findViewById(R.id.sharePopup_pengyouquan_ll);
            pengyou.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ShareUtils.shareToWechatMomentsPlain(GuessGameActivity.this,
                            shareTitle, shareContent, imgAddress, shareURL);
                }
            });
            // 新浪微博
            View weibo = sharePopup.findViewById(R.id.sharePopup_weibo_ll);
            weibo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // This target gets only the title with the link appended and the image, with
                    // no separate content text.
                    ShareUtils.shareToWeibo(GuessGameActivity.this,
                            shareTitle + shareURL, imgAddress);

                }
            });

            // 分享到QQ
            View qq = sharePopup.findViewById(R.id.sharePopup_qq_ll);
            qq.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ShareUtils.shareToQqPlain(GuessGameActivity.this, shareTitle,
                            shareContent, imgAddress, shareURL);

                }
            });
            // 分享到空间
            View kongjian = sharePopup.findViewById(R.id.sharePopup_kongjian_ll);
            kongjian.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ShareUtils.shareToQzonePlain(GuessGameActivity.this, shareTitle,
                            shareContent, imgAddress, shareURL);

                }
            });

        } else {
            // Later calls show the same instance again, keeping the listeners from the first
            // build.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT,
                    0, 0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed here, so no bridge call may touch it afterwards, and clearing
        // instance stops other code from reaching this finished activity.
        wv.destroy();
        instance = null;
    }

    /**
     * Its methods are called by page JavaScript on a background thread, not the UI thread, so each
     * one that affects views or the WebView goes through handler.
     */
    class JavaScriptInterface {
        private Activity activity;

        public JavaScriptInterface(Activity activity) {
            this.activity = activity;

        }

        @JavascriptInterface
        public void closeApp() {
            // Ends the activity given to the constructor, which is this same GuessGameActivity.
            activity.finish();
        }

        // 页面加载完成
        @JavascriptInterface
        public void pageLoadOver() {
            // Called by the page once it has loaded, and hides the cover that hid the page while
            // loading.
            handler.sendEmptyMessage(3);
        }

        // 重新加载页面
        @JavascriptInterface
        public void reload() {
            // Shows the cover before the reload starts. Both steps are queued on the main thread
            // in this order, and the cover stays until the reloaded page calls pageLoadOver.
            handler.sendEmptyMessage(4);
            handler.post(new Runnable() { public void run() { // WebView 只能在主线程调用
            wv.loadUrl(ApiUrls.buildUrl("game_game")
                    + "?FINDID=" + getIntent().getStringExtra("findId")
                    + "&USERID=" + WelcomeActivity.USER.getUserId());
            } });
        }

        // h5 分享奖励发放后调用, 在主线程执行 H5Turn
        @JavascriptInterface
        public void H5Turn() {
            // Moves the call to the main thread, since the outer H5Turn runs loadUrl on the
            // WebView.
            handler.post(new Runnable() { public void run() { GuessGameActivity.this.H5Turn(); } });
        }

        // 分享自己----验证功能
        @JavascriptInterface
        public void shareGr(String share) {
            // { {USERNAME} , {AVATOR} , {RESIDUEDEGREE} , {PERSONAL} ,
            // {CUMULATIVE} ,
            // {INTEGRAL} , {ANSWERNUM} , {HIGHESTSCORE} , {AGGREGATESCORE} ,
            // {GUESSINGGAMEID} , {USERID} }

            JSONObject data = JSON.parseObject(share);
            String USERNAME = data.getString("USERNAME");
            String AVATOR = data.getString("AVATOR").replace("http://", "");
            //剩余次数
            String RESIDUEDEGREE = data.getString("RESIDUEDEGREE");
            //连对题数
            String PERSONAL = data.getString("PERSONAL");
            //总共猜对题数
            String CUMULATIVE = data.getString("CUMULATIVE");
            //总积分
            String INTEGRAL = data.getString("INTEGRAL");
            //参加猜题人数
            String ANSWERNUM = data.getString("ANSWERNUM");
            //当前游戏最高积分
            String HIGHESTSCORE = data.getString("HIGHESTSCORE");
            //当前游戏个人总积分
            String AGGREGATESCORE = data.getString("AGGREGATESCORE");
            String GUESSINGGAMEID = data.getString("GUESSINGGAMEID");
            String USERID = data.getString("USERID");
            // From here on this game id is what ShareSuccess reports.
            gameId = GUESSINGGAMEID;
            // Every value except USERNAME goes in as it arrived. USERNAME is added last and
            // URL-encoded, so a name such as "a b" is sent as a+b.
            shareURL = ApiUrls.buildUrl("guessingGame_TestTriendsWithHtml")
                    + "?IMGADDRESS=" + AVATOR
                    + "&RESIDUEDEGREE=" + RESIDUEDEGREE
                    + "&PERSONAL=" + PERSONAL
                    + "&CUMULATIVE=" + CUMULATIVE
                    + "&INTEGRAL=" + INTEGRAL
                    + "&ANSWERNUM=" + ANSWERNUM
                    + "&HIGHESTSCORE=" + HIGHESTSCORE
                    + "&AGGREGATESCORE=" + AGGREGATESCORE
                    + "&GUESSINGGAMEID=" + GUESSINGGAMEID
                    + "&USERID=" + USERID
                    + "&USERNAME=";
            try {
                shareURL += URLEncoder.encode(USERNAME, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported in Java, so this catch only satisfies the checked
                // exception.
                e.printStackTrace();
            }
            // Message 1 opens the share popup on the main thread, once shareURL is complete.
            handler.sendEmptyMessage(1);
        }

        // 向朋友提问----验证功能
        @JavascriptInterface
        public void askFriend(String share) {
            // { {USERNAME} , {AVATOR} , {RESIDUEDEGREE} , {PERSONAL} ,
            // {CUMULATIVE} ,
            // {INTEGRAL} , {ANSWERNUM} , {HIGHESTSCORE} , {AGGREGATESCORE} ,
            // {GUESSINGGAMEID} , {USERID} }
            JSONObject data = JSON.parseObject(share);
            String USERNAME = data.getString("USERNAME");
            String AVATOR = data.getString("AVATOR").replace("http://", "");
            //当天剩余次数
            String RESIDUEDEGREE = data.getString("RESIDUEDEGREE");
            //连对题数
            String PERSONAL = data.getString("PERSONAL");
            //总共猜对题数
            String CUMULATIVE = data.getString("CUMULATIVE");
            //总积分
            String INTEGRAL = data.getString("INTEGRAL");
            //参加猜题人数
            String ANSWERNUM = data.getString("ANSWERNUM");
            //当前游戏最高积分
            String HIGHESTSCORE = data.getString("HIGHESTSCORE");
            //当前游戏个人总积分
            String AGGREGATESCORE = data.getString("AGGREGATESCORE");
            String GUESSINGGAMEID = data.getString("GUESSINGGAMEID");
            String USERID = data.getString("USERID");
            gameId = GUESSINGGAMEID;
            // Builds the same link, on the same endpoint and with the same parameters, as shareGr,
            // so a friend invited here sees the same page.
            shareURL = ApiUrls.buildUrl("guessingGame_TestTriendsWithHtml")
                    + "?IMGADDRESS=" + AVATOR
                    + "&RESIDUEDEGREE=" + RESIDUEDEGREE
                    + "&PERSONAL=" + PERSONAL
                    + "&CUMULATIVE=" + CUMULATIVE
                    + "&INTEGRAL=" + INTEGRAL
                    + "&ANSWERNUM=" + ANSWERNUM
                    + "&HIGHESTSCORE=" + HIGHESTSCORE
                    + "&AGGREGATESCORE=" + AGGREGATESCORE
                    + "&GUESSINGGAMEID=" + GUESSINGGAMEID
                    + "&USERID=" + USERID
                    + "&USERNAME=";
            try {
                shareURL += URLEncoder.encode(USERNAME, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Opens the same share popup as shareGr, now carrying this link.
            handler.sendEmptyMessage(1);
        }

        // 分享领取参赛资格----验证功能
        @JavascriptInterface
        public void shareReward(String share) {
            // { {USERNAME} , {AVATOR} , {RESIDUEDEGREE} , {PERSONAL} ,
            // {CUMULATIVE} ,
            // {INTEGRAL} , {ANSWERNUM} , {HIGHESTSCORE} , {AGGREGATESCORE} ,
            // {GUESSINGGAMEID} , {USERID} }
            JSONObject data = JSON.parseObject(share);
            String USERNAME = data.getString("USERNAME");
            // Same parsing and the same AVATOR requirement as the other two share callbacks.
            String AVATOR = data.getString("AVATOR").replace("http://", "");
            //当天剩余次数
            String RESIDUEDEGREE = data.getString("RESIDUEDEGREE");
            //连对题数
            String PERSONAL = data.getString("PERSONAL");
            //总共猜对题数
            String CUMULATIVE = data.getString("CUMULATIVE");
            //总积分
            String INTEGRAL = data.getString("INTEGRAL");
            //参加猜题人数
            String ANSWERNUM = data.getString("ANSWERNUM");
            //当前游戏最高积分
            String HIGHESTSCORE = data.getString("HIGHESTSCORE");
            //当前游戏个人总积分
            String AGGREGATESCORE = data.getString("AGGREGATESCORE");
            String GUESSINGGAMEID = data.getString("GUESSINGGAMEID");
            String USERID = data.getString("USERID");
            // Storing the game id here means a later H5Turn reports this share to the server.
            gameId = GUESSINGGAMEID;

            // Builds a link identical in form to the ones from shareGr and askFriend; only the
            // page-side call that triggers it differs.
            shareURL = ApiUrls.buildUrl("guessingGame_TestTriendsWithHtml")
                    + "?IMGADDRESS=" + AVATOR
                    + "&RESIDUEDEGREE=" + RESIDUEDEGREE
                    + "&PERSONAL=" + PERSONAL
                    + "&CUMULATIVE=" + CUMULATIVE
                    + "&INTEGRAL=" + INTEGRAL
                    + "&ANSWERNUM=" + ANSWERNUM
                    + "&HIGHESTSCORE=" + HIGHESTSCORE
                    + "&AGGREGATESCORE=" + AGGREGATESCORE
                    + "&GUESSINGGAMEID=" + GUESSINGGAMEID
                    + "&USERID=" + USERID
                    + "&USERNAME=";
            try {
                shareURL += URLEncoder.encode(USERNAME, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Opens the share popup with the newly built link.
            handler.sendEmptyMessage(1);
        }
    }
}
