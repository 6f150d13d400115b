/*
 * Second guide page: each frame it updates its stored progress through GuideResource.progressOf
 * and draws image set 1, keeping the last progress once rendering stops.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;

/**
 * <p>
 * 动画引导第2页
 * </p>
 */
public class GuideView2 extends RenderView {

    private float progress;

    public GuideView2(Context context) {
        super(context);
    }

    @Override
    protected void onRender(Canvas canvas) {
        this.progress = GuideResource.progressOf(this, this.progress);
        GuideResource.drawPage(canvas, this, 1, this.progress);
    }
}
