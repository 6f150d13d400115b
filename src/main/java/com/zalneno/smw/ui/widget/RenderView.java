/*
 * Base view for continuous animation. startRender records a start time and requests a redraw.
 * Every onDraw then calls the subclass's onRender and posts the next frame while the rendering
 * flag stays set. Subclasses read getDelayTime to get the elapsed seconds that drive their
 * drawing.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * <p>
 * 逐帧绘制的View基类：startRender()后每一帧都会重绘并回调onRender()，直到stopRender()
 * </p>
 */
public abstract class RenderView extends View {

    private boolean rendering;
    private long startTime;

    public RenderView(Context context) {
        super(context);
    }

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 开始逐帧绘制，计时从此刻开始
     */
    public void startRender() {
        this.startTime = SystemClock.uptimeMillis();
        this.rendering = true;
        // postInvalidateOnAnimation ties the redraw to the next display frame and may be called
        // from any thread.
        this.postInvalidateOnAnimation();
    }

    /**
     * 停止逐帧绘制
     */
    public void stopRender() {
        this.rendering = false;
    }

    public boolean isInRenderState() {
        return this.rendering;
    }

    /**
     * @return 从startRender()开始经过的秒数
     */
    public float getDelayTime() {
        // Based on uptimeMillis, which excludes deep sleep; 1500 ms after startRender this returns
        // 1.5.
        return (SystemClock.uptimeMillis() - this.startTime) / 1000.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onRender runs on every draw, including draws not caused by rendering. After stopRender
        // the current frame still draws, but no further frame is posted.
        this.onRender(canvas);
        if (this.rendering) {
            this.postInvalidateOnAnimation();
        }
    }

    protected abstract void onRender(Canvas canvas);
}
