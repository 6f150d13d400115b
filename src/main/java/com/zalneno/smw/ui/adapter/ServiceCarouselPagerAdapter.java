/*
 * Feeds advertisement banners into a recycling pager, showing each one as a full-bleed image
 * loaded from the image server with a fade-in. A click on a banner with a link records a
 * statistics event whose category depends on the owning fragment's type, then swaps the activity's
 * fragment container for a detail fragment showing that link. The allowToNextView flag blocks any
 * further navigation after the first click until reset() is called. The owning fragment's activity
 * must be a FragmentActivity, because navigation casts the context to one.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.RecommADListResponse.AdItem;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.fragment.AdDetailFragment;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.GovernmentListFragment;
import com.zalneno.smw.ui.fragment.LifeListFragment;
import com.zalneno.smw.ui.fragment.PaymengListFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ServiceCarouselPagerAdapter extends RecyclingPagerAdapter {

	private Context context = null;
	private DisplayImageOptions options = null;
	private BaseFragment currentFragment = null;

	public ServiceCarouselPagerAdapter(BaseFragment fragment) {
		// The constructor keeps the fragment so the click handler can later pick a statistics
		// category from its type.
		this.initDisplayImageOptions();
		this.context = fragment.getActivity();
		this.currentFragment = fragment;
	}

	public ServiceCarouselPagerAdapter(BaseFragment fragment, List<AdItem> carouselArticleBasicVoList) {
		this(fragment);
		this.setCarouselArticleBasicVoList(carouselArticleBasicVoList);
	}

	private void initDisplayImageOptions() {
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(ResUtil.getResofR(context).getDrawable("com_loading_new_165"))
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(ResUtil.getResofR(context).getDrawable("load_image_default"))
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("load_image_default")).cacheInMemory(true).cacheOnDisk(true)
				// 设置 对指定Exif信息的图片进行旋转
				.considerExifParams(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 是否图片加载好后渐入的动画时间
				.displayer(new FadeInBitmapDisplayer(300))
				// 构建完成
				.build();
	}

	public void reset() {
		// Re-enables banner clicks after a navigation has set allowToNextView to false.
		this.allowToNextView = true;
	}

	public List<RecommADListResponse.AdItem> getCarouselArticleBasicVoList() {
		return carouselArticleBasicVoList;
	}

	/**
	 * Replaces the list reference only; notifyDataSetChanged is needed for the pager to pick up
	 * the new count.
	 */
	public void setCarouselArticleBasicVoList(List<AdItem> carouselArticleBasicVoList) {
		this.carouselArticleBasicVoList = carouselArticleBasicVoList;
	}

	@Override
	public int getCount() {
		return carouselArticleBasicVoList != null ? carouselArticleBasicVoList.size() : 0;// 返回轮播广告的数量
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// A new ImageView is created only when no recycled view is supplied; its holder is stored
		// as the tag so later binds can reuse it.
		if (view == null) {
			holder = new ViewHolder();
			ImageView imageView = new ImageView(this.context);
			view = imageView;
			holder.imageView = imageView;
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The modulo wraps any position back into the list, for example position 5 with 3 ads uses
		// index 2. Since getCount returns the list size, positions normally stay in range.
		AdItem adItem = carouselArticleBasicVoList.get(position % carouselArticleBasicVoList.size());

		// 图片路径赋值
		String imgUrl = adItem.imgUrl;
		// A null image path skips loading entirely, so no request is made for it.
		if (imgUrl != null) {
			String url = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + imgUrl;
			ImageLoader.getInstance().displayImage(url, holder.imageView, options, null);
		}
		view.setOnClickListener(new AdItemOnClickListener(adItem));
		return view;
	}

	/**
	 * 跳转到广告详情的Fragment
	 */
	private void toCityServiceDetailFragment(String title, String url) {
		AdDetailFragment rf = new AdDetailFragment(title, url, this);
		// The context is cast to FragmentActivity, so the adapter must be created from a fragment
		// hosted in one.
		FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
		// The transaction is added to the back stack, so Back returns to the list.
		ft.addToBackStack("citycontactsfragment");
		ft.replace(ResUtil.getResofR(context).getId("fragment_container"), rf);
		// Allowing state loss lets the commit go through even after the activity has saved its
		// state, instead of throwing, though the change may not survive a restore.
		ft.commitAllowingStateLoss();
	}

	private class AdItemOnClickListener implements View.OnClickListener {

		private AdItem adItem = null;

		public AdItemOnClickListener(AdItem adItem) {
			this.adItem = adItem;
		}

		@Override
		public void onClick(View v) {
			// Only the first click with a non-null ad URL proceeds; the flag is cleared at once so
			// repeated taps do nothing until reset().
			if (allowToNextView && CommonUtil.isNotNull(adItem.adUrl)) {
				allowToNextView = false;

				// Stays empty when no account is active, so the event is still sent without a user
				// id.
				String userId = "";
				UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
				if (userModel != null) {
					userId = userModel.getmUserid();
				}
				String cityId = SpUtils.getStringToSp(context, "selected_city_code");
				String cat = "";
				// The category depends on the owning fragment's type: life gives m03, government
				// gives m02 and payment gives m04. Any other fragment leaves cat empty, and no
				// event is recorded.
				if (currentFragment instanceof LifeListFragment) {
					cat = "m03";
				}
				if (currentFragment instanceof GovernmentListFragment) {
					cat = "m02";
				}
				if (currentFragment instanceof PaymengListFragment) {
					cat = "m04";
				}
				if (!cat.isEmpty())
					StatisticProxy.getInstance().onEvent(context, cat, cityId, CommonUtil.getVersion(context), "clk_advert", adItem.adTitle, "", userId);

				toCityServiceDetailFragment("详情", adItem.adUrl);
			}
		}
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * Source list for getCount and getView; while it is null, the pager has no pages.
	 */
	private List<RecommADListResponse.AdItem> carouselArticleBasicVoList = null;

	/**
	 * 防止重复点击的标识，reset() 后才允许再次跳转
	 */
	private boolean allowToNextView = true;

}
