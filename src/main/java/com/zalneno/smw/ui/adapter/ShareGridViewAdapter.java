/*
 * Feeds a grid of share options in which cell n shows icon resource iconids[n] above label
 * iconNames[n]. The two arrays are parallel, and the count is taken from the icon array, so the
 * name array must be at least as long. The layout and view ids are resolved by name through
 * ResUtil.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.utils.ResUtil;

public class ShareGridViewAdapter extends BaseAdapter {
	private int[] iconids;
	private String[] iconNames;
	private Context mContext;

	public ShareGridViewAdapter(Context context, int[] iconids, String[] iconNames) {
		this.iconids = iconids;
		this.iconNames = iconNames;
		mContext = context;
	}

	@Override
	public int getCount() {
		return iconids.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed icon resource id for the cell, not a model object.
		return iconids[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView tvName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a fresh cell is inflated and searched for its children; a recycled cell already
		// carries its ViewHolder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, ResUtil
					.getResofR(mContext).getLayout("gridview_item"), null);
			holder.imageView = (ImageView) convertView.findViewById(ResUtil
					.getResofR(mContext).getId("ivIcon"));
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.tvName = (TextView) convertView.findViewById(ResUtil
					.getResofR(mContext).getId("tvName"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imageView.setImageResource(iconids[position]);
		holder.tvName.setText(iconNames[position]);
		return convertView;
	}

}
