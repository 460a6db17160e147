/*
 * Signs a string by appending a fixed suffix and returning the MD5 digest as 32 uppercase hex
 * characters, or null if hashing throws.
 */
package com.app.skzq.util;

import java.security.MessageDigest;

public class Md5Utils {

	/**
	 * MD5 加密length:32
	 * 
	 * @param string
	 * @return
	 */
	private static String md5Hex(String string) {
		// 用来将字节转换成十六进制表示的字符
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };

		try {
			byte[] btInput = string.getBytes();

			// 获得MD5摘要算法的MessageDigest对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");

			// 使用指定的字节更新摘要
			mdInst.update(btInput);

			// 获得摘要
			byte[] md = mdInst.digest();

			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;

			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];

				// The mask is needed after the shift because the byte sign-extends: byte 0xAB is
				// -85, which widens to 0xFFFFFFAB; >>> 4 gives 0x0FFFFFFA, and & 0xf gives A.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}

			return new String(str);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String md5Sign(String str) {
		return md5Hex(str + "SIGN_SALT_PLACEHOLDER");
	}
}
