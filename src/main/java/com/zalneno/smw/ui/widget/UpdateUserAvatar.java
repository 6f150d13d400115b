/*
 * A popup window that fills the screen and offers three photo actions, inflated from
 * profile_change_photo. The constructor stores the caller's listener before initViews runs,
 * because initViews attaches that listener to all three option rows. The single listener must
 * therefore tell the rows apart by the view passed to onClick, for example by comparing it with
 * the public fields.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalneno.smw.utils.ResUtil;

public class UpdateUserAvatar extends PopupWindow {

	private Context mContext;

	private LayoutInflater inflater;

	private LinearLayout layout;

	public LinearLayout capture_pic_bt;// 打开照相机，以获取拍照图片

	public LinearLayout select_pic_bt;// 打开图库，选择图片

	public LinearLayout close_update_avatar;// 关闭获取图片界面

	private View.OnClickListener mClickListener;// 点击事件

	public TextView take_picture, choose_picture, cancel;

	public UpdateUserAvatar(final Context context, View.OnClickListener listener) {
		mContext = context;
		mClickListener = listener;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null root means the layout's own root layout params are ignored, and the popup size
		// set below applies instead.
		layout = (LinearLayout) inflater.inflate(
				ResUtil.getResofR(mContext).getLayout("profile_change_photo"),
				null);

		// FILL_PARENT in both directions makes the popup cover the whole window it is shown in.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setContentView(layout);

		initViews();
	}
	/**
	 * Recolours all three labels at once; relies on initViews having found them, which the
	 * constructor guarantees.
	 */
	public void setTextColor(int color){
		take_picture.setTextColor(color);
		choose_picture.setTextColor(color);
		cancel.setTextColor(color);
	}
	public void setBackgroundColor(int color){
		layout.setBackgroundColor(color);
	}

	private void initViews() {
		close_update_avatar = (LinearLayout) layout.findViewById(ResUtil.getResofR(mContext).
				getId("close_update_avatar"));
		close_update_avatar.setOnClickListener(mClickListener);
		capture_pic_bt = (LinearLayout) layout.findViewById(ResUtil.getResofR(mContext).
				getId("capture_pic_bt"));
		capture_pic_bt.setOnClickListener(mClickListener);
		select_pic_bt = (LinearLayout) layout.findViewById(ResUtil.getResofR(mContext).
				getId("select_pic_bt"));
		select_pic_bt.setOnClickListener(mClickListener);
		// These labels get no click listener; only the rows that contain them react to taps.
		take_picture = (TextView) layout.findViewById(ResUtil.getResofR(mContext).
				getId("take_picture"));
		choose_picture = (TextView) layout.findViewById(ResUtil.getResofR(mContext).
				getId("choose_picture"));
		cancel = (TextView) layout.findViewById(ResUtil.getResofR(mContext).
				getId("cancel"));
	}

}
