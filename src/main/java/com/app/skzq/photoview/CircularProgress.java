/*
 * Draws a spinning loading arc: each onDraw paints a 270-degree arc in the padded area, turns the
 * start angle and asks for another frame while visible.
 */
package com.app.skzq.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.skzq.util.ColorUtils;

/**
 * 加载中的圆形进度: 一段主色圆弧不停转动, 可见时才重绘
 */
public class CircularProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mStartAngle = 0;

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp in pixels; at density 2 the stroke is 8 px.
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(ColorUtils.MAIN_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Subtracting the whole stroke keeps it inside: 80 px with an 8 px stroke gives radius 36,
        // outer edge 40.
        float radius = (Math.min(width, height) - mPaint.getStrokeWidth()) / 2;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2, cy = getPaddingTop() + height / 2;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mOval, mStartAngle, 270, false, mPaint);
        // 8 degrees per frame, one turn per 45 frames; the modulo keeps the angle below 360.
        mStartAngle = (mStartAngle + 8) % 360;
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
