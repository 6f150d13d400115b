/*
 * Shows one channel's question threads as a paged pull-to-refresh list, with the channel taken
 * from the fragment arguments. onCreateView first fills the list from JSON cached in preferences
 * for that channel, then asks the server for a page when the network is up. Proxy callbacks parse
 * each page, merge it into the shared list through insertNewMsg, advance pageNo and post a message
 * to mListHandler. The handler then updates the adapter, the whole-page loading view and the empty
 * panel. Pull-down reloads from page 1 and replaces the rows, while pull-up appends the next page.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.QuestionThreadList;
import com.zalneno.smw.model.QuestionThreadModel;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.proxy.VoiceProxy;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.adapter.QuestionListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBaseFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	/** 初始化请求到的数据，更新UI */
	private static final int GET_QUESTION_LIST_SUCCESS = 0x3E9; // 1001
	/** 请求数据失败，更新UI */
	private static final int GET_QUESTION_LIST_FAIL = 0x3EA; // 1002
	/**
	 * Posted when a page comes back empty or pageNo has passed totalPageNo; a toast appears only
	 * if rows are already shown.
	 */
	private static final int NO_MORE_DATA = 0x3EB; // 1003
	/**
	 * Posted by refreshList to run a full reload: it clears the rows, shows the loading view and
	 * refetches from page 1.
	 */
	private static final int REFRESH_LIST_DATA = 0x3EC; // 1004
	/**
	 * Posted by pull-down when offline; it only stops the refresh indicator and shows a toast.
	 */
	private static final int NO_NETWORK = 0x3ED; // 1005

	/** 本模块的TAG */
	private final String TAG = "QuestionBaseFragment";
	/** 从服务器拉取的列表数据 **/
	private QuestionThreadList<QuestionThreadModel> list = new QuestionThreadList<QuestionThreadModel>();
	/** 上次刷新到的位置 */
	private int currentPosintion;
	/** 列表的适配器 **/
	private QuestionListAdapter adapter;

	/** 传递进来的标签item */
	private ChannelItem mChannel;
	/** 列表控件 **/
	private PullToRefreshListView mPullRefreshListView;
	/** 当前页之前已经展示的总页数 */
	private int pageNo = 1;
	/** 总页数 */
	private int totalPageNo = 0;
	/**
	 * Total record count reported by the server; it is stored with each response.
	 */
	private int totalRecords = 0;
	/**
	 * Rows asked for per request, sent to the proxies as the string "20".
	 */
	private final int pageSize = 20;
	/**
	 * Raw JSON cached for this channel, read once in onCreateView to fill the list before any
	 * request.
	 */
	private String listjson;
	/**
	 * Kept across onCreateView calls so the view tree and its children are inflated only once.
	 */
	private View mRootView;
	private LinearLayout pageLoading;// 整个页面大loading
	protected CircleView mCircleView;
	private LinearLayout no_more_data_panel;// 无更多数据的panel
	private ImageView no_more_data_img;// 无更多数据的icon
	private TextView no_more_data_tv;// 无更多数据的文字提示
	/**
	 * Width in pixels of the default display, measured once and handed to each adapter built here.
	 */
	private int screenWidth;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. Proxy callbacks post here so
	 * all view changes happen in one place. Every result case sets the pull mode back to BOTH,
	 * because a full reload sets it to DISABLED.
	 */
	public Handler mListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_QUESTION_LIST_SUCCESS:
				if (mPullRefreshListView.getMode() == Mode.DISABLED) {
					mPullRefreshListView.setMode(Mode.BOTH);
				}
				if (list != null && list.size() > 0) {
					// The adapter is built lazily on the first non-empty page, and not at all
					// while the fragment has no activity. It is given the list itself, so later
					// pages need only notifyDataSetChanged.
					if (adapter == null && getActivity() != null) {
						adapter = new QuestionListAdapter(
								QuestionBaseFragment.this, getActivity(),list,screenWidth);
						mPullRefreshListView.setAdapter(adapter);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				mPullRefreshListView.onRefreshComplete();
				if (pageLoading != null) {
					if (mCircleView != null) {
						mCircleView.stopRender();
					}
					pageLoading.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}

				// An empty list swaps the list view for the empty panel, so a first page with no
				// rows shows the panel instead of a blank list.
				if (list == null || list.size() <= 0) {
					no_more_data_panel.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.INVISIBLE);
				} else {
					no_more_data_panel.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				break;
			// Failure stops the spinners but leaves the empty panel and the existing rows as they
			// were.
			case GET_QUESTION_LIST_FAIL:
				if (mPullRefreshListView.getMode() == Mode.DISABLED) {
					mPullRefreshListView.setMode(Mode.BOTH);
				}
				mPullRefreshListView.onRefreshComplete();
				if (pageLoading != null) {
					if (mCircleView != null) {
						mCircleView.stopRender();
					}
					pageLoading.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				break;
			case NO_MORE_DATA:
				if (mPullRefreshListView.getMode() == Mode.DISABLED) {
					mPullRefreshListView.setMode(Mode.BOTH);
				}
				if (list != null && list.size() > 0) {
					DialogUtil.toast(getActivity(),"不好意思，没有更多数据了");
				}
				mPullRefreshListView.onRefreshComplete();
				if (pageLoading != null) {
					if (mCircleView != null) {
						mCircleView.stopRender();
					}
					pageLoading.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				if (list == null || list.size() <= 0) {
					no_more_data_panel.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.INVISIBLE);
				} else {
					no_more_data_panel.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				break;
			case REFRESH_LIST_DATA:
				no_more_data_panel.setVisibility(View.INVISIBLE);
				pageLoading.setVisibility(View.VISIBLE);
				if (mCircleView != null) {
					mCircleView.startRender();
				}
				mPullRefreshListView.setMode(Mode.DISABLED);
				// Rows are cleared and the adapter is told before the request starts, so old rows
				// never show under the loading view.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// true resets pageNo to 1 and makes the first non-empty response replace the list.
				refreshThreadList(true);
				break;
			case NO_NETWORK:
				mPullRefreshListView.onRefreshComplete();
				DialogUtil.toast(getActivity(),"网络未连接，请稍后再试");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates the layout and adds a CircleView to the loading container.
		if (mRootView == null) {
			mRootView = inflater.inflate(
					ResUtil.getResofR(getActivity()).getLayout(
							"question_list_layout"), null);
			mPullRefreshListView = (PullToRefreshListView) mRootView
					.findViewById(ResUtil
							.getResofR(getActivity()).getId(
									"pull_refresh_question_list"));
			no_more_data_panel = (LinearLayout) mRootView.findViewById(ResUtil
					.getResofR(getActivity()).getId("no_more_data_panel"));
			no_more_data_img = (ImageView) mRootView.findViewById(ResUtil
					.getResofR(getActivity()).getId("no_more_data_img"));
			no_more_data_tv = (TextView) mRootView.findViewById(ResUtil
					.getResofR(getActivity()).getId("no_more_data_tv"));
			pageLoading = (LinearLayout) mRootView.findViewById(ResUtil
					.getResofR(getActivity()).getId("whole_page_loading"));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mCircleView = new CircleView(getActivity(), ResUtil
					.getResofR(getActivity()).getDrawable(AppConfig.localrefresh));
			mCircleView.setLayoutParams(params);
			pageLoading.addView(mCircleView);

			//获取屏幕宽度
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			
		} else {
			// A retained view can have only one parent, so it is detached from the old one before
			// being returned again.
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		// init must run before mChannel is read below, because it loads the channel from the
		// arguments.
		init();
		// A retained list is emptied and paging restarts at 1, so the cache and the first page
		// rebuild it from scratch.
		if (list != null && list.size() > 0) {
			list.clear();
			pageNo = 1;
		}
		if (mChannel.channelId.equalsIgnoreCase("999999")){
			no_more_data_tv.setText("有困惑别憋着，让大家来帮你");
		}
		listjson = SpUtils.getStringToSp(getActivity(),
				"question_list_cache_data_" + mChannel.channelId);
		boolean networkStatus = ((AppContext)(getActivity().getApplicationContext())).getNetworkAvailable();
		// With no cached text, the loading spinner shows when online, and the no-network panel
		// shows when offline.
		if (listjson.isEmpty()) {
			if(networkStatus){
				no_more_data_panel.setVisibility(View.INVISIBLE);
				pageLoading.setVisibility(View.VISIBLE);
				if (mCircleView != null) {
					mCircleView.startRender();
				}
			}else{
				no_more_data_panel.setVisibility(View.VISIBLE);
				no_more_data_img.setImageResource(ResUtil.getResofR(
						getActivity()).getDrawable("no_network_icon"));
				no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
			}
		} else {
			mPullRefreshListView.setVisibility(View.VISIBLE);
			JSONObject body;
			try {
				body = new JSONObject(listjson);
				// Cached rows go through insertNewMsg, so they come out sorted the same way as
				// live rows.
				List<QuestionThreadModel> questionlist = parseQuestionList(body);
				if (questionlist != null) {
					for (QuestionThreadModel entity : questionlist) {
						insertNewMsg(entity);
					}
					if (adapter == null) {
						adapter = new QuestionListAdapter(
								QuestionBaseFragment.this, getActivity(),list,screenWidth);
						mPullRefreshListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					if (mPullRefreshListView.getMode() == Mode.DISABLED) {
						mPullRefreshListView.setMode(Mode.BOTH);
					}
				}
			} catch (JSONException e) {
				pageLoading.setVisibility(View.VISIBLE);
				if (mCircleView != null) {
					mCircleView.startRender();
				}
			}
		}

		// The empty panel's click listeners are set only when online. The request uses false, so
		// page-1 results merge into the cached rows through insertNewMsg instead of clearing them.
		if (networkStatus) { 
			no_more_data_panel.setOnClickListener(this);
			no_more_data_img.setOnClickListener(this);
			no_more_data_tv.setOnClickListener(this);
			refreshThreadList(false);
		}
		
		return mRootView;
	}

	/**
	 * Makes sure an adapter exists when rows are already held, then hands off to getRemoteList.
	 * Its refresh flag picks replace (true) or append (false).
	 */
	private void refreshThreadList(boolean refresh) {
		if (list != null && list.size() > 0) {
			if (adapter == null && getActivity() != null) {
				adapter = new QuestionListAdapter(
						QuestionBaseFragment.this, getActivity(),list,screenWidth);
				mPullRefreshListView.setAdapter(adapter);
			}
		}
		getRemoteList(refresh);
	}

	/**
	 * 获得远端列表
	 */
	private void getRemoteList(boolean refresh) {
		// Skipped when the fragment is detached. When offline it only ends the pull indicator, so
		// no request is made.
		if (getActivity() != null) {
			boolean networkStatus = ((AppContext) (getActivity()
					.getApplicationContext())).getNetworkAvailable();
			if (networkStatus) {
				queryTreasureList(refresh);
			} else {
				getLocalQuestions(pageNo);
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	private void getLocalQuestions(int spageNo) {
		int i = spageNo -1;
	}

	/**
	 * The refresh flag resets paging to page 1. A request goes out only while totalPageNo is still
	 * unknown (0) or pageNo has not passed it. For example, with totalPageNo 3, after three
	 * non-empty pages pageNo is 4, so NO_MORE_DATA is posted with no request.
	 */
	private void queryTreasureList(final boolean refresh) {
		Map<String, String> map = new HashMap<String, String>();
		StringBuffer areaids = new StringBuffer();
		if(refresh && list != null){
			pageNo = 1;
		}
		String cityId = SpUtils.getStringToSp(getActivity(),"selected_city_code");
		
		if((totalPageNo > 0 && pageNo <= totalPageNo) || totalPageNo == 0){
			// Channel id "999999" uses getMyQuestionList, which delivers parsed models and page
			// totals. Every other channel uses getQuestionInfoList, which returns raw JSON.
			if(mChannel.channelId.equalsIgnoreCase("999999")){
				QuestionProxy.getInstance(getActivity()).getMyQuestionList(String.valueOf(pageNo), String.valueOf(pageSize),
						new QuestionProxy.QuestionListCallback(){

					@Override
					public void onSuccess(int PageNo, int RecordsNo,
										  List<QuestionThreadModel> questionlist) {
						totalPageNo = PageNo;
						totalRecords = RecordsNo;
						if (questionlist != null) {
							// The list is cleared only when the new page has rows, so an empty
							// refresh response keeps the old rows on screen.
							if(questionlist.size() > 0 && refresh && list != null){
								list.clear();
							}
							for (QuestionThreadModel entity : questionlist) {
								insertNewMsg(entity);
							}
							// pageNo moves forward only after a non-empty page, so an empty reply
							// repeats the same page number on the next pull-up.
							if(questionlist.size() > 0){//返回的数据为空则表示没有更多数据
								pageNo += 1;
								mListHandler.obtainMessage(GET_QUESTION_LIST_SUCCESS)
										.sendToTarget();
							}else{
								mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
							}
						} else {
							mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
						}
						
					}

					@Override
					public void onFailed(int status) {
						mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL)
						.sendToTarget();
					}
					
				});
			}else{
				VoiceProxy.getInstance(getActivity()).getQuestionInfoList(String.valueOf(pageNo),
						String.valueOf(pageSize), cityId, String.valueOf(mChannel.channelId), new BaseProxy.DefaultRequestCallback() {
							
							@Override
							public void onSuccess(String jsonString) {

								JSONObject body = null;
								try {
									body = new JSONObject(jsonString);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (body == null) {
									mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
									return;
								}
								// Page totals are read before parsing. They set the limit checked
								// at the top of this method for later requests.
								totalPageNo = body.optInt("totalPage");
								totalRecords = body.optInt("totalRecord");
								List<QuestionThreadModel> questionlist = parseQuestionList(body);
								// The whole response body is cached under the channel's key and
								// read back by the next onCreateView. The "999999" path caches
								// nothing.
								SpUtils.putValueToSp(getActivity(),
										"question_list_cache_data_" + mChannel.channelId,
										body.toString());
								if (questionlist != null) {
									if(questionlist.size() > 0 && refresh && list != null){
										list.clear();
									}
									for (QuestionThreadModel entity : questionlist) {
										insertNewMsg(entity);
									}
									if(questionlist.size() > 0){//返回的数据为空则表示没有更多数据
										pageNo += 1;
										mListHandler.obtainMessage(GET_QUESTION_LIST_SUCCESS)
												.sendToTarget();
									}else{
										mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
									}
								} else {
									mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
								}
							}
							
							@Override
							public void onFail(String rtnCode, String rtnMsg) {
								mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
							}
						});
			}
		}else{
			//超过最后一页了
			mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
			
		}		
	}

	/**
	 * Keeps the list sorted: pinned (isTop 1) rows come before unpinned ones, and within each
	 * group newer create times come first. A thread with a null create time is not added.
	 */
	public void insertNewMsg(QuestionThreadModel thread) {
		//新消息在list中的位置
		int position = 0;

		//获取新消息的相关信息
		String newMsgTime = thread.getCreateTime();


		if(newMsgTime != null){
			long newMsgLong = DateUtil.getMillisTime(newMsgTime);

			//在列表中查找有没有EventID相同的条目
			for(QuestionThreadModel entity : list){
				// A matching event id, compared without case, with the same pin state and create
				// time only refreshes the answer, counts and status in place. Otherwise the old
				// entry is removed and the thread is reinserted at its new sorted position.
				if(thread.getEventId().equalsIgnoreCase(entity.getEventId())){
					if(thread.getIsTop() == entity.getIsTop() && thread.getCreateTime().equals(entity.getCreateTime())){
						//置顶状态和时间都相同，只更新已有条目的内容
						entity.setAnswerContent(thread.getAnswerContent());
						entity.setCommentNum(thread.getCommentNum());
						entity.setHaveComment(thread.getHaveComment());
						entity.setIsAccept(thread.getIsAccept());
						entity.setStatus(thread.getStatus());
						entity.setTitle(thread.getTitle());
						entity.setReplierName(thread.getReplierName());
						entity.setmAnswerUserId(thread.getmAnswerUserId());
						return;
					}else{
						//否则删掉旧的，下面重新按置顶和时间排序插入
						list.removeQuestionThread(entity);
						// The loop stops right after the removal, so iteration does not go on over
						// the changed list.
						break;
					}
				}
			}
			int newIsTop = thread.getIsTop();
			int entityIsTop;
			long entityMsgLong;
			// position counts the entries that sort ahead of the new thread. For example, with
			// [pinned 300, pinned 100, unpinned 500], an unpinned thread at 400 passes all three
			// and lands at index 3. A pinned thread at 200 passes only the first entry and lands
			// at index 1.
			for(QuestionThreadModel entity : list){
				entityMsgLong = DateUtil.getMillisTime(entity.getCreateTime());
				entityIsTop = entity.getIsTop();
				if(newIsTop > entityIsTop){
					break;
				}else if(newIsTop == entityIsTop && newIsTop == 1){
					if(newMsgLong < entityMsgLong){
						position++;
					}else{
						break;
					}
				}else if(newIsTop < entityIsTop){
					position++;
				}else{
					if(newMsgLong < entityMsgLong){
						position++;
					}else{
						break;
					}
				}
			}
			list.addAllQuestionThread(position, thread);
		}
	}


	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The shift by one accounts for the header row that the pull-to-refresh list places at
		// position 0. Tapping the first question gives position 1, which reads list.get(0).
		QuestionThreadModel threadModel = list.get(position - 1);
		Intent intent = new Intent(getActivity(), VoiceDetailActivity.class);
		intent.putExtra("event_id", threadModel.getEventId());
		intent.putExtra("source", 0);
		intent.putExtra("status", threadModel.getStatus());
		// Opens the detail screen with request code 1, passing the event id, the status and a
		// source of 0.
		startActivityForResult(intent, 1);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here, after onCreateView has found mPullRefreshListView.
		setListener();
	}

	private void init() {
		// The channel is stored in the arguments under ChannelItem's simple class name as the key.
		mChannel = (ChannelItem) getArguments().getSerializable(
				ChannelItem.class.getSimpleName());
		requestPointNews();
	}

	private void findView() {
		mPullRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(ResUtil
						.getResofR(getActivity()).getId("listview"));
	}

	private void setListener() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					/** 下拉刷新 */
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						boolean networkStatus = ((AppContext) (getActivity()
								.getApplicationContext())).getNetworkAvailable();
						if (networkStatus) {
							// Before reloading page 1, every held row loses its pinned flag.
							currentPosintion = 0;
							for(QuestionThreadModel entity : list){
								if(entity.getIsTop() == 1){
									entity.setIsTop(0);
								}
							}
							refreshThreadList(true);
						}else{
							mListHandler.obtainMessage(NO_NETWORK).sendToTarget();
						}
					}

					/** 上拉加载 */
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up does no network check of its own; getRemoteList ends the
						// indicator when offline.
						currentPosintion = list.size();
						refreshThreadList(false);
					}

				});
		mPullRefreshListView.setOnItemClickListener(this);

	}


	/**
	 * Returns null when the body or its "resultList" array is missing, which callers treat as
	 * failure. It returns an empty list for an empty array, which callers treat as no more data.
	 * Entries that are not objects are skipped.
	 */
	protected ArrayList<QuestionThreadModel> parseQuestionList(JSONObject questionjson) {
		ArrayList<QuestionThreadModel> questionlist = new ArrayList<QuestionThreadModel>();
		if (questionjson == null) {
			questionlist = null;
		} else {
			JSONArray questionArray = questionjson.optJSONArray("resultList");
			if (questionArray == null) {
				questionlist = null;
			} else {
				for (int i = 0; (i < questionArray.length()); i++) {
					JSONObject subObject = questionArray.optJSONObject(i);
					if (subObject != null) {
						QuestionThreadModel model = new QuestionThreadModel();
						model.setEventId(subObject.optString("event_id"));
						model.setCommentNum(subObject.optString("comment_num"));
						model.setUserId(subObject.optString("user_id"));
						model.setUserName(subObject.optString("user_name"));
						model.setUserPhoto(subObject.optString("user_photo"));
						model.setContent(subObject.optString("content"));
						model.setCreateTime(subObject.optString("create_time"));
						model.setImageUrl(subObject.optString("image_url"));
						model.setStatus(subObject.optInt("status"));
						model.setTitle(subObject.optString("title"));
						model.setAddress(subObject.optString("address"));
						model.setIsNetReply(subObject.optInt("is_netReply"));
						model.setIsTop(subObject.optInt("is_top"));
						JSONArray commentarray = subObject.optJSONArray("comment");
						if (commentarray != null) {
							// Only the first element of "comment" is read. The replier's name
							// comes from its "user_name" field.
							JSONObject commentobj = commentarray.optJSONObject(0);
							if (commentobj != null && commentobj.optString("replier_name") != null) {
								model.setCommentUserType(commentobj.optInt("user_type"));
								model.setReplierName(commentobj.optString("user_name"));
								model.setAnswerContent(commentobj.optString("answer_content"));
								model.setIsAccept(commentobj.optInt("is_accept"));
								model.setmAnswerUserId(commentobj.optString("user_id"));
							}
						}
						questionlist.add(model);
					}
				}
			}
		}
		return questionlist;
	}

	public QuestionBaseFragment() {
	}

	private void requestPointNews() {

	}

	private void requestDataList() {

	}

	private void addAdvNews() {

	}

	private void showNewsDetail() {

	}

	private void showToast(int resID) {
		Toast.makeText(getActivity(), getActivity().getResources().getString(resID), Toast.LENGTH_SHORT).show();
	}
	  
	/**
	 * Offline, it shows the no-network panel in place. Online, it posts REFRESH_LIST_DATA so the
	 * reload runs through the handler.
	 */
	public void refreshList(){
		boolean networkStatus = ((AppContext)(getActivity().getApplicationContext())).getNetworkAvailable();
		if(!networkStatus){
			no_more_data_panel.setVisibility(View.VISIBLE);
			no_more_data_img.setImageResource(ResUtil.getResofR(
					getActivity()).getDrawable("no_network_icon"));
			no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
		}else{
			mListHandler.obtainMessage(REFRESH_LIST_DATA).sendToTarget();
		}
	}

	@Override
	public void onClick(View v) {
		boolean networkStatus = ((AppContext)(getActivity().getApplicationContext())).getNetworkAvailable();
		if(!networkStatus){
			no_more_data_panel.setVisibility(View.VISIBLE);
			no_more_data_img.setImageResource(ResUtil.getResofR(
					getActivity()).getDrawable("no_network_icon"));
			no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
			// Offline, the listeners are removed, so further taps do nothing until onCreateView
			// sets them again.
			no_more_data_panel.setOnClickListener(null);
			no_more_data_img.setOnClickListener(null);
			no_more_data_tv.setOnClickListener(null);
		}else{
			// The loading view is looked up again if it is missing, before it is shown.
			if(pageLoading == null){
				pageLoading = (LinearLayout) mRootView.findViewById(ResUtil
						.getResofR(getActivity()).getId("whole_page_loading"));
			}
			pageLoading.setVisibility(View.VISIBLE);
			if (mCircleView != null) {
				mCircleView.startRender();
			}
			// Pulling is disabled while the reload runs. The handler's result cases set it back to
			// BOTH.
			mPullRefreshListView.setMode(Mode.DISABLED);
			no_more_data_panel.setVisibility(View.GONE);
			refreshList();
		}
	}

}
