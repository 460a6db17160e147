/*
 * Adds pinch-zoom detection on top of the inherited drag and fling handling. Each touch event goes
 * to a platform ScaleGestureDetector first and then to the superclass. Valid scale steps reach the
 * inherited mListener as a factor plus the gesture's focus point, and isScaling reports whether
 * that detector is mid-gesture.
 */
package com.app.skzq.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(Build.VERSION_CODES.FROYO)
public class FroyoGestureDetector extends EclairGestureDetector {

    protected final ScaleGestureDetector mDetector;

    public FroyoGestureDetector(Context context) {
        super(context);

        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                
                // A NaN or infinite factor is dropped. Returning false tells the platform detector
                // the step was not handled, so it keeps measuring from the previous span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;
                
                mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                
            }
        };

        mDetector = new ScaleGestureDetector(context, scaleListener);
    }

    @Override
    public boolean isScaling() {
        return mDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        // The scale detector's own return value is ignored, and the caller gets the superclass
        // result.
        return super.onTouchEvent(event);
    }
}
