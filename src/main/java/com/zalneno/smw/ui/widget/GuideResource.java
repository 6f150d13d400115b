/*
 * Holds the guide pages' static drawables and shared drawing helpers, and load must run before any
 * page draws. Images are resolved by resource name, with null where none exists. Each frame a page
 * gets a 0 to 1 progress from progressOf, then lays out its images by view size through drawPage
 * or drawScaled.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalneno.smw.utils.ResUtil;

/**
 * <p>
 * 动画引导页(GuideView1~4)用到的图片，按名称预先加载，并提供各页共用的绘制方法
 * </p>
 */
public class GuideResource {

    /** 每页进入动画的时长(秒) */
    static final float ANIMATION_TIME = 0.8f;
    static final String[] TOP_NAMES = { "top_guide_1", "top_guide_2", "top_guide_3" };
    static final String[] CENTER_NAMES = { "center_guide_1", "center_guide_2", "center_guide_3" };
    static final String LOGO_NAME = "ic_launcher";

    static Drawable[] tops = new Drawable[TOP_NAMES.length];
    static Drawable[] centers = new Drawable[CENTER_NAMES.length];
    static Drawable logo;

    /**
     * 加载引导页图片
     */
    public static void load(Context context) {
        ResUtil res = ResUtil.getResofR(context);
        for (int i = 0; i < TOP_NAMES.length; i++) {
            tops[i] = loadDrawable(context, res.getDrawable(TOP_NAMES[i]));
            centers[i] = loadDrawable(context, res.getDrawable(CENTER_NAMES[i]));
        }
        logo = loadDrawable(context, res.getDrawable(LOGO_NAME));
    }

    private static Drawable loadDrawable(Context context, int id) {
        // A resource id of 0 means no resource was found for the name. It yields null, which
        // drawScaled skips.
        return id != 0 ? context.getResources().getDrawable(id) : null;
    }

    /**
     * 计算页面动画进度(0~1)，动画结束时停止渲染；未渲染时保持上次的进度
     */
    static float progressOf(RenderView view, float lastProgress) {
        if (!view.isInRenderState()) {
            return lastProgress;
        }
        // For example, 0.4 s into rendering gives 0.4/0.8 = 0.5. Once 0.8 s have passed, progress
        // is 1 and rendering stops, so the page holds its final frame.
        float progress = Math.min(1.0f, view.getDelayTime() / ANIMATION_TIME);
        if (progress >= 1.0f) {
            view.stopRender();
        }
        return progress;
    }

    /**
     * 绘制第index页：上方图片从顶部滑入，中间图片放大淡入
     */
    static void drawPage(Canvas canvas, View view, int index, float progress) {
        final int width = view.getWidth();
        final int height = view.getHeight();
        // This is an ease-out curve: progress 0.5 gives eased 1 - 0.25 = 0.75, so motion starts
        // fast and slows at the end.
        final float eased = 1 - (1 - progress) * (1 - progress);
        // The top image starts 2% of the height above the view top (0.08 - 0.1) and settles 8%
        // down.
        final float top = height * 0.08f - height * 0.1f * (1 - eased);
        drawScaled(canvas, tops[index], width / 2.0f, top, width * 0.8f, height * 0.2f, eased, 1.0f);
        // The center image waits until progress 0.25 and finishes at 0.75. For example, progress
        // 0.5 gives alpha 0.5 and scale 0.8.
        final float centerProgress = ItemPicker.clamp(progress * 2 - 0.5f, 0.0f, 1.0f);
        drawScaled(canvas, centers[index], width / 2.0f, height * 0.32f, width * 0.8f, height * 0.5f,
                centerProgress, 0.6f + 0.4f * centerProgress);
    }

    /**
     * 在限定区域(水平中心centerX，顶部top)内居中按比例绘制图片，scale为额外缩放
     */
    static void drawScaled(Canvas canvas, Drawable drawable, float centerX, float top, float maxWidth,
            float maxHeight, float alpha, float scale) {
        if (drawable == null || alpha <= 0) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : maxWidth;
        float drawableHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : maxHeight;
        // Fits the image inside maxWidth by maxHeight while keeping its aspect ratio. For example,
        // a 200x100 image in a 400x100 box gives fit 1, and scale then shrinks it.
        float fit = Math.min(maxWidth / drawableWidth, maxHeight / drawableHeight) * scale;
        int width = (int) (drawableWidth * fit);
        int height = (int) (drawableHeight * fit);
        int left = (int) (centerX - width / 2.0f);
        int drawTop = (int) (top + (maxHeight - height) / 2.0f);
        drawable.setBounds(left, drawTop, left + width, drawTop + height);
        drawable.setAlpha((int) (255 * alpha));
        drawable.draw(canvas);
        drawable.setAlpha(255);
    }
}
