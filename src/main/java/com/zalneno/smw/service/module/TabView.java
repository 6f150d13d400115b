/*
 * Builds one button of the main page's bottom tab bar. It inflates a layout with an icon and a
 * label, and styles both as selected or unselected by comparing its category ordinal with the
 * activity's current page. setCategoty must run first, because updateChannel, updateImage and
 * onClick all read the category. On a click, the button finds the current tab through the parent's
 * child at the current page index and that child's tag, switches it off, switches itself on and
 * asks the activity to change page.
 */
package com.zalneno.smw.service.module;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.widget.NumImageView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;

/** 主页主页下Tab按钮*/

public class TabView implements View.OnClickListener{
    View root;
    TextView textView;
    NumImageView imageView;
    private Category category;
    /**
     * Shared by all tabs and computed by the first constructor; zero means not yet computed.
     */
    private static int image_width, image_height;
    private MainActivity context;

    /**
     * Drawable resource ids for the icons, indexed through context.tabIndex rather than by the
     * ordinal directly.
     */
    private int[]        selectedBg;
    private int[]        unselectedBg;

    private ChannelInformation channel;

    // Avaible categories.
    public static enum Category {
        VOICE, GOVERMENT, LIFE, PAYMENT, ME
    }

    public TabView(MainActivity context) {
        this.context = context;
        selectedBg = context.getSelectedBG();
        unselectedBg = context.getUnselectedBG();

        ResUtil res = ResUtil.getResofR(context);
        root = View.inflate(context, res.getLayout("main_tab_view"), null);

        imageView = (NumImageView) root.findViewById(res.getId("nivTab"));
        textView = (TextView) root.findViewById(res.getId("tvTab"));
        root.setOnClickListener(this);
        // The tag lets another tab's onClick reach this object from its view.
        root.setTag(this);

        // If height comes out as 66 px, width is 66 * 33 / 25 = 87 after integer division.
        if (image_width == 0) {
            int height = CommonUtil.dip2px(context, 33);
            image_width = height * 33 / 25;
            image_height = height;
        }
    }

    public View getRoot() {
        return root;
    }

    public void updateChannel() {
        ChannelInformation[] mChannels = context.getChannels();
        if (mChannels != null) {
            // Channels are indexed by category ordinal, so the array needs an entry for every
            // ordinal up to ME's 4.
            channel = mChannels[category.ordinal()];
            textView.setText(channel.tabName);
        } else {
            // 如果频道获取失败了，就根据本地默认的名字来显示
            switch (category) {
                case VOICE:
                    textView.setText("首页");
                    break;
                case GOVERMENT:
                    textView.setText("政府办事");
                    break;
                case LIFE:
                    textView.setText("生活服务");
                    break;
                case PAYMENT:
                    textView.setText("账单支付");
                    break;
                case ME:
                    textView.setText("我");
                    break;
            }
        }
    }

    public Category getCategoty() {
        return category;
    }

    //控制是否显示未读消息
    public void showRedBall(boolean isShow){
        imageView.setShowRedBall(isShow);
    }

    public void setCategoty(Category category) {
        this.category = category;

        int[] temp_bg;
        int page_index = context.getCurrentPage();
        if(page_index == category.ordinal()){
            temp_bg = selectedBg;
        } else {
            temp_bg = unselectedBg;
        }
        // Resource arrays go through tabIndex, while the bitmap arrays in updateImage, enable and
        // disable are indexed by the ordinal itself.
        imageView.setImageResource(temp_bg[context.tabIndex(category.ordinal())]);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Changes the existing LayoutParams object in place; invalidate then asks for a redraw.
        params.width = image_width;
        // 33:25是按钮图片的宽高比
        params.height = image_height;
        imageView.invalidate();

        int textColor;
        if(page_index == category.ordinal()){
            textColor = context.getSelectedColor();
        } else {
            textColor = context.getUnselectedColor();
        }
        textView.setTextColor(textColor);
        updateChannel();
    }

    public void updateImage() {
        int tabIndex = category.ordinal();
        Bitmap bitmap;
        // The current image stays when the chosen bitmap entry is null.
        if (context.getCurrentPage() == tabIndex)
            bitmap = context.getSelectedBitmaps()[tabIndex];
        else
            bitmap = context.getUnselectedBitmaps()[tabIndex];

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void enable() {
        // Prefers the activity's selected bitmap for this ordinal and falls back to the resource
        // id when the array or the entry is null; disable mirrors this with the unselected set.
        Bitmap bitmap = null;
        Bitmap[] selectedBmps = context.getSelectedBitmaps();
        if (selectedBmps != null) {
            bitmap = selectedBmps[category.ordinal()];
        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(selectedBg[context.tabIndex(category.ordinal())]);
        }
        textView.setTextColor(context.getSelectedColor());
    }

    private void disable() {
        Bitmap[] unselectedBmps = context.getUnselectedBitmaps();
        Bitmap bitmap = null;
        if (unselectedBmps != null) {
            bitmap = unselectedBmps[category.ordinal()];
        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(unselectedBg[context.tabIndex(category.ordinal())]);
        }
        textView.setTextColor(context.getUnselectedColor());
    }

    @Override
    public void onClick(View v) {
        int currentPosition = context.getCurrentPage();
        // A click on the tab that is already current does nothing.
        if (category.ordinal() != currentPosition) {
            // The bounds check uses the channel count, so when channels are null the old tab is
            // not reset, but this tab is still enabled and the page is still switched.
            if (currentPosition >= 0 && context.getChannels() != null
                    && currentPosition < context.getChannels().length) {
                // 把原来那个tab重置了
                ViewGroup parent = (ViewGroup) root.getParent();
                // Relies on the parent's children being ordered by page index, each tagged with
                // its TabView by the constructor.
                TabView other = (TabView) parent.getChildAt(currentPosition).getTag();
                other.disable();
            }
            enable();

            context.toTabView(category.ordinal());
        }
    }
}
