/*
 * Shows one entry of a list at a time and, when the list holds more than one entry, cycles through
 * them. A posted runnable waits three seconds, then moves the text up by a tenth of the view
 * height every 30 ms, and after ten steps swaps in the next entry and waits again. setList only
 * stores a copy; updateUI() restarts from the first entry and starts the cycle. onDraw paints the
 * current entry and, while it moves, the next entry one view height below it.
 */
package com.app.skzq.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 上下滚动的播报文字: 一次显示一行, 停一会儿后向上滚出换成下一行, 轮流播放
 */
public class VerticalScrollTextView extends TextView {

	/** 每行停留时间 */
	private static final long PAUSE = 3000;
	/** 滚动的每一帧间隔 */
	private static final long FRAME = 30;
	/** 每帧滚动的行高比例 */
	private static final float STEP = 0.1f;

	private List<String> list = new ArrayList<String>();
	private int index;
	/** 当前行已滚出的比例(0~1) */
	private float offset;

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			offset += STEP;
			if (offset >= 1) {
				offset = 0;
				// Wraps past the last entry: with three entries, index 2 becomes 0.
				index = (index + 1) % list.size();
				setText(list.get(index));
				postDelayed(this, PAUSE);
			} else {
				postDelayed(this, FRAME);
			}
			invalidate();
		}
	};

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置要播报的文字(每项一行), 调用updateUI()后生效 */
	public void setList(List<String> list) {
		// 复制一份, 调用者之后改动自己的列表不影响正在播报的
		this.list = list != null ? new ArrayList<String>(list) : new ArrayList<String>();
	}

	/** 从第一行重新开始播报; 多于一行时开始滚动 */
	public void updateUI() {
		// Cancelling a pending run first keeps a second cycle from starting when updateUI is
		// called again.
		removeCallbacks(scrollRunnable);
		index = 0;
		offset = 0;
		setText(list.isEmpty() ? "" : list.get(0));
		if (list.size() > 1) {
			postDelayed(scrollRunnable, PAUSE);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (list.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		int height = getHeight();
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// 文字垂直居中的基线, 当前行上移offset行高, 下一行跟在它下面
		float baseline = (height - metrics.ascent - metrics.descent) / 2f - offset * height;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), height);
		// Example: with height 40 and offset 0.5, the current entry is drawn 20 pixels above its
		// centred baseline and the next one 20 below it, half in view.
		drawLine(canvas, list.get(index), baseline);
		if (offset > 0) {
			drawLine(canvas, list.get((index + 1) % list.size()), baseline + height);
		}
		canvas.restore();
	}

	/** 按gravity水平居中或靠左画一行 */
	private void drawLine(Canvas canvas, String text, float baseline) {
		float x = getPaddingLeft();
		// Only CENTER_HORIZONTAL centres the text; any other horizontal gravity draws it at the
		// left padding.
		if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
			x = (getWidth() - getPaint().measureText(text)) / 2f;
		}
		canvas.drawText(text, x, baseline, getPaint());
	}
}
