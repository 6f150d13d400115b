/*
 * A ListView subclass whose constructors only forward to ListView. It also declares the
 * PinnedHeaderAdapter contract, through which an adapter reports a header state for each position
 * and fills a header view.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * <p>
 * 分组列表(城市列表)，适配器实现PinnedHeaderAdapter提供分组头的状态和内容
 * </p>
 */
public class PinnedHeaderListView extends ListView {

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Nothing in this class calls these methods; they only define what an adapter must provide.
     */
    public interface PinnedHeaderAdapter {
        /**
         * @return 0: 不显示分组头，1: 显示，2: 被下一组顶起
         */
        int getPinnedHeaderState(int position);

        /**
         * 把position所在分组的内容设置到header上
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }
}
