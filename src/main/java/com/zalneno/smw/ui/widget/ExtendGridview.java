/*
 * GridView that measures to its full content height and draws optional divider lines over its
 * children. The mode flags choose between a vertical line, horizontal row lines, both or none.
 * Each setter invalidates only when its value changes. Move events are swallowed so the grid never
 * scrolls itself.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ExtendGridview extends GridView {
	/**
	 * Bit flags, so BOTH equals 3 and draw tests each bit separately.
	 */
	public static final int NONE = 0;
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 1 << 1;
	public static final int BOTH = NONE | VERTICAL | HORIZONTAL;
	private Paint paint = new Paint();
	private float border_width = 1;
	private int grid_mode = NONE;
	private int grid_color = 0xfff1f1f1;
	private boolean skipFirstRowBorder;

	public ExtendGridview(Context context) {
		super(context);
	}

	public ExtendGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 如果你的Gridview是放在一个scrollview或listview里面的话
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Shifting by 2 keeps the size within the 30 bits a MeasureSpec reserves for it; AT_MOST
		// with that size lets the grid take the full height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

	public void setGridMode(int mode) {
		if (grid_mode != mode) {
			// Only the values 0 to 3 (combinations of the two flags) are accepted.
			if (mode < NONE || mode > BOTH) {
				throw new IllegalArgumentException("Invalid grid mode: " + mode);
			}

			grid_mode = mode;
			this.invalidate();
		}
	}

	public void setGridLineWidth(float border_width) {
		if (this.border_width != border_width) {
			this.border_width = border_width;
			this.invalidate();
		}
	}

	public void setGridColor(int color) {
		if (grid_color != color) {
			grid_color = color;
			this.invalidate();
		}
	}

	/**
	 * Does not invalidate, so the change shows on the next redraw.
	 */
	public void setSkipFirstRowBorder(boolean skipFirstRowBorder) {
		this.skipFirstRowBorder = skipFirstRowBorder;
	}

	@Override
	public void draw(Canvas canvas) {

		// Lines are drawn after the children so they appear on top of the items.
		super.draw(canvas);

		if (grid_mode == NONE)
			return;

		int count = getChildCount();
		if (count == 0)
			return;

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		paint.setColor(grid_color);
		paint.setStrokeWidth(border_width);

		if ((grid_mode & VERTICAL) != 0) {
			// A single line is drawn at half the width, whatever the column count.
			canvas.drawLine(width / 2, 0, width / 2, height, paint);
		}
		if ((grid_mode & HORIZONTAL) != 0) {
			// Rows are counted by rounding up. For example, 7 children in 3 columns give 3 rows;
			// at a height of 300 lines fall at y 0, 100 and 200, and skipFirstRowBorder drops the
			// one at y 0.
			int hor_count = count / getNumColumns();
			if (count % getNumColumns() > 0)
				hor_count++;
			int hor_height = height / hor_count;

			for (int i = skipFirstRowBorder ? 1 : 0; i < hor_count; i++) {
				canvas.drawLine(0, hor_height * i, width, hor_height * i, paint);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			// consume move events so the grid itself does not scroll
			return true;

		}
		// Down and up events still reach super, so item clicks keep working.
		return super.dispatchTouchEvent(ev);
	}
}
