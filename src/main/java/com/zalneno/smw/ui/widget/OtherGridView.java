/*
 * Adds no behavior of its own; every constructor only forwards to ExtendGridview, so all sizing
 * and scrolling come from that class.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * <p>
 * 内容定制页下方"更多频道"的网格：展开全部高度、自身不滚动(同ExtendGridview)
 * </p>
 */
public class OtherGridView extends ExtendGridview {

    public OtherGridView(Context context) {
        super(context);
    }

    public OtherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
