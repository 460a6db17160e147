/*
 * Shows a zoomable, pannable image: a base matrix fits the drawable centered in the padded view, a
 * second matrix holds the user's zoom and pan, and their product is set as the image matrix.
 * Touches go to a detector that calls back onDrag, onFling and onScale; each change is followed by
 * a bounds check that centers a smaller side and keeps a larger side free of gaps. Flings run as a
 * posted runnable stepped by a scroller, cancelled by the next touch down or any reset.
 */
package com.app.skzq.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可缩放的图片: 两指缩放, 单指拖动与扔掷. 图片先按 FIT_CENTER 显示, 缩放在 1~3 倍之间
 */
public class PhotoView extends ImageView implements OnGestureListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Base is the fit-center transform and changes only on reset; supp holds zoom and pan relative
     * to it; draw is their product, rebuilt on each use.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];

    private GestureDetector2 mScaleDragDetector;
    private FlingRunnable mCurrentFlingRunnable;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matrix scale type makes ImageView apply setImageMatrix instead of its own fitting.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDragDetector = GestureDetectorFactory.create(context, this);
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        // A new touch stops any running fling so the finger takes over the image.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            cancelFling();
        }
        return mScaleDragDetector.onTouchEvent(ev);
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (mScaleDragDetector.isScaling()) {
            return; // 缩放时不拖动
        }
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        mCurrentFlingRunnable = new FlingRunnable(getContext());
        mCurrentFlingRunnable.fling((int) velocityX, (int) velocityY);
        post(mCurrentFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps so the resulting scale stays within 1 to 3: at scale 2.5 a factor of 1.5 becomes
        // 1.2, ending at 3.0.
        float factor = Math.max(MIN_SCALE / scale, Math.min(scaleFactor, MAX_SCALE / scale));
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
    }

    /**
     * 当前的缩放倍数 (相对 FIT_CENTER)
     */
    public float getScale() {
        // Reads only the X scale; postTranslate does not change it, and onScale scales both axes
        // equally, so it is the zoom level.
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private int getImageViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getImageViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * 按 FIT_CENTER 计算基础矩阵, 并清除缩放与平移
     */
    private void resetMatrix() {
        // Fields are assigned only after the ImageView constructor returns, and that constructor
        // may call setImageDrawable, so a null detector means the matrices are not ready either.
        if (mScaleDragDetector == null) {
            return; // 父类构造中
        }
        cancelFling();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable d = getDrawable();
        // Skipped for missing drawables, unmeasured views or drawables without intrinsic size,
        // leaving the identity base matrix.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && getImageViewWidth() > 0 && getImageViewHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getImageViewWidth(), getImageViewHeight()), Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * 图片当前显示的区域, 没有图片时返回 null
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * 比 View 小的方向居中, 比 View 大的方向不留空边
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float deltaX = checkBounds(rect.left, rect.right, getImageViewWidth());
            float deltaY = checkBounds(rect.top, rect.bottom, getImageViewHeight());
            // The correction is added to the user matrix, so later pans and zooms start from the
            // corrected position.
            mSuppMatrix.postTranslate(deltaX, deltaY);
        }
        setImageMatrix(getDrawMatrix());
    }

    /**
     * In a 1000 px view, span 100..700 shifts by 100 to 200..800; span 50..1550 shifts by -50;
     * span -800..700 shifts by 300 to -500..1000.
     */
    private static float checkBounds(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private void cancelFling() {
        if (mCurrentFlingRunnable != null) {
            mCurrentFlingRunnable.cancelFling();
            mCurrentFlingRunnable = null;
        }
    }

    private class FlingRunnable implements Runnable {

        private final GingerScroller mScroller;
        private int mCurrentX, mCurrentY;

        public FlingRunnable(Context context) {
            // IcsScroller for API 14 and up, the base scroller otherwise.
            mScroller = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new IcsScroller(context) : new GingerScroller(context);
        }

        public void cancelFling() {
            mScroller.forceFinished(true);
        }

        /**
         * 滚动位置 = 图片左上角超出 View 的距离
         */
        public void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // View 1000, image -300..1200: start 300, range 0..500. A narrower image gives a range
            // of just the start, so that axis does not scroll.
            final int startX = Math.round(-rect.left), startY = Math.round(-rect.top);
            final int maxX = Math.max(startX, Math.round(rect.width() - getImageViewWidth()));
            final int maxY = Math.max(startY, Math.round(rect.height() - getImageViewHeight()));
            final int minX = Math.min(0, startX), minY = Math.min(0, startY);
            mCurrentX = startX;
            mCurrentY = startY;
            mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public void run() {
            if (mScroller.isFinished()) {
                return;
            }
            if (mScroller.computeScrollOffset()) {
                final int newX = mScroller.getCurrX(), newY = mScroller.getCurrY();
                // The scroll position grows as the image moves left, so the translation is the old
                // position minus the new; the bounds check then runs again.
                mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
                checkAndDisplayMatrix();
                mCurrentX = newX;
                mCurrentY = newY;
                // Reposts each frame until the scroller stops or is forced finished by
                // cancelFling.
                postOnAnimation(this);
            }
        }
    }
}
