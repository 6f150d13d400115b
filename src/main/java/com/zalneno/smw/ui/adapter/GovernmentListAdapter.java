/*
 * Builds the rows of a list of service groups. Each row's layout comes from the group's slidetype:
 * 1 is a grid capped at eight services with a more button, 2 is a horizontal strip, 5 is an
 * uncapped grid, and 6 is a grid capped at seven services plus a synthetic more cell; any other
 * value falls back to the strip. The host fragment supplies the activity, the screen width and the
 * page stack used to open details. setGroupList must run before the list asks for rows. Grid taps
 * go through GirdViewOnClickListener, which hands the tapped entry and the from string to a
 * ServiceOnClickLinstener.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceOnClickLinstener;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GovernmentListAdapter extends BaseAdapter{
	/**
	 * The fragment's activity, used for inflation, resource lookups by name and image options.
	 */
	private Context context = null;
	private List<GroupResponse> groupList = null;
	private Dialog sDialog = null;
	/**
	 * Shared by every group icon load: a default icon shows while loading, for an empty URI and on
	 * failure, images are cached in memory and on disk, and decoding uses RGB_565.
	 */
	DisplayImageOptions options;
	/**
	 * Values of GroupResponse.slidetype that getView dispatches on. They are also stored in a
	 * holder's viewType so a recycled row can be matched to its template.
	 */
	private static final int VIEW_TYPE_1 = 1;
	private static final int VIEW_TYPE_2 = 2;
	private static final int VIEW_TYPE_5 = 5;
	private static final int VIEW_TYPE_6 = 6;

	/**
	 * Full display width in pixels, passed to the horizontal strip adapter.
	 */
	private  int screenwidth =0;
	//定义grideview每一个的宽度
	private int itemWidth = 0;
	private int horizonwidth = 0;
	/**
	 * A quarter of the display width, copied into itemWidth and used as the cell width for the
	 * grid adapters and the detail page; on a 1080px wide display this is 270.
	 */
	private int length = 0;
	/**
	 * Opaque tag passed through unchanged to the click handlers, the template-six adapter and the
	 * detail page.
	 */
	private String from;

	/**
	 * Used to push ServiceDetailFragment and handed to ServiceOnClickLinstener so taps can
	 * navigate.
	 */
	private BaseFragment fragment;

	/**
	 * The fragment must already be attached: getActivity supplies the context that is cast to
	 * Activity to read metrics and is used for the image option drawables.
	 */
	public GovernmentListAdapter(BaseFragment context, String from)
	{
		this.from = from;
		this.context = context.getActivity();
		this.fragment = context;
		DisplayMetrics dm=new DisplayMetrics();
		if(context!=null){
			((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenwidth = dm.widthPixels;
			length = dm.widthPixels / 4;
			// The multiply comes before the divide to keep precision; 1080 * 2 = 2160, and 2160 /
			// 5 = 432.
			horizonwidth=(dm.widthPixels*2) / 5;
			itemWidth = length;
		}

		// Built once here rather than per row, so every icon load reuses the same options object.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResUtil.getResofR(context.getActivity()).getDrawable("service_default_icon"))
				.showImageForEmptyUri(ResUtil.getResofR(context.getActivity()).getDrawable("service_default_icon"))
				.showImageOnFail(ResUtil.getResofR(context.getActivity()).getDrawable("service_default_icon"))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.build();
	}

	/**
	 * 功能说明:获取列表集合
	 */
	public List<GroupResponse> getGroupList() {
		return groupList;
	}

	/**
	 * 功能说明:设置列表集合
	 */
	public void setGroupList(List<GroupResponse> groupList) {
		// Only replaces the reference and does not call notifyDataSetChanged, so the caller must
		// refresh the list after swapping data.
		this.groupList = groupList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a row before data is set.
		int count = 0;
		if(groupList!=null){
			count = groupList.size();
		}
		return count;
	}

	@Override
	public GroupResponse getItem(int position) {
		// Returns null only while the list is null; an out-of-range position throws from List.get.
		GroupResponse item = null;
		if(groupList!=null){
			item = groupList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a group when the list changes.
		return position;
	}

	/**
	 * Builds a slidetype 1 row: group title, icon, a grid of up to eight services, and a more
	 * button that opens the full list.
	 */
	private View popupItem1View(View convertView, final GroupResponse item, int position, ViewGroup parent){
		ViewHolder1 viewHolder=null;
		if (convertView == null)
		{
			viewHolder=new ViewHolder1();
			//得到一个LayoutInflater用来导入布局
			viewHolder.viewType=VIEW_TYPE_1;
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_vertical_item"),parent,false);
			//初始化布局中的View
			viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
			viewHolder.groupIcon = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
			viewHolder.serviceGridview = (ExtendGridview)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
			viewHolder.moreService = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
			convertView.setTag(viewHolder);
		}
		else
		{
			// BaseAdapter reports a single view type, so the list may hand back a row built by
			// another template. The row is reused only when its tag is a ViewHolder1 whose
			// viewType is 1; otherwise it is inflated again.
			Object obj = convertView.getTag();
			if(obj instanceof ViewHolder1){
				ViewHolder1 temp = (ViewHolder1)obj;
				if(temp.viewType==VIEW_TYPE_1){
					viewHolder=(ViewHolder1)obj;
				}else{
					viewHolder=new ViewHolder1();
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_vertical_item"),parent,false);
					//初始化布局中的View
					viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
					viewHolder.groupIcon = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
					viewHolder.serviceGridview = (ExtendGridview)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
					viewHolder.moreService = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
					convertView.setTag(viewHolder);
				}

			}else{
				viewHolder=new ViewHolder1();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_vertical_item"),parent,false);
				//初始化布局中的View
				viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
				viewHolder.groupIcon = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
				viewHolder.serviceGridview = (ExtendGridview)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
				viewHolder.moreService = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
				convertView.setTag(viewHolder);
			}

		}

		// When contents is null, nothing is bound and the row keeps whatever text, icon and grid
		// it was inflated or last bound with.
		if(item.contents!=null){
			List<GroupResponse> contents;
			// subList is a view on the group's list, not a copy. For example, with 12 services the
			// grid shows the first 8 and the more button becomes visible.
			if(item.contents.size()>8){
				contents = item.contents.subList(0, 8);
			}else {
				contents = item.contents;
			}
			//给布局中的View赋值
			viewHolder.titleTV.setText(item.contentName);
			// contentImage is appended right after "image/get" with no separator, so it must carry
			// its own leading path part.
			String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER+"image/get"+item.contentImage;
			ImageLoader.getInstance().displayImage(imgUrl, viewHolder.groupIcon, options);
			//给ExpandGridview添加adapter
			ServiceGridViewAdapter adapter = new ServiceGridViewAdapter(context, contents, itemWidth);
			viewHolder.serviceGridview.setAdapter(adapter);
			viewHolder.serviceGridview.setOnItemClickListener(new GirdViewOnClickListener(contents));
			// Tests the full list size, not the capped one, so the button appears exactly when
			// services were cut off.
			viewHolder.moreService.setVisibility(item.contents.size()>8?View.VISIBLE:View.INVISIBLE);
			viewHolder.moreService.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes the uncapped list, so the detail page shows every service, including
					// those beyond the eighth.
					fragment.pushFragment(new ServiceDetailFragment(item.contents, item.contentName, itemWidth, item.contentId,from));
				}
			});

		}
		// Clears any row-level click listener, so taps are handled only by the grid cells and the
		// more button.
		convertView.setOnClickListener(null);
		return convertView;
	}

	/**
	 * ViewHolder静态类
	 */
	private static final class ViewHolder{
		/**
		 * Stays -1 unless the holder was created in the convertView == null branch.
		 */
		int viewType = -1;
		TextView titleTV =  null;
		LinearLayout serviceGridview = null;
		HorizontalScrollView serviceScrollView = null;
		ImageView groupIcon = null;
	}
	/**
	 * Holder shared by slidetypes 1, 5 and 6, and viewType tells them apart on reuse. Template six
	 * never sets groupIcon.
	 */
	private static final class ViewHolder1{
		int viewType = -1;
		TextView titleTV =  null;
		GridView serviceGridview = null;
		ImageView moreService=null;
		ImageView groupIcon = null;
	}
	/**
	 * Builds the horizontal strip row. The holder made up front is replaced whenever an existing
	 * or rebuilt holder is taken.
	 */
	private View  popupItem2View(View convertView, final GroupResponse item, final ViewGroup parent){

		ViewHolder viewHolder=new ViewHolder();
		if (convertView == null)
		{
			//得到一个LayoutInflater用来导入布局
			viewHolder.viewType=VIEW_TYPE_2;
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_horizon_item2"),parent,false);
			//初始化布局中的View
			viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
			viewHolder.groupIcon = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
			viewHolder.serviceScrollView = (HorizontalScrollView)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_scrollView"));
			viewHolder.serviceGridview = (LinearLayout)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
			convertView.setTag(viewHolder);
		}
		else
		{
			Object obj = convertView.getTag();
			if(obj instanceof ViewHolder){
				ViewHolder temp = (ViewHolder)obj;
				if(temp.viewType==VIEW_TYPE_2){
					viewHolder=(ViewHolder)obj;
				}else{
					viewHolder=new ViewHolder();
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_horizon_item2"),parent,false);
					//初始化布局中的View
					viewHolder.titleTV =  (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
					viewHolder.groupIcon = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
					viewHolder.serviceScrollView =(HorizontalScrollView) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_scrollView"));
					viewHolder.serviceGridview = (LinearLayout)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
					convertView.setTag(viewHolder);
				}

			}else{
				viewHolder=new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_horizon_item2"),parent,false);
				//初始化布局中的View
				viewHolder.titleTV =  (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
				viewHolder.groupIcon = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
				viewHolder.serviceScrollView =(HorizontalScrollView) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_scrollView"));
				viewHolder.serviceGridview = (LinearLayout)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
				convertView.setTag(viewHolder);
			}
		}

		if(item.contents!=null){
			//给布局中的View赋值
			viewHolder.titleTV.setText(item.contentName);
			// A recycled strip still holds the previous group's cells; without clearing them, the
			// new cells would be appended after the old ones.
			if(viewHolder.serviceGridview.getChildCount()>0){
				viewHolder.serviceGridview.removeAllViews();
			}
			String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER+"image/get"+item.contentImage;
			ImageLoader.getInstance().displayImage(imgUrl, viewHolder.groupIcon, options);
			//给ExpandGridview添加adapter
			HorizonServiceGridViewAdapter adapter = new  HorizonServiceGridViewAdapter(context, item.contents, screenwidth);//横向全部
			// One params instance is shared by all cells. The margin writes after addView change
			// this shared object, so every cell gets the same 3dp left and right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for(int i=0;i<adapter.getCount();i++)
			{
				View view = adapter.getView(i, null, null);

				view.setLayoutParams(params);
				// Cell i is tied to contents entry i, so this relies on the adapter yielding no
				// more cells than the group has services.
				view.setOnClickListener(new ServiceOnClickLinstener(fragment,item.contents.get(i),from));
				viewHolder.serviceGridview.addView(view);
				//加滑块之间的左右边距
				LinearLayout.LayoutParams llparams=(LinearLayout.LayoutParams)view.getLayoutParams();
				llparams.leftMargin = CommonUtil.dip2px(context, 3);
				llparams.rightMargin = CommonUtil.dip2px(context, 3);
			}
		}
		return convertView;
	}

	/**
	 * Builds a slidetype 6 row. Every inflation path hides item_content_layout and no group icon
	 * is loaded, so only the title and the grid show.
	 */
	private View popupItem6View(View convertView, final GroupResponse item, int position, ViewGroup parent){
		ViewHolder1 viewHolder=null;
		if (convertView == null)
		{
			viewHolder=new ViewHolder1();
			//得到一个LayoutInflater用来导入布局
			viewHolder.viewType=VIEW_TYPE_6;
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_template6_item"),parent,false);
			//初始化布局中的View
			viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
			View topView = convertView.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
			if(topView!=null) {
				topView.setVisibility(View.GONE);
			}
			viewHolder.serviceGridview = (ExtendGridview)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
			viewHolder.moreService = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
			convertView.setTag(viewHolder);
		}
		else
		{
			Object obj = convertView.getTag();
			if(obj instanceof ViewHolder1){
				ViewHolder1 temp = (ViewHolder1)obj;
				if(temp.viewType==VIEW_TYPE_6){
					viewHolder=(ViewHolder1)obj;
				}else{
					viewHolder=new ViewHolder1();
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_template6_item"),parent,false);
					//初始化布局中的View
					viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
					viewHolder.serviceGridview = (ExtendGridview)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
					viewHolder.moreService = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
					View topView = convertView.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
					if(topView!=null) {
						topView.setVisibility(View.GONE);
					}
					convertView.setTag(viewHolder);
				}

			}else{
				viewHolder=new ViewHolder1();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_template6_item"),parent,false);
				//初始化布局中的View
				viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
				viewHolder.serviceGridview = (ExtendGridview)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
				viewHolder.moreService = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
				View topView = convertView.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
				if(topView!=null){
					topView.setVisibility(View.GONE);
				}
				convertView.setTag(viewHolder);
			}

		}

		if(item.contents!=null){
			List<GroupResponse> contents;
			// Copied into a new ArrayList because adding the extra cell to a subList would write
			// through to the group's own list. For example, 10 services give 7 real cells plus one
			// more cell, 8 in all; with 7 or fewer, the list is used as is.
			if(item.contents.size()>7){
				contents = new ArrayList<GroupResponse>(item.contents.subList(0, 7));
				// The synthetic more cell carries the group's id, name and image with isGroup "02"
				// and null contents. A tap on it reaches the click proxy like any other entry.
				GroupResponse tmpItem = new GroupResponse();
				tmpItem.isGroup="02";//表示更多
				tmpItem.contentId=item.contentId;
				tmpItem.contents = null;
				tmpItem.contentName=item.contentName;
				tmpItem.contentImage = item.contentImage;
				contents.add(7, tmpItem);
			}else {
				contents = item.contents;
			}

			//给布局中的View赋值
			viewHolder.titleTV.setText(item.contentName);

			// Unlike the other grids, this adapter gets the fragment and the from tag, so its
			// cells can act on their own.
			ServiceTempleteSixAdapter adapter = new ServiceTempleteSixAdapter(fragment, contents, itemWidth,from);
			viewHolder.serviceGridview.setAdapter(adapter);
			viewHolder.serviceGridview.setOnItemClickListener(new GirdViewOnClickListener(contents));
			// Slidetypes 5 and 6 never show the more button: type 6 uses its in-grid cell instead,
			// and type 5 shows everything.
			viewHolder.moreService.setVisibility(View.INVISIBLE);

		}
		convertView.setOnClickListener(null);
		return convertView;
	}

	/**
	 * Builds a slidetype 5 row: title, group icon and a grid of every service with no cap.
	 */
	private View popupItem5View(View convertView, final GroupResponse item, int position, ViewGroup parent){
		ViewHolder1 viewHolder=null;
		if (convertView == null)
		{
			viewHolder=new ViewHolder1();
			//得到一个LayoutInflater用来导入布局
			viewHolder.viewType=VIEW_TYPE_5;
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_template5_item"),parent,false);
			//初始化布局中的View
			viewHolder.groupIcon = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
			viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
			viewHolder.serviceGridview = (ExtendGridview)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
			viewHolder.moreService = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
			convertView.setTag(viewHolder);
		}
		else
		{
			Object obj = convertView.getTag();
			if(obj instanceof ViewHolder1){
				ViewHolder1 temp = (ViewHolder1)obj;
				if(temp.viewType==VIEW_TYPE_5){
					viewHolder=(ViewHolder1)obj;
				}else{
					viewHolder=new ViewHolder1();
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_template5_item"),parent,false);
					//初始化布局中的View
					viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
					viewHolder.serviceGridview = (ExtendGridview)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
					viewHolder.moreService = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
					viewHolder.groupIcon = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
					convertView.setTag(viewHolder);
				}

			}else{
				viewHolder=new ViewHolder1();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(ResUtil.getResofR(context).getLayout("service_list_template5_item"),parent,false);
				//初始化布局中的View
				viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
				viewHolder.serviceGridview = (ExtendGridview)convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
				viewHolder.moreService = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
				viewHolder.groupIcon = (ImageView)convertView.findViewById(ResUtil.getResofR(context).getId("online_group_icon"));
				convertView.setTag(viewHolder);
			}

		}

		if(item.contents!=null){
			List<GroupResponse> contents = item.contents;
			//给布局中的View赋值
			viewHolder.titleTV.setText(item.contentName);
			String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER+"image/get"+item.contentImage;
			ImageLoader.getInstance().displayImage(imgUrl, viewHolder.groupIcon, options);
			ServiceTempleteFiveAdapter adapter = new ServiceTempleteFiveAdapter(context, contents, itemWidth);
			viewHolder.serviceGridview.setAdapter(adapter);
			viewHolder.serviceGridview.setOnItemClickListener(new GirdViewOnClickListener(contents));
			viewHolder.moreService.setVisibility(View.INVISIBLE);

		}
		convertView.setOnClickListener(null);
		return convertView;
	}

	/**
	 * Dispatches on slidetype; any unrecognised value falls back to the horizontal strip. The item
	 * must be non-null, since slidetype is read without a check.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		GroupResponse item = getItem(position);
		int viewType = item.slidetype;
		if(viewType==VIEW_TYPE_1){
			view = popupItem1View(convertView,item, position, parent);
		}else if(viewType==VIEW_TYPE_2){
			view = popupItem2View(convertView,item, parent);
		}else if(viewType==VIEW_TYPE_5){
			view = popupItem5View(convertView,item, position, parent);
		}else if(viewType==VIEW_TYPE_6){
			view = popupItem6View(convertView,item, position, parent);
		}else{
			view = popupItem2View(convertView,item, parent);
		}

		return view;
	}

	/**
	 * Routes grid taps to one ServiceOnClickLinstener made with no item. The clicked entry is
	 * passed per tap instead, and position indexes the same list the grid adapter was built from.
	 */
	private class GirdViewOnClickListener implements AdapterView.OnItemClickListener{
		private List<GroupResponse> groupResonselist = null;

		private ServiceOnClickLinstener proxy;

		public GirdViewOnClickListener(List<GroupResponse> articleBasicVo){
			this.groupResonselist = articleBasicVo;
			proxy = new ServiceOnClickLinstener(fragment,null,from);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// A null list ignores taps rather than throwing.
			if(groupResonselist != null){
				final GroupResponse entity = groupResonselist.get(position);
				proxy.handleClickedListener(entity);
			}
		}
	}
}
