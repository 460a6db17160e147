/*
 * Draws its drawable inside a circle. The image is scaled so its shorter side equals the shorter
 * side of the padded content area, then centered and painted through a BitmapShader onto a circle
 * of that diameter. Drawables that are not bitmaps are first rendered into a cached ARGB bitmap,
 * which is reused while its size stays the same.
 */
package com.app.skzq.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像、队徽): 图片居中裁剪后画在内切圆里
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	/** 非位图的Drawable先画到这里 */
	private Bitmap cache;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or no room inside the padding. super.onDraw
		// is not called in any case, so this method replaces ImageView's own drawing.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		if (bitmap == null) {
			// A drawable with no intrinsic size, such as a plain color, is rendered at the
			// content-area size instead.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
			if (cache == null || cache.getWidth() != w || cache.getHeight() != h) {
				cache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			cache.eraseColor(Color.TRANSPARENT);
			// The drawable's bounds are saved and put back, so rendering it into the cache leaves
			// its own bounds unchanged.
			Rect bounds = drawable.copyBounds();
			drawable.setBounds(0, 0, w, h);
			drawable.draw(new Canvas(cache));
			drawable.setBounds(bounds);
			bitmap = cache;
		}
		// 按短边缩放到直径, 居中
		float diameter = Math.min(width, height);
		// For example, a 200×100 bitmap in a 60×80 area gives diameter 60 and scale 60/100 = 0.6,
		// so the image becomes 120×60, centered, and the circle shows its middle with the sides
		// cropped.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// The circle stays inside the scaled image because its shorter side equals the diameter,
		// so the CLAMP edge pixels are not reached.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}
}
