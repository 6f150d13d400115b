/*
 * Binds GroupResponse service entries to grid cells with a square icon and a shortened name; the
 * cell at position 7 gets a fixed label instead of its own name. The icon side is itemWidth minus
 * UIUtil.dip2px(context, 40), set only when a cell is inflated. Icons load through the shared
 * ImageLoader from the image server base plus image/get plus contentImage. Each bound cell gets a
 * click listener from ServiceOnClickLinstener, built from the fragment, the entry and the from
 * value.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceOnClickLinstener;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceTempleteSixAdapter extends BaseAdapter {

    Context context;
    List<QueryServiceGroupResponse.GroupResponse> currentitem;
    private DisplayImageOptions options;
    private int itemWidth;
    private BaseFragment fragment;
    private String from;
    public ServiceTempleteSixAdapter(BaseFragment fragment,List<QueryServiceGroupResponse.GroupResponse> currentitem, int itemWidth, String from){
    	// The context must be set before the display options are built, since they look up the
    	// default icon through it; the fragment must be attached to an activity.
    	this.context = fragment.getActivity();
    	this.fragment = fragment;
        this.currentitem = currentitem;
        this.from = from;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .showImageOnFail(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .cacheInMemory(true)
        .cacheOnDisk(true).considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.itemWidth = itemWidth;
    }
    
    /**
     * Replaces the reference only; call notifyDataSetChanged afterwards so the grid redraws.
     */
    public void setServiceList(List<QueryServiceGroupResponse.GroupResponse> item){
        currentitem = item;
    }

    @Override
    public int getCount() {
        int count = 0;
        if(currentitem != null){
            count = currentitem.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        QueryServiceGroupResponse.GroupResponse item = null;
        if(currentitem !=null ){
            item = currentitem.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("service_gridview_list_item"), null);
            holder.iv = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("gridview_item_service_img"));
            LayoutParams para = holder.iv.getLayoutParams();
            // The offset is a constant here, so with itemWidth 200 and dip2px returning 80 for 40,
            // every icon is 120 by 120.
            para.height = itemWidth - UIUtil.dip2px(context, 40);
            para.width = itemWidth - UIUtil.dip2px(context, 40);
            holder.iv.setScaleType(ScaleType.FIT_XY);
            holder.iv.setLayoutParams(para);
            holder.tv = (TextView)convertView.findViewById(ResUtil.getResofR(context).getId("gridview_item_service_name"));
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        
        GroupResponse item = currentitem.get(position);
        String str = item.contentName;
		if (str != null && str.length() > 6) {
			str = str.substring(0, 5) + "...";
		}
		// Only the eighth cell is relabelled; its image and click handler still come from its own
		// entry, and a list shorter than eight never shows the fixed label.
		if(position == 7){
			str = "全部";
		}
		holder.tv.setText(str);
		if (item.contentImage != null) {
			showUserHead(holder.iv, item.contentImage);
		}
		
		// The constructor already dereferences fragment, so this holds for every adapter, and each
		// bind gives the recycled cell a listener for its current entry.
		if(fragment != null){
        	convertView.setOnClickListener(ServiceOnClickLinstener.create(fragment, item, from));
        }
       
        return convertView;
    }
    
    class ViewHolder{
        ImageView iv;
        TextView tv;
    }
    
    private void showUserHead(final ImageView headImg, String url) {
        // contentImage is always appended as a path to the image server base plus image/get.
        String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + url;
        ImageLoader.getInstance().displayImage(imgUrl, headImg, options);
    }
    
 }
