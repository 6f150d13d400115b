/*
 * Feeds a GridView with one cell per service group record, each showing an image loaded from the
 * image server and a shortened name. Cells are sized from the screen width passed in, but only
 * when a cell view is first inflated. Recycled cells reuse the ViewHolder stored in their tag. All
 * images use one set of display options: a shared placeholder for loading, empty and failed
 * images, memory and disk caching, and RGB_565 bitmaps.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HorizonServiceGridViewAdapter extends BaseAdapter {
	
	private DisplayImageOptions options;
	Context context;
	List<QueryServiceGroupResponse.GroupResponse> currentitem;
	private int screenwidth;
	
	public HorizonServiceGridViewAdapter(Context context,List<QueryServiceGroupResponse.GroupResponse> currentitem,int screenwidth) {
		super();
		this.context = context;
		this.currentitem = currentitem;
		// Built once per adapter and reused for every cell; RGB_565 takes two bytes per pixel,
		// half of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResUtil.getResofR(context).getDrawable("service_ad_default_icon"))
		.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_ad_default_icon"))
		.showImageOnFail(ResUtil.getResofR(context).getDrawable("service_ad_default_icon"))
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		this.screenwidth = screenwidth;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		if(currentitem!=null)
			return currentitem.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if(currentitem!=null)
			return currentitem.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Sizing happens only here; recycled views already carry the sizes computed from the same
		// screen width.
		if( convertView == null){
			convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("service_gridview_horizon_list_item"), null);
			holder.iv = (ImageView) convertView.findViewById(ResUtil.getResofR(context).getId("gridview_item_service_img"));
			ViewGroup.LayoutParams para = holder.iv.getLayoutParams();
			// For a 1080-pixel screen, the image is 1080*2/5 = 432 pixels less 5 dp wide, and
			// 1080*2*160/1150 = 300 pixels high after integer division.
			para.width = screenwidth*2/5-UIUtil.dip2px(context,5);
			para.height = screenwidth*2*160/1150;
			holder.iv.setLayoutParams(para);
			holder.tv = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("gridview_item_service_name"));
			// The name's parent container gets the image's width and is pinned to the bottom of
			// its own parent. This needs that parent to be a RelativeLayout.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(para.width,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
			((View)holder.tv.getParent()).setLayoutParams(params);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		QueryServiceGroupResponse.GroupResponse item = currentitem.get(position);
		
		String str = item.contentName;
		// Names over seven characters keep their first six plus an ellipsis; null names are set as
		// they are.
		if(str!=null&&str.length()>7){
			str = str.substring(0, 6)+"...";
		}
		holder.tv.setText(str);
		
		// Records without an image path skip the load, and the ImageView keeps whatever it already
		// shows.
		if (item.contentImage != null){
			showUserHead(holder.iv, item.contentImage);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv;
		TextView tv;
	}

	public void showUserHead(ImageView headImg, String url) {

		// The record's path is appended directly after "image/get" on the configured image server,
		// so any separator must come from the path itself.
		String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER+"image/get"+url;
		ImageLoader.getInstance().displayImage(imgUrl, headImg,options,null);
	}
}
