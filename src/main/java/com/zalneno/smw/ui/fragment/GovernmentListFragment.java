/*
 * Shows a pull-to-refresh list of service groups, with an ad carousel as the list header that
 * advances by itself. When the view is created, JSON cached in shared preferences is parsed so
 * content appears at once, and both lists are then requested through ServiceProxy if the network
 * is up. The parse methods post result codes to mHandler, which updates the adapters and views.
 * The two response flags let the loading panel and pull-to-refresh finish only after both requests
 * have answered. Between onResume and onPause a Timer posts an advance message every five seconds,
 * and a user drag pauses it.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.util.Log;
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
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.RecommADListResponse.AdItem;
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
import java.util.Vector;

public class GovernmentListFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Message codes handled by mHandler; the first four come from the parse methods and network
	 * callbacks, the last from the carousel timer.
	 */
	private static final int GET_AD_LIST_SUCCESS = 1001;
	private static final int GET_AD_LIST_FAIL = 1002;
	private static final int GET_SERVICE_LIST_SUCCESS =1003;
	private static final int GET_SERVICE_LIST_FAIL =1004;
	private static final int GET_REFRESH_IMAGE =1005;

	/**
	 * Shared-preferences keys holding the raw JSON of the last network response for each list,
	 * read back in onCreateView before any request is made.
	 */
	public static final String GOVERN_CAROUSEL_LIST_KEY = "govern_carousel_list_key";
	public static final String GOVERN_SERVICE_LIST_KEY = "govern_service_list_key";
	private CircleCarouselPagerAdapter carouselPagerAdapter = null;
	private PullToRefreshListView mRefreshListView;
	private Gson gson = new Gson();
	/**
	 * Filled only by parseADList, capped at six items, and handed to the pager adapter when the
	 * success message is handled.
	 */
	private List<AdItem> carouselList = new Vector<AdItem>();
	private List<GroupResponse> grouplList = new ArrayList<GroupResponse>();
	private GovernmentListAdapter mAdapter;
	private CarouselViewHolder carouselViewHolder = new CarouselViewHolder();
	public TextView location_name;
	/**
	 * Used as seconds; each use multiplies it by 1000 for Timer and Handler delays.
	 */
	private final int carouselInterval = 5; // second.
	protected CircleView mCircleView;
	private ProgressDialog pd;

	public NumButton btn_topright, btn_topleft;
	public NumButton btn_topright2;
	public TextView tvTitle;
	private View mView;
	private LinearLayout no_more_data_panel;
	private TextView no_more_data_tv;
	private ImageView no_more_data_img;
	private RelativeLayout top_title;
	private ListView mListView;
	private LinearLayout pageLoading;
	private View mHeadView;
	private LayoutInflater mInflater;
	private Context mContext;
	private DisplayMetrics dm;
	private int screenWidth;
	private int screenheight;
	private boolean headViewRemoved;  //判断listview是否删除广告头布局
	private Bitmap white_image,gray_image;
	private String title;
	/**
	 * Each flag is cleared when its request is sent and set when the handler receives its success
	 * or failure, so whichever message arrives second hides the loading panel and ends the
	 * refresh.
	 */
	private boolean isAdResponseOk = false;
	private boolean isServiceResponseOk = false;
	/**
	 * Constant switch: when true a java.util.Timer drives the carousel; when false the handler
	 * re-posts a delayed advance message to itself.
	 */
	static final boolean USE_TIMER_REFRESH = true;
	private Timer timer;
	/**
	 * True while no timer is scheduled. startAD and cancelAD check it so at most one timer runs,
	 * and an advance message still queued after cancel is ignored.
	 */
	private boolean timerCanceled = true;
	/**
	 * Point views removed by setupPoints wait here and are reused before any new ImageView is
	 * created.
	 */
	private List<ImageView> viewCaches = new ArrayList<ImageView>();;
	/**
	 * One params object shared by every indicator point; initPointImages sets its margins and
	 * gravity.
	 */
	private LinearLayout.LayoutParams point_params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	
	/**
	 * All view updates for posted results happen here, on the looper of the thread that created
	 * the fragment, because the network callbacks only post messages.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_AD_LIST_SUCCESS:
				isAdResponseOk=true;
				// An empty ad list drops the header so the services start at the top.
				// headViewRemoved records this so a later non-empty result adds the header again.
				if(carouselList.isEmpty() ){
					if(mHeadView!=null &&mListView!=null){
						mListView.removeHeaderView(mHeadView);						
						headViewRemoved=true;
					}
				}else{
					if(mListView!=null && headViewRemoved){
						// On older platform versions a header could only be added before
						// setAdapter, so the adapter is set again after adding it.
						mListView.addHeaderView(mHeadView,null, true);
						mListView.setAdapter(mAdapter);
						headViewRemoved=false;
					}		
					// Normally created in initCarouselView; this covers the case where it is still
					// null.
					if (carouselPagerAdapter==null) {
						carouselPagerAdapter = new CircleCarouselPagerAdapter(GovernmentListFragment.this);
						carouselViewHolder.carouselViewPager.setAdapter(carouselPagerAdapter);						
					}
					carouselPagerAdapter.setElements(carouselList);
					setupPoints(carouselList.size());
					carouselPagerAdapter.notifyDataSetChanged();
					Log.i("Gover", "carouselPagerAdapter = "+carouselPagerAdapter.getCount());

					// Two or more ads start on pager item 1, the same item initCarouselView
					// selects; a single ad uses item 0.
					carouselViewHolder.carouselViewPager.setCurrentItem(carouselList.size()<= 1?0:1);
					// Shows the first ad's title. A null title leaves the previous text in place.
					String title = carouselList.get(0).adTitle;
					if (title != null) {
						carouselViewHolder.carouselTitleTextView.setText(title);
					}
					makeTitleAreaVisibility(title);
				}
				if(isAdResponseOk&&isServiceResponseOk){
					if(pageLoading!=null){
						if (mCircleView!=null) {
							mCircleView.stopRender();		
						}					
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					}
					mRefreshListView.onRefreshComplete();					
				}
				break;
			// Reached on bad JSON, a null body, a null response or a network failure. Any header
			// is removed, so the list shows only services.
			case GET_AD_LIST_FAIL:
				isAdResponseOk=true;
				if(mListView.getHeaderViewsCount()>0){					
					mListView.removeHeaderView(mHeadView);					
					headViewRemoved=true;
					mAdapter.notifyDataSetChanged();
				}
				if(isAdResponseOk&&isServiceResponseOk){
					if(pageLoading!=null){
						if (mCircleView!=null) {
							mCircleView.stopRender();
						}						
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					} 
					mRefreshListView.onRefreshComplete();			
				}
				break;
			// grouplList is the same list object each time; parseServiceList clears and refills it
			// before posting this message.
			case GET_SERVICE_LIST_SUCCESS:
				isServiceResponseOk=true;
				mAdapter.setGroupList(grouplList);
				mAdapter.notifyDataSetChanged();
				// Hides the empty-state panel that onCreateView shows when it starts offline with
				// no cache.
				no_more_data_panel.setVisibility(View.INVISIBLE);
				if(isAdResponseOk&&isServiceResponseOk){	
					if(pageLoading!=null){
						if (mCircleView!=null) {
							mCircleView.stopRender();
						}						
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshListView.setVisibility(View.VISIBLE);
					}
					mRefreshListView.onRefreshComplete();					
				}
				hideProgressDialog();
				break;
			// Sent for a null response, an empty group list or a network failure. The adapter
			// keeps whatever groups it already had.
			case GET_SERVICE_LIST_FAIL:
				isServiceResponseOk=true;
				if(isAdResponseOk&&isServiceResponseOk){	
					if(pageLoading!=null){
						if (mCircleView!=null) {
							mCircleView.stopRender();
						}						
						pageLoading.setVisibility(View.INVISIBLE);		
						mRefreshListView.setVisibility(View.VISIBLE);									
					}
					mRefreshListView.onRefreshComplete();	
				}
				hideProgressDialog();
				break;

			case GET_REFRESH_IMAGE:
				// Ignores ticks that arrive after cancelAD, or before the pager and its adapter
				// exist.
				if (timerCanceled||
					carouselViewHolder.carouselViewPager == null||
	                    carouselPagerAdapter == null
                    ) {
                return;
            }

            int curPage = carouselViewHolder.carouselViewPager.getCurrentItem();
            int pageCount = carouselPagerAdapter.getCount();
            if (pageCount > 1) {
                // Wraps around: with 4 pages and current item 3, (3 + 1) % 4 = 0 goes back to the
                // first page. One page or none leaves the pager where it is.
                curPage = (curPage + 1) % pageCount;
                carouselViewHolder.carouselViewPager.setCurrentItem(curPage);
            }
            // In handler mode this message re-posts itself, so the loop keeps running without a
            // timer.
            if (!USE_TIMER_REFRESH) {
                mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE, carouselInterval * 1000);
            }
				
				break;

			default:
				break;
			}
		}		
	};

	private void hideProgressDialog() {
		if (pd!=null) {
			pd.dismiss();
		}
	}

	/**
	 * Order matters here: the point bitmaps and screen size must exist before initCarouselView
	 * builds the header, and mContext must already be set by onAttach, since every resource lookup
	 * needs it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initPointImages();
		mInflater = inflater;
		headViewRemoved=false;
		// Layouts, ids and drawables are looked up by name through ResUtil rather than through
		// generated R constants.
		mView = inflater.inflate(ResUtil.getResofR(mContext).getLayout("my_gov_service_list_layout"), container,false);
		// The display metrics are read once and kept when the view is created again. The width
		// sets the header height and the ad resolution bucket.
		if(dm==null){
			dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		screenWidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		top_title = (RelativeLayout) mView
				.findViewById(ResUtil.getResofR(mContext).getId("layout_top"));
		top_title.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("top_bar_background"));
		mAdapter = createListAdapter();
		no_more_data_panel=(LinearLayout)mView.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
		no_more_data_img=(ImageView)mView.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_img"));
		no_more_data_tv=(TextView)mView.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_tv"));
		mRefreshListView=(PullToRefreshListView)mView.findViewById(ResUtil.getResofR(mContext).getId("pull_refresh_list"));
		mRefreshListView.setAdapter(mAdapter);
		// Headers are added to the inner ListView that the pull-to-refresh wrapper holds.
		mListView = mRefreshListView.getRefreshableView();
		pageLoading = (LinearLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mCircleView = new CircleView(mContext ,ResUtil.getResofR(mContext).getDrawable(AppConfig.localrefresh));
		mCircleView.setLayoutParams(params);
		pageLoading.addView(mCircleView);
		// Both values are tested with isEmpty below, so the code relies on an absent entry coming
		// back as an empty, non-null string.
		String adjson=SpUtils.getStringToSp(mContext, GOVERN_CAROUSEL_LIST_KEY); 
		String servicejson=SpUtils.getStringToSp(mContext, GOVERN_SERVICE_LIST_KEY);
		boolean networkStatus = ((AppContext) getActivity()
				.getApplicationContext()).getNetworkAvailable();
		mHeadView = initCarouselView();
		// Without any cache, the header is added up front. A spinner is shown while the requests
		// run, or the empty panel if there is no network.
		if (adjson.isEmpty()&&servicejson.isEmpty()) { // no cache.
			mListView.addHeaderView(mHeadView,null, true);		
			if (adjson.isEmpty()&&servicejson.isEmpty()) {
				if (networkStatus) {
					mRefreshListView.setVisibility(View.INVISIBLE);
					no_more_data_panel.setVisibility(View.INVISIBLE);
					pageLoading.setVisibility(View.VISIBLE);
					if (mCircleView!=null) {
						mCircleView.startRender();
					}
				} else {
					no_more_data_panel.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// With a cache, the header is added only if ads were cached. headViewRemoved mirrors
			// that, so a later non-empty ad result can add it back.
			headViewRemoved = adjson.isEmpty();
			if (!adjson.isEmpty()) {
				mListView.addHeaderView(mHeadView,null, true);
				parseADList(adjson,false);
			}  
			// Marks the ad side as answered so that the cached service message alone can settle
			// the view. getTopAdListData below resets the flag when online.
			isAdResponseOk=true;
			if (!servicejson.isEmpty()) {
				parseServiceList(servicejson,false);
			}
		}	
		// Offline, a pull ends at once. Otherwise both lists are requested again, and the handler
		// ends the refresh once both have answered.
		mRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isNetwrokAvaiable()) {
					mRefreshListView.onRefreshComplete();
				} else{
					getTopAdListData();
					getServiceListData();
				}
			}
		});
		// When online, both requests run on every view creation, whether or not cached data was
		// shown.
		if (networkStatus) {
			getTopAdListData();
			getServiceListData();
		} 
		return mView;
	}
	
	private void initPointImages() { // white and gray.
		// Example: if length comes out as 16 px, each circle is centred at (8, 8) with radius 8
		// and fills its square bitmap.
		int length = CommonUtil.dip2px(mContext,8f);
		white_image = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
		gray_image = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
	
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		Canvas canvas = new Canvas();
		canvas.setBitmap(white_image);
		canvas.drawCircle(length/2, length/2, length/2, paint);
		
		// The unselected point uses the same white paint at alpha 255 * 2 / 5 = 102 in integer
		// arithmetic, so it draws as translucent white.
		paint.setAlpha(255 * 2/5);
		canvas.setBitmap(gray_image);
		canvas.drawCircle(length/2, length/2, length/2, paint);
		
		// margins.
		int margins = CommonUtil.dip2px(mContext,5);
		// Five dp on the left, right and bottom with no top margin, and points sit at the bottom
		// of the indicator row.
		point_params.setMargins(margins, 0, margins, margins);
		point_params.gravity = Gravity.BOTTOM;
	}
	
	/**
	 * Picks an image-size bucket from the screen size. For example, 480x800 gives "1", 720x1280
	 * gives "2" and 1080x1920 gives "3". Height only matters when the width is 640 or less.
	 */
	private void getTopAdListData() {
		isAdResponseOk=false;
		String cityId = SpUtils.getStringToSp(getActivity(),"selected_city_code");
		String resolution;
		if (screenWidth<=640) {
			if (screenheight<=690) {
				resolution="0";
			}else {
				resolution="1";
			}
		} else if(screenWidth<=768){
			resolution="2";
		}else if(screenWidth<=1080){
			resolution="3";
		}else
			resolution="4"; 	
		
		// The callbacks do no view work themselves; parsing posts a handler message, and a null
		// body or failure posts GET_AD_LIST_FAIL.
		ServiceProxy.getInstance(getActivity()).getChannelAdList(cityId, "2", resolution,
				new ServiceProxy.ServiceCallback() {
					@Override
					public void onSuccess(String returnjson) {
						if (returnjson != null) {
							parseADList(returnjson,true);
						} else {
							Message msg = mHandler.obtainMessage(GET_AD_LIST_FAIL);
							msg.sendToTarget();
						}
					}
 
					@Override
					public void onFailed(int statusCode) {
						Message msg = mHandler.obtainMessage(GET_AD_LIST_FAIL);
						msg.sendToTarget();
					}
				});
	}

 	/**
 	 * Requests the service groups for the saved city; a null body and a failure both end in
 	 * GET_SERVICE_LIST_FAIL, which clears the wait on this request.
 	 */
 	private void getServiceListData() {
		isServiceResponseOk=false;
		String cityId = SpUtils.getStringToSp(getActivity(),"selected_city_code");
		ServiceProxy.getInstance(getActivity()).getServiceList("2", cityId, new ServiceProxy.ServiceCallback() {
			@Override
			public void onSuccess(String returnjson) {
				if (returnjson != null) {
					parseServiceList(returnjson,true);
				} else {
					Message msg = mHandler.obtainMessage(GET_SERVICE_LIST_FAIL);
					msg.sendToTarget();
				}
			}

			@Override
			public void onFailed(int statusCode) {
				Message msg = mHandler.obtainMessage(GET_SERVICE_LIST_FAIL);
				msg.sendToTarget();
			} 
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resets the carousel adapter each time the page comes back into view, before auto-advance
		// restarts.
		if (carouselPagerAdapter != null){
			carouselPagerAdapter.reset();
		}
		
		// userId stays empty when no account is active, and channelId is always empty.
		String userId="";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if(userModel!=null)
		{
			userId=userModel.getmUserid();
		}
		String channelId = "";
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		long curTime=System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), "m02", cityId, CommonUtil.getVersion(getActivity()), channelId, userId, "政府办事", "GovernmentListFragment", curTime);
		
		// Paired with cancelAD in onPause, so the carousel advances only while the fragment is
		// resumed.
		startAD();
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelAD();
	}

    /**
     * The first tick comes five seconds after scheduling and then every five seconds. TimerTask
     * runs on the timer's own thread, so it only posts a message and the pager moves on the
     * handler's thread.
     */
    public void startAD() {
		if (USE_TIMER_REFRESH && timerCanceled) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					mHandler.sendEmptyMessage(GET_REFRESH_IMAGE);
				}
			}, carouselInterval * 1000, carouselInterval * 1000);
            
            timerCanceled = false;
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, which is why startAD builds a new one
     * each time.
     */
    public void cancelAD() {
		if (USE_TIMER_REFRESH && !timerCanceled) {
            // cancel
    		timer.cancel();
            timerCanceled = true;
       }
    }

	
	/**
	 * When networkresponse is true, the raw JSON is cached, but only if it parsed with a non-null
	 * body. A success message is posted even for an empty list, which makes the handler drop the
	 * header.
	 */
	private void parseADList(String returnjson,boolean networkresponse){
		RecommADListResponse response = null;
		try {
			response = gson.fromJson(returnjson,RecommADListResponse.class);
		} catch (JsonParseException e) {
		}
		if (response == null || response.body == null) {
			mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
			return;
		}
		if (response != null) {
			List<AdItem> list = response.body;
			if (list!=null) {
				if (networkresponse) {
					SpUtils.putValueToSp(mContext, GOVERN_CAROUSEL_LIST_KEY, returnjson);
				}			
				carouselList.clear();
				// Example: nine ads keep the first six, and setTotalPageTitleSize shows "06".
				int maxItems = 6;
				int itemSize = Math.min(maxItems, list.size());
				for (int i = 0; i < itemSize; i++) {
					carouselList.add(list.get(i));
				}
				Log.i("Gover", "list size = "+list.size());
				for (int i = 0; i < list.size(); i++) {
					Log.i("Gover", "title = "+list.get(i).adTitle);
					Log.i("Gover", "url = "+list.get(i).imgUrl);
				}
				Message msg = mHandler.obtainMessage(GET_AD_LIST_SUCCESS);
				msg.sendToTarget();
				// An empty result deletes the cached ads, so the next onCreateView does not add a
				// header from cache.
				if (carouselList.isEmpty()) {
					SpUtils.remove(mContext, GOVERN_CAROUSEL_LIST_KEY);
				}else {
					setTotalPageTitleSize(carouselList.size());
				}
			}
		} 
	}
	/**
	 * Pads to two digits: 6 shows as "06" and 12 as "12".
	 */
	void setTotalPageTitleSize(int pageSize) {
		boolean addZero = pageSize < 10;
		carouselViewHolder.totalpageTitleTextView.setText((addZero?"0":"") + Integer.toString(pageSize));
	}

	/**
	 * Unlike the ads, an empty group list counts as failure and is not cached, so the previous
	 * cache and the displayed groups stay as they were.
	 */
	private void parseServiceList(String returnjson,boolean networkresponse){
		QueryServiceGroupResponse response = null;
		try {
			response = gson.fromJson(returnjson,QueryServiceGroupResponse.class);
		} catch (JsonParseException e) {
		}
		if (response == null || response.body == null) {
			mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
			return;
		}
		if (response!=null) {
			List<GroupResponse> list = response.body;
			if (list!=null) {
				if (list.size()>0) {
					if (networkresponse) {
						SpUtils.putValueToSp(mContext, GOVERN_SERVICE_LIST_KEY, returnjson);
					}	
					if (grouplList!=null) {
						grouplList.clear();
					}		
					grouplList.addAll(list);
					Message msg = mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS);
					msg.sendToTarget();					
				} else {
					Message msg = mHandler.obtainMessage(GET_SERVICE_LIST_FAIL);
					msg.sendToTarget();					
				}	
			}
		}		
	}

	/**
	 * Detaches the adapter when the fragment is destroyed; any exception from that call is
	 * swallowed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mRefreshListView.setAdapter(null);
		} catch (Exception e) {

		}
	}

	/**
	 * May be called before the view exists; the stored title is then applied by findView.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every ResUtil lookup and created view uses this context, and onAttach runs before
		// onCreateView.
		mContext = activity;
	}
	
	/**
	 * Grows or shrinks the row of points to pointCount, removing from the end into viewCaches and
	 * reusing the last cached view first. Example: five points shrinking to three removes indices
	 * 4 and 3, and growing to four then reuses the view from index 3.
	 */
	private void setupPoints(int pointCount) {
		LinearLayout container = carouselViewHolder.ll_points;
		int count = container.getChildCount();
		if (count > pointCount) {
			while (count > pointCount) {
				View child = container.getChildAt(--count);
				if (child != null) {
					container.removeView(child);
					viewCaches.add((ImageView)child);
				}
			}
		} else if (count < pointCount) {
			while (count < pointCount) {
				ImageView vew;
				if (viewCaches.size() > 0) {
					vew = viewCaches.remove(viewCaches.size() - 1);
				} else {
					vew = new ImageView(mContext);
				}
				vew.setImageBitmap(gray_image);
				container.addView(vew);
				// New or reused points get the shared params and start unselected; only the
				// recorded index is then turned white.
				vew.setLayoutParams(point_params);
				count++;
			}
		}
		
		// An index of -1, or one beyond the new count, leaves every point gray.
		int selected = carouselViewHolder.selected;
		if (selected >= 0 && selected < pointCount) {
			ImageView points = (ImageView) container.getChildAt(selected);
			points.setImageBitmap(white_image);
		}
	}
	
	/**
	 * Grays the old point, whites the new one and records its index. ViewGroup.getChildAt returns
	 * null for an index out of range, so a missing point is skipped.
	 */
	void setSelectedPoint(int selected) {
		if (carouselViewHolder.selected >= 0) {
			ImageView view = (ImageView) carouselViewHolder.ll_points.getChildAt(carouselViewHolder.selected);
			if (view != null) {
				view.setImageBitmap(gray_image);
			}
		}
		
		ImageView current = (ImageView) carouselViewHolder.ll_points.getChildAt(selected);
		if (current != null) {
			current.setImageBitmap(white_image);
		}
		
		carouselViewHolder.selected = selected;
	}
	
	/**
	 * Builds the header once per view creation. Its height is 0.3125 of the screen width, so 1080
	 * px gives 337 px. It must run after screenWidth is set.
	 */
	private View initCarouselView() {
		View carouselView = mInflater.inflate(ResUtil.getResofR(mContext).getLayout("voice_information_list_item1"), null);
		carouselViewHolder.ad_head_view = carouselView.findViewById(ResUtil.getResofR(mContext).getId("ad_head_view"));
		ViewGroup.LayoutParams para = carouselViewHolder.ad_head_view.getLayoutParams();
		int itemheight = (int) (screenWidth*0.3125f);
		para.height = itemheight;
		para.width = screenWidth;
		carouselViewHolder.ad_head_view.setLayoutParams(para);
		carouselViewHolder.carouselViewPager = (CircleViewPager) carouselView.findViewById(ResUtil.getResofR(mContext).getId("circle_carousle_info_vp"));
		carouselViewHolder.carouselTitleTextView = (TextView) carouselView.findViewById(ResUtil.getResofR(mContext).getId("carousle_title_tv"));
		carouselViewHolder.curPageTextView = (TextView) carouselView.findViewById(ResUtil.getResofR(mContext).getId("cur_page_tv"));
		carouselViewHolder.totalpageTitleTextView = (TextView) carouselView.findViewById(ResUtil.getResofR(mContext).getId("total_page_tv"));

		carouselViewHolder.title_area = carouselView.findViewById(ResUtil.getResofR(mContext).getId("ll_title_area"));
		carouselViewHolder.ll_points = (LinearLayout) carouselView.findViewById(ResUtil.getResofR(mContext).getId("ll_points"));
		carouselPagerAdapter = new CircleCarouselPagerAdapter(this);
		carouselViewHolder.carouselViewPager.setAdapter(carouselPagerAdapter);
		carouselViewHolder.carouselViewPager.setCurrentItem(1);
		// No points exist yet, so this only records index 0; setupPoints whitens that point once
		// the points are created.
		setSelectedPoint(0);
		setTotalPageTitleSize(1);
		// set responder for page changes.
		carouselViewHolder.carouselViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}
					@Override
					public void onPageSelected(int position) {
						AdItem articleBasicVo = carouselPagerAdapter.getElement(position);
						setupPoints(carouselList.size());
						carouselViewHolder.carouselTitleTextView.setText(articleBasicVo.adTitle);
						Log.i("Circle", "makeTitleAreaVisibility = "+TextUtils.isEmpty(articleBasicVo.adTitle));
						setSelectedPoint(carouselViewHolder.carouselViewPager.getFixPosition());
						makeTitleAreaVisibility(articleBasicVo.adTitle);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
        						// ViewPager state 1 is dragging and 0 is idle: the timer stops
        						// while the user drags and restarts afterwards, waiting a full
        						// interval again.
        						if (state == 1) {
                                                        cancelAD();
                                                } else if (state == 0) {
                                                        startAD();
                                                }
					}
				});
		carouselViewHolder.carouselViewPager.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("setOnClickListener,v="+String.valueOf(v.getClass()));
		} });

		// Starts the self-posting loop when the timer switch is off.
		if (!USE_TIMER_REFRESH) {
                mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE, carouselInterval * 1000);
		}

		return carouselView;
	}
	/**
	 * Called with the title of each shown ad, null included; the body is empty, so nothing
	 * changes.
	 */
	void makeTitleAreaVisibility(String title) {
	}

	/**
	 * Holds the header's views, filled once in initCarouselView. A selected value of -1 means no
	 * point is highlighted yet.
	 */
	private class CarouselViewHolder {
		private CircleViewPager carouselViewPager = null;
		private TextView carouselTitleTextView = null;
		private TextView curPageTextView = null;
		private TextView totalpageTitleTextView = null;
		private LinearLayout ll_points = null;
		private View ad_head_view = null;
		private View title_area = null;
		private int selected = -1;
	}

	/**
	 * Reads from mView, so it depends on onCreateView having run. A title set earlier through
	 * setTitle takes priority over the default.
	 */
	@Override
	protected void findView() {
		tvTitle = (TextView) mView.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		if (TextUtils.isEmpty(title)) {
			title = "政府办事";
		}
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.WHITE);
		btn_topleft = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setVisibility(View.GONE);
		
		btn_topright = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setText(null);
		btn_topright.setVisibility(View.VISIBLE);
		// The first drawable goes to the left of btn_topright2 and the second to the right of
		// btn_topright.
		int imageId = ResUtil.getResofR(mContext).getDrawable("search_icon_wwhite");
		int imageIdd = ResUtil.getResofR(mContext).getDrawable("search_more_service");
		btn_topright.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageIdd, 0);
		
		btn_topright2 = (NumButton) mView.findViewById(ResUtil.getResofR(mContext).getId("btn_topright2"));
		btn_topright2.setVisibility(View.VISIBLE);
		btn_topright2.setText(null);
		btn_topright2.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
		
		mRefreshListView.getRefreshableView().setCacheColorHint(Color.WHITE);
	}

	@Override
	protected void setListener() {
		// The top-left button is hidden in findView and gets a listener only inside MainActivity.
		if (getActivity() instanceof MainActivity) {
			btn_topleft.setOnClickListener(this);
		}
		btn_topright2.setOnClickListener(this);
		btn_topright.setOnClickListener(this);		
	}

	@Override
	public String getUmsAgentPageName() {
		return "城市列表";
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		return false;
	}
	
	/**
	 * A subclass may return another adapter; "m02" is the same page code sent with the page-view
	 * statistic.
	 */
	protected GovernmentListAdapter createListAdapter(){
		return new GovernmentListAdapter(this, "m02");
	}
	/**
	 * Both buttons swap fragment_container to a new fragment and push it on the back stack under
	 * the same name. commitAllowingStateLoss lets the commit go through even after state is saved,
	 * at the cost of losing it if the activity is restored.
	 */
	@Override
	public void onClick(View v) {
		if (v == btn_topright) {// 更多
			MoreServieFragment moreServieFragment = new MoreServieFragment("2");
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("MoreServieFragment");
	        ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), moreServieFragment);
	        ft.commitAllowingStateLoss();
		} else if (v == btn_topright2) {  // 搜索
			SearchFragment  servieFragment = new SearchFragment();
			FragmentTransaction fts = getActivity().getSupportFragmentManager().beginTransaction();
			fts.addToBackStack("MoreServieFragment");
	        fts.replace(ResUtil.getResofR(mContext).getId("fragment_container"), servieFragment);
	        fts.commitAllowingStateLoss();
		}
	}
	
}
