/*
 * A vertical layout that collapses its first child by changing that child's layout height while
 * the user drags. onLayout records the header's first measured height. onInterceptTouchEvent
 * claims a vertical drag past the touch slop when the header can still move in that direction.
 * onTouchEvent then applies each move to the height and snaps the header fully open or shut on
 * release. A downward drag is claimed only when the listener reports that the content can give up
 * the touch.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * <p>
 * 可折叠头部的竖直布局：第一个子View为头部，其余为内容。上滑时头部逐渐收起，
 * 头部收起后内容到顶(OnGiveUpTouchEventListener返回true)时下拉又展开头部
 * </p>
 */
public class StickyLayout extends LinearLayout {

    private OnGiveUpTouchEventListener onGiveUpTouchEventListener;
    private int touchSlop;
    /**
     * Stays -1 until the first layout with a measured header. Later layouts keep this first value,
     * so later size changes of the header are not picked up.
     */
    private int originalHeaderHeight = -1;
    /**
     * Current header height, held between 0 and originalHeaderHeight by setHeaderHeight.
     */
    private int headerHeight;
    private float lastY;
    private float interceptY;

    public StickyLayout(Context context) {
        super(context);
        init(context);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        this.onGiveUpTouchEventListener = listener;
    }

    private View getHeader() {
        // With a single child there is no header, so originalHeaderHeight never gets set and every
        // header operation does nothing.
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View header = getHeader();
        if (this.originalHeaderHeight < 0 && header != null && header.getMeasuredHeight() > 0) {
            this.originalHeaderHeight = header.getMeasuredHeight();
            this.headerHeight = this.originalHeaderHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Until the header has been measured nothing is intercepted, and children receive all
        // touches.
        if (this.originalHeaderHeight <= 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // interceptY anchors the slop check to the down point, while lastY tracks the last
            // position applied to the height.
            this.interceptY = ev.getY();
            this.lastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            final float deltaY = ev.getY() - this.interceptY;
            if (deltaY < -this.touchSlop && this.headerHeight > 0) {
                // 头部未完全收起时上滑：收起头部
                this.lastY = ev.getY();
                return true;
            }
            if (deltaY > this.touchSlop && this.headerHeight < this.originalHeaderHeight
                    && this.onGiveUpTouchEventListener != null
                    && this.onGiveUpTouchEventListener.giveUpTouchEvent(ev)) {
                // 内容已到顶时下拉：展开头部
                this.lastY = ev.getY();
                return true;
            }
            break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            // Moving the finger up gives a negative delta and shrinks the header; with a height of
            // 200 and the finger going from y=500 to 470, the height becomes 170.
            setHeaderHeight(this.headerHeight + (int) (ev.getY() - this.lastY));
            this.lastY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // 松手时收起或展开到底
            setHeaderHeight(this.headerHeight * 2 > this.originalHeaderHeight ? this.originalHeaderHeight : 0);
            break;
        }
        // If no child takes ACTION_DOWN, returning true makes this layout the touch target, and
        // later moves resize the header directly without any slop check.
        return true;
    }

    private void setHeaderHeight(int height) {
        View header = getHeader();
        if (header == null || this.originalHeaderHeight <= 0) {
            return;
        }
        // The stored headerHeight is the same value written to LayoutParams, so the touch math and
        // the layout stay in step; setLayoutParams triggers a new layout pass.
        this.headerHeight = ItemPicker.clamp(height, 0, this.originalHeaderHeight);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = this.headerHeight;
        header.setLayoutParams(params);
    }

    /**
     * Asked on a downward drag past the slop while the header is partly or fully collapsed;
     * returning true lets the layout take the gesture and expand the header.
     */
    public interface OnGiveUpTouchEventListener {
        boolean giveUpTouchEvent(MotionEvent event);
    }
}
