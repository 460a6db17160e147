/*
 * Process-wide application object. On creation it configures the image loader, stores itself in a
 * static field, creates the location service and vibrator, and initializes the Baidu map SDK.
 * Other code reaches it through getApp and gets a lazily created database helper from it. Code can
 * also register activities so that exit finishes them together.
 */
package com.app.skzq.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.app.skzq.db.SQLHelper;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ApplicationUtil extends Application {
	private static ApplicationUtil mAppApplication;
	public static List<Activity> activityList = new LinkedList<Activity>();

	public LocationService locationService;//-------------百度定位 需要的服务
	public Vibrator mVibrator;//-----------------------震动提醒
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		initImageLoader(getApplicationContext());
		// getApp returns null until this assignment has run, and getSQLHelper depends on it.
		mAppApplication = (ApplicationUtil) getApplicationContext();

		/***
		 * 初始化定位sdk，建议在Application中创建
		 */
		locationService = new LocationService(getApplicationContext());
		mVibrator   =   (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		SDKInitializer.initialize(getApplicationContext());
	}
	
	public static ApplicationUtil getApp() {
		return mAppApplication;
	}
	
	private SQLHelper sqlHelper;
	
	public SQLHelper getSQLHelper() {
		if (sqlHelper == null) {
			// Created on first request and then reused; onTerminate closes it only if it was ever
			// created.
			sqlHelper = new SQLHelper(mAppApplication);
		}
		return sqlHelper;
	}

	@Override
	public void onTerminate() {
		if (sqlHelper != null)
			sqlHelper.close();
		super.onTerminate();
	}
	
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"topnews/Cache");

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		builder.threadPoolSize(3); // 线程池内加载的数量  
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps a single decoded size of each image in the memory cache rather than one per
		// requested size.
		builder.denyCacheImageMultipleSizesInMemory();  
		builder.discCacheFileNameGenerator(new Md5FileNameGenerator()); //将保存的时候的URI名称用MD5 加密
		// LIFO starts the most recently queued load first, ahead of older pending ones.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.discCache(new UnlimitedDiscCache(cacheDir));
		// 50 * 1024 * 1024 = 52,428,800 bytes.
		builder.discCacheSize(50 * 1024 * 1024);  
		builder.writeDebugLogs();
		ImageLoaderConfiguration config = builder.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}	

	/***********************************************************************
	 * 功能 : 添加Activity到容器中
	 */
	public static void addActivity(Activity activity){
		activityList.add(activity);
	}
	/***********************************************************************
	 * 功能 : 结束所有活动
	 */
	public static void exit(){
		// Calls finish on every registered activity in the order they were added.
		for(Activity activity: activityList){
			activity.finish();
		}
	}

}
