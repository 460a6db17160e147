/*
 * Opens the ShareSDK one-key share dialog preset to a single platform: Sina Weibo, WeChat, WeChat
 * Moments, QQ or Qzone. Each method fills in the share fields and then calls show. A non-empty
 * imagePath is sent as a network image URL, and an empty one falls back to a fixed local file. The
 * summary-based methods pass the HTML summary through extractSummary and use the title when it
 * finds nothing, while the Plain variants send summary unchanged.
 */
package com.app.skzq.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ShareUtils {

	// 分享到新浪微博专用
	public static void shareToWeibo(Context context, String content, String imagePath) {
		// Sends content as the only text, with no title or link. imagePath must not be null
		// because its length is read, so pass "" to get the local fallback image.
		OnekeyShare oks = new OnekeyShare();
		// 分享平台
		oks.setPlatform(SinaWeibo.NAME);

		// 分享内容
		oks.setText(content);

		// 分享网络图片，没有图片时使用本地图片
		if (imagePath.length() >0)
			oks.setImageUrl(imagePath); // 网络图片的url
		else
			oks.setImagePath("/sdcard/icon.png");

		oks.show(context);
	}

	// 分享到微信，文本取摘要
	public static void shareToWechat(Context context, String title, String summary, String imagePath,String url) {
		OnekeyShare oks = new OnekeyShare();
		// 分享平台
		oks.setPlatform(Wechat.NAME);

		// 分享内容
		oks.setTitle(title);
		// 分享网络图片
		if (imagePath.length() > 0)
			oks.setImageUrl(imagePath); // 网络图片的url
		else
			oks.setImagePath("/sdcard/icon.png");
		String shareText = "";
		// extractSummary runs twice on the same HTML, once to test the result and once to keep it.
		// If no styled paragraph has text, the title becomes the share text.
		if (extractSummary(summary).length() > 0)
			shareText = extractSummary(summary);
		else
			shareText = title;
		oks.setText(shareText);
		oks.setUrl(url);
		oks.setTitleUrl(url);

		oks.show(context);
	}

	/***
	 * 分享到微信，文本直接使用summary
	 * @param context
	 * @param title
	 * @param summary
	 * @param imagePath
	 * @param url
	 */
	public static void shareToWechatPlain(Context context, String title, String summary, String imagePath,String url) {
			OnekeyShare oks = new OnekeyShare();
			// 分享平台
			oks.setPlatform(Wechat.NAME);

			// 分享内容
			oks.setTitle(title);
			// 分享网络图片
			if (imagePath.length() > 0)
				oks.setImageUrl(imagePath); // 网络图片的url
			else
				oks.setImagePath("/sdcard/icon.png");
			// summary is sent exactly as given, with no title fallback, and any markup in it is
			// not stripped.
			oks.setText(summary);
			oks.setUrl(url);
			oks.setTitleUrl(url);

			oks.show(context);
		}
	
	/***
	 * 分享到微信朋友圈，文本取摘要
	 * @param context
	 * @param title
	 * @param summary
	 * @param imagePath
	 * @param url
	 */
	public static void shareToWechatMoments(Context context, String title, String summary, String imagePath,String url) {
		OnekeyShare oks = new OnekeyShare();
		// 分享平台
		oks.setPlatform(WechatMoments.NAME);

		// 分享内容
		oks.setTitle(title);
		// 分享网络图片
		if (imagePath.length() > 0)
			oks.setImageUrl(imagePath); // 网络图片的url
		else
			oks.setImagePath("/sdcard/icon.png");
		String shareText = "";
		if (extractSummary(summary).length() > 0)
			shareText = extractSummary(summary);
		else
			shareText = title;
		oks.setText(shareText);
		oks.setUrl(url);
		oks.setTitleUrl(url);

		oks.show(context);
	}

	/***
	 * 分享到微信朋友圈，文本直接使用summary
	 * @param context
	 * @param title
	 * @param summary
	 * @param imagePath
	 * @param url
	 */
	public static void shareToWechatMomentsPlain(Context context, String title, String summary, String imagePath,String url) {
			OnekeyShare oks = new OnekeyShare();
			// 分享平台
			oks.setPlatform(WechatMoments.NAME);

			// 分享内容
			oks.setTitle(title);
			// 分享网络图片
			if (imagePath.length() > 0)
				oks.setImageUrl(imagePath); // 网络图片的url
			else
				oks.setImagePath("/sdcard/icon.png");
			oks.setText(summary);
			oks.setUrl(url);
			oks.setTitleUrl(url);

			oks.show(context);
		}
	
	/***
	 * 分享到QQ，文本取摘要
	 * @param context
	 * @param title
	 * @param summary
	 * @param imagePath
	 * @param url
	 */
	public static void shareToQq(Context context, String title, String summary,
			String imagePath,String url) {
		OnekeyShare oks = new OnekeyShare();
		// 分享平台
		oks.setPlatform(QQ.NAME);

		// 分享内容
		oks.setTitle(title);
		// 分享网络图片
		if (imagePath.length() > 0)
			oks.setImageUrl(imagePath); // 网络图片的url
		else
			oks.setImagePath("/sdcard/icon.png");
		String shareText = "";
		if (extractSummary(summary).length() > 0)
			shareText = extractSummary(summary);
		else
			shareText = title;
		oks.setText(shareText);
		oks.setUrl(url);
		oks.setTitleUrl(url);

		oks.show(context);
	}

	/***
	 * 分享到QQ，文本直接使用summary
	 * @param context
	 * @param title
	 * @param summary
	 * @param imagePath
	 * @param url
	 */
	public static void shareToQqPlain(Context context, String title, String summary,
			String imagePath,String url) {
			OnekeyShare oks = new OnekeyShare();
			// 分享平台
			oks.setPlatform(QQ.NAME);

			// 分享内容
			oks.setTitle(title);
			// 分享网络图片
			if (imagePath.length() > 0)
				oks.setImageUrl(imagePath); // 网络图片的url
			else
				oks.setImagePath("/sdcard/icon.png");
			oks.setText(summary);
			oks.setUrl(url);
			oks.setTitleUrl(url);

			oks.show(context);
		}
	
	/***
	 * 分享到QQ空间，文本取摘要
	 * @param context
	 * @param title
	 * @param summary
	 * @param imagePath
	 * @param url
	 */
	public static void shareToQzone(Context context, String title, String summary, String imagePath,String url) {
		// Unlike the other methods, a non-empty imagePath must contain "=". The text between the
		// first and second "=" is appended to a fixed image base URL, so "x?IMGADDRESS=a.png"
		// yields the base plus "a.png". With no "=", the [1] index throws
		// ArrayIndexOutOfBoundsException.
		OnekeyShare oks = new OnekeyShare();
		// 分享平台
		oks.setPlatform(QZone.NAME);

		// 分享内容
		oks.setTitle(title);
		// 分享网络图片，取imagePath中"="后的部分拼接图片地址
		if (imagePath.length() > 0)
			oks.setImageUrl("http://www.app-host.example/appimage/"
					+ imagePath.split("=")[1]);
		else
			oks.setImagePath("/sdcard/icon.png");
		String shareText = "";
		if (extractSummary(summary).length() > 0)
			shareText = extractSummary(summary);
		else
			shareText = title;
		oks.setText(shareText);
		oks.setUrl(url);
		oks.setTitleUrl(url);

		oks.show(context);
	}

	/***
	 * 分享到QQ空间，文本直接使用summary
	 * @param context
	 * @param title
	 * @param summary
	 * @param imagePath
	 * @param url
	 */
	public static void shareToQzonePlain(Context context, String title, String summary, String imagePath,String url) {
			OnekeyShare oks = new OnekeyShare();
			// 分享平台
			oks.setPlatform(QZone.NAME);

			// 分享内容
			oks.setTitle(title);
			// 分享网络图片
			if (imagePath.length() > 0)
				oks.setImageUrl(imagePath);
			else
				oks.setImagePath("/sdcard/icon.png");
			// Unlike shareToQzone, this method sends imagePath unchanged as the full image URL.
			oks.setText(summary);
			oks.setUrl(url);
			oks.setTitleUrl(url);

			oks.show(context);
		}
	
	/***
	 * 提取文本，用于摘要
	 * 
	 * @param str
	 * @return
	 */
	public static String extractSummary(String str) {
		// Returns the text of the first <p> whose style attribute equals the given string exactly
		// and whose text is non-empty, or "" if none does. For example, <p
		// style="color:#646464;font-size:16px;line-height:1.5">Goal</p> gives "Goal", but a
		// trailing semicolon or extra space in the style would not match.
		String summary = "";
		Document doc = Jsoup.parse(str);
		Elements elementsByTag = doc.getElementsByTag("p");
		for (Element element : elementsByTag) {

			// element.text() gathers the paragraph's text with child tags removed and whitespace
			// normalised, so a paragraph holding only an image counts as empty and is skipped.
			if (element.attr("style").equals(
					"color:#646464;font-size:16px;line-height:1.5")
					&& element.text() != null && element.text().length() > 0) {
				summary = element.text();
				break;
			}
		}
		return summary;
	}
}
