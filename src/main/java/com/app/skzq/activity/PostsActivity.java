/*
 * Shows one news post and its reply list, using only the extras of the launching Intent. onCreate
 * fills a header view with the title, time, counters and the post body, which htmlAddClick turns
 * into HTML for a WebView. It then fires network requests for read statistics, the first reply
 * page and the collection state. Each request passes an integer tag to getData, and updateUI
 * branches on the same integers: tags 1 and 8 load replies, 3 publishes a reply, and 5, 6 and 7
 * add, remove or check the collection. Replies share one LinearLayout with the header, which stays
 * at index 0, while pageNo and replyData track the page loaded last. Clicks inside the post or
 * reply HTML reach Java through the JSInterface bridge, and image clicks pass through mHandler
 * before a new screen opens.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TReply;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.EmojiUtil;
import com.app.skzq.util.Localxml;
import com.app.skzq.util.ShareUtils;
import com.app.skzq.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for both pull directions of its PullToRefreshView: a header pull reloads page 1, a
 * footer pull asks for the next page.
 */
public class PostsActivity extends CommonActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Vertical container for the whole page: child 0 is headerView, and every later child is one
     * inflated reply row.
     */
    private LinearLayout listview = null;
    private WebView posts_webview = null;
    private TextView post_from = null;
    private TextView read_source = null;
    private View headerView = null;
    EditText edit = null;
    private TextView send = null;
    private TextView posts_title = null;
    private TextView posts_time = null;
    private TextView posts_label = null;
    private TextView unlike_count = null;
    private TextView like_count = null;
    private TextView posts_talkcount = null;
    /**
     * Base URL for loadDataWithBaseURL, so relative paths in post or reply HTML resolve against
     * the app's asset folder.
     */
    public static final String BASE_PATH = "file:///android_asset/";
    /**
     * Holds only the page of replies received last, not every row on screen; onFooterRefresh uses
     * its size to decide whether another page exists.
     */
    private List<TReply> replyData = null;
    /**
     * Static, so it is rebuilt on every onCreate and shared by all instances; reply avatars here
     * use GroupPostsActivity.options instead.
     */
    public static DisplayImageOptions options;
    /**
     * 1-based page index sent as PAGENO; onFooterRefresh raises it, and a header refresh or a
     * reload after posting resets it to 1.
     */
    private int pageNo = 1;
    Intent intent;
    LinearLayout bglayout;
    /**
     * Post body after htmlAddClick; most share handlers also pass it as the description.
     */
    String html;
    /**
     * Records whether the title-bar button last opened the more panel, so the next tap closes it.
     */
    boolean isShowBottomView = false;
    LinearLayout more_ln;

    ImageView more_weixin_iv;
    ImageView more_pengyouquan_iv;
    ImageView more_weibo_iv;
    ImageView more_qq_iv;
    ImageView more_kongjian_iv;
    ImageView more_shoucang_iv;
    ImageView more_jubao_iv;

    /**
     * Collection state as last reported by the server through tags 5, 6 or 7; it decides which
     * request the collect icon sends.
     */
    boolean isCollect = false;

    RelativeLayout base_rl;
    private PullToRefreshView mPullToRefreshView;
    private RelativeLayout posts_unlike;
    private RelativeLayout posts_like;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.posts);
        super.onCreate(savedInstanceState);

        // Dim overlay behind the more panel; tapping it hides both the overlay and the panel.
        bglayout = (LinearLayout) findViewById(R.id.posts_bglayout);
        bglayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bglayout.setVisibility(View.GONE);
                more_ln.setVisibility(View.GONE);
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.posts_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        // Share SDK setup happens here, before any share icon can be tapped.
        ShareSDK.initSDK(this);
        commonTitle_postRight_ll.setVisibility(View.VISIBLE);
        commonTitle_postLouzhu_img.setVisibility(View.GONE);
        intent = getIntent();

        commonTitle_title_tv.setText(intent.getStringExtra("which_post"));
        commonTitle_title_tv.setVisibility(View.GONE);
        initView();
        // The same placeholder is shown while loading, for an empty URI and on failure; RGB_565
        // uses 2 bytes per pixel, against 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_shike_circle).showImageForEmptyUri(R.drawable.loading_shike_circle)
                .showImageOnFail(R.drawable.loading_shike_circle).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        postStatistics();
        // The header is added before any reply row, which is why every later clear removes
        // children from index 1 onward.
        listview.addView(headerView);
        replyData = new ArrayList<TReply>();
        // The summary extra is rewritten into clickable HTML before loading, and the same string
        // is kept in html for sharing.
        html = htmlAddClick(intent.getStringExtra("summary"));
        posts_webview.getSettings().setJavaScriptEnabled(true);
        // Exposes the bridge to page scripts as window.JSInterface, the name the onclick handlers
        // from htmlAddClick call; it relies on JavaScript being enabled on the line above.
        posts_webview.addJavascriptInterface(new JavaScriptInterface(PostsActivity.this), "JSInterface");
        posts_webview.loadDataWithBaseURL(BASE_PATH, html, "text/html", "utf-8", null);
        posts_webview.setLongClickable(false);
        posts_webview.setHorizontalScrollBarEnabled(false);
        posts_webview.setVerticalScrollBarEnabled(false);

        posts_title.setText(intent.getStringExtra("title"));

        long now = System.currentTimeMillis();

        // The date extra is epoch milliseconds as a string, and 86400000 ms is 24 hours. Older
        // posts show month and day from transitionTime, newer ones a relative age from cutTime;
        // for example, 90 minutes old gives "1小时前". The read count follows after " · ".
        if (now - Long.valueOf(intent.getStringExtra("date")) > 86400000) {
            posts_time.setText(transitionTime(Long.valueOf(intent.getStringExtra("date"))) + " · " + intent.getStringExtra("readNum") + "次阅读");
        } else {
            posts_time.setText(cutTime(now - Long.valueOf(intent.getStringExtra("date"))) + " · " + intent.getStringExtra("readNum") + "次阅读");
        }
        posts_label.setText(intent.getStringExtra("label"));

        // When the source name equals the literal below, the read-source link is hidden; the
        // source label is set either way.
        String from = intent.getStringExtra("comefrom");

        if (from.equals("示例体育")) {
            read_source.setVisibility(View.GONE);
        }
        post_from.setText("原网页来自于[" + from + "]");

        // Missing counters show "0": an empty string or the literal "null" for treadNum, and null
        // or empty for followNum and replyNum.
        if (intent.getStringExtra("treadNum").equals("") || intent.getStringExtra("treadNum").equals("null")) {
            unlike_count.setText("0");
        } else {
            unlike_count.setText(intent.getStringExtra("treadNum"));
        }

        if (intent.getStringExtra("followNum") == null || intent.getStringExtra("followNum").equals("")) {
            like_count.setText("0");
        } else {
            like_count.setText(intent.getStringExtra("followNum"));
        }

        if (intent.getStringExtra("replyNum") == null || intent.getStringExtra("replyNum").equals("")) {
            posts_talkcount.setText("评论（0）");
        } else {
            posts_talkcount.setText("评论（" + intent.getStringExtra("replyNum") + "）");
        }

        // Both requests start after the header is filled, and their results arrive later through
        // updateUI tags 1 and 7.
        getTalkData();
        isCollect();

        // Opens the post's original page, the comefromurl extra, in WebViewActivity.
        read_source.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(PostsActivity.this, WebViewActivity.class);
                intent2.putExtra("url", intent.getStringExtra("comefromurl"));
                startActivity(intent2);
            }
        });

        // Posting needs a logged-in user; otherwise the login screen opens and the typed text
        // stays in the box. Empty input only shows a toast; other text is escaped and wrapped by
        // getContent before commentPost.
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WelcomeActivity.USER == null) {

                    startActivity(new Intent(PostsActivity.this, LoginRegisterActivity.class));
                    return;
                } else {
                    String content = edit.getText().toString();
                    if (content.isEmpty()) {
                        Toast.makeText(PostsActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                    } else {
                        content = getContent(content);
                        commentPost(content);
                    }
                }
            }
        });

        // Toggles the more panel; opening plays the footer_appear animation and also shows the dim
        // overlay.
        commonTitle_postMore_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowBottomView) {
                    isShowBottomView = false;
                    more_ln.setVisibility(View.GONE);
                } else {
                    isShowBottomView = true;
                    more_ln.startAnimation(AnimationUtils.loadAnimation(PostsActivity.this, R.anim.footer_appear));
                    more_ln.setVisibility(View.VISIBLE);
                    bglayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The share icons send the title, html, the imgurl extra and a link made of the
        // post_getPostWithHtml endpoint plus postId; the more_weibo_iv handler instead folds the
        // link into its text argument.
        more_weixin_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtils.shareToWechat(PostsActivity.this, intent.getStringExtra("title"), html, intent.getStringExtra("imgurl"), ApiUrls.buildUrl("post_getPostWithHtml")
                        + intent.getStringExtra("postId"));
            }
        });

        more_pengyouquan_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtils.shareToWechatMoments(PostsActivity.this, intent.getStringExtra("title"), html, intent.getStringExtra("imgurl"), ApiUrls.buildUrl("post_getPostWithHtml")
                        + intent.getStringExtra("postId"));
            }
        });

        more_weibo_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtils.shareToWeibo(PostsActivity.this, intent.getStringExtra("title") + ApiUrls.buildUrl("post_getPostWithHtml") + intent.getStringExtra("postId"),
                        intent.getStringExtra("imgurl"));
            }
        });

        more_qq_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtils.shareToQq(PostsActivity.this, intent.getStringExtra("title"), html, intent.getStringExtra("imgurl"), ApiUrls.buildUrl("post_getPostWithHtml")
                        + intent.getStringExtra("postId"));
            }
        });

        more_kongjian_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtils.shareToQzone(PostsActivity.this, intent.getStringExtra("title"), html, intent.getStringExtra("imgurl"), ApiUrls.buildUrl("post_getPostWithHtml")
                        + intent.getStringExtra("postId"));
            }
        });

        // Collecting requires login; isCollect picks which request is sent, and the icon and flag
        // change only when the server's reply arrives.
        more_shoucang_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WelcomeActivity.USER == null) {
                    Toast.makeText(PostsActivity.this, "请先登录", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(PostsActivity.this, LoginRegisterActivity.class);
                    startActivity(intent);
                    return;
                }

                if (isCollect) {
                    makeUnCollect();
                    return;
                } else {
                    makeCollect();
                }

            }
        });

    }

    /**
     * The reply box, send button and more-panel views come from the activity layout, while the
     * title, counters, WebView and source views are looked up inside the inflated posts_head
     * header.
     */
    private void initView() {
        listview = (LinearLayout) findViewById(R.id.listview);
        // Inflated without a parent; onCreate attaches it to listview.
        headerView = getLayoutInflater().inflate(R.layout.posts_head, null);
        edit = (EditText) findViewById(R.id.edit);
        send = (TextView) findViewById(R.id.send);
        posts_title = (TextView) headerView.findViewById(R.id.posts_title);
        posts_time = (TextView) headerView.findViewById(R.id.posts_time);
        posts_label = (TextView) headerView.findViewById(R.id.posts_label);
        posts_unlike = (RelativeLayout) headerView.findViewById(R.id.posts_unlike);
        posts_like = (RelativeLayout) headerView.findViewById(R.id.posts_like);
        unlike_count = (TextView) headerView.findViewById(R.id.unlike_count);
        like_count = (TextView) headerView.findViewById(R.id.like_count);
        posts_webview = (WebView) headerView.findViewById(R.id.posts_webview);
        posts_talkcount = (TextView) headerView.findViewById(R.id.posts_talkcount);
        post_from = (TextView) headerView.findViewById(R.id.post_from);
        read_source = (TextView) headerView.findViewById(R.id.read_source);

        more_ln = (LinearLayout) findViewById(R.id.more_ln);
        more_shoucang_iv = (ImageView) findViewById(R.id.more_shoucang_iv);
        more_jubao_iv = (ImageView) findViewById(R.id.more_jubao_iv);
        more_kongjian_iv = (ImageView) findViewById(R.id.more_kongjian_iv);
        more_qq_iv = (ImageView) findViewById(R.id.more_qq_iv);
        more_weibo_iv = (ImageView) findViewById(R.id.more_weibo_iv);
        more_pengyouquan_iv = (ImageView) findViewById(R.id.more_pengyouquan_iv);
        more_weixin_iv = (ImageView) findViewById(R.id.more_weixin_iv);
        base_rl = (RelativeLayout) findViewById(R.id.base_rl);
    }

    /**
     * Hides the more panel and overlay and clears isShowBottomView, so the title button opens the
     * panel again on its next tap.
     */
    public void cancelClick(View view) {
        isShowBottomView = false;
        bglayout.setVisibility(View.GONE);
        more_ln.setVisibility(View.GONE);
    }

    /**
     * Opens ReportActivity with the poster's user id and the post id from the launching Intent.
     */
    public void moreJubao(View view) {
        Intent intent2 = new Intent();
        intent2.setClass(PostsActivity.this, ReportActivity.class);
        intent2.putExtra("touserid", intent.getStringExtra("userid"));
        intent2.putExtra("postid", intent.getStringExtra("postId"));
        startActivity(intent2);
    }

    /**
     * 将帖子部分转换成html文档
     */
    final String getContent(String post) {
        // htmlEncode escapes the user's text before it is placed in markup; for example, "a<b"
        // becomes "a&lt;b", so typed tags show as text.
        return "<p style='color:#646464;font-size:14px;line-height:1.5'>" + TextUtils.htmlEncode(post) + "</p>";
    }

    /**
     * 给图片加上点击事件
     */
    public static String htmlAddClick(String html) {
        // 含其他标签、属性或脚本的内容按文字显示
        if (!GroupPostsActivity.onlyOwnTags(html)) {
            return TextUtils.htmlEncode(html);
        }
        // Rewrites one fixed image prefix into a download prefix before anything else changes,
        // because the next step alters every "src" in the string.
        html = html.replace("src='http://www.sportsapp.example:6001/SKZQ/post/getImgs?IMGADDRESS=", "src='http://203.0.113.10:6004/SKZQ/download/");
        // Every "src" becomes "thissrc", so images do not load until the appended script copies
        // the value back; a "videosrc" attribute becomes "videothissrc", which is the name the
        // video handler reads.
        html = html.replace("src", "thissrc");

        // Appended after the rename, so this tag's own src survives; the $(this) calls in the
        // inserted handlers depend on this library.
        html += "<script type=\"text/javascript\" charset=\"utf-8\" src=\"http://code.jquery.com/jquery-1.12.0.min.js\"></script>";

        // The onClickImg and onClickVideo markers become onclick attributes that call the bridge
        // with the element's attributes; they are inserted after the rename, so their 'src' text
        // stays as written.
        html = html.replace("onClickImg", "onclick=\"javascript: window.JSInterface.showImage($(this).attr('src'));\"");
        html = html.replace("onClickVideo", "onclick=\"javascript: window.JSInterface.showVideo($(this).attr('src'),$(this).attr('videothissrc'));\"");

        // Raises every 14px font size in the content to 16px.
        html = html.replace("font-size:14px;", "font-size:16px;");

        // For each img whose src is missing or empty but which has thissrc, copies thissrc into
        // src so the image loads.
        html = html + "<script language=\"javascript\">imgs = document.getElementsByTagName(\"img\"); "
                + " imgsnum = imgs.length; "
                + " for(imgi = 0 ;imgi < imgsnum;imgi++){ "
                + "  if ((typeof(imgs[imgi].src) == 'undefined' || imgs[imgi].src =='') && imgs[imgi].getAttribute('thissrc') != null) "
                + "  imgs[imgi].src = imgs[imgi].getAttribute('thissrc'); " + " } " + " </script>";
        return html;

    }

    /**
     * 取消收藏
     */
    final void makeUnCollect() {
        // Reads WelcomeActivity.USER, so callers check login first; the tag 6 result clears
        // isCollect.
        HashMap<String, String> map = new HashMap<>();
        map.put("USERID", WelcomeActivity.USER.getUserId());
        map.put("POSTID", intent.getStringExtra("postId"));
        getData(this, ApiUrls.buildUrl("collection_deleteCollection"), map, 6, false);
    }

    /**
     * 是否被收藏
     */
    private void isCollect() {
        // Also runs for guests, sending an empty USERID; the tag 7 result sets the icon and flag
        // from the returned DATA.
        HashMap<String, String> map = new HashMap<>();
        if (WelcomeActivity.USER == null) {
            map.put("USERID", "");
        } else {
            map.put("USERID", WelcomeActivity.USER.getUserId());
        }
        map.put("POSTID", intent.getStringExtra("postId"));
        getData(this, ApiUrls.buildUrl("collection_checkCollection"), map, 7, false);
    }

    /**
     * 收藏
     */
    final void makeCollect() {
        // The tag 5 result sets isCollect and shows the filled icon.
        HashMap<String, String> map = new HashMap<>();
        map.put("USERID", WelcomeActivity.USER.getUserId());
        map.put("POSTID", intent.getStringExtra("postId"));
        getData(this, ApiUrls.buildUrl("collection_collectionPublish"), map, 5, false);
    }

    /**
     * 获取评论内容
     */
    private void getTalkData() {
        // Requests page pageNo with 10 replies per page; this 10 must match the threshold in
        // onFooterRefresh.
        HashMap<String, String> map = new HashMap<>();
        map.put("PAGENO", String.valueOf(pageNo));
        map.put("POSTID", intent.getStringExtra("postId"));
        map.put("PAGESIZE", "10");
        getData(this, ApiUrls.buildUrl("reply_getReplys"), map, 1, false);
    }

    /**
     * 获取评论内容
     */
    private void getTalkDataBySend() {
        // Always requests page 1 under tag 8, whose handler replaces every reply row, so a reply
        // just posted appears in the reloaded list.
        HashMap<String, String> map = new HashMap<>();
        map.put("PAGENO", "1");
        map.put("PAGESIZE", "10");
        map.put("POSTID", intent.getStringExtra("postId"));
        getData(this, ApiUrls.buildUrl("reply_getReplys"), map, 8, false);
    }

    /**
     * 阅读统计
     */
    private void postStatistics() {
        // Read counter keyed by the stored "imei" value with DEVICETYPE "0"; its tag 2 result is
        // ignored.
        HashMap<String, String> map = new HashMap<>();
        map.put("DEVICETYPE", "0");
        map.put("NUMBER", Localxml.search(this, "imei"));
        map.put("POSTID", intent.getStringExtra("postId"));
        getData(this, ApiUrls.buildUrl("statistic_setPostRead"), map, 2, false);
    }

    /**
     * 提交评论
     */
    final void commentPost(String content) {
        // Posts a reply to the post itself, with TOUSERID empty, PHOTO "0" and ISMESSAGE "false";
        // the content is already HTML from getContent.
        HashMap<String, String> map = new HashMap<>();
        map.put("USERID", WelcomeActivity.USER.getUserId());
        map.put("CONTENT", content);
        map.put("USERNAME", WelcomeActivity.USER.getName());
        map.put("POSTID", intent.getStringExtra("postId"));
        map.put("TOUSERID", "");
        map.put("PHOTO", "0");
        map.put("ISMESSAGE", String.valueOf(false));
        map.put("POSTBARID", intent.getStringExtra("postbarId"));
        getData(this, ApiUrls.buildUrl("reply_publish"), map, 3, true);
    }

    /**
     * Dispatches on the request tag; for tags 1, 5, 6, 7 and 8 nothing changes unless RETURN_CODE
     * equals "0001". Tag 1 appends rows after the existing ones, while tag 8 first removes every
     * row except the header.
     */
    @Override
    protected void updateUI(int id, String json) {
        if (id == 1) {
            ReturnData data = JSON.parseObject(json, ReturnData.class);
            if (data.getRETURN_CODE().equals("0001")) {
                // replyData keeps only this page, but earlier rows stay in listview, so a footer
                // load appends page 2 beneath page 1.
                replyData.clear();
                replyData.addAll(JSON.parseArray(data.getDATA(), TReply.class));
                for (int i = 0; i < replyData.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.posts_item, null);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.reply = replyData.get(i);
                    viewHolder.init(view);
                    listview.addView(view);
                }
            }
        } else if (id == 2) {

        } else if (id == 3) {
            ReturnData data = JSON.parseObject(json, ReturnData.class);
            mHandler.sendEmptyMessage(2);
            if (data.getRETURN_CODE() != null) {
                switch (data.getRETURN_CODE()) {
                case "0001":
                    getTalkDataBySend();
                    // The replyNum extra is read, incremented and written back into the Intent so
                    // repeated posts keep counting; for example, "5" becomes "6" and the header
                    // shows 评论（6）.
                    intent.putExtra("replyNum", String.valueOf(Integer.valueOf(intent.getStringExtra("replyNum")) + 1));
                    posts_talkcount.setText("评论（" + intent.getStringExtra("replyNum") + "）");
                    // The input is cleared only on this branch, so after a failed post the text
                    // remains for another try.
                    edit.setText("");
                    Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, "评论失败,请重试", Toast.LENGTH_SHORT).show();
                    System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
                }
            } else {
                Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
            }

        } else if (id == 7) {
            ReturnData data = JSON.parseObject(json, ReturnData.class);
            if (data.getRETURN_CODE().equals("0001")) {
                // DATA that is null, empty or the string "null" counts as not collected; any other
                // value counts as collected.
                if (data.getDATA() == null || data.getDATA().equals("") || data.getDATA().equals("null")) {
                    isCollect = false;
                    more_shoucang_iv.setImageResource(R.drawable.collect_bg_no);
                } else {
                    isCollect = true;
                    more_shoucang_iv.setImageResource(R.drawable.collect_bg_yes);
                }
            }
        } else if (id == 5) {
            ReturnData data = JSON.parseObject(json, ReturnData.class);
            if (data.getRETURN_CODE().equals("0001")) {
                isCollect = true;
                more_shoucang_iv.setImageResource(R.drawable.collect_bg_yes);
            }
        } else if (id == 6) {
            ReturnData data = JSON.parseObject(json, ReturnData.class);
            if (data.getRETURN_CODE().equals("0001")) {
                isCollect = false;
                more_shoucang_iv.setImageResource(R.drawable.collect_bg_no);
            }
        } else if (id == 8) {
            ReturnData data = JSON.parseObject(json, ReturnData.class);
            if (data.getRETURN_CODE().equals("0001")) {
                // pageNo returns to 1, so the next footer pull asks for page 2 of the fresh list.
                pageNo = 1;
                // Keeps child 0, the header, and removes every reply row.
                listview.removeViews(1, listview.getChildCount() - 1);
                replyData.clear();
                replyData.addAll(JSON.parseArray(data.getDATA(), TReply.class));
                for (int i = 0; i < replyData.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.posts_item, null);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.reply = replyData.get(i);
                    viewHolder.init(view);
                    listview.addView(view);
                }
            }
        }
    }

    /**
     * Adds nothing to the base class behavior.
     */
    @Override
    protected void updateUINoData(int id) {
        super.updateUINoData(id);
    }

    /**
     * 评论列表项
     */
    class ViewHolder {
        WebView webview;
        TextView person_name;
        TextView talk_count;
        TextView time;
        ImageView person_head;

        /**
         * Must be set before init, which reads every displayed value from it.
         */
        TReply reply;

        /**
         * Binds one reply row. It turns emoji names in the content into 18px inline images and
         * renders the content through GroupPostsActivity.htmlAddClick in the row's own WebView. It
         * also shows the name, talk count, relative time and avatar.
         */
        private void init(View view) {
            webview = (WebView) view.findViewById(R.id.talk_webview);
            person_name = (TextView) view.findViewById(R.id.person_name);
            time = (TextView) view.findViewById(R.id.time);
            person_head = (ImageView) view.findViewById(R.id.person_head);
            talk_count = (TextView) view.findViewById(R.id.talk_count);

            String content = reply.getContent();
            // Each occurrence of a name in EmojiName is replaced by the image at the same index of
            // EmojiPic, so the two arrays are paired by index.
            for (int j = 0; j < EmojiUtil.EmojiName.length; j++) {
                content = content.replace(EmojiUtil.EmojiName[j], "<img src = '" + EmojiUtil.EmojiPic[j] + "' style = 'width:18px;height:18px;'>");
            }

            String html = GroupPostsActivity.htmlAddClick(content);
            // A null user name or talk count shows empty text rather than "null".
            if (reply.getUserName() == null) {
                person_name.setText("");
            } else {
                person_name.setText(reply.getUserName());
            }

            if (reply.getTalkNum() == null) {
                talk_count.setText("");
            } else {
                talk_count.setText("" + reply.getTalkNum());
            }

            long now = System.currentTimeMillis();

            // Applies the same 24-hour rule as the post header to the reply's date.
            if (now - reply.getReplyDate().getTime() > 86400000) {
                time.setText(transitionTime(reply.getReplyDate().getTime()));
            } else {
                time.setText(cutTime(now - reply.getReplyDate().getTime()));
            }

            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setDatabaseEnabled(true);
            // Each row gets its own bridge instance, so image and video taps in replies reach the
            // same handler as in the post body.
            webview.addJavascriptInterface(new JavaScriptInterface(PostsActivity.this), "JSInterface");
            webview.loadDataWithBaseURL(BASE_PATH, html, "text/html", "utf-8", null);
            webview.setLongClickable(false);
            webview.setHorizontalScrollBarEnabled(false);
            webview.setVerticalScrollBarEnabled(false);

            // The avatar URL is the getImage endpoint followed by the user's logo path.
            ImageLoader.getInstance().displayImage(ApiUrls.buildUrl("getImage") + reply.getUserLogo(), person_head, GroupPostsActivity.options, null);

        }

    }

    /**
     * Formats epoch milliseconds as two-digit month, dash, two-digit day in the default time zone,
     * dropping the year and time of day.
     */
    public static String transitionTime(long date) {
        Date d = new Date(date);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(d);
    }

    /**
     * Turns an age in milliseconds into a relative label, with diff / 3,600,000 giving whole hours
     * in day. For example, 150,000 ms is 0 hours and 2 minutes, giving "2分钟前"; under one minute
     * gives "刚刚"; 5,400,000 ms gives "1小时前". At 24 hours or more no branch matches, and the result
     * is empty.
     */
    public static String cutTime(long diff) {
        long day = diff / (60 * 60 * 1000);
        String time = "";
        if (day == 0) {
            long minutes = diff / (60 * 1000);
            if (minutes == 0) {
                time = "刚刚";
            } else {
                time = minutes + "分钟前";
            }
        } else if (day > 0 && day < 24) {
            time = day + "小时前";
        }
        return time;
    }

    /** 监听返回按键 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the overlay and more panel if the overlay is showing, and finishes
        // only on a later press; true is returned for every key code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bglayout.getVisibility() != View.GONE) {
                bglayout.setVisibility(View.GONE);
                more_ln.setVisibility(View.GONE);
            } else
                finish();
        }
        return true;
    }

    /**
     * Created on the main thread during construction, so its messages run there; bridge methods,
     * which WebView calls off the main thread, post to it. Message what 0 carries an image URL and
     * opens ZoomImgActivity with it.
     */
    private Handler mHandler = new Handler() {

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 显示图片
                String imgsrc = (String) msg.obj;
                Intent intent = new Intent();
                intent.setClass(PostsActivity.this, ZoomImgActivity.class);
                intent.putExtra("imgurl", imgsrc);
                startActivity(intent);

            } else if (msg.what == 1) {

            } else if (msg.what == 2) {

            }
        }
    };

    /**
     * 供网页调用的接口
     */
    class JavaScriptInterface {

        /**
         * The activity that closeApp finishes; both places that create the bridge pass this
         * PostsActivity.
         */
        private Activity activity;

        public JavaScriptInterface(Activity activity) {
            this.activity = activity;
        }

        /**
         * 关闭当前页面
         */
        @JavascriptInterface
        public void closeApp() {
            activity.finish();
        }

        @JavascriptInterface
        public void showImage(String imgsrc) {
            // Passes the URL to mHandler as what 0 instead of starting the zoom screen from the
            // bridge thread.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = imgsrc;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void showVideo(String imgsrc, String videosrc) {
            Intent intent = new Intent(PostsActivity.this, MediaActivity.class);
            // videosrc comes from the element's videothissrc attribute; when it is null, only a
            // toast is shown.
            if (videosrc == null) {
                Toast.makeText(PostsActivity.this, "视频地址出错。", Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("posterPath", imgsrc);
                intent.putExtra("videoPath", videosrc);
                startActivity(intent);
            }
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        // The footer spinner stops at once; the next page arrives later through tag 1.
        mPullToRefreshView.onFooterRefreshComplete();

        // A full page holds 10 replies, so fewer means the last page was reached: 7 rows shows the
        // toast, while 10 rows requests pageNo 2.
        if (replyData.size() < 10) {// 小于10条
            Toast.makeText(PostsActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
        } else {
            pageNo++;
            getTalkData();
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The same reset as tag 8: keep the header, drop the rows, restart at page 1, then fetch
        // again.
        listview.removeViews(1, listview.getChildCount() - 1);
        replyData.clear();
        pageNo = 1;
        getTalkData();
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and session tracking for the analytics SDK, paired with the calls in onPause.
        MobclickAgent.onPageStart("帖子");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("帖子");
        MobclickAgent.onPause(this);
    }

}
