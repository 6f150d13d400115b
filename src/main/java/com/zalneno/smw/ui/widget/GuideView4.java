/*
 * Last guide page, drawn on render frames: the launcher icon fades and grows in while a rounded
 * button with a fixed caption fades in below it. The button rectangle is recomputed each frame and
 * also serves as the touch hit area. A press that starts and ends inside it calls the listener.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * <p>
 * 动画引导最后一页：应用图标放大淡入，下方"立即体验"按钮，点击回调OnButtonClickedListener
 * </p>
 */
public class GuideView4 extends RenderView {

    private static final int BUTTON_COLOR = 0xFF1EB6B7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF buttonRect = new RectF();
    private float progress;
    private boolean buttonPressed;
    private OnButtonClickedListener listener;

    public GuideView4(Context context) {
        super(context);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnButtonClickedListener(OnButtonClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onRender(Canvas canvas) {
        this.progress = GuideResource.progressOf(this, this.progress);
        final int width = getWidth();
        final int height = getHeight();
        final float density = getResources().getDisplayMetrics().density;
        // The icon fits a square 30% of the width wide. Its scale runs from 0.5 to 1 as progress
        // goes from 0 to 1.
        GuideResource.drawScaled(canvas, GuideResource.logo, width / 2.0f, height * 0.25f, width * 0.3f,
                width * 0.3f, this.progress, 0.5f + 0.5f * this.progress);

        final float buttonWidth = width * 0.5f;
        final float buttonHeight = 44 * density;
        this.buttonRect.set((width - buttonWidth) / 2, height * 0.7f, (width + buttonWidth) / 2,
                height * 0.7f + buttonHeight);
        this.paint.setColor(BUTTON_COLOR);
        // The pressed state dims the button to 70% of its fade alpha, for example 255 * 1 * 0.7 =
        // 178.
        this.paint.setAlpha((int) (255 * this.progress * (this.buttonPressed ? 0.7f : 1.0f)));
        // A corner radius of half the height makes the ends fully round.
        canvas.drawRoundRect(this.buttonRect, buttonHeight / 2, buttonHeight / 2, this.paint);
        this.paint.setColor(Color.WHITE);
        this.paint.setAlpha((int) (255 * this.progress));
        this.paint.setTextSize(18 * density);
        // Shifting by half of ascent plus descent centers the glyphs vertically on the button's
        // center line.
        canvas.drawText("立即体验", this.buttonRect.centerX(),
                this.buttonRect.centerY() - (this.paint.ascent() + this.paint.descent()) / 2, this.paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // buttonRect is only set in onRender, so before the first frame it is empty and no touch
        // falls inside it.
        final boolean inButton = this.buttonRect.contains(event.getX(), event.getY());
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            this.buttonPressed = inButton;
            invalidate();
            // A down outside the button falls through to the default view handling.
            return inButton || super.onTouchEvent(event);
        case MotionEvent.ACTION_UP:
            if (this.buttonPressed) {
                this.buttonPressed = false;
                invalidate();
                if (inButton && this.listener != null) {
                    this.listener.onClicked();
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            this.buttonPressed = false;
            invalidate();
            break;
        }
        // While the button is pressed, moves are consumed so the gesture stays with this view.
        return this.buttonPressed || super.onTouchEvent(event);
    }

    public interface OnButtonClickedListener {
        void onClicked();
    }
}
