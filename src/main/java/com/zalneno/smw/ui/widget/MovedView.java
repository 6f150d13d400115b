/*
 * Shows a horizontal strip of equal-sized, owner-drawn items that the user can drag and fling
 * sideways, and reports which item was tapped. onMeasure works out the item pitch and the strip
 * width. Touch events pass through a GestureDetector whose callbacks move the shared cursor (the
 * strip's x offset) or start a decelerating fling. onRender advances any fling from the elapsed
 * delay, then draws only the items that overlap the view. Item list and size changes must run on
 * the thread that built the view.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class MovedView extends RenderView implements GestureDetector.OnGestureListener {

    /**
     * Fling length: Fliping brings the velocity to zero exactly at this time, and onRender stops
     * rendering once the delay passes it.
     */
    private static final float FLIPING_TIME = 0.4f;
    /**
     * Items in display order; an item's index is both its slot in the strip and the pos handed to
     * the listener.
     */
    private final List<ItemView> itemViews = new ArrayList<ItemView>();
    /**
     * Size each item is drawn at, 1024x768 until setItemDimension changes it.
     */
    private int deserItemWidth = 1024;
    private int deserItemHeight = 768;

    /**
     * Gap between neighbouring items; it is added to itemWidth but subtracted once from
     * totalWidth, since the last item has no trailing gap.
     */
    private int padding;

    private int itemWidth;
    private int itemHeight;
    /**
     * Width of all items and gaps, recomputed in onMeasure; scrolling and flinging only happen
     * when it exceeds the measured view width.
     */
    private int totalWidth;

    private final Fliping fliping = new Fliping();

    /**
     * X offset of the strip's left edge; dragging left makes it negative, and every update passes
     * it to ItemPicker.clamp with bounds viewWidth - totalWidth and 0.
     */
    private int cursor;

    private OnItemClickedListener listener;

    private GestureDetector gesture;

    /**
     * Thread that ran the constructor; setItemDimension, addItemView and removeItemView throw when
     * called from any other thread.
     */
    private Thread uiThread;

    /**
     * When false, addItemView skips a view the list already contains (compared by equals).
     */
    private boolean allowDumplicate;

    public MovedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MovedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MovedView(Context context) {
        super(context);
        init(context);
    }

    final void init(Context context) {
        uiThread = Thread.currentThread();
        // This view is its own gesture listener, so onDown, onScroll, onFling and onSingleTapUp
        // below receive the detected gestures.
        gesture = new GestureDetector(context, this);
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    /**
     * While a fling renders, the cursor is taken from the fling curve at the current delay; the
     * fling stops after FLIPING_TIME or once the curve runs past either end.
     */
    @Override
    protected void onRender(Canvas canvas) {
        final int viewWidth = getMeasuredWidth();
        if (this.isInRenderState()) {
            final float time = this.getDelayTime();
            if (time > FLIPING_TIME) {
                this.stopRender();
            } else {
                // Example: with start 0 and velocityX -1000, at time 0.4 dest = 0 - 400 + 0.5 *
                // 2500 * 0.16 = -200.
                float dest = this.fliping.valueOf(time);
                if (dest > 0 || dest < viewWidth - this.totalWidth) {
                    this.stopRender();
                }
                // Even on the frame that stops the fling the bounded value is stored, so the strip
                // ends flush with an edge rather than past it.
                this.cursor = (int) ItemPicker.clamp(dest, viewWidth - this.totalWidth, 0.0f);
            }
        }
        final int size = this.itemViews.size();
        final int drawOff = -this.cursor;
        // Only visible items are drawn. Example: cursor -1500, itemWidth 1024, viewWidth 1080 give
        // start 1500/1024 = 1 and end min(2580/1024, size - 1) = 2; item 1 lands at x -476 and
        // item 2 at 548. With no items end is -1 and nothing draws.
        final int start = drawOff / this.itemWidth;
        final int end = Math.min((drawOff + viewWidth) / this.itemWidth, size - 1);
        for (int i = start; i <= end; i++) {
            // save/restore undoes each item's translate, so offsets don't pile up and every
            // ItemView draws with its left edge at x 0.
            canvas.save();
            canvas.translate(this.cursor + i * this.itemWidth, 0);
            this.itemViews.get(i).onDraw(canvas);
            canvas.restore();
        }
    }

    /**
     * Non-positive sizes throw IllegalArgumentException.
     */
    public void setItemDimension(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        if (this.uiThread != Thread.currentThread()) {
            throw new RuntimeException("setItemDimension should called in ui Thread!");
        }
        // Layout is requested only on a real change; the measure pass runs later, after the fields
        // below are stored, and pushes the new size to every ItemView.
        if (this.deserItemHeight != height || this.deserItemWidth != width) {
            this.requestLayout();
        }
        this.deserItemWidth = width;
        this.deserItemHeight = height;
    }

    /**
     * Null is ignored. Adding does not request layout; itemWidth, totalWidth and the new item's
     * size are refreshed by the next onMeasure.
     */
    public void addItemView(ItemView view) {
        if (view != null) {
            if (this.uiThread != Thread.currentThread()) {
                throw new RuntimeException("addItemView should called in ui Thread!");
            }
            if (this.allowDumplicate || !this.itemViews.contains(view)) {
                this.itemViews.add(view);
            }
        }
    }

    /**
     * Returns whether the view was in the list; a removal redraws, but totalWidth keeps its old
     * value until the next measure.
     */
    public boolean removeItemView(ItemView view) {
        final boolean result;
        if (view == null) {
            result = false;
        } else {
            if (this.uiThread != Thread.currentThread()) {
                throw new RuntimeException("removeItemView should called in ui Thread!");
            }
            result = this.itemViews.remove(view);
            if (result) {
                this.invalidate();
            }
        }
        return result;
    }

    public int size() {
        return this.itemViews.size();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean resizeWidth = false;
        boolean resizeHeight = false;

        // Desired width is one item, not the whole strip; the strip scrolls inside it.
        int w = this.deserItemWidth;
        int h = 0;

        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // With no items the view asks for zero height, and both resize flags stay false, so the
        // else branch below resolves the size.
        if (this.itemViews.size() == 0) {
            h = 0;
        } else {
            h = this.deserItemHeight;
            resizeWidth = widthSpecMode != MeasureSpec.EXACTLY;
            resizeHeight = heightSpecMode != MeasureSpec.EXACTLY;
        }

        // Taken when there are items and either dimension is not EXACTLY.
        if (resizeWidth || resizeHeight) {
            w = resolveAdjustedSize(w, w, widthMeasureSpec);
            h = resolveAdjustedSize(h, h, heightMeasureSpec);
        } else {
            w = Math.max(w, this.getSuggestedMinimumWidth());
            h = Math.max(h, this.getSuggestedMinimumHeight());

            w = resolveSizeAndState(w, widthMeasureSpec, 0);
            h = resolveSizeAndState(h, heightMeasureSpec, 0);
        }
        this.itemWidth = this.deserItemWidth + this.padding;
        this.itemHeight = this.deserItemHeight;
        // Example: 3 items of width 1024 with padding 0 give 3072.
        this.totalWidth = this.itemWidth * this.itemViews.size() - this.padding;

        // A negative gap is how far the strip can scroll left; a positive gap means everything
        // fits, so the cursor returns to 0.
        final int gap = w - this.totalWidth;
        if (gap > 0) {
            this.cursor = 0;
        }
        this.cursor = ItemPicker.clamp(this.cursor, gap, 0);

        // This is the only place the item views get their size.
        for (ItemView view : this.itemViews) {
            view.setDimension(this.deserItemWidth, this.deserItemHeight);
        }

        this.setMeasuredDimension(w, h);
    }

    /**
     * Callers pass desired == max, so UNSPECIFIED yields the desired size, AT_MOST the smaller of
     * desired and spec size (768 against 600 gives 600), and EXACTLY the spec size.
     */
    private int resolveAdjustedSize(int desiredSize, int maxSize, int measureSpec) {
        int result = desiredSize;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
        case MeasureSpec.UNSPECIFIED:
            result = Math.min(desiredSize, maxSize);
            break;
        case MeasureSpec.AT_MOST:
            result = Math.min(Math.min(desiredSize, specSize), maxSize);
            break;
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        }
        return result;
    }

    /**
     * Always returns true so the view keeps getting the rest of each gesture after ACTION_DOWN,
     * even though onDown returns false.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean tapped = this.gesture.onTouchEvent(event);
        // Of this view's callbacks only onSingleTapUp returns true, so a handled ACTION_UP here is
        // a tap, not the end of a drag or fling.
        if (tapped && event.getAction() == MotionEvent.ACTION_UP) {
            this.onUp(event);
        }
        return true;
    }

    /**
     * Maps tap x to an item: pos = (x - cursor) / itemWidth, e.g. cursor -1500 and x 100 give
     * 1600/1024 = 1. A tap in a gap counts toward the item on its left.
     */
    final void onUp(MotionEvent event) {
        if (this.listener != null) {
            final float x = event.getX();
            final int pos = (int) ((x - this.cursor) / this.itemWidth);

            // Touches outside of any item are ignored
            if (pos >= 0 && pos < this.itemViews.size()) {
                this.listener.onItemClick(this.itemViews.get(pos), pos);
            }
        }
    }

    /**
     * Touching down halts a running fling where it is.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (this.isInRenderState()) {
            this.stopRender();
        }
        return false;
    }

    /**
     * A fling starts from the current cursor with the horizontal velocity, only when the strip is
     * wider than the view; onRender then animates it.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        final int viewWdith = this.getMeasuredWidth();
        if (viewWdith < this.totalWidth) {
            this.fliping.reset(this.cursor, velocityX, FLIPING_TIME);
            this.startRender();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * distanceX is previous x minus current x, so moving the finger left gives a positive distance
     * and lowers the cursor, keeping the strip under the finger. It redraws only when the bounded
     * value actually changed.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        final int viewWdith = this.getMeasuredWidth();
        if (viewWdith < this.totalWidth) {
            final int oldValue = this.cursor;
            this.cursor = (int) ItemPicker.clamp(this.cursor - distanceX, viewWdith - this.totalWidth, 0.0f);
            if (oldValue != this.cursor) {
                this.invalidate();
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Returning true marks the tap as handled, which lets onTouchEvent route it to onUp.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    public interface OnItemClickedListener {
        void onItemClick(ItemView view, int pos);
    }

    /**
     * <p>
     * 抽象单个项布局，子类可以在该类中自行绘制
     * </p>
     */
    public static abstract class ItemView {
        private Object userData;

        private int width;
        private int height;

        public Object getUserData() {
            return this.userData;
        }

        public void setUserData(Object userData) {
            this.userData = userData;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        /**
         * Called from onMeasure with the item size; width and height stay 0 until the first
         * measure.
         */
        void setDimension(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * The canvas is already translated so the item's left edge is at x 0.
         */
        protected abstract void onDraw(Canvas canvas);
    }

    /**
     * Fling position under constant deceleration: start + v*t + a*t^2/2.
     */
    private final class Fliping {
        float start;
        float velocity;
        float acceleration;

        void reset(float start, float velocity, float duration) {
            this.start = start;
            this.velocity = velocity;
            // Deceleration that makes the velocity zero at duration. Example: velocity -1000 over
            // 0.4 gives 2500, for a total travel of velocity * duration / 2 = -200.
            this.acceleration = -velocity / duration;
        }

        float valueOf(float time) {
            return this.start + this.velocity * time + 0.5f * this.acceleration * time * time;
        }
    }

}
