/*
 * An EditText whose right-hand icon switches the text between masked password input and plain
 * text. init loads both icons, gives them bounds and starts in password mode. A tap that ends on
 * the icon flips the mode and tells the optional listener the new state.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zalneno.smw.utils.ResUtil;

public class PasswordEditText extends EditText {

    /**
     * Shown while the text is visible; password_drawable is shown while it is masked.
     */
    Drawable eye_drawable;
    Drawable password_drawable;
    /**
     * True while masked; starting false makes init's setPasswordState(true) differ and take
     * effect.
     */
    boolean state;
    boolean touched;
    OnPasswordStateChangedListener listener;

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        ResUtil res = ResUtil.getResofR(getContext());
        eye_drawable = getResources().getDrawable(res.getDrawable("show_password"));
        password_drawable = getResources().getDrawable(res.getDrawable("hide_password"));
        // setCompoundDrawables uses the bounds it is given, so each icon gets its intrinsic size
        // here.
        eye_drawable.setBounds(0, 0, eye_drawable.getIntrinsicWidth(), eye_drawable.getIntrinsicHeight());
        password_drawable.setBounds(0, 0, password_drawable.getIntrinsicWidth(), password_drawable.getIntrinsicHeight());
        setPasswordState(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touched = false;
            // X lies between the inner edge of the right drawable area (width - totalPaddingRight)
            // and the right padding edge, i.e. over the icon column at any height.
            boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));
            if (isInnerWidth) {
                setPasswordState(!state);
                if (null != listener) {
                    // The listener gets the state after the toggle.
                    listener.onPasswordStateChanged(state);
                }
            }
        }
        // The event still goes to super, so focus, cursor placement and selection keep working.
        return super.onTouchEvent(event);
    }

    public void setPasswordState(boolean password) {
        // A call with the current state does nothing.
        if (state != password) {
            state = password;
            if (password) {
                setCompoundDrawables(null, null, password_drawable, null);
                // Password variation masks the characters; plain TYPE_CLASS_TEXT in the other
                // branch shows them.
                setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                setCompoundDrawables(null, null, eye_drawable, null);
                setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    public void setOnPasswordStateChangedListener(OnPasswordStateChangedListener listener) {
        this.listener = listener;
    }

    public interface OnPasswordStateChangedListener {
        public void onPasswordStateChanged(boolean state);
    }

}
