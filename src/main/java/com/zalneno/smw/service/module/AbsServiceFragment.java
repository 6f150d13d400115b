/*
 * Base fragment for channel service pages: it builds a pull-to-refresh page with a title bar,
 * first shows group views restored from two cached JSON lists, then asks the server for the
 * channel's service layout whenever the network is up. Server replies, city changes and title
 * updates all arrive as messages on mHandler, which either hands layouts to ServiceViewManager or
 * ends the loading and refresh indicators. When the view is destroyed, the manager's current view
 * data is written back to the same caches as two parallel lists, style numbers and per-view JSON.
 * The cache keys combine the subclass's cache key with the selected city code, except for
 * MyselfFragment. Subclasses supply the cache key, channel id and origin string, and findView must
 * run after onCreateView because it reads getView() and the city code set there.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.AppConfig.CITYLIST;
import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.ShoppingResponse;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.proxy.ServiceProxy.ServiceCallback;
import com.zalneno.smw.serveragent.CTHttpClient;
import com.zalneno.smw.serveragent.CTHttpDownloader;
import com.zalneno.smw.service.module.CachedGroupView.ServiceViewStyle;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.CityListFragment;
import com.zalneno.smw.ui.fragment.MoreServieFragment;
import com.zalneno.smw.ui.fragment.MyVoiceFragment;
import com.zalneno.smw.ui.fragment.MyselfFragment;
import com.zalneno.smw.ui.fragment.SearchFragment;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.CacheHelper;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.ThreadsPool;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CordovaWebView;

public abstract class AbsServiceFragment extends BaseFragment implements OnClickListener{
	/**
	 * Page display states passed to setState; the state field starts at 0 (STATE_DEFUALT), so the
	 * first change to any other state always takes effect.
	 */
	public  static final int STATE_DEFUALT = 0;
	public  static final int STATE_NORMAL = 1;
	public  static final int STATE_LOADING = 2;
	public  static final int STATE_NO_NET = 3;
	
	/**
	 * Message codes handled by mHandler; the handler also reacts to the literal code 28 for a city
	 * change.
	 */
	private static final int GET_MAIN_LAYOUT_SUCESS = 1;

	private static final int GET_MAIN_LAYOUT_FAIL = 2;

	private static final int REQUEST_DONE = 3;

	private static final int UPDATE_INFORMATION = 4;
	
	/**
	 * Gson type for decoding both cached lists, which are stored as JSON arrays of strings.
	 */
	public static final Type TYPE_LIST_STRING = new TypeToken<List<String>>(){}.getType();
	// Indexed by the cached view style number
	@SuppressWarnings("unchecked")
	private static final Class<? extends ServiceViewStyle>[] VIEW_TYPE_CLASSES = new Class[26];
	static{
		// Slot 0 is left null, so a cached entry with style 0 finds no class and is dropped when
		// the cache is restored.
		VIEW_TYPE_CLASSES[1] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[2] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[3] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[4] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[5] = ShoppingResponse.class;
		VIEW_TYPE_CLASSES[6] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[7] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[8] = WeatherNotificationView.Params.class;
		VIEW_TYPE_CLASSES[9] = WeatherNotificationView.Params.class;
		VIEW_TYPE_CLASSES[10] = ServicePaymentView.Params.class;
		VIEW_TYPE_CLASSES[11] = ServiceActiveView.Params.class;
		VIEW_TYPE_CLASSES[12] = ServiceActiveView.Params.class;
		VIEW_TYPE_CLASSES[13] = ServiceActiveView.Params.class;
		VIEW_TYPE_CLASSES[14] = ServiceActiveView.Params.class;
		VIEW_TYPE_CLASSES[15] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[16] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[17] = ServiceWeatherView.Params.class;
		VIEW_TYPE_CLASSES[18] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[19] = ServiceNotificationGroupView.Params.class;
		VIEW_TYPE_CLASSES[20] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[21] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[22] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[23] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[24] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[25] = QueryServiceGroupResponse.GroupResponse.class;
	}

	/**
	 * When true and the views are already built, onCreateView detaches and returns the previously
	 * inflated root instead of inflating a new one.
	 */
	final static boolean CAHCE_VIEW = false;
	/********
	 * 标题栏控件
	 */
	protected TitleView titleView;
	/**
	 * Its refresh spinner is ended by onRefreshComplete, either at once when a pull cannot start a
	 * request or later from mHandler on done or fail.
	 */
	protected PullToRefreshScrollView mRefreshScrollView;
	protected LinearLayout refresh_content;
	protected LinearLayout pageLoading;
	/**
	 * Visible only in STATE_NO_NET; STATE_NORMAL hides it again.
	 */
	protected View no_more_data_panel;
	/**
	 * Part of both cache keys, so it must be set before the CacheHelpers are created.
	 */
	protected String mCityCode;
	/**
	 * Set once findView has built the views.
	 */
	boolean loaded;
	View root;
	protected CircleView mCircleView;
	/**
	 * Builds and holds the group views inside refresh_content and reports when its per-group
	 * requests are done.
	 */
	protected ServiceViewManager serviewManager;
	protected CordovaWebView appView;
	private int state;
	
	protected final Gson gson = new Gson();
	
	/**
	 * Recreated in refreshAllRequest after a city change so they point at the new city's keys.
	 */
	private CacheHelper group_layouts_cache;
	private CacheHelper group_data_cache;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read here, before findView builds the cache keys from it.
		mCityCode = SpUtils.getStringToSp(mContext, "selected_city_code");
		if(CAHCE_VIEW && loaded){
			ViewGroup parent = (ViewGroup)root.getParent();
			parent.removeView(root);
		}else{
			root = inflater.inflate(getRootViewLayout(), container, false);
		}
        return root;
    }
	
	/**
	 * Builds the views and title bar, creates the two caches, restores cached groups or sets the
	 * loading/no-network state, then starts a network request if possible.
	 */
	@Override
	protected final void findView() {
		if(CAHCE_VIEW && loaded) {
        	
        } else {
        	View root = getView();
        	ResUtil res = ResUtil.getResofR(mContext);
    		mRefreshScrollView = (PullToRefreshScrollView) root.findViewById(res.getId("pull_refresh_question_list"));
    		refresh_content = (LinearLayout) root.findViewById(res.getId("ll_content"));
    		// The manager adds its group views to the ll_content layout.
    		serviewManager = new ServiceViewManager(this, (ViewGroup) refresh_content, getFrom());
    		mRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
    			@Override
    			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
    				// A pull starts a new layout request only with network and with no earlier
    				// round still running; otherwise the spinner is ended at once so it cannot
    				// hang.
    				if(isNetwrokAvaiable() && serviewManager.isRequestDone()) {
    					requestServiceLayout();
    				} else {
    					mRefreshScrollView.onRefreshComplete();
    				}
    			}
    		});
			no_more_data_panel = root.findViewById(res.getId("no_more_data_panel"));
    		pageLoading = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));//启动加载框
    		// The CircleView fills the whole-page loading panel and is started and stopped by
    		// setState and cancelLoading.
    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    		mCircleView = new CircleView(mContext, ResUtil.getResofR(mContext).getDrawable(AppConfig.localrefresh));
    		mCircleView.setLayoutParams(params);
    		pageLoading.addView(mCircleView);
    		
    		initTitleViews();
    		initViews();
    		
    		// Created after initViews; the keys depend on getCacheKey and on mCityCode from
    		// onCreateView.
    		group_layouts_cache = new CacheHelper(mContext, getGroupLayoutKey());
    		group_data_cache = new CacheHelper(mContext, getGroupDataKey());
    		
    		loaded = true;
        }
		
		boolean have_network = this.isNetwrokAvaiable();
		
		// An empty layout cache means there is nothing to show yet, so the page waits in the
		// loading state, or shows the no-network panel when offline.
		String layout_string = group_layouts_cache.getValue();
		if(layout_string.length() == 0){
			if(have_network){
				this.setState(STATE_LOADING);
			}else{
				this.setState(STATE_NO_NET);
			}
		}else{
			
			String group_data_string = group_data_cache.getValue();
			// The two cached lists pair by index, e.g. types ["1","5"] with two JSON strings
			// decode as a GroupResponse and a ShoppingResponse.
			List<String> types = gson.fromJson(layout_string, TYPE_LIST_STRING);
			List<String> jsons = gson.fromJson(group_data_string, TYPE_LIST_STRING);
			List<ServiceViewStyle> group_data = new ArrayList<ServiceViewStyle>(jsons != null ? jsons.size() : 0);
			// Missing lists or lists of different lengths cannot be paired by index.
			if(types == null || jsons == null || types.size() != jsons.size()){
				Log.e(getClass().getSimpleName(), "Bad cache data!");
				if(have_network){
					this.setState(STATE_LOADING);
				}else{
					this.setState(STATE_NO_NET);
				}
			}else{
				for(int i = 0; i < types.size(); i++){
					int viewtype = Integer.parseInt(types.get(i));
					// The style number picks the class to decode into from VIEW_TYPE_CLASSES.
					Class<? extends ServiceViewStyle> clazz = VIEW_TYPE_CLASSES[viewtype];
					if(clazz != null){
						ServiceViewStyle data = null;
						try{
							// A malformed entry leaves data null and is skipped rather than
							// failing the whole restore.
							data = gson.fromJson(jsons.get(i), clazz);
						}catch(JsonSyntaxException e){
							//Json format fail
						}
						
						if(data != null){
							group_data.add(data);
						}
					}
				}
			}
			// group_data may be shorter than types, since entries with no class or unparsable JSON
			// are dropped.
			serviewManager.createViewByCache(group_data);
			this.setState(STATE_NORMAL);
		}
		
		// The request also runs after a cache restore, so fresh server data replaces what the
		// cache showed.
		if(have_network){
			requestServiceLayout();
		}
    }
	
	/**
	 * Sets up the title bar from the channel information if it has arrived; otherwise update() or
	 * the UPDATE_INFORMATION message fills it in later.
	 */
	private void initTitleViews(){
		titleView = new TitleView(getView());
		if(information != null) {
			titleView.setTitleText(information.tabTitle);
		}
		titleView.setTitleTextColor(Color.WHITE);
		titleView.getLeftButton().setVisibility(View.INVISIBLE);
		titleView.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("top_bar_background"));
		titleView.getCityTextView().setText(SpUtils.getStringToSp(getActivity(), "selected_city_name"));

		// The city picker is hidden for any build whose city is not the default one, and always
		// for MyVoiceFragment.
		if(AppConfig.CURRENT_CITY != CITYLIST.DEFAULT){
			titleView.showCityPanel(View.GONE);
		}

		if(getClass() == MyVoiceFragment.class) {
			titleView.showCityPanel(View.GONE);
		}
		titleView.getCityTextView().setOnClickListener(this);
		titleView.getSelectCityBtn().setOnClickListener(this);
		
		NumButton btn_topright = titleView.getRightButton();
		NumButton btn_topright2 = titleView.getRightButton2();
		
		// The first right button shows the more-service icon on its right side; the second shows
		// the search icon on its left.
		btn_topright.setText(null);
		int left = getSearchIcon();
		int right = getMoreServiceIcon();
		
		btn_topright.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
		btn_topright.setOnClickListener(this);

		btn_topright2.setText(null);
		btn_topright2.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
		btn_topright2.setOnClickListener(this);
		
		// MyselfFragment always shows the more button, whatever the channel information says.
		boolean showMore = this instanceof MyselfFragment;
		if(information != null){
			showMore(information.showMore || showMore);
			showSearch(information.showSearch);
		}else{
			showMore(showMore);
			showSearch(false);
		}
	}
	
	protected int getSearchIcon() {
		return ResUtil.getResofR(mContext).getDrawable("search_icon_wwhite");
	}
	
	protected int getMoreServiceIcon() {
		return ResUtil.getResofR(mContext).getDrawable("search_more_service");
	}
	
	public void showSearch(boolean visible) {
		if(titleView != null) {
			titleView.getRightButton2().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void showMore(boolean visible) {
		if(titleView != null) {
			titleView.getRightButton().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Three views lead to the city list; the two top-right buttons open the more-service and
	 * search pages in fragment_container.
	 */
	public void onClick(View v) {
		if(v.getId() == ResUtil.getResofR(mContext).getId("btn_update_city")) {
        	toCityListFragment();
        } else if(v.getId() == ResUtil.getResofR(mContext).getId("city_textView")){
        	toCityListFragment();
        } else if(v.getId() == ResUtil.getResofR(mContext).getId("select_city_btn")){
			toCityListFragment();
        } else if(v.getId() == ResUtil.getResofR(mContext).getId("btn_topright")) {
	        	// The more-service page is built for this page's channel id.
	        	MoreServieFragment moreServieFragment = new MoreServieFragment(getChannelId());
	    		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    		ft.addToBackStack("MoreServieFragment");
	    		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), moreServieFragment);
	    		// commitAllowingStateLoss lets the transaction go through even after the activity
	    		// has saved its state.
	    		ft.commitAllowingStateLoss();
        } else if(v.getId() == ResUtil.getResofR(mContext).getId("btn_topright2")) {
	        	SearchFragment moreServieFragment = new SearchFragment();
	    		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    		ft.addToBackStack("MoreServieFragment");
	    		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), moreServieFragment);
	    		ft.commitAllowingStateLoss();
        }
	}
	
	/**
	 * Replaces the page with the city list and puts it on the back stack.
	 */
	public void toCityListFragment(){
		CityListFragment rf = new CityListFragment();
		// The city list gets this fragment's handler so it can post message 28 back when a city is
		// picked.
		rf.setHandler(mHandler);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("CityListFragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Stops image loading and network work, clears the cached data tied to the old city, refreshes
	 * points for a logged-in user, updates the title city name, tells MainActivity, then reloads
	 * this page.
	 */
	private void handleCityChanged(){
		
		Log.e("Picker", "SplashActivity.STARTMAIN called!");
		ImageLoader.getInstance().stop();
		clearNetWorkTask();
		
		SharedPreferences sp = getActivity().getSharedPreferences("VOICE_INFORMATION_SP_KEY", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.remove("VOICE_INFORMATION_CAROUSEL_KEY");
		edit.remove("VOICE_INFORMATION_ECOMMEND_KEY");
		edit.remove("VOICE_INFORMATION_PLAIN_KEY");
		edit.remove("CURRENT_VEHICLE_LIMIT");
		edit.remove("_WEATHER_DATA_TIME_");
		edit.commit();
		SpUtils.remove(getActivity(), "five_day_weather_datetime");
		SpUtils.remove(getActivity(), "five_day_weather_data");
		SpUtils.remove(getActivity(), "current_user_points");
		String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
		// Points are fetched for the new city only when an access ticket is stored.
		if(!accessTicket.isEmpty()){
			String siteid = SpUtils.getStringToSp(getActivity(), "selected_city_code");
			PointProxy.getInstance(getActivity()).getPointBySiteid(siteid, accessTicket, null);
		}
		SpUtils.remove(getActivity(), "govern_carousel_list_key");
		SpUtils.remove(getActivity(), "govern_service_list_key");
		SpUtils.remove(getActivity(), "life_carousel_list_key");
		SpUtils.remove(getActivity(), "life_service_list_key");
		SpUtils.remove(getActivity(), "payment_carousel_list_key");
		SpUtils.remove(getActivity(), "payment_service_list_key");
		
		SpUtils.remove(getActivity(), "question_list_cache_data");
		SpUtils.remove(getActivity(), "home_ad_pic_url");
		SpUtils.remove(getActivity(), "last_head_datetime");
		SpUtils.remove(getActivity(),
				"sp_channel_name_new");
		SpUtils.remove(getActivity(), "govern_more_service_list_key");
		SpUtils.remove(getActivity(), "life_more_service_list_key");
		SpUtils.remove(getActivity(), "StrengthView_m01");
		SpUtils.remove(getActivity(), "StrengthView_m02");
		SpUtils.remove(getActivity(), "StrengthView_m03");
		SpUtils.remove(getActivity(), "StrengthView_m04");
		SpUtils.remove(getActivity(), "CURRENT_WEATHER");
		SpUtils.remove(getActivity(), "CURRENT_WEATHER_ICON");
		SpUtils.remove(getActivity(), "CURRENT_TEMPERATURE");
		
		// getActivity() can be null once the fragment is detached; the city label and MainActivity
		// call are skipped then.
		if(getActivity() != null){
			if(titleView.getCityTextView() != null){
				titleView.getCityTextView().setText(SpUtils.getStringToSp(getActivity(), "selected_city_name"));
			}
			// 重新加载页面
			((MainActivity)getActivity()).changeNewCity();
		}
		refreshAllRequest();
	}
	/**
	 * The city code is read again before the caches are rebuilt because both keys embed it.
	 */
	private void refreshAllRequest(){
     	setState(STATE_LOADING);
		mCityCode = SpUtils.getStringToSp(mContext, "selected_city_code");
		group_layouts_cache = new CacheHelper(mContext, getGroupLayoutKey());
		group_data_cache = new CacheHelper(mContext, getGroupDataKey());
     	requestServiceLayout();
    }
	
	private void clearNetWorkTask() {
		// The cancellation runs as a task on the shared pool rather than on the calling thread.
		ThreadsPool.getInstanse().executeLocalTask(new Runnable() {

			public void run() {
				ThreadsPool.getInstanse().cancelAllNotScheduledTasks();
				CTHttpDownloader.getInstance().abortAllRequests();
				CTHttpClient.getInstance().abortAllRequests();
			}
		});
	}
	
	/**
	 * Created without a Looper, so it is bound to the looper of the thread that constructs the
	 * fragment; every view change from callbacks goes through it.
	 */
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MAIN_LAYOUT_SUCESS:
				List<GroupResponse> layouts = (List<GroupResponse>) msg.obj;
				// A success message with a null list only ends the indicators, with no views to
				// build.
				if(layouts == null) {
					mRefreshScrollView.onRefreshComplete();
					cancelLoading();
					break;
				}
				
				// The manager starts the per-group requests; when they finish it calls
				// sendRequestDone, and REQUEST_DONE ends the indicators.
				serviewManager.makeAllRequestByLayout(layouts);
				break;
			case GET_MAIN_LAYOUT_FAIL:
				mRefreshScrollView.onRefreshComplete();
				cancelLoading();
				break;
			case 28: // city changed
				handleCityChanged();
				break;
			case REQUEST_DONE:
				mRefreshScrollView.onRefreshComplete();
				cancelLoading();
				break;
			// Stores the new channel information and, once the title bar exists, applies its title
			// and button visibility at once.
			case UPDATE_INFORMATION:
				ChannelInformation information = (ChannelInformation) msg.obj;
				AbsServiceFragment.this.information = information;
				if(titleView != null) {
					boolean showMore = AbsServiceFragment.this instanceof MyselfFragment;
					titleView.setTitleText(information.tabTitle);
					
					showMore(information.showMore || showMore);
					showSearch(information.showSearch);
				} else {
					AbsServiceFragment.this.information = information;
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Read by initTitleViews, which falls back to defaults when it is still null.
	 */
	private ChannelInformation information;
	/**
	 * When attached, the update is posted to mHandler; when not, it is only stored for
	 * initTitleViews to apply.
	 */
	public void update(ChannelInformation information){
		if(getActivity() != null) {
			mHandler.obtainMessage(UPDATE_INFORMATION, information).sendToTarget();
		} else {
			this.information = information;
		}
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		List<ServiceViewStyle> group_data = this.serviewManager.getViewData();
		List<String> layout_types = new ArrayList<String>(group_data.size());
		List<String> data_cache = new ArrayList<String>(group_data.size());
		for(ServiceViewStyle viewStyle : group_data){
			layout_types.add(Integer.toString(viewStyle.getServiceViewStyle()));
			data_cache.add(gson.toJson(viewStyle));
		}
		group_layouts_cache.setValue(gson.toJson(layout_types));
		group_layouts_cache.save();
		group_data_cache.setValue(gson.toJson(data_cache));
		group_data_cache.save();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The manager is null until findView runs, so lifecycle calls before that are skipped.
		if(serviewManager != null){
			serviewManager.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(serviewManager != null){
			serviewManager.onPause();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(serviewManager != null){
			serviewManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * E.g. cache key "home" and city "123" give "home_GROUP_LAYOUT_NEW_123"; MyselfFragment's key
	 * has no city and survives city changes.
	 */
	private final String getGroupLayoutKey(){
		String prefix = getCacheKey() + "_GROUP_LAYOUT_NEW_";
		if (!(this instanceof MyselfFragment)) {
			prefix += mCityCode;
		}
		return prefix;
	}
	
	/**
	 * Same scheme as the layout key, with the "_GROUP_DATA_NEW_" suffix.
	 */
	private final String getGroupDataKey(){
		String prefix = getCacheKey() + "_GROUP_DATA_NEW_";
		if (!(this instanceof MyselfFragment)) {
			prefix += mCityCode;
		}
		return prefix;
	}

	protected void initViews() {
		
	}
	
	
	protected abstract String getCacheKey();
	
	
	/**
	 * Subclasses may supply another layout, but findView expects the same view ids in it.
	 */
	protected int getRootViewLayout(){
		return ResUtil.getResofR(mContext).getLayout("fragment_abs_mainpager_main");
	}
	@Override
	protected void setListener() {
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}
	
	/**
	 * Called when the manager's requests are done; posting it ends the spinner and loading panel
	 * on the handler thread.
	 */
	public void sendRequestDone(){
		mHandler.sendEmptyMessage(REQUEST_DONE);
	}
	
	/**
	 * The city id is read from preferences at request time, not taken from mCityCode.
	 */
	protected void requestServiceLayout() {
		String channelId = getChannelId();
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		ServiceProxy.getInstance(getActivity()).getServiceList(channelId, cityId, new ServiceCallback() {
			
			@Override
			public void onSuccess(String returnjson) {
				// A null body on success counts as an empty layout list, still sent as success.
				if(returnjson != null) {
					handleServiceList(returnjson, true);
				} else {
					List<GroupResponse> empty = Collections.emptyList();
					sendServiceLayout(empty, true);
				}
			}
			
			@Override
			public void onFailed(int status) {
				// Failure posts a null list with the fail code, which ends the indicators.
				sendServiceLayout(null, false);
			}
		});
	}
	
	public abstract String getChannelId();
	
	protected abstract String getFrom();
	
	
	/**
	 * A null response or body becomes an empty list, so callers never see null.
	 */
	private List<GroupResponse> parseServiceData(String json){
		QueryServiceGroupResponse response = gson.fromJson(json, QueryServiceGroupResponse.class);
		return response == null || response.body == null ? Collections.<GroupResponse>emptyList() : response.body;
	}
	
	/**
	 * Only network responses update the layout cache value; an empty list is sent on as an empty
	 * success.
	 */
	private void handleServiceList(String returnjson, boolean networkresponse){
		List<GroupResponse> list = this.parseServiceData(returnjson);
		if(list.size() > 0) {
			if(networkresponse){
				group_layouts_cache.setValue(returnjson);
			}
			this.sendServiceLayout(list, true);
		} else {
			List<GroupResponse> empty = Collections.emptyList();
			this.sendServiceLayout(empty, true);
		}
	}
	
	/**
	 * Posts the result through mHandler so views change on the handler thread, whatever thread the
	 * callback runs on.
	 */
	protected final void sendServiceLayout(List<GroupResponse> layoutData, boolean responOK) {
		mHandler.obtainMessage(responOK ? GET_MAIN_LAYOUT_SUCESS : GET_MAIN_LAYOUT_FAIL, layoutData).sendToTarget();
	}
	
	/**
	 * A call with the current state does nothing; each change sets the loading panel and
	 * no-network panel to match.
	 */
	public void setState(int state){
		if(state != this.state){
			switch(state){
			case STATE_DEFUALT:
				
				break;
			case STATE_NORMAL:
				this.cancelLoading();
				this.no_more_data_panel.setVisibility(View.INVISIBLE);
				break;
			case STATE_LOADING:
				this.pageLoading.setVisibility(View.VISIBLE);
				if(mCircleView != null){
					mCircleView.startRender();
				}
				break;
			case STATE_NO_NET:
				this.cancelLoading();
				this.no_more_data_panel.setVisibility(View.VISIBLE);
				break;
			}
			this.state = state;
		}
	}
	
	/**
	 * Hides the loading panel and stops the spinner animation; the page state itself is left
	 * unchanged.
	 */
	public void cancelLoading(){
		pageLoading.setVisibility(View.INVISIBLE);
		if(mCircleView != null){
			mCircleView.stopRender();
		}
	}
	
	/**
	 * Logout is passed on only while no manager requests are still running.
	 */
	public void logout(){
		if(serviewManager != null){
			if(serviewManager.isRequestDone()){
				serviewManager.logout();
			}
		}
	}
}
