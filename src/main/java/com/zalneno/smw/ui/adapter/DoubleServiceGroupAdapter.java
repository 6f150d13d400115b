/*
 * Fills two-column cells for service groups, each showing the group's name and an image from the
 * image server. A click fires a listener built from the fragment, the group and the from string.
 * The cell width and display options are computed once in the constructor, and only when the
 * fragment has an activity. getView inflates and sizes a cell only when no recycled view is given,
 * then rebinds the text, image and listener on every call.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceOnClickLinstener;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class DoubleServiceGroupAdapter extends BaseAdapter {
	private DisplayImageOptions options = null;
	List<GroupResponse> items;
	int view_width;
	Context context;
	BaseFragment fragment;
	
	/**
	 * Nothing refreshes until notifyDataSetChanged is called, and getView assumes the list is not
	 * null.
	 */
	public void setData(List<GroupResponse> items){
		this.items = items;
	}
	
    String from;
	public DoubleServiceGroupAdapter(BaseFragment fragment, int viewWidth, String from) {
		this.fragment = fragment;
		context = fragment.getActivity();
		// Without an activity, from, view_width and options keep their defaults: null, 0 and null.
		if (context != null) {
		    this.from = from;
			// A 2 dp gap is taken off and the rest is halved, e.g. if dip2px gives 4 for a width
			// of 720, each cell is (720 - 4) / 2 = 358 px.
			view_width = (viewWidth - CommonUtil.dip2px(context, 2.0F)) / 2;
			options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_default_icon"))
				.showImageOnFail(ResUtil.getResofR(context).getDrawable("service_default_icon"))
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)	
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		}
	}

	@Override
	public int getCount() {
		return items != null?items.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {  
            convertView = View.inflate(context, ResUtil.getResofR(context).getLayout("double_group_item"), null);  
            holder = new ViewHolder();  
            holder.name = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("tvName"));
            holder.icon = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("ivIcon"));
            // Inflating with a null parent leaves no layout params, so new ones with the half
            // width and wrap-content height are created.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (params == null) {
            	params = new AbsListView.LayoutParams(view_width,  AbsListView.LayoutParams.WRAP_CONTENT);
            }
            convertView.setLayoutParams(params);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        } 	
        GroupResponse resp = items.get(position);
        // The listener is replaced on every bind because a recycled view still carries the
        // previous position's item.
        convertView.setOnClickListener(ServiceOnClickLinstener.create(fragment,
        	resp,
        	from));

		String name = resp.contentName;
		holder.name.setText(name);
		String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get"+resp.contentImage;
		// resetViewBeforeLoading clears the recycled icon first, so a reused cell does not briefly
		// show an older image.
		ImageLoader.getInstance().displayImage(imgUrl, holder.icon, options, null);			
		return convertView;
	}
		
	private static final class ViewHolder {
		ImageView icon;
		TextView name;
	}	
}
