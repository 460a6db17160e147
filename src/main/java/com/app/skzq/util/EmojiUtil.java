/*
 * Pairs text tags with image paths under assets by shared index, and loads one of those images as
 * a Bitmap. EmojiImgAddress is the same array object as EmojiPic.
 */
package com.app.skzq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 表情: 文字中的标签与 assets/emoji 下的图片一一对应
 */
public class EmojiUtil {
	/** 文字中的表情标签 */
	public static String[] EmojiName = { "[微笑]", "[大笑]", "[流泪]", "[发怒]", "[点赞]", "[足球]", "[流汗]", "[爱心]" };
	/** 网页中 img 的 src, 相对于 file:///android_asset/ */
	public static String[] EmojiPic = { "emoji/emoji_01.png", "emoji/emoji_02.png", "emoji/emoji_03.png",
			"emoji/emoji_04.png", "emoji/emoji_05.png", "emoji/emoji_06.png", "emoji/emoji_07.png",
			"emoji/emoji_08.png" };
	/** 表情面板的图片, assets 中的路径 */
	public static String[] EmojiImgAddress = EmojiPic;

	/**
	 * 从 assets 读取表情图片, 读取失败返回 null
	 */
	public static Bitmap getEmojiBitmap(Context context, String address) {
		InputStream in = null;
		try {
			in = context.getAssets().open(address);
			// decodeStream can also return null when the asset is not a decodable image, so
			// callers must handle null from either path.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// in stays null when open threw, so close runs only on a stream that was opened, and a
			// failure to close is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
