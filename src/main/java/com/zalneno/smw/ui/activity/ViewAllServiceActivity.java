/*
 * Shows a grid of services from one category and lets the user tick services into a saved list of
 * content ids. onCreate first loads the saved list from the cache. It then decodes the category
 * from the "subitem" intent extra and fills the adapter with it. The adapter reports each toggle
 * through notifySelect, which edits the in-memory list. The list is written back only when the
 * user leaves by the top back button or the system back key; saveCacheData stores it and sets
 * RESULT_OK.
 */
package com.zalneno.smw.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.mobile.dfhfz1.R;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.service.module.SubServiceItem;
import com.zalneno.smw.ui.adapter.HorizServiceAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CacheHelper;
import com.zalneno.smw.utils.ResUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多服务详情页
 *
 */
public class ViewAllServiceActivity extends BaseActivity implements View.OnClickListener, HorizServiceAdapter.INotifySelectListener{
	// 全部服务列表
	private GridView gv_send;
	// 反馈按钮
	private Button btn_feedback;
	/**
	 * Top bar whose background depends on the configured city.
	 */
	private RelativeLayout layout_top;
	// 获取资源类
	private ResUtil resUtil;
	// 标题
	private TextView tv_toptitle;
	// 返回按钮
	private NumButton btn_back;
	// 服务适配器
	private HorizServiceAdapter adapter;
	// json传递类
	private Gson gson = new Gson();
	// 常用服务的缓存类
	private CacheHelper home_service_cache;
	// 获得传递过来的标题和类型
	private SubServiceItem.CategoryList subServiceItem;
	// 本地保存的常用服务列表
	private List<String> localRecords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// resUtil must exist before any view lookup, because views are resolved by resource name
		// through it.
		resUtil = ResUtil.getResofR(this);
		setContentView(R.layout.activity_view_all_service);
		// 初始化
		home_service_cache = new CacheHelper(this,
				"key_custom_service");
		gv_send = (GridView) findViewById(resUtil.getId("gv_send"));
		btn_feedback = (Button) findViewById(resUtil.getId("btn_feedback"));
		layout_top = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("layout_top"));
		// 判断客户端属于哪个城市
		if(AppConfig.CURRENT_CITY == AppConfig.CITYLIST.BEIJINGNET){
			// Only the BEIJINGNET build gets a flat light background; every other city uses the
			// top_bar_background drawable.
			layout_top.setBackgroundColor(Color.parseColor("#FAFAFA"));
		}else{
			layout_top.setBackgroundResource(ResUtil.getResofR(this).getDrawable("top_bar_background"));
		}
		tv_toptitle = (TextView) findViewById(ResUtil.getResofR(this).getId("tv_toptitle"));
		btn_back = (NumButton) findViewById(ResUtil.getResofR(this).getId("btn_back"));
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("");
		btn_back.setBackgroundResource(resUtil.getDrawable("btn_back"));
		btn_back.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		// 加载历史数据
		loadLocalRecords();
		// 获得传递过来的标题和类型
		Intent intent = getIntent();
		String jsonStr = intent.getStringExtra("subitem");
		// The extra must hold a JSON object with catalog_name and resultList; the list entries are
		// copied into the adapter's own list, which the grid then displays.
		subServiceItem = gson.fromJson(jsonStr, SubServiceItem.CategoryList.class);
		tv_toptitle.setText(subServiceItem.catalog_name);
		adapter = new HorizServiceAdapter(this, this);
		adapter.mlist.addAll(subServiceItem.resultList);
		gv_send.setAdapter(adapter);
	}
	
	/**
	 * 加载常用服务列表
	 */
	private void loadLocalRecords() {
		// An empty or absent cache value leaves localRecords null, and notifySelect then creates
		// the list on the first toggle.
		String json = home_service_cache.getValue();
		if (!TextUtils.isEmpty(json)) {
			// The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList
			// of String rather than a list of untyped objects.
			Type typeitem = new TypeToken<ArrayList<String>>() {
			}.getType();
			localRecords = gson.fromJson(json, typeitem);
		}
	}

	@Override
	public void onClick(View v) {
		// Saving before finish sets the result that the calling screen receives.
		if (v.getId() == resUtil.getId("btn_back")) {
			saveCacheData();
			finish();
		} else if (v.getId() == resUtil.getId("btn_feedback")) {
			
		}
	}

	/**
	 * 通知服务选择接口回调函数
	 */
	@Override
	public void notifySelect(QueryServiceGroupResponse.GroupResponse record) {
		// The list is created here when nothing was cached, so toggles still get recorded.
		if (localRecords == null) {
			localRecords = new ArrayList<String>();
		}
		// The contains checks keep ids unique: selecting "a" twice leaves one "a", and deselecting
		// an id that is not in the list changes nothing.
		if (record.isSelect) {
			if (!localRecords.contains(record.contentId)) {
				localRecords.add(record.contentId);
			}
		} else {
			if (localRecords.contains(record.contentId)) {
				localRecords.remove(record.contentId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 物理返回键
	 */
	@Override
	public void onBackPressed() {
		// Saving before super.onBackPressed lets setResult take effect before the activity
		// finishes.
		saveCacheData();
		super.onBackPressed();
	}

	/**
	 * 保存常用服务
	 */
	private void saveCacheData() {
		// Runs at most once, because the cache is set to null after saving, so a later call skips.
		// If nothing was loaded and nothing was toggled, nothing is written and no result is set.
		if (localRecords != null && home_service_cache != null) {
			Log.e("VIEW", gson.toJson(localRecords));
			home_service_cache.setValue(gson.toJson(localRecords));
			home_service_cache.save();
			home_service_cache = null;
			//返回后回调
			this.setResult(RESULT_OK);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTongJiStart("APP_更多服务页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		setTongJiEnd("APP_更多服务页");
	}
	
	private void setTongJiStart(String pagename){
	}
	
	private void setTongJiEnd(String pagename){
	}
}
