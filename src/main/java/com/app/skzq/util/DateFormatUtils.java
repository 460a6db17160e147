/*
 * Date helpers that format Date values as text, parse yyyy-MM-dd strings, shift a day forward or
 * back, and compare by calendar day. They also strip the time of day and read the current time
 * from a web server's Date header. Four formatters are shared static fields and the rest are built
 * per call; each uses the default time zone and locale in force when it is built. Most methods
 * catch any exception, print it, and return a fallback: an empty string, null, false, the input
 * date, or the device clock.
 */
package com.app.skzq.util;

import android.annotation.SuppressLint;

import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtils {
	private static SimpleDateFormat hourAndMinuteFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat formatYD = new SimpleDateFormat("MM-dd");
	
	/***********************************************************************
	 * 功能 : 获取Date的小时和分钟
	 */	
	public static String getTimeString(Date date) {
		String timeStr = "";
		try {
			timeStr = hourAndMinuteFormat.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getTimeString");
			e.printStackTrace();
		}
		return timeStr;
	}
	/***********************************************************************
	 * 功能 : 获取Date的yyyy-MM-dd HH:mm
	 */		
	public static String getDateTimeNoSecondsString(Date date) {
		String timeStr = "";
		try {
			timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateTimeNoSecondsString");
			e.printStackTrace();
		}
		return timeStr;
	}
	/***********************************************************************
	 * 功能 : 获取Date的yyyy-MM-dd HH:mm:ss
	 */	
	public static String getDateTimeSecondsString(Date date) {
		String timeStr = "";
		try {
			timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateTimeSecondsString");
			e.printStackTrace();
		}
		return timeStr;
	}
	/***********************************************************************
	 * 功能 : 获取Date的年月日
	 */	
	public static String getDateString(Date date) {
		String dateStr = "";
		try {
			dateStr = formatYMD.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateString");
			e.printStackTrace();
		}
		return dateStr;
	}
	/***********************************************************************
	 * 功能 : yyyy-MM-dd 字符串转Date
	 */	
	public static Date getStringDate(String dateString) {
		// Returns null when parsing fails. parse reads from the start of the string and ignores
		// trailing text, so a date followed by a time still yields midnight of that day.
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			date = sdf.parse(dateString);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getStringDate");
			e.printStackTrace();
		}
		return date;
	}
	/***********************************************************************
	 * 功能 : 获取前一天年月日
	 */	
	public static String getDayBefore(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dayBefore = "";
		try {
			Date date = sdf.parse(dateString);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Calendar.add carries across month and year ends, so the first day of a month becomes
			// the last day of the previous one.
			c.add(Calendar.DATE, -1);
			dayBefore = sdf.format(c.getTime());
		} catch (ParseException e) {
			System.out.println("DateFormatUtils->getDayBefore");
			e.printStackTrace();
		}
		return dayBefore;
	}
	/***********************************************************************
	 * 功能 : 获取后一天年月日
	 */	
	public static String getDayAfter(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dayAfter = "";
		try {
			Date date = sdf.parse(dateString);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			dayAfter = sdf.format(c.getTime());
		} catch (ParseException e) {
			System.out.println("DateFormatUtils->getDayAfter");
			e.printStackTrace();
		}
		return dayAfter;
	}
	/***********************************************************************
	 * 功能 : 获取xx月xx日 星期几
	 */	
	public static String getDateAndWeek(Date date){
		String dateAndWeek = "";
		try {
			// EEEE prints the full weekday name in the default locale, so the text in parentheses
			// follows the device language.
			dateAndWeek = new SimpleDateFormat("MM月dd日(EEEE)").format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateAndWeek");
			e.printStackTrace();
		}
		return dateAndWeek;
	}
	/***********************************************************************
	 * 功能 : 获取xx-xx xx:xx
	 */		
	public static String getDateAndTime(Date date){
		String dateAndTime = "";
		try {
			dateAndTime = dateAndTimeFormat.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateAndWeek");
			e.printStackTrace();
		}
		return dateAndTime;
	}
	/***********************************************************************
	 * 功能 : 获取xx-xx
	 */		
	public static String getDateYD(Date date){
		String dateYD = "";
		try {
			dateYD = formatYD.format(date);
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getDateYD");
			e.printStackTrace();
		}
		return dateYD;
	}
	/***********************************************************************
	 * 功能 : 比较两个日期是否在同一天
	 */	
	public static boolean dateEquals(Date date1,Date date2){
		boolean b = false;
		try {			
			// Two dates match when their yyyy-MM-dd text is identical, so any two times on the
			// same calendar day compare equal. Any failure yields false.
			if ( formatYMD.format(date1).equals(formatYMD.format(date2))) {
				b = true;
			}
		} catch (Exception e) {
			System.out.println("DateFormatUtils->dateEquals");
			e.printStackTrace();
		}
		return b;
	}
	/***********************************************************************
	 * 功能 : 去除时间信息,只保留年月日
	 */	
	public static Date getFormatDate(Date date) {
		try {
			SimpleDateFormat s= new SimpleDateFormat("yyyy-MM-dd");  
			// Formatting to yyyy-MM-dd and parsing back yields midnight of that day in the default
			// time zone. On failure the original date is returned unchanged.
			date = s.parse(s.format(date));  
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getFormatDate");
			e.printStackTrace();
		}
		return date;
	}
	/***********************************************************************
	 * 功能 : 获取网站的时间
	 */		
	public static long getNetworkTime() {
		long ld = 0;
		try {
			URL url = null;// 取得资源对象  
			URLConnection uc = null;// 生成连接对象  

			// This changes the default time zone for the whole process. Formatters built after
			// this call, including the per-call ones above, use GMT+8, while the static ones keep
			// the zone they were created with.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));  //设置默认时区  
			url = new URL(ApiUrls.host("http://app.example/"));  
			uc = url.openConnection();// 发出连接  
			uc.connect(); // 发出连接  
			// getDate gives the Date response header in milliseconds since the epoch, or 0 when
			// the header is absent, and that 0 is returned as is. The device clock is used only
			// when an exception occurs.
			ld = uc.getDate(); // 取得网站日期时间  
		} catch (Exception e) {
			System.out.println("DateFormatUtils->getNetworkTime");
			e.printStackTrace();
			ld = System.currentTimeMillis();
		}
		
		return ld;  
	} 
	
}
