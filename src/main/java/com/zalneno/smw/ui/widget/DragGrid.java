/*
 * A channel GridView that measures to its full content height and has an edit state, toggled by
 * enableEdit and onBackpress. The listener hears about that state only on real changes. A long
 * press on any item but the first enters edit mode and starts a drag: a bitmap snapshot follows
 * the finger and the real child is hidden. Moving over another item reorders the DragAdapter's
 * list in place until the touch is released or cancelled.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.ui.adapter.DragAdapter;

import java.util.List;

/**
 * <p>
 * 内容定制页"我的频道"网格：展开全部高度；enableEdit()/onBackpress()进入/退出编辑状态；
 * 长按某项(第一项除外)进入编辑状态并可拖动它改变顺序
 * </p>
 */
public class DragGrid extends GridView {

    private final Paint dragPaint = new Paint();
    private boolean editable;
    private OnEditStateChangedListener editStateChangedListener;

    /**
     * These hold the coordinates of the last ACTION_DOWN, recorded in dispatchTouchEvent. The
     * long-press callback gets no event, so startDrag uses them as the grab point.
     */
    private float downX;
    private float downY;
    private Bitmap dragBitmap;
    private int dragPosition = INVALID_POSITION;
    private float dragX;
    private float dragY;
    private float dragOffsetX;
    private float dragOffsetY;
    private View hiddenView;

    public DragGrid(Context context) {
        super(context);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.dragPaint.setAlpha(200);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stays fixed, and reordering needs the DragAdapter list. Returning
                // false leaves the long press unconsumed.
                if (position == 0 || !(getAdapter() instanceof DragAdapter)) {
                    return false;
                }
                enableEdit();
                startDrag(view, position);
                return true;
            }
        });
    }

    // 放在ScrollView里时展开全部高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A huge AT_MOST height lets the grid report the height of all its rows instead of
        // scrolling. Shifting by 2 keeps the value inside the size bits of a MeasureSpec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public void setEditStateChangedListener(OnEditStateChangedListener listener) {
        this.editStateChangedListener = listener;
    }

    public boolean isEditable() {
        return this.editable;
    }

    /**
     * 进入编辑状态
     */
    public void enableEdit() {
        setEditable(true);
    }

    /**
     * 退出编辑状态
     */
    public void onBackpress() {
        setEditable(false);
    }

    private void setEditable(boolean editable) {
        if (this.editable != editable) {
            this.editable = editable;
            invalidateViews();
            if (this.editStateChangedListener != null) {
                this.editStateChangedListener.onEditStateChanged(editable);
            }
        }
    }

    private void startDrag(View view, int position) {
        this.dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(this.dragBitmap));
        this.dragPosition = position;
        this.dragX = this.downX;
        this.dragY = this.downY;
        // This is the finger's offset inside the item, so the bitmap keeps the same relative spot
        // under the finger instead of snapping its corner to it.
        this.dragOffsetX = this.downX - view.getLeft();
        this.dragOffsetY = this.downY - view.getTop();
        hideDragView();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    /**
     * 把拖动中的项移到新位置
     */
    private void moveItem(int to) {
        DragAdapter adapter = (DragAdapter) getAdapter();
        List<ChannelItem> channels = adapter.getChannnelLst();
        // Removing and then inserting moves one item and shifts the ones between. For example,
        // dragging from 2 to 5 in [A,B,C,D,E,F] gives [A,B,D,E,F,C].
        channels.add(to, channels.remove(this.dragPosition));
        this.dragPosition = to;
        adapter.notifyDataSetChanged();
    }

    private void hideDragView() {
        if (this.hiddenView != null) {
            this.hiddenView.setVisibility(View.VISIBLE);
        }
        // Child views are indexed from the first visible position, so the adapter position is
        // converted first. The previously hidden child is shown again beforehand because after a
        // reorder a different view may hold the dragged item.
        this.hiddenView = getChildAt(this.dragPosition - getFirstVisiblePosition());
        if (this.hiddenView != null) {
            this.hiddenView.setVisibility(View.INVISIBLE);
        }
    }

    private void stopDrag() {
        if (this.hiddenView != null) {
            this.hiddenView.setVisibility(View.VISIBLE);
            this.hiddenView = null;
        }
        this.dragBitmap = null;
        this.dragPosition = INVALID_POSITION;
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // A layout after notifyDataSetChanged rebinds the child views, so the view now showing the
        // dragged position is hidden again.
        if (this.dragBitmap != null) {
            hideDragView();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.downX = ev.getX();
            this.downY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            this.dragX = ev.getX();
            this.dragY = ev.getY();
            int position = pointToPosition((int) this.dragX, (int) this.dragY);
            // Only positions above 0 are accepted, so nothing enters the fixed first slot.
            // INVALID_POSITION over blank space is ignored.
            if (position > 0 && position != this.dragPosition) {
                moveItem(position);
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            stopDrag();
            // Drag moves bypass GridView's own handling. A cancel copy of the event resets its
            // touch state instead of letting the up count as a click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.dragBitmap != null) {
            canvas.drawBitmap(this.dragBitmap, this.dragX - this.dragOffsetX, this.dragY - this.dragOffsetY,
                    this.dragPaint);
        }
    }

    public interface OnEditStateChangedListener {
        void onEditStateChanged(boolean editable);
    }
}
