/*
 * Feeds a ViewPager with one full-width image page per advertisement item, loading each picture
 * asynchronously through the shared ImageLoader with display options built once in the
 * constructor. Tapping a page logs a click event tagged by the type of host fragment and then
 * opens the ad's link. A flag shared by every page's listener lets only one tap through until
 * reset() re-arms it, and cancel() stops the pending image load of the most recently created page.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.RecommADListResponse.AdItem;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.GovernmentListFragment;
import com.zalneno.smw.ui.fragment.LifeListFragment;
import com.zalneno.smw.ui.fragment.PaymengListFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CarouselPagerAdapter extends PagerAdapter {
	
	private Context context = null;
    private BaseFragment currentFragment = null;
	private DisplayImageOptions options = null;
	/**
	 * Holds only the last ImageView created by instantiateItem, so cancel() reaches that single
	 * page's load and none of the earlier ones.
	 */
	private ImageView currentTask;
	private List<AdItem> carouselArticleBasicVoList = null;
	/**
	 * Click guard shared by all pages: a tap that proceeds sets it false, and every later tap is
	 * ignored until reset() sets it back to true.
	 */
	private boolean allowToNextView = true;
	
	public CarouselPagerAdapter(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
		// The context comes from the fragment's activity, so the adapter must be built while the
		// fragment is attached, because image options and the click handlers both need it.
		context = currentFragment.getActivity();
		initDisplayImageOptions();
	}
	
	public CarouselPagerAdapter(BaseFragment currentFragment, List<AdItem> carouselArticleBasicVoList) {
		this(currentFragment);
		this.setCarouselArticleBasicVoList(carouselArticleBasicVoList);
	}

	public void reset(){
		allowToNextView = true;
	}
	
	/**
	 * The same placeholder drawable is used for an empty URI, while loading and on failure.
	 * RGB_565 uses two bytes per pixel instead of four, at the cost of transparency.
	 */
	private void initDisplayImageOptions(){
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("com_loading_new_165"))
		.showImageOnLoading(ResUtil.getResofR(context).getDrawable("com_loading_new_165"))
		.showImageOnFail(ResUtil.getResofR(context).getDrawable("com_loading_new_165"))
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	public List<AdItem> getCarouselArticleBasicVoList() {
		return carouselArticleBasicVoList;
	}

	public void setCarouselArticleBasicVoList(List<AdItem> carouselArticleBasicVoList) {
		this.carouselArticleBasicVoList = carouselArticleBasicVoList;
	}

	@Override
	public int getCount() {
		return carouselArticleBasicVoList != null ? carouselArticleBasicVoList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key object.
		return view == object;
	}
	
	@Override
    public void destroyItem(View container, int position, Object object) {
		if(object!=null&& object instanceof View){
			((ViewPager) container).removeView((View) object);
		}
	}
	
	public void cancel() {
		if(currentTask != null) {
			ImageLoader.getInstance().cancelDisplayTask(currentTask);
		}
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		ImageView view = null;
		if((carouselArticleBasicVoList != null) && (!carouselArticleBasicVoList.isEmpty())){
			
			if(view == null){
				view=new ImageView(context);
			}
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// The modulo wraps the position onto the list; with 3 items, position 4 selects item
			// 1.
			final AdItem adItem = carouselArticleBasicVoList.get(position % carouselArticleBasicVoList.size());
			// only the first of several comma-separated image urls is shown
			String remoteImgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + adItem.imgUrl;
			// The prefix is joined before splitting, so for imgUrl "/a.jpg,/b.jpg" the result is
			// the server base + "image/get/a.jpg".
			String[] remoteImgUrlArr = remoteImgUrl.split(",");
			remoteImgUrl = remoteImgUrlArr[0];
			ImageLoader.getInstance().displayImage(remoteImgUrl, view, options, null);
			currentTask = view;
			view.setOnClickListener(new AdItemOnClickListener(adItem));
			((ViewPager) container).addView(view);
		}
		
	    return view;
	}
	
	private class AdItemOnClickListener implements View.OnClickListener {
		
		private AdItem adItem = null;
		
		public AdItemOnClickListener(AdItem adItem){
			this.adItem = adItem;
		}
		
		@Override
		public void onClick(View view) {
			if(allowToNextView) {
				if(CommonUtil.isNotNull(adItem.adUrl)){
					allowToNextView = false;
					String username = "";
					UserModel activeAccount = AccountsDbAdapter.getInstance(context).getActiveAccount();
					if(activeAccount!=null){
						// Stays the empty string when no account is active, and is still sent with
						// the event.
						username = activeAccount.getmUserid();
					}
					String cityId = SpUtils.getStringToSp(context,"selected_city_code");
					String cat = "";
					// Each matching fragment type overwrites cat. When none matches, cat stays
					// empty and no statistic is sent, but the ad still opens.
					if ( currentFragment instanceof LifeListFragment ) {
						cat = "m03";
					}
					if ( currentFragment instanceof GovernmentListFragment ) {
						cat = "m02";
					}
					if ( currentFragment instanceof PaymengListFragment ) {
						cat = "m04";
					}
					if(!cat.isEmpty()){
						StatisticProxy.getInstance().onEvent(context, cat, cityId, CommonUtil.getVersion(context), "clk_advert", adItem.adTitle, "", username);
					}
					toCityServiceDetailFragment("详情",adItem.adUrl);
				}
			}
		}
		
	}

	private void toCityServiceDetailFragment(String title, String url) {
	}
}
