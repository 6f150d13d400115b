/*
 * Shows a service group as a titled grid capped at eight cells, inflating its own layout when no
 * root view is given. initViews binds the header widgets and builds one set of image options.
 * fillData then sets the header from the group response, trims its contents and hands them to a
 * single ServiceTempleteSixAdapter that is reused across calls. showUserHead loads the group icon
 * through ImageLoader with those options, so initViews must run before it.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.adapter.ServiceTempleteSixAdapter;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定几个控件外形显示的类
 */
public class ServiceGridSevenOneView extends AbsServiceView{
	ImageView online_group_icon;
	TextView title_tv;
	ImageView iv_more_service;
 
	LinearLayout item_content_layout;  
	ServiceTempleteSixAdapter adapter;
	/**
	 * Built once in initViews: icon loads show service_default_icon while loading, for an empty
	 * URI and on failure, and cache in memory and on disk as RGB_565.
	 */
	private DisplayImageOptions options;
	
	GridView service_list_gridview ;

	public ServiceGridSevenOneView(Context context, String from) {
		super(context, from);
		initViews();
	}
	
	public ServiceGridSevenOneView(View root, String from) {
		super(root, from);
		initViews();
	}

	@Override
	protected void initViews() {
		ResUtil res = ResUtil.getResofR(context);
		if (root == null)
			this.root = View.inflate(context, res.getLayout("service_list_template6_item"), null);
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .showImageOnFail(ResUtil.getResofR(context).getDrawable("service_default_icon"))
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		service_list_gridview = (GridView) root.findViewById(res.getId("service_list_gridview"));
		item_content_layout = (LinearLayout) root.findViewById(res.getId("item_content_layout"));
		title_tv = (TextView) root.findViewById(res.getId("title_tv"));
		iv_more_service = (ImageView) root.findViewById(res.getId("iv_more_service"));
		// Hidden from the start, and nothing in this class makes it visible, since overflow is
		// folded into the grid itself.
		iv_more_service.setVisibility(View.GONE);
		online_group_icon = (ImageView) root.findViewById(res.getId("online_group_icon"));
	}
	
	@Override
	public void fillData(Object data, int screenwidth) {
		// Null data detaches the adapter so the grid shows nothing. A response whose contents are
		// null falls through without touching any widget, leaving the previous data on screen.
		if(data==null){
			this.service_list_gridview.setAdapter(null);
			return;
		}
		GroupResponse item = (GroupResponse) data;
		if (item.contents != null) {
            
			if(item.contentName != null && !TextUtils.isEmpty(item.contentName)){
				item_content_layout.setVisibility(View.VISIBLE);
                title_tv.setText(item.contentName);
			}else{
				item_content_layout.setVisibility(View.GONE);
			}
           
			if (item.contentImage != null && !item.contentImage.isEmpty()) {
				showUserHead(online_group_icon, item.contentImage);
			}else{
                online_group_icon.setVisibility(View.GONE);
			}
           
			List<GroupResponse> contents = item.contents;
			// More than seven entries become seven plus one extra cell: with 10 contents the list
			// holds items 0 to 6 and a synthetic entry, 8 in all. Seven or fewer are shown as
			// given.
			if (contents.size() > 7){
				contents = new ArrayList<GroupResponse>(8);
				
				for (int i = 0; i < 7; i++) {
					contents.add(item.contents.get(i));
				}
				
				//Add a group entry in place of the remaining items
				GroupResponse tmpItem = new GroupResponse();
				// The extra entry is marked isGroup "02" and copies the parent's id, name and
				// image, but has no contents.
				tmpItem.isGroup = "02";
				tmpItem.contentId = item.contentId;
				tmpItem.contents = null;
				tmpItem.contentName = item.contentName;
				tmpItem.contentImage = item.contentImage;
				
				contents.add(tmpItem);
			}
			
			// The adapter is created on the first fill with a cell width of a quarter of the
			// screen (1080 px gives 270). Later calls only swap its list, so that width stays
			// fixed.
			if (adapter == null)
				adapter = new ServiceTempleteSixAdapter(fragment, contents, screenwidth / 4, from);
			else
				adapter.setServiceList(contents);
			service_list_gridview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}


    public void showUserHead(ImageView headImg, String url) {
        // The URL joins the image server base, "image/get" and the given path with nothing
        // inserted between them.
        String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + url;
        ImageLoader.getInstance().displayImage(imgUrl, headImg, options);
    }



}
