/*
 * Lists service catalog names in a single column and highlights the row at selectedPosition.
 * selectedPosition starts at 0, so the first row is highlighted until setSelectedPosition is
 * called. The constructor reads the screen width from the window, which requires the Context to be
 * an Activity. Neither setter redraws the list, so the caller has to call notifyDataSetChanged
 * after changing the data or the selection.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.MoreServiceResponse;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class MoreServiceListAdapter extends BaseAdapter {

	private Context mContext = null;

	private Dialog sDialog = null;

	private int selectedPosition = 0;

	private List<MoreServiceResponse> groupList;

	private int horizonwidth;
	private int screenwidth;

	private int length;
	
	private String from;
	
	private int itemWidth;
	
	public MoreServiceListAdapter(Context mContext,String from) {
		this.mContext = mContext;
		this.from=from;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mWindowManager;
		// When the context is null the width stays 0. When the context is not an Activity, the
		// cast throws ClassCastException.
		if (mContext != null) {
			mWindowManager = ((Activity) mContext).getWindowManager();
			mWindowManager.getDefaultDisplay().getMetrics(dm);
			screenwidth = dm.widthPixels;
		}
	}

	public List<MoreServiceResponse> getMoreServiceGroupList() {
		return groupList;
	}

	public void setMoreServiceGroupList(List<MoreServiceResponse> list) {
		this.groupList = list;
	}

	/**
	 * This only records the index. The highlight moves on the next redraw.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public MoreServiceResponse getItem(int position) {
		return groupList == null ? null : groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns null only when groupList is null, and getCount is 0 in that case, so the
		// list never reaches this line without data.
		MoreServiceResponse response = getItem(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Passing the parent with false applies the parent's layout params without attaching
			// the row, which the list does itself.
			convertView = LayoutInflater.from(mContext).inflate(
					ResUtil.getResofR(mContext).getLayout("simple_list_item_more_service"), parent, false);

			viewHolder.serviceTypeName = (TextView) convertView
					.findViewById(ResUtil.getResofR(mContext)
							.getId("servie_type_name"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the text, the text colour and the background. A recycled row therefore
		// never keeps the highlight of the row it showed before. The selected row gets a white
		// background and the login_bg_normal colour.
		if (selectedPosition == position) {
			viewHolder.serviceTypeName.setBackgroundColor(0xffffffff);
			viewHolder.serviceTypeName.setText(response.catalogName);
			viewHolder.serviceTypeName.setTextColor(mContext.getResources()
					.getColor(
							ResUtil.getResofR(mContext).getColor(
									"login_bg_normal")));
		} else {
			viewHolder.serviceTypeName.setText(response.catalogName);
			viewHolder.serviceTypeName.setTextColor(mContext.getResources()
					.getColor(
							ResUtil.getResofR(mContext).getColor(
									"top_bar_title_color")));
			viewHolder.serviceTypeName.setBackgroundColor(mContext
					.getResources()
					.getColor(
							ResUtil.getResofR(mContext).getColor(
									"city_list_back_color")));
		}
		return convertView;
	}

	private static final class ViewHolder {
		TextView serviceTypeName = null;
	}

}
