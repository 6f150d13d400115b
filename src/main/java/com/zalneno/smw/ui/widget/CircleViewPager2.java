/*
 * A ViewPager for auto-rotation where each moveRight() call animates to the next page, and after
 * the last page it jumps back to the first without animation.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * <p>
 * 自动轮播用的ViewPager：moveRight()滚到下一页，最后一页之后回到第一页
 * </p>
 */
public class CircleViewPager2 extends ViewPager {

    public CircleViewPager2(Context context) {
        super(context);
    }

    public CircleViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 向右翻一页，到最后一页时直接回到第一页
     */
    public void moveRight() {
        final int count = getAdapter() != null ? getAdapter().getCount() : 0;
        // With no adapter, or with zero or one page, there is nothing to rotate, so the call does
        // nothing.
        if (count <= 1) {
            return;
        }
        final int next = getCurrentItem() + 1;
        if (next < count) {
            setCurrentItem(next, true);
        } else {
            setCurrentItem(0, false);
        }
    }
}
