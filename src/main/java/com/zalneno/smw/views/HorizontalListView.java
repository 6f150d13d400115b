/*
 * Shows an adapter's items left to right, scrolls them by drag and fling, and reuses children that
 * leave the viewport. Gestures and the Scroller only move nextX and request layout; all child work
 * happens in onLayout. onLayout clamps nextX to 0..maxX, derives dx = currentX - nextX, then
 * removes, adds and positions children with that dx before committing currentX. While a fling
 * runs, onLayout reposts a layout request each animation frame. maxX stays unbounded until the
 * last adapter item has been laid out.
 */
package com.zalneno.smw.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * <p>
 * 横向列表：子项从左到右排列，可左右拖动和惯性滚动，移出屏幕的子项会被复用，点击子项回调OnItemClickListener
 * </p>
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final Scroller scroller;
    private final GestureDetector gesture;
    /**
     * Children dropped at either end wait here and are handed back to adapter.getView as
     * convertView, oldest first.
     */
    private final LinkedList<View> recycledViews = new LinkedList<View>();
    /** 第一个子View对应的位置 */
    private int firstPosition;
    /** 最后一个子View之后的位置 */
    private int lastPosition;
    /** 当前滚动到的x */
    private int currentX;
    /** 将要滚动到的x */
    private int nextX;
    /** 第一个子View左边相对currentX的偏移 */
    private int displayOffset;
    /**
     * Integer.MAX_VALUE means the last item has not been reached yet, so scrolling right is
     * unbounded until fillList sets a real limit.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Set by the observer and consumed by the next onLayout, which rebuilds the children while
     * keeping the scroll position.
     */
    private boolean dataChanged;
    /**
     * Becomes true only after the current gesture has moved more sideways than vertically; each
     * new down resets it.
     */
    private boolean horizontalScroll;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, an invalidated data set loses the scroll position and starts again
            // at item 0.
            reset();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context);
        this.gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling so the finger takes over at the current
                // position.
                scroller.forceFinished(true);
                horizontalScroll = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 只处理横向拖动，竖向的留给外层列表
                if (!horizontalScroll) {
                    // Direction is judged on total displacement since the down event, and ties
                    // count as vertical. Returning false leaves the gesture to an enclosing
                    // scroller.
                    if (e1 == null || Math.abs(e2.getX() - e1.getX()) <= Math.abs(e2.getY() - e1.getY())) {
                        return false;
                    }
                    horizontalScroll = true;
                }
                // distanceX is the previous x minus the current x, so a finger moving left
                // increases nextX and reveals later items.
                nextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!horizontalScroll) {
                    return false;
                }
                // The velocity is negated because a rightward flick (positive velocity) must lower
                // x. The fling is bounded by 0 and maxX.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(this.dataObserver);
        }
        // Switching adapters drops all children and scroll state, so the new adapter starts at
        // position 0.
        reset();
        requestLayout();
    }

    /**
     * Puts the list back to its empty initial state, including an unbounded maxX and an empty
     * recycle pool. removeAllViewsInLayout removes children without requesting another layout.
     */
    private void reset() {
        this.firstPosition = 0;
        this.lastPosition = 0;
        this.currentX = 0;
        this.nextX = 0;
        this.displayOffset = 0;
        this.maxX = Integer.MAX_VALUE;
        this.scroller.forceFinished(true);
        this.recycledViews.clear();
        removeAllViewsInLayout();
    }

    /**
     * No selection is kept: getSelectedView always answers null and setSelection ignores its
     * argument.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Children without layout params get WRAP_CONTENT width and MATCH_PARENT height. Only a
     * positive pixel width is exact; anything else is UNSPECIFIED, so the child picks its own
     * width. For height, with the list 200 high and 10 padding top and bottom, a MATCH_PARENT
     * child is measured at exactly 180. Before the list has a height, that child gets UNSPECIFIED
     * instead.
     */
    private void measureChild(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int available = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        int heightSpec;
        if (params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT && available > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.adapter == null) {
            return;
        }
        if (this.dataChanged) {
            // 数据变化：保留滚动位置，重新生成所有子项
            int oldX = this.currentX;
            // Suppose currentX was 300. After reset, nextX is 300 and currentX is 0, so dx is
            // -300. Items are then refilled from position 0 until their right edge passes width +
            // 300, and the row is shifted so item 0 starts at -300. Because currentX is 0 during
            // this refill, maxX is recomputed from the full width of the items.
            reset();
            this.nextX = oldX;
            this.dataChanged = false;
        }
        // computeScrollOffset stays true while a fling is still moving; its current x then drives
        // this layout pass.
        if (this.scroller.computeScrollOffset()) {
            this.nextX = this.scroller.getCurrX();
        }
        // Hitting either end stops the fling, so it cannot keep pushing against the limit.
        if (this.nextX <= 0) {
            this.nextX = 0;
            this.scroller.forceFinished(true);
        }
        if (this.nextX >= this.maxX) {
            this.nextX = this.maxX;
            this.scroller.forceFinished(true);
        }
        // dx is negative when scrolling toward later items. Removal and filling test the
        // children's edges as if already shifted by dx, and positionItems then applies the shift.
        int dx = this.currentX - this.nextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        // Committing currentX only after layout keeps the next pass's dx relative to where the
        // children now are.
        this.currentX = this.nextX;
        // Each frame requests a new layout until the Scroller finishes, which is what animates a
        // fling.
        if (!this.scroller.isFinished()) {
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void addAndMeasureChild(View child, int viewPos) {
        measureChild(child);
        // Passing true skips a layout request, which matters because this runs inside onLayout.
        // viewPos -1 appends a child and 0 prepends it.
        addViewInLayout(child, viewPos, child.getLayoutParams(), true);
    }

    /**
     * The first loop appends items while the shifted right edge is inside the view. The second
     * prepends earlier items while the shifted left edge is right of 0, and it lowers
     * displayOffset by each new width so the row starts further left. Example: first child at 0,
     * dx +40, item 4 100 wide prepended; displayOffset goes to -100, then -60 after the shift, so
     * item 4 spans -60..40.
     */
    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        // 向右补充子项
        while (edge + dx < getWidth() && this.lastPosition < this.adapter.getCount()) {
            View view = this.adapter.getView(this.lastPosition, this.recycledViews.poll(), this);
            addAndMeasureChild(view, -1);
            edge += view.getMeasuredWidth();
            // maxX is fixed once the last item is appended. Example: currentX 150, last right edge
            // 350 before the shift, width 300 gives maxX 200. That is the x at which the last
            // item's right edge meets the view's right side.
            if (this.lastPosition == this.adapter.getCount() - 1) {
                this.maxX = Math.max(0, this.currentX + edge - getWidth());
            }
            this.lastPosition++;
        }
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        // 向左补充子项
        while (edge + dx > 0 && this.firstPosition > 0) {
            this.firstPosition--;
            View view = this.adapter.getView(this.firstPosition, this.recycledViews.poll(), this);
            addAndMeasureChild(view, 0);
            edge -= view.getMeasuredWidth();
            this.displayOffset -= view.getMeasuredWidth();
        }
    }

    /**
     * A leading child whose shifted right edge is at or left of 0 is recycled. Its width is added
     * to displayOffset so the remaining children keep their place. A trailing child whose shifted
     * left edge is at or past the view's width is also recycled, and lastPosition steps back so
     * that item is fetched again when scrolled back into view.
     */
    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            this.displayOffset += child.getMeasuredWidth();
            this.recycledViews.offer(child);
            removeViewInLayout(child);
            this.firstPosition++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            this.recycledViews.offer(child);
            removeViewInLayout(child);
            this.lastPosition--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * All children are laid out side by side, starting at displayOffset plus dx. Each keeps its
     * measured size and is top-aligned at paddingTop.
     */
    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            this.displayOffset += dx;
            int left = this.displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                child.layout(getPaddingLeft() + left, getPaddingTop(), getPaddingLeft() + left + width,
                        getPaddingTop() + child.getMeasuredHeight());
                left += width;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 开始横向拖动时拦截，交给自己滚动
        this.gesture.onTouchEvent(ev);
        // Intercepted events also feed the detector, so direction is known before a child consumes
        // the stream. Once the drag is horizontal, this view takes the events, and the parent is
        // told not to take them back.
        if (this.horizontalScroll && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return this.horizontalScroll;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events the detector does not handle go to AdapterView's default handling.
        return this.gesture.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
