/*
 * Shows a bill-payment screen: a pull-to-refresh list of service groups with an optional ad
 * carousel as the list header. Cached JSON from shared preferences is shown first, and both lists
 * are then fetched from the network. Network and parse results are posted to one Handler, which
 * updates the views on the main thread. Two flags, one per request, keep the full-page loading
 * spinner up until both the ad and the service requests have ended, whether they succeeded or
 * failed. The carousel advances every five seconds, either from a Timer or from a self-reposting
 * Handler message, and that timer is stopped on pause and while the user drags.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.ServiceProxy;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PaymengListFragment extends BaseFragment implements View.OnClickListener{
	
	
	
	
	
	
	
	/**
	 * Handler message codes: 1001 to 1004 report the outcome of the ad and service requests, and
	 * 1005 asks the carousel to advance one page.
	 */
	private static final int GET_AD_LIST_SUCCESS = 1001;
	/**
	 * Shared-preference key holding the raw ad JSON from the last good network response, read back
	 * in onCreateView for an instant first display.
	 */
	public static final String PAYMENT_CAROUSEL_LIST_KEY = "payment_carousel_list_key";
	private static final int GET_AD_LIST_FAIL = 1002;
	private static final int GET_SERVICE_LIST_SUCCESS = 1003;
	private static final int GET_SERVICE_LIST_FAIL = 1004;
	public static final String PAYMENT_SERVICE_LIST_KEY = "payment_service_list_key";
	private PullToRefreshListView mRefreshListView;
	private GovernmentListAdapter mAdapter;
	private CircleCarouselPagerAdapter carouselPagerAdapter = null;
	private Gson gson = new Gson();
	private List<RecommADListResponse.AdItem> carouselList = new ArrayList<RecommADListResponse.AdItem>();
	private List<QueryServiceGroupResponse.GroupResponse> grouplList = null;
	private CarouselViewHolder carouselViewHolder = new CarouselViewHolder();
	/**
	 * True while the carousel header is not attached to the list, so the handler knows whether to
	 * add it back when ads arrive.
	 */
	private boolean headViewRemoved;
	private static final int GET_REFRESH_IMAGE = 1005;
	/**
	 * Picks how the carousel advances: when true, a java.util.Timer posts GET_REFRESH_IMAGE; when
	 * false, the handler re-posts that message to itself.
	 */
	private static final boolean USE_TIMER_REFRESH = GovernmentListFragment.USE_TIMER_REFRESH;
	/**
	 * Carousel period in seconds; it is multiplied by 1000 wherever it is used as a delay.
	 */
	private final int carouselInterval = 5;
	private Timer timer;
	private ListView mListView;
	private LinearLayout pageLoading,no_more_data_panel;
	protected CircleView mCircleView;
	/**
	 * Each flag is reset to false when its request starts and set to true by either the success or
	 * the failure message. The loading spinner is hidden only once both are true.
	 */
	private boolean isAdResponseOk = false,isServiceResponseOk = false;
	private View mHeadView;
	private Context mContext;
	/**
	 * Starts true so that the first startAD call creates a timer. It also blocks a second timer
	 * while one is running.
	 */
	private boolean timerCanceled = true;
	private LayoutInflater mInflater;
	private DisplayMetrics dm;
	private int screenWidth;
	private int screenheight;
	/**
	 * Pool of indicator dots removed by setupPoints, reused before any new ImageView is created.
	 */
	private List<ImageView> viewCaches = new ArrayList<ImageView>();
	/**
	 * Layout shared by every indicator dot; its margins and bottom gravity are set in
	 * initPointImages.
	 */
	private LinearLayout.LayoutParams point_params = 
			new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private Bitmap white_image;
	private Bitmap gray_image;
	private View mView;
	public TextView tvTitle;
	private String title;
	public NumButton btn_topleft,btn_topright;
	public TextView location_name;
	private RelativeLayout top_title;

	/**
	 * Relies on onAttach having set mContext, which every ResUtil lookup here uses.
	 * initCarouselView must run after mInflater and screenWidth are set, because it uses both.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		initPointImages();
		mInflater = inflater;
		headViewRemoved = false;
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		mView = inflater.inflate(ResUtil.getResofR(mContext).getLayout("my_pay_service_list_layout"), container, false);
		top_title = (RelativeLayout)mView.findViewById(ResUtil.getResofR(mContext).getId("layout_top"));
		top_title.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("top_bar_background"));
		no_more_data_panel = (LinearLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
		mAdapter = createListAdapter();
		no_more_data_panel = (LinearLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
		mRefreshListView = (PullToRefreshListView)mView.findViewById(ResUtil.getResofR(mContext).getId("pull_refresh_list"));
		mRefreshListView.setAdapter(mAdapter);
		mListView = mRefreshListView.getRefreshableView();
		pageLoading = (LinearLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mCircleView = new CircleView(mContext,ResUtil.getResofR(mContext).getDrawable(AppConfig.localrefresh));
		mCircleView.setLayoutParams(params);
		pageLoading.addView(mCircleView);
		String adjson = SpUtils.getStringToSp(mContext,PAYMENT_CAROUSEL_LIST_KEY);
		String servicejson = SpUtils.getStringToSp(mContext,PAYMENT_SERVICE_LIST_KEY);
		boolean networkStatus = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
		mHeadView = initCarouselView();
		// Nothing cached: the header is attached up front. If the network is up, the list is
		// hidden behind the spinner; if it is down, the no-data panel is shown instead.
		if(adjson.isEmpty() && servicejson.isEmpty()){
			mListView.addHeaderView(mHeadView, null, true);
			if(adjson.isEmpty() && servicejson.isEmpty()){
				if(networkStatus){
					mRefreshListView.setVisibility(View.INVISIBLE);
					no_more_data_panel.setVisibility(View.INVISIBLE);
					pageLoading.setVisibility(View.VISIBLE);
					if(mCircleView != null){
						mCircleView.startRender();
					}
				}else{
					no_more_data_panel.setVisibility(View.VISIBLE);
				}
			}
		}else{
			// Something is cached: the header is attached only when ad JSON exists. Parsing with
			// networkresponse=false posts the same handler messages but does not rewrite the
			// cache.
			if(!adjson.isEmpty()){
				mListView.addHeaderView(mHeadView, null, true);
				parseADList(adjson,false);
			}else{
				headViewRemoved = true;
			}
			// Marks the ad side done, so a cached service list can finish the loading state on its
			// own; getTopAdListData clears this flag again when it runs.
			isAdResponseOk = true;
			if(!servicejson.isEmpty()){
				parseServiceList(servicejson,false);
			}
		}
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network the pull gesture is ended at once, because no response would
				// arrive to call onRefreshComplete.
				if (!isNetwrokAvaiable()) {
					mRefreshListView.onRefreshComplete();
					return;
				}
				getTopAdListData();
				getServiceListData();
			}
		});
		
		if(networkStatus){
			getTopAdListData();
			getServiceListData();
		}
		
		return mView;
	}

	/**
	 * Can be called before findView; the stored title is then applied there, otherwise the text
	 * view is updated at once.
	 */
	public void setTitle(String title){
		this.title = title;
		if(tvTitle!=null){
			tvTitle.setText(title);
		}
	}
	
	/**
	 * Reports a page view on each resume and restarts the carousel timer that onPause stopped.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (carouselPagerAdapter != null) {
			carouselPagerAdapter.reset();
		}
		// Stays empty when no account is active, so the page view is still recorded without a user
		// id.
		String userId = "";
		UserModel userModel=AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
	    if (userModel != null) {
	    	 userId=userModel.getmUserid();
	    }
	    String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
	    Long entryTime = System.currentTimeMillis();
	    StatisticProxy.getInstance().onPageViews(getActivity(), "m04", cityId, CommonUtil.getVersion(getActivity()), "", userId, "账单支付", "PaymengListFragment",entryTime);
	    startAD();
	}
	
	/**
	 * The timer thread cannot touch views, so it only posts GET_REFRESH_IMAGE to mHandler. The
	 * first tick comes 5000 ms after scheduling and the rest every 5000 ms after that.
	 */
	public void startAD(){
		if(USE_TIMER_REFRESH && timerCanceled){
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(GET_REFRESH_IMAGE);
				}
			}, carouselInterval*1000, carouselInterval*1000);
			timerCanceled = false;
		}
	}
	
	/**
	 * A cancelled java.util.Timer cannot be reused, so startAD always builds a new one after this.
	 */
	public void cancelAD(){
		if(USE_TIMER_REFRESH && !timerCanceled){
			timer.cancel();
			timerCanceled = true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		cancelAD();
	}
	
	/**
	 * Builds the two indicator bitmaps, each a circle 8 dp across. The selected dot is opaque
	 * white. The other dot is white at alpha 255*2/5 = 102, about 40 percent.
	 */
	private void initPointImages(){
		int size = CommonUtil.dip2px(mContext, 8);
		white_image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		gray_image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		Canvas canvas = new Canvas();
		canvas.setBitmap(white_image);
		canvas.drawCircle(size/2,size/2,size/2, paint);
		int transparent40PrecentWhite = 255*2/5;
		paint.setAlpha(transparent40PrecentWhite);
		canvas.setBitmap(gray_image);
		canvas.drawCircle(size/2,size/2,size/2, paint);
		int margin = CommonUtil.dip2px(mContext, 5);
		point_params.setMargins(margin, 0, margin, margin);
		point_params.gravity = Gravity.BOTTOM;
	}
	
	/**
	 * Chooses a resolution bucket from the screen size. For example, a 720-pixel-wide screen gives
	 * "2", a 1440-pixel-wide screen gives "4", and a 600x680 screen gives "0" while a 600x960
	 * screen gives "1".
	 */
	private void getTopAdListData(){
		isAdResponseOk = false;
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		String resolution = "0";
		if(screenWidth <= 640){
			if(screenheight <= 690){
				resolution = "0";
			}else{
				resolution = "1";
			}
		}else if(screenWidth <= 768){
			resolution = "2";
		}else if(screenWidth <= 1080){
			resolution = "3";
		}else if(screenWidth > 1080){
			resolution = "4";
		}
		// Both callbacks end by posting a message, so isAdResponseOk is always set again and the
		// spinner cannot wait forever on this request.
		ServiceProxy.getInstance(getActivity()).getChannelAdList(cityId,"4",resolution, new ServiceProxy.ServiceCallback() {
			
			@Override
			public void onSuccess(String returnjson) {
				if(returnjson != null){
					parseADList(returnjson,true);
				}else{
					mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
				}
			}
			
			@Override
			public void onFailed(int status) {
				mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
			}
		});
	}
	
	/**
	 * Same pattern as the ad request: clear the flag, fetch for the selected city, and report
	 * through the handler.
	 */
	private void getServiceListData(){
		isServiceResponseOk = false;
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		ServiceProxy.getInstance(getActivity()).getServiceList("4",cityId, new ServiceProxy.ServiceCallback() {
			
			@Override
			public void onSuccess(String returnjson) {
				if(returnjson != null){
					parseServiceList(returnjson,true);
				}else{
					mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
				}
			}
			
			@Override
			public void onFailed(int status) {
				mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
			}
		});
	}
	
	/**
	 * A malformed JSON string makes gson throw, which is swallowed and leaves response null, so
	 * the failure message is sent. networkresponse is true only for fresh server data, which is
	 * the only data written back to the cache.
	 */
	private void parseADList(String returnjson,boolean networkresponse){
		RecommADListResponse response = null;
		try {
			response = gson.fromJson(returnjson,RecommADListResponse.class);
		} catch (JsonParseException e) {
		}
		if(response == null || response.body == null){
			mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
			return;
		}
		if(response != null){
			List<RecommADListResponse.AdItem> list = response.body;
			if(list != null){
				if(networkresponse){
					SpUtils.putValueToSp(mContext,PAYMENT_CAROUSEL_LIST_KEY, returnjson);
				}
				// Keeps at most the first six ads; for example, a ten-item body fills carouselList
				// with items 0 to 5.
				carouselList.clear();
				int size = Math.min(6, list.size());
				for(int i=0;i<size;i++){
					carouselList.add(list.get(i));
				}
				// An empty body is still reported as success; the handler then removes the header,
				// and the cache entry is dropped so the next start does not attach the header.
				mHandler.obtainMessage(GET_AD_LIST_SUCCESS).sendToTarget();
				if(carouselList.isEmpty()){
					SpUtils.remove(mContext,PAYMENT_CAROUSEL_LIST_KEY);
				}else{
					setTotalPageTitleSize(carouselList.size());
				}
			}
		}
	}
	
	/**
	 * Pads single-digit counts with a zero, so 6 shows as "06" while 12 shows as "12".
	 */
	void setTotalPageTitleSize(int size){
		boolean needZero = size < 10;
		carouselViewHolder.totalpageTitleTextView.setText(
				(needZero ? "0" : "") + Integer.toString(size));
	}
	
	/**
	 * Only a non-empty group list counts as success and is cached. An empty body is reported as a
	 * failure, so the previously shown groups remain.
	 */
	private void parseServiceList(String returnjson,boolean networkresponse){
		QueryServiceGroupResponse response = null;
		try {
			response = gson.fromJson(returnjson,QueryServiceGroupResponse.class);
		} catch (JsonParseException e) {
		}
		if(response == null || response.body == null){
			mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
			return;
		}
		if(response != null){
			List<QueryServiceGroupResponse.GroupResponse> list = response.body;
			if(list != null){
				if(list.size()>0){
					if(networkresponse){
						SpUtils.putValueToSp(mContext,PAYMENT_SERVICE_LIST_KEY, returnjson);
					}
					grouplList = list;
					mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS).sendToTarget();
				}else{
					mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
				}
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mRefreshListView.setAdapter(null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Created on the thread that builds the fragment, so every view change below runs there even
	 * when the message was posted from a timer or network thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_AD_LIST_SUCCESS:
				isAdResponseOk = true;
				// No ads: the header is dropped from the list. Ads present: the header is restored
				// if it was dropped, and the list is given its adapter again so it rebuilds with
				// the header.
				if(carouselList.isEmpty()){
					if(mHeadView != null && mListView != null){
						mListView.removeHeaderView(mHeadView);
						headViewRemoved = true;
					}
				}else{
					if(mListView != null && headViewRemoved){
						mListView.addHeaderView(mHeadView, null, true);
						mListView.setAdapter(mAdapter);
						headViewRemoved = false;
					}
					
					// The dots are resized to the new ad count before notifyDataSetChanged, so the
					// page listener that follows finds matching indicator children.
					if (carouselPagerAdapter == null) {
						carouselPagerAdapter = new CircleCarouselPagerAdapter(PaymengListFragment.this);
						carouselViewHolder.carouselViewPager.setAdapter(carouselPagerAdapter);
					}
					carouselPagerAdapter.setElements(carouselList);
					setupPoints(carouselList.size());
					carouselPagerAdapter.notifyDataSetChanged();
					carouselViewHolder.carouselViewPager.setCurrentItem(1);
					final String title = carouselList.get(0).adTitle;
					if (title != null) {
						carouselViewHolder.carouselTitleTextView.setText(title);
					}
					makeTitleAreaVisibility(title);
				}
				// Reached only after the other request has also ended. The spinner is stopped and
				// hidden, the list is shown, and any running pull-to-refresh is closed.
				if(isAdResponseOk && isServiceResponseOk){
					if(pageLoading != null){
						if(mCircleView != null){
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					}
					mRefreshListView.onRefreshComplete();
				}
				break;
				
			case GET_SERVICE_LIST_SUCCESS:
				isServiceResponseOk = true;
				mAdapter.setGroupList(grouplList);
				mAdapter.notifyDataSetChanged();
				no_more_data_panel.setVisibility(View.INVISIBLE);
				if(isAdResponseOk && isServiceResponseOk){
					if(pageLoading != null){
						if(mCircleView != null){
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					}
					mRefreshListView.onRefreshComplete();
				}
				break;
			case GET_AD_LIST_FAIL:
				// A failed or unreadable ad response still counts as finished. The header is
				// removed only if one is attached, so a repeated failure does nothing more.
				isAdResponseOk = true;
				if(mListView.getHeaderViewsCount() > 0){
					mListView.removeHeaderView(mHeadView);
					headViewRemoved = true;
					mAdapter.notifyDataSetChanged();
				}
				if(isAdResponseOk && isServiceResponseOk){
					if(pageLoading != null){
						if(mCircleView != null){
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					}
					mRefreshListView.onRefreshComplete();
				}
				break;
			// A failed service request keeps whatever groups the adapter already holds and only
			// releases its half of the loading gate.
			case GET_SERVICE_LIST_FAIL:
				isServiceResponseOk = true;
				if(isAdResponseOk && isServiceResponseOk){
					if(pageLoading != null){
						if(mCircleView != null){
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					}
					mRefreshListView.onRefreshComplete();
				}
				break;
			// Advances one page with wrap-around; for example, with a count of 8, page 7 goes to
			// 0. A single page is never moved.
			case GET_REFRESH_IMAGE:
				if (!timerCanceled
						&& carouselViewHolder.carouselViewPager != null
						&& carouselPagerAdapter != null) {
					int currentitem = carouselViewHolder.carouselViewPager
							.getCurrentItem();
					int count = carouselPagerAdapter.getCount();
					if (count > 1) {
						currentitem = (currentitem + 1) % count;
						carouselViewHolder.carouselViewPager.setCurrentItem(
								currentitem);
					}

					// In Handler mode the message re-posts itself every 5000 ms. The chain stops
					// once timerCanceled is true, because the repost sits inside the check.
					if (!USE_TIMER_REFRESH) {
						mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE,
								carouselInterval * 1000);
					}
				}

				break;
			
			}
		};
	};
	

	/**
	 * The attached activity is kept as the context for every resource lookup, and onCreateView
	 * depends on it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}
	
	void makeTitleAreaVisibility(String title){
	}
	
	private class CarouselViewHolder {
		private ViewPager carouselViewPager = null;
		private TextView carouselTitleTextView = null;
		private TextView curPageTextView = null;
		private TextView totalpageTitleTextView = null;
		private LinearLayout ll_points = null;
		private View ad_head_view = null;
		private View title_area = null;
		private int selected = -1;
	}
	
	/**
	 * Makes the dot row hold exactly count children. For example, with five dots and count 3, the
	 * last two are moved into viewCaches; with three dots and count 5, two are taken from the pool
	 * or created, all gray. The stored selection is then made white again if it is still in range.
	 */
	private void setupPoints(int count) {
		LinearLayout container = carouselViewHolder.ll_points;
		int child_count = container.getChildCount();
		if (child_count > count) {
			for (;child_count>count;) {
				View child = container.getChildAt(--child_count);
				if (child != null) {
					container.removeView(child);
					viewCaches.add((ImageView) child);
				}
			}
		} else if (child_count < count) {
			for (int i = 0; i < count - child_count; i++) {
				ImageView child;
				if (viewCaches.size() > 0) {
					child = viewCaches.remove(viewCaches.size() - 1);
				} else {
					
					child = new ImageView(mContext);
				}
				child.setImageBitmap(gray_image);
				container.addView(child);
				
				child.setLayoutParams(point_params );
			}
		}
		
		final int selected = carouselViewHolder.selected;
		if (selected >= 0 && selected < count) {
			ImageView child = (ImageView) container.getChildAt(selected);
			child.setImageBitmap(white_image);
		}
		
	}
	
	

	/**
	 * getChildAt returns null for an index with no dot, so this is safe before any dots exist. The
	 * index is recorded anyway, and setupPoints whitens it once enough dots are present.
	 */
	void setSelectedPoint(int index) {
		int pre_selected = carouselViewHolder.selected;
		if (pre_selected >= 0 ) {
			ImageView view = (ImageView) carouselViewHolder.ll_points.getChildAt(pre_selected);
			if (view != null) {
				view.setImageBitmap(gray_image);
			}
		}
		ImageView current = (ImageView) carouselViewHolder.ll_points.getChildAt(index);//in case count != index
		if (current != null) {
			current.setImageBitmap(white_image);
		}
		carouselViewHolder.selected = index;
	}
	
	/**
	 * Sizes the header to the full screen width with a height of 0.3125 times that width, so a
	 * 1080-pixel screen gives a header 337 pixels tall.
	 */
	private View initCarouselView() {
		View carouselView = mInflater.inflate(
				ResUtil.getResofR(mContext).getLayout("voice_information_list_item1"), null);
		carouselViewHolder.ad_head_view = carouselView.findViewById(ResUtil.getResofR(mContext).getId("ad_head_view"));
		ViewGroup.LayoutParams para = carouselViewHolder.ad_head_view.getLayoutParams();
		int itemheight = (int)(screenWidth*0.3125f);
		para.height = itemheight;
		para.width = screenWidth;
		carouselViewHolder.ad_head_view.setLayoutParams(para);
		carouselViewHolder.carouselViewPager = (ViewPager) carouselView
				.findViewById(ResUtil.getResofR(mContext).getId("circle_carousle_info_vp"));
		carouselViewHolder.carouselTitleTextView = (TextView) carouselView
				.findViewById(ResUtil.getResofR(mContext).getId("carousle_title_tv"));
		carouselViewHolder.curPageTextView = (TextView) carouselView
				.findViewById(ResUtil.getResofR(mContext).getId("cur_page_tv"));
		carouselViewHolder.totalpageTitleTextView = (TextView) carouselView
				.findViewById(ResUtil.getResofR(mContext).getId("total_page_tv"));
		carouselViewHolder.title_area = carouselView.findViewById(
				ResUtil.getResofR(mContext).getId("ll_title_area"));
		carouselViewHolder.ll_points = (LinearLayout) carouselView.findViewById(ResUtil.getResofR(mContext).getId("ll_points"));
		carouselPagerAdapter = new CircleCarouselPagerAdapter(this);
		carouselViewHolder.carouselViewPager.setAdapter(carouselPagerAdapter);
		carouselViewHolder.carouselViewPager.setCurrentItem(0);
		
		// No dots exist yet, so this only records index 0; the first setupPoints call turns dot 0
		// white.
		setSelectedPoint(0);
		setTotalPageTitleSize(1);
		carouselViewHolder.carouselViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					// The selected dot comes from CircleViewPager.getFixPosition rather than from
					// position, and the dot count is re-synced with carouselList first.
					@Override
					public void onPageSelected(int position) {
						RecommADListResponse.AdItem articleBasicVo = (RecommADListResponse.AdItem) carouselPagerAdapter
								.getElement(position);

						setupPoints(carouselList.size());
						setSelectedPoint(((CircleViewPager)(carouselViewHolder.carouselViewPager)).getFixPosition());
						makeTitleAreaVisibility(articleBasicVo.adTitle);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
                        // State 1 is a drag starting, so auto-advance is paused; state 0 is idle
                        // again, so the timer is restarted.
                        if(state==1){
                        	//开始滑动，取消定时
                        	cancelAD();
                        }else if(state == 0){
                        	//用户滑动完毕，开始定时
                        	startAD();
                        }
					}
				});
		carouselViewHolder.carouselViewPager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("setOnClickListener,v=" + v.getClass());
				
			}
		});
		// Starts the self-reposting chain used when the Timer mode is off.
		if (!USE_TIMER_REFRESH) {
			mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE,
					carouselInterval * 1000);
		}

		return carouselView;
	}
	
	/**
	 * Returns false so the context-menu event is not consumed here.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		item.getItemId();
		return false;
	}
	
	/**
	 * Protected so that a subclass can supply a different list adapter; the "m04" tag matches the
	 * page id used for statistics.
	 */
	protected GovernmentListAdapter createListAdapter(){
		return new GovernmentListAdapter(this,"m04");
	}
	
	/**
	 * Only the top-right button has an action: it replaces the container with a search screen and
	 * adds it to the back stack. commitAllowingStateLoss avoids an exception if the activity state
	 * was already saved.
	 */
	@Override
	public void onClick(View v) {
		
		 if (v == btn_topright) {

			 SearchFragment	moreServieFragment = new SearchFragment();
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("SearchServieFragment");
			ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"),
					moreServieFragment);
			ft.commitAllowingStateLoss();
		}
		
	}
	
	@Override
	public String getUmsAgentPageName() {
		return "城市列表";
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {

		return false;
	}

	/**
	 * Falls back to the default title when setTitle was never called with text, then sets up the
	 * bar: the left button is hidden and the right button shows only the search icon.
	 */
	@Override
	protected void findView() {
		tvTitle = (TextView) mView.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		if (TextUtils.isEmpty(title)) {
			title = "账单支付";
		}
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.WHITE);
		btn_topleft = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setVisibility(View.GONE);
		btn_topright = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setText(null);
		btn_topright.setVisibility(View.VISIBLE);
		int right = ResUtil.getResofR(mContext).getDrawable("search_icon_wwhite");
		btn_topright.setCompoundDrawablesWithIntrinsicBounds(0,0, right, 0);
		
	}

	/**
	 * The left button gets a listener only inside MainActivity; the right button always gets one.
	 */
	@Override
	protected void setListener() {
		if (getActivity() instanceof MainActivity) {
			btn_topleft.setOnClickListener(this);
		}
		btn_topright.setOnClickListener(this);
		
	}

	
}
