/*
 * Supplies advertisement pages to a CircleViewPager, recycling one ImageView per page in getView
 * and fetching each ad through getElement. Images come from the shared ImageLoader with a
 * placeholder drawable and a fade-in, and refreshing the data also empties the loader's memory
 * cache. Tapping an ad that has a link logs a click event tagged by the hosting list fragment and
 * opens AdDetailFragment for that link. allowToNextView lets one such tap through until reset()
 * re-arms it.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.RecommADListResponse.AdItem;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.fragment.AdDetailFragment;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.GovernmentListFragment;
import com.zalneno.smw.ui.fragment.LifeListFragment;
import com.zalneno.smw.ui.fragment.PaymengListFragment;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class CircleCarouselPagerAdapter extends CircleViewPager.CirclePageAdapter<AdItem>{
	
	private Context context = null;
    private BaseFragment currentFragment = null;
	private DisplayImageOptions options = null;
	private ImageView currentTask;
	private boolean allowToNextView = true;
	
	/**
	 * context is set before initDisplayImageOptions runs, because that method needs it to fetch
	 * the placeholder drawable.
	 */
	public CircleCarouselPagerAdapter(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
		context = currentFragment.getActivity();
		initDisplayImageOptions();
	}
	
	public void reset(){
		allowToNextView = true;
	}
	
	/**
	 * resetViewBeforeLoading clears a recycled ImageView before its new image loads, so a reused
	 * page does not briefly show the previous ad.
	 */
	@SuppressWarnings("deprecation")
	private void initDisplayImageOptions(){
		Drawable bitmap = CommonUtil.getCourseDrawable(context);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(bitmap)
		.showImageOnLoading(bitmap)
		.showImageOnFail(bitmap)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Clears the memory cache of the shared ImageLoader singleton, so every image cached in
		// memory must be fetched again from disk or the network.
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	@Override
    public void destroyItem(View container, int position, Object object) {
		if(object!=null&& object instanceof View){
			((ViewPager) container).removeView((View) object);
		}
	}
	
	/**
	 * Cancels only the load recorded in currentTask.
	 */
	public void cancel() {
		if(currentTask != null) {
			ImageLoader.getInstance().cancelDisplayTask(currentTask);
		}
	}
	
	@Override
	public View getView(final int position, View convertView,
			ViewGroup container) {
		ImageView view = null;
		// The scale type is set only when the ImageView is created; recycled views keep it.
		if(convertView == null) {
			view=new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = view;
		} else {
			view = (ImageView) convertView;
		}
		final AdItem adItem = getElement(position);
		String remoteImgUrl = adItem.imgUrl;
		if(remoteImgUrl != null){
			Log.i("Gover","Adapter url = " + position + " : " + remoteImgUrl);
			// The relative path is appended to the image server base, so "/x.png" becomes
			// PRODUCTION_HTTP_IMG_SERVER + "image/get/x.png"; unlike CarouselPagerAdapter, the
			// value is not split on commas.
			remoteImgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + remoteImgUrl;
			ImageLoader.getInstance().displayImage(remoteImgUrl, view, options, null);
		}
		// A new listener is attached on every bind, so a recycled view always opens the ad now at
		// this position.
		convertView.setOnClickListener(new AdItemOnClickListener(adItem));
		return convertView;
	}
	
	private class AdItemOnClickListener implements View.OnClickListener {
		
		private AdItem adItem = null;
		
		public AdItemOnClickListener(AdItem adItem){
			this.adItem = adItem;
		}
		
		@Override
		public void onClick(View view) {
			if(allowToNextView) {
				if(CommonUtil.isNotNull(adItem.adUrl)) {
					// Cleared before navigating, so a second tap while the detail screen is
					// opening is ignored.
					allowToNextView = false;
					String username = "";
					UserModel activeAccount = AccountsDbAdapter.getInstance(context).getActiveAccount();
					if(activeAccount!=null){
						username = activeAccount.getmUserid();
					}
					String cityId = SpUtils.getStringToSp(context,"selected_city_code");
					String cat = "";
					// In this else-if chain the first matching fragment type picks the category;
					// if none matches, cat stays empty and the event is skipped.
					if ( currentFragment instanceof LifeListFragment ) {
						cat = "m03";
					}
					else if ( currentFragment instanceof GovernmentListFragment ) {
						cat = "m02";
					}
					else if ( currentFragment instanceof PaymengListFragment ) {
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
		// context must be a FragmentActivity whose layout holds a fragment_container view; the
		// adapter itself is passed to the new fragment.
		AdDetailFragment rf = new AdDetailFragment(title, url, this);
				FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
				ft.addToBackStack("citycontactsfragment");
				ft.replace(ResUtil.getResofR(context).getId("fragment_container"), rf);
				// commitAllowingStateLoss lets the transaction go through even after the activity
				// has saved its state, where commit() would throw IllegalStateException; the
				// replace may then be lost if the activity is restored.
				ft.commitAllowingStateLoss();
	}
}
