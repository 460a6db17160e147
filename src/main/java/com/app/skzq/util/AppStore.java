package com.app.skzq.util;

public class AppStore {
	private static String guanwang = "示例官网"; //官网
	private static String yingyongbao = "应用宝";//应用宝
	private static String sanliuling = "360";//360
	private static String baidu = "百度";//百度
	private static String wandoujia = "豌豆荚";//豌豆荚
	private static String xiaomi = "小米";//小米
	private static String anzhi = "安智";//安智
	private static String liantong = "联通";//联通
	private static String oppo = "oppo";//oppo
	private static String sougou = "搜狗";//搜狗
	private static String pp = "PP";//PP
	private static String yingyonghui = "应用汇";//应用汇
	private static String lianxiang = "联想";//联想
	private static String jifeng = "机锋";//机锋
	private static String meizu = "魅族";//魅族
	private static String vivo = "vivo";//vivo
	private static String huawei = "华为";//华为
	private static String guomeng = "果盟";//果盟
	public static String channel;
	static {
		channel = wandoujia;// 设置你的渠道
	}
}
