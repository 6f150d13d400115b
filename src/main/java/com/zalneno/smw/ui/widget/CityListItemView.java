/*
 * A list row that looks up its header and name TextViews by resource name once inflation finishes.
 * It lets the adapter show or hide the group header, and it greys the city name when the open
 * state is the building state. The name's original text color is captured at inflation so it can
 * be put back when the same view later shows another city.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.utils.ResUtil;

/**
 * <p>
 * 城市列表的一项(布局city_list_item的根)：上面是分组头(city_list_header_text)，下面是城市名(city_list_name_text)。
 * 建设中(openState为"2")的城市名显示为灰色
 * </p>
 */
public class CityListItemView extends LinearLayout {

    private static final String OPEN_STATE_BUILDING = "2";

    private TextView headerView;
    private TextView nameView;
    private int nameColor;
    private Handler listItemHandler;
    private int position;
    private int cityCode;

    public CityListItemView(Context context) {
        super(context);
    }

    public CityListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.headerView = (TextView) findViewById(ResUtil.getResofR(getContext()).getId("city_list_header_text"));
        this.nameView = (TextView) findViewById(ResUtil.getResofR(getContext()).getId("city_list_name_text"));
        // Remember the layout's own name color so setFriendName can restore it after this view was
        // greyed for a city under construction.
        this.nameColor = this.nameView.getCurrentTextColor();
    }

    /**
     * 显示分组头
     */
    public void showHeader(CharSequence title) {
        if (this.headerView != null) {
            this.headerView.setText(title);
            this.headerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideHeader() {
        if (this.headerView != null) {
            this.headerView.setVisibility(View.GONE);
        }
    }

    public void setListItemHandler(Handler handler) {
        this.listItemHandler = handler;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * @param name      城市名
     * @param openState 开通状态，"2"为建设中
     */
    public void setFriendName(String name, String openState) {
        this.nameView.setText(name);
        // Only the exact string "2" selects grey 0xFF999999. A null or any other state falls back
        // to the captured color, so "1" shows the layout color.
        this.nameView.setTextColor(OPEN_STATE_BUILDING.equals(openState) ? 0xFF999999 : this.nameColor);
    }
}
