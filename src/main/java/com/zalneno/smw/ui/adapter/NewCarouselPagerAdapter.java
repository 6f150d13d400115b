/*
 * Binds carousel pages of ArticleBasicVo items, each shown as a plain ImageView loaded from the
 * first URL in the article's image field. Tapping a page calls gotoArticleDetail on the fragment
 * passed in at construction. After notifyDataSetChanged, the next getCount bindings clear old
 * bitmaps before loading. While the static PRINT_LOG is on, each position's URL is logged once and
 * logging stops when every position has been logged.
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
import com.zalneno.smw.ui.fragment.VoiceInformationFragment;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.utils.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class NewCarouselPagerAdapter extends CircleViewPager.CirclePageAdapter<ArticleBasicVo> {
	
	/**
	 * This flag is static, so turning it off stops logging for every instance in the process.
	 */
	public static boolean PRINT_LOG = true;
	
	private Context context = null;
	private DisplayImageOptions options = null;
	private VoiceInformationFragment voiceInformationFragment = null;
	
	private int updateCount;
	private boolean dataChanged;
	private boolean[] mark;
	
	public NewCarouselPagerAdapter(VoiceInformationFragment voiceInformationFragment,List<ArticleBasicVo> carouselArticleBasicVoList){
		this(voiceInformationFragment);
	}
	
	public NewCarouselPagerAdapter(VoiceInformationFragment voiceInformationFragment){
		// getActivity is read once here, so the fragment should be attached to its activity when
		// the adapter is built.
		this.context = voiceInformationFragment.getActivity();
		this.voiceInformationFragment = voiceInformationFragment;
		initDisplayImageOptions();
	}
	
	private void initDisplayImageOptions(){
		// The same drawable serves as the placeholder for loading, failure and an empty URI.
		// Loaded images fade in over 300 ms.
		Drawable drawable = CommonUtil.getCourseDrawable(context);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(drawable)
		.showImageOnFail(drawable)
		.showImageForEmptyUri(drawable)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}
	
	/**
	 * Starts a new clearing pass and, while logging is on, resizes mark to the current item count
	 * before the pager rebinds.
	 */
	@Override
	public void notifyDataSetChanged(){
		dataChanged = true;
		updateCount = 0;
		if(PRINT_LOG){
			mark = new boolean[this.getCount()];
		}
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = new ImageView(context);
			holder.imageView = (ImageView)convertView;
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The count is of getView calls, not of distinct positions. With three items, the third
		// bind after a notify ends the pass, and each of those binds clears the old bitmap first.
		if(dataChanged){
			updateCount++;
			holder.imageView.setImageBitmap(null);
			if(updateCount == this.getCount()){
				dataChanged = false;
			}
		}
		
		ArticleBasicVo articleBasicVo = getElement(position);
		
		String imgUrl = articleBasicVo.getImgUrl();
		if(imgUrl != null){
			// The field may hold comma-separated URLs, and only the first is shown. For example,
			// "a,b" loads "a".
			String[] images = imgUrl.split(",");
			String url = images[0];
			ImageLoader.getInstance().displayImage(url, holder.imageView, options,null);
			// position indexes mark, which was sized by getCount at the last notify.
			if(PRINT_LOG&&(mark != null)){
				if(!mark[position]){
					Log.e("Voice", position + ":: " + url);
					mark[position] = true;
					boolean found = false;
					// Looks for any position not yet logged. When none is left, logging is
					// switched off.
					for(int i=0;i<mark.length;i++){
						if(!mark[i]){
							found = true;
							break;
						}
					}
					// stop logging once every position has been logged
					if(!found){
						PRINT_LOG = false;
					}
				}
			}
		}
		
		// A new listener is set on every bind, so a recycled view opens the article it currently
		// shows.
		convertView.setOnClickListener(new ArticleDetailOnClickListener(articleBasicVo));
		
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView imageView;
	}
	
	//成员内部类
	private class ArticleDetailOnClickListener implements View.OnClickListener {
		private ArticleBasicVo articleBasicVo = null;

		public ArticleDetailOnClickListener(ArticleBasicVo articleBasicVo) {
			this.articleBasicVo = articleBasicVo;
		}

		@Override
		public void onClick(View v) {
			voiceInformationFragment.gotoArticleDetail(articleBasicVo);
		}

	}
}
