/*
 * Builds a block with a title, a "more services" link and a grid of services. fillData prefers the
 * user's saved service ids, matched against a cached catalogue of all services. If either cache is
 * empty it shows the server-supplied contents and fetches the catalogue, then rebuilds the grid
 * when the catalogue arrives. The two CacheHelper fields are shared by these methods, and each
 * grid rebuild rewrites the saved id list.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalneno.mobile.dfhfz1.R;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.adapter.ServiceCustomGridViewAdapter;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.CacheHelper;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ServiceCustomGridView extends AbsServiceView implements AdapterView.OnItemClickListener, ServiceView {
	private TextView titleTV;// 板块标题
	private ExtendGridview serviceGridview;// 自定义服务网格视图
	private boolean isEdited=false;
	ServiceCustomGridViewAdapter adapter;
	private int itemWidth;
	private ServiceOnClickLinstener proxy;
	
	private TextView moreService;//更多服务
	private View item_content_layout;

	public static final String SPKEY_CUSTOM_SERVICE = "key_custom_service";
	public static final String SPKEY_ALL_SERVICE = "key_all_service";
	
	private CacheHelper home_all_service_cache;
	private CacheHelper home_service_cache;
	private Gson gson=new Gson();

	public ServiceCustomGridView(Context context,String from) {
		super(context, from);
		initViews();
	}
	
	public ServiceCustomGridView(View v, String from) {
		super(v, from);
		initViews();
	}

	protected void initViews() {
		// 获取root View
		if (root == null) {
			root = View.inflate(context, R.layout.service_custom_list_item, null);
		}
		// 获取板块标题View
		titleTV = (TextView) root.findViewById(ResUtil.getResofR(context).getId("title_tv"));
		// 获取自定义服务网格View
		serviceGridview = (ExtendGridview) root.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
		// 获取更多服务TextView
		moreService = (TextView)root.findViewById(ResUtil.getResofR(context).getId("iv_more_service"));
		
		item_content_layout = root.findViewById(ResUtil.getResofR(context).getId("item_content_layout"));
		
		home_service_cache=new CacheHelper(context,SPKEY_CUSTOM_SERVICE);
		home_all_service_cache = new CacheHelper(context,SPKEY_ALL_SERVICE);
	}

	/**
	 * 根据传入的GroupResponse填充自定义服务板块，优先使用本地缓存的常用服务。
	 */
	@Override
	public void fillData(final Object data, int screenwidth) {
		final GroupResponse item = (GroupResponse) data;
		// A quarter of the screen width, so 1080 px gives 270 px; it is handed to the adapter as
		// each item's width.
		itemWidth = screenwidth / 4;
		// 设置板块标题
		titleTV.setText(item.contentName);
		
		final List<GroupResponse> contents = item.contents;
		
		this.proxy = new ServiceOnClickLinstener(fragment, item,from, false);
		
		if(contents!=null && contents.size()>0){
			//监听更多服务按钮的点击事件
			moreService.setOnClickListener(new View.OnClickListener() {
							
				@Override
				public void onClick(View v) {
					
				}
			});
		}else{
			moreService.setVisibility(View.INVISIBLE);
			
		}
		
		// Style 21 gets 1 px light gray grid lines with no border on the first row; any other
		// style uses grid mode 0.
		if (item.getServiceViewStyle() == 21) {
			serviceGridview.setGridMode(2);
			serviceGridview.setGridColor(Color.LTGRAY);
			serviceGridview.setGridLineWidth(1);
			serviceGridview.setSkipFirstRowBorder(true);
		} else {
			serviceGridview.setGridMode(0);
		}
		
		
		// False means a cache was empty. updateUI overwrites the saved ids with the server
		// contents, so the old record is read first and written back afterwards. This keeps the
		// user's selection for the reload that runs once the catalogue arrives. The copy keeps the
		// entry that updateUI appends out of item.contents.
		if(!loadServiceFromLocal("")){
			String savedRecord = home_service_cache.regetValue();
			updateUI(contents != null ? new ArrayList<GroupResponse>(contents) : new ArrayList<GroupResponse>());
			if(!TextUtils.isEmpty(savedRecord)){
				home_service_cache.setValue(savedRecord);
				home_service_cache.save();
			}
		}
	}
	
	/**
	 * Returns true only when both the saved ids and the catalogue are cached; the grid is then
	 * built from them and the catalogue is refreshed without redrawing. With ids but no catalogue
	 * it fetches the catalogue and redraws when it arrives. With no ids it does nothing. An empty
	 * argument means the ids are read from the cache.
	 */
	private boolean loadServiceFromLocal (String localServiceRecord){
		boolean hasSuccess = false;
		//常用服务的ids
		if(localServiceRecord.isEmpty()){
			localServiceRecord = home_service_cache.regetValue();
		}
		Log.e("localServiceRecord", localServiceRecord);
		//所有服务
		if(home_all_service_cache == null){
			home_all_service_cache = new CacheHelper(context,SPKEY_ALL_SERVICE);
		}
		String localAllServices = home_all_service_cache.regetValue();
		if(TextUtils.isEmpty(localServiceRecord)){
		}else{
			if(TextUtils.isEmpty(localAllServices)){
				getAllServiceByNet(true);
			}else{
				parseServiceRecord(localServiceRecord, localAllServices,true);
				getAllServiceByNet(false);
				hasSuccess = true;
			}
		}
		return hasSuccess;
	}
	
	private void getAllServiceByNet (final boolean needUpdate) {
		//从SP中读取当前城市编码
		String cityId=SpUtils.getStringToSp(getActivity(), "selected_city_code");
		SpUtils.getStringToSp(getActivity(), "current_access_ticket");
		// Requests the catalogue for the fragment's channel id and the stored city code; fragment
		// must be an AbsServiceFragment for this cast to succeed.
		ServiceProxy.getInstance(getActivity()).getServiceCatList(((AbsServiceFragment)fragment).getChannelId(), cityId, new ServiceProxy.ServiceCallback() {
			
			@Override
			public void onSuccess(String returnjson) {
				
				if(!TextUtils.isEmpty(returnjson)){
					if(home_all_service_cache != null){
						home_all_service_cache.setValue(returnjson);
						home_all_service_cache.save();
						// Set to null after saving; a later callback that finds it null skips
						// saving until loadServiceFromLocal recreates it.
						home_all_service_cache = null;
						if(needUpdate){
							// The reload touches views, so it is posted to the UI thread, and it
							// is skipped when the fragment has no activity.
							final Activity activity = ServiceCustomGridView.this.fragment != null ? ServiceCustomGridView.this.fragment.getActivity() : null;
							if(activity!=null){
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										loadServiceFromLocal("");
									}
								});
							}
						}
					}
				}
			}
			@Override
			public void onFailed(int code) {
			}
		});
	}
	
	/**
	 * The result follows the order of the saved ids. For each id, every category of every group is
	 * searched, and a match is added once. Saved ids ["b","a"] against a catalogue that lists a
	 * first give [b, a]; ids with no match are dropped.
	 */
	private void parseServiceRecord(String serviceRecord,String localAllServices,boolean fromLocal) {
		Type type = new  TypeToken<ArrayList<String>> () {}.getType();
		List<String> selectedService = gson.fromJson(serviceRecord, type);
		// 解析缓存的当前城市所有服务分类服务项
		Type allservicetype = new TypeToken<ArrayList<SubServiceItem>>(){}.getType();
		List<SubServiceItem> categroyList = gson.fromJson(localAllServices, allservicetype);
		List<GroupResponse> customServices = new ArrayList<GroupResponse>();
		for(String serviceId : selectedService){
			for(SubServiceItem item : categroyList){
				for (SubServiceItem.CategoryList categoryitem : item.resultList) {
					for(GroupResponse entity : categoryitem.resultList){
						if(entity.contentId!=null && entity.contentId.equals(serviceId)) {
							if(!customServices.contains(entity)){
								customServices.add(entity);
							}
						}
					}
				}
			}
		}
		if(customServices.size()>=0){
			updateUI(customServices);
		}
		
	}

	/**
	 * The ids are saved before the entry with contentId "88888888" is appended. That entry
	 * therefore reaches the adapter and the grid's tag but not the cache. The passed list is
	 * changed in place.
	 */
	private void updateUI(List<GroupResponse> allService) {
		
			home_service_cache.setValue(gson.toJson(getSelectedList(allService)));
			home_service_cache.save();
		
		
		 GroupResponse entity = new GroupResponse();
		entity.contentId = "88888888";
		allService.add(entity);
		adapter = new ServiceCustomGridViewAdapter(fragment, this, allService,
				itemWidth, from);
		serviceGridview.setAdapter(adapter);
		this.serviceGridview.setTag(allService);
		
	}
	
	/**
	 * 获取已选择的服务
	 */
	public static List<String> getSelectedList(List<GroupResponse> allService){
		List<String> selectedService = new ArrayList<String>();
		for(GroupResponse item : allService){
			selectedService.add(item.contentId);
		}
		return selectedService;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	

	public boolean isEditable() {
		return isEdited;
	}
}
