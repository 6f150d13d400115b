/*
 * Supplies the pages of a circular article carousel: each page is a stretched ImageView that loads
 * the first URL in the article's image field through the shared image loader, and a tap opens that
 * article's detail screen. After notifyDataSetChanged, the next getCount() calls to getView clear
 * the reused image before loading. While logging is on, each position's URL is logged once, and
 * logging turns off for all instances after every position has been logged.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.service.module.ServiceOnClickLinstener;
import com.zalneno.smw.ui.fragment.MyVoiceFragment;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.utils.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class VoiceCarouselPagerAdapter extends CircleViewPager.CirclePageAdapter<ArticleBasicVo> {
	/**
	 * Static, so once any instance turns it off it stays off for every instance, and mark is no
	 * longer reallocated.
	 */
	public static boolean PRINT_LOG = true;
	/**
	 * One flag per position, set once that position's URL has been logged; it stays null until
	 * notifyDataSetChanged runs with logging on.
	 */
	private boolean[] mark;

	private Context context = null;

	private DisplayImageOptions options = null;

	private MyVoiceFragment myVoiceFragment = null;

	/**
	 * The context comes from the fragment's activity at this point, so the fragment must already
	 * be attached.
	 */
	public VoiceCarouselPagerAdapter(MyVoiceFragment myVoiceFragment) {
		context = myVoiceFragment.getActivity();
		this.myVoiceFragment = myVoiceFragment;
		initDisplayImageOptions();
	}

	public VoiceCarouselPagerAdapter(MyVoiceFragment myVoiceFragment,
			List<ArticleBasicVo> carouselArticleBasicVoList) {
		this(myVoiceFragment);
		setElements(carouselArticleBasicVoList);
	}

	private void initDisplayImageOptions() {
		// The same drawable is shown while loading, on failure and for an empty URI.
		Drawable defaultBg = CommonUtil.getCourseDrawable(context);
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultBg).showImageOnFail(defaultBg)
				.showImageForEmptyUri(defaultBg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	private boolean dataChanged;
	private int updateCount;

	@Override
	public void notifyDataSetChanged() {
		// With 3 elements, the 1st to 3rd getView calls after this each blank their image, and the
		// 3rd resets dataChanged.
		dataChanged = true;
		updateCount = 0;
		if (PRINT_LOG) {
			// Sized to the new count, because getView indexes it by position.
			mark = new boolean[getCount()];
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			ImageView iv = new ImageView(context);
			viewHolder.imageView = iv;
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = iv;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (dataChanged) {
			updateCount++;
			// This keeps a reused view from briefly showing an image from the old data.
			viewHolder.imageView.setImageBitmap(null);
			if (updateCount == getCount()) {
				dataChanged = false;
			}
		}

		ArticleBasicVo vo = getElement(position);
		String url = vo.getImgUrl();
		if (url != null) {
			// The field may hold several comma-separated URLs, and only the first is shown; for
			// example, "a.jpg,b.jpg" shows "a.jpg".
			String trueImgUrl = url.split(",")[0];
			ImageLoader.getInstance().displayImage(trueImgUrl,
					viewHolder.imageView, options, null);

			// 每个位置只打印一次日志，全部打印过后关闭
			if (PRINT_LOG && mark != null && !mark[position]) {
				Log.e("Voice", position + ":: " + trueImgUrl);
				mark[position] = true;
				// The loop stops at the first unlogged position, so it only reaches the last index
				// when every position has been logged.
				for (int i = 0; i < mark.length; i++) {
					if (!mark[i]) {
						break;
					}

					if (i == mark.length - 1) {
						PRINT_LOG = false;
					}
				}
			}

		}
		// A new listener is set on each bind, so a reused view opens the article now bound to it,
		// even when the URL is null.
		convertView.setOnClickListener(new ArticleDetailOnClickListener(vo));

		return convertView;
	}
	
	

	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * 文章详情点击事件
	 * 
	 */
	private class ArticleDetailOnClickListener implements View.OnClickListener {
		private ArticleBasicVo articleBasicVo = null;

		public ArticleDetailOnClickListener(ArticleBasicVo articleBasicVo) {
			this.articleBasicVo = articleBasicVo;
		}

		@Override
		public void onClick(View v) {
			ServiceOnClickLinstener
					.gotoArticleDetail(myVoiceFragment.getActivity(), articleBasicVo);
		}
	}
	
	
}
