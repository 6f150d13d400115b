/*
 * Shows a government-services screen: a capped ad carousel on top and a list of service groups
 * below, each drawn by a view type chosen per group. On setup it shows any cached JSON at once,
 * then, when online, requests both lists again; pull-to-refresh repeats those two requests.
 * Network callbacks and cached data both post results to mHandler, which updates the UI on its
 * looper and ends the loading spinner and refresh only once both the ad and the service flags are
 * set. Successful network JSON is written back to the two CacheHelper instances, which are saved
 * when the view is destroyed.
 */
package com.zalneno.smw.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.service.module.CarouselView;
import com.zalneno.smw.service.module.ServiceDetailGroupView;
import com.zalneno.smw.service.module.ServiceGridView;
import com.zalneno.smw.service.module.ServiceHorizontalView;
import com.zalneno.smw.service.module.ServiceView;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.CacheHelper;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Collections;
import java.util.List;

public class MyGovernmentFragmentBackup extends BaseFragment implements View.OnClickListener{

	/**
	 * Message codes sent to mHandler; each request posts exactly one success or fail code for the
	 * UI step.
	 */
	private static final int GET_AD_LIST_SUCCESS = 1001;
	private static final int GET_AD_LIST_FAIL = 1002;
	
	private static final int GET_SERVICE_LIST_SUCCESS = 1003;
	private static final int GET_SERVICE_LIST_FAIL = 1004;
	
	CarouselView carouselView;
	PullToRefreshScrollView mRefreshScrollView;
	TitleView titleView;
	LinearLayout refresh_content;
	View no_more_data_panel;
	private ProgressDialog pd;
	
	
	/**
	 * Both caches are created in loadCacheData, so findView must run before onDestroyView saves
	 * them.
	 */
	CacheHelper carouselCache;
	CacheHelper serviceCache;
	
	private static final String GOVERN_CAROUSEL_LIST_KEY = "govern_carousel_list_key";
	private static final String GOVERN_SERVICE_LIST_KEY = "govern_service_list_key";
	
	/**
	 * Group slide types with their own view classes; type 7 is handled inline in instanceView, and
	 * any other value falls back to the grid view.
	 */
	private static final int VIEW_TYPE_1 = 1;
	private static final int VIEW_TYPE_2 = 2;
	
	DisplayMetrics metrics;
	
	String title;
	
	/**
	 * Reset to false when a request starts and set to true by its success or fail message; the
	 * spinner is hidden and the refresh ended only when both are true.
	 */
	boolean isAdResponseOk = false;
	boolean isServiceResponseOk = false;
	LinearLayout pageLoading;
	
	CircleCarouselPagerAdapter pagerAdapter;
	
	Gson gson = new Gson();
	protected CircleView mCircleView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Screen metrics are captured once and reused for the ad resolution bucket and for the
		// width passed to each group's fillData.
		if(metrics == null) {
			metrics = new DisplayMetrics();	
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		return inflater.inflate(ResUtil.getResofR(mContext).getLayout("fragment_government_main"), container, false);
	}

	@Override
	protected void findView() {
		View root = getView();
		
		ResUtil res = ResUtil.getResofR(mContext);
		mRefreshScrollView = (PullToRefreshScrollView)root.findViewById(res.getId("pull_refresh_question_list"));
		refresh_content = (LinearLayout) root.findViewById(res.getId("refresh_content"));
		
		// Offline, the pull is ended at once; otherwise the refresh stays open until mHandler has
		// seen a result for both requests.
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {                    			
				if(!isNetwrokAvaiable()) {
					mRefreshScrollView.onRefreshComplete();
					return;
				}
				getTopAdListData();
				getServiceListData();

			}
		});
		
		no_more_data_panel = root.findViewById(res.getId("no_more_data_panel"));
		
		pageLoading = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		mCircleView = new CircleView(mContext, ResUtil.getResofR(mContext).getDrawable(AppConfig.localrefresh));
		mCircleView.setLayoutParams(params);
		
		pageLoading.addView(mCircleView);
		
		// Title and carousel must exist before loadCacheData, because cached ad data goes through
		// mHandler to pagerAdapter and carouselView.
		initTitleViews();
		initCarouselView();
		
		loadCacheData();

	}
	
	/**
	 * Cached JSON, if any, is shown first so the screen has content before the network answers;
	 * the fetch runs whenever the device is online, with or without a cache.
	 */
	void loadCacheData() {
		carouselCache = new CacheHelper(mContext, GOVERN_CAROUSEL_LIST_KEY);
		serviceCache = new CacheHelper(mContext, GOVERN_SERVICE_LIST_KEY);
		
		String carouselContent = carouselCache.getValue();
		String serviceContent = serviceCache.getValue();
		boolean hasData = true;
		// Counts as having data if either cache holds content; only when both are empty is the
		// spinner (online) or the no-data panel (offline) shown.
		if(carouselContent.isEmpty() && serviceContent.isEmpty()) {
			hasData = false;
		}
		
		if(!hasData) {
			boolean hasNet = isNetwrokAvaiable();
			if(hasNet) {
	    		setPanelVisile(2, true);
			}
			else {
	    		setPanelVisile(1, true);
			}
		}
		else {
	    	handleCarouselData(carouselContent, false);
	    	handleServiceList(serviceContent, false);
	    	setPanelVisile(0, true);
		}
		
		if(isNetwrokAvaiable()) {
			getTopAdListData();
			getServiceListData();
		}
	}
	 
	/**
	 * Index 0 hides both panels and stops the spinner, 1 shows the no-data panel, 2 shows and
	 * starts the spinner; passing false or another index does nothing.
	 */
	void setPanelVisile(int index, boolean visible) {
		switch(index) {
		case 0:
			if(visible) {
				no_more_data_panel.setVisibility(View.GONE);
				pageLoading.setVisibility(View.GONE);
				if(mCircleView != null) {
					mCircleView.stopRender();
				}
			}
			break;
		case 1:
			if(visible) {
				no_more_data_panel.setVisibility(View.VISIBLE);
				if(mCircleView != null) {
					mCircleView.stopRender();
				}
				pageLoading.setVisibility(View.GONE);
			}
			break;
		case 2:
			if(visible) {
				pageLoading.setVisibility(View.VISIBLE);
				if(mCircleView != null) {
					mCircleView.startRender();
				}
			}
			break;
		}
	}
	
	
	/**
	 * A null parse result or a missing body gives an empty list, so callers can call size()
	 * without a null check.
	 */
	private List<RecommADListResponse.AdItem> parseCarouselData(String json) {
		RecommADListResponse response =  gson.fromJson(json, RecommADListResponse.class);
		
		if(response != null && response.body!= null) {
			return response.body;
		}
		
		return Collections.emptyList();
	}
	
	private List<QueryServiceGroupResponse.GroupResponse> parseServiceData(String json) {
		QueryServiceGroupResponse response =  gson.fromJson(json, QueryServiceGroupResponse.class);
		
		if(response != null && response.body!= null) {
			return response.body;
		}
		
		return Collections.emptyList();
	}

	private void getTopAdListData() {
		isAdResponseOk = false;
		
		// The city code comes from shared preferences and is sent as it is.
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		String resolution = null;
		int screenWidth = metrics.widthPixels;
		int screenheight = metrics.heightPixels;
		
		// resolution bucket requested from the server, chosen by screen size
		if(screenWidth <= 640) {
			
			// Without braces this else belongs to the inner if, so for width at most 640 the
			// height picks the bucket: 640x480 gives "0", 640x1136 gives "1"; 720 wide gives "2",
			// 1080 gives "3", 1440 gives "4".
			if(screenheight <= 690)
		
			resolution = "0";
			else resolution = "1";
		}else if(screenWidth <= 768) {
			resolution = "2";
		}else if(screenWidth <= 1080) {
			resolution = "3";
		}else {
			resolution = "4";
		}
		
		ServiceProxy.getInstance(getActivity()).getChannelAdList(cityId, "2", resolution, new ServiceProxy.ServiceCallback() {
			
			@Override
			public void onSuccess(String returnjson) {
				// A null reply is handled like a failure so the ad flag still gets set and the
				// loading state can end.
				if(returnjson != null) {

					handleCarouselData(returnjson, true);

				}else {
					mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
				}
			}
			
			@Override
			public void onFailed(int status) {
				mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
			}
		});
	}
	
	private void getServiceListData() {    
		isServiceResponseOk = false;
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		
		ServiceProxy.getInstance(getActivity()).getServiceList("2",cityId, new ServiceProxy.ServiceCallback() {
			@Override
			public void onSuccess(String returnjson) {
				if(returnjson != null) {
					handleServiceList(returnjson, true);
					
				}else {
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
	 * Network JSON is cached before the parsed list is sent, even when that list is empty; cached
	 * content passes false so it is not written back.
	 */
	private void handleCarouselData(String returnjson, boolean networkresponse) {
		List<RecommADListResponse.AdItem> list = parseCarouselData(returnjson);
		
		if(networkresponse) {
			carouselCache.setValue(returnjson);
		}
		
		sendCarouselData(list);
	}
	
	void sendCarouselData(List<RecommADListResponse.AdItem> list) {
		List<RecommADListResponse.AdItem> list1 = list;
		// At most six ads reach the carousel: a list of 9 yields items 0 to 5 as a subList view of
		// the parsed list.
		if(list.size() > 6) {
			list1 = list.subList(0, 6);
		}
		
		mHandler.obtainMessage(GET_AD_LIST_SUCCESS, list1).sendToTarget();
	}
	
	private void handleServiceList(String returnjson, boolean networkresponse) {
		List<QueryServiceGroupResponse.GroupResponse> list = parseServiceData(returnjson);
		
		// An empty group list is reported as a failure and its JSON is not cached, so an empty
		// reply never overwrites a good cache.
		if(list.size() > 0) {
			if(networkresponse) {
				serviceCache.setValue(returnjson);
			}
			
			mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS, list).sendToTarget();
		}
		else {
			mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
		}
	}
	
	void initCarouselView() {
		carouselView = new CarouselView(getView().findViewById(ResUtil.getResofR(mContext).getId("carousel_view")));
		carouselView.setAdapter(new CircleCarouselPagerAdapter(this));
		pagerAdapter = carouselView.getPagerAdapter();
	}
	
	void initTitleViews() {
		if(title ==null) {
			title= "我的政府";
		}
	    
		titleView = new TitleView(getView());
		titleView.setTitleText(title);
		titleView.setTitleTextColor(Color.WHITE);
		titleView.getLeftButton().setVisibility(View.INVISIBLE);
		titleView.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("top_bar_background"));
		
		NumButton btn_topright = titleView.getRightButton();
		NumButton btn_topright2 = titleView.getRightButton2();
		btn_topright.setText(null);
		btn_topright.setVisibility(View.VISIBLE);
		
		int left = ResUtil.getResofR(mContext).getDrawable("search_icon_wwhite");
		int right = ResUtil.getResofR(mContext).getDrawable("search_more_service");
		
		btn_topright.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
		btn_topright.setOnClickListener(this);
		
		btn_topright2.setVisibility(View.VISIBLE);
		btn_topright2.setText(null);
		btn_topright2.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
		btn_topright2.setOnClickListener(this);
	}
	
	void resetContentView(List<QueryServiceGroupResponse.GroupResponse> list) {
		// Old children are taken before removeAllViews so retriveView can reuse them; any child
		// not claimed by a group is dropped.
		View[] children = CommonUtil.getChildren(refresh_content);
		refresh_content.removeAllViews();
		
		for(QueryServiceGroupResponse.GroupResponse res : list) {
			View view = retriveView(children, res);
			if(view == null) {
				view = createContentView(res);
			}
			else {
				// A null tag means retriveView matched this view only by slide type, so it is
				// wrapped again and refilled with the new group; a view whose tag already equals
				// the group is added back unchanged.
				if(view.getTag() == null) {
					ServiceView wrapper = instanceView(view, res.slidetype);
					wrapper.fillData(res, metrics.widthPixels);
					view.setTag(res);
				}
			}
			refresh_content.addView(view);
		}
	}
	
	public void setTitle(String title) {
		this.title = title;
		if(titleView != null) {
			titleView.setTitleText(title);
		}
	}
	
	/**
	 * Reuses an existing child view: first one already showing the same group,
	 * otherwise one of the same slide type (its tag is cleared so it gets refilled).
	 */
	public static View retriveView(View[] children, QueryServiceGroupResponse.GroupResponse res) {
		// Claimed slots in children are set to null so each old view is reused by at most one
		// group.
		if(children == null) {
			return null;
		}
		int i;
		View view = null;
		for(i = 0; i < children.length; i++) {
			view = children[i];
			if(view != null) {
				Object obj = view.getTag();
				// First pass: exact match via the group's equals against the stored tag.
				if(obj.equals(res)) {
					children[i] = null;
					return view;
				}
			}
			
		}
		
		// Second pass: any remaining view of the same slide type, with its tag cleared to tell
		// resetContentView it needs refilling.
		for(i = 0; i < children.length; i++) {
			view = children[i];
			if(view == null) {
				continue;
			}
			
			QueryServiceGroupResponse.GroupResponse tag = (QueryServiceGroupResponse.GroupResponse) view.getTag();
			if(tag.slidetype == res.slidetype) {
				view.setTag(null);
				children[i] = null;
				return view;
			}
		}
		
		return null;
	}
	
	private View createContentView(QueryServiceGroupResponse.GroupResponse res) {
		ServiceView view = instanceView(null, res.slidetype);
		view.fillData(res, metrics.widthPixels);
	
		View result = view.getView();
		result.setTag(res);
		
		return result;
	}
	
	/**
	 * With a root the wrapper binds to an existing view; without one it inflates a new view from
	 * mContext.
	 */
	private ServiceView instanceView(View root, int slidetype) {
		if(slidetype == VIEW_TYPE_1) {
			if(root != null) {
				return new ServiceGridView(root, "m02");
			}
			return new ServiceGridView(mContext, "m02");
		}
		else if(slidetype == VIEW_TYPE_2) {
			if(root != null) {
				return new ServiceHorizontalView(root, "m02");
			}
			return new ServiceHorizontalView(mContext, "m02");
		}
		else if(slidetype == 7){
			if(root != null) {
				return new ServiceDetailGroupView(root, "m02");
			}
			return new ServiceDetailGroupView(mContext, "m02");
		}
		else {
			if(root != null) {
				return new ServiceGridView(root, "m02");
			}
			return new ServiceGridView(mContext, "m02");
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Both buttons replace fragment_container and push onto the back stack;
		// commitAllowingStateLoss lets the commit go through even after the activity has saved its
		// state.
		if(v==titleView.getRightButton()){
			MoreServieFragment moreServieFragment = new MoreServieFragment("2");
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("MoreServieFragment");
			ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), moreServieFragment);
			ft.commitAllowingStateLoss();
		}else if(v == titleView.getRightButton2()) {
			SearchFragment moreServieFragment = new SearchFragment();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("MoreServieFragment");
			ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), moreServieFragment);
			ft.commitAllowingStateLoss();
		}
	}
	
	@Override
	protected void setListener() {		
	}
	


	/**
	 * The carousel is told of resume and pause so its own behavior follows the fragment's
	 * lifecycle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		carouselView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		carouselView.onPause();
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		
		// Pending cache values are written out here, once per destroyed view.
		carouselCache.save();
		serviceCache.save();
		
	}
	

	/**
	 * Runs on the looper of the thread that created the fragment, so network callbacks reach views
	 * only through these messages.
	 */
	private Handler mHandler = new Handler(){
		@Override 
		public void handleMessage(Message msg) {
			View root = getView();
			
			// Messages that arrive after the view is destroyed or detached are dropped.
			if(root == null) {
				return;
			}
			
			if(root.getParent() == null) {
				return;
			}
			
			switch (msg.what) {
			case GET_AD_LIST_SUCCESS:
			{		
				isAdResponseOk = true;
				List<RecommADListResponse.AdItem> carouselList = (List<RecommADListResponse.AdItem>) msg.obj;
				// An empty ad list hides the carousel instead of showing an empty pager; on
				// failure the carousel keeps whatever it already showed.
				if(carouselList.isEmpty()) {
					carouselView.getView().setVisibility(View.GONE);
				}
				else {
					carouselView.getView().setVisibility(View.VISIBLE);
					
					pagerAdapter.setElements(carouselList);
					pagerAdapter.notifyDataSetChanged();
				}
				
				if(isAdResponseOk && isServiceResponseOk) {
					if(pageLoading != null) {
						if(mCircleView != null) {
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						mRefreshScrollView.setVisibility(View.VISIBLE);
					}
					
					
					mRefreshScrollView.onRefreshComplete();
				}
			}
				
				
				break;
			case GET_AD_LIST_FAIL:
				isAdResponseOk = true;
				
				if(isAdResponseOk && isServiceResponseOk) {
					if(pageLoading != null) {
						if(mCircleView != null) {
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);

					}
					
					mRefreshScrollView.onRefreshComplete();
				}
				
				break;
				
			case GET_SERVICE_LIST_SUCCESS:
			{
				isServiceResponseOk = true;
				if(isAdResponseOk && isServiceResponseOk) {
					if(pageLoading != null) {
						if(mCircleView != null) {
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);

					}
					
					mRefreshScrollView.onRefreshComplete();
				}
				
				List<QueryServiceGroupResponse.GroupResponse> list = (List<QueryServiceGroupResponse.GroupResponse>) msg.obj;
				
				// A non-empty group list always hides the no-data panel before the content views
				// are rebuilt.
				no_more_data_panel.setVisibility(View.GONE);
				resetContentView(list);
			

				
				hideProgressDialog();
			}
				
				break;
			case GET_SERVICE_LIST_FAIL:
				isServiceResponseOk = true;
				if(isAdResponseOk && isServiceResponseOk) {
					if(pageLoading != null) {
						if(mCircleView != null) {
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
					}
					mRefreshScrollView.onRefreshComplete();
				}
				
				hideProgressDialog();
				break;
				
			}
			
		}
	};



	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}
	
	   /**
	    * Dismisses the progress dialog only when one exists.
	    */
	   private void hideProgressDialog() {
	    	if(pd != null) {
	    		pd.dismiss();
	    	}
	    }
	   
	   
}
