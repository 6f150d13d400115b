/*
 * An ImageButton that can draw a badge image in its top-right corner and, for a positive count,
 * the count's digits over it. Sizes are fixed pixels: a 40-pixel badge and text at numSize, or at
 * 25 when numSize is 0.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zalneno.smw.utils.ResUtil;

public class NumImageButton extends ImageButton {

    /**
     * Canvas size at the last draw.
     */
    public int mHight, mWidth;

    private int num = 0;

    private boolean showRedBall = false;
    public int ballWidth = 40;
    public int ballHight = 40;

    public int numSize = 0;// 数字初始大小

    private float baseSize = 25.0f;// 计算时需要用到的最基本的大小，超过这个尺寸要进行缩小，可以根据label情况修改此值

    public int numColor = 0xFFFFFFFF;
    private Context mContext;

    public NumImageButton(Context context) {
        super(context);
        mContext = context;

    }

    public NumImageButton(Context context, int num) {
        super(context);
        this.num = num;
        mContext = context;
    }

    public NumImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public boolean isShowRedBall() {
        return showRedBall;
    }

    public void setShowRedBall(boolean showRedBall) {
        this.showRedBall = showRedBall;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int i) {
        num = i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Takes the canvas size, not the view size.
        mWidth = canvas.getWidth();
        mHight = canvas.getHeight();

        if (showRedBall) {
            drawBall(canvas);
        }

    }

    private void drawBall(Canvas canvas) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ResUtil.getResofR(mContext).getDrawable("newnotice"));
        // The badge image is stretched into ballWidth x ballHight at the top right.
        Rect dst = new Rect(mWidth - ballWidth, 0, mWidth, ballHight);
        Paint ballPaint = new Paint();
        ballPaint.setDither(true);
        ballPaint.setFilterBitmap(true);

        canvas.drawBitmap(bitmap, null, dst, ballPaint);

        if (num > 0) {
            drawNum(canvas);
        }
    }

    private void drawNum(Canvas canvas) {

        // A new paint each draw, so changes to numColor and numSize take effect at the next draw.
        Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        countPaint.setColor(numColor);
        countPaint.setTypeface(Typeface.DEFAULT_BOLD);
        if (numSize != 0) {
            countPaint.setTextSize(numSize);
        } else {
            countPaint.setTextSize(baseSize);
        }

        // Centers the digits on the badge's center; e.g. mWidth 120, text 28 px wide and ballWidth
        // 40 give 120 - 14 - 20 = 86. The full count is printed with a fixed baseline at y 26.
        float iTextPosX = mWidth - (int) countPaint.measureText(String.valueOf(num)) / 2 - ballWidth / 2;
        canvas.drawText(String.valueOf(num), iTextPosX, 26, countPaint);
    }

}
