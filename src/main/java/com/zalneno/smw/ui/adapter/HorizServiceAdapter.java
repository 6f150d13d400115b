/*
 * Renders each service group record as a tile with an image, a shortened name and a toggle icon
 * that shows whether the record is selected. Tapping the toggle flips the record's isSelect flag
 * in the shared list, redraws that tile in place through setContent and reports the record to the
 * INotifySelectListener given at construction. Tapping the image hands the record to a
 * ServiceOnClickLinstener. After setCallLayout(true), setViewLayoutPara also resizes each tile
 * from a display width that all instances share.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.service.module.ServiceOnClickLinstener;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HorizServiceAdapter extends
		AbsAdapter<QueryServiceGroupResponse.GroupResponse, HorizServiceAdapter.ViewHolder> {

	private INotifySelectListener listener;
	/**
	 * Display width in pixels, shared by all instances; zero means it has not been read yet, so
	 * getWindowWidth queries the WindowManager and stores the result here.
	 */
	private static int WIDTH_PIXEL = 0;

	public void setCallLayout(boolean callback) {
		this.callLayoutPara = callback;
	}

	/**
	 * False by default. It is read each time setViewLayoutPara runs, so it only affects views
	 * sized after it is set.
	 */
	private boolean callLayoutPara;

	public HorizServiceAdapter(Context context, INotifySelectListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected String getLayout() {
		return "item_hservice";
	}

	@Override
	public ViewHolder getViewHolder() {
		return new ViewHolder();
	}

	@Override
	protected void setContent(ViewHolder holder, QueryServiceGroupResponse.GroupResponse record, int position) {

		ImageLoader.getInstance().displayImage(ServerConfig.PRODUCTION_HTTP_IMG_SERVER+"image/get"+record.contentImage, holder.iv_icon);
		if (record.isSelect) {
			holder.btn_select.setImageResource(resUtil.getDrawable("iv_servadded"));
		} else {
			holder.btn_select.setImageResource(resUtil.getDrawable("iv_addserv"));
		}
		String contentName = record.contentName;
		// Names longer than six characters keep their first five plus an ellipsis, so a
		// seven-character name becomes five characters and "...". Null or empty names pass through
		// unchanged.
		if(!TextUtils.isEmpty(contentName)&& contentName.length()>6){
			contentName = contentName.substring(0, 5)+"...";
		}
		holder.tv_name.setText(contentName);
		holder.tv_desc.setVisibility(View.GONE);
		// The position and holder are stored on the button as keyed tags, so the single shared
		// mClistener can find which record and tile to update.
		holder.btn_select.setTag(resUtil.getId("tag_first"), position);
		holder.btn_select.setTag(resUtil.getId("tag_second"), holder);
		holder.btn_select.setOnClickListener(mClistener);

		// Casts context to Activity, so the adapter must be built with an Activity context.
		holder.iv_icon.setOnClickListener(ServiceOnClickLinstener.create((Activity)context, record, "AddService"));
	}
	@Override
	public void setViewLayoutPara(View view) {
		super.setViewLayoutPara(view);
		if (callLayoutPara) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Integer division runs first: a 1080-pixel display gives 1080 / 9 = 120, times 2 =
			// 240 pixels wide.
			params.width = getWindowWidth(context) / 9 * 2;
			params.height = UIUtil.dip2px(context, 150);
			view.setLayoutParams(params);
		}
	}

	private View.OnClickListener mClistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int postion = (Integer) v.getTag(resUtil.getId("tag_first"));
			ViewHolder holder = (ViewHolder) v.getTag(resUtil.getId("tag_second"));
			setSelect(postion, holder);
		}
	};

	private String testPlatformVal() {

		String val = (int) (Math.random() * 1000) + "人关注";
		return val;
	}

	/**
	 * Toggles the flag on the record in the shared list, then rebinds the same holder so the icon
	 * changes at once. Only after that is the listener notified, so it sees the new value.
	 */
	private void setSelect(int postion, ViewHolder viewHolder) {
		if (mlist.get(postion).isSelect) {
			mlist.get(postion).isSelect = false;
		} else {
			mlist.get(postion).isSelect = true;
		}
		updateItem(postion, viewHolder);
		listener.notifySelect(mlist.get(postion));
	}

	private void updateItem(int position, ViewHolder viewHolder) {
		setContent(viewHolder, mlist.get(position), position);
	}

	class ViewHolder {
		ImageView btn_select;
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_desc;
	}

	@Override
	public void bindView(ViewHolder holder, View v) {
		holder.btn_select = (ImageView) v.findViewById(resUtil.getId("btn_select"));
		holder.iv_icon = (ImageView) v.findViewById(resUtil.getId("iv_icon"));
		holder.tv_name = (TextView) v.findViewById(resUtil.getId("tv_name"));
		holder.tv_desc = (TextView) v.findViewById(resUtil.getId("tv_desc"));
	}

	public interface INotifySelectListener {
		public void notifySelect(QueryServiceGroupResponse.GroupResponse record);
	}
	
	/**
	 * Returns the cached width when it is set. Otherwise it reads the default display's width
	 * through the context's WINDOW_SERVICE.
	 */
	public int getWindowWidth(Context context){
		int width;
		if (WIDTH_PIXEL != 0){
			width = WIDTH_PIXEL;
		}else{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
	        width = wm.getDefaultDisplay().getWidth();  
			WIDTH_PIXEL = width;
		}
		
		return width;
	}
}
