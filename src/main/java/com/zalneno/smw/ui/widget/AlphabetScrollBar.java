/*
 * Vertical index bar that draws 27 labels in equal rows. On touch it turns the y position into a
 * row, highlights that row, and tells the listener when the row changes. Releasing or cancelling
 * the touch, or calling reset, clears the highlight and the background.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * <p>
 * 城市列表右侧的字母索引条：按下或滑过某个字母时回调OnAlphabetTouchedListener，松手或reset()后恢复
 * </p>
 */
public class AlphabetScrollBar extends View {

    /**
     * "#" comes first and then A to Z, 27 rows in all. Touch rows are counted from this same
     * order.
     */
    private static final String[] ALPHABETS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    /**
     * Translucent black background shown while a finger is on the bar.
     */
    private static final int PRESSED_BACKGROUND = 0x40000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnAlphabetTouchedListener listener;
    private int touchedIndex = -1;

    public AlphabetScrollBar(Context context) {
        super(context);
        init();
    }

    public AlphabetScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlphabetScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.paint.setTextAlign(Paint.Align.CENTER);
        // Text size is 12sp, converted to pixels with scaledDensity so it follows the user's font
        // size.
        this.paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListener(OnAlphabetTouchedListener listener) {
        this.listener = listener;
    }

    /**
     * 清除按下状态
     */
    public void reset() {
        this.touchedIndex = -1;
        setBackgroundColor(0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is twice the text size plus the side padding. Height is left to the parent's
        // measure spec.
        final int width = (int) (this.paint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Row height divides the height inside the padding evenly across the 27 labels.
        final float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / ALPHABETS.length;
        final float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2.0f;
        // The offset moves each baseline so the glyph sits centred on its row's midpoint.
        final float baseline = -(this.paint.ascent() + this.paint.descent()) / 2;
        for (int i = 0; i < ALPHABETS.length; i++) {
            // The touched row is drawn in the accent colour, and every other row in grey.
            this.paint.setColor(i == this.touchedIndex ? 0xFF1EB6B7 : 0xFF666666);
            canvas.drawText(ALPHABETS[i], centerX, getPaddingTop() + itemHeight * (i + 0.5f) + baseline, this.paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            final float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / ALPHABETS.length;
            // Example: with a height of 540 and no padding, each row is 20px. A touch at y=45
            // gives 45/20=2, which is "B". ItemPicker.clamp is given 0 and the last index as
            // bounds.
            final int index = ItemPicker.clamp((int) ((event.getY() - getPaddingTop()) / itemHeight), 0,
                    ALPHABETS.length - 1);
            setBackgroundColor(PRESSED_BACKGROUND);
            // The listener is called only when the row changes, so moving within one letter does
            // not call it again.
            if (index != this.touchedIndex) {
                this.touchedIndex = index;
                invalidate();
                if (this.listener != null) {
                    this.listener.onAlphabetTouched(ALPHABETS[index]);
                }
            }
            // DOWN returns true so that the following MOVE and UP events keep coming to this view.
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            reset();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnAlphabetTouchedListener {
        void onAlphabetTouched(String alphabet);
    }
}
