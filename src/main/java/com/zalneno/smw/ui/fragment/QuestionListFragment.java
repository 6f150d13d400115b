/*
 * Shows a paged, pull-to-refresh list of question threads and keeps it in step with the server and
 * the detail screen. onCreateView builds the view once, fills list from a JSON string cached in
 * shared preferences, and, when online, asks QuestionProxy for page pageNo with 20 rows per page.
 * Each returned row goes through insertNewMsg, which merges rows by event id and keeps pinned
 * threads first and newer threads ahead of older ones. The proxy callback then posts a message
 * code to mListHandler, which updates the adapter, loading spinner, empty panel and pull mode. The
 * list, pageNo and totalPageNo are shared by all these paths, so a pull-down restarts at page 1
 * while a pull-up asks for the next page.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.adapter.QuestionListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListFragment extends Fragment implements OnItemClickListener, OnClickListener {
	
	private static final String TAG = QuestionListFragment.class.getSimpleName();
    private PullToRefreshListView mPullRefreshListView;
    private QuestionListAdapter adapter;
    /**
     * The ordered rows on screen; the adapter is constructed with this same object and is told to
     * redraw with notifyDataSetChanged after every change made here.
     */
    private QuestionThreadList<QuestionThreadModel> list = new QuestionThreadList<QuestionThreadModel>();
    /**
     * One-based number of the next page to request; it advances only when a page comes back with
     * at least one row.
     */
    private int pageNo = 1;
    /**
     * Page count reported by the last successful reply; 0 means not yet known, which lets the
     * first request through unconditionally.
     */
    private int totalPageNo =0;
    private int totalRecords=0;
    private final int pageSize=20;
    private int currentPosintion;
    private LinearLayout flContent;
    private LayoutInflater mInflater;
    private String listjson;
    protected CircleView mCircleView;
    private LinearLayout no_more_data_panel;
    private ImageView no_more_data_img;
    private TextView no_more_data_tv;
    private int screenWidth; // 屏幕像素的宽度
    /**
     * Message codes posted to mListHandler by the network, refresh and pull paths; each code maps
     * to one case there.
     */
    private static final int GET_QUESTION_LIST_SUCCESS = 1001;
	private static final int GET_QUESTION_LIST_FAIL = 1002;
	private static final int NO_MORE_DATA = 1003;
	private static final int REFRESH_LIST_DATA = 1004;
	private static final int NO_NETWORK = 1005;
	private LinearLayout pageLoading;
	/**
	 * The single shared fragment: because the same object is reused, its views, list and page
	 * counters outlive one onCreateView call.
	 */
	private static QuestionListFragment instance ;
	
	public static QuestionListFragment getInstance(){
		if (instance == null)
			instance =  new QuestionListFragment();
		return instance;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // flContent is null only the first time; later calls reuse the inflated tree and detach it
        // from its old parent, since a view can have only one parent and it is returned again
        // below.
        if (flContent == null) {
        	mInflater = inflater;
	        flContent = (LinearLayout)inflater.inflate(ResUtil.getResofR(getActivity()).getLayout("question_list_layout"), container, false);
	        
	        mPullRefreshListView = (PullToRefreshListView)flContent.findViewById(ResUtil.getResofR(getActivity()).getId("pull_refresh_question_list"));
	        mPullRefreshListView.setOnItemClickListener(this);
	        no_more_data_panel = (LinearLayout)flContent.findViewById(ResUtil.getResofR(getActivity()).getId("no_more_data_panel"));
	        no_more_data_img = (ImageView)flContent.findViewById(ResUtil.getResofR(getActivity()).getId("no_more_data_img"));
	        no_more_data_tv = (TextView)flContent.findViewById(ResUtil.getResofR(getActivity()).getId("no_more_data_tv"));
	        pageLoading = (LinearLayout)flContent.findViewById(ResUtil.getResofR(getActivity()).getId("whole_page_loading"));
	        // The circular spinner is created in code and fills the whole-page loading container.
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	   	         android.view.ViewGroup.LayoutParams.MATCH_PARENT,  
	   	         android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	        mCircleView = new CircleView(this.getActivity(), ResUtil.getResofR(getActivity()).getDrawable(AppConfig.localrefresh));
	        mCircleView.setLayoutParams(params);
	        pageLoading.addView(mCircleView);
	        
	        // The screen width in pixels is handed to the adapter when it is created.
	        DisplayMetrics metrics = new DisplayMetrics();
	        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(
	                metrics);
	        screenWidth = metrics.widthPixels;

        } else {
            ViewGroup parent = (ViewGroup) flContent.getParent();
            if (parent != null) {
                parent.removeView(flContent);
            }
        }
        // Rebuilding the view drops the old rows so the cached and remote rows start from empty;
        // pageNo goes back to 1 only when there were rows to drop.
        if (list!=null && list.size()>0){
        	list.clear();
        	pageNo = 1;
        }
        
        listjson = SpUtils.getStringToSp(getActivity(), "question_list_cache_data");
	    boolean networkStatus = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
	    // With no cached list, an online device shows the spinner while the request below runs,
	    // and an offline one shows the no-network panel.
	    if (listjson.isEmpty()){
	    	if (networkStatus){
	    		no_more_data_panel.setVisibility(View.INVISIBLE);
		        pageLoading.setVisibility(View.VISIBLE);
		        if(mCircleView != null)
		          	mCircleView.startRender();
	    	}else{
	    		no_more_data_panel.setVisibility(View.VISIBLE);
	    		no_more_data_img.setImageResource(ResUtil.getResofR(getActivity()).getDrawable("no_network_icon"));
				no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
	    	}
	    }else{
	    	mPullRefreshListView.setVisibility(View.VISIBLE);
	    	try {
	    		JSONObject questionlist = new JSONObject(listjson);
	    		// Cached rows are inserted one by one through insertNewMsg, so they get the same
	    		// pinned-then-newest order as live rows; a JSONException falls back to showing the
	    		// spinner.
	    		List<QuestionThreadModel> feedbacklist= parseQuestionList(questionlist);
	    		if (feedbacklist!=null){
	    			for (QuestionThreadModel entity : feedbacklist) {
						insertNewMsg(entity);
					}
	    			if (adapter == null) {
	    				adapter = new QuestionListAdapter(this, this.getActivity(), list, screenWidth);
	    				mPullRefreshListView.setAdapter(adapter);
	    			} else {
	    				adapter.notifyDataSetChanged();
	    			}
	    			// DISABLED is set by onClick and REFRESH_LIST_DATA while a whole-page reload
	    			// runs; once rows are shown, pulling in both directions is turned back on.
	    			if (mPullRefreshListView.getMode()==Mode.DISABLED){
	    				mPullRefreshListView.setMode(Mode.BOTH);
	    			}
	    		}
			} catch (JSONException e) {
				pageLoading.setVisibility(View.VISIBLE);
		        if(mCircleView != null)
		        	mCircleView.startRender();
			}
	    }
        
        // The panel acts as a retry button only when online; refreshThreadList(false) then fetches
        // page pageNo without clearing, and rows already loaded from the cache are merged by event
        // id.
        if (networkStatus){
	        no_more_data_panel.setOnClickListener(this);
	        no_more_data_img.setOnClickListener(this);
	        no_more_data_tv.setOnClickListener(this);
	    	refreshThreadList(false);
        }
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);
        return flContent;
    }
    
    /**
     * Returns null when the object is null or has no resultList array, otherwise one model per
     * object element, skipping elements that are not objects. Only the first element of a comment
     * array is read; optString yields an empty string for a missing key, so its fields are copied
     * whenever that first element exists. The replier name is taken from that comment's user_name.
     */
    protected ArrayList<QuestionThreadModel> parseQuestionList(JSONObject questionjson) {
        ArrayList<QuestionThreadModel> questionlist = new ArrayList<QuestionThreadModel>();
        if(questionjson == null) {
            questionlist = null;
        } else {
            JSONArray questionArray = questionjson.optJSONArray("resultList");
            if(questionArray == null) {
                questionlist = null;
            } else {
                for(int i=0; i<questionArray.length(); i++) {
                    JSONObject subObject = questionArray.optJSONObject(i);
                    if(subObject != null) {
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
                		if (commentarray!=null){
                			JSONObject commentobj = commentarray.optJSONObject(0);
                			if (commentobj != null) {
                				if (commentobj.optString("replier_name") != null) {
                					model.setCommentUserType(commentobj.optInt("user_type"));
                					model.setReplierName(commentobj.optString("user_name"));
                					model.setAnswerContent(commentobj.optString("answer_content"));
                					model.setIsAccept(commentobj.optInt("is_accept"));
                					model.setmAnswerUserId(commentobj.optString("user_id"));
	                			} 
	                		}
                		}
            		    questionlist.add(model);
                    }
                }
            }
        }
        
        return questionlist;
    }
    
    /**
	 * 上下拉列表的刷新监听
	 */
	private OnRefreshListener2<ListView> mRefreshListener = new OnRefreshListener2<ListView>() {
		// When online, every pinned row is marked unpinned before page 1 is requested with refresh
		// set; if the reply is empty the list is not cleared and keeps these rows unpinned.
		// Offline, NO_NETWORK only ends the pull animation and shows a toast.
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			boolean networkStatus = ((AppContext) getActivity()
					.getApplicationContext()).getNetworkAvailable();
			if (networkStatus) {
				currentPosintion = 0;
				// 下拉刷新的时候清除原有数据,重新拉取数据
				for (QuestionThreadModel entity : list) {
					if (entity.getIsTop() == 1) {
						entity.setIsTop(0);
					}
				}
				refreshThreadList(true);
			} else {
				mListHandler.obtainMessage(NO_NETWORK).sendToTarget();
			}
		}

		// No network check is made here; getRemoteList ends the pull itself when offline.
		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			currentPosintion = list.size();
			// 上拉加载的时候不清除原有数据,拉取更多数据数据
			refreshThreadList(false);
		}
	};
    
    /**
     * Online, posts REFRESH_LIST_DATA, whose case clears the list and reloads from page 1;
     * offline, it only shows the no-network panel.
     */
    public void refreshList(){
    	boolean networkStatus = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
    	if (!networkStatus){
    		no_more_data_panel.setVisibility(View.VISIBLE);
    		no_more_data_img.setImageResource(ResUtil.getResofR(getActivity()).getDrawable("no_network_icon"));
			no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
    	}else{
    		mListHandler.obtainMessage(REFRESH_LIST_DATA).sendToTarget();
    	}
    }
    
    /**
     * Uses the given activity's focused view for the window token; any exception, including the
     * one thrown when nothing has focus, is caught and printed.
     */
    protected void dismissSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManage = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManage.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates the adapter early when rows exist but no adapter is set yet, and only while the
     * fragment is attached, then starts the request.
     */
    private void refreshThreadList(boolean refresh) {
		if (list!=null && list.size()>0) {
			if (adapter == null && this.getActivity()!=null) {
				adapter = new QuestionListAdapter(this, this.getActivity(), list, screenWidth);
				mPullRefreshListView.setAdapter(adapter);
			}
		}
		getRemoteList(refresh);
	}
    
    private void getRemoteList(boolean refresh) {
    	// A detached fragment has no activity for the network check, so nothing is requested.
    	if(getActivity() == null) {
    		return;
    	}
		boolean networkStatus = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
		if(networkStatus) {
			queryTreasureList(refresh);
		} else {
			int spageNo = pageNo;
			getLocalQuestions(spageNo);
			// Offline, the pull-to-refresh animation is ended right away, since no callback will
			// arrive to end it.
			mPullRefreshListView.onRefreshComplete();
		}
	}
    
    private void getLocalQuestions(int spageNo) {
		int pageNum = spageNo - 1; // 当前已加载页数
	}
    
    /**
	 * 获取问题列表
	 */
    private void queryTreasureList(final boolean refresh) {
		Map<String, String> params = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		if (refresh && list != null) {
			pageNo = 1;
		}
		// A request is sent while totalPageNo is unknown or pageNo has not passed it; for example,
		// with totalPageNo 3 and pageNo 4 it posts NO_MORE_DATA without a network call.
		if ((totalPageNo > 0 && pageNo <= totalPageNo) || (totalPageNo == 0)) {
			QuestionProxy.getInstance(getActivity()).getQuestionList(String.valueOf(pageNo), String.valueOf(pageSize), new QuestionProxy.QuestionListCallback() {
							@Override
							public void onSuccess(int PageNo, int RecordsNo,List<QuestionThreadModel> questionlist) {
								// The totals are overwritten on every successful reply, including
								// a refresh that restarts at page 1.
								totalPageNo = PageNo;
								totalRecords = RecordsNo;

								if (questionlist != null) {
									// The old rows are cleared only when a refresh brings at least
									// one row, so a failed or empty refresh leaves the current
									// list on screen.
									if (questionlist.size() > 0 && refresh) {
										// 清空之前的集合
										if ( list != null) {
											list.clear();
										}
									}
									for (QuestionThreadModel entity : questionlist) {
										insertNewMsg(entity);
									}

									// An empty page leaves pageNo unchanged and reports
									// NO_MORE_DATA; a null list is treated as a failure.
									if (questionlist.size() > 0) {
										pageNo++; // 加载之后页面+1
										mListHandler.obtainMessage(GET_QUESTION_LIST_SUCCESS).sendToTarget();
									} else {
										mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
									}
								} else {
									mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
								}
							}

							@Override
							public void onFailed(int status) {
								mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
							}
						});
			
		} else {
			mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
		}
	}
    
    /**
	 * 将新的消息放到合适位置
	 */
	public void insertNewMsg(QuestionThreadModel thread) {
		String newMsgTime = thread.getCreateTime();
		if (newMsgTime != null) {
			long newMsgLong = DateUtil.getMillisTime(newMsgTime);
			int newIsTop = 0;
			int position = 0;
			for (QuestionThreadModel entity : list) {
				if (thread.getEventId().equalsIgnoreCase(entity.getEventId())) {
					if (thread.getIsTop() == entity.getIsTop()
							&& thread.getCreateTime().equals(
									entity.getCreateTime())) {
						entity.setAnswerContent(thread.getAnswerContent());
						entity.setCommentNum(thread.getCommentNum());
						entity.setHaveComment(thread.getHaveComment());
						entity.setIsAccept(thread.getIsAccept());
						entity.setStatus(thread.getStatus());
						entity.setReplierName(thread.getReplierName());
						entity.setmAnswerUserId(thread.getmAnswerUserId());
						return;
					} else {
						list.removeQuestionThread(entity);
						break;
					}
				}
			}
			// Scans for the first row the new one should precede: pinned rows come before unpinned
			// ones, and among rows with the same pin flag newer or equal times come first. For
			// example, with rows pinned 10:00, unpinned 12:00 and unpinned 9:00, a new unpinned
			// 11:00 skips the first two and stops at the third, so it is inserted at index 2.
			newIsTop = thread.getIsTop();
			for (QuestionThreadModel entity : list) {
				long entityMsgLong = DateUtil.getMillisTime(entity
						.getCreateTime());
				int entityIsTop = entity.getIsTop();
				if (newIsTop > entityIsTop) {
					break;
				} else if (newIsTop == entityIsTop && newIsTop == 1) {// 都是置顶消息时按时间排序
					if (newMsgLong >= entityMsgLong) {
						break;
					}
				} else {
					if (newIsTop < entityIsTop) {
						position++;
						continue;
					}
					if (newMsgLong >= entityMsgLong) {
						break;
					}
				}
				position++;
			}
			// When no row stopped the scan, position equals the list size and the thread goes at
			// the end.
			list.addAllQuestionThread(position, thread);
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	// The click position is one higher than the index in list, so one is subtracted before the
    	// lookup.
    	QuestionThreadModel threadModel = list.get(position - 1);
        Intent intent = new Intent( getActivity(), VoiceDetailActivity.class);
        intent.putExtra("event_id", threadModel.getEventId());
        intent.putExtra("source", 0);
        startActivityForResult(intent, 1);
    }
    
    /**
     * The request and result codes are not checked; any returned intent with a usercount extra and
     * a non-empty event id updates the matching row.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (intent != null) {
			int usercount = intent.getIntExtra("usercount", -1);
			int acceptcount = intent.getIntExtra("acceptcount", 0);
			boolean haveorg = intent.getBooleanExtra("haveorg", false);
			String eventid = intent.getStringExtra("eventid");
			String repliername = intent.getStringExtra("repliername");
			String answercontent = intent.getStringExtra("answercontent");
			if (usercount != -1 && !eventid.isEmpty()) {
				for (QuestionThreadModel entity : list) {
					if (eventid.equalsIgnoreCase(entity.getEventId())) {
						entity.setCommentNum(String.valueOf(usercount));
						// A positive acceptcount sets status 8 and marks the row accepted, but
						// haveorg then resets the accepted flag to 0.
						if (acceptcount > 0) {
							entity.setStatus(8);
							entity.setIsAccept(1);
						}
						if (haveorg){
							entity.setIsAccept(0);
						}
						// The replier and answer are overwritten with whatever the extras hold,
						// and the matching row is redrawn at once.
						entity.setReplierName(repliername);
						entity.setAnswerContent(answercontent);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	}

    
    /**
     * Built with the no-argument Handler constructor, it runs on the looper of the thread that
     * creates the fragment, so all view changes requested by the proxy callback are made there.
     */
    public Handler mListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the spinner, blocks pulling, and empties the visible list before reloading
			// page 1, so old rows are gone while the reload runs.
			case REFRESH_LIST_DATA:
				no_more_data_panel.setVisibility(View.INVISIBLE);
				pageLoading.setVisibility(View.VISIBLE);
				if(mCircleView != null)
					mCircleView.startRender();
				mPullRefreshListView.setMode(Mode.DISABLED);
				list.clear();
				 if (adapter!=null ) {
					 adapter.notifyDataSetChanged();
					}
				refreshThreadList(true);
				break;
			// An adapter is created here if no earlier path made one, then the spinner is hidden
			// and the empty panel is shown only when the list is still empty.
			case GET_QUESTION_LIST_SUCCESS:
				if (mPullRefreshListView.getMode()==Mode.DISABLED){
    				mPullRefreshListView.setMode(Mode.BOTH);
    			}
				if (list != null && list.size() > 0) {
					// 如果原来adapter是空,则先初始化一个
					if (adapter == null && QuestionListFragment.this.getActivity() != null) {
						adapter = new QuestionListAdapter(QuestionListFragment.this,
								QuestionListFragment.this.getActivity(), list, screenWidth);// 在这里设置listview适配器
						mPullRefreshListView.setAdapter(adapter);
					}

					// 通知adapter列表中数据有变化
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				mPullRefreshListView.onRefreshComplete();
				if(pageLoading!=null){
					if(mCircleView != null)
						mCircleView.stopRender();
					pageLoading.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				if (list != null && list.size() > 0){
					no_more_data_panel.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}else{
					no_more_data_panel.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.INVISIBLE);
				}
				break;

			// The toast appears only when rows are already shown; with an empty list the empty
			// panel is shown instead.
			case NO_MORE_DATA:
				if (mPullRefreshListView.getMode()==Mode.DISABLED){
    				mPullRefreshListView.setMode(Mode.BOTH);
    			}
				// 没有更多数据,刷新结束
				 if (list != null && list.size() > 0){
					 DialogUtil.toast(getActivity(), "不好意思，没有更多数据了");
				 }

				mPullRefreshListView.onRefreshComplete();
				if(pageLoading!=null){
					if(mCircleView != null)
						mCircleView.stopRender();
					pageLoading.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				if (list != null && list.size() > 0){
					no_more_data_panel.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}else{
					no_more_data_panel.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.INVISIBLE);
				}
				break;

			// A failure keeps the current rows and does not touch the empty panel, so an earlier
			// panel state stays as it was.
			case GET_QUESTION_LIST_FAIL:
				if (mPullRefreshListView.getMode()==Mode.DISABLED){
    				mPullRefreshListView.setMode(Mode.BOTH);
    			}
				// 请求数据失败，刷新结束
				mPullRefreshListView.onRefreshComplete();
				if(pageLoading!=null){
					if(mCircleView != null)
						mCircleView.stopRender();
					pageLoading.setVisibility(View.INVISIBLE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				break;
			case NO_NETWORK:
				mPullRefreshListView.onRefreshComplete();
				DialogUtil.toast(getActivity(), "网络未连接，请稍后再试");
				break;
			}
		}
	};

    
    /**
     * Reached by tapping the empty panel, its image or its text.
     */
    @Override
	public void onClick(View v) {
    	boolean networkStatus = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
    	// Offline, the panel's click listeners are removed, so taps do nothing until onCreateView
    	// registers them again while online.
    	if (!networkStatus){
    		no_more_data_panel.setVisibility(View.VISIBLE);
    		no_more_data_img.setImageResource(ResUtil.getResofR(getActivity()).getDrawable("no_network_icon"));
			no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
			no_more_data_panel.setOnClickListener(null);
			no_more_data_img.setOnClickListener(null);
			no_more_data_tv.setOnClickListener(null);
    	}else{
    		// Online, the spinner is shown and pulling is blocked here; refreshList then checks
    		// the network again and posts REFRESH_LIST_DATA.
    		if(pageLoading == null)
    			pageLoading = (LinearLayout)flContent.findViewById(ResUtil.getResofR(getActivity()).getId("whole_page_loading"));
    		pageLoading.setVisibility(View.VISIBLE);
	        if(mCircleView != null)
	        	mCircleView.startRender();
    		mPullRefreshListView.setMode(Mode.DISABLED);
    		no_more_data_panel.setVisibility(View.GONE);
			refreshList();
    	}
	}
    
    /**
     * Reports a page view with the active account's user id, or an empty string when no account is
     * active, together with the selected city code, the app version and the entry time in
     * milliseconds.
     */
    @Override
	public void onResume() {
		super.onResume();
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if (userModel != null)
			userId = userModel.getmUserid();
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		Long entryTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), "m0102", cityId, CommonUtil.getVersion(getActivity()), "", userId, "我的声音_问答", "QuestionListFragment", entryTime);
	}
  
}
