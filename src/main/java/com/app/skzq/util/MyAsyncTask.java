/*
 * Decodes an image file to an 80x80 bitmap off the UI thread, then sets it on the ImageView given
 * at construction. The view is left unchanged if decoding fails, and the arguments passed to
 * execute are ignored.
 */
package com.app.skzq.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class MyAsyncTask extends AsyncTask<ImageView,Void,Bitmap>{
 
    private ImageView imageView;
    private String path;
	
	public MyAsyncTask(String path,ImageView imageView) {
		this.path = path;
		this.imageView = imageView;
	}
	/**
	 * 在后台线程中将path指定的图片解码为80x80的位图
	 */
	@Override
	protected Bitmap doInBackground(ImageView... params) {
		return BitmapDecoder.decodeSampledBitmap(path, 80, 80);
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(bitmap != null){
		    imageView.setImageBitmap(bitmap);
		}
	}
}
