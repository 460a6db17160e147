/*
 * Maps the server's reply envelope through fastjson, with each JSONField name tying a field to its
 * upper-case key.
 */
package com.app.skzq.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 服务器返回的数据：{"RETURN_CODE":"0001","DATA":...}，DATA为数组或对象时取其JSON文本
 */
public class ReturnData {

	@JSONField(name = "RETURN_CODE")
	private String RETURN_CODE;// 返回码，"0001"为成功
	@JSONField(name = "DATA")
	private String DATA;
	/**
	 * An absent key leaves this int at its default 0, the same value that the note gives for
	 * uploading the avatar.
	 */
	@JSONField(name = "THIRDPARTY")
	private int THIRDPARTY;// 第三方登录时为0则上传第三方头像

	public String getRETURN_CODE() {
		return RETURN_CODE;
	}

	public void setRETURN_CODE(String RETURN_CODE) {
		this.RETURN_CODE = RETURN_CODE;
	}

	public String getDATA() {
		return DATA;
	}

	public void setDATA(String DATA) {
		this.DATA = DATA;
	}

	public int getTHIRDPARTY() {
		return THIRDPARTY;
	}

	public void setTHIRDPARTY(int THIRDPARTY) {
		this.THIRDPARTY = THIRDPARTY;
	}
}
