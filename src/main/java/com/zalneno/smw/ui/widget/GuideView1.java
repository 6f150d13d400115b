/*
 * First guide page: each frame it updates its stored progress through GuideResource.progressOf and
 * draws image set 0, keeping the last progress once rendering stops.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;

/**
 * <p>
 * 动画引导第1页
 * </p>
 */
public class GuideView1 extends RenderView {

    private float progress;

    public GuideView1(Context context) {
        super(context);
    }

    @Override
    protected void onRender(Canvas canvas) {
        this.progress = GuideResource.progressOf(this, this.progress);
        GuideResource.drawPage(canvas, this, 0, this.progress);
    }
}
