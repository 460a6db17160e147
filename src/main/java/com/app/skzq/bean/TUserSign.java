/*
 * Holds a user's sign-in record as one serializable string, e.g. "1|0|1" for signed, missed,
 * signed.
 */
package com.app.skzq.bean;

import java.io.Serializable;

/**
 * 用户的签到记录
 */
public class TUserSign implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sign;// 每天是否签到，以|分隔，1已签到，0未签到

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
