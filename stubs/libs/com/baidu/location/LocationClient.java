/*
 * Stand-in for the Baidu location SDK's client (LocationClient). There is no positioning
 * device or service here, so start() reports one fixed place, the centre of Tianjin, to the
 * registered listeners on the main thread, and requestLocation() reports it once more while
 * the client is started. Province, city and district come only when the option asks for the
 * address.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final double LATITUDE = 39.117;
	private static final double LONGITUDE = 117.202;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	/** 上报一次定位结果 */
	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (mStarted) {
				report();
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mReport);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 请求一次定位；0 表示已受理，1 表示客户端未启动 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mHandler.post(mReport);
		return 0;
	}

	private void report() {
		boolean address = mOption.isNeedAddress;
		BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation, LATITUDE, LONGITUDE,
				address ? "天津市" : null, address ? "天津市" : null, address ? "和平区" : null);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
