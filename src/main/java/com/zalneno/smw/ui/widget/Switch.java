/*
 * A same-named subclass of the platform Switch that adds nothing; its constructors only forward,
 * so it behaves as android.widget.Switch.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * <p>
 * 开关按钮(设置页的消息通知开关)
 * </p>
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
