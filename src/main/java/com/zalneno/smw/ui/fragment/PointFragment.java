/*
 * Shows the user's point balance, a list of point task types and a paged point history in a
 * two-tab screen. onCreateView resets paging state, builds the views in initView and then calls
 * loadData. loadData fetches an access ticket and requests the balance, the task list and the
 * first history page. Network callbacks never touch views directly; they post results to mHandler,
 * which updates the text, adapters and paging fields. Reaching the bottom of the history list
 * repeats the ticket-then-request chain for the next page, guarded by hasDetailTask and
 * hasMoreData.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneno.smw.model.PointDetailModel;
import com.zalneno.smw.model.PointDetailResponse;
import com.zalneno.smw.model.PointTypeModel;
import com.zalneno.smw.model.PointTypeResponse;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.ui.activity.PointActivity;
import com.zalneno.smw.ui.adapter.PointDetailAdapter;
import com.zalneno.smw.ui.adapter.PointTaskAdapter;
import com.zalneno.smw.ui.widget.StickyLayout;
import com.zalneno.smw.ui.widget.StrengthenListView;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PointFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Message codes handled by mHandler; each network callback posts one of these instead of
	 * updating views itself.
	 */
	private final static int MSG_USER_POINT = 1;
	private final static int MSG_POINT_TASK = 2;
	private final static int MSG_POINT_DETAIL = 3;
	private final static int MSG_REFRESH_COMPLETED = 4;
	View root;
	RadioGroup contentRadioGroup;
	TextView tv_my_point;
	ListView point_task_list;
	StrengthenListView point_detail_list;
	PointTaskAdapter taskAdapter;
	PointDetailAdapter detailAdapter;
	TitleView titleView;
	/**
	 * History rows accumulated across all pages; the detail adapter is handed this same list, and
	 * each new page is merged into it after duplicates are dropped.
	 */
	final List<PointDetailModel> detailModels = new ArrayList<PointDetailModel>();;
	/**
	 * One-based number of the next history page to request; advanced in mHandler after each
	 * non-empty page.
	 */
	int page_index = 1;
	final int page_size = 20;
	/**
	 * True while the first history page requested in loadData is outstanding; cleared when its
	 * result is handled or the request fails.
	 */
	boolean hasDetailTask;
	/**
	 * Becomes false once a page adds fewer than page_size new rows, after which bottom refreshes
	 * end at once without a request.
	 */
	boolean hasMoreData;

	@Override
	protected void findView() {
	}

	@Override
	protected void setListener() {
	}

	/**
	 * Lookups are scoped to the inflated root, so this works only after onCreateView has assigned
	 * root.
	 */
	final View findViewById(int id) {
		return root.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The paging fields and detailModels belong to the fragment instance, so they are reset
		// before each new view is built; otherwise a recreated view would resume from the old page
		// number and keep stale rows.
		hasDetailTask = false;
		hasMoreData = true;
		page_index = 1;
		detailModels.clear();
		root = inflater.inflate(
				ResUtil.getResofR(mContext).getLayout("point_main"), container,
				false);
		initView(root);
		// loadData runs after initView because its results reach mHandler, which writes into the
		// adapters and views created there.
		loadData();

		return root;
	}

	void initView(View root) {
		titleView = new TitleView(root);
		if (TextUtils.isEmpty(titleName)) {
			titleName = "我的积分";
		}
		titleView.setTitleText(titleName);
		titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable(
				"btn_back"));
		titleView.setLeftText("");
		titleView.setLeftOnClicklistener(this);
		// The right button is given an icon but kept invisible; INVISIBLE keeps its space in the
		// title bar, unlike GONE.
		titleView.getRightButton().setVisibility(View.INVISIBLE);
		titleView.setRightResource(ResUtil.getResofR(mContext).getDrawable(
				"icon_point_instruction"));

		titleView.setDriverVisibility(View.VISIBLE);

		contentRadioGroup = (RadioGroup) findViewById(ResUtil.getResofR(
				mContext).getId("point_radio_group"));

		final int radioButtonTask = ResUtil.getResofR(mContext).getId(
				"rb_point_task");
		final int radioButtonDetial = ResUtil.getResofR(mContext).getId(
				"rb_point_detail");

		final RadioButton rb_point_task = (RadioButton) findViewById(radioButtonTask);
		
		final RadioButton rb_point_detail = (RadioButton) findViewById(radioButtonDetial);

		tv_my_point = (TextView) findViewById(ResUtil.getResofR(mContext)
				.getId("tv_my_score"));

		point_task_list = (ListView) findViewById(ResUtil.getResofR(mContext)
				.getId("point_task_list"));
		point_detail_list = (StrengthenListView) findViewById(ResUtil
				.getResofR(mContext).getId("point_detail_list"));
		
		taskAdapter = new PointTaskAdapter(this);
		detailAdapter = new PointDetailAdapter(mContext);
		
		point_task_list.setAdapter(taskAdapter);
		point_detail_list.setAdapter(detailAdapter);

		// Bottom-of-list refresh loads the next history page, or only ends the refresh indicator
		// when a first-page load is pending or the last page was short.
		point_detail_list
				.setonRefreshBottomListener(new StrengthenListView.OnRefreshBottomListener() {
					@Override
					public void onRefreshBottom() {
						if (hasDetailTask || !hasMoreData) {
							mHandler.sendEmptyMessage(MSG_REFRESH_COMPLETED);
							return;
						}
						AccessTicketProxy.getAccessTicket(mContext,
								new AccessTicketProxy.OnAccessTicketAvaible() {
									@Override
									public void onTakenTicket(
											String accessTicket) {
											String siteid = SpUtils.getStringToSp(mContext,
							    					"selected_city_code");
										PointProxy.getInstance(mContext).getPointDetail(siteid, accessTicket, page_index, page_size, new BaseProxy.DefaultRequestCallback() {
											
											@Override
											public void onSuccess(String jsonString) {
													PointDetailResponse resp = gson.fromJson(jsonString, PointDetailResponse.class);
													mHandler.obtainMessage(MSG_POINT_DETAIL, resp.getPointsLogInfos()).sendToTarget();
													// Both messages go through the same handler queue,
													// so the rows are merged before the indicator is
													// cleared.
													mHandler.sendEmptyMessage(MSG_REFRESH_COMPLETED);
											}
											
											@Override
											public void onFail(String rtnCode, String rtnMsg) {
												// The indicator is cleared on failure too, otherwise
												// the list would stay in its loading state.
												mHandler.sendEmptyMessage(MSG_REFRESH_COMPLETED);
											}
										});
									}

									@Override
									public void onLoginCancel() {
										// Declining login closes the screen, since no data can be
										// requested without a ticket.
										finish();
									}
								});
					}
				});

		int blue_task_icon = ResUtil.getResofR(mContext).getDrawable(
				"icon_point_task");
		int white_task_icon = ResUtil.getResofR(mContext).getDrawable(
				"icon_point_task_white");
		int blue_detail_icon = ResUtil.getResofR(mContext).getDrawable(
				"icon_point_detail");
		int white_detail_icon = ResUtil.getResofR(mContext).getDrawable(
				"icon_point_detail_white");

		// Swaps which list is shown and inverts the tab styling: the checked tab gets white text
		// (0xFFFFFFFF) and its white icon, and the other tab gets the alternate colour and icon.
		// Any id other than the task button's is treated as the detail tab.
		contentRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int id) {

						if (radioButtonTask == id) {
							point_task_list.setVisibility(View.VISIBLE);
							point_detail_list.setVisibility(View.GONE);
							rb_point_task.setTextColor(0xFFFFFFFF);
							rb_point_task.setCompoundDrawablesWithIntrinsicBounds(white_task_icon, 0, 0, 0);
							rb_point_detail.setTextColor(0xFF1EB6B7);
							rb_point_detail.setCompoundDrawablesWithIntrinsicBounds(blue_detail_icon, 0, 0, 0);
						} else {
							point_task_list.setVisibility(View.GONE);
							point_detail_list.setVisibility(View.VISIBLE);
							rb_point_task.setTextColor(0xFF1EB6B7);
							rb_point_task.setCompoundDrawablesWithIntrinsicBounds(blue_task_icon, 0, 0, 0);
							rb_point_detail.setTextColor(0xFFFFFFFF);
							rb_point_detail.setCompoundDrawablesWithIntrinsicBounds(white_detail_icon, 0, 0,0);
						}
					}
				});
		
		StickyLayout stickyLayout = (StickyLayout) findViewById(ResUtil.getResofR(mContext).getId("sticky_layout"));
		stickyLayout.setOnGiveUpTouchEventListener(new StickyLayout.OnGiveUpTouchEventListener() {
				// Give up the touch event only when the visible list is scrolled to its top
				@Override
				public boolean giveUpTouchEvent(MotionEvent event) {
					// The list tested is whichever one is currently VISIBLE, so the rule follows
					// the selected tab.
					ListView currentView;
					if (point_detail_list.getVisibility() == View.VISIBLE) {
						currentView = point_detail_list;
					}else {
						currentView = point_task_list;
					}
					// Returns true only when the first item is showing and its top edge is not
					// above the list's top; a list with no children returns false.
					if (currentView.getFirstVisiblePosition() == 0&& currentView.getChildCount() > 0) {
						View view = currentView.getChildAt(0);
						if (view != null && view.getTop() >= 0) {
							return true;
						}
					}

					return false;
				}
		});
	}

	/**
	 * Shared by all response callbacks; it is initialized at construction, before onCreateView, so
	 * it exists when the first response arrives.
	 */
	final Gson gson = new Gson();

	/**
	 * Created without an explicit Looper, so it runs on the thread that constructed the fragment;
	 * every view and adapter update driven by network results passes through here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USER_POINT:
				tv_my_point.setText((CharSequence) msg.obj);
				break;
			case MSG_POINT_TASK:
				@SuppressWarnings("unchecked")
				List<PointTypeModel> list = (List<PointTypeModel>) msg.obj;
				taskAdapter.setModels(list);
				taskAdapter.notifyDataSetChanged();
				break;
			case MSG_POINT_DETAIL:
				@SuppressWarnings("unchecked")
				List<PointDetailModel> models = (List<PointDetailModel>) msg.obj;
				// An empty or missing page changes no paging state. The toast appears only when
				// rows are already shown, so an empty first load stays silent.
				if (models == null || models.isEmpty()) {
					if (page_index > 0 && detailAdapter != null
							&& detailAdapter.getCount() > 0) {
						DialogUtil.toast(mContext, "没有更多数据了");
					}
				} else {
					// count is the number of rows new to detailModels; duplicates are detected
					// with List.contains, which relies on PointDetailModel.equals.
					int count = 0;
					for (PointDetailModel pdm : models) {
						if (detailModels.contains(pdm)) {
							continue;
						}
						detailModels.add(pdm);
						count++;
					}
					if (count > 0) {
						detailAdapter.setModels(detailModels);
						detailAdapter.notifyDataSetChanged();
					}
					// Example: page 2 returns 20 rows, 5 of them already present; count is 15,
					// page_index becomes 3, and since 15 < 20, hasMoreData turns false.
					page_index++;
					if(count < page_size){
						hasMoreData = false;
					}
				}
				// Reached for both empty and non-empty pages, so a later bottom refresh is allowed
				// to start a request.
				hasDetailTask = false;
				break;
			case MSG_REFRESH_COMPLETED:
				point_detail_list.onRefreshBottomComplete();
				// Logs each accumulated row's points_name, tagged "Point" plus its position.
				int count = 0;
				for(PointDetailModel pdm : detailModels){
					Log.i("Point"+(count++), pdm.points_name);
				}
				break;
			}
		}
	};

	public void loadData() {
		AccessTicketProxy.getAccessTicket(mContext, new AccessTicketProxy.OnAccessTicketAvaible() {
			@Override
			public void onTakenTicket(String accessTicket) {
				// The site id is the stored selected city code; this id and the ticket are used
				// for all three requests.
				String siteid = SpUtils.getStringToSp(mContext, "selected_city_code");
				PointProxy.getInstance(mContext).getPointBySiteid(siteid, accessTicket, new PointProxy.DefaultRequestPointsCallback() {
					
					@Override
					public void onSuccess(String userpoint) {
						mHandler.obtainMessage(MSG_USER_POINT, userpoint).sendToTarget();
					}
					
					// Failures of the balance and task requests are ignored, leaving those views
					// as inflated.
					@Override
					public void onFail(String rtnCode, String rtnMsg) {
					}
				});
				
				PointProxy.getInstance(mContext).getCityPointsList(siteid, accessTicket, new BaseProxy.DefaultRequestCallback() {
					
					@Override
					public void onSuccess(String jsonString) {
						PointTypeResponse resp = gson.fromJson(jsonString, PointTypeResponse.class);
						mHandler.obtainMessage(MSG_POINT_TASK, resp.getPointsTypes()).sendToTarget();
					}
					
					@Override
					public void onFail(String rtnCode, String rtnMsg) {
					}
				});
				// Set before the request so that a bottom refresh fired in the meantime does not
				// fetch a page alongside it; the handler or onFail clears it.
				hasDetailTask = true;
				PointProxy.getInstance(mContext).getPointDetail(siteid, accessTicket, page_index, page_size, new BaseProxy.DefaultRequestCallback() {
					
					@Override
					public void onSuccess(String jsonString) {
						PointDetailResponse resp = gson.fromJson(jsonString, PointDetailResponse.class);
						mHandler.obtainMessage(MSG_POINT_DETAIL, resp.getPointsLogInfos()).sendToTarget();
					}
					
					@Override
					public void onFail(String rtnCode, String rtnMsg) {
						hasDetailTask = false;
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled, and it closes the screen.
		if (v == titleView.getLeftButton()) {
			finish();
		}
	}
	
	/**
	 * When hosted in PointActivity the whole activity closes; otherwise the fragment is popped
	 * with popBack.
	 */
	public void finish(){
		Activity activity = getActivity();
		if(activity instanceof PointActivity){
			activity.finish();
		}else{
			popBack();
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returns false so key events are never consumed here.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

}
