/*
 * Builds and drives a tabbed content block: a title row with an icon, a horizontally scrolling
 * strip of tab labels kept in step with a ViewPager, and an empty-data panel. The constructor
 * inflates or adopts the root and looks up the child views. Callers then call initTab to build the
 * tabs and register the page listener, and setViewPagerAdapter to attach an adapter, which must be
 * an ActiveAdapter because the listener casts to it. Tab clicks and page swipes share
 * mTabOldPosition, which survives clear and is restored when a new adapter is set.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.adapter.ActiveAdapter;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActiveView implements View.OnClickListener {
	View root, fl_container, rl_question,ll_cagerate_bar;
	HorizontalScrollView hsv_view;
	LinearLayout hsv_content, item_content_layout;
	ViewPager pager;
	ImageButton order;
	Context context;
	TextView titleView;
	ImageView moreView, tvIcon,iv_publish;
	/**
	 * Only setItemCount changes this, and it resizes the container to match.
	 */
	int mItemCount = 3;// 默认保留3条项
	/**
	 * Index of the tab whose underline is shown; it persists across initTab, clear and
	 * setViewPagerAdapter.
	 */
	int mTabOldPosition;
	/**
	 * Pixel width of every tab label, set by initTab and also used as the scroll step per page.
	 */
	int mTabItemWidth;

	/**
	 * Static and built once, so every ActiveView shows the same bitmap object.
	 */
	private static Bitmap publish_icon;
	ImageView no_more_data_img;
	TextView no_more_data_tv;
	View no_more_data_panel;
	DisplayImageOptions options;

	public ActiveView(Context context) {
		this.context = context;
		root = View.inflate(context,
				ResUtil.getResofR(context).getLayout("active_view"), null);
		initViews();
	}

	public ActiveView(View root) {
		this.root = root;
		this.context = root.getContext();
		initViews();
	}

	//发布图标
	public static Bitmap getPushlishIcon(Context context) {
		// The first caller's context fixes the size; later calls return the cached bitmap even
		// when given other contexts.
		if (publish_icon == null) {
			int size = CommonUtil.dip2px(context, 26);
			publish_icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			ColorMatrix color = new ColorMatrix();
			// Scales red, green and blue to 20% and leaves alpha unchanged, so the icon keeps its
			// shape but is drawn much darker.
			color.setScale(0.2f, 0.2f, 0.2f, 1f);
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
					color);
			paint.setColorFilter(colorFilter);
			Rect dest = new Rect(0,0,size, size);
			Bitmap src = BitmapFactory.decodeResource(context.getResources(),
					ResUtil.getResofR(context).getDrawable("icon_publish"));
			Canvas canvas = new Canvas(publish_icon);
			// 绘图背景设置为透明
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// 把当前位图画到画布上
			canvas.drawBitmap(src, null, dest, paint);
			// The decoded source is only needed for this one draw, so it is recycled and only the
			// 26dp copy is kept.
			src.recycle();
		}
		return publish_icon;

	}

	public Context getContext() {
		return context;
	}

	private void initViews() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(ResUtil.getResofR(context).getDrawable("service_default_icon"))
				.showImageOnFail(ResUtil.getResofR(context).getDrawable("service_default_icon"))
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ResUtil res = ResUtil.getResofR(context);
		fl_container = root.findViewById(res.getId("fl_container"));
		hsv_view = (HorizontalScrollView) root.findViewById(res
				.getId("hsv_view"));
		hsv_content = (LinearLayout) root.findViewById(res
				.getId("hsv_content"));
		pager = (ViewPager) root.findViewById(res.getId("pager"));
		item_content_layout = (LinearLayout) root.findViewById(res
				.getId("item_content_layout"));
		titleView = (TextView) root.findViewById(res.getId("tv_title"));
		moreView = (ImageView) root.findViewById(res.getId("iv_more"));
		ll_cagerate_bar  =  root.findViewById(res.getId("ll_cagerate_bar"));
		tvIcon = (ImageView) root.findViewById(ResUtil.getResofR(context).getId("tv_icon"));
		order = (ImageButton) root.findViewById(res.getId("btn_order"));
		rl_question = root.findViewById(res.getId("rl_question"));
        //发布
		iv_publish = (ImageView)root.findViewById(res.getId("iv_publish"));
		iv_publish.setImageBitmap(getPushlishIcon(context));
		TextView publishBtn = (TextView)root.findViewById(res.getId("tv_middle"));	
		String btntitle = "我要提问";
		// The button label depends on the configured city; only WEIHAI gets the alternative text.
		if(AppConfig.CURRENT_CITY==(AppConfig.CITYLIST.WEIHAI)){
			btntitle = "我也来发表";
		}
		publishBtn.setText(btntitle);
		no_more_data_img = (ImageView) root.findViewById(res.getId("no_more_data_img"));
		no_more_data_tv = (TextView) root.findViewById(res.getId("no_more_data_tv"));
		no_more_data_panel = root.findViewById(res.getId("no_more_data_panel"));
		//设置空数据时的图标透明度
		no_more_data_img.setAlpha(0.7f);
	}

	/**
	 * 设置默认最多显示条目项数
	 * 
	 * @param count
	 */
	public void setItemCount(int count) {
		// Zero, negative or unchanged counts are ignored, so the layout is touched only on a real
		// change.
		if (count <= 0 || mItemCount == count) {
			return;
		}
		mItemCount = count;
		ViewGroup.LayoutParams params = fl_container.getLayoutParams();
		// Each row takes 67dp, so a count of 4 gives a 268dp-high container.
		params.height = CommonUtil.dip2px(context, count * 67);
		fl_container.invalidate();
	}

	public int getItemCount() {
		return mItemCount;
	}

	public ImageView getMoreView() {
		return moreView;
	}

	public ImageButton getOrderView() {
		return order;
	}

	public View getQuestionView() {
		return rl_question;
	}

	public void hideCagerateBar() {
		ll_cagerate_bar.setVisibility(View.GONE);
	}

	public void setIcon(String imgUrl) {
	 // A null or empty path hides the icon view. A non-empty path is appended straight after the
	 // image server base and image/get, so "/a.png" becomes that prefix followed by "/a.png".
	 if (imgUrl != null&&!imgUrl.isEmpty()) {
			String url =ServerConfig.PRODUCTION_HTTP_IMG_SERVER
					+ "image/get"+imgUrl;
			 ImageLoader.getInstance()
		     .displayImage(url, tvIcon, options);
		} else {
			tvIcon.setVisibility(View.GONE);
		}
	}

	public void initTab(String[] tabNames, int tabCount, int selectColor,
			int normalColor) {
		// Splits the window width, less 30dp, evenly across the tabs. With a 1080px window, 30dp
		// at 90px and 3 tabs, each tab is 330px wide.
		mTabItemWidth = (CommonUtil.getWindowWidth(context) - CommonUtil
				.dip2px(context, 30)) / tabCount;
		final boolean logined = (AccountsDbAdapter.getInstance(context)
				.getActiveAccount() != null);
		// Keeps the remembered tab in range when the new set has fewer names; a previous index of
		// 5 with 3 names becomes 2.
		if (mTabOldPosition > (tabNames.length - 1)) {
			mTabOldPosition = tabNames.length - 1;
		}
		// Login state is captured once here, so the empty-text choice below does not follow later
		// logins or logouts. The userId, by contrast, is read on each selection.
		final boolean z = logined;
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the selected tab about one tab from the left edge. Page 2 with 330px tabs
				// scrolls to 330; for page 0 the target is negative and the scroll view stays at
				// the start.
				hsv_view.smoothScrollTo((position - 1) * mTabItemWidth, 0);
				View viewSelected = hsv_content.getChildAt(position);
				View tabline = viewSelected.findViewById(ResUtil.getResofR(
						context).getId("tab_line"));
				if (tabline != null) {
					tabline.setVisibility(View.VISIBLE);
				}
				View viewOld = hsv_content.getChildAt(mTabOldPosition);
				// Skipping this step when the old and new positions match keeps a reselected tab
				// underlined.
				if (viewOld != null && mTabOldPosition != position) {
					View viewl = viewOld.findViewById(ResUtil.getResofR(
							context).getId("tab_line"));
					if (viewl != null) {
						viewl.setVisibility(View.INVISIBLE);
					}
				}
				mTabOldPosition = position;
				// 在位置选中监听处理统计逻辑
				ActiveAdapter adapter = (ActiveAdapter) pager.getAdapter();
				// The empty panel stays hidden until the page's data has loaded, then shows only
				// if that page has no children.
				if (!adapter.isLoaded(position)) {
					setNomorePanelVisible(false);
				} else {
					setNomorePanelVisible((adapter.getChildCount(position) == 0)
							&& true);//当点击不同的频道的情况
				}

				// 登录用户在趣频道时设置空数据提示文案
				if (!adapter.isNews && z) {
					// Applies only to a logged-in user on a non-news adapter: the first page gets
					// its own prompt and every other page a shared one.
					String text = "空空一片啊，赶紧来开荒吧...";
					if (position == 0) {
						text = "有困惑别憋着，让大家来帮你";
					}
					no_more_data_tv.setText(text);
				}

				// 友盟微海统计
				String cityId = SpUtils.getStringToSp(context, "selected_city_code");
				String userId = "";
				UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
				if (userModel != null) {
					userId = userModel.getmUserid();
				}
				String m_id = null;
				// News and non-news adapters report under different module ids and action names,
				// with the selected item's channel title as the clicked name. The context must
				// also be a BaseActivity, because the same title is passed to it for statistics
				// naming.
				if (adapter.isNews) {
					m_id = "m0101";
				} else {
					m_id = "m0102";// 趣
				}
				String action = adapter.isNews ? "clk_news_cata" : "clk_qu";
				String clk_name = adapter.getItem(position).channelTitle;
				StatisticProxy.getInstance().onEvent(context, m_id, cityId, CommonUtil.getVersion(context),
						action, clk_name, "", userId);
				
				//Umeng键值
				((BaseActivity)context).setYouMengTongJiName(adapter.getItem(position).channelTitle);
			}
		};
		pager.setOnPageChangeListener(listener);
		hsv_content.removeAllViews();
		// Each label is a fresh tab_main_item whose id is set to its index, so onClick can map a
		// clicked view straight to a page.
		for (int i = 0; i < tabNames.length; i++) {
			final String name = tabNames[i];
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					context).inflate(
					ResUtil.getResofR(context).getLayout("tab_main_item"),
					null);
			TextView view = (TextView) layout.findViewById(ResUtil.getResofR(
					context).getId("tabname"));
			view.setText(name);
			View lineview = layout.findViewById(ResUtil.getResofR(context)
					.getId("tab_line"));
			if (i == mTabOldPosition) {
				lineview.setVisibility(View.VISIBLE);
			}
			layout.setId(i);
			layout.setOnClickListener(this);
			// Each tab is added at the computed width with a height of -1, which is MATCH_PARENT.
			hsv_content.addView(layout, mTabItemWidth, -1);

		}
	}

	public void setNormoreData(int img_id, String text) {
		no_more_data_img.setImageResource(img_id);
		no_more_data_tv.setText(text);
	}

	public void setViewPagerAdapter(PagerAdapter adapter) {
		pager.setAdapter(adapter);
		// Restores the remembered tab, so a new adapter opens on the same page as before.
		pager.setCurrentItem(mTabOldPosition);
	}

	public void setNomorePanelVisible(boolean visible) {
		if (no_more_data_panel != null) {
			// Hiding uses INVISIBLE rather than GONE, so the panel keeps its space in the layout.
			no_more_data_panel.setVisibility(visible ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	public void clear() {
		// Removes the tabs and the adapter but keeps mTabOldPosition for the next setup.
		hsv_content.removeAllViews();
		pager.setAdapter(null);
	}

	public ViewPager getViewPager() {
		return pager;
	}

	public void setTitle(String title) {
		titleView.setText(title);
		// Only an empty string hides the content layout; null and non-empty titles leave it as it
		// is, and nothing here shows it again.
		if (title != null && title.isEmpty()) {
			item_content_layout.setVisibility(View.GONE);
		}
	}

	public View getRoot() {
		return root;
	}

	@Override
	public void onClick(View v) {
		// Only RelativeLayout views, which are the tab roots built in initTab, are handled; their
		// ids are page indexes.
		if (v instanceof RelativeLayout) {
			pager.setCurrentItem(v.getId());
		}
	}
	
}
