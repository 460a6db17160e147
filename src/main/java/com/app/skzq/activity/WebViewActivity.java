/*
 * Shows a web page whose address comes from the "url" intent extra, with a progress bar that hides
 * once loading finishes. The "type" extra, when present, sets the title and turns on JavaScript,
 * and one specific type value also reveals the share icon. The share icon brings up a share panel
 * over a background layer; tapping the background or cancel hides both. Each share target reads
 * the "euro" extra as an index into titles, imgUrls and urls. Back, from the title bar or the key,
 * destroys the WebView and finishes, and finish clears the window's views first.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ShareUtils;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends CommonActivity {
	WebView web = null;
	ProgressBar progressbar = null;
	WebSettings websetting = null;
	Intent intent;
	private RelativeLayout wx, wxc, sina, qq, qqzone;
	private TextView cancel;
	LinearLayout layout, bglayout;
	/**
	 * titles, imgUrls and urls are parallel arrays: one "euro" index picks an entry from each, so
	 * all three must keep the same length and order.
	 */
	String titles[] = { "2016年法国欧洲杯分组表", "2016年法国欧洲杯赛程表", "2016年法国欧洲杯积分榜" };
	String content = "来自示例APP";
	String imgUrls[] = { "http://www.portal.example/euro/1.png",
			"http://www.portal.example/euro/2.png",
			"http://www.portal.example/euro/3.png" };
	String urls[] = { "http://www.portal.example/euro/1.html",
			"http://www.portal.example/euro/2.html",
			"http://www.portal.example/euro/3.html" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_view);
		super.onCreate(savedInstanceState);

		// Default title; it is replaced below when a "type" extra is present.
		commonTitle_title_tv.setText("原文");
		intent = getIntent();

		web = (WebView) findViewById(R.id.web);
		// Checking for null first avoids calling equals on a missing extra. Only this one type
		// value shows the share icon, whose click listener is set at the end of onCreate.
		if ((intent.getStringExtra("type") != null)
				&& (intent.getStringExtra("type").equals("欧洲杯"))) {
			commonTitle_share_iv.setVisibility(View.VISIBLE);
		}
		layout = (LinearLayout) findViewById(R.id.webview_more_ln);
		bglayout = (LinearLayout) findViewById(R.id.webview_bglayout);
		// Tapping the background layer dismisses the panel, the same as the cancel text does.
		bglayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bglayout.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
			}
		});
		wx = (RelativeLayout) findViewById(R.id.webview_more_weixin_rl);
		wx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "euro" defaults to 0, so without it the first entry of each array is shared; a
				// value outside 0..2 throws ArrayIndexOutOfBoundsException.
				ShareUtils.shareToWechatPlain(WebViewActivity.this,
						titles[getIntent().getIntExtra("euro", 0)], content,
						imgUrls[getIntent().getIntExtra("euro", 0)],
						urls[getIntent().getIntExtra("euro", 0)]);

			}
		});
		wxc = (RelativeLayout) findViewById(R.id.webview_more_pengyouquan_rl);
		wxc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.shareToWechatMomentsPlain(WebViewActivity.this,
						titles[getIntent().getIntExtra("euro", 0)], content,
						imgUrls[getIntent().getIntExtra("euro", 0)],
						urls[getIntent().getIntExtra("euro", 0)]);
			}
		});
		sina = (RelativeLayout) findViewById(R.id.webview_more_weibo_rl);
		sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Weibo takes a single text, here the title followed directly by the page address,
				// plus the image address.
				ShareUtils.shareToWeibo(WebViewActivity.this,
						titles[getIntent().getIntExtra("euro", 0)]
								+ urls[getIntent().getIntExtra("euro", 0)],
						imgUrls[getIntent().getIntExtra("euro", 0)]);
			}
		});
		qq = (RelativeLayout) findViewById(R.id.webview_more_qq_rl);
		qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.shareToQqPlain(WebViewActivity.this,
						titles[getIntent().getIntExtra("euro", 0)], content,
						imgUrls[getIntent().getIntExtra("euro", 0)],
						urls[getIntent().getIntExtra("euro", 0)]);
			}
		});
		qqzone = (RelativeLayout) findViewById(R.id.webview_more_kongjian_rl);
		qqzone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.shareToQzonePlain(WebViewActivity.this,
						titles[getIntent().getIntExtra("euro", 0)], content,
						imgUrls[getIntent().getIntExtra("euro", 0)],
						urls[getIntent().getIntExtra("euro", 0)]);
			}
		});
		cancel = (TextView) findViewById(R.id.webview_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layout.setVisibility(View.GONE);
				bglayout.setVisibility(View.GONE);

			}
		});
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		websetting = web.getSettings();
		// JavaScript starts off and is turned on below only when a "type" extra is present.
		websetting.setJavaScriptEnabled(false);
		// Pages are always fetched from the network rather than from the cache.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setSupportZoom(true); // 支持缩放
		websetting.setBuiltInZoomControls(false); // 不显示缩放按钮
		websetting.setUseWideViewPort(true); // 使用宽视口
		// The single-column layout, overview mode and wide viewport together fit the page width to
		// the screen.
		websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		websetting.setLoadWithOverviewMode(true);
		if (intent.getStringExtra("type") != null) {
			commonTitle_title_tv.setText(intent.getStringExtra("type"));
			websetting.setJavaScriptEnabled(true);
		}

		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setProgress(newProgress);
				// Once loading reaches 100 the bar is hidden, and nothing here shows it again for
				// later pages.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				}
			}
		});
		// The first load starts before the WebViewClient is set. After that,
		// shouldOverrideUrlLoading loads each followed link itself and returns true, so links open
		// inside this WebView.
		web.loadUrl(intent.getStringExtra("url"));
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		commonTitle_back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The WebView is destroyed before finish, and finish then removes all views from
				// the window.
				web.destroy();
				finish();
			}
		});
		commonTitle_share_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The background layer is shown first, then the panel animates in with
				// footer_appear.
				bglayout.setVisibility(View.VISIBLE);
				Animation mAnimation = AnimationUtils.loadAnimation(
						WebViewActivity.this, R.anim.footer_appear);
				layout.startAnimation(mAnimation);
				layout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * For the back key this destroys the WebView and finishes, then still passes the event on to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			web.destroy();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void finish() {
		// Removes every child of the window's decor view before the normal finish, which detaches
		// the WebView from the window.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	public void onResume() {
		super.onResume();
		// These page and session analytics calls pair with the ones in onPause, under the same
		// page name.
		MobclickAgent.onPageStart("时刻欧洲杯");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("时刻欧洲杯");
		MobclickAgent.onPause(this);
	}
}
