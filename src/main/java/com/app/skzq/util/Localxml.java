/*
 * Saves and reads string values in the private SharedPreferences file skzq_xml. Each call fetches
 * the preferences again, so the static fields carry no state between calls.
 */
package com.app.skzq.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Localxml {

	private  static SharedPreferences sharedPer;
	private static String preferences = "skzq_xml";
	private static SharedPreferences.Editor editor;
	
	/**
	 * 本地保存数据
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void save(Context context,String key,String value){
		 editor = context.getSharedPreferences(preferences, context.MODE_PRIVATE)
				 .edit();
		 editor.putString(key, value);
		 editor.commit();
	}
	
	/***
	 * 查询，不存在时返回空字符串
	 * @param context
	 * @param key
	 * @return
	 */
	public static String search(Context context,String key){
		sharedPer = context.getSharedPreferences(preferences, context.MODE_PRIVATE);
		// A missing key yields "", so callers cannot tell a missing key from a stored empty
		// string.
		return sharedPer.getString(key, "");
	}
		
}
