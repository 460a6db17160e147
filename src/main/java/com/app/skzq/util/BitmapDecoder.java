package com.app.skzq.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
    /**
     * 根据宽高确定压缩比例
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private static  int calculateInSampleSize(BitmapFactory.Options options,
                                              int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half height and half width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;  //扩大inSampleSize

            }
        }
        return inSampleSize;
    }
    /**
     * 根据指定的位图创建一个新的位图
     * @param unscaledBitmap
     * @param dstWidth
     * @param dstHeight
     * @return
     */
    private static  Bitmap scaleBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, false);
        if (unscaledBitmap != scaledBitmap) {
            unscaledBitmap.recycle();
        }
        return scaledBitmap;
    }
    /**
     * 首先根据描述压缩文件确定压缩比例
     * @param path    图片路径
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static  Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
    	
    	//先设置BitmapFactory.Options的inJustDecodeBounds为true，
    	//并把它作为BitmapFactory.decodeFile()方法的一个参数进行工作，
    	//以避免内存不够的情况。
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        
        return scaleBitmap(bitmap, reqWidth, reqHeight);
    }
}
