/*
 * Wraps an already-inflated title bar and exposes setters and getters so screens can restyle and
 * wire it. The constructor finds each child by an id name that ResUtil resolves at runtime, then
 * hides the divider text and gives the left button a default close icon. Every looked-up id must
 * exist in the view. top_bar_driver and btn_topleft are used straight away, so if either is
 * missing the constructor throws a NullPointerException. Other missing children fail later, in the
 * setter that touches them.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.utils.ResUtil;

public class TitleView {
	RelativeLayout llTitlebar;
	NumButton btn_topleft, btn_topright, btn_topright2;
	TextView tvTitle, top_bar_driver;
	LinearLayout btn_update_city; 
	TextView city_textView;//  标题上的 城市名称控件 
	ImageButton select_city_btn ;//  标题上的 选择城市控件 
	public TitleView(View view) {
		Context context = view.getContext();

		llTitlebar = (RelativeLayout) view.findViewById(ResUtil
				.getResofR(context).getId("layout_top"));
		top_bar_driver=(TextView) view.findViewById(ResUtil.getResofR(context).getId("top_bar_driver"));
		// Hidden by default; setDriverVisibility is the only way to show it again.
		top_bar_driver.setVisibility(View.GONE);
		// 标题
		tvTitle = (TextView) view.findViewById(ResUtil.getResofR(context)
				.getId("tv_toptitle"));
		// 左边按钮
		btn_topleft = (NumButton) view.findViewById(ResUtil.getResofR(context)
				.getId("btn_topleft"));

		// Default left icon; setLeftResource replaces it.
		btn_topleft.setBackgroundResource(ResUtil.getResofR(context)
				.getDrawable("ic_close_app"));
		// 右边按钮
		btn_topright = (NumButton) view.findViewById(ResUtil
				.getResofR(context).getId("btn_topright"));
		// No setter touches this second right button; callers reach it only through
		// getRightButton2.
		btn_topright2 = (NumButton) view.findViewById(ResUtil
				.getResofR(context).getId("btn_topright2"));
		
		// 更新城市提示条 
		btn_update_city = (LinearLayout) view.findViewById(ResUtil
				.getResofR(context).getId("btn_update_city"));
		// 更新城市控件
		city_textView = (TextView) view.findViewById(ResUtil
				.getResofR(context).getId("city_textView"));
		
		// 城市选择按钮
		select_city_btn = (ImageButton) view.findViewById(ResUtil
				.getResofR(context).getId("select_city_btn"));
	}

	public void setLeftText(CharSequence text) {
		btn_topleft.setText(text);
	}

	public void setRightText(CharSequence text) {
		btn_topright.setText(text);
	}
	/**
	 * Takes a View visibility constant such as View.GONE, applied to the whole city bar.
	 */
	public void showCityPanel(int Visibility){
		btn_update_city.setVisibility(Visibility);
	}
	public TextView getCityTextView(){
		return city_textView;
	}
	public ImageButton getSelectCityBtn(){
		return select_city_btn ; 
	}
	public void setLeftTextColor(int color) {
		btn_topleft.setTextColor(color);
	}

	public void setRightTextColor(int color) {
		btn_topright.setTextColor(color);
	}

	public void setLeftResource(int resid) {
		btn_topleft.setBackgroundResource(resid);
	}

	public void setRightResource(int resid) {
		btn_topright.setBackgroundResource(resid);
	}

	public void setTitleText(CharSequence text) {
		tvTitle.setText(text);
	}

	public void setTitleTextColor(int color) {
		tvTitle.setTextColor(color);
	}

	public void setTitleResource(int resid) {
		// Sets the title's background drawable, not its text.
		tvTitle.setBackgroundResource(resid);
	}

	public NumButton getLeftButton() {
		return btn_topleft;
	}

	public NumButton getRightButton() {
		return btn_topright;
	}

	public NumButton getRightButton2() {
		return btn_topright2;
	}

	public void setRightButtonEnabled(boolean b) {
		// Uses INVISIBLE rather than GONE, so the hidden button still keeps its space in the
		// layout.
		btn_topright.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}

	public void setLeftOnClicklistener(View.OnClickListener listener) {
		btn_topleft.setOnClickListener(listener);
	}

	public void setRightOnClicklistener(View.OnClickListener listener) {
		btn_topright.setOnClickListener(listener);
	}

	/**
	 * Applies to the whole bar (layout_top), not to any single button or the title.
	 */
	public void setBackgroundResource(int resid) {
		llTitlebar.setBackgroundResource(resid);
	}
	public void setBackgroundColor(int color) {
		llTitlebar.setBackgroundColor(color);
	}
	public void setDriverVisibility(int b){
		top_bar_driver.setVisibility(b);
	}
	public TextView getTitle() {
		return tvTitle;
	}

}
