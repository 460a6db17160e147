/*
 * Stand-in for the Baidu location SDK's listener (BDLocationListener): LocationClient hands
 * each location it reports to onReceiveLocation on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
