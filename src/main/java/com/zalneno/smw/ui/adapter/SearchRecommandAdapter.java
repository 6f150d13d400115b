/*
 * Shows a grid of service entries, each with an icon and a name, in one of two row layouts chosen
 * by the vertical flag. In vertical mode the constructor takes a quarter of the display width, and
 * getView uses it to make each icon square when the row is first inflated. Icon paths from each
 * ServiceInfo are appended to the image server address and loaded asynchronously, and the list
 * comes from setServiceList.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.ServiceInfo;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchRecommandAdapter extends BaseAdapter {
	private List<ServiceInfo> serviceList;
	private DisplayImageOptions options = null;
	private Context context;
	/**
	 * Fixed at construction because it decides both the inflated layout and whether itemWidth is
	 * computed.
	 */
	private final boolean vertical;
	/**
	 * Stays 0 unless vertical is true, and is read only in vertical mode.
	 */
	private int itemWidth;

	public SearchRecommandAdapter(Context context, boolean vertical) {
		this.vertical = vertical;
		this.context = context;
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(ResUtil.getResofR(context).getDrawable("service_default_icon"))
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_default_icon"))
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(ResUtil.getResofR(context).getDrawable("service_default_icon"))
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.considerExifParams(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 构建完成
				.build();
		if (vertical) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Each column gets a quarter of the display width. With a width of 1080 this is 270px,
			// and getView later subtracts 40dp for the icon size.
			this.itemWidth = wm.getDefaultDisplay().getWidth() / 4;
		}
	}

	@Override
	public int getCount() {
		return serviceList == null ? 0 : serviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return serviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			ResUtil res = ResUtil.getResofR(context);
			// Layout choice and icon sizing happen only at inflation, so a recycled view keeps the
			// mode it was created with.
			convertView = View.inflate(context, res.getLayout(vertical ? "service_gridview_list_item" : "search_service_layout"), null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(res.getId("gridview_item_service_img"));
			holder.tv_name = (TextView) convertView.findViewById(res.getId("gridview_item_service_name"));
			holder.tv_name.setOnClickListener(null);
			convertView.setTag(holder);
			if(vertical){
				android.view.ViewGroup.LayoutParams para = holder.iv_image.getLayoutParams();
				// Width and height are set equal, so the icon is square: 270px less 40dp (120px at
				// density 3) gives 150px, and FIT_XY stretches the image to fill it.
				para.width = itemWidth-UIUtil.dip2px(context, 40);
				para.height = itemWidth-UIUtil.dip2px(context, 40);
				holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.iv_image.setLayoutParams(para);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ServiceInfo info = serviceList.get(position);

		showUserHead(holder.iv_image, info.serviceImage);
		holder.tv_name.setText(info.serviceName);

		return convertView;
	}

	private void showUserHead(ImageView headImg, String url) {
		// The stored path is appended directly after "image/get", so it is expected to begin with
		// its own separator.
		String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + url;
		ImageLoader.getInstance().displayImage(imgUrl, headImg, options);
	}

	public List<ServiceInfo> getServiceList() {
		return serviceList;
	}

	/**
	 * Replaces the reference only; notifyDataSetChanged is still needed to redraw the grid.
	 */
	public void setServiceList(List<ServiceInfo> serviceList) {
		this.serviceList = serviceList;
	}

	final class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
	}

}
