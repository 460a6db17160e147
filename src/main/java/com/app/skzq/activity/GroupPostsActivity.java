/*
 * Shows one group post: a header with title, author, avatar, age, read count, like count and the
 * post body in a WebView, followed by the post's replies, each rendered into its own WebView. All
 * server calls go through the inherited getData with an integer tag, and updateUI switches on that
 * tag: 1 replies, 2 read statistics, 3 like check, 4 like, 5 collect, 6 uncollect, 7 collect
 * check. Reply loading shares pageNo, talk_type, talk_userid and replyData, which the sort
 * buttons, the poster-only toggle, both pull gestures and a returned reply reset together before
 * calling getTalkData. Post and reply HTML first has emoji names swapped for img tags and then
 * goes through htmlAddClick, which either escapes it as text or rewires image and video clicks to
 * the JavaScript bridge.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.GroupPostsAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TReply;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.EmojiUtil;
import com.app.skzq.util.Localxml;
import com.app.skzq.util.ShareUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Safelist;

public class GroupPostsActivity extends CommonActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Base URL handed to every loadDataWithBaseURL call, so relative references in post or reply
	 * HTML resolve against the app's assets folder.
	 */
	public static final String BASE_PATH = "file:///android_asset/";
	/**
	 * Static avatar display settings built in onCreate and reused by ViewHolder for reply avatars;
	 * being static, every instance of this screen shares the copy built last.
	 */
	public static DisplayImageOptions options;
	/** 帖子与回复中应用自己的标签: 段落与图片 */
	private static final Safelist CONTENT_TAGS = new Safelist().addAttributes("p", "style")
			.addAttributes("img", "src", "style", "videosrc", "onclickimg", "onclickvideo");

	/**
	 * Parsed from the followcount extra, then incremented by one after each successful like so the
	 * praise text can be rebuilt without refetching.
	 */
	private int followCount;
	LinearLayout bglayout;
	ImageView share_img = null;
	ImageView collect_img = null;
	ImageView like_img = null;
	ImageView comment_img = null;
	LinearLayout listview = null;
	View headview = null;
	WebView posts_webview = null;
	private TextView tv_praise;
	TextView group_posts_title = null;
	CircleImageView person_head = null;
	TextView person_name = null;
	TextView group_name = null;
	TextView post_time = null;
	TextView read_count = null;
	ImageView pengyouquan = null;
	ImageView weixin = null;
	ImageView weibo = null;
	ImageView qq = null;
	ImageView kongjian = null;
	TextView posts_talkcount = null;
	TextView daoxu = null;
	TextView zhengxu = null;
	LinearLayout more_ln = null;
	GroupPostsAdapter adapter = null;
	/**
	 * Holds only the page most recently returned, because updateUI clears it before adding;
	 * onFooterRefresh reads its size to decide whether more pages exist.
	 */
	List<TReply> replyData = null;
	/**
	 * One-based reply page number sent as PAGENO; every filter or order change sets it back to 1
	 * before reloading.
	 */
	int pageNo = 1;
	boolean isLike = false;
	boolean isCollect = false;
	Intent intent;
	/**
	 * Open or closed state of the bottom panel, toggled by both the more button and the share
	 * button and cleared by cancelClick.
	 */
	boolean isShowBottomView = false;
	/**
	 * Sent as USERID with the reply request; empty asks for all replies, the poster's userid extra
	 * restricts them to the poster.
	 */
	String talk_userid = "";
	/**
	 * Sent as TYPE; the zhengxu button sets 0 and the daoxu button sets 1.
	 */
	String talk_type = "0";
	boolean isLouzhu = false;

	/**
	 * Reply total shown as 全部回复(n); starts from the replycount extra and is bumped locally when
	 * ReplyActivity reports a new reply.
	 */
	int talkCount = 0;

	// 分享
	String html;
	ImageView more_shoucang_iv, more_jubao_iv, more_kongjian_iv, more_qq_iv, more_weibo_iv, more_pengyouquan_iv,
			more_weixin_iv;
	RelativeLayout more_shoucang_rl, more_jubao_rl;

	private PullToRefreshView mPullToRefreshView = null;

	/**
	 * JavaScript bridge methods are called off the main thread, so showImage posts here; this
	 * Handler is created with the activity on the main thread, and message what 0 carries the
	 * image URL that opens ZoomImgActivity.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String url = (String) msg.obj;
				Intent intent = new Intent();
				intent.setClass(GroupPostsActivity.this, ZoomImgActivity.class);
				intent.putExtra("imgurl", url);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_posts);
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		bglayout = (LinearLayout) findViewById(R.id.posts_bglayout);
		// Tapping the dim backdrop hides both the backdrop and the bottom panel.
		bglayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bglayout.setVisibility(View.GONE);
				more_ln.setVisibility(View.GONE);
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.group_posts_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		commonTitle_postRight_ll.setVisibility(View.VISIBLE);
		// Must run before any widget field is used; it also inflates headview, which is attached
		// as listview's first child a few lines later.
		initView();
		intent = getIntent();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.userlogo_default) // 设置图片加载或解码过程中的图片显示
				.showImageForEmptyUri(R.drawable.userlogo_default) // 设置图片 Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.userlogo_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 设置图片的解码类型
		// The header stays child 0 of listview; onHeaderRefresh removes from index 1 and updateUI
		// re-adds it after clearing, so both rely on this position.
		listview.addView(headview);
		commonTitle_title_tv.setVisibility(View.GONE);
		group_posts_title.setText(intent.getStringExtra("posttitle"));
		person_name.setText(intent.getStringExtra("username"));
		read_count.setText(intent.getStringExtra("readcount") + "次阅读");
		// The replycount and followcount extras must be decimal integer strings; a missing or
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		talkCount = Integer.valueOf(intent.getStringExtra("replycount"));
		posts_talkcount.setText("全部回复(" + talkCount + ")");
		followCount = Integer.valueOf(intent.getStringExtra("followcount"));
		String message = "已获得" + followCount + "个赞";
		SpannableStringBuilder builder = new SpannableStringBuilder(message);

		// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
		BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(android.R.color.black);

		ForegroundColorSpan countSpan = new ForegroundColorSpan(Color.parseColor("#92E3EE"));

		builder.setSpan(backgroundSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Colours only index 3, the first character after the three-character prefix 已获得; for 25
		// likes that is the 2.
		builder.setSpan(countSpan, 3, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		tv_praise.setText(builder);

		// 显示头像
		ImageLoader.getInstance().displayImage(
				ApiUrls.buildUrl("getImage") + intent.getStringExtra("userlogo"), person_head, options, null);
		// 显示时间
		long nowtime = System.currentTimeMillis();
		// The time extra is epoch milliseconds; older than 86,400,000 ms (one day) shows a
		// month-day date, otherwise a relative text from cutTime, e.g. 90 minutes ago gives 1小时前.
		if ((nowtime - Long.valueOf(intent.getStringExtra("time"))) > 24 * 3600 * 1000) {
			post_time.setText(transitionTime(Long.valueOf(intent.getStringExtra("time"))));
		} else {
			post_time.setText(cutTime((nowtime - Long.valueOf(intent.getStringExtra("time")))));
		}

		// 统计浏览
		postStatistics();
		replyData = new ArrayList<TReply>();
		adapter = new GroupPostsAdapter(this, replyData);
		// The summary extra must be present, since the emoji loop calls replace on it.
		html = intent.getStringExtra("summary");

		// Emoji replacement runs before htmlAddClick so the inserted img tags, having only src and
		// style, pass the own-tags check and get rewritten with the rest.
		for (int j = 0; j < EmojiUtil.EmojiName.length; j++) {
			html = html.replace(EmojiUtil.EmojiName[j], "<img src = '" + EmojiUtil.EmojiPic[j]
					+ "' style = 'width:18px;height:18px;'>");
		}

		html = htmlAddClick(html);
		posts_webview.getSettings().setJavaScriptEnabled(true);
		// The name JSInterface must match the window.JSInterface calls that htmlAddClick injects
		// into onclick attributes.
		posts_webview.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");
		posts_webview.loadDataWithBaseURL(BASE_PATH, html, "text/html", "utf-8", null);
		posts_webview.setLongClickable(false);
		posts_webview.setHorizontalScrollBarEnabled(false);
		posts_webview.setVerticalScrollBarEnabled(false);

		// These three requests are sent one after another without waiting; their results arrive
		// separately in updateUI under tags 1, 3 and 7.
		getTalkData();

		ifLike();

		isCollect();

		// Opens the bottom panel with the collect and report rows visible, or closes it if already
		// open.
		commonTitle_postMore_img.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(android.view.View v) {
				if (isShowBottomView) {
					isShowBottomView = false;
					more_ln.setVisibility(View.GONE);
					bglayout.setVisibility(View.GONE);
				} else {
					isShowBottomView = true;
					Animation animation = AnimationUtils.loadAnimation(GroupPostsActivity.this, R.anim.footer_appear);
					more_ln.startAnimation(animation);
					bglayout.setVisibility(View.VISIBLE);
					more_ln.setVisibility(View.VISIBLE);
					more_shoucang_rl.setVisibility(View.VISIBLE);
					more_jubao_rl.setVisibility(View.VISIBLE);
				}
			}
		});

		// Same panel as the more button but with collect and report hidden as INVISIBLE, so the
		// share icons keep their positions.
		share_img.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(android.view.View v) {
				if (isShowBottomView) {
					isShowBottomView = false;
					more_ln.setVisibility(View.GONE);
					bglayout.setVisibility(View.GONE);
				} else {
					isShowBottomView = true;
					bglayout.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(GroupPostsActivity.this, R.anim.footer_appear);
					more_ln.startAnimation(animation);
					more_ln.setVisibility(View.VISIBLE);
					more_shoucang_rl.setVisibility(View.INVISIBLE);
					more_jubao_rl.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Oldest-first order: highlights this label, clears current replies and reloads from page
		// 1 with TYPE 0.
		zhengxu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				zhengxu.setTextColor(0xff7cb5df);
				daoxu.setTextColor(0xff000000);
				talk_type = "0";
				replyData.clear();
				pageNo = 1;
				getTalkData();
			}
		});

		// Newest-first counterpart of zhengxu, reloading from page 1 with TYPE 1.
		daoxu.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(android.view.View v) {
				zhengxu.setTextColor(0xff000000);
				daoxu.setTextColor(0xff7cb5df);
				talk_type = "1";
				replyData.clear();
				pageNo = 1;
				getTalkData();
			}
		});

		// Toggles between only the poster's replies and all replies; each branch resets the list
		// and page before fetching, then flips the flag and the title icon.
		commonTitle_postLouzhu_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLouzhu == false) {
					talk_userid = intent.getStringExtra("userid");
					replyData.clear();
					pageNo = 1;
					getTalkData();
					isLouzhu = true;
					commonTitle_postLouzhu_img.setImageResource(R.drawable.louzhu_bg2);
				} else {
					talk_userid = "";
					replyData.clear();
					pageNo = 1;
					getTalkData();
					isLouzhu = false;
					commonTitle_postLouzhu_img.setImageResource(R.drawable.louzhu_bg);
				}
			}
		});

		// Weibo gets one text made of the title followed by the post page URL, plus the image URL.
		weibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.shareToWeibo(
						GroupPostsActivity.this,
						intent.getStringExtra("posttitle") + ApiUrls.buildUrl("post_getPostWithHtml")
								+ intent.getStringExtra("postid"), intent.getStringExtra("imgurl"));
			}
		});

		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The WeChat, Moments, QQ and Qzone calls pass the processed post HTML as the
				// share body, with the title, image URL and the post page URL built from postid.
				ShareUtils.shareToWechat(GroupPostsActivity.this, intent.getStringExtra("posttitle"), html,
						intent.getStringExtra("imgurl"),
						ApiUrls.buildUrl("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});

		pengyouquan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.shareToWechatMoments(GroupPostsActivity.this, intent.getStringExtra("posttitle"), html,
						intent.getStringExtra("imgurl"),
						ApiUrls.buildUrl("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});

		qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.shareToQq(GroupPostsActivity.this, intent.getStringExtra("posttitle"), html,
						intent.getStringExtra("imgurl"),
						ApiUrls.buildUrl("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});

		kongjian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.shareToQzone(GroupPostsActivity.this, intent.getStringExtra("posttitle"), html,
						intent.getStringExtra("imgurl"),
						ApiUrls.buildUrl("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});

		more_weixin_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				ShareUtils.shareToWechat(GroupPostsActivity.this, intent.getStringExtra("posttitle"), html,
						intent.getStringExtra("imgurl"),
						ApiUrls.buildUrl("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});

		more_pengyouquan_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				ShareUtils.shareToWechatMoments(GroupPostsActivity.this, intent.getStringExtra("posttitle"), html,
						intent.getStringExtra("imgurl"),
						ApiUrls.buildUrl("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});

		more_weibo_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				ShareUtils.shareToWeibo(
						GroupPostsActivity.this,
						intent.getStringExtra("posttitle") + ApiUrls.buildUrl("post_getPostWithHtml")
								+ intent.getStringExtra("postid"), intent.getStringExtra("imgurl"));
			}
		});

		more_qq_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				ShareUtils.shareToQq(GroupPostsActivity.this, intent.getStringExtra("posttitle"), html,
						intent.getStringExtra("imgurl"),
						ApiUrls.buildUrl("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});

		more_kongjian_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				ShareUtils.shareToQzone(GroupPostsActivity.this, intent.getStringExtra("posttitle"), html,
						intent.getStringExtra("imgurl"),
						ApiUrls.buildUrl("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});

		// Same login guard and collect toggle as collectClick, reached from the panel's collect
		// icon.
		more_shoucang_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (WelcomeActivity.USER == null) {
					Toast.makeText(GroupPostsActivity.this, "请先登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(GroupPostsActivity.this, LoginRegisterActivity.class);
					startActivity(intent);
				} else {
					if (isCollect) {
						makeUnCollect();
					} else {
						makeCollect();
					}
				}
			}
		});
	}

	private void initView() {
		share_img = (ImageView) findViewById(R.id.share_img);
		collect_img = (ImageView) findViewById(R.id.collect_img);
		listview = (LinearLayout) findViewById(R.id.listview);
		// The header is inflated without a parent, so its widgets must be looked up on headview;
		// findViewById on the activity would not reach them before it is attached.
		headview = getLayoutInflater().inflate(R.layout.group_posts_head, null);
		posts_webview = (WebView) headview.findViewById(R.id.posts_webview);

		like_img = (ImageView) headview.findViewById(R.id.iv_praise);

		tv_praise = (TextView) headview.findViewById(R.id.tv_praise);
		group_posts_title = (TextView) headview.findViewById(R.id.group_posts_title);
		person_head = (CircleImageView) headview.findViewById(R.id.person_head);
		person_name = (TextView) headview.findViewById(R.id.person_name);
		group_name = (TextView) headview.findViewById(R.id.group_name);
		post_time = (TextView) headview.findViewById(R.id.post_time);
		read_count = (TextView) headview.findViewById(R.id.read_count);
		pengyouquan = (ImageView) headview.findViewById(R.id.pengyouquan);
		weixin = (ImageView) headview.findViewById(R.id.weixin);
		weibo = (ImageView) headview.findViewById(R.id.weibo);
		qq = (ImageView) headview.findViewById(R.id.qq);
		kongjian = (ImageView) headview.findViewById(R.id.kongjian);
		posts_talkcount = (TextView) headview.findViewById(R.id.posts_talkcount);
		daoxu = (TextView) headview.findViewById(R.id.daoxu);
		zhengxu = (TextView) headview.findViewById(R.id.zhengxu);
		more_ln = (LinearLayout) findViewById(R.id.more_ln);

		more_shoucang_iv = (ImageView) findViewById(R.id.more_shoucang_iv);
		more_jubao_iv = (ImageView) findViewById(R.id.more_jubao_iv);
		more_kongjian_iv = (ImageView) findViewById(R.id.more_kongjian_iv);
		more_qq_iv = (ImageView) findViewById(R.id.more_qq_iv);
		more_weibo_iv = (ImageView) findViewById(R.id.more_weibo_iv);
		more_pengyouquan_iv = (ImageView) findViewById(R.id.more_pengyouquan_iv);
		more_weixin_iv = (ImageView) findViewById(R.id.more_weixin_iv);

		more_shoucang_rl = (RelativeLayout) findViewById(R.id.more_shoucang_rl);
		more_jubao_rl = (RelativeLayout) findViewById(R.id.more_jubao_rl);
	}

	/**
	 * 点击点赞
	 * 
	 * @param v
	 */
	public void clickLike(View v) {
		// Requires a logged-in user, opening login otherwise; a post already liked only shows a
		// toast, as no unlike request exists here.
		if (WelcomeActivity.USER == null) {
			Toast.makeText(GroupPostsActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(GroupPostsActivity.this, LoginRegisterActivity.class);
			startActivity(intent);
		} else {
			if (isLike) {
				Toast.makeText(GroupPostsActivity.this, "已经赞过了", Toast.LENGTH_LONG).show();
			} else {
				makeLike();
			}
		}
	}

	public void collectClick(View v) {
		// Logged-out users go to login; otherwise collects or uncollects according to isCollect,
		// with the icon changing only when updateUI gets a success code.
		if (WelcomeActivity.USER == null) {
			Toast.makeText(GroupPostsActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(GroupPostsActivity.this, LoginRegisterActivity.class);
			startActivity(intent);
		} else {
			if (isCollect) {
				makeUnCollect();
			} else {
				makeCollect();
			}
		}
	}

	public void commentClick(View v) {
		if (WelcomeActivity.USER == null) {
			Toast.makeText(GroupPostsActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(GroupPostsActivity.this, LoginRegisterActivity.class);
			startActivity(intent);
		} else {
			// Request code 1 is matched in onActivityResult, where result code 2 triggers a reply
			// reload and count bump.
			Intent intent = new Intent(GroupPostsActivity.this, ReplyActivity.class);
			intent.putExtra("postid", this.intent.getStringExtra("postid"));
			intent.putExtra("userid", this.intent.getStringExtra("userid"));
			intent.putExtra("postbarid", this.intent.getStringExtra("postbarid"));
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
		}
	}

	/**
	 * 获取回复数据
	 */
	final void getTalkData() {
		// Sends page, post, user filter and order; the tag 1 result in updateUI rebuilds or
		// appends reply rows.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PAGENO", String.valueOf(pageNo));
		params.put("POSTID", intent.getStringExtra("postid"));
		params.put("USERID", talk_userid);
		params.put("TYPE", talk_type);

		getData(GroupPostsActivity.this, ApiUrls.buildUrl("reply_getLZWithDescWithAscs"), params, 1, false);
	}

	/**
	 * 统计帖子浏览
	 */
	private void postStatistics() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Records a read with device type 0 and the stored imei value as NUMBER; tag 2.
		params.put("DEVICETYPE", "0");
		params.put("NUMBER", Localxml.search(this, "imei"));
		params.put("POSTID", intent.getStringExtra("postid"));
		getData(GroupPostsActivity.this, ApiUrls.buildUrl("statistic_setPostRead"), params, 2, false);
	}

	/**
	 * 检查是否关注
	 */
	private void ifLike() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Logged-out users send an empty USERID; the tag 3 handler then sets the icon from whether
		// DATA is empty.
		if (WelcomeActivity.USER == null)
			params.put("USERID", "");
		else
			params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("POSTID", intent.getStringExtra("postid"));

		getData(GroupPostsActivity.this, ApiUrls.buildUrl("post_checkUserPostFollow"), params, 3, false);
	}

	/**
	 * 点赞
	 */
	private void makeLike() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Needs WelcomeActivity.USER non-null; clickLike checks that before calling.
		params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("POSTID", intent.getStringExtra("postid"));
		getData(GroupPostsActivity.this, ApiUrls.buildUrl("post_setFollowNum"), params, 4, false);
	}

	/**
	 * 收藏
	 */
	final void makeCollect() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Collect request, tag 5; callers check for a logged-in user first.
		params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("POSTID", intent.getStringExtra("postid"));
		getData(GroupPostsActivity.this, ApiUrls.buildUrl("collection_collectionPublish"), params, 5, false);
	}

	/**
	 * 取消收藏
	 */
	final void makeUnCollect() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Uncollect request, tag 6, with the same login precondition.
		params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("POSTID", intent.getStringExtra("postid"));
		getData(GroupPostsActivity.this, ApiUrls.buildUrl("collection_deleteCollection"), params, 6, false);
	}

	/**
	 * 检查是否收藏
	 */
	private void isCollect() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Same empty-USERID handling as ifLike; result handled under tag 7.
		if (WelcomeActivity.USER == null)
			params.put("USERID", "");
		else
			params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("POSTID", intent.getStringExtra("postid"));
		getData(GroupPostsActivity.this, ApiUrls.buildUrl("collection_checkCollection"), params, 7, false);
	}

	public void cancelClick(View v) {
		// Closes the bottom panel and backdrop and clears the toggle flag.
		isShowBottomView = false;
		more_ln.setVisibility(View.GONE);
		bglayout.setVisibility(View.GONE);
	}

	public void moreJubao(View v) {
		// Opens ReportActivity with the post's author as the reported user.
		Intent mIntent = new Intent();
		mIntent.setClass(GroupPostsActivity.this, ReportActivity.class);
		mIntent.putExtra("touserid", intent.getStringExtra("userid"));
		mIntent.putExtra("postid", intent.getStringExtra("postid"));
		startActivity(mIntent);
	}

	@Override
	protected void updateUI(int tag, String result) {
		ReturnData data;
		Log.i("skzq", tag + "..." + followCount);
		// Only RETURN_CODE 0001 changes state; any other code leaves the screen as it was.
		switch (tag) {
		case 1:
			data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				// Replaces rather than accumulates, so replyData mirrors just the page now being
				// rendered.
				replyData.clear();
				replyData.addAll(JSON.parseArray(data.getDATA(), TReply.class));
				if (pageNo == 1) {// 加载更多时追加在已有回复之后
					listview.removeAllViews();
					listview.addView(headview);
				}
				// One posts_item row per reply; ViewHolder.init fills the row and loads its
				// WebView before it is added.
				for (int i = 0; i < replyData.size(); i++) {
					View view = LayoutInflater.from(GroupPostsActivity.this).inflate(R.layout.posts_item, null);
					ViewHolder holder = new ViewHolder();
					holder.reply = replyData.get(i);
					holder.init(view);
					listview.addView(view);
				}

			}
			break;
		case 2:
			break;
		case 3:
			data = JSON.parseObject(result, ReturnData.class);

			if (data.getRETURN_CODE().equals("0001")) {
				// A non-empty DATA other than the text null means the user already liked the post.
				if (data.getDATA() != null && !data.getDATA().equals("") && !data.getDATA().equals("null")) {
					isLike = true;
					like_img.setImageResource(R.drawable.group_zan1);
				} else {
					isLike = false;
					like_img.setImageResource(R.drawable.group_zan2);
				}
			}
			break;
		case 4:
			data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				isLike = true;
				// Rebuilds the praise text from the incremented count with the same spans as
				// onCreate.
				followCount++;
				String message = "已获得" + followCount + "个赞";
				SpannableStringBuilder builder = new SpannableStringBuilder(message);
				// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
				BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(android.R.color.black);
				ForegroundColorSpan countSpan = new ForegroundColorSpan(Color.parseColor("#92E3EE"));
				builder.setSpan(backgroundSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(countSpan, 3, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tv_praise.setText(builder);
				like_img.setImageResource(R.drawable.group_zan1);
			}
			break;
		case 5:
			data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				// Both the bottom-bar icon and the panel icon are updated so they stay in step.
				isCollect = true;
				collect_img.setImageResource(R.drawable.group_collect2);
				more_shoucang_iv.setImageResource(R.drawable.group_collect2);
			}
			break;
		case 6:
			data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				isCollect = false;
				collect_img.setImageResource(R.drawable.group_collect1);
				more_shoucang_iv.setImageResource(R.drawable.group_collect1);
			}
			break;
		case 7:
			data = JSON.parseObject(result, ReturnData.class);

			if (data.getRETURN_CODE().equals("0001")) {
				// Same emptiness rule as tag 3: any real DATA means the post is collected.
				if (data.getDATA() != null && !data.getDATA().equals("") && !data.getDATA().equals("null")) {
					isCollect = true;
					collect_img.setImageResource(R.drawable.group_collect2);
					more_shoucang_iv.setImageResource(R.drawable.group_collect2);
				} else {
					isCollect = false;
					collect_img.setImageResource(R.drawable.group_collect1);
					more_shoucang_iv.setImageResource(R.drawable.group_collect1);
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Result code 2 from ReplyActivity means a reply was posted; the list reloads from
			// page 1 and the total goes up by one without a server count.
			if (resultCode == 2) {
				replyData.clear();
				pageNo = 1;
				getTalkData();
				talkCount += 1;
				posts_talkcount.setText("全部回复(" + talkCount + ")");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 得到创建时间
	 * 
	 * @param cc_time
	 * @return
	 */
	public static String transitionTime(long cc_time) {
		// Formats epoch milliseconds as month-day using the default locale and time zone, e.g. a
		// mid-March timestamp gives 03-15.
		Date d = new Date(cc_time);
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
		return sdf2.format(d);
	}

	/**
	 * 得到距今的时间描述
	 * 
	 * @param cc_time
	 * @return
	 */
	public static String cutTime(long cc_time) {
		String re_StrTime = "";
		// Takes an age in milliseconds: under one minute gives 刚刚, e.g. 150,000 ms gives 2分钟前,
		// 5,400,000 ms gives 1小时前.
		if (cc_time / (1000 * 60 * 60) == 0) {
			if (cc_time / (1000 * 60) == 0) {
				re_StrTime = "刚刚";
			} else {
				re_StrTime = cc_time / (1000 * 60) + "分钟前";
			}
		} else if (cc_time / (1000 * 60 * 60) > 0 && cc_time / (1000 * 60 * 60) < 24) {
			re_StrTime = cc_time / (1000 * 60 * 60) + "小时前";
		} else {
			// Ages of 24 hours or more get an empty string; both callers pass only ages up to one
			// day and use transitionTime beyond that.
			re_StrTime = "";
		}
		return re_StrTime;
	}

	/**
	 * Built per reply row to fill it once; it is not stored on the view or kept afterwards.
	 */
	class ViewHolder {
		TReply reply;
		WebView webview;
		TextView person_name;
		TextView time;
		ImageView person_head;
		TextView talk_count;

		private void init(View view) {
			webview = (WebView) view.findViewById(R.id.talk_webview);
			person_name = (TextView) view.findViewById(R.id.person_name);
			time = (TextView) view.findViewById(R.id.time);
			person_head = (ImageView) view.findViewById(R.id.person_head);
			talk_count = (TextView) view.findViewById(R.id.talk_count);

			// getContent must be non-null, as the emoji loop calls replace on it; the same emoji
			// and htmlAddClick steps as the post body follow.
			String html1 = reply.getContent();
			for (int j = 0; j < EmojiUtil.EmojiName.length; j++) {
				html1 = html1.replace(EmojiUtil.EmojiName[j], "<img src = '" + EmojiUtil.EmojiPic[j]
						+ "' style = 'width:18px;height:18px;'>");
			}
			html1 = htmlAddClick(html1);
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
			long nowtime = System.currentTimeMillis();
			// getReplyDate must be non-null; the one-day split matches the post header's time
			// display.
			if ((nowtime - reply.getReplyDate().getTime()) > 24 * 3600 * 1000) {
				time.setText(transitionTime(reply.getReplyDate().getTime()));
			} else {
				time.setText(cutTime((nowtime - reply.getReplyDate().getTime())));
			}

			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webview.getSettings().setDomStorageEnabled(true);
			webview.getSettings().setDatabaseEnabled(true);
			// Each reply WebView gets its own bridge instance under the same name, so image and
			// video taps in replies reach this activity too.
			webview.addJavascriptInterface(new JavaScriptInterface(GroupPostsActivity.this), "JSInterface");
			webview.loadDataWithBaseURL(BASE_PATH, html1, "text/html", "utf-8", null);
			webview.setLongClickable(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.setVerticalScrollBarEnabled(false);

			// Setting any WebViewClient keeps link navigation inside this WebView instead of
			// handing it to a browser.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
				}
			});

			ImageLoader.getInstance().displayImage(ApiUrls.buildUrl("getImage") + reply.getUserLogo(), person_head,
					options, null);
		}
	}

	class JavaScriptInterface {
		private Activity activity = null;

		/**
		 * 构造方法
		 * 
		 * @param activity
		 *            Activity
		 */
		public JavaScriptInterface(Activity activity) {
			this.activity = activity;
		}

		/**
		 * 这个地方的JavascriptInterface注解是关键，保证JS可以调用该函数 该方法是JS关闭app的方法
		 */
		@JavascriptInterface
		public void closeApp() {
			// Finishes the activity given to the constructor, which here is this screen.
			activity.finish();
		}

		@JavascriptInterface
		public void showImage(String url) {
			// Hands the URL to mHandler so ZoomImgActivity is started from the main thread.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = url;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void showVideo(String photourl, String videoUrl) {
			Intent mIntent = new Intent(GroupPostsActivity.this, MediaActivity.class);
			// A null video URL shows an error toast; otherwise MediaActivity opens with the poster
			// image and video URL.
			if (videoUrl == null) {
				Toast.makeText(GroupPostsActivity.this, "视频地址出错", Toast.LENGTH_SHORT).show();
			} else {
				mIntent.putExtra("posterPath", photourl);
				mIntent.putExtra("videoPath", videoUrl);
				startActivity(mIntent);
			}
		}
	}

	/** 内容只含应用自己的段落与图片标签时为 true */
	static boolean onlyOwnTags(String html) {
		// Cleaner.isValid is true only when cleaning would remove nothing: e.g. a p with style and
		// text passes, while an a tag, a script, or an img with an onerror attribute fails.
		return new Cleaner(CONTENT_TAGS).isValid(Jsoup.parseBodyFragment(html));
	}

	public static String htmlAddClick(String html) {
		// 含其他标签、属性或脚本的内容按文字显示
		if (!onlyOwnTags(html)) {
			// Escaped HTML displays literally in the WebView, so disallowed markup appears as text
			// instead of being interpreted.
			return TextUtils.htmlEncode(html);
		}
		// Swaps one image-server URL prefix for another inside single-quoted src attributes; it
		// must run before the rename below, which would otherwise alter the matched text.
		html = html.replace("src='http://www.posts.example:6001/app/post/getImgs?IMGADDRESS=",
				"src='http://203.0.113.10:6004/app/download/");
		// Renames every occurrence of src, so src becomes thissrc and videosrc becomes
		// videothissrc, the attribute showVideo reads in the injected handler.
		html = html.replace("src", "thissrc");
		// Appended after the rename so this tag's own src attribute stays intact; the injected
		// handlers use jQuery's $(this).attr.
		html += "<script type=\"text/javascript\" charset=\"utf-8\" src=\"http://code.jquery.com/jquery-1.12.0.min.js\"></script>";
		// The onClickImg and onClickVideo markers become onclick handlers calling the bridge; they
		// are inserted after the rename, so their attr('src') text is left as written.
		html = html.replace("onClickImg",
				"onclick=\"javascript: window.JSInterface.showImage($(this).attr('src'));\"");
		html = html.replace("onClickVideo",
				"onclick=\"javascript: window.JSInterface.showVideo($(this).attr('src'),$(this).attr('videothissrc'));\"");
		html = html.replace("font-size:14px;", "font-size:16px;");

		// Final script copies thissrc back into src for any img whose src is missing or empty, so
		// images still load after the rename.
		html += "<script language=\"javascript\">"
				+ "imgs = document.getElementsByTagName(\"img\"); " + " imgsnum = imgs.length; " + " for(imgi = 0 ;imgi < imgsnum;imgi++){ "
				+ "  if ((typeof(imgs[imgi].src) == 'undefined' || imgs[imgi].src =='') && imgs[imgi].getAttribute('thissrc') != null)"
				+ "   imgs[imgi].src = imgs[imgi].getAttribute('thissrc');" + " } " + " </script>";

		return html;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Ends the footer animation first; fewer than 10 replies in the last page is taken as no
		// more pages, else the next page is requested.
		mPullToRefreshView.onFooterRefreshComplete();
		if (replyData.size() < 10) {
			Toast.makeText(GroupPostsActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
		} else {
			pageNo++;
			getTalkData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Removes every reply row while keeping the header at index 0, then reloads page 1; the
		// pull indicator is closed at once, not when data arrives.
		listview.removeViews(1, listview.getChildCount() - 1);
		replyData.clear();
		pageNo = 1;
		getTalkData();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and resume calls pair with the end and pause calls in onPause under
		// the same page name.
		MobclickAgent.onPageStart("圈子-帖子详情");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("圈子-帖子详情");
		MobclickAgent.onPause(this);
	}
}
