/*
 * An ImageView that draws its image itself, inset from the top-right corner, and can then draw a
 * red circle badge there: a small dot when the count is zero or less, or a larger circle holding
 * the count (99+ above 99). Badge sizes are dp values divided by the view's scale, so the badge
 * keeps its on-screen size when the view is scaled.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.UIUtil;

public class NumImageView extends ImageView {

    /**
     * View size at the last draw.
     */
    public int mHight, mWidth;

    private int num = 0;

    private boolean showRedBall = false;

    /**
     * Overwritten each draw: 20 dp in onDraw, then 10 or 15 dp in drawBall.
     */
    public int ballWidth = 40;

    public int ballHight = 40;

    private float density;

    private float textsize;// 最终确定的文字大小，因为它可能根据count大小来调整，所以不能用固定值

    private float textwidth;// 文字实际宽度。文字内容可能改变，所以重新计算比较好一点。

    private float textHight;// 文字实际高度

    private int baseSize = 50;// 计算时需要用到的最基本的大小，超过这个尺寸要进行缩小，可以根据label情况修改此值

    /**
     * Only fitTextSize reads numSize, as its starting text size.
     */
    public int numSize = baseSize;
    Paint countPaint;
    private Drawable mDrawable;

    public int numColor = 0xFFFFFFFF;
    private Context mContext;
    String text;

    public NumImageView(Context context) {
        super(context);
        mContext = context;

        initialize();
    }

    public NumImageView(Context context, int num) {
        super(context);
        this.num = num;
        mContext = context;
        initialize();
    }

    public NumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    private void initialize() {
        DisplayMetrics dm = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;
    }

    public boolean isShowRedBall() {
        return showRedBall;
    }

    /**
     * Redraws only when the flag really changes; setNum does not redraw.
     */
    public void setShowRedBall(boolean showRedBall) {
        if (this.showRedBall != showRedBall) {
            this.showRedBall = showRedBall;
            invalidate();
        }
    }

    public int getNum() {
        return num;
    }

    public void setNum(int i) {
        num = i;
    }

    /**
     * super is not called, so this replaces ImageView's own drawing; the background stands in for
     * a missing image, and with neither nothing is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mDrawable = getDrawable();
        if (mDrawable == null) {
            mDrawable = this.getBackground();
            if (mDrawable == null) {
                return;
            }
        }

        mWidth = this.getWidth();
        mHight = this.getHeight();

        ballWidth = UIUtil.dip2px(mContext, 20);
        ballHight = ballWidth;

        // The image is inset by a third of the 20 dp badge at the top and right so the badge can
        // overhang the corner; if 20 dp is 60 px, the top is 20 and the right mWidth - 20.
        mDrawable.setBounds(0, ballHight / 3, mWidth - ballWidth / 3, mHight);
        mDrawable.draw(canvas);

        if (showRedBall) { 
            drawBall(canvas);
        }

    }

    private void drawBall(Canvas canvas) {
        int offsetY;
        float offsetX;
        if (num <= 0) {
            // 显示小红点。
            ballWidth = CommonUtil.dip2px(getContext(), 10 / getScaleX());
            ballHight = CommonUtil.dip2px(getContext(), 10 / getScaleY());
            offsetY = ballHight;
            offsetX = (float) 1.5;
        } else {
            // 按照实际dp作缩放。
            ballWidth = CommonUtil.dip2px(getContext(), 15 / getScaleX());
            ballHight = CommonUtil.dip2px(getContext(), 15 / getScaleY());
            offsetY = ballHight / 2 + CommonUtil.dip2px(getContext(), 5 / getScaleY());
            offsetX = (float) 1.05;
        }

        Paint ballPaint = new Paint();
        ballPaint.setAntiAlias(true);
        ballPaint.setColor(Color.RED);
        ballPaint.setDither(true);

        // Circle center (mWidth - ballWidth * offsetX, offsetY), radius half the badge width; e.g.
        // a 30 px dot in a 200 px view is centered at x 155, y 30 with radius 15.
        canvas.drawCircle(mWidth - ballWidth * offsetX, offsetY, ballWidth / 2, ballPaint);
        if (num > 0) {
            drawNum(canvas);
        }
    }

    private void drawNum(Canvas canvas) {
        if (num <= 99) {
            text = String.valueOf(num);
        } else {
            text = "99+";
        }

        // Paint is rebuilt at 10.1 dp while textsize is not positive; only fitTextSize assigns
        // textsize.
        if (textsize <= 0) {
            countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            countPaint.setColor(numColor);
            countPaint.setTextSize(UIUtil.dip2px(mContext, 10.1f));
            textwidth = countPaint.measureText(text);
            textHight = (int) Math.ceil(countPaint.getFontMetrics().descent - countPaint.getFontMetrics().ascent);
        }

        // Same center-on-badge formula as the button badges, moved a further 9 dp left
        // (scale-adjusted) to follow the circle, which sits left of the corner.
        float iTextPosX = mWidth - ((int) countPaint.measureText(text) / 2) - ballWidth / 2
                - CommonUtil.dip2px(getContext(), 9 / getScaleX());
        // Baseline at 4/5 of the mean of text and badge heights, plus 3 dp down.
        float iTextPosY = (textHight + ballHight) / 2 * 4 / 5 + CommonUtil.dip2px(getContext(), 3);
        canvas.drawText(text, iTextPosX, iTextPosY, countPaint);

    }

    // 获取字体的高度
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /**
     * 调整文字尺寸，使其较为合适
     */
    public void fitTextSize(String text, Paint paint) {
        // Drops the paint's size by 1 px from numSize until the text's width and height are both
        // at most the badge's width and height minus 20.
        paint.setTextSize(numSize);
        textwidth = paint.measureText(text);
        textHight = (int) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);

        boolean flag = true;
        while (flag) {
            if ((textwidth > (ballWidth - 20)) || (textHight > (ballHight - 20))) {
                textsize = paint.getTextSize();
                textsize -= 1;
                paint.setTextSize(textsize);
                textwidth = paint.measureText(text);
                textHight = (int) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
            } else {
                flag = false;
            }
        }
    }

}
