/*
 * Downloads an APK file in the background through the system DownloadManager after showing a short
 * toast. The request may use Wi-Fi or mobile data, shows a progress notification and is kept out
 * of the Downloads app.
 */
package com.app.skzq.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

public class ApkUpdater {
	public static void downloadLatestApk(Context context) {
		Toast.makeText(context, "\u6b63\u5728\u4e3a\u60a8\u4e0b\u8f7d\u6700\u65b0\u7248\u672c..", Toast.LENGTH_SHORT).show();

		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(ApiUrls.host("http://203.0.113.10:6004/SKZQ/download/apk/skzq.apk"));
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(false);	

		manager.enqueue(request);
	}
}
