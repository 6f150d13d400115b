/*
 * A ListView with a fixed footer that holds a hidden spinner and a loading label. When scrolling
 * settles with the last row visible, or an upward swipe ends there, refreshBottom shows the footer
 * content, sets refreshing and calls the listener. Further triggers are ignored until the caller
 * invokes onRefreshBottomComplete, which hides the footer content and clears the flag. The list
 * registers itself as its own scroll listener, so a later external setOnScrollListener replaces
 * this behavior.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * <p>
 * 上拉加载更多的ListView：滚动到底部(或在底部继续上拉)时显示"加载中"并回调OnRefreshBottomListener，
 * 加载完后调用onRefreshBottomComplete()
 * </p>
 */
public class StrengthenListView extends ListView implements AbsListView.OnScrollListener {

    private OnRefreshBottomListener onRefreshBottomListener;
    private boolean refreshing;
    /**
     * The footer wrapper stays attached and only footerContent is toggled. Hiding the content with
     * GONE collapses the footer to zero height without removing the footer view.
     */
    private LinearLayout footer;
    private View footerContent;
    private float downY;
    private int touchSlop;

    public StrengthenListView(Context context) {
        super(context);
        init(context);
    }

    public StrengthenListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StrengthenListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        content.addView(progress);
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        content.setVisibility(View.GONE);
        this.footerContent = content;
        this.footer = new LinearLayout(context);
        this.footer.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // The footer is added as not selectable, so it cannot be clicked or focused as a row.
        addFooterView(this.footer, null, false);
        setOnScrollListener(this);
    }

    public void setonRefreshBottomListener(OnRefreshBottomListener listener) {
        this.onRefreshBottomListener = listener;
    }

    /**
     * 底部加载完成，隐藏"加载中"
     */
    public void onRefreshBottomComplete() {
        this.refreshing = false;
        this.footerContent.setVisibility(View.GONE);
    }

    private boolean isAtBottom() {
        // Loading needs at least one data row beyond the headers and footers, so an empty list
        // never triggers it. The footer counts in getCount, so the footer itself must be visible.
        // With 3 data rows and 1 footer, count is 4 and the last visible position must reach 3.
        return getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1;
    }

    private void refreshBottom() {
        // The refreshing flag keeps repeated triggers from calling the listener again while a load
        // is in flight. Without a listener, nothing changes at all.
        if (this.refreshing || this.onRefreshBottomListener == null) {
            return;
        }
        this.refreshing = true;
        this.footerContent.setVisibility(View.VISIBLE);
        this.onRefreshBottomListener.onRefreshBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the IDLE state is checked, so a fling that ends at the bottom triggers once it
        // settles rather than on every scroll step.
        if (scrollState == SCROLL_STATE_IDLE && isAtBottom()) {
            refreshBottom();
        }
    }

    /**
     * Required by OnScrollListener; loading is driven by scroll-state changes and touch release
     * instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            this.downY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            // 内容不满一屏时无法滚动，在底部上拉也触发加载
            if (this.downY - ev.getY() > this.touchSlop && isAtBottom()) {
                refreshBottom();
            }
            break;
        }
        // The base handling still runs for every event, so normal scrolling and clicks are
        // unaffected.
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshBottomListener {
        void onRefreshBottom();
    }
}
