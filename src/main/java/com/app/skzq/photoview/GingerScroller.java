/*
 * Wraps OverScroller for image flings; fling sets a flag so the first computeScrollOffset call
 * after it advances once more before returning.
 */
package com.app.skzq.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

/**
 * 扔掷用的滚动器 (OverScroller)
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GingerScroller {

    /**
     * Protected, so subclasses such as IcsScroller drive the same scroller.
     */
    protected final OverScroller mScroller;
    private boolean mFirstScroll = false;

    public GingerScroller(Context context) {
        mScroller = new OverScroller(context);
    }

    /**
     * 2.3 的 OverScroller 在 fling 后第一次计算时仍返回起点, 这里先跳过一次
     */
    public boolean computeScrollOffset() {
        if (mFirstScroll) {
            mScroller.computeScrollOffset();
            mFirstScroll = false;
        }
        return mScroller.computeScrollOffset();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Set before delegating, so the very next computeScrollOffset skips the starting sample.
        mFirstScroll = true;
        mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void forceFinished(boolean finished) {
        // Passing true stops the scroll at once, so isFinished reports true afterwards.
        mScroller.forceFinished(finished);
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public int getCurrX() {
        return mScroller.getCurrX();
    }

    public int getCurrY() {
        return mScroller.getCurrY();
    }
}
