/*
 * Stand-in for the afinal image loader (FinalBitmap): create(Context) and display(View, url).
 * It hands the work to universal-image-loader: an ImageView gets the picture through
 * ImageLoader.displayImage, any other view gets it as its background.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new FinalBitmap();
	}

	public void display(final View imageView, String uri) {
		if (imageView == null) {
			return;
		}
		if (imageView instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) imageView);
			return;
		}
		ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageView.setBackground(new BitmapDrawable(imageView.getResources(), loadedImage));
			}
		});
	}
}
