/*
 * Runs a service search screen that swaps among three views: a grid of recommended services, a
 * list of search results and a no-result view. On setup it shows the recommendations cached in
 * shared preferences for the selected city, and asks ServiceProxy for fresh ones when that cache
 * is empty or older than twelve hours. Proxy callbacks post messages to mHandler, which parses the
 * JSON into the adapters and picks the visible group through showGroup. Tapping an item goes
 * through handleClickedListener, which opens the service page, the login screen or a real-name
 * prompt depending on the service's access level.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ServiceInfo;
import com.zalneno.smw.model.ServiceListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.SearchRecommandAdapter;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;
import com.google.gson.Gson;

import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	ImageView iv_left_button;
	ImageView iv_search;
	EditText et_search_input;
	GridView listview_group1;
	ListView listview_group2;
	SearchRecommandAdapter recommandAdapter;
	SearchRecommandAdapter resultAdapter;
	View search_no_result;
	/**
	 * Twelve hours in milliseconds: 1000*60*60*12 = 43,200,000; a cache older than this is fetched
	 * again.
	 */
	private static final int UPDATE_DELAY = 1000*60*60*12;
	/**
	 * Appended to the city code to form the preference key, so each city keeps its own cached
	 * recommendations; the fetch time is stored under the same key prefixed with "time_".
	 */
	private static final String RECOMMAND_CACHE = "_recommand_service_cache";
	
	View root;
	/**
	 * Index 0 is the recommendation container, 1 the result list and 2 the no-result view; filled
	 * in findView and switched by showGroup.
	 */
	View [] groups = new View[3];
	/**
	 * Index last passed to showGroup; the network callbacks read it to decide whether to switch
	 * views.
	 */
	int current_group;
	Gson gson = new Gson();
	
	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it after confirm has
	 * returned it.
	 */
	Dialog sDialog = null;
	
	 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		 root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("search_fragment"), container, false);
		 // Passed true for the recommendation grid and false for the result list.
		 recommandAdapter = new SearchRecommandAdapter(mContext, true);
		 resultAdapter = new SearchRecommandAdapter(mContext, false);
		 
		 setFragmentYouMengTongJi("搜索页面");
		 return root;
	 }
	  /**
	   * Message codes for mHandler: fill recommendations, switch group (obj is the Integer index),
	   * fill results.
	   */
	  private final int FILL_RECOMMAND = 1;
	    private final int SHOW_GROUP = 2;
	    private final int FILL_RESULT = 3;
	    /**
	     * The incoming JSON is a bare array, so it is wrapped as the body field of an object for
	     * Gson to map onto ServiceListResponse; for example [{…},null] becomes
	     * {"body":[{…},null]}.
	     */
	    private void fillRecommandData(String json){
	    	String jString = "{\"body\":"+json+"}";
	    	 Log.e("Picker", jString);
		 	ServiceListResponse rp = gson.fromJson(jString, ServiceListResponse.class);
		 	List<ServiceInfo> infos = rp.getBody();
		 	if(infos!=null){
		 		// List.remove(null) drops one null per call and returns true while it finds one,
		 		// so the empty loop strips every null entry; [a, null, null] ends as [a].
		 		while(infos.remove(null)){
		 			
		 		}
		 	}
			recommandAdapter.setServiceList(infos);
			recommandAdapter.notifyDataSetChanged();
	    }
	    /**
	     * Parses search results the same way as fillRecommandData, then shows the result list, or
	     * the no-result view when nothing is left once nulls are removed.
	     */
	    private void fillResultData(String json){
	    	String jString = "{\"body\":"+json+"}";
		 	ServiceListResponse rp = gson.fromJson(jString, ServiceListResponse.class);
		 	List<ServiceInfo> infos = rp.getBody();
		 	if(infos!=null){
		 		while(infos.remove(null)){
		 			
		 		}
		 	}
			resultAdapter.setServiceList(infos);
			resultAdapter.notifyDataSetChanged();
			if(resultAdapter.getCount()==0){
				showGroup(2);
			}else
			{
				showGroup(1);
			}
	    }
	    /**
         * 处理请求后返回的数据的Handler
         */
        private final Handler mHandler = new Handler() {    	
        	// Runs on the looper of the thread that created the fragment, which lets the proxy
        	// callbacks change views only through these messages.
        	public void handleMessage(Message msg) {
        		switch (msg.what) 
    			{
				case FILL_RECOMMAND:
					fillRecommandData(((String)msg.obj));
					break;
				case SHOW_GROUP:
					// obj arrives as an autoboxed Integer from obtainMessage(SHOW_GROUP, 0 or 2).
					showGroup(((Integer)msg.obj));
					break;
				case FILL_RESULT:
					fillResultData(((String)msg.obj));
					break;
				default:
					break;
    			}
        	}
        };
		@Override
		protected void findView() {
			
			ResUtil res = ResUtil.getResofR(mContext);
			
			iv_left_button = (ImageView) root.findViewById(res.getId("iv_left_button"));
			iv_search = (ImageView) root.findViewById(res.getId("iv_search"));
			et_search_input = (EditText) root.findViewById(res.getId("et_search_input"));
			listview_group1 = (GridView) root.findViewById(res.getId("listview_group1"));
			listview_group2 = (ListView) root.findViewById(res.getId("listview_group2"));
			search_no_result = root.findViewById(res.getId("listview_group3"));
			// Group 0 is the container around the grid, not the grid itself, while groups 1 and 2
			// are the list and the no-result view directly.
			groups[0] = root.findViewById(res.getId("ll_group1"));
			groups[1] = listview_group2;
			groups[2] = search_no_result;
			listview_group1.setAdapter(recommandAdapter);
			listview_group2.setAdapter(resultAdapter);
			
			
			
			listview_group1.setCacheColorHint(0);
			listview_group2.setCacheColorHint(0);
			showGroup(0);
			// The cache key is cityCode + RECOMMAND_CACHE and the time key is "time_" + key.
			String cityCode = SpUtils.getStringToSp(mContext, "selected_city_code");
			final String key = cityCode+RECOMMAND_CACHE;
			final String time_key = "time_"+key;
			String cache = SpUtils.getStringToSp(mContext, key);
			String time = SpUtils.getStringToSp(mContext, time_key);
			// Starts true so that an empty cache always triggers a fetch.
			boolean needUpdate = true;
			if(cache.length()>0){
				showGroup(0);
				fillRecommandData(cache);
				// A cache with no stored time counts as saved at epoch 0, which is always older
				// than UPDATE_DELAY and so forces a refresh.
				if(time.length()<=0){
					time = "0";
				}
				long pre_time = Long.parseLong(time);
				long cur_time = System.currentTimeMillis();
				// Example: a cache saved 13 hours ago gives 46,800,000 ms, above 43,200,000, so
				// the list is fetched; one saved 5 hours ago is kept.
				if((cur_time-pre_time)>UPDATE_DELAY){
					needUpdate=true;
				}else{
					needUpdate=false;
				}
			}
			if(needUpdate){
				ServiceProxy.getInstance(mContext).recommondService(cityCode, "1", new ServiceProxy.ServiceCallback() {
					
					@Override
					public void onSuccess(String returnjson) {
						if(returnjson.length() > 0) {
							// Posts to mHandler rather than touching the adapters here, and brings
							// back the recommendations if the no-result view is showing; the raw
							// array and the current time are cached only for a non-empty reply.
							mHandler.obtainMessage(FILL_RECOMMAND, returnjson).sendToTarget(); 
							if(current_group == 2){
								mHandler.obtainMessage(SHOW_GROUP,0).sendToTarget();									
							}
							SpUtils.putValueToSp(mContext, key, returnjson);
							SpUtils.putValueToSp(mContext, time_key, Long.toString(System.currentTimeMillis()));
						}								
					}
					
					@Override
					public void onFailed(int status) {
						// On failure the no-result view replaces the recommendations only while
						// group 0 is the one showing.
						if(current_group == 0){						
							mHandler.obtainMessage(SHOW_GROUP,2).sendToTarget();						
						}
					}
				});		
			}
		}

		@Override
		protected void setListener() {
			iv_left_button.setOnClickListener(this);
			iv_search.setOnClickListener(this);
			listview_group1.setOnItemClickListener(this);
			listview_group2.setOnItemClickListener(this);
			
		}

		@Override
		public boolean onkeyDown(int keyCode, KeyEvent event) {
			return false;
		}

		@Override
		public void onClick(View v) {
			if(v==iv_left_button){
				UIUtil.hideSoftInput(mContext, et_search_input);
				popBack();
			}else if(v==iv_search){
				// Blank or whitespace-only queries are ignored.
				String text = et_search_input.getText().toString().trim();
				if(text.length()==0){
					return;
				}
				String cityCode = SpUtils.getStringToSp(mContext, "selected_city_code");
				// Results come back through FILL_RESULT; an empty reply or a failure leaves the
				// current view unchanged.
				ServiceProxy.getInstance(mContext).searchService(text, cityCode, "1", new ServiceProxy.ServiceCallback() {
					
					@Override
					public void onSuccess(String returnjson) {
						if(returnjson.length() > 0) {
							mHandler.obtainMessage(FILL_RESULT, returnjson).sendToTarget();							
						}								
					}
					
					@Override
					public void onFailed(int status) {
						
					}
				});
			}
			
		}
		public void onResume() {
			super.onResume();
			ResUtil res = ResUtil.getResofR(mContext);
			View titleView = root.findViewById(res.getId("tv_title"));
			// Clears any click listener on the title view each time the fragment resumes.
			titleView.setOnClickListener(null);
		}
		
		/**
		 * An index outside 0–2 hides all three groups but is still stored in current_group.
		 */
		public void showGroup(int index){
			for(int i = 0 ; i<3 ; i++){
				groups[i].setVisibility(i==index?View.VISIBLE:View.GONE);
			}
			current_group = index;
		}


		@Override
		public String getUmsAgentPageName() {
			return null;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes straight into the adapter's service list; any parent other than the
			// grid is treated as the result list.
			if(parent==listview_group1){
				handleClickedListener(recommandAdapter.getServiceList().get(position));
			}
			else
			{
				handleClickedListener(resultAdapter.getServiceList().get(position));
			}
		}
		/**
		 * 按服务的访问权限处理点击：需要时先登录或实名认证
		 */
		void handleClickedListener(final ServiceInfo entity) {
			final Context context = mContext;
	    	UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
			// accessAuthority must be numeric text or parseInt throws NumberFormatException;
			// values other than 1–4 match no case and do nothing.
			int accessAuthority = Integer.parseInt(entity.accessAuthority);
			switch (accessAuthority) {
			// 1 opens without login; 2 needs a logged-in account; 3 and 4 also need one of the
			// listed user levels.
			case 1:
				toPluginActivity(entity, userModel);
				break;
			case 2:
				if (userModel == null) {
					toLoginActivity();
					return;
				}
				toPluginActivity(entity, userModel);
				break;
			case 3:
			case 4:
				if (userModel == null) {
					toLoginActivity();
					return;
				}
				// 已通过实名认证的用户等级
				if(userModel.getmLevel().equalsIgnoreCase("0201") || userModel.getmLevel().equalsIgnoreCase("02") || userModel.getmLevel().equalsIgnoreCase("0203")
						 || userModel.getmLevel().equalsIgnoreCase("0204")|| userModel.getmLevel().equalsIgnoreCase("0205") || userModel.getmLevel().equalsIgnoreCase("03")){
					toPluginActivity(entity, userModel);
				} else {
					// One listener opens the real-name fragment and the other logs a statistic
					// event with the city and user id; both dismiss the dialog through sDialog.
					sDialog = DialogUtil.confirm(context, "", "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？", "放弃", "立即去", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toRealNameFragment();
							if (sDialog != null) {
								sDialog.dismiss();
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String userId = "";
							if (userModel != null) {
								userId = userModel.getmUserid();
							}
							String cityId = SpUtils.getStringToSp(context, "selected_city_code");
							StatisticProxy.getInstance().onEvent(context, "m051001", cityId, CommonUtil.getVersion(context), "clk_other", "拒绝实名制认证", "", userId);
							if (sDialog != null) {
								sDialog.dismiss();
							}
						}
					});
				}
				break;
			}
	    }
	    
		/**
		 * 功能描述：跳转到实名认证
		 */
		private void toRealNameFragment() {
			Context context = mContext;
			// mContext must be a FragmentActivity or the cast throws ClassCastException. The
			// back-stack entry lets back navigation return to this screen, and
			// commitAllowingStateLoss lets the commit go ahead even after the activity has saved
			// its state.
			FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("settingfragment");
			int viewId = ResUtil.getResofR(context).getId("fragment_container");
			ft.replace(viewId, new RealNameFragment());
			ft.commitAllowingStateLoss();
		}
		
	    /**
	     * 通用跳转登录页面
	     */
	    private void toLoginActivity() {
			Context context = mContext;
	    	Intent intent = new Intent(context, LoginActivity.class);
	    	context.startActivity(intent);
	    }
	    
	    /**
	     * 通用跳转插件页面
	     */ 
	    private void toPluginActivity(ServiceInfo entity, UserModel userModel) {
			Log.i("Adapter", "Enter the toPluginActivity method!");
			
			Context context = mContext;
	    	String userId = "";
	    	if (userModel != null) {
	    		userId = userModel.getmUserid();
			}
	    	
	    	Intent i1 = new Intent(context, PluginActivity.class);
	    	i1.putExtra("url", entity.serviceUrl);
	    	i1.putExtra("title",entity.serviceName);
	    	i1.putExtra("is_micro_topic",false);
	    	i1.putExtra("display_top_bar",true);
	    	i1.putExtra("serviceid", entity.serviceId);
	    	// The plugin page's right-hand control is hidden for any city other than the default.
	    	boolean hideRight = AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT;
	    	i1.putExtra("is_hide_right", hideRight);
	    	i1.putExtra("shared_tag", true);
	    	i1.putExtra("shared_url", entity.serviceUrl);
	    	i1.putExtra("shared_content", entity.serviceDescription);
	    	i1.putExtra("shared_title", entity.serviceName);
	    	// The share image URL is the image server base, then "image/get", then serviceImage,
	    	// joined with no separator added.
	    	String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + entity.serviceImage;
	    	i1.putExtra("shared_image", imgUrl);
	    	
	    	context.startActivity(i1);
	    	
			Log.i("Adapter", "toPluginActivity done!");
	    }
	    
}
