/*
 * A ViewPager that catches IllegalArgumentException from the interception step and reports no
 * interception, so a multi-touch gesture on a child continues.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * <p>
 * 放PhotoView的ViewPager：双指缩放时ViewPager可能抛出IllegalArgumentException(pointerIndex out of range)，这里忽略它
 * </p>
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the child.
            return false;
        }
    }
}
