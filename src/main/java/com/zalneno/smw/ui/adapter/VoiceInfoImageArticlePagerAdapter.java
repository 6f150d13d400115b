package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zalneno.smw.business.voice.vo.ImageArticleDetailItemVo;
import com.zalneno.smw.ui.widget.photoview.PhotoView;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/** 图文文章详情页面   - 图片列表ViewPager适配器 */
public class VoiceInfoImageArticlePagerAdapter extends PagerAdapter {

	private List<ImageArticleDetailItemVo> imgItem = null;
	
	private DisplayImageOptions options = null; // 文章图片选项
	
	private Context context = null;
	
	private Bitmap firstBitmap;
	
	public VoiceInfoImageArticlePagerAdapter(Context context){
		this.context = context;
		this.initDisplayImageOptions();
	}
	
	/**
	 * @return the imgItem
	 */
	public List<ImageArticleDetailItemVo> getImgItem() {
		return imgItem;
	}

	/**
	 * @param imgItem the imgItem to set
	 */
	public void setImgItem(List<ImageArticleDetailItemVo> imgItem) {
		this.imgItem = imgItem;
		// Drop the bitmap from the previous list so sharing never returns another article's image.
		firstBitmap = null;
	}
	
	/** 初始化显示图片选项 */
	private void initDisplayImageOptions(){
		// 默认文章图片加载显示
		options = new DisplayImageOptions.Builder()
				// 设置在加载过程中显示的图片
				.showImageOnLoading(ResUtil.getResofR(context).getDrawable("com_loading_new_190"))
				// 设置加载失败显示的图片
				.showImageOnFail(ResUtil.getResofR(context).getDrawable("load_image_default"))
				// 设置是否缓存在内存
				.cacheInMemory(true)
				// 设置是否缓存在硬盘
				.cacheOnDisk(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转、翻转）
				.considerExifParams(true)
				// 设置图片的显示方式（淡入）
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}
	/**
	 * Return the number of views available.
	 */
	@Override
	public int getCount() {
		return imgItem != null ? imgItem.size() : 0;
	}

	/**
	 * Indicates whether a page view is associated with a key object. Here we simply return view == object;
	 * 
	 * @param view
	 *            Page View to check for association with <code>object</code>
	 * @param object
	 *            Object to check for association with <code>view</code>
	 * @return True if <code>view</code> is associated with the key object
	 *         <code>object</code>
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the page view itself.
		return view == object;
	}

	/**
	 * Remove a page for the given position. Simply removes the view from its superview.
	 * 
	 * @param container
	 *            View containing the page
	 * @param position
	 *            Page position to instantiate
	 * @param object
	 *            View to release
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		if(object != null && object instanceof View){
			((ViewPager) container).removeView((View)object);
		}
	}

	/**
	 * Create the page for the given position.
	 * 
	 * @param container
	 *            The containing View in which the page will be shown
	 * @param position
	 *            The page position to be instantiated
	 * @return Returns an Object representing the new page.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		ImageView imageView = null;
		// With a null or empty list nothing is added and null is returned.
		if (imgItem != null && !imgItem.isEmpty()) {
			imageView = new PhotoView(context);
			String imgUrl = imgItem.get(position).getImgUrl(); // 地址

			// 取图片，第一张加载完成后保存用于分享
			ImageLoader.getInstance().displayImage(imgUrl, imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
					// Only page 0's bitmap is kept. It stays null until that page finishes
					// loading.
					if(position == 0){
						firstBitmap = loadedBitmap;
					}
				}
			});
			((ViewPager)container).addView(imageView);
		}

		return imageView;
	}
	
	/**
	 * Returns null until the first page's image has loaded, and again after setImgItem.
	 */
	public Bitmap getSharedBitmap(){
		return firstBitmap;
	}

}
