/*
 * Re-encodes a bitmap as JPEG, lowering the quality until the result is at most 500 KB or quality
 * 10 is reached, and returns the bytes as an in-memory stream.
 */
package com.app.skzq.util;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitmapCompressor {

	public static InputStream compressToJpegStream(Bitmap src) {
		int options = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.JPEG, options, baos);// 按质量100压缩，把压缩后的数据存放到baos中
		// 循环判断压缩后图片是否大于500kb,大于则降低质量继续压缩，最低到10
		try {
			// The size is in whole KB: 513,024 bytes gives 501 and loops, while 513,023 bytes
			// gives 500 and stops.
			while (baos.toByteArray().length / 1024 > 500) {
				baos.reset();// 重置baos即清空baos
				// 这里压缩options%，把压缩后的数据存放到baos中
				src.compress(Bitmap.CompressFormat.JPEG, options, baos);
				if (options <= 10) {
					break;
				}
				options -= 10;
			}
		} catch (Exception e) {
			src.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
