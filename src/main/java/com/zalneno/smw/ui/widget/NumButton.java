/*
 * A Button that can overlay a badge on its top-right corner: one image when the count is zero or
 * less, or another image with the count (shown as 99+ above 99) drawn over it. The badge size
 * comes from dp values at construction, and the text size is found by shrinking a base size until
 * the text fits inside the badge. When given an image, the button can also show a matching string
 * resource as its hint.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

import com.zalneno.smw.utils.LogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;

public class NumButton extends Button {

    /**
     * Size at the last onDraw, used to place the badge.
     */
    public int mHight, mWidth;

    private int num = 0;

    private boolean showRedBall = false;
    /**
     * Badge size; initialize replaces these with 18 dp through UIUtil.dip2px, and a zero or
     * negative count overwrites them with its bitmap's size, which then also sizes later badges.
     */
    public int ballWidth = 26;
    public int ballHight = 26;
    private float density;

    private float textsize;// 最终确定的文字大小，因为它可能根据count大小来调整，所以不能用固定值

    private float textwidth;// 文字实际宽度。文字内容可能改变，所以重新计算比较好一点。

    private float textHight;// 文字实际高度

    private int baseSize = 18;// 计算时需要用到的最基本的大小，超过这个尺寸要进行缩小，可以根据label情况修改此值

    Paint countPaint;
    public int numColor = 0xFFFFFFFF;
    private Context mContext;
    String text;

    public NumButton(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public NumButton(Context context, int num) {
        super(context);
        this.num = num;
        mContext = context;
        initialize();
    }

    public NumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    /**
     * Converts badge size and the starting text size to pixels; 28 dp is where fitTextSize begins
     * shrinking.
     */
    private void initialize() {
        DisplayMetrics dm = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        ballWidth = UIUtil.dip2px(mContext, 18);
        ballHight = ballWidth;
        baseSize = UIUtil.dip2px(mContext, 28);
    }

    public boolean isShowRedBall() {
        return showRedBall;
    }

    /**
     * Doesn't invalidate; the change shows at the next draw, as with setNum.
     */
    public void setShowRedBall(boolean showRedBall) {
        this.showRedBall = showRedBall;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int i) {
        num = i;
    }

    /**
     * The badge is drawn after super so it sits on top of the background and text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = this.getWidth();
        mHight = this.getHeight();
        if (showRedBall) {
            drawBall(canvas);
        }
    }

    private void drawBall(Canvas canvas) {
        Bitmap bitmap = null;
        // For a zero or negative count the badge takes the bitmap's own size, so the image is
        // drawn 1:1.
        if (num <= 0) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    ResUtil.getResofR(mContext).getDrawable("newnotice"));
            ballHight = bitmap.getHeight();
            ballWidth = bitmap.getWidth();
        } else {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    ResUtil.getResofR(mContext).getDrawable("notice_num"));
        }

        // Top-right rectangle the bitmap is scaled into; e.g. mWidth 200 and ballWidth 54 give x
        // 146 to 200 and y 0 to ballHight.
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
        if (num <= 99) {
            text = String.valueOf(num);
        } else {
            text = "99+";
        }

        // Paint and sizes are set up while textsize is not positive; textsize only changes when
        // fitTextSize has to shrink.
        if (textsize <= 0) {
            countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            countPaint.setColor(numColor);
            countPaint.setTypeface(Typeface.DEFAULT_BOLD);
            fitTextSize(text, countPaint);// 计算合适的放下vg的文字尺寸
            LogUtil.logE("NUMImageVIEW", "textHight is " + textHight);
            LogUtil.logE("NUMImageVIEW", "textwidth is " + textwidth);
            LogUtil.logE("NUMImageVIEW", "ballWidth is " + ballWidth);
            LogUtil.logE("NUMImageVIEW", "ballHight is " + ballHight);
            LogUtil.logE("NUMImageVIEW", "textsize is " + textsize);

        }
        // Centers the text on the badge's center; e.g. mWidth 200, text 30 px wide and ballWidth
        // 54 give 200 - 15 - 27 = 158. The cast and halvings use integer division.
        float iTextPosX = mWidth - (int) countPaint.measureText(text) / 2 - ballWidth / 2;
        // Baseline at 4/5 of the mean of text and badge heights; e.g. 40 and 54 give 47 * 4 / 5 =
        // 37.6.
        float iTextPosY = (textHight + ballHight) / 2 * 4 / 5;
        LogUtil.logE("NUMImageVIEW", "countPaint textsize is " + countPaint.getTextSize());

        canvas.drawText(text, iTextPosX, iTextPosY, countPaint);
    }

    /** 只有图片的按钮：图片在 strings.xml 有文字（word_图片名）时，按钮没有文字就显示它 */
    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        showWord(resid);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // The left drawable picks the word; the right one is used only when left is 0.
        showWord(left != 0 ? left : right);
    }

    /**
     * Looks up a string named word_ plus the image's entry name; an id of 0 counts as none and
     * clears the hint. A found word is set at 11 dip with padding removed, in the text's own
     * colors, and shows only while the button's text is empty.
     */
    private void showWord(int image) {
        int word = image == 0 ? 0 : ResUtil.getResofR(getContext()).getString("word_" + getResources().getResourceEntryName(image));
        SpannableString hint = null;
        if (word != 0) {
            hint = new SpannableString(getResources().getString(word));
            hint.setSpan(new AbsoluteSizeSpan(11, true), 0, hint.length(), 0);
            setPadding(0, 0, 0, 0);
        }
        setHint(hint);
        setHintTextColor(getTextColors());
    }

    // 获取字体的高度
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height from the font's top to its descent, rounded up, plus 2 px.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /**
     * Starts at baseSize and drops the paint's text size by 1 px until the text's width and height
     * are both at most 4 px less than the badge's; the paint keeps the final size. If baseSize
     * already fits, textsize is left as it was.
     */
    public void fitTextSize(String text, Paint paint) {
        boolean flag = true;

        paint.setTextSize(baseSize);
        textwidth = paint.measureText(text);
        textHight = (int) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);

        while (flag) {
            if ((textwidth > (ballWidth - 4)) || (textHight > (ballHight - 4))) {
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
