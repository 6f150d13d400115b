/*
 * Fills a grid with service cells, each holding a square image and a name from a MoreServiceItem
 * list. The constructor builds one set of Universal Image Loader display options that every cell
 * shares, and stores the width that sizes each cell's image. getView inflates a cell only when no
 * recycled view is passed in, and keeps the cell's child views in a ViewHolder stored in the
 * view's tag. setServiceItemList replaces the list but does not refresh the grid, so the caller
 * has to call notifyDataSetChanged afterwards.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.MoreServiceItem;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MoreServiceItemGridViewAdapter extends BaseAdapter{

	Context context;
	List<MoreServiceItem> currentitem;
	private DisplayImageOptions options;
	private int itemWidth;
	
	public MoreServiceItemGridViewAdapter(Context context,List<MoreServiceItem> item,int width) {
		this.context = context;
		currentitem = item;
		// Loading, an empty URI and a failed load all show the same placeholder resource. Bitmaps
		// are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of the
		// four used by ARGB_8888.
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(ResUtil.getResofR(context).getDrawable("service_default_icon"))
		.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_default_icon"))
		.showImageOnFail(ResUtil.getResofR(context).getDrawable("service_default_icon"))
		.cacheInMemory(true)  
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		itemWidth=width;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero items, so the grid stays empty and never calls getView.
		return currentitem==null?0:currentitem.size();
	}

	@Override
	public Object getItem(int position) {
		// When the list is present, an index outside it throws from List.get.
		return currentitem==null?null:currentitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setServiceItemList(List<MoreServiceItem> item){
		currentitem=item;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder=new ViewHolder();
		// A new cell is inflated and measured only here. A recycled view already has a sized image
		// and a holder in its tag.
		if(view==null){
			view=LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("service_gridview_list_item"), null);
			holder.iv = (ImageView) view.findViewById(ResUtil.getResofR(context).getId("gridview_item_service_img"));
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 20);
			ViewGroup.LayoutParams para = holder.iv.getLayoutParams();
			// The image is a square whose side is itemWidth minus 40dp converted to pixels. For
			// example, if dip2px(context, 40) returns 80, an itemWidth of 270 gives a 190-pixel
			// square.
			para.height = itemWidth-UIUtil.dip2px(context, 40);
			para.width = itemWidth-UIUtil.dip2px(context, 40);
			// FIT_XY stretches the picture to fill that square whatever its aspect ratio.
			holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.iv.setLayoutParams(para);
			holder.tv=(TextView)view.findViewById(ResUtil.getResofR(context).getId("gridview_item_service_name"));
			holder.tv.getLayoutParams();
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		MoreServiceItem currentService=currentitem.get(position);
			String serviceName = currentService.serviceName;
			// For WEIHAI the name may wrap onto at most two lines. For any other city, a name
			// longer than six characters is cut to its first five characters plus "...". A
			// six-character name stays whole, and a seven-character name becomes five characters
			// and "...".
			if(AppConfig.CURRENT_CITY==AppConfig.CITYLIST.WEIHAI){
				holder.tv.setSingleLine(false);
				holder.tv.setMaxLines(2);
			}else{
				if(serviceName!=null&&serviceName.length()>6){
					serviceName = serviceName.substring(0, 5)+"...";
				}
				
			}
			holder.tv.setText(serviceName);
			holder.tv.setTextColor(context.getResources().getColor(ResUtil.getResofR(context).getColor("city_name_text_color")));
			if(currentService.serviceImage!=null){
				showUserHead(holder.iv,currentService.serviceImage);
			}		
		return view;
	}
	
	private void showUserHead(ImageView headImg,String imgsrc){
		// imgsrc is joined directly after "image/get" with no separator added, so the path has to
		// carry its own leading separator if one is needed.
		String imgUrl=ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get"+imgsrc;
		ImageLoader.getInstance().displayImage(imgUrl, headImg,options);
	}

	/**
	 * Holds the image and name views so a recycled cell does not search its layout again.
	 */
	class ViewHolder{
		ImageView iv;
		TextView tv;
	}
}
