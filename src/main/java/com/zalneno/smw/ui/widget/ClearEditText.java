/*
 * An EditText whose right compound drawable acts as a clear button. init takes the layout's
 * drawableRight, or a system clear icon if there is none, and hides it. onTouchEvent clears the
 * text when a touch is released over the icon, and callers decide when the icon shows.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * <p>
 * 带清除按钮的输入框：右侧图标(布局里的drawableRight，没有时用系统的清除图标)点击后清空内容，
 * 图标的显示由调用者通过setClearIconVisible控制
 * </p>
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 of the compound drawables is the right one. It is kept here because
        // setClearIconVisible(false) below removes it from the view.
        this.clearDrawable = getCompoundDrawables()[2];
        if (this.clearDrawable == null) {
            this.clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // A drawable with empty bounds would draw nothing through setCompoundDrawables, so it gets
        // its intrinsic size.
        if (this.clearDrawable.getBounds().isEmpty()) {
            this.clearDrawable.setBounds(0, 0, this.clearDrawable.getIntrinsicWidth(),
                    this.clearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
    }

    /**
     * 显示或隐藏右侧的清除图标
     */
    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? this.clearDrawable : null, drawables[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon sits in the strip between the plain right padding and the total right
            // padding, which includes the drawable; only x is checked.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
