/*
 * Turns single-pointer touch events into drag and fling callbacks: ACTION_DOWN starts a velocity
 * tracker and records the point, moves report drags once travel passes the touch slop, and
 * ACTION_UP reports a fling if the drag ended fast enough. Coordinates come through getActiveX and
 * getActiveY so a subclass can read a different pointer.
 */
package com.app.skzq.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 单指手势: 拖动与扔掷
 */
public class CupcakeGestureDetector implements GestureDetector2 {

    protected OnGestureListener mListener;

    /**
     * Before a drag starts these hold the down point, so dx and dy measure total travel for the
     * slop test; after that they move with each drag event.
     */
    float mLastTouchX;
    float mLastTouchY;
    final float mTouchSlop;
    final float mMinimumVelocity;

    private VelocityTracker mVelocityTracker;
    private boolean mIsDragging;

    public CupcakeGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = getActiveX(ev);
                mLastTouchY = getActiveY(ev);
                mIsDragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - mLastTouchX, dy = y - mLastTouchY;

                // With a slop of 16 px, a move of (10, 10) is 14.1 px and waits; (12, 12) is 17 px
                // and starts the drag, reported in full.
                if (!mIsDragging) {
                    // 移动超过 touch slop 才算拖动
                    mIsDragging = Math.sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
                }
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;

            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mLastTouchX = getActiveX(ev);
                    mLastTouchY = getActiveY(ev);
                    mVelocityTracker.addMovement(ev);
                    // 1000 gives pixels per second, the unit of the minimum fling velocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();

                    // 速度超过最小值才扔掷; 速度取反, 即滚动位置的方向
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                        // With a minimum of 50, velocity (30, -80) passes on 80 and the listener
                        // gets (-30, 80).
                        mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }
                recycleVelocityTracker();
                break;
        }
        // True for every event, so the view keeps getting the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
