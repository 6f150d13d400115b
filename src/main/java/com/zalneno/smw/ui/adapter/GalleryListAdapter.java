/*
 * Shows an array of image paths as fixed-size image cells, each loaded from the image server URI
 * plus its path, and opens an image fragment on tap. getView builds a cell once per recycled view,
 * sizing it from itemWidth and a dimension resource. On each bind it hides cells with an empty
 * path and otherwise loads the image and sets a click listener. The listener replaces
 * fragment_container with a MultilTouchImageFragment given the whole array and the tapped
 * position, and adds the change to the back stack.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.ui.fragment.MultilTouchImageFragment;
import com.zalneno.smw.utils.ImageUtil;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryListAdapter extends BaseAdapter {
	
	protected Context mContext;
	/**
	 * The width in pixels is read only when a cell is inflated, so setItemWidth must come before
	 * the first getView; until then it is 0.
	 */
	protected int itemWidth;
	
	/**
	 * getCount reads its length, so it must not be null.
	 */
	private String[] mlist;
	protected ImageLoader loader ;
	protected DisplayImageOptions options;
	
	public GalleryListAdapter(Context context, String[] list){
		this.mContext = context;
		this.mlist = list;
		loader = ImageLoader.getInstance();
		// One placeholder drawable covers loading, an empty URI and failure.
		options = new DisplayImageOptions.Builder()
					.showImageOnLoading(ResUtil.getResofR(context).getDrawable("load_image_default"))
					.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("load_image_default"))
					.showImageOnFail(ResUtil.getResofR(context).getDrawable("load_image_default"))
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
	}

	@Override
	public int getCount() {
		return mlist.length;
	}

	@Override
	public Object getItem(int position) {
		return mlist[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String item = mlist[position];

		ViewHolder holder = null;
		View view=convertView;
		
		if (view != null) {
			holder = (ViewHolder) view.getTag();

		} else {
			view = View.inflate(mContext, ResUtil.getResofR(mContext).getLayout("gallery_list_item"), null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) view.findViewById(ResUtil.getResofR(mContext).getId("gallery_item_img"));
			int width = itemWidth;
			// The height comes from the citybusiness_item_width dimension, which getDimension
			// converts to pixels and the cast truncates.
			int height = (int) mContext.getResources().getDimension(ResUtil.getResofR(mContext).getDimen("citybusiness_item_width"));
			// The size is fixed at inflation, so later setItemWidth calls do not resize cells that
			// already exist.
			holder.ivImg.setLayoutParams(new AbsListView.LayoutParams(width, height));
			view.setTag(holder);
		}
        
		// Hiding the image and dropping its drawable keeps a recycled cell from showing an earlier
		// image; its old listener stays attached, but the view is gone.
		if (TextUtils.isEmpty(item)) {
			holder.ivImg.setVisibility(View.GONE);
			holder.ivImg.setImageDrawable(null);
	
		} else {
			holder.ivImg.setVisibility(View.VISIBLE);
			// A new listener is made on every bind and captures this position and the full array.
			holder.ivImg.setOnClickListener(new ImageClickListener(ImageUtil.getLargeImageUrl(mContext, item), position, mlist));
			//加载网络图片
			loader.displayImage(ServerConfig.getImageUri() + item, holder.ivImg, options, null);


		}
		return view;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	class ViewHolder {
		private ImageView ivImg;

	}

	class ImageClickListener implements View.OnClickListener{
		
		private String url;
		private int position;
		private String[] clist;
		
		public ImageClickListener(String url, int position,String[] list) {
			this.url = url;
			this.position = position;
			this.clist=list;
		}

		@Override
		public void onClick(View v) {
			// mContext must be a FragmentActivity whose layout has fragment_container, or the cast
			// or the replace fails.
			FragmentTransaction ft = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("MultiView");
			ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), new MultilTouchImageFragment(clist, position));
			// commitAllowingStateLoss still commits after the activity's state has been saved, so
			// the change can be lost if the activity is restored.
			ft.commitAllowingStateLoss();
			
		}
		
	}
}
