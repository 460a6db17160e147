/*
 * A 600 ms flip animation that turns a view about the Y axis through a Camera, pivoting at the
 * given center point. The Animation framework calls initialize first, which creates the Camera.
 * applyTransformation then uses that Camera on every frame.
 */
package com.app.skzq.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 翻牌动画: 以 (centerX, centerY) 为轴心绕 Y 轴转一圈, 跳过背面朝前的半圈, 结束时正面朝前
 */
public class CardRotateAnimation extends Animation {
	private final float mCenterX;
	private final float mCenterY;
	private final boolean mReverse;
	private Camera mCamera;

	/**
	 * @param reverse true 向左翻, false 向右翻
	 */
	public CardRotateAnimation(float centerX, float centerY, boolean reverse) {
		mCenterX = centerX;
		mCenterY = centerY;
		mReverse = reverse;
		setDuration(600);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// 前半段 0~90 度, 后半段 270~360 度
		float degrees = interpolatedTime < 0.5f ? 180 * interpolatedTime : 180 * interpolatedTime + 180;
		if (mReverse) {
			degrees = -degrees;
		}
		final Matrix matrix = t.getMatrix();
		// save and restore keep the rotation from adding up across frames, so only this frame's
		// angle lands in the matrix.
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// The pivot moves to the origin before the rotation and back after it, so the view turns
		// about (mCenterX, mCenterY) instead of its top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
