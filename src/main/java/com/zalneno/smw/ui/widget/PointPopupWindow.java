/*
 * Builds a centered reward popup entirely in code: a rounded white vertical layout with a
 * login-streak line, a points line, a task link and a close label. Both clickable labels dismiss
 * the window. Only the task link first sets taskClicked, so a dismiss listener can read
 * isTaskClicked() to tell the two apart. The flag is not cleared anywhere shown, so an instance
 * reports true once the link has been tapped.
 */
package com.zalneno.smw.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * <p>
 * 登录送积分的提示框：显示连续登录天数和本次获得的积分，"做任务赚积分"链接点击后关闭并记下，
 * 由调用者在关闭回调里用isTaskClicked()判断是否进入积分任务
 * </p>
 */
public class PointPopupWindow extends PopupWindow {

    private static final int THEME_COLOR = 0xFF1EB6B7;
    private boolean taskClicked;

    /**
     * @param continuityCount 连续登录天数
     * @param points          本次获得的积分
     */
    public PointPopupWindow(Activity activity, String continuityCount, String points) {
        super(activity);
        // Sizes are written in dp and multiplied by density; at density 2.0 the padding is 40px
        // and the corner radius is 16px.
        final float density = activity.getResources().getDisplayMetrics().density;
        final int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        content.setBackgroundDrawable(background);

        // The arguments are concatenated as passed, so a null argument shows up in the text as
        // "null".
        content.addView(createText(activity, "已连续登录" + continuityCount + "天", 16, 0xFF333333));
        content.addView(createText(activity, "+" + points + "积分", 28, THEME_COLOR));

        TextView task = createText(activity, "做任务赚更多积分 >", 14, THEME_COLOR);
        task.setPadding(0, padding / 2, 0, padding / 2);
        task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss() so that it is already true when the dismiss
                // listener runs inside dismiss().
                taskClicked = true;
                dismiss();
            }
        });
        content.addView(task);

        TextView close = createText(activity, "知道了", 16, 0xFF777777);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(close);

        setContentView(content);
        // The width is 70% of the screen width in pixels, so 1080px gives 756px; the height wraps
        // the content.
        setWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.7f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets the back key or a tap outside close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow relies on a background drawable for outside-touch dismissal on some platform
        // levels. Making it transparent leaves the layout's rounded white background as the only
        // visible frame.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * The size is in sp, so the text follows the user's font scale.
     */
    private static TextView createText(Activity activity, String text, int sizeSp, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * 在parent所在窗口的中央显示
     */
    public void showPopupWindow(View parent) {
        // Both offsets are zero, so the window sits at the exact center of the parent's window.
        // The parent only supplies the window token and must already be attached.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * @return 是否点击了"做任务"
     */
    public boolean isTaskClicked() {
        return this.taskClicked;
    }
}
