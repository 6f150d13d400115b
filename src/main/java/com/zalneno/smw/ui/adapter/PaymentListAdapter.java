/*
 * Feeds a list of service groups, drawing each row either as a wrapping vertical grid (slidetype
 * 1) or as a single-row grid that scrolls sideways (any other slidetype). The constructor reads
 * the screen width once and derives the widths both layouts use. Every grid gets a
 * GirdViewOnClickListener over that row's contents. On a tap it checks the cell's accessAuthority
 * against the active account, then opens PluginActivity after logging a statistic event, sends the
 * user to LoginActivity, or offers RealNameFragment through a confirm dialog. The context must be
 * an Activity, and a FragmentActivity for the real-name path.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.zalneno.smw.model.QueryServiceGroupResponse;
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

/**
 * 以垂直和水平方式展现的缴费页列表
 */
public class PaymentListAdapter extends BaseAdapter {
	
	/**
	 * Stored in ViewHolder.viewType so a recycled row can be checked for the layout it was
	 * inflated from.
	 */
	private static final int VIEW_TYPE_1 = 1;//缴费页垂直方式
	private static final int VIEW_TYPE_2 = 2;//缴费页水平方式
	private Context context = null;
	private List<QueryServiceGroupResponse.GroupResponse> groupList;
	
	/**
	 * Set from the screen width in the constructor and left 0 when context is null; e.g. a 1080 px
	 * screen gives length = itemWidth = 270, horizonwidth = 432 and screenwidth = 1080.
	 */
	private int length, horizonwidth, itemWidth, screenwidth;
	/**
	 * Holds the latest confirm dialog so its two button listeners can dismiss it; each new dialog
	 * replaces the reference.
	 */
	private Dialog sDialog = null;
	
	private float density;
	
	public PaymentListAdapter(Context context) {
		if (context == null) {
			Log.e("PaymentListAdapter", "context is null!");
		}
		this.context = context;
		
		// The metrics are filled only for a non-null context, and the cast throws
		// ClassCastException if the context is not an Activity.
		DisplayMetrics dm = new DisplayMetrics();
		if (context != null) {
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenwidth = dm.widthPixels;
			length = dm.widthPixels / 4;
			horizonwidth = dm.widthPixels * 2 / 5;
			density = dm.density;
			itemWidth = length;
		}
	}

	public List<QueryServiceGroupResponse.GroupResponse> getGroupList() {
		return groupList;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setGroupList(List<QueryServiceGroupResponse.GroupResponse> list) {
		this.groupList = list;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A list that was never set counts as zero rows.
		if (this.groupList != null) {
			count = this.groupList.size();
		}
		return count;
	}

	@Override
	public QueryServiceGroupResponse.GroupResponse getItem(int position) {
		QueryServiceGroupResponse.GroupResponse item = null;
		if (this.groupList != null) {
			item = this.groupList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QueryServiceGroupResponse.GroupResponse item = getItem(position);
		// Only slidetype 1 gets the vertical grid; every other value, including 0, takes the
		// horizontal layout.
		return (item.slidetype == 1) ?
				popupItem1View(convertView, item, position, parent) :
					popupItem2View(convertView, item, parent);
	}
	
	/**
	 * 垂直方式展示
	 */
	private View popupItem1View(View convertView, QueryServiceGroupResponse.GroupResponse item, int position, ViewGroup parent) {
		// A fresh holder is built on each call, but it is kept only when a view is inflated here;
		// otherwise the recycled view's holder replaces it.
		ViewHolder viewHolder = new ViewHolder();
		
		if (convertView == null) {
			viewHolder.viewType = VIEW_TYPE_1;
			convertView = LayoutInflater.from(this.context).inflate(ResUtil.getResofR(context).getLayout("service_list_vertical_item"), parent, false);
			viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
			viewHolder.serviceGridview = (ExtendGridview) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
			
			convertView.setTag(viewHolder);
		} else {
			ViewHolder oldHolder = (ViewHolder) convertView.getTag();
			// getViewTypeCount is not overridden, so rows of both layouts share one recycle pool
			// and a view built for the horizontal layout can come back here; such a view is
			// re-inflated rather than reused.
			if (oldHolder.viewType != VIEW_TYPE_1) {
				convertView = LayoutInflater.from(this.context).inflate(ResUtil.getResofR(context).getLayout("service_list_vertical_item"), parent, false);
				viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
				viewHolder.serviceGridview = (ExtendGridview) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = oldHolder;
			}
		}
		
		// When contents is null the title and grid are left as they were, so a recycled view keeps
		// its earlier content.
		if (item.contents != null) {
			viewHolder.titleTV.setText(item.contentName);
			
			// A new adapter is built on every bind, with cells sized to a quarter of the screen
			// width.
			ServiceGridViewAdapter adapter = new ServiceGridViewAdapter(this.context, item.contents, itemWidth);
			viewHolder.serviceGridview.setAdapter(adapter);
			// The listener captures this row's contents, so the clicked position indexes this
			// row's items and not groupList.
			viewHolder.serviceGridview.setOnItemClickListener(new GirdViewOnClickListener(item.contents));
		}
		
		return convertView;
	}
	
	/**
	 * 水平方式展示
	 */
	private View popupItem2View(View convertView, QueryServiceGroupResponse.GroupResponse item, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();

		if (convertView == null) {
			viewHolder.viewType = VIEW_TYPE_2;
			convertView = LayoutInflater.from(this.context).inflate(ResUtil.getResofR(context).getLayout("service_list_horizon_item"), parent, false);
			viewHolder.titleTV = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title_tv"));
			viewHolder.serviceScrollView = (HorizontalScrollView) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_scrollView"));
			viewHolder.serviceGridview = (ExtendGridview) convertView.findViewById(ResUtil.getResofR(context).getId("service_list_gridview"));

			convertView.setTag(viewHolder);
		} else {
			ViewHolder oldHolder = (ViewHolder) convertView.getTag();
			if (oldHolder.viewType != VIEW_TYPE_2) {
				convertView = LayoutInflater.from(this.context).inflate(ResUtil.getResofR(context).getLayout("service_list_horizon_item"), parent, false);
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
			// Sizes the grid into one row before its adapter is set.
			setGridView(item.contents, viewHolder.serviceGridview);

			// This adapter is given the full screen width, not horizonwidth.
			HorizonServiceGridViewAdapter adapter = new HorizonServiceGridViewAdapter(this.context, item.contents, screenwidth);
			viewHolder.serviceGridview.setAdapter(adapter);
			viewHolder.serviceGridview.setOnItemClickListener(new GirdViewOnClickListener(item.contents));
		}

		return convertView;
	}
	
	/**
	 * 去实名制认证
	 */
	private void toRealNameFragment() {
		// Replaces whatever is in the container with id fragment_container. The back-stack entry
		// lets Back return to the list, and commitAllowingStateLoss still commits after the
		// activity has saved its state.
		FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("settingfragment");
		ft.replace(ResUtil.getResofR(context).getId("fragment_container"), new RealNameFragment());
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 去登录操作
	 */
	private void toLoginActivity() {
		Intent intent = new Intent(this.context, LoginActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 插入埋点事件
	 * 跳转到内嵌webview页面
	 */
	private void toPluginActivity(QueryServiceGroupResponse.GroupResponse entity, UserModel userModel) {
		// An empty user id is logged when no account is active.
		String userId = "";
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(context, "selected_city_code");
		// The click event is logged before the page is launched.
		StatisticProxy.getInstance().onEvent(context, "m04", cityId, // module
				CommonUtil.getVersion(context), // version
				"clk_ser", // event
				entity.contentName, // attribute
				"", // opinion
				userId); // userid
		
		Intent i = new Intent(context, PluginActivity.class);
		i.putExtra("url", entity.contentUrl);
		i.putExtra("title", entity.contentName);
		i.putExtra("is_micro_topic", false);
		// The page shows its top bar only when navigation is 1.
		i.putExtra("display_top_bar", (entity.navigation == 1));
		i.putExtra("serviceid", entity.contentId);
		context.startActivity(i);
	}
	
	private void setGridView(List<QueryServiceGroupResponse.GroupResponse> contents, GridView gridView) {
		int size = contents.size();
		// Example with horizonwidth 432 and 3 items: width 3 * 436 = 1308, column width 412,
		// height 432 * 160 / 230 = 300 in integer math. The grid is wider than the screen, so the
		// enclosing scroll view scrolls it.
		int gridviewWidth = size * (horizonwidth + 4);
		int itemWidth = horizonwidth - 20;
		int itemheight = horizonwidth * 160 / 230;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, itemheight);
		gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		gridView.setColumnWidth(itemWidth); // 设置列表项宽
		gridView.setHorizontalSpacing(20); // 设置两列之间的间隔
		gridView.setNumColumns(size); // 列数等于item数量,全部排成一行
	}
	
	/**
	 * viewType stays -1 until a layout records its type; serviceScrollView is looked up only by
	 * the horizontal layout.
	 */
	private static final class ViewHolder {
		int viewType = -1;
		TextView titleTV = null;
		ExtendGridview serviceGridview = null;
		HorizontalScrollView serviceScrollView = null;
	}
	
	private class GirdViewOnClickListener implements AdapterView.OnItemClickListener {

		private List<QueryServiceGroupResponse.GroupResponse> groupResonselist = null;
		
		public GirdViewOnClickListener(List<QueryServiceGroupResponse.GroupResponse> articleBasicVo) {
			groupResonselist = articleBasicVo;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (groupResonselist != null) {
				// Cells whose isGroup is "02" ignore taps; every other cell is dispatched on
				// accessAuthority.
				final QueryServiceGroupResponse.GroupResponse entity = groupResonselist.get(position);
				// 只有普通服务有点击事件
				if (!entity.isGroup.equals("02")){
					// The active account, or null when nobody is logged in, decides the branches
					// below.
					final UserModel userModel = AccountsDbAdapter.getInstance(PaymentListAdapter.this.context).getActiveAccount();
					// 1 opens the page for anyone, 2 requires a login, and 3 and 4 require a login
					// plus one of the listed level codes. Any other value does nothing.
					switch (entity.accessAuthority) {
					case 1:
						// 跳转到webview页面
						toPluginActivity(entity, userModel);
						break;
					case 2:
						if (userModel == null) {
							// 跳转到登录页面
							toLoginActivity();
						} else {
							// 跳转到webview页面
							toPluginActivity(entity, userModel);
						}
						break;
					case 3:
					case 4:
						if (userModel == null) {
							// 跳转到登录页面
							toLoginActivity();
						} else {
							// 实名认证判断
							if (userModel.getmLevel().equalsIgnoreCase("0201") ||userModel.getmLevel().equalsIgnoreCase("02") ||userModel.getmLevel().equalsIgnoreCase("0203") ||userModel.getmLevel().equalsIgnoreCase("0204")|| userModel.getmLevel().equalsIgnoreCase("0205") || userModel.getmLevel().equalsIgnoreCase("03")) {
								// 跳转到webview页面
								toPluginActivity(entity, userModel);
							} 
							// 未通过实名认证
							else { 
								// The first listener opens RealNameFragment and then dismisses the
								// dialog. The second logs the refusal and dismisses it.
								sDialog = DialogUtil.confirm(context, "", "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？", 
										"放弃", "立即去", 
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// 跳转到实名认证
												toRealNameFragment();
												if (sDialog != null) {
													sDialog.dismiss();
												}
											}}, 
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
									            // 插入埋点事件
												String userId = "";
												if (userModel != null) {
													userId = userModel.getmUserid();
												}
												String cityId = SpUtils.getStringToSp(PaymentListAdapter.this.context, "selected_city_code");
												// Logs the refusal under its own module and event,
												// with the fixed refusal text as the attribute.
												StatisticProxy.getInstance().onEvent(PaymentListAdapter.this.context, "m051001",     // module
																			 cityId,                                                  // 地区id
																			 CommonUtil.getVersion(PaymentListAdapter.this.context),  // version
																			 "clk_other",                                             // event
																			 "拒绝实名制认证",                                         // attribute
																			 "",                                                      // opinion
																			 userId);                                                 // userid	
												
												if (sDialog != null) {
													sDialog.dismiss();
												}
											}}
								);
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
}
