/*
 * Shows one service group as a row: a header whose icon and title come from the first entry, then
 * a horizontal strip with one small item for each remaining entry. Each fill clears and rebuilds
 * the strip. Sub items open their service with the group name attached, except entries whose
 * contentUrl equals a fixed marker string.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceDetailNewView extends AbsServiceView {

	ImageView iv_icon;
	TextView tv_title;
	View divider;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	DisplayImageOptions options;
 

	public ServiceDetailNewView(Context context,String from) {
		super(context, from);
		initViews();
	}

	public ServiceDetailNewView(View v,String from) {
		super(v, from);
		initViews();
	}

	@Override
	public View getView() {
		return this.root;
	}
	
	public void setDividerVisible(boolean visible) {
		divider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Resolves the views by name and builds image options that show the default service icon while
	 * loading, for an empty URI and on failure, with memory and disk caching.
	 */
	@Override
	protected void initViews() {
		if (this.root == null) {
			this.root = View.inflate(context, ResUtil.getResofR(context).getLayout("service_detail_new_view"), null);
		}
		ResUtil res = ResUtil.getResofR(context);
		iv_icon = (ImageView) this.root.findViewById(res.getId("iv_icon"));
		tv_title = (TextView) this.root.findViewById(res.getId("tv_title"));
		mHorizontalScrollView = (HorizontalScrollView) this.root.findViewById(res.getId("hsv_view"));
		mLinearLayout = (LinearLayout) this.root.findViewById(res.getId("hsv_content"));
		divider = this.root.findViewById(ResUtil.getResofR(context).getId("divider"));
		
		//初始化缓存图片
				options = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResUtil.getResofR(context).getDrawable("service_default_icon"))//载入时的图片
				.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_default_icon"))//uri为空的图片
				.showImageOnFail(ResUtil.getResofR(context).getDrawable("service_default_icon"))//加载失败的图片
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public void fillData(Object data, int screenwidth) {
		final GroupResponse item = (GroupResponse) data;
		mLinearLayout.removeAllViews();
		final List<GroupResponse> contents = item.contents;
		// With no contents, only the strip is cleared; the title, icon and listeners from an
		// earlier fill stay.
		if ( contents != null && contents.size() != 0){
		final int size=contents.size();
		//显示服务组服务名
		final GroupResponse res0 = contents.get(0);
		final View.OnClickListener listener = ServiceOnClickLinstener.create(fragment, res0, from);
		tv_title.setText(res0.contentName);

		tv_title.setOnClickListener(listener);
		
		//显示服务组icon
		if(res0.contentImage != null){
			showUserHead(iv_icon, item.contentImage);
		}
		//显示子服务 
		for (int i=0;i<size-1;i++) {
			GroupResponse res = contents.get(i+1);
				setupTextView(this.context,res ,i,res0.contentName);
		}
		}
	}

	private void setupTextView(Context context,GroupResponse res ,int position,String groupname) {
		LinearLayout view = (LinearLayout) LayoutInflater
				.from(context).inflate(
						ResUtil.getResofR(context).getLayout("service_detail_sub_item"), null);
		TextView serviceName_tv = (TextView) view.findViewById(ResUtil
				.getResofR(context).getId("sub_item_name"));
		String name = res.contentName;
		// Names longer than 5 characters keep their first 4 plus "...", so "ABCDEF" becomes
		// "ABCD..." while a 5-character name stays whole.
		if (name != null && name.length() > 5) {
			name = name.substring(0, 4) + "...";
		}
		serviceName_tv.setText(name);
		View divider_left = view.findViewById(ResUtil
				.getResofR(context).getId("sub_item_divider"));
		// The first sub item has no left divider.
		if(position == 0 ){
			divider_left.setVisibility(View.GONE);
		}
		this.mLinearLayout.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// An entry whose contentUrl equals this fixed string is greyed out and not clickable; any
		// other opens its service with the group name.
		if ("http://jianshezhong.con".equals(res.contentUrl)) {
			serviceName_tv.setTextColor(0xffaaaaaa);
			serviceName_tv.setOnClickListener(null);
		} else {
			serviceName_tv.setTextColor(0xff666666);
			serviceName_tv.setOnClickListener(GroupServiceOnClickLinstener.create(fragment, res,
					from,groupname));
		}
		view.setTag(position);
	}
	
	private void showUserHead(ImageView headImg, String url) {
		// The given path is appended to the image server base and "image/get" with no separator
		// added.
		String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER
				+ "image/get" + url;

		ImageLoader.getInstance().displayImage(imgUrl, headImg,options);
	}

}
