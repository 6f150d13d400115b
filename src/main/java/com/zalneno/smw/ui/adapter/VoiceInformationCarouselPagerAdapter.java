/*
 * Builds one full-width image page per carousel article for a ViewPager, loading each article's
 * first image with shared placeholder and caching options and opening the article detail through
 * the owning fragment on tap. The article list can be replaced at any time, and getItemPosition
 * returns POSITION_NONE, so each data-set notification rebuilds every page. notifyDataSetChanged
 * is throttled: a call within a second of the last refresh is posted to the fragment's handler and
 * runs a second later.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.ui.fragment.VoiceInformationFragment;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class VoiceInformationCarouselPagerAdapter extends PagerAdapter {
	private Context context = null;
	
	private VoiceInformationFragment voiceInformationFragment = null;
	
	private DisplayImageOptions options = null;
	
	/** 轮播文章的数据源 */
	private List<ArticleBasicVo> carouselArticleBasicVoList = null;
	
	private long lastUpdateTime;
	
	/**
	 * Minimum gap between two refreshes; also the delay used when a refresh is put off.
	 */
	private static final long DELAY = 1000;//ms
	
	private boolean dirty = true;
	
	public VoiceInformationCarouselPagerAdapter(final VoiceInformationFragment voiceInformationFragment){
		this.voiceInformationFragment = voiceInformationFragment;
		// The fragment must be attached when this runs: context feeds the resource lookups in
		// initDisplayImageOptions, and instantiateItem builds no page while it is null.
		this.context = voiceInformationFragment.getActivity();
		this.initDisplayImageOptions();
	}
	
	public VoiceInformationCarouselPagerAdapter(final VoiceInformationFragment voiceInformationFragment, List<ArticleBasicVo> articleVoList){
		this(voiceInformationFragment);
		this.setCarouselArticleBasicVoList(articleVoList);
	}
	
	/** 初始化显示图片选项 */
	private void initDisplayImageOptions(){
		// 是默认帖子图片加载显示
		options = new DisplayImageOptions.Builder()
				// 设置在加载过程中显示的图片
				.showImageOnLoading(ResUtil.getResofR(context).getDrawable("com_loading_new_165"))
				// 设置加载失败显示的图片
				.showImageOnFail(ResUtil.getResofR(context).getDrawable("com_loading_new_165"))
				// 设置加载空的Uri显示的图片
				.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("com_loading_new_165"))
				// 设置是否缓存在内存
				.cacheInMemory(true)
				// 设置是否缓存在硬盘
				.cacheOnDisk(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转、翻转）
				.considerExifParams(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的显示方式（淡入）
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	// ------------- get set --------------------------

	/**
	 * @return the carouselArticleBasicVoList
	 */
	public List<ArticleBasicVo> getCarouselArticleBasicVoList() {
		return carouselArticleBasicVoList;
	}

	/**
	 * @param carouselArticleBasicVoList the carouselArticleBasicVoList to set
	 */
	public void setCarouselArticleBasicVoList(
			List<ArticleBasicVo> carouselArticleBasicVoList) {
		this.carouselArticleBasicVoList = carouselArticleBasicVoList;
		dirty = true;
	}

	
	/** 限制刷新频率，间隔过短时延迟刷新 */
	@Override
	public final void notifyDataSetChanged() {
		// elapsedRealtime is monotonic, so wall-clock changes cannot break the throttle.
		long curTime = SystemClock.elapsedRealtime();
		if(curTime - lastUpdateTime > DELAY) {
			lastUpdateTime = curTime;
			_notify();
		} else {
			// Moving lastUpdateTime forward counts the postponed refresh as the latest one.
			// Example: last refresh at 10000 and a call at 10500 gives a gap of 500, so the
			// refresh runs near 11500. A call at 12000 is postponed again, while one at 12600 runs
			// at once.
			lastUpdateTime = curTime + DELAY;
			voiceInformationFragment.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					_notify();
				}
			}, DELAY);
		}
	}
	
	/**
	 * Refreshes right away with no throttle check. This is what the delayed Runnable calls.
	 */
	final void _notify() {
		super.notifyDataSetChanged();
	}

	/** 返回相应的总的视图数目 */
	@Override
	public int getCount() {
		// A null list gives zero pages.
		return carouselArticleBasicVoList != null ? carouselArticleBasicVoList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the ImageView that instantiateItem returned.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Skips the null that instantiateItem returns when it had no page to build.
		if (object != null && object instanceof View) {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView imageView = null;
		if(context != null){
			if(carouselArticleBasicVoList != null && !carouselArticleBasicVoList.isEmpty()){
				// imageView is always null at this point, so a new view is always built and added.
				boolean changed = false;
					// 创建图片视图
					if(imageView == null){
						imageView = new ImageView(context);
						changed = true;
					}

					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// 取得文章的基本信息对象
					ArticleBasicVo articleBasicVo = carouselArticleBasicVoList.get(position % carouselArticleBasicVoList.size());
					
					// 取得文章图片地址（可能有多个地址用逗号分割开）
					String imgUrl = articleBasicVo.getImgUrl(); // 地址
					// With a value such as "a.jpg,b.jpg" only a.jpg is loaded. A null URL gets the
					// default image.
					if(imgUrl != null){
						// 取第一个图片做为标题头
						imgUrl = imgUrl.split(",")[0];
						
						// 取图片
						ImageLoader.getInstance().displayImage(imgUrl, imageView, this.options, null);
					} else {
						// 设置默认图片
						imageView.setImageResource(ResUtil.getResofR(context).getDrawable("load_image_default"));
					}
					// 设置监听器
					imageView.setOnClickListener(new ArticleDetailOnClickListener(articleBasicVo));

					if(changed){
						((ViewPager) container).addView(imageView);
					}
			}
		}

		// Null when there is no context or the list is empty.
		return imageView;
	}
	
	/**
	 * 始终返回POSITION_NONE，数据变更时重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		// Makes the pager rebuild every page after the list is replaced.
		return POSITION_NONE;
	}
	
	
	/**
	 * Holds the article that was bound when the page was built, so a tap opens the article that
	 * page shows.
	 */
	private class ArticleDetailOnClickListener implements View.OnClickListener {
		
		private ArticleBasicVo articleBasicVo = null;
		
		public ArticleDetailOnClickListener(ArticleBasicVo articleBasicVo){
			this.articleBasicVo = articleBasicVo;
		}

		@Override
		public void onClick(View v) {
			// 这里弹出文章
			voiceInformationFragment.gotoArticleDetail(articleBasicVo);
		}
		
	}

}
