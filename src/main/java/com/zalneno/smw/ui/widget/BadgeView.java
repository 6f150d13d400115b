/*
 * Badge text view. Given a target, it puts a new FrameLayout in the target's place in its parent,
 * then adds the target and the badge so the badge sits at the top-right. It starts hidden. toggle
 * flips a flag that also drives isShown.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * <p>
 * 角标：把目标View包进一个FrameLayout，在其右上角叠加显示本View，toggle()切换显示/隐藏
 * </p>
 */
public class BadgeView extends TextView {

    private boolean shown;

    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        setLayoutParams(params);
        // Starts GONE, which matches shown being false.
        setVisibility(View.GONE);
        if (target != null) {
            applyTo(target);
        }
    }

    /**
     * 用FrameLayout替换目标在父布局中的位置，再把目标和角标放进去
     */
    private void applyTo(View target) {
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // The target's index and layout params go to the container, so it takes the target's
            // slot and size.
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            group.removeView(target);
            group.addView(container, index, targetParams);
        }
        // If the target has no ViewGroup parent, the container is left detached and the caller has
        // to add it.
        container.addView(target);
        container.addView(this);
    }

    /**
     * 设置角标与目标右上角的距离(像素)
     */
    public void setBadgeMargin(int margin) {
        // The cast relies on the FrameLayout params set in the constructor.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.topMargin = margin;
        params.rightMargin = margin;
        setLayoutParams(params);
    }

    /**
     * 显示或隐藏角标
     */
    public void toggle() {
        this.shown = !this.shown;
        setVisibility(this.shown ? View.VISIBLE : View.GONE);
    }

    /**
     * @return 角标是否处于显示状态
     */
    @Override
    public boolean isShown() {
        // This returns only the toggle flag and does not check whether parent views are visible.
        return this.shown;
    }
}
