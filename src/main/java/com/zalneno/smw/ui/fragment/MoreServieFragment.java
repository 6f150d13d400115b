/*
 * Shows a two-pane service catalogue: a narrow list of service groups on the left and a grid of
 * the selected group's services on the right, for the family chosen by mFrom ("2" or "3").
 * onCreateView first shows any raw JSON cached in shared preferences under that family's key, or a
 * loading spinner if there is none, and then, when the network is available, requests a fresh list
 * through ServiceProxy. parseServiceList turns either source into mServiceGroupList and posts a
 * message to mHandler, which updates the adapters and panels. Tapping a grid item checks the
 * item's accessAuthority against the active account and opens PluginActivity, LoginActivity or a
 * confirm dialog leading to RealNameFragment. The handler and the click listeners share
 * mServiceGroupList, selectposition, titleName and moreCatalogName.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.MoreServiceItem;
import com.zalneno.smw.model.MoreServiceResponse;
import com.zalneno.smw.model.MoreServiceResponseList;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.MoreServiceItemGridViewAdapter;
import com.zalneno.smw.ui.adapter.MoreServiceListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MoreServieFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	TitleView titleView;
	public TextView service_background;
	private GridView moreServiceGridview;
	/**
	 * Holds only the depth-3 entries from the latest parse; the entry at selectposition supplies
	 * the grid's items.
	 */
	private List<MoreServiceResponse> mServiceGroupList;
	private MoreServiceItemGridViewAdapter mServiceGridViewAdapter;
	private ListView mServiceTypeListView;
	private MoreServiceListAdapter mServiceListAdapter;
	private RelativeLayout top_title, service_content;
	/**
	 * Shared-preference keys for the cached raw JSON, one per family: GOVERN for mFrom "2", LIFE
	 * for mFrom "3".
	 */
	public static final String GOVERN_MORE_SERVICE_LIST_KEY = "govern_more_service_list_key";
	public static final String LIFE_MORE_SERVICE_LIST_KEY = "life_more_service_list_key";

	private String mFrom;
	private String titleName;

	private Gson gson = new Gson();
	private View mView;
	/**
	 * Filled from the display metrics in onCreateView and used in findView to size the group
	 * column and the grid cells.
	 */
	private int screenWidth, screenheight;
	private DisplayMetrics dm;
	/**
	 * Message codes posted by parseServiceList and the ServiceProxy callbacks and handled by
	 * mHandler.
	 */
	private static final int GET_MORE_SERVICE_LIST_SUCCESS = 1001;
	private static final int GET_MORE_SERVICE_LIST_FAIL = 1002;
	private static final int NO_ANY_SERVICE = 1003;
	private LinearLayout no_more_data_panel;
	private TextView no_more_data_tv;
	private ImageView no_more_data_img;
	/**
	 * Index of the highlighted group; kept across reloads and reset to 0 by the handler when a new
	 * list is shorter.
	 */
	private int selectposition = 0;
	private Dialog sDialog = null;

	protected CircleView mCircleView;

	private LinearLayout pageLoading;
	private LayoutInflater mInflater;

	public TextView tvTitle;

	/**
	 * A Handler built with no Looper argument runs on the looper of the thread that constructs the
	 * fragment, so network callbacks post here instead of touching views directly; it uses the
	 * adapters created in findView.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MORE_SERVICE_LIST_SUCCESS:
				if(pageLoading != null){
				if(mCircleView != null){
					mCircleView.stopRender();
				}
				pageLoading.setVisibility(View.INVISIBLE);
				service_content.setVisibility(View.VISIBLE);
				service_background.setVisibility(View.VISIBLE);
				}
				// Keeps the old selection when it still fits; e.g. a selection of 5 after a reload
				// that returns 3 groups falls back to 0.
				if (selectposition >= mServiceGroupList.size()) {
					selectposition = 0;
				}
				mServiceListAdapter.setMoreServiceGroupList(mServiceGroupList);
				mServiceListAdapter.setSelectedPosition(selectposition);
				mServiceListAdapter.notifyDataSetChanged();
				// An empty group list clears the grid with null, so get(0) is never called on an
				// empty list.
				mServiceGridViewAdapter.setServiceItemList(mServiceGroupList.isEmpty() ? null : mServiceGroupList.get(selectposition).services);
				mServiceGridViewAdapter.notifyDataSetChanged();
				// titleName is cleared before each request and set only by a depth-2 entry, so a
				// response without one keeps the title chosen in findView.
				if (titleName != null){
					titleView.setTitleText(titleName);
				}

				break;
			case GET_MORE_SERVICE_LIST_FAIL:
				if(pageLoading != null){
				if(mCircleView != null){
					mCircleView.stopRender();
				}
				pageLoading.setVisibility(View.INVISIBLE);
				service_content.setVisibility(View.VISIBLE);
				service_background.setVisibility(View.VISIBLE);
				}
				break;
			// Reached when the response body is present but has no entries; the empty-data picture
			// and text replace the spinner.
			case NO_ANY_SERVICE:
				pageLoading.setVisibility(View.INVISIBLE);
				if(mCircleView != null){
					mCircleView.stopRender();
				}
				no_more_data_panel.setVisibility(View.VISIBLE);
				no_more_data_img.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_collection_data"));
				no_more_data_tv.setText("空空一片，请稍后再来！");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Catalog name of the group the user last tapped; it stays empty until the list is tapped and
	 * is used in statistics labels and the PluginActivity title.
	 */
	private String moreCatalogName = "";

	public MoreServieFragment() {
	}

	/**
	 * from selects the service family, "2" or "3"; the no-argument constructor leaves it null
	 * until it is restored from saved state.
	 */
	public MoreServieFragment(String from) {
		this.mFrom = from;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores the family after the fragment is recreated, since the framework then uses the
		// no-argument constructor.
		if (savedInstanceState != null) {
			mFrom = savedInstanceState.getString("mFrom", mFrom);
		}
		this.mInflater = inflater;
		mView = inflater.inflate(ResUtil.getResofR(mContext).getLayout("more_service_layout"), container,false);
		// Measured once per instance; screenWidth drives the widths set in findView.
		if(dm == null){
			dm = new DisplayMetrics(); 
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		}
		screenWidth = dm.widthPixels;
		screenheight = dm.heightPixels;

		service_content = (RelativeLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("service_content"));

		//没有数据时候展示的
		no_more_data_panel = (LinearLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel")); 
		no_more_data_img = (ImageView) mView.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_img")); 
		no_more_data_tv = (TextView) mView.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_tv")); 

		pageLoading = (LinearLayout) mView.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));
		// The spinner view fills the loading panel; it is started below only when there is no
		// cached list to show.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);	
		mCircleView = new CircleView(mContext, ResUtil.getResofR(mContext).getDrawable(AppConfig.localrefresh));
		mCircleView.setLayoutParams(params);
		pageLoading.addView(mCircleView);


		service_background = (TextView) mView.findViewById(ResUtil.getResofR(mContext).getId("service_background"));

		boolean networkStatus = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();

		String goverMentServicejson = SpUtils.getStringToSp(mContext, GOVERN_MORE_SERVICE_LIST_KEY);
		String lifeServicejson = SpUtils.getStringToSp(mContext, LIFE_MORE_SERVICE_LIST_KEY);
		// With a network, cached JSON is parsed at once with networkresponse false, so it is not
		// written back to the cache; without a cache the content is hidden behind the spinner.
		// Without a network only the no-network panel is shown and no request is made.
		if(networkStatus){
			if(mFrom.equals("2")){
				if(!goverMentServicejson.isEmpty()){
					parseServiceList(goverMentServicejson, false);
				}else{		
					service_content.setVisibility(View.INVISIBLE);
					service_background.setVisibility(View.INVISIBLE);
					no_more_data_panel.setVisibility(View.INVISIBLE);
					pageLoading.setVisibility(View.VISIBLE);
					if(mCircleView != null){
						mCircleView.startRender();
					}
				}
			}else if(mFrom.equals("3")){
				if(!lifeServicejson.isEmpty()){
					parseServiceList(lifeServicejson, false);
				}else{
					service_content.setVisibility(View.INVISIBLE);
					service_background.setVisibility(View.INVISIBLE);
					no_more_data_panel.setVisibility(View.INVISIBLE);
					pageLoading.setVisibility(View.VISIBLE);
					if(mCircleView != null){
						mCircleView.startRender();
					}
				}
			}

		}else{
			no_more_data_panel.setVisibility(View.VISIBLE);
			no_more_data_img.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_network_icon"));
			no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");

		}
		//有网络时再从服务器获取最新列表
		if(networkStatus){
			getServiceListData();
		}
		return mView;
	}

	@Override
	protected void findView() {
		titleView = new TitleView(mView);
		// Default title per family; the handler may replace it with the depth-2 catalog name from
		// the response.
		if(mFrom.equals("2")){
			titleView.setTitleText("政府服务");
		}else if(mFrom.equals("3")){
			titleView.setTitleText("生活服务");
		}
		titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable("btn_back")); 
		titleView.setLeftText("");
		titleView.setLeftOnClicklistener(this);
		titleView.getRightButton().setVisibility(View.INVISIBLE);
		titleView.setRightResource(ResUtil.getResofR(mContext).getDrawable("icon_point_instruction"));	
		titleView.setDriverVisibility(View.VISIBLE);
		moreServiceGridview = (GridView)mView.findViewById(ResUtil.getResofR(mContext).getId("moreservice_gridview"));
		mServiceListAdapter = new MoreServiceListAdapter(mContext, "2");
		mServiceTypeListView = (ListView)mView.findViewById(ResUtil.getResofR(mContext).getId("service_list"));
		mServiceTypeListView.setAdapter(mServiceListAdapter);
		// Integer widths from the screen width: on a 1080 px screen the group column is 1080/4 =
		// 270 and the grid cell size is 1080/3 = 360, then *2 = 720, then /3 = 240.
		service_background.getLayoutParams().width = screenWidth/4;
		mServiceTypeListView.getLayoutParams().width = screenWidth/4;
		mServiceGridViewAdapter = new MoreServiceItemGridViewAdapter(mContext, null, screenWidth/3*2/3);
		moreServiceGridview.setAdapter(mServiceGridViewAdapter);
		moreServiceGridview.setOnItemClickListener(this);
		// A group tap moves the highlight, swaps the grid to that group's services, records its
		// catalog name and reports "title_catalog" to statistics.
		mServiceTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectposition = position;
				mServiceListAdapter.setSelectedPosition(selectposition);
				// Invalidating instead of only notifying forces every row to redraw, so the old
				// highlight is cleared.
				mServiceListAdapter.notifyDataSetInvalidated();
				MoreServiceResponse modeData = mServiceListAdapter.getItem(position);
				mServiceGridViewAdapter.setServiceItemList(modeData.services);
				mServiceGridViewAdapter.notifyDataSetChanged();
				moreCatalogName = modeData.catalogName;
				setFragmentYouMengTongJi(titleView.getTitle().getText().toString() + "_" + moreCatalogName);
			}
		});
		String title =titleView.getTitle().getText().toString();
		setFragmentYouMengTongJi("" + title);
	}

	/**
	 * Clears titleName, reads the selected city code and requests the list for mFrom; a non-null
	 * reply goes to parseServiceList, and a null reply or failure posts
	 * GET_MORE_SERVICE_LIST_FAIL.
	 */
	private void getServiceListData(){
		titleName = null;
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		ServiceProxy.getInstance(getActivity()).getMoreServiceList(mFrom, cityId, new ServiceProxy.ServiceCallback() {
			@Override
			public void onSuccess(String returnjson) {
				if (returnjson != null) {
					parseServiceList(returnjson, true);
				} else {
					mHandler.obtainMessage(GET_MORE_SERVICE_LIST_FAIL).sendToTarget();
				}
			}

			@Override
			public void onFailed(int status) {
				mHandler.obtainMessage(GET_MORE_SERVICE_LIST_FAIL).sendToTarget();
			}
		});
	}

	/**
	 * networkresponse is true only for server replies, which are the only ones cached. Example: a
	 * body of [depth 2 "X", depth 3 A, depth 3 B] gives groups [A, B] and titleName "X"; entries
	 * of other depths are ignored, and with several depth-2 entries the last one wins.
	 */
	private void parseServiceList(String returnjson, boolean networkresponse){
		MoreServiceResponseList response = gson.fromJson(returnjson, MoreServiceResponseList.class);
		if (response != null) {
			List<MoreServiceResponse> list = response.body;
			if (list != null) {
				if (list.size() > 0) {
					// The raw reply string is stored as is, so the next onCreateView can show it
					// before the request completes.
					if (networkresponse){
						//缓存数据
						if(mFrom.equals("2")){
							SpUtils.putValueToSp(mContext, GOVERN_MORE_SERVICE_LIST_KEY, returnjson);
						}else if(mFrom.equals("3")){
							SpUtils.putValueToSp(mContext, LIFE_MORE_SERVICE_LIST_KEY, returnjson);
						}
					}
					if (mServiceGroupList == null){
						mServiceGroupList = new ArrayList<MoreServiceResponse>();
					}
					// The same list object is reused and refilled, so the list adapter given it by
					// the handler sees the new contents after notifyDataSetChanged.
					mServiceGroupList.clear();
					for (MoreServiceResponse listItem : list){
						if (listItem.depth == 3){
							mServiceGroupList.add(listItem);
						}else if (listItem.depth == 2){
							titleName = listItem.catalogName;
						}						
					}
					mHandler.obtainMessage(GET_MORE_SERVICE_LIST_SUCCESS).sendToTarget();
				} else {
					mHandler.obtainMessage(NO_ANY_SERVICE).sendToTarget();
				}
			} else {
				mHandler.obtainMessage(GET_MORE_SERVICE_LIST_FAIL).sendToTarget();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreateView can restore the family when the fragment is recreated.
		outState.putString("mFrom", mFrom);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public void onClick(View v) {
		// The back button in the title bar pops this fragment off the activity's back stack.
		if(v == titleView.getLeftButton()){
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Access rule per accessAuthority: 1 opens the service for anyone, 2 needs a signed-in
	 * account, 3 and 4 also need an account whose level is one of the listed codes, otherwise a
	 * confirm dialog is shown; any other value does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		MoreServiceItem mmodel = (MoreServiceItem)mServiceGridViewAdapter.getItem(position);
		switch (mmodel.accessAuthority) {
		case 1:
			toPluginActivity(mmodel, userModel);
			break;
		case 2:
			if(null == userModel){
				toLoginActivity();
			}else{
				toPluginActivity(mmodel, userModel);				
			}
			break;
		case 3:
		case 4:
			if(null == userModel){
				toLoginActivity();
			}else{
				if(userModel.getmLevel().equalsIgnoreCase("0201") || userModel.getmLevel().equalsIgnoreCase("02")
						|| userModel.getmLevel().equalsIgnoreCase("0203") 
						|| userModel.getmLevel().equalsIgnoreCase("0204")|| userModel.getmLevel().equalsIgnoreCase("0205") ||
						userModel.getmLevel().equalsIgnoreCase("03")){
					toPluginActivity(mmodel, userModel);	
				}else{
					
					// The first listener opens RealNameFragment; the second records a refusal
					// event with the user id and city and dismisses the dialog kept in sDialog.
					sDialog = DialogUtil.confirm(getActivity(), "", "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？", "放弃", "立即去", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toRealNameFragment();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String userId = "";
							if(userModel != null){
								userId = userModel.getmUserid();
							}
							String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
							StatisticProxy.getInstance().onEvent(getActivity(), "m051001", cityId, CommonUtil.getVersion(getActivity()), "clk_other", "拒绝实名制认证", "", userId);
							if (sDialog != null){
								sDialog.dismiss();
							}
						}
					});
				}
			}
			break;
		default:
			break;
		}		
	}

	/**
	 * Replaces the activity's fragment container and adds the change to the back stack, so back
	 * returns here; commitAllowingStateLoss does not throw if the activity has already saved its
	 * state.
	 */
	private void toRealNameFragment() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("settingfragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), new RealNameFragment());
		ft.commitAllowingStateLoss();
	}

	private void toLoginActivity(){
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Records a service-click event, then starts PluginActivity with the service URL, name and id,
	 * sharing extras and a title_name of the form "title_catalog_service".
	 */
	private void toPluginActivity(MoreServiceItem mmodel, UserModel userModel)
	{
		String userId = "";
		if(userModel != null){
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		StatisticProxy.getInstance().onEvent(getActivity(), "m0522", cityId, CommonUtil.getVersion(getActivity()), "clk_ser", mmodel.serviceName, "", userId);
		Intent i = new Intent(getActivity(), PluginActivity.class);
		i.putExtra("url", mmodel.serviceUrl);
		i.putExtra("title", mmodel.serviceName);
		i.putExtra("is_micro_topic", false);
		i.putExtra("display_top_bar", true);
		i.putExtra("page_index", "服务");
		i.putExtra("title_name", titleView.getTitle().getText().toString()+"_"+moreCatalogName+"_"+mmodel.serviceName);
		i.putExtra("serviceid", mmodel.serviceId);
		boolean hideshare = false;
		// Sharing in the plugin page is hidden for any city other than the default one.
		if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT){
			hideshare = true;
		}
		i.putExtra("is_hide_right", hideshare);
		i.putExtra("shared_tag", true);
		i.putExtra("shared_url", mmodel.serviceUrl);
		i.putExtra("shared_content", mmodel.serviceName);
		i.putExtra("shared_title", mmodel.serviceName);
		// The image URL is the image server base plus "image/get" plus serviceImage, joined with
		// no separator added.
		String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" +  mmodel.serviceImage;
		i.putExtra("shared_image", imgUrl);
		getActivity().startActivity(i);
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
