/*
 * A wheel picker drawn on RenderView frames, where offset is the scroll in pixels and item i is
 * centered when offset is i * itemHeight. Dragging changes offset directly. Tap, fling and release
 * pick a target item and start a timed ease-out animation from scrollFrom to scrollTo, which
 * onRender advances. The focused item is the one nearest the center, and other items fade with
 * distance from it.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * <p>
 * 滚轮选择器：竖直排列的文字项，中间两条分割线之间为选中项，支持拖动和惯性滚动
 * </p>
 */
public class ItemPicker extends RenderView {

    /** 滚动到目标项的动画时长(秒) */
    private static final float SCROLL_TIME = 0.4f;
    /** 惯性滚动的距离系数 */
    private static final float FLING_FACTOR = 0.25f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Turns raw touches into drags, taps and flings, and onTouchEvent feeds it every event.
     */
    private final GestureDetector gesture;

    private String[] displayValues = new String[0];
    private int visibleItemCount = 5;
    private int textSize;
    private int verticalPadding;
    private int focusedItemColor = 0xFF333333;
    private int textColor = 0xFF777777;

    /** 当前滚动位置(像素)，0表示第一项居中 */
    private float offset;
    private float scrollFrom;
    private float scrollTo;

    public ItemPicker(Context context) {
        this(context, null);
    }

    public ItemPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final float density = context.getResources().getDisplayMetrics().density;
        this.textSize = (int) (18 * density);
        this.verticalPadding = (int) (8 * density);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.dividerPaint.setColor(0xFFCCCCCC);
        this.dividerPaint.setStrokeWidth(1);
        this.gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any snap animation so the finger takes control of offset.
                stopRender();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which scrolls toward later
                // items. Clamping keeps offset between the first and last item.
                offset = clamp(offset + distanceY, 0.0f, getMaxOffset());
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 点击上下的项时滚动到该项
                final float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2.0f;
                // The tap's distance from the center, in item heights, picks the item. For
                // example, with 40 px items and offset 80 (item 2), a tap 40 px below center goes
                // to item 3.
                scrollToItem(Math.round((offset + e.getY() - centerY) / getItemHeight()));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Upward flings have negative velocity, so subtracting it moves the target
                // forward. For example, offset 0, velocity -800 px/s and 40 px items give 200/40 =
                // item 5.
                scrollToItem(Math.round((offset - velocityY * FLING_FACTOR) / getItemHeight()));
                return true;
            }
        });
    }

    public static float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(max, Math.max(min, value));
    }

    public void setDisplayValues(String[] values) {
        this.displayValues = values != null ? values : new String[0];
        // Keeps offset in range when the new list is shorter. For example, the offset for item 9
        // with a 3-item list becomes the offset of item 2.
        this.offset = clamp(this.offset, 0.0f, getMaxOffset());
        requestLayout();
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        this.visibleItemCount = Math.max(1, count);
        requestLayout();
    }

    /**
     * @param size 文字大小(像素)
     */
    public void setTextSize(int size) {
        // Item height depends on text size, so the focused index is taken before the change.
        // Offset is then rebuilt from it to keep the same item selected.
        final int position = getFocusedPosition();
        this.textSize = size;
        this.offset = position * getItemHeight();
        requestLayout();
    }

    public void setVerticalPadding(int padding) {
        final int position = getFocusedPosition();
        this.verticalPadding = padding;
        this.offset = position * getItemHeight();
        requestLayout();
    }

    public void setFocusedItemColor(int color) {
        this.focusedItemColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerPaint.setColor(color);
        invalidate();
    }

    public void setDividerWidth(int width) {
        this.dividerPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * 选中与item相同的项，没有时不变
     */
    public void setFocusedItem(String item) {
        for (int i = 0; i < this.displayValues.length; i++) {
            // When values repeat, the first match is selected.
            if (this.displayValues[i].equals(item)) {
                setFocusedItemPosition(i);
                return;
            }
        }
    }

    public void setFocusedItemPosition(int position) {
        stopRender();
        // Out-of-range positions are clamped to the first or last item. Any running snap is
        // stopped first so it does not overwrite this offset.
        this.offset = clamp(position, 0, Math.max(0, this.displayValues.length - 1)) * getItemHeight();
        invalidate();
    }

    /**
     * @return 当前选中的项，没有数据时为null
     */
    public String getSelectedItem() {
        if (this.displayValues.length == 0) {
            return null;
        }
        return this.displayValues[getFocusedPosition()];
    }

    private int getItemHeight() {
        return this.textSize + this.verticalPadding * 2;
    }

    private float getMaxOffset() {
        return Math.max(0, this.displayValues.length - 1) * getItemHeight();
    }

    private int getFocusedPosition() {
        if (this.displayValues.length == 0) {
            return 0;
        }
        // Rounding picks the nearest item. For example, offset 50 with 34 px items gives 1.47, so
        // item 1.
        return clamp(Math.round(this.offset / getItemHeight()), 0, this.displayValues.length - 1);
    }

    private void scrollToItem(int position) {
        this.scrollFrom = this.offset;
        this.scrollTo = clamp(position, 0, Math.max(0, this.displayValues.length - 1)) * getItemHeight();
        startRender();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.textPaint.setTextSize(this.textSize);
        float maxWidth = 0;
        for (String value : this.displayValues) {
            maxWidth = Math.max(maxWidth, this.textPaint.measureText(value));
        }
        // Width fits the widest item, and height is visibleItemCount rows plus padding unless the
        // parent's spec limits it.
        int width = (int) maxWidth + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * this.visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onRender(Canvas canvas) {
        if (isInRenderState()) {
            final float time = getDelayTime();
            // After SCROLL_TIME the animation ends on the exact target rather than an interpolated
            // value.
            if (time >= SCROLL_TIME) {
                this.offset = this.scrollTo;
                stopRender();
            } else {
                // This is an ease-out rate. For example, at 0.2 s, half of 0.4 s, the offset is
                // 0.75 of the way to the target.
                final float rate = 1 - (1 - time / SCROLL_TIME) * (1 - time / SCROLL_TIME);
                this.offset = this.scrollFrom + (this.scrollTo - this.scrollFrom) * rate;
            }
        }
        final int itemHeight = getItemHeight();
        final float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2.0f;
        final float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2.0f;
        final int focused = getFocusedPosition();
        this.textPaint.setTextSize(this.textSize);
        final float baseline = -(this.textPaint.ascent() + this.textPaint.descent()) / 2;
        // One extra row is drawn beyond each visible half so items sliding in at the edges appear.
        // For example, 5 visible items draw 3 rows above and 3 below the focused one.
        final int half = this.visibleItemCount / 2 + 1;
        for (int i = focused - half; i <= focused + half; i++) {
            if (i < 0 || i >= this.displayValues.length) {
                continue;
            }
            final float y = centerY + i * itemHeight - this.offset;
            // Distance is measured in units of (half + 1) rows, and alpha never drops below 20%.
            final float distance = Math.abs(y - centerY) / (itemHeight * (half + 1));
            this.textPaint.setColor(i == focused ? this.focusedItemColor : this.textColor);
            this.textPaint.setAlpha((int) (255 * clamp(1 - distance, 0.2f, 1.0f)));
            canvas.drawText(this.displayValues[i], centerX, y + baseline, this.textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2.0f, getWidth(), centerY - itemHeight / 2.0f, this.dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2.0f, getWidth(), centerY + itemHeight / 2.0f, this.dividerPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gesture.onTouchEvent(event);
        final int action = event.getActionMasked();
        // onFling and onSingleTapUp run inside gesture.onTouchEvent above, so if they started an
        // animation the snap is skipped here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isInRenderState()) {
            // 拖动结束且没有惯性滚动时，对齐到最近的项
            scrollToItem(getFocusedPosition());
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps scrolling parents from intercepting vertical drags on the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
