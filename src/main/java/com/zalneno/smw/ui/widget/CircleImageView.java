/*
 * ImageView that clips its drawing to the largest circle that fits inside the padding, centred in
 * that area.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>
 * 圆形图片(头像)：只显示内切圆内的部分
 * </p>
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable or no room inside the padding, it draws normally with no clip.
        if (getDrawable() == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        this.clipPath.reset();
        // The radius is half the shorter side. A 100x80 content area gives a circle of radius 40
        // centred at (50, 40) plus the padding offsets.
        this.clipPath.addCircle(getPaddingLeft() + width / 2.0f, getPaddingTop() + height / 2.0f,
                Math.min(width, height) / 2.0f, Path.Direction.CW);
        // save and restoreToCount keep the clip from affecting anything drawn after this view.
        final int save = canvas.save();
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
