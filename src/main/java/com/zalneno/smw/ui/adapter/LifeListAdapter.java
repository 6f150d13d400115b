/*
 * Shows a list of service groups. Each group is drawn either as a fixed grid of its services
 * (slidetype 1) or as a single horizontally scrolling row (any other slidetype). Widths taken from
 * the display metrics in the constructor size both kinds. Each bind gives the row's grid a fresh
 * child adapter and a GirdViewOnClickListener over the same contents. Clicking a service checks
 * its accessAuthority against the active account from AccountsDbAdapter. It then opens
 * PluginActivity, sends the user to LoginActivity, or shows a confirm dialog that can open
 * RealNameFragment.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.RealNameFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

import java.util.List;

public class LifeListAdapter extends BaseAdapter {
	/**
	 * Set through setGroupList, which only assigns the list, so the caller has to refresh the list
	 * view after replacing it.
	 */
	private List<GroupResponse> groupList;
	private Context context = null;
	/**
	 * Holds the latest confirm dialog so its button listeners can dismiss it.
	 */
	private Dialog sDialog = null;
	private final static int VIEW_TYPE_1 = 1;
	private final static int VIEW_TYPE_2 = 2;
	private int screenwidth;
	private int length;
	private int horizonwidth;
    private int  itemWidth ;
	public List<GroupResponse> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<GroupResponse> groupList) {
		this.groupList = groupList;
	}

	/**
	 * With a null context the widths stay 0 and dm is never read. On a 1080-pixel-wide display,
	 * length and itemWidth are 270 and horizonwidth is 432.
	 */
	public LifeListAdapter(Context context,DisplayMetrics dm){
		this.context = context;
		if (context != null){
			screenwidth = dm.widthPixels;
			length = dm.widthPixels/4;
			horizonwidth = dm.widthPixels*2/5;
			itemWidth=  length;	
		}
	}
	
	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public GroupResponse getItem(int position) {
		return groupList == null ? null : groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Reuses convertView only when its holder was made for the vertical layout; otherwise a fresh
	 * view is inflated. This check is needed because the adapter reports a single view type, so
	 * the list may pass in a horizontal row.
	 */
	private View popupItem1View(View convertView, GroupResponse item,int position, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			viewHolder.viewType = VIEW_TYPE_1;
			convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("service_list_vertical_item"), parent, false);
			viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
			viewHolder.serviceGridview = (ExtendGridview) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
			convertView.setTag(viewHolder);
		} else {
			ViewHolder oldHolder = (ViewHolder) convertView.getTag();
			if (oldHolder.viewType != VIEW_TYPE_1) {
				convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("service_list_vertical_item"), parent, false);
				viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
				viewHolder.serviceGridview = (ExtendGridview) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = oldHolder;
			}
		}

		// Only groups with a contents list fill in the title and grid. A new
		// ServiceGridViewAdapter is built on every bind, with a quarter of the screen width per
		// item.
		if (item.contents != null) {
			viewHolder.titleTV.setText(item.contentName);
			ServiceGridViewAdapter adapter = new ServiceGridViewAdapter(context,item.contents,itemWidth);
			viewHolder.serviceGridview.setAdapter(adapter);
			viewHolder.serviceGridview.setOnItemClickListener(new GirdViewOnClickListener(item.contents));
		}
		return convertView;
	}
	
	private View popupItem2View(View convertView,GroupResponse item, ViewGroup parent){
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			viewHolder.viewType = VIEW_TYPE_2;
			convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("service_list_horizon_item"), parent, false);
			viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
			viewHolder.serviceScrollView = (HorizontalScrollView) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_scrollView"));
			viewHolder.serviceGridview = (ExtendGridview) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
			convertView.setTag(viewHolder);
		} else {
			ViewHolder oldHolder = (ViewHolder) convertView.getTag();
			if (oldHolder.viewType != VIEW_TYPE_2) {
				convertView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("service_list_horizon_item"), parent, false);
				viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
				viewHolder.serviceScrollView = (HorizontalScrollView) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_scrollView"));
				viewHolder.serviceGridview = (ExtendGridview) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = oldHolder;
			}
		}

		if (item.contents != null) {
			viewHolder.titleTV.setText(item.contentName);
			// Sizes the grid to one column per service first, then attaches a new
			// HorizonServiceGridViewAdapter that sizes its cells from the full screen width.
			setGridView(item.contents,viewHolder.serviceGridview);
			HorizonServiceGridViewAdapter adapter = new HorizonServiceGridViewAdapter(context,item.contents,screenwidth);
			viewHolder.serviceGridview.setAdapter(adapter);
			viewHolder.serviceGridview.setOnItemClickListener(new GirdViewOnClickListener(item.contents));
		}
		return convertView;
	}
	
	private void toRealNameFragment(){
		// Requires context to be a FragmentActivity whose layout has fragment_container.
		// commitAllowingStateLoss lets the commit go through even after the activity state is
		// saved. The back stack entry lets Back return to the previous screen.
		FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("settingfragment");
		ft.replace(ResUtil.getResofR(context).getId("fragment_container"), new RealNameFragment());
		ft.commitAllowingStateLoss();
	}
	
	private void toLoginActivity(){
		Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
	}
	
	
	/**
	 * The click event is logged before the activity starts, with an empty user id when nobody is
	 * logged in. A navigation value of 1 turns the plugin's top bar on; any other value turns it
	 * off.
	 */
	private void toPluginActivity(GroupResponse entity,UserModel userModel){
		String userId = "";
		if (userModel != null){
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(context, "selected_city_code");
		StatisticProxy.getInstance().onEvent(context, "m03", cityId, CommonUtil.getVersion(context),"clk_ser", entity.contentName, "", userId);
		
		Intent i = new Intent(context, PluginActivity.class);
		i.putExtra("url", entity.contentUrl);
    	i.putExtra("title", entity.contentName);
    	i.putExtra("is_micro_topic", false);
    	i.putExtra("display_top_bar", entity.navigation == 1 ? true : false); 
    	i.putExtra("serviceid",entity.contentId);
		context.startActivity(i);
	}
	
	private void setGridView(List<GroupResponse> contents,GridView gridView) {
        int size = contents.size();
        // Each column takes horizonwidth plus 4 pixels. On a 1080-pixel display horizonwidth is
        // 432, so three services make a grid 1308 wide, with 412-pixel columns, 20-pixel spacing
        // and a height of 432*160/230 = 300.
        int gridviewWidth = size * (horizonwidth + 4);
        int itemWidth = horizonwidth - 20;
        int itemheight = horizonwidth*160/230;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,itemheight);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(20);
        gridView.setNumColumns(size);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is used at once without a null check; getCount returns 0 for a null list, so
		// this only runs for real positions.
		GroupResponse item = getItem(position);
		View view = null;
		if(item.slidetype == 1)
		    view = popupItem1View(convertView, item, position, parent);
		else
		    view = popupItem2View(convertView, item, parent);
		return view;
	}

	private static final class ViewHolder {
		/**
		 * Layout kind the holder was made for. popupItem1View and popupItem2View compare it before
		 * reusing a view.
		 */
		int viewType = -1;
		TextView titleTV = null;
		ExtendGridview serviceGridview = null;
		HorizontalScrollView serviceScrollView = null;
	}
	
	/**
	 * Each instance holds one group's contents list, so a position from the clicked grid indexes
	 * straight into it.
	 */
	private class GirdViewOnClickListener implements AdapterView.OnItemClickListener{
		
		private List<GroupResponse> groupResonselist = null;
		
		
		public GirdViewOnClickListener(List<GroupResponse> articleBasicVo) {
			super();
			groupResonselist = articleBasicVo;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(groupResonselist == null){
				return;
			}
			GroupResponse entity = groupResonselist.get(position);
			
			// Entries whose isGroup equals "02" do nothing on click. isGroup is used without a
			// null check, so it must not be null.
			if(entity.isGroup.equals("02")){
				
			}else{
				
				final UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
				// Authority 1 opens the service for anyone, 2 needs a logged-in account, and 3 and
				// 4 also need one of six account level codes. Any other value is ignored.
				switch (entity.accessAuthority) {
				case 1:
					toPluginActivity(entity,userModel);
					break;
				case 2:
					if (userModel == null) {
						toLoginActivity();
					} else {
						toPluginActivity(entity,userModel);
					}
					break;
				case 3:
				case 4:
					if (userModel == null) {
						toLoginActivity();
					} else {
						String level = userModel.getmLevel();
						if (level.equalsIgnoreCase("0201")||level.equalsIgnoreCase("02")||
								level.equalsIgnoreCase("0203")||level.equalsIgnoreCase("0204")||
								level.equalsIgnoreCase("0205")||level.equalsIgnoreCase("03")) {
							toPluginActivity(entity,userModel);
						} else {
							// The first listener opens RealNameFragment and the second logs a
							// refusal event; both dismiss the dialog held in sDialog.
							sDialog = DialogUtil.confirm(context,
									"",
									"只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？",
									"放弃", "立即去", new View.OnClickListener() {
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
											if (userModel != null){
												userId = userModel.getmUserid();
											}
											
											String cityId = SpUtils.getStringToSp(context, "selected_city_code");
											StatisticProxy.getInstance().onEvent(context, "m051001", cityId, CommonUtil.getVersion(context),"clk_other", "拒绝实名制认证", "", userId);
											
											if (sDialog != null) {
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
		}
		
	}
	
}
