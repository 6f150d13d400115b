/*
 * Shows the signed-in user's own questions as a paged, pull-to-refresh list and opens a detail
 * screen when one is tapped. The first load starts from setListener, and later loads come from
 * pull gestures. Each load goes refreshThreadList, getRemoteList, refreshToken, then
 * queryTreasureList, whose callback merges the returned questions into list through insertNewMsg.
 * The callbacks then post a message to mListHandler, which updates the views. The fields list,
 * adapter, pageNo and totalPageNo are shared by all these steps, and loaded makes view setup and
 * the first fetch happen only once, however often the view is recreated.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QuestionThreadList;
import com.zalneno.smw.model.QuestionThreadModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.adapter.QuestionListAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyQuestionListFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private static final String TAG = MyQuestionListFragment.class
			.getSimpleName();

	protected com.zalneno.smw.ui.widget.CircleView mCircleView;
	
	private LinearLayout pageLoading;
	/**
	 * Set on each pull but not read anywhere in this class.
	 */
	private int currentPosintion;
	private QuestionListAdapter adapter;
	/**
	 * Inflated once and reused while loaded is true, so scroll state and cached data survive view
	 * recreation.
	 */
	private LinearLayout flContent;
	/**
	 * Becomes true at the end of the first setListener call; onCreateView, findView and
	 * setListener all skip their setup once it is set.
	 */
	private boolean loaded;
	private PullToRefreshListView mPullRefreshListView;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	private LinearLayout no_more_data_panel;
	private ImageView no_more_data_img;
	private TextView no_more_data_tv;
	private static final int GET_QUESTION_LIST_SUCCESS = 1001;
	private static final int GET_QUESTION_LIST_FAIL = 1002;
	private static final int NO_MORE_DATA = 1003;
	private static final int NO_NETWORK_STATUS = 1004;
	private int screenWidth;
	/**
	 * Cached questions, kept newest-first by insertNewMsg; the adapter is bound to this same
	 * object.
	 */
	private QuestionThreadList<QuestionThreadModel> list = new QuestionThreadList<QuestionThreadModel>();

	/**
	 * Next page to request, starting at 1; it advances only after a non-empty page arrives.
	 */
	private int pageNo=1;
	private final int pageSize=10;
	/**
	 * Page count reported by the server; 0 means no response has arrived yet, so the first request
	 * is always allowed.
	 */
	private int totalPageNo=0;
	private int totalRecords=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The screen width is measured only on first inflation and passed to the adapter when it
		// is created.
		if(!loaded){
			flContent=(LinearLayout) inflater.inflate(ResUtil.getResofR(mContext)
					.getLayout("my_question_list_layout"), container, false);
			DisplayMetrics dm = new DisplayMetrics();  
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			screenWidth = dm.widthPixels; 
		}else{
			// Detaches the cached root from its previous parent so the framework can attach it
			// again.
			removeParent(flContent);
		}	
		return flContent;
	}
	
	protected void dismissSoftKeyboard(Activity activity)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			// Any exception, for example when the activity has no focused view, is printed and
			// ignored.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 下拉刷新，上拉加载更多
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// 下拉刷新
			boolean networkAvailable = ((AppContext) getActivity()
					.getApplicationContext()).getNetworkAvailable();
			if (networkAvailable)
			{
				// A pull-down reloads from page 1, so the scroll offset resets to zero.
				currentPosintion = 0;
				
				/**
				 * 网络状态好的时候将置顶删除
				 */
				for (QuestionThreadModel ar : list)
				{
					if (ar.getIsTop()==1)
					{
						ar.setIsTop(0);
					}
				}
				Log.i("Question","refreshThreadList called from onPullDownToRefresh");
				refreshThreadList(true);
			}
			else
			{
				DialogUtil.toast(getActivity(), "网络未连接，请稍后再试");
				// Without this call the refresh header would keep spinning, because no handler
				// message is sent on this path.
				mPullRefreshListView.onRefreshComplete();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// 上拉加载
			currentPosintion = list.size();
			Log.i("Question","refreshThreadList called from onPullUpToRefresh");
			refreshThreadList(false);
		}
	};
	
	/**
	 * 处理列表加载结果
	 */
	public Handler mListHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Every branch ends the pull animation and hides the full-page spinner, because any
			// load, including the first, ends with exactly one of these messages.
			case GET_QUESTION_LIST_SUCCESS:
				//更新列表数据
				if (list != null && list.size() > 0)
				{
					// The adapter is created on the first non-empty result, so an empty first page
					// leaves no adapter attached.
					if (adapter == null)
					{
						adapter = new QuestionListAdapter(MyQuestionListFragment.this,getActivity(), list,screenWidth);
						mPullRefreshListView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				}
				//下拉刷新动画取消
				mPullRefreshListView.onRefreshComplete();
				//加载等待动画取消
				if (pageLoading != null)
				{
					if (mCircleView != null)
						mCircleView.stopRender();
					pageLoading.setVisibility(View.INVISIBLE);
					//列表显示
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				
				if (list != null && list.size() > 0)
				{
					no_more_data_panel.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					//下拉刷新，上拉加载更多可用
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				else
				{
					no_more_data_panel.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.INVISIBLE);
					no_more_data_img.setImageResource(ResUtil
							.getResofR(mContext).getDrawable("no_collection_data"));
					no_more_data_tv.setText("有困惑别憋着，让大家来帮你");
				}
				break;
			case GET_QUESTION_LIST_FAIL:
				DialogUtil.toast(getActivity(), "服务器异常，请稍后再试！");
				//下拉刷新动画取消
				mPullRefreshListView.onRefreshComplete();
				//加载等待动画取消
				if (pageLoading != null)
				{
					if (mCircleView != null)
						mCircleView.stopRender();
					pageLoading.setVisibility(View.INVISIBLE);
					//列表显示
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				break;
			// Reached when a page comes back empty, or when pageNo has passed totalPageNo, so no
			// request is sent.
			case NO_MORE_DATA:
				mPullRefreshListView.onRefreshComplete();
				//加载等待动画取消
				if (pageLoading != null)
				{
					if (mCircleView != null)
						mCircleView.stopRender();
					pageLoading.setVisibility(View.INVISIBLE);
					//列表显示
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				
				if (list != null && list.size() > 0)
				{
					no_more_data_panel.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					DialogUtil.toast(getActivity(), "不好意思，没有更多数据了");
				}
				else
				{
					no_more_data_panel.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.INVISIBLE);
					no_more_data_img.setImageResource(ResUtil
							.getResofR(mContext).getDrawable("no_collection_data"));
					no_more_data_tv.setText("有困惑别憋着，让大家来帮你");
				}
				break;
			// Only the empty panel changes here; the cached list is left untouched.
			case NO_NETWORK_STATUS:
				mPullRefreshListView.onRefreshComplete();
				if (pageLoading != null)
				{
					if (mCircleView != null)
						mCircleView.stopRender();
					pageLoading.setVisibility(View.INVISIBLE);
					no_more_data_panel.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.INVISIBLE);
					no_more_data_img.setImageResource(ResUtil
							.getResofR(mContext).getDrawable("no_network_icon"));
					no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * Rebinds the adapter to the current list before fetching, so the list shows the latest cached
	 * contents while the request is in flight.
	 */
	private void refreshThreadList(boolean refresh)
	{
		if (list != null && list.size() > 0)
		{
			if (adapter == null)
			{
				adapter = new QuestionListAdapter(this,getActivity(), list,screenWidth);
				mPullRefreshListView.setAdapter(adapter);
			}
			else
			{
				adapter.setDataSource(list);
			}
			adapter.notifyDataSetChanged();
		}
		getRemoteList(refresh);
	}
	
	/**
	 * 进入此页面和列表进行分页加载时调用此方法
	 * @param refresh
	 */
	private void getRemoteList(boolean refresh){
		// Checked again here because the pull-up and first-load paths do not check network state
		// before calling.
		boolean networkAvailable = ((AppContext) getActivity()
				.getApplicationContext()).getNetworkAvailable();
		if (networkAvailable)
		{
			//刷新accessTicket之后再进行分页加载
			refreshToken(refresh);
			
		}
		else
		{
			mListHandler.obtainMessage(NO_NETWORK_STATUS).sendToTarget();
		}
	}
	/**
	 * 刷新accessTicket
	 * @param refresh 代表是否是Pull更新.
	 */
	private void refreshToken(final boolean refresh)
	{
		// Only a non-empty stored ticket leads to a list request; when the stored ticket is empty,
		// the method returns without sending any handler message.
		String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
		if(!accessTicket.isEmpty()){
			// When isTicketOutOfTime returns false, the ticket is fetched again before the list
			// query; otherwise the list is queried straight away.
			if (!AccessTicketProxy.getInstance(getActivity()).isTicketOutOfTime())
			{
				AccessTicketProxy.getInstance(getActivity()).reGetaccessTicket(accessTicket, new AccessTicketProxy.reGetaccessTicketCallback()
				{
					@Override
					public void onSuccess(String accessticket)
					{
						//获取所有语音百科列表
						queryTreasureList(refresh);
					}
					@Override
					public void onFailed(int status)
					{
						mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
					}
					@Override
					public void onFailed(String rtnMsg)
					{
						// On this return code the active account is marked inactive, the stored
						// ticket is removed and the login screen opens; no list message is sent in
						// this branch.
						if (rtnMsg.equalsIgnoreCase("900902"))
						{
							//找到有效token，被其他手机/设备登录
							// 踢下线，退出登录
							//更新user account的活动状态
							UserModel activateModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
	     					if (activateModel != null)
	     					{
	     						String mAccount = activateModel.getmUserid();
	     						AccountsDbAdapter.getInstance(getActivity()).setUserActiveStatus(mAccount, false); 
	     					}
							SpUtils.remove(getActivity(), "current_access_ticket");
							Intent mIntent = new Intent(getActivity(),LoginActivity.class);
							startActivity(mIntent);
						}
						else
						{
							mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
						}
					}
				});
			}
			else
			{
				queryTreasureList(refresh);
			}
		}
	}
	/**
	 * 1、查询当前用户所有语音百科列表
	 */
	private void queryTreasureList(final boolean refresh)
	{
		// A refresh restarts paging at page 1; the old items stay in list until a non-empty first
		// page replaces them.
		if (refresh)
		{
			//如果是刷新动作
			if (list != null)
				pageNo = 1;
		}
		// Allows a request while no page count is known, or while pageNo is within it. Example:
		// with totalPageNo 3 and pages 1 to 3 already loaded, pageNo is 4, so NO_MORE_DATA is
		// posted without a request.
		if ((totalPageNo > 0 && pageNo<= totalPageNo ) || totalPageNo==0 )
		{
			QuestionProxy.getInstance(getActivity()).getMyQuestionList(String.valueOf(pageNo),String.valueOf(pageSize),
					new QuestionProxy.QuestionListCallback()
					{
						@Override
						public void onSuccess(int PageNo, int RecordsNo, List<QuestionThreadModel> questionlist)
						{
							// The server's counts overwrite the local ones on every success, so a
							// refresh picks up any change in the page count.
							totalPageNo = PageNo;
							totalRecords = RecordsNo;
							if (questionlist != null)
							{
								// The list is cleared only for a refresh that returned items, so
								// an empty refresh result keeps the old items on screen.
								if (questionlist.size() > 0)
								{
									if (refresh)
									{
										if (list != null)
											list.clear();
									}
								}
								// 添加到memory cache
								for (QuestionThreadModel questionitem : questionlist)
								{
									// Each item goes through insertNewMsg, which removes
									// duplicates and keeps the newest-first order, rather than
									// being appended.
									insertNewMsg(questionitem);
								}
								if (questionlist.size() > 0)
								{
									//请求成功,修改pageNo
									pageNo = pageNo + 1;
									mListHandler.obtainMessage(GET_QUESTION_LIST_SUCCESS).sendToTarget();
								}
								else
								{
									mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
								}
							}
						}
						@Override
						public void onFailed(int status)
						{
							mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
						}
					});
		}
		else
		{
			//没有更多数据
			mListHandler.obtainMessage(NO_MORE_DATA,1).sendToTarget();
		}
	}
	/**
	 * Merges one question into list. A question whose eventId (ignoring case), top flag and
	 * creation time all match a cached one is skipped. One whose eventId matches but whose top
	 * flag or time differs replaces the old entry. A question with a null creation time is never
	 * inserted.
	 */
	public void insertNewMsg(QuestionThreadModel thread)
	{
		int position = 0;
		String newMsgTime = thread.getCreateTime();
		if (newMsgTime != null)
		{
			long  newMsgLong = DateUtil.getMillisTime(newMsgTime);
			for (QuestionThreadModel ar : list)
			{
				if (thread.getEventId().equalsIgnoreCase(ar.getEventId()))
				{
					if (thread.getIsTop() == ar.getIsTop() && thread.getCreateTime().equals(ar.getCreateTime()))
						return;
					else
					{
						//更新置顶或置底的
						list.removeQuestionThread(ar);
						// Breaking right after the removal stops the for-each loop from going on
						// over the changed list.
						break;
					}
				}
			}
			thread.getIsTop();
			// 按创建时间倒序插入
			for (QuestionThreadModel ar : list)
			{
				long tempLong = DateUtil.getMillisTime(ar.getCreateTime());
				if (newMsgLong >= tempLong)
					break;
				position++;
			}
			list.addAllQuestionThread(position,thread);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		// Positions reported here are one ahead of list indices: the first question arrives as
		// position 1 and is read as list.get(0).
		int Position = position - 1;
		QuestionThreadModel  threadModel =  list.get(Position);
		Intent mIntent = new Intent(getActivity(),VoiceDetailActivity.class);
		mIntent.putExtra("event_id", threadModel.getEventId());
		mIntent.putExtra("source", 1);
		mIntent.putExtra("status", threadModel.getStatus());
		// Request code 1 is ignored when the result comes back; onActivityResult acts on any
		// returned intent.
		startActivityForResult(mIntent, 1);
	}
	

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent intent)
	{
		if (intent != null)
		{
			// A usercount of -1 means the detail screen sent no count, and then nothing is
			// updated.
			int usercount  = intent.getIntExtra("usercount",-1);
			int acceptcount = intent.getIntExtra("acceptcount",0);
			boolean haveorg = intent.getBooleanExtra("haveorg",false);
			String eventid = intent.getStringExtra("eventid");
			String repliername = intent.getStringExtra("repliername");
			String answercontent = intent.getStringExtra("answercontent");
			//更新参与人数
			if (usercount != -1 && (!eventid.isEmpty()))
			{
				for (QuestionThreadModel ar : list)
				{
					if (eventid.equalsIgnoreCase(ar.getEventId()))
					{
						ar.setCommentNum(String.valueOf(usercount));
						// An accepted answer sets status 8 and the accepted flag. When haveorg is
						// also true, the accepted flag goes back to 0 while status stays 8.
						if (acceptcount > 0)
						{
							// 显示状态为 已采纳
							ar.setStatus(8);
							ar.setIsAccept(1);
						}
						if (haveorg)
							ar.setIsAccept(0);
						ar.setReplierName(repliername);
						ar.setAnswerContent(answercontent);
						if (adapter != null)
							adapter.notifyDataSetChanged();
						// Only the first question with a matching eventId is updated.
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void findView()
	{
		if(!loaded){
			mPullRefreshListView = (PullToRefreshListView) flContent
					.findViewById(ResUtil.getResofR(mContext).getId(
					"pull_refresh_question_list"));
			tvTitle = (TextView) flContent.findViewById(ResUtil.getResofR(
					mContext).getId("tv_toptitle"));
			// A title set before this runs is kept; otherwise the default title is used.
			if(TextUtils.isEmpty(titleName)){
				titleName = "我发布的声音";
			}
			tvTitle.setText(titleName);
			btn_topleft = (NumButton) flContent.findViewById(ResUtil.getResofR(
					mContext).getId("btn_topleft"));
			btn_topleft.setText("");
			btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext)
					.getDrawable("btn_back"));
			
			btn_topright = (NumButton) flContent.findViewById(ResUtil.getResofR(
					mContext).getId("btn_topright"));
			btn_topright.setVisibility(View.GONE);
			no_more_data_img = (ImageView) flContent
					.findViewById(ResUtil.getResofR(mContext).getId(
							"no_more_data_img"));
			no_more_data_tv = (TextView) flContent.findViewById(ResUtil
					.getResofR(mContext).getId("no_more_data_tv"));
			pageLoading = (LinearLayout) flContent.findViewById(ResUtil
					.getResofR(mContext).getId("whole_page_loading"));
			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);	
			// The spinner view is created in code and added to the loading panel; it keeps running
			// until mListHandler stops it.
			mCircleView=new com.zalneno.smw.ui.widget.CircleView(mContext,ResUtil
					.getResofR(mContext).getDrawable(AppConfig.localrefresh));
			mCircleView.setLayoutParams(params);
			pageLoading.addView(mCircleView);	
			pageLoading.setVisibility(View.VISIBLE);
			if (mCircleView != null)
				mCircleView.startRender();
			// This panel shows the empty or no-network image and text in place of the list.
			no_more_data_panel = (LinearLayout) flContent.findViewById(ResUtil
					.getResofR(mContext).getId("no_more_data_panel"));
		}
	}

	@Override
	protected void setListener() {
		if(!loaded){
			mPullRefreshListView.setOnRefreshListener(mRefreshListener);
			mPullRefreshListView.setOnItemClickListener(this);
			btn_topleft.setOnClickListener(this);
			Log.i("Question","refreshThreadList called from setListener");
			// The first load is not a refresh, so it requests pageNo as it stands, which is 1 on
			// first use.
			refreshThreadList(false);
			// Set only after the listeners and the first fetch are in place, so these steps run
			// once for the life of the fragment.
			loaded=true;
		}
	}

	@Override
	public boolean onkeyDown(int requestCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The back button is matched by its resource id, which is looked up on each click.
		if(v.getId()==ResUtil.getResofR(mContext).getId("btn_topleft")){
			popBack();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		String phone="";
		// The statistic uses the active account's user id, or an empty string when no account is
		// active.
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if(userModel != null){
			phone = userModel.getmUserid();
		}
		String cityCode = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		// The current time in milliseconds is passed as stayTime when the page view is reported.
		Long stayTime=System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), "m0521", cityCode, CommonUtil.getVersion(getActivity()), "", 
				phone, "我_我发布的声音", "MyQuestionListFragment", stayTime);
	}

}
