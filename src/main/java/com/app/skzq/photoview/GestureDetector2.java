/*
 * Common contract for the touch detectors: feed them events, ask whether a scale is in progress,
 * and register the callback.
 */
package com.app.skzq.photoview;

import android.view.MotionEvent;

/**
 * 手势监听
 */
public interface GestureDetector2 {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
