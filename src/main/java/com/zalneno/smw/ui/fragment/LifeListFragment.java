/*
 * Shows a pull-to-refresh list of service groups under an auto-advancing ad carousel header. The
 * list is filled first from JSON cached in shared preferences, then from two network requests
 * issued back to back. Each response is parsed and turned into a success or failure message for
 * mHandler, which updates the carousel or the list adapter. The flags isAdResponseOk and
 * isServiceResponseOk act as a join: the loading animation is hidden and the pull-to-refresh
 * finished only once both requests have reported. The carousel header is removed when no ads come
 * back and re-added when ads arrive, with headViewRemoved tracking which state the list is in.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.RecommADListResponse.AdItem;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.proxy.ServiceProxy.ServiceCallback;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter;
import com.zalneno.smw.ui.adapter.GovernmentListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LifeListFragment extends BaseFragment implements OnClickListener {

	/**
	 * When true, a java.util.Timer posts GET_REFRESH_IMAGE every tick. When false,
	 * initCarouselView posts the first delayed message, and the handler reposts it only while
	 * timerCanceled is false.
	 */
	private static final boolean USE_TIMER_REFRESH = GovernmentListFragment.USE_TIMER_REFRESH;

	/**
	 * Holds the last raw ad JSON received from the network. onCreateView reads it so the carousel
	 * can show before any request returns.
	 */
	public static final String LIFE_CAROUSEL_LIST_KEY = "life_carousel_list_key";

	/**
	 * Holds the last non-empty raw service-group JSON from the network, read back in onCreateView
	 * the same way.
	 */
	public static final String LIFE_SERVICE_LIST_KEY = "life_service_list_key";

	private View mView;

	private Context mContext;

	private PullToRefreshListView mRefreshListView;

	private ListView mListView;

	private GovernmentListAdapter mAdapter;

	public TextView tvTitle;

	private CircleCarouselPagerAdapter carouselPagerAdapter = null;

	private Gson gson = new Gson();

	private List<RecommADListResponse.AdItem> carouselList = new ArrayList<RecommADListResponse.AdItem>();

	/**
	 * Stays null until parseServiceList sees a non-empty group list. The GET_SERVICE_LIST_SUCCESS
	 * handler then passes it to the adapter.
	 */
	private List<QueryServiceGroupResponse.GroupResponse> grouplList = null;

	private CarouselViewHolder carouselViewHolder = new CarouselViewHolder();

	private ImageView no_more_data_img;

	private TextView no_more_data_tv;

	private LinearLayout no_more_data_panel;

	/**
	 * Seconds between carousel advances; multiplied by 1000 it gives 5000 ms for both the timer
	 * period and the handler delay.
	 */
	private final int carouselInterval = 5;

	private static final int GET_AD_LIST_SUCCESS = 1001;

	private static final int GET_AD_LIST_FAIL = 1002;

	private static final int GET_SERVICE_LIST_SUCCESS = 1003;

	private static final int GET_SERVICE_LIST_FAIL = 1004;

	private static final int GET_REFRESH_IMAGE = 1005;

	private String title;

	/**
	 * Join flag: cleared when the ad request is sent and set once its success or failure message
	 * is handled.
	 */
	private boolean isAdResponseOk = false;

	/**
	 * Same join flag for the service request; the loading state ends only when this and
	 * isAdResponseOk are both true.
	 */
	private boolean isServiceResponseOk = false;

	public NumButton btn_topleft;

	public NumButton btn_topright;

	public NumButton btn_topright2;

	private LayoutInflater mInflater;

	private View mHeadView;

	private RelativeLayout top_title;

	/**
	 * True while mHeadView is not attached to mListView, so a later ad success knows it must
	 * re-add the header.
	 */
	private boolean headViewRemoved;

	protected CircleView mCircleView;

	private DisplayMetrics dm = null;

	private int screenWidth;

	private int screenheight;

	private LinearLayout pageLoading;

	private Timer timer;

	/**
	 * True means no timer is running, which lets startAD create one. GET_REFRESH_IMAGE ticks are
	 * also ignored while it is true.
	 */
	private boolean timerCanceled = true;

	// recycled indicator dots
	private List<ImageView> viewCaches = new ArrayList<ImageView>();
	/**
	 * Dot bitmap drawn by initPointImages for the selected carousel page.
	 */
	private Bitmap white_image;
	/**
	 * Translucent dot bitmap for every unselected page.
	 */
	private Bitmap gray_image;
	/**
	 * One LayoutParams instance shared by every indicator dot; its margins and gravity are set in
	 * initPointImages.
	 */
	private LayoutParams point_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	/**
	 * With nothing cached, the header is attached up front, and the view either shows the spinning
	 * CircleView (online) or the empty panel (offline). With a cache, the header is attached only
	 * if cached ads exist, and the cached lists are shown at once. Both requests start whenever
	 * the network is reported available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before initCarouselView, which calls setSelectedPoint; later setupPoints calls
		// also rely on the bitmaps and margins built here.
		initPointImages();
		mInflater = inflater;
		headViewRemoved = false;
		// mContext is set in onAttach, which runs before this method, so the ResUtil lookups below
		// have a context.
		mView = inflater.inflate(ResUtil.getResofR(mContext).getLayout("my_life_service_list_layout"),
				container, false);

		// The screen size must be known before initCarouselView sizes the header and before
		// getTopAdListData picks a resolution code.
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenheight = dm.heightPixels;

		top_title = (RelativeLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("layout_top"));
		top_title.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("top_bar_background"));
		mAdapter = createListAdapter();
		no_more_data_panel = (LinearLayout) mView
				.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
		no_more_data_img = (ImageView) mView.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_img"));
		no_more_data_tv = (TextView) mView.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_tv"));
		mRefreshListView = (PullToRefreshListView) mView
				.findViewById(ResUtil.getResofR(mContext).getId("pull_refresh_list"));
		mRefreshListView.setAdapter(mAdapter);

		mListView = mRefreshListView.getRefreshableView();
		pageLoading = (LinearLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mCircleView = new CircleView(mContext,
				ResUtil.getResofR(mContext).getDrawable(AppConfig.localrefresh));
		mCircleView.setLayoutParams(params);
		pageLoading.addView(mCircleView);
		
		String adjson = SpUtils.getStringToSp(mContext, LIFE_CAROUSEL_LIST_KEY);
		String servicejson = SpUtils.getStringToSp(mContext, LIFE_SERVICE_LIST_KEY);
		
		boolean networkStatus = ((AppContext) getActivity().getApplicationContext())
				.getNetworkAvailable();
		
		// Built in every branch so mHeadView is never null when the handler later adds or removes
		// it.
		mHeadView = initCarouselView();
		if (adjson.isEmpty() && servicejson.isEmpty()) {
			mListView.addHeaderView(mHeadView, null, true);
			if (adjson.isEmpty() && servicejson.isEmpty()) {
				// nothing cached: show the loading animation while online
				if (networkStatus) {
					// The list is hidden, not removed, so the handler can show it again once both
					// responses are in.
					mRefreshListView.setVisibility(View.INVISIBLE);
					no_more_data_panel.setVisibility(View.INVISIBLE);
					pageLoading.setVisibility(View.VISIBLE);
					if (mCircleView != null) {
						mCircleView.startRender();
					}
				} else {
					no_more_data_panel.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if(!adjson.isEmpty()){
				mListView.addHeaderView(mHeadView, null, true);
				parseADList(adjson, false);
			} else {
				// Marks the header as absent so the first ad success with items adds it back.
				headViewRemoved = true;
			}
			// The ad side counts as reported here, so a cached service list can end the loading
			// state through its success message. Both network calls below clear the flags again.
			isAdResponseOk = true;
			if(!servicejson.isEmpty()){
				// networkresponse is false so the cached JSON is not written back to preferences.
				parseServiceList(servicejson, false);
			}
		}

		mRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When offline, the pull gesture is completed at once and no request is
						// made.
						if (isNetwrokAvaiable() == false) {
							mRefreshListView.onRefreshComplete();
							return;
						}
						getTopAdListData();
						getServiceListData();
					}

				});

		if (networkStatus) {
			getTopAdListData();
			getServiceListData();
		}
		return mView;
	}

	/**
	 * Receives results from the parse methods and ticks from the carousel timer. Each result case
	 * sets its join flag before checking whether both requests are done.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_AD_LIST_SUCCESS: {
				isAdResponseOk = true;
				// An empty ad list detaches the header so the service list starts at the top.
				if (carouselList.isEmpty()) {
					if (mHeadView != null && mListView != null) {
						mListView.removeHeaderView(mHeadView);
						headViewRemoved = true;
					}
				} else {
					// On older platform versions ListView only accepts headers added before
					// setAdapter, so the adapter is set again after re-adding the header.
					if (mListView != null && headViewRemoved == true) {
						mListView.addHeaderView(mHeadView, null, true);
						mListView.setAdapter(mAdapter);
						headViewRemoved = false;
					}
					// Creates a pager adapter only if none exists yet; initCarouselView normally
					// creates one already.
					if (carouselPagerAdapter == null) {
						carouselPagerAdapter = new CircleCarouselPagerAdapter(
								LifeListFragment.this);
						carouselViewHolder.carouselViewPager
								.setAdapter(carouselPagerAdapter);
					}
					carouselPagerAdapter.setElements(carouselList);
					// Runs before notifyDataSetChanged so the dot count matches the new page
					// count.
					setupPoints(carouselList.size());
					carouselPagerAdapter.notifyDataSetChanged();
					carouselViewHolder.carouselViewPager.setCurrentItem(1);
					// The caption starts with the first ad's title; onPageSelected updates it
					// later as pages change.
					String title = carouselList.get(0).adTitle;
					if (title != null)
						carouselViewHolder.carouselTitleTextView
								.setText(title);
					makeTitleAreaVisibility(title);
				}
				if (isAdResponseOk && isServiceResponseOk) {
					if (pageLoading != null) {
						if(mCircleView != null){
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					}
					mRefreshListView.onRefreshComplete();
				}
			}
				break;
			case GET_AD_LIST_FAIL: {
				isAdResponseOk = true;
				// The header is removed only if one is attached; the failure still counts toward
				// the join.
				if (mListView.getHeaderViewsCount() > 0) {
					mListView.removeHeaderView(mHeadView);
					headViewRemoved = true;
					mAdapter.notifyDataSetChanged();
				}
				if (isAdResponseOk && isServiceResponseOk) {
					if (pageLoading != null) {
						if(mCircleView != null){
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					}
					mRefreshListView.onRefreshComplete();
				}
			}
				break;
			case GET_SERVICE_LIST_SUCCESS: {
				isServiceResponseOk = true;
				// The adapter receives the same list object that parseServiceList stored.
				mAdapter.setGroupList(grouplList);
				mAdapter.notifyDataSetChanged();
				no_more_data_panel.setVisibility(View.INVISIBLE);
				if (isAdResponseOk && isServiceResponseOk) {
					if (pageLoading != null) {
						if(mCircleView != null){
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					}
					mRefreshListView.onRefreshComplete();
				}
			}
				break;
			case GET_SERVICE_LIST_FAIL: {
				isServiceResponseOk = true;
				if (isAdResponseOk && isServiceResponseOk) {
					if (pageLoading != null) {
						if(mCircleView != null){
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					}
					mRefreshListView.onRefreshComplete();
				}
			}
				break;
			// Ignored after cancelAD has run or before the pager and adapter exist.
			case GET_REFRESH_IMAGE: {
				// advance the carousel to the next page
				if (!timerCanceled && carouselViewHolder.carouselViewPager != null && carouselPagerAdapter != null) {
					int index = carouselViewHolder.carouselViewPager.getCurrentItem();
					int count = carouselPagerAdapter.getCount();
					if (count > 1) {
						// Wraps to the first page, e.g. at index 3 with count 4 it moves to 0;
						// with a single page nothing moves.
						index = (index + 1) % count;
						carouselViewHolder.carouselViewPager.setCurrentItem(index);
					}
					// In handler-driven mode this case reposts itself to keep advancing.
					if (!USE_TIMER_REFRESH) {
						mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE,
								1000 * carouselInterval);
					}
				}
			}
				break;
			}
		}
	};

	/**
	 * The title is stored so findView can apply it if the view does not exist yet; otherwise the
	 * text updates at once.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	/**
	 * Resets the pager adapter, then logs a page view with the active account id (empty when no
	 * account) and the selected city code. It finishes by restarting the carousel.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (carouselPagerAdapter != null) {
			carouselPagerAdapter.reset();
		}
		String user_id = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity())
				.getActiveAccount();
		if (userModel != null) {
			user_id = userModel.getmUserid();
		}
		String city_id = SpUtils.getStringToSp(getActivity(),
				"selected_city_code");
		Long time = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(),
				"m03", city_id,
				CommonUtil.getVersion(getActivity()), "", user_id, "\u751f\u6d3b\u670d\u52a1",
				"LifeListFragment", time);
		startAD();
	}

	// start the carousel timer
	public void startAD() {
		// A new timer is created only when none is running. The first tick comes after 5000 ms and
		// then every 5000 ms. The task runs on the timer's own thread, so it only posts to the
		// handler.
		if (USE_TIMER_REFRESH && timerCanceled) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(GET_REFRESH_IMAGE);
				}
			}, 1000 * carouselInterval, 1000 * carouselInterval);
			timerCanceled = false;
		}
	}

	// stop the carousel timer
	public void cancelAD() {
		// A cancelled java.util.Timer cannot be rescheduled, which is why startAD always builds a
		// new one.
		if (USE_TIMER_REFRESH && !timerCanceled) {
			timer.cancel();
			timerCanceled = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops auto-advance while the fragment is not in front; onResume restarts it.
		cancelAD();
	}

	/**
	 * Draws two circles of the same size, 8 dp converted to pixels, into square bitmaps: one
	 * opaque white and one white at alpha 102 of 255.
	 */
	private void initPointImages() {
		int point_size = CommonUtil.dip2px(mContext, 8);
		white_image = Bitmap.createBitmap(point_size, point_size,
				Config.ARGB_8888);
		gray_image = Bitmap.createBitmap(point_size, point_size,
				Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		Canvas canvas = new Canvas();
		canvas.setBitmap(white_image);
		canvas.drawCircle(point_size / 2, point_size / 2, point_size / 2, paint);
		// The alpha is lowered only after the white circle is drawn, so just the second bitmap is
		// translucent.
		paint.setAlpha(102);
		canvas.setBitmap(gray_image);

		canvas.drawCircle(point_size / 2, point_size / 2, point_size / 2, paint);
		int point_margin_size = CommonUtil.dip2px(mContext, 5);
		// Each dot gets 5 dp on its left, right and bottom, with no top margin.
		point_params.setMargins(point_margin_size, 0, point_margin_size,
				point_margin_size);
		point_params.gravity = Gravity.BOTTOM;
	}

	/**
	 * Maps the screen size to a resolution code for the ad request. For example, 720x1280 falls in
	 * width ≤ 768 and gives "2", while 640x960 has width ≤ 640 and height > 690 and gives "1".
	 */
	private void getTopAdListData() {
		isAdResponseOk = false;
		String cityCode = SpUtils.getStringToSp(getActivity(),
				"selected_city_code");
		// map the screen size to the server's resolution code
		String resolution = "0";
		if (screenWidth <= 640) {
			if (screenheight <= 690) {
				resolution = "0";
			} else {
				resolution = "1";
			}

		} else if (screenWidth <= 768) {
			resolution = "2";
		} else if (screenWidth <= 1080) {
			resolution = "3";
		} else if (screenWidth > 1080) {
			resolution = "4";
		}
		ServiceProxy.getInstance(getActivity()).getChannelAdList(cityCode, "3",
				resolution, new ServiceCallback() {

					@Override
					public void onSuccess(String returnjson) {
						// A null body on success is treated the same as a failed request.
						if (returnjson != null) {
							parseADList(returnjson, true);
						} else {
							mHandler.obtainMessage(GET_AD_LIST_FAIL)
									.sendToTarget();
						}
					}

					@Override
					public void onFailed(int statuCode) {
						mHandler.obtainMessage(GET_AD_LIST_FAIL)
								.sendToTarget();
					}

				});
	}

	/**
	 * Has no body here; callers pass the current ad title each time the caption changes.
	 */
	void makeTitleAreaVisibility(String title) {
	}

	/**
	 * Clears the service join flag, then requests the service groups for the selected city code.
	 */
	private void getServiceListData() {
		isServiceResponseOk = false;
		String cityCode = SpUtils.getStringToSp(getActivity(),
				"selected_city_code");
		ServiceProxy.getInstance(getActivity()).getServiceList("3", cityCode,
				new ServiceCallback() {

					@Override
					public void onSuccess(String returnjson) {
						// As with ads, a null body counts as failure.
						if (returnjson != null) {
							parseServiceList(returnjson, true);
						} else {
							mHandler.obtainMessage(GET_SERVICE_LIST_FAIL)
									.sendToTarget();
						}
					}

					@Override
					public void onFailed(int statuCode) {
						mHandler.obtainMessage(GET_SERVICE_LIST_FAIL)
								.sendToTarget();
					}

				});
	}

	/**
	 * A JsonParseException is swallowed and leaves response null, which is reported as failure.
	 * Only network JSON is cached, and it is cached before trimming. At most six ads are kept,
	 * e.g. nine returned gives six pages.
	 */
	private void parseADList(String returnjson, boolean networkresponse) {
		RecommADListResponse response = null;
		try {
			response = gson.fromJson(returnjson,
					RecommADListResponse.class);
		} catch (JsonParseException e) {
		}
		if (response == null || response.body == null) {
			mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
			return;
		}
		if (response != null) {
			List<AdItem> list = response.body;
			if (list != null) {
				if(networkresponse){
					SpUtils.putValueToSp(mContext, LIFE_CAROUSEL_LIST_KEY, returnjson);
				}
				carouselList.clear();
				int add_count = Math.min(6, list.size());
				for (int i = 0; i < add_count; i++) {
					carouselList.add(list.get(i));
				}
				// The message is handled later on the handler, so the page-count text set below is
				// already in place when the header refreshes.
				mHandler.obtainMessage(GET_AD_LIST_SUCCESS).sendToTarget();
				// An empty ad list clears the ad cache, so the next launch does not attach the
				// header from stale data.
				if(carouselList.isEmpty()){
					SpUtils.remove(mContext, LIFE_CAROUSEL_LIST_KEY);
				}else{
					setTotalPageTitleSize(carouselList.size());
				}
			}
		}
	}

	/**
	 * Pads single digits to two, e.g. 6 shows "06" and 12 shows "12".
	 */
	void setTotalPageTitleSize(int pagesize) {
		boolean add_zero = pagesize < 10;
		carouselViewHolder.totalpageTitleTextView.setText((add_zero ? "0" : "")
				+ Integer.toString(pagesize));
	}

	/**
	 * An empty group list is reported as failure and is not cached. The adapter therefore keeps
	 * whatever groups it showed before.
	 */
	private void parseServiceList(String returnjson, boolean networkresponse) {
		QueryServiceGroupResponse response = null;
		try {
			response = gson.fromJson(returnjson,
					QueryServiceGroupResponse.class);
		} catch (JsonParseException e) {
		}
		if (response == null || response.body == null) {
			mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
			return;
		}
		if (response != null) {
			List<GroupResponse> list = response.body;
			if (list != null) {
				if (list.size() > 0) {
					if(networkresponse){
						SpUtils.putValueToSp(mContext, LIFE_SERVICE_LIST_KEY, returnjson);
					}
					grouplList = list;
					mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS)
							.sendToTarget();
				} else {
					mHandler.obtainMessage(GET_SERVICE_LIST_FAIL)
							.sendToTarget();
				}
			}
		}
	}

	/**
	 * Detaches the adapter from the list; any exception thrown here is ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mRefreshListView.setAdapter(null);
		} catch (Exception e) {

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores the activity as mContext, which every ResUtil lookup and view construction in
		// this fragment uses.
		mContext = activity;
	}

	/**
	 * Adjusts the number of dots to match count. Surplus dots are removed from the end into
	 * viewCaches, and missing ones are taken back from the cache, last in first out, or created
	 * new. For example, six dots with count 4 removes indexes 5 and 4. All new dots start gray;
	 * the stored selection is then re-highlighted if it is in range.
	 */
	private void setupPoints(int count) {
		LinearLayout ll_layout = carouselViewHolder.ll_points;
		int child_count = ll_layout.getChildCount();
		if (child_count > count) {
			while (child_count > count) {
				child_count--;
				View child_view=ll_layout.getChildAt(child_count);
				if(child_view != null){
					ll_layout.removeView(child_view);
					viewCaches.add((ImageView) child_view);
				}
			}
		} else if (child_count < count) {
			int add_count = count - child_count;
			for (int i = 0; i < add_count; i++) {
				ImageView imgView = null;
				if(viewCaches.size() > 0){
					imgView = viewCaches.remove(viewCaches.size() - 1);
				}else{
					imgView = new ImageView(mContext);
				}
				imgView.setImageBitmap(gray_image);
				ll_layout.addView(imgView);
				imgView.setLayoutParams(point_params);
			}
		}
		int selected = carouselViewHolder.selected;
		if (selected < 0 || selected >= count) {
			return;
		}
		((ImageView) ll_layout.getChildAt(selected))
				.setImageBitmap(white_image);
	}

	/**
	 * Highlights the indicator dot at the given position.
	 */
	void setSelectedPoint(int selected) {
		// Grays the previously selected dot and whitens the new one, skipping either if no such
		// child exists. Either way, the index is stored so setupPoints can restore it later.
		if (carouselViewHolder.selected >= 0) {
			View child = carouselViewHolder.ll_points
					.getChildAt(carouselViewHolder.selected);
			if (child != null) {
				((ImageView) child).setImageBitmap(gray_image);
			}
		}
		View current = carouselViewHolder.ll_points.getChildAt(selected);
		if (current != null) {
			((ImageView) current).setImageBitmap(white_image);
		}
		carouselViewHolder.selected = selected;
	}

	/**
	 * The header height is 0.3125 of the screen width, e.g. 1080 px gives 337. setSelectedPoint(0)
	 * runs before any dots exist, so it only records index 0 for setupPoints to highlight later.
	 */
	private View initCarouselView() {
		View view = mInflater.inflate(
				ResUtil.getResofR(mContext).getLayout("voice_information_list_item1"), null);
		carouselViewHolder.ad_head_view = view
				.findViewById(ResUtil.getResofR(mContext).getId("ad_head_view"));
		android.view.ViewGroup.LayoutParams para;
		para = carouselViewHolder.ad_head_view.getLayoutParams();
		int itemheight = (int) (screenWidth * 0.3125f);
		para.height = itemheight;
		para.width = screenWidth;
		carouselViewHolder.ad_head_view.setLayoutParams(para);
		carouselViewHolder.carouselViewPager = (CircleViewPager) view
				.findViewById(ResUtil.getResofR(mContext).getId("circle_carousle_info_vp"));
		carouselViewHolder.carouselTitleTextView = (TextView) view
				.findViewById(ResUtil.getResofR(mContext).getId("carousle_title_tv"));
		carouselViewHolder.curPageTextView = (TextView) view
				.findViewById(ResUtil.getResofR(mContext).getId("cur_page_tv"));
		carouselViewHolder.totalpageTitleTextView = (TextView) view
				.findViewById(ResUtil.getResofR(mContext).getId("total_page_tv"));
		carouselViewHolder.title_area = view
				.findViewById(ResUtil.getResofR(mContext).getId("ll_title_area"));
		carouselViewHolder.ll_points = ((LinearLayout) view
				.findViewById(ResUtil.getResofR(mContext).getId("ll_points")));
		carouselPagerAdapter = new CircleCarouselPagerAdapter(
				LifeListFragment.this);
		carouselViewHolder.carouselViewPager
				.setAdapter(carouselPagerAdapter);
		carouselViewHolder.carouselViewPager.setCurrentItem(0);
		setSelectedPoint(0);
		// Shows "01" until a parsed ad list sets the real count.
		setTotalPageTitleSize(1);
		carouselViewHolder.carouselViewPager
				.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float offset, int offsetPixels) {
					}

					@Override
					public void onPageSelected(int pos) {

						// The caption follows the adapter element at pos, while the dot index
						// comes from the pager's getFixPosition.
						AdItem articleBasicVo = carouselPagerAdapter
								.getElement(pos);
						setupPoints(carouselList.size());
						carouselViewHolder.carouselTitleTextView
								.setText(articleBasicVo.adTitle);
						setSelectedPoint(carouselViewHolder.carouselViewPager
								.getFixPosition());
						makeTitleAreaVisibility(articleBasicVo.adTitle);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Dragging stops auto-advance so the timer does not move the page under
						// the user's finger; returning to idle starts it again.
						if (state == ViewPager.SCROLL_STATE_DRAGGING) {
							cancelAD();
						} else if (state == ViewPager.SCROLL_STATE_IDLE) {
							startAD();
						}
					}
				});

		carouselViewHolder.carouselViewPager.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				System.out.println("setOnClickListener,v="+v.getClass());
			} 
			
		});
		// In handler-driven mode this posts the first tick; later ticks come from the handler
		// itself.
		if (!USE_TIMER_REFRESH) {
			mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE,
					1000 * carouselInterval);
		}
		return view;
	}

	/**
	 * Holds the carousel header's views and the selected dot index.
	 */
	private class CarouselViewHolder {
		private CircleViewPager carouselViewPager = null;

		private TextView carouselTitleTextView = null;

		private TextView curPageTextView = null;

		private TextView totalpageTitleTextView = null;

		private LinearLayout ll_points = null;

		private View ad_head_view = null;

		private View title_area = null;

		/**
		 * -1 means no dot has been selected yet; setSelectedPoint and setupPoints both check for
		 * it.
		 */
		private int selected = -1;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuItemIndex = item.getItemId();
		return false;
	}

	/**
	 * Protected so a subclass can supply another adapter; "m03" is the same page code logged in
	 * onResume.
	 */
	protected GovernmentListAdapter createListAdapter() {
		return new GovernmentListAdapter(this, "m03");
	}

	/**
	 * Buttons are matched by object identity. Each opens a new fragment in fragment_container and
	 * puts it on the back stack. commitAllowingStateLoss avoids an exception when called after
	 * state is saved, at the cost of the change possibly being lost.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == btn_topright2) {
			SearchFragment moreServieFragment = new SearchFragment();
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("SearchServieFragment");
			ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"),
					moreServieFragment);
			ft.commitAllowingStateLoss();
		} else if (v == btn_topright) {
			MoreServieFragment moreServieFragment = new MoreServieFragment("3");
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("MoreServieFragment");
			ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"),
					moreServieFragment);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Falls back to a fixed default title when setTitle has not supplied one. The search icon is
	 * placed left of btn_topright2's text and the more-services icon right of btn_topright's.
	 */
	@Override
	protected void findView() {
		tvTitle = (TextView) mView.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		if (TextUtils.isEmpty(title)) {
			title = "\u751f\u6d3b\u670d\u52a1";
		}
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.WHITE);
		btn_topleft = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setVisibility(View.GONE);
		btn_topright = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setText(null);
		btn_topright.setVisibility(View.VISIBLE);
		int search_icon = ResUtil.getResofR(mContext).getDrawable("search_icon_wwhite");
		int more_service = ResUtil.getResofR(mContext).getDrawable("search_more_service");
		btn_topright.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				more_service, 0);
		btn_topright2 = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topright2"));
		btn_topright2.setVisibility(View.VISIBLE);
		btn_topright2.setText(null);
		btn_topright2.setCompoundDrawablesWithIntrinsicBounds(search_icon,
				0, 0, 0);
	}

	@Override
	protected void setListener() {
		// The left button gets this listener only when hosted by MainActivity.
		if (getActivity() instanceof MainActivity) {
			btn_topleft.setOnClickListener(this);
		}
		btn_topright.setOnClickListener(this);
		btn_topright2.setOnClickListener(this);
	}

	@Override
	public String getUmsAgentPageName() {
		return "\u57ce\u5e02\u5217\u8868";
	}

	/**
	 * Returns false so the key event is not consumed here.
	 */
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
