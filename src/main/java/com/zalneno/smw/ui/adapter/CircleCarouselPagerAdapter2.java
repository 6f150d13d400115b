/*
 * Supplies a ViewPager with one ImageView per GroupResponse item, stretched to fill the page, with
 * its image loaded through the universal image loader and a click listener built from the
 * fragment, the item and the from string. setAdItems sizes the views array to the item count.
 * instantiateItem then reuses a cached view at a position only while its tag still equals the item
 * there. destroyItem only detaches the view, so views stay cached in the array across page swaps.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.AdOnClickLinstener;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Arrays;
import java.util.List;

public class CircleCarouselPagerAdapter2 extends PagerAdapter {
	
	private Context context = null;
	private List<GroupResponse> items;
	private BaseFragment currentFragment = null;
	
	/**
	 * Cached page views indexed by position; the array is only resized when the item count is
	 * positive.
	 */
	private ImageView[] views;
	private ImageView currentTask;
	
	private DisplayImageOptions options = null;
	String from;

	/**
	 * If the fragment has no activity yet, context is null and options stay null.
	 */
	public CircleCarouselPagerAdapter2(BaseFragment fragment, String from) {
		this.from = from;
		this.currentFragment = fragment;
		this.context = fragment.getActivity();
		initDisplayImageOptions();
	}
	
	/**
	 * An empty or null list leaves the views array as it was; the pager itself rebuilds only after
	 * notifyDataSetChanged.
	 */
	public void setAdItems(List<GroupResponse> items){
		this.items = items;
		int nums = getCount();
		if (nums > 0) {
			views = resizeViews(nums);
		}
	}
	
	/**
	 * Arrays.copyOf keeps the cached views below the new size and pads with nulls, e.g. 3 views
	 * resized to 5 keep indices 0 to 2 and gain two nulls.
	 */
	private ImageView[] resizeViews(int size) {
		ImageView[] newViews = null;
		if (views != null) {
			newViews = Arrays.copyOf(views, size);
		} else {
			newViews = new ImageView[size];
		}
		return newViews;
	}
	
	public void cancel() {
		if (currentTask != null) {
			ImageLoader.getInstance().cancelDisplayTask(currentTask);
		}
	}
	
	
	private void initDisplayImageOptions() {
		//加载图片
		if (context != null) {
			// One course drawable is shown while loading, for an empty URI and on failure, and
			// RGB_565 uses half the memory per pixel of ARGB_8888.
			Drawable drawable = CommonUtil.getCourseDrawable(context);
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(drawable)
			.showImageOnLoading(drawable)
			.showImageOnFail(drawable)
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
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The ImageView itself is the page key, because instantiateItem returns the view.
		return arg0 == arg1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final GroupResponse articleBasicVo = getItem(position);
		// The tag holds the item the view was built for, so a different item at the same position
		// gets a fresh view. views must already be sized, or this indexes a null or short array.
		if (views[position] == null || views[position].getTag() == null || !views[position].getTag().equals(articleBasicVo)) {
			views[position] = createImageView(articleBasicVo);
		}
		container.addView(views[position]);
		return views[position];
	}
	
	private ImageView createImageView(final GroupResponse articleBasicVo) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.FIT_XY);
		String imgUrl = articleBasicVo.contentImage;
		if (imgUrl != null) {
			// The URL is the image server base, then "image/get", then contentImage with no
			// separator added; a null contentImage starts no load at all.
			String url = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get"+imgUrl;
			ImageLoader.getInstance().displayImage(url, imageView, options, null);
		}
		imageView.setOnClickListener(AdOnClickLinstener.create(currentFragment, articleBasicVo, from));
		// The tag lets instantiateItem check whether this view still matches its position.
		imageView.setTag(articleBasicVo);
		return imageView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		int nums = getCount();
		// The array is resized only when the count changes; a refresh with the same count keeps
		// the cached views and relies on the tag check.
		if (nums > 0 && (views == null || views.length != nums)) {
			views = resizeViews(nums);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed from the container but kept in the array for reuse.
		View child = views[position];
		container.removeView(child);
	}
	
	public GroupResponse getItem(int index) {
		return items.get(index);
	}

	
}
