/*
 * Reacts to the download manager's completion broadcast. It looks up the finished download by id,
 * reads its local URI and status, and stops unless the status is successful. It then shows a toast
 * and turns a content URI into a file path through the _data column. Finally it stores the path
 * and context in fields and posts a message whose handler starts the package installer on that
 * file.
 */
package com.app.skzq.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

public class DownloadAPK_Receiver extends BroadcastReceiver {

	String mPath;
	Context context;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(Uri.fromFile((new File(mPath))),  "application/vnd.android.package-archive");  
				// A receiver's context is not an activity, so starting an activity from it needs a
				// new task.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(installIntent);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		this.context = ctx;
		String action = intent.getAction();
		
		// 通知栏的下载事件响应
		if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			// A missing id extra falls back to 0.
			long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
	        query.setFilterById(downloadApkId);
	        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
	        Cursor c = dm.query(query);
	        String path = "";
	        int status = 0;
	        
	        int downloadColumnCount = c.getColumnCount();
	        // Every column of every returned row is scanned, so if several rows come back the last
	        // one's values win. With no rows, status stays 0, which is not a success, so the
	        // method returns early.
	        while (c.moveToNext()) {
	        	for(int i = 0; i < downloadColumnCount ; i++){
	        		String columnName = c.getColumnName(i);
	        		String value = c.getString(i);
	        		if (columnName.equals(DownloadManager.COLUMN_LOCAL_URI)) {
	        			path = value;
					} else if (columnName.equals(DownloadManager.COLUMN_STATUS)) {
						status = c.getInt(i);
					}
	        	}
			}
	        c.close();
	        // 下载失败或已取消时不提示完成, 也不安装
	        if (status != DownloadManager.STATUS_SUCCESSFUL) {
	        	return;
	        }
			Toast.makeText(ctx, "下载完成,正在安装", Toast.LENGTH_LONG).show();
			
	        if (path.startsWith("content:")) {  
	            Cursor cur = ctx.getContentResolver().query(Uri.parse(path), null, null, null, null);  
            	int columnCount = cur.getColumnCount();
            	
	            while (cur.moveToNext()) {
	            	for(int i = 0 ; i < columnCount ; i++){
	            		String columnName = cur.getColumnName(i);
	            		String value = cur.getString(i);
	            		
	            		if (columnName.equals( "_data" )) { // 文件的实际路径列
	            			path = value; 
						}
	            	}	                
	            }
	            cur.close(); 
	        }
	        mPath = path;
			handler.sendEmptyMessage(0);
		}		
		// 通知栏的点击通知事件响应
		else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
		}
	}

		
}
