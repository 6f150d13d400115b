/*
 * Shows one service group as a fixed-size row. The first entry gives the title and icon, up to
 * three further entries fill fixed slots, and a "more" link appears when there are more entries
 * than slots. The title, the info icon and the more link all open the first entry's service.
 * initViews collects the slot views into the items array, which fillData walks.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceDetailView extends AbsServiceView {

	ImageView iv_icon;
	TextView tv_title;
	TextView tv_item1;
	TextView tv_item2;
	TextView tv_item3;
	TextView tv_more;
	ImageView iv_info;
	View divider;
	TextView[] items;
	DisplayImageOptions options;

	public ServiceDetailView(Context context,String from) {
		super(context, from);
		initViews();
	}

	public ServiceDetailView(View v,String from) {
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

	@Override
	protected void initViews() {
		if (this.root == null) {
			this.root = View.inflate(context, ResUtil.getResofR(context).getLayout("service_detail_view"), null);
		}
		ResUtil res = ResUtil.getResofR(context);
		iv_icon = (ImageView) this.root.findViewById(res.getId("iv_icon"));
		tv_title = (TextView) this.root.findViewById(res.getId("tv_title"));
		tv_item1 = (TextView) this.root.findViewById(res.getId("tv_item1"));
		tv_item2 = (TextView) this.root.findViewById(res.getId("tv_item2"));
		tv_item3 = (TextView) this.root.findViewById(res.getId("tv_item3"));
		tv_more = (TextView) this.root.findViewById(res.getId("tv_more"));
		iv_info = (ImageView) this.root.findViewById(res.getId("iv_info"));
		divider = this.root.findViewById(ResUtil.getResofR(context).getId("divider"));
		
		// The array is created once and refilled on each initViews call, with the more link always
		// in the last slot.
		if ( this.items == null ) {
			this.items = new TextView[4];
		}
		items[0] = tv_item1;
		items[1] = tv_item2;
		items[2] = tv_item3;
		items[3] = tv_more;
		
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
		GroupResponse item = (GroupResponse) data;
		final List<GroupResponse> contents = item.contents;
		if ( contents != null && !contents.isEmpty() ) {
			int size = contents.size();
			final GroupResponse res0 = contents.get(0);
			final View.OnClickListener listener = ServiceOnClickLinstener.create(fragment, res0, from);
			tv_title.setText(res0.contentName);
			tv_title.setOnClickListener(listener);
			// The icon is loaded only when the first entry has an image, and its URL comes from
			// the group's contentImage.
			if ( res0.contentImage != null ) {
			showUserHead(iv_icon, item.contentImage);
			}
			iv_info.setOnClickListener(listener);
			tv_more.setOnClickListener(listener);
			int i = 0;
			// Entries 1 to 3 fill slots 0 to 2. Unused slots hide their parent with INVISIBLE,
			// which keeps the layout's spacing. With 3 entries, slots 0 and 1 are filled and slot
			// 2 is hidden.
			for ( ; i<Math.min(size-1, 3); i++ ) {
				GroupResponse res = contents.get(i + 1);
				setupTextView(items[i], res);
				ViewGroup p = (ViewGroup) items[i].getParent();
				
				p.setVisibility(View.VISIBLE);
			}
			for ( ; i<3; i++ ) {
				ViewGroup p = (ViewGroup) items[i].getParent();
				p.setVisibility(View.INVISIBLE);
			}
			// More shows only when the sub entries exceed the three slots. With 5 entries there
			// are 4 sub entries, so the more link and its vertical divider appear; with 4 entries
			// they fit and both are hidden.
			if ( size > 4 ) {
				items[3].setVisibility(View.VISIBLE);
				this.root.findViewById(ResUtil.getResofR(context).getId("vertical_divider")).setVisibility(View.VISIBLE);  
			}
			else {
				items[3].setVisibility(View.INVISIBLE);
				this.root.findViewById(ResUtil.getResofR(context).getId("vertical_divider")).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Names longer than 5 characters are cut to 4 plus "...". Entries whose contentUrl equals the
	 * fixed marker string are grey and unclickable; others open their own service.
	 */
	private void setupTextView(TextView view, GroupResponse res) {
		String name = res.contentName;
		if ( name != null && name.length() > 5 ) {
			name = name.substring(0,4) + "...";
		}
		view.setText(name);
		if ("http://jianshezhong.con".equals(res.contentUrl)) {
			view.setTextColor(0xffaaaaaa);
			view.setOnClickListener(null);
		} else {
			view.setTextColor(0xff666666);
			view.setOnClickListener(ServiceOnClickLinstener.create(fragment, res,
					from));
		}
	}
	
	private void showUserHead(ImageView headImg, String url) {
		// The given path is joined to the image server base and "image/get" exactly as it is.
		String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER
				+ "image/get" + url;

		ImageLoader.getInstance().displayImage(imgUrl, headImg,options);
	}

}
