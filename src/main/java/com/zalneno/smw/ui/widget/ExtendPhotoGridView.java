/*
 * A full-height photo grid built on ExtendGridview that reports a released touch on empty space,
 * where pointToPosition finds no item, to its listener.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * <p>
 * 列表项里的图片网格：展开全部高度(同ExtendGridview)，点击网格中没有图片的空白处时通知监听者
 * </p>
 */
public class ExtendPhotoGridView extends ExtendGridview {

    private OnTouchBlankPositionListener onTouchBlankPositionListener;

    public ExtendPhotoGridView(Context context) {
        super(context);
    }

    public ExtendPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendPhotoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        this.onTouchBlankPositionListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a listener is set, every touch on blank space is consumed so the grid does not
        // treat it as a press, but the listener fires only on ACTION_UP. Without a listener, all
        // touches get normal grid handling.
        if (this.onTouchBlankPositionListener != null
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                this.onTouchBlankPositionListener.onTouchBlank(event);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchBlankPositionListener {
        void onTouchBlank(MotionEvent event);
    }
}
