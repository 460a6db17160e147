/*
 * Wraps a Baidu LocationClient, giving it the default option at construction and guarding start,
 * stop and listener calls. start and stop check isStarted, so calling either twice changes
 * nothing. setLocationOption stops a running client, so the caller must call start again for the
 * new option to apply.
 */
package com.app.skzq.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位: 整个应用共用一个 LocationClient, 在 ApplicationUtil 中创建
 */
public class LocationService {
	private final LocationClient client;

	public LocationService(Context context) {
		client = new LocationClient(context);
		client.setLocOption(getDefaultLocationClientOption());
	}

	public void registerListener(BDLocationListener listener) {
		// A null listener is ignored rather than passed to the client.
		if (listener != null) {
			client.registerLocationListener(listener);
		}
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * 设置定位参数, 定位中时先停止, 重新 start 后生效
	 */
	public void setLocationOption(LocationClientOption option) {
		if (option != null) {
			if (client.isStarted()) {
				client.stop();
			}
			client.setLocOption(option);
		}
	}

	/**
	 * 默认参数: 高精度, 百度经纬度坐标, 需要省市区地址, 只定位一次
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		// GPS is allowed as a source here in addition to the high-accuracy mode chosen above.
		option.setOpenGps(true);
		return option;
	}

	/**
	 * 当前使用的定位参数
	 */
	public LocationClientOption getOption() {
		return client.getLocOption();
	}

	public void start() {
		if (!client.isStarted()) {
			client.start();
		}
	}

	public void stop() {
		if (client.isStarted()) {
			client.stop();
		}
	}
}
