/*
 * RenderView subclass that draws one drawable centred in the view, rotated about the centre while
 * isInRenderState is true. It sizes itself from the drawable's intrinsic size, or from a 48dp
 * default.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * <p>
 * 加载中的转圈图标：渲染期间让给定的图片绕中心旋转
 * </p>
 */
public class CircleView extends RenderView {

    /** 每秒旋转的角度 */
    private static final float DEGREES_PER_SECOND = 360.0f;
    /** 图片没有固有尺寸时的大小 */
    private static final int DEFAULT_SIZE_DP = 48;
    private final Drawable drawable;

    public CircleView(Context context, int drawableId) {
        super(context);
        // An id of 0 leaves no drawable. The view still measures at the default size but draws
        // nothing.
        this.drawable = drawableId != 0 ? context.getResources().getDrawable(drawableId) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getIconWidth(), widthMeasureSpec), resolveSize(getIconHeight(), heightMeasureSpec));
    }

    private int getIconWidth() {
        if (this.drawable != null && this.drawable.getIntrinsicWidth() > 0) {
            return this.drawable.getIntrinsicWidth();
        }
        // For example, a density of 2.0 gives 96px.
        return (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
    }

    private int getIconHeight() {
        if (this.drawable != null && this.drawable.getIntrinsicHeight() > 0) {
            return this.drawable.getIntrinsicHeight();
        }
        return (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onRender(Canvas canvas) {
        if (this.drawable == null) {
            return;
        }
        int width = getIconWidth();
        int height = getIconHeight();
        // Subtracting and halving centres the icon. If the icon is larger than the view, the
        // offsets are negative and the icon overflows evenly on each side.
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        this.drawable.setBounds(left, top, left + width, top + height);
        canvas.save();
        if (isInRenderState()) {
            // The angle is getDelayTime() times 360, taken modulo 360. For example 2.25 gives 810,
            // which becomes 90 degrees.
            canvas.rotate(getDelayTime() * DEGREES_PER_SECOND % 360, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        this.drawable.draw(canvas);
        canvas.restore();
    }
}
