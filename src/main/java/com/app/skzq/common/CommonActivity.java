/*
 * Base activity that binds a shared title bar and runs POST requests for subclasses. onCreate
 * looks up the title-bar views and makes the back icon finish the screen. getData checks
 * connectivity, copies the parameter map into AjaxParams and posts it. It then routes the outcome
 * to updateUI or updateUINoData, which subclasses override, keyed by the whichTask number they
 * passed in. The loading dialog field is shared by every request of one instance.
 */
package com.app.skzq.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.view.LoadingDialog;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CommonActivity extends FragmentActivity {

	// 公用标题
	protected ImageView commonTitle_back_iv = null;
	public TextView commonTitle_title_tv = null;
	// 帖子右边
	protected LinearLayout commonTitle_postRight_ll;
	public ImageView commonTitle_postLouzhu_img = null;
	protected ImageView commonTitle_postMore_img = null;
	protected TextView commonTitle_right_tv = null;
	protected RelativeLayout commonTitle_bg_relative;
	// 分享
	protected ImageView commonTitle_share_iv;
	// 标题栏的图片
	protected ImageView title_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The lookups below run right after super.onCreate, so a subclass must call setContentView
		// before calling super.onCreate; otherwise findViewById returns null and registering the
		// back icon's listener throws NullPointerException.
		super.onCreate(savedInstanceState);

		commonTitle_back_iv = (ImageView) findViewById(R.id.commonTitle_back_iv);
		commonTitle_title_tv = (TextView) findViewById(R.id.commonTitle_title_tv);
		// 帖子右边
		commonTitle_postRight_ll = (LinearLayout) findViewById(R.id.commonTitle_postRight_ll);
		commonTitle_postLouzhu_img = (ImageView) findViewById(R.id.commonTitle_postLouzhu_img);
		commonTitle_postMore_img = (ImageView) findViewById(R.id.commonTitle_postMore_img);
		commonTitle_right_tv = (TextView) findViewById(R.id.commonTitle_right_tv);
		commonTitle_bg_relative = (RelativeLayout) findViewById(R.id.commonTitle_bg_relative);
		// 分享
		commonTitle_share_iv = (ImageView) findViewById(R.id.commonTitle_share_iv);
		// 标题栏的图片
		title_iv = (ImageView) findViewById(R.id.commonTitle_title_iv);

		// 返回
		commonTitle_back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	LoadingDialog dialog;

	/**
	 * whichTask is handed back unchanged to the callbacks, so a screen that issues two requests,
	 * say 1 for a list and 2 for a banner, can tell the replies apart in updateUI.
	 */
	public void getData(Context activity, String url,
			Map<String, String> paramer, final int whichTask,
			final boolean isDialogShow) {
		if (isConnected(CommonActivity.this)) {

			if (isDialogShow && (dialog == null || !dialog.isShowing())) {
				// A dialog still showing from an earlier call is reused, so the callbacks,
				// which dismiss whatever this field holds, never lose one on screen.
				dialog = new LoadingDialog(CommonActivity.this);
			}
			AjaxParams params = new AjaxParams();
			// 参数不为空
			if (paramer != null) {
				// Each entry becomes one form field; a null map posts with no fields.
				Iterator<Entry<String, String>> iter = paramer.entrySet()
						.iterator();

				Map.Entry<String, String> entry;
				while (iter.hasNext()) {
					entry = iter.next();
					params.put(entry.getKey(), entry.getValue());
				}
			}
			HttpUtils.http().post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						// Only a non-null reply with non-empty text reaches updateUI; a null or
						// empty reply goes to updateUINoData, so an empty body yields
						// updateUINoData(whichTask).
						if (t != null && !t.toString().isEmpty()) {
							updateUI(whichTask, t.toString());

							if (isDialogShow) {
								dialog.dismiss();
							}
						} else {
							updateUINoData(whichTask);

							if (isDialogShow) {
								dialog.dismiss();
							}
							System.out.println(whichTask + "---t==null:"
									+ (t == null) + "---isEmpty():"
									+ (t != null && t.toString().isEmpty()));
						}
					} catch (Exception e) {
						// An exception thrown inside updateUI also lands here, so a subclass may
						// see updateUI partly run and then updateUINoData for the same task.
						updateUINoData(whichTask);

						if (isDialogShow) {
							dialog.dismiss();
						}
						e.printStackTrace();
						System.out.println(whichTask
								+ "---CommonActivity-catch异常:"
								+ String.valueOf(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					updateUINoData(whichTask);

					if (isDialogShow) {
						dialog.dismiss();
					}
					System.out.println(whichTask + "---CommonActivity-Error:"
							+ errorNo);
				}
			});
		} else {

			updateUINoData(whichTask);

			// The null check matters here because the offline branch creates no dialog, so the
			// field is still null if no earlier online call set it.
			if (isDialogShow && dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(this, "没有网络连接，请检查后再试",
					Toast.LENGTH_LONG).show();
		}
	}

	// 更新UI
	protected void updateUI(int whichTask, String result) {

	}

	// 如果返回结果为空则执行的方法
	protected void updateUINoData(int whichTask) {

	}

	/** 检查网络 */
	private boolean isConnected(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which the null test
		// turns into false.
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isConnected();
	}

}
