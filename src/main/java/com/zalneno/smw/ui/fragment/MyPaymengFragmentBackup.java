/*
 * Builds the bill-payment screen. It sizes the header panels from the screen width, shows any
 * service-group list cached in shared preferences, then fetches a fresh list for channel "4" and
 * the selected city. Both cached and network JSON go through handleServiceList, which parses the
 * JSON and posts a success or failure message to mHandler, where the content views are rebuilt.
 * setPanelVisile switches between the content, the empty-data panel and the loading spinner.
 * findView relies on metrics, which onCreateView sets, so it must run after onCreateView.
 */
package com.zalneno.smw.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.service.module.PayServiceGroupView;
import com.zalneno.smw.service.module.ServiceView;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Collections;
import java.util.List;

public class MyPaymengFragmentBackup extends BaseFragment {
	/**
	 * Set once in onCreateView; findView, createContentView and resetContentViews all read
	 * widthPixels from it.
	 */
	DisplayMetrics metrics;
	TitleView titleView;
	View no_more_data_panel;
	PullToRefreshScrollView mRefreshScrollView;
	TextView tv_incoming,tv_expenditure;
	LinearLayout refresh_content;
	String title;
	
	Gson gson = new Gson();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The null check keeps the metrics from the first call when the view is recreated.
		if(metrics == null){
			metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		return inflater.inflate(ResUtil.getResofR(mContext).getLayout("fragment_pay_main"), container, false);
	}
	
 	@Override
 	protected void findView() {
 		View root = getView();
 		ResUtil res = ResUtil.getResofR(mContext);
 		View my_content = root.findViewById(res.getId("my_content"));
 		ViewGroup.LayoutParams params = my_content.getLayoutParams();
 		// Height is 31.25% of screen width, rounded to the nearest pixel: for 1080 px, 1080 *
 		// 0.3125 + 0.5 = 338 px.
 		params.height = (int) ((metrics.widthPixels) * 0.3125f + 0.5f);
 		View my_content1 = root.findViewById(res.getId("my_content1"));
 		View my_content2 = root.findViewById(res.getId("my_content2"));
 		// For 1080 px each half gets (1080 - 1) / 2 = 539 px.
 		int width = (metrics.widthPixels-1) / 2;
 		my_content1.getLayoutParams().width = width;
 		my_content2.getLayoutParams().width = width;
 		
 		mRefreshScrollView = (PullToRefreshScrollView) root.findViewById(res.getId("pull_refresh_question_list"));
		refresh_content = (LinearLayout) root.findViewById(res.getId("refresh_content"));
		
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Without a network, the refresh indicator is closed at once. Otherwise mHandler
				// closes it when the request succeeds or fails.
				if (!isNetwrokAvaiable()) {
					mRefreshScrollView.onRefreshComplete();
				} else {
					getServiceListData();
				}
			}
		});
		
		no_more_data_panel = root.findViewById(res.getId("no_more_data_panel"));
		
		{
			pageLoading = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext)
					.getId("whole_page_loading"));
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			mCircleView = new CircleView(mContext, ResUtil.getResofR(mContext)
					.getDrawable(AppConfig.localrefresh));
			mCircleView.setLayoutParams(params1);
			pageLoading.addView(mCircleView);
		}
		
		initTitleViews();
		
		// Runs last because loadCacheData calls setPanelVisile, which needs no_more_data_panel and
		// pageLoading assigned.
		loadCacheData();
 	}
 	
 	private final static int GET_SERVICE_LIST_SUCCESS = 1003;
 	private final static int GET_SERVICE_LIST_FAIL = 1004;
 	private final static String PAYMENT_SERVICE_LIST_KEY = "payment_service_list_key";
 	
 	/**
 	 * Empty cache without network shows the empty panel, and empty cache with network shows the
 	 * spinner. A cache hit shows content parsed with networkresponse false, so it is not written
 	 * back. A network fetch follows whenever a network is available.
 	 */
 	private void loadCacheData() {
		String serviceCache = SpUtils.getStringToSp(mContext, PAYMENT_SERVICE_LIST_KEY);
		boolean hasNetWork = isNetwrokAvaiable();
		if (serviceCache.isEmpty()) {
			if (!hasNetWork) {
				setPanelVisile(1, true);
			} else {
				setPanelVisile(2, true);
			}
		} else {
			setPanelVisile(0, true);
			handleServiceList(serviceCache, false);
		}
		if (hasNetWork) {
			getServiceListData();
		}
	}
 	
 	/**
 	 * A null reply body is treated the same as a failed request.
 	 */
 	private void getServiceListData() {
		String cityId = SpUtils.getStringToSp(getActivity(),
				"selected_city_code");
		ServiceProxy.getInstance(getActivity()).getServiceList("4", cityId, new ServiceProxy.ServiceCallback() {
			@Override
			public void onSuccess(String returnjson) {
				if (returnjson != null) {
					handleServiceList(returnjson, true);
				} else {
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
 	 * Reuses views by first taking the current children, then clearing the container. Each group
 	 * gets the old view that retriveView matches, or a new view. A reused view without a tag is
 	 * wrapped and filled. A tagged one is re-added unchanged. The final child order follows the
 	 * list.
 	 */
 	public void resetContentViews(List<QueryServiceGroupResponse.GroupResponse> list) {
		View[] arr = CommonUtil.getChildren(refresh_content);
		refresh_content.removeAllViews();
		for (QueryServiceGroupResponse.GroupResponse res : list) {
			View v = MyGovernmentFragmentBackup.retriveView(arr, res);
			if (v == null) {
				v = createContentView(res);
			} else if (v.getTag() == null) {
				ServiceView sv = instanceView(v);
				sv.fillData(res, metrics.widthPixels);
				v.setTag(res);
			}
			refresh_content.addView(v);
		}
	}
 	
 	private View createContentView(QueryServiceGroupResponse.GroupResponse res) {
		PayServiceGroupView p = new PayServiceGroupView(mContext);
		p.fillData(res, metrics.widthPixels);
		// The tag marks the view as filled, so resetContentViews later re-adds it without filling
		// it again.
		p.getView().setTag(res);
		return p.getView();
	}
 	
	private ServiceView instanceView(View v) {
		PayServiceGroupView p = new PayServiceGroupView(v);
		return p;
	}
	
	@Override
	protected void setListener() {
		
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * All list results reach the UI through this handler. The root and parent check drops messages
	 * that arrive after the fragment's view is gone.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final View root = getView();
			if (root != null && root.getParent() != null) {
				switch (msg.what) {
				
				case GET_SERVICE_LIST_SUCCESS:
					// obj is the list that handleServiceList attached to the success message.
					List<QueryServiceGroupResponse.GroupResponse> list = (List<QueryServiceGroupResponse.GroupResponse>) msg.obj;
					resetContentViews(list);
					mRefreshScrollView.onRefreshComplete();
					setPanelVisile(0, true);
					break;
					
				case GET_SERVICE_LIST_FAIL:
					// Only the spinner is hidden. Cached content already shown stays on screen.
					mRefreshScrollView.onRefreshComplete();
					if (pageLoading != null) {
						if (mCircleView != null) {
							mCircleView.stopRender();
						}
						pageLoading.setVisibility(View.INVISIBLE);
					}
					break;
				}
			}
		}
	};

	/**
	 * A null response or a null body gives an empty list, which handleServiceList reports as a
	 * failure.
	 */
	private List<QueryServiceGroupResponse.GroupResponse> parseServiceData(String json) {
		QueryServiceGroupResponse response = gson.fromJson(json, QueryServiceGroupResponse.class);
		return response != null && response.body != null ? response.body : Collections.emptyList();
	}

	private void handleServiceList(String returnjson, boolean networkresponse) {
		List<QueryServiceGroupResponse.GroupResponse> list = parseServiceData(returnjson);
		// Only non-empty network replies are saved, so an empty reply never overwrites a good
		// cache.
		if (list.size() > 0) {
			if (networkresponse) {
				SpUtils.putValueToSp(mContext, PAYMENT_SERVICE_LIST_KEY, returnjson);
			}
			mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS, list).sendToTarget();
		} else {
			mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
		}
	}
	
	/**
	 * Index 0 shows content, 1 the empty panel, and 2 the loading spinner. A visible value of
	 * false, or any other index, changes nothing. Case 2 leaves no_more_data_panel as it was.
	 */
	void setPanelVisile(int index,boolean visible){
		switch(index){
		case 0://page content visible
			if(visible){
				no_more_data_panel.setVisibility(View.GONE);
				pageLoading.setVisibility(View.GONE);
				if (mCircleView != null) {
					mCircleView.stopRender();
				}
			}
			break;
			
		case 1://no more data panel visible
			if(visible){
				no_more_data_panel.setVisibility(View.VISIBLE);
				if (mCircleView != null) {
					mCircleView.stopRender();
				}
				pageLoading.setVisibility(View.GONE);
			}
			break;
			
		case 2://page_loading_visible
			if(visible){
				pageLoading.setVisibility(View.VISIBLE);
				if (mCircleView != null) {
					mCircleView.startRender();
				}
			}
			break;
		}
	}
	
	protected CircleView mCircleView;
	LinearLayout pageLoading;//加载等待框
	
	private void initTitleViews() {
		// The default applies only when setTitle was not called before findView.
		if(title == null){
			title = "账单支付";
		}
		titleView = new TitleView(getView());
		titleView.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("top_bar_background"));
		titleView.setTitleText(title);
		titleView.setTitleTextColor(Color.WHITE);
		titleView.getLeftButton().setVisibility(View.INVISIBLE);
		titleView.getRightButton().setVisibility(View.INVISIBLE);
		titleView.getRightButton2().setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Can be called before the view exists. The stored title is then applied by initTitleViews.
	 */
	public void setTitle(String title){
		this.title = title;
		if(titleView != null){
			titleView.setTitleText(title);
		}
	}
}
