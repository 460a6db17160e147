/*
 * Fragment counterpart of the activity's request helper. getData checks connectivity through the
 * host activity and posts the map's entries as form fields. It hands each result to updateUI or
 * updateUINoData, both empty hooks for subclasses, tagged with the caller's whichTask.
 */
package com.app.skzq.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.app.skzq.util.HttpUtils;
import com.app.skzq.view.LoadingDialog;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CommonFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	LoadingDialog dialog;

	public void getData(Context activity, String url,
			Map<String, String> paramer, final int whichTask,
			final boolean isDialogShow) {
		// getActivity() is null while the fragment is detached, so getData must only be called
		// while attached, or isConnected throws on getSystemService.
		if (isConnected(getActivity())) {

			if (isDialogShow && (dialog == null || !dialog.isShowing())) {
				// A dialog still showing from an earlier call is reused, so the callbacks,
				// which dismiss whatever this field holds, never lose one on screen.
				dialog = new LoadingDialog(getActivity());
			}
			AjaxParams params = new AjaxParams();
			// 参数不为空
			if (paramer != null) {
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
						// Same three-way outcome: non-empty text goes to updateUI, a null or empty
						// reply goes to updateUINoData, and an exception from updateUI falls into
						// the catch, which also calls updateUINoData.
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
						updateUINoData(whichTask);

						if (isDialogShow) {
							dialog.dismiss();
						}
						e.printStackTrace();
						System.out.println(whichTask
								+ "---CommonFragment-catch异常:"
								+ String.valueOf(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A network or HTTP failure shows up only in the log with errorNo; the
					// subclass just gets updateUINoData(whichTask).
					super.onFailure(t, errorNo, strMsg);
					updateUINoData(whichTask);

					if (isDialogShow) {
						dialog.dismiss();
					}
					System.out.println(whichTask + "---CommonFragment-Error:"
							+ errorNo);
				}
			});
		} else {

			updateUINoData(whichTask);

			// dialog is still null here if no earlier online call created one.
			if (isDialogShow && dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(getActivity(), "没有网络连接，请检查后再试",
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
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isConnected();
	}
}
