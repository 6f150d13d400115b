/*
 * Shows a points history: each row has the entry name, its date as month and day, and the signed
 * point count. Color and icon depend on whether points were gained or spent. setModels sorts the
 * list by the model's natural order before storing it.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.PointDetailModel;
import com.zalneno.smw.utils.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PointDetailAdapter  extends BaseAdapter{
	private Context context;
	private List<PointDetailModel> models;
	
	private SimpleDateFormat dateFormat;
	
	public PointDetailAdapter(Context context) {
		this.context = context;
		// Month and day only, e.g. "03月07日"; the year is dropped.
		dateFormat = new SimpleDateFormat("MM月dd日");
	}

	@Override
	public int getCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PointDetailModel detailModel = models.get(position);
		
		ViewHolder viewHolder;
		if(convertView != null){
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			convertView = View.inflate(context, ResUtil.getResofR(context).getLayout("point_detail_item_view"), null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("tv_name"));
			// A null listener still makes the view clickable, so taps on these texts are consumed
			// by them.
			viewHolder.tv_name.setOnClickListener(null);
			viewHolder.tv_date = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("tv_date"));
			viewHolder.tv_date.setOnClickListener(null);
			viewHolder.tv_point_count = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("tv_point_count"));
			viewHolder.tv_point_count.setOnClickListener(null);
			convertView.setTag(viewHolder);
		}
		
		viewHolder.tv_name.setText(detailModel.getPoints_name());
		// points_createtime holds epoch milliseconds as text; a non-numeric value throws
		// NumberFormatException.
		viewHolder.tv_date.setText(dateFormat.format(new Date(Long.parseLong(detailModel.getPoints_createtime()))));
		// Only "0" counts as an increase; any other value is shown as a deduction.
		boolean zengjia = detailModel.getPoints_exchange().equals("0");
        // E.g. exchange "0" with count 50 shows "+50", and any other exchange shows "-50".
        viewHolder.tv_point_count.setText((zengjia ? "+" : "-") + detailModel.getPoints_count());
        // Increases get the opaque red color and deductions the opaque gray.
        viewHolder.tv_point_count.setTextColor(zengjia ? 0xffd6352f : 0xff888888);
        int icon = ResUtil.getResofR(context).getDrawable(zengjia ? "icon_increase_point" : "icon_reduce_point");
        // The icon is drawn to the right of the count text.
        viewHolder.tv_point_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        
		return convertView;
	}
	
	public List<PointDetailModel> getModels() {
		return models;
	}

	public void setModels(List<PointDetailModel> models) {
		// Sorts the caller's list in place and keeps that same list; a null argument throws, and
		// the caller must notify the adapter afterwards.
		Collections.sort(models);
		this.models = models;
	}

	private static final class ViewHolder{
		TextView tv_name;
		
		TextView tv_date;
		
		TextView tv_point_count;
	}
}
