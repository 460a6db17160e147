/*
 * Stand-in for the Baidu location SDK's result (BDLocation): a position with its result type
 * and, when the option asked for the address, province, city and district.
 */
package com.baidu.location;

public class BDLocation {
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;
	/** 服务端定位失败 */
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;

	BDLocation(int locType, double latitude, double longitude, String province, String city,
			String district) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
