/*
 * Shows the messages of one service peer in a pull-to-refresh list, reading its title, peer and
 * unread count from the fragment arguments in onCreateView. findView then binds the views, takes
 * the shared AccountsDbAdapter and calls getPushList, which asks for either the unread messages or
 * the next page. Results return through onQueryComplete, which merges them into list without
 * duplicate push ids and notifies the adapter. Each pull-up repeats the query using totalRecords
 * as the offset. The handler stops the refresh spinner once a result arrives.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.DatabaseCallback;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.ServiceMessageListAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceMessageListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DatabaseCallback.ListQueryerCallBack {

    private static final String TAG = ServiceMessageListFragment.class.getSimpleName();
	public NumButton btn_topleft,btn_topright;
    public TextView tvTitle;

    private LayoutInflater mInflater;

    private LinearLayout flContent;

    private PullToRefreshListView mPullRefreshListView;

    private ServiceMessageListAdapter adapter;

    /**
     * The same instance is handed to the adapter, so every add or remove here shows up after
     * notifyDataSetChanged.
     */
    private List<MessageModel> list = new ArrayList<MessageModel>();

    /**
     * Only totalRecords drives paging in getPushList; it is reset from list.size() after each
     * merge.
     */
    private int pageNo = 0, totalPageNo = 0, totalRecords = 0;

    private final int pageSize = 20;

    private LinearLayout no_more_data_panel;

    private ImageView no_more_data_img;

    private TextView no_more_data_tv;

    /**
     * When received, the handler queries with pageNo and pageSize rather than totalRecords.
     */
    public static final int REFRESH_LIST_DATA = 1001;

    private static final int GET_QUESTION_LIST_FAIL = 1002;

    private static final int GET_DATA_COMPLETE = 1003;

    private int screenWidth;


    private int currentPosintion;
    private AccountsDbAdapter mDbAdapter;
    private String peer;
    private String title;
    /**
     * While above zero, getPushList fetches unread messages; it is set back to 0 after the first
     * result, so every later pull uses the paged query.
     */
    private int UnreadCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	mInflater = inflater;
    	flContent = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout("broadcast_list_layout"), container, false);
        // getArguments() must be non-null here; a missing UNREAD_COUNT falls back to 0, which
        // starts in paged mode.
        title = getArguments().getString("SERVICE_NAME");
        serviceUrl = getArguments().getString("SERVICE_CODE");
        peer = getArguments().getString("SERVICE_PEER");
        UnreadCount = getArguments().getInt("UNREAD_COUNT",0);
    	
    	
    	return flContent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * getCurrentFocus() returns null when no view has focus, so the resulting NullPointerException
     * is caught and only printed.
     */
    protected void dismissSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManage = (InputMethodManager) getActivity()
                    .getSystemService(
                            android.content.Context.INPUT_METHOD_SERVICE);
            inputMethodManage.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
	   String userId = "";
	   // userId stays empty when no account is active, and the page view is still recorded.
	   UserModel userModel = AccountsDbAdapter.getInstance(getActivity())
	           .getActiveAccount();
	   if (userModel != null) {
	       userId = userModel.getmUserid();
	   }
	   // 获取区域化信息
	   String cityId = SpUtils
	           .getStringToSp(getActivity(), "selected_city_code");
	   Long entryTime = System.currentTimeMillis();
	   StatisticProxy.getInstance().onPageViews(
	           getActivity(),
	           "m0102",
	           cityId,
	           CommonUtil.getVersion(getActivity()), 
	           "", 
	           userId,
	           "我的声音_问答", "QuestionListFragment", entryTime);
    }
   
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case REFRESH_LIST_DATA:
                    mDbAdapter.getMessageList(peer,pageNo, pageSize,ServiceMessageListFragment.this);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    break;
                case GET_DATA_COMPLETE:
                    // Posted through the handler so onRefreshComplete runs on the looper thread
                    // the handler was created on.
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }
    };
    private String serviceUrl;
    
	@Override
	public void onQueryComplete(List querylist) {
		
		// The cast assumes the query hands back an ArrayList; a null result is read as "no more
		// data".
		ArrayList<MessageModel> threads = (ArrayList<MessageModel>) querylist;
        if (threads == null) {
            mHandler.obtainMessage(GET_DATA_COMPLETE).sendToTarget();
            // list is initialised at declaration and never reassigned, so this toast always shows
            // on a null result.
            if (list != null) {
                DialogUtil.toast(getActivity(), "没有更多数据了");
           }
        	
        	return;
        } else {
        	mHandler.obtainMessage(GET_DATA_COMPLETE).sendToTarget();
        	// In paged mode the reply_button placeholder is dropped first, so older messages are
        	// not appended after it.
        	if(UnreadCount == 0)
        	{
	            // drop the trailing reply placeholder before appending older messages
	            if(list !=null && list.size() > 0)
	            {
	            	MessageModel gettemp = list.get(list.size() -1);
	            	if(gettemp.getPushId().equalsIgnoreCase("reply_button"))
	            	{
	            		list.remove(list.size() -1);
	            	}
	            }
        		 mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	         }
	         for (MessageModel entity : threads) {
	         	insertNewMsg(entity);
	         } 	
	         // Example: a first page of 20 messages gives totalRecords 20, so the next pull asks
	         // for 20 to 40. The placeholder added below comes after this count and is removed
	         // again on the next page.
	         totalRecords = list.size();
	         // After the unread batch, the thread is marked read and the host's notice is cleared.
	         // The cast requires the host to be MainActivity. A placeholder with push id and type
	         // reply_button is then appended last.
	         if(UnreadCount > 0)
	             {
	             	if (mDbAdapter != null) {
	             		mDbAdapter.setThreadStateToRead(peer);
	             	}	
	         		((MainActivity) getActivity()).setSelfNotice(0);
	         		UnreadCount = 0;
	     	    	MessageModel temp = new MessageModel();
	     	    	temp.setPushId("reply_button");
	     	    	temp.setMsgType("reply_button");
	     	    	insertNewMsg(temp);
	        	}
	         // The adapter is built only on the first non-null result; later results only mutate
	         // list and notify.
	         if (adapter == null) {
	             adapter = new ServiceMessageListAdapter(getActivity(), list,mHandler);
	             adapter.setDataSource(list);
	             mPullRefreshListView.setAdapter(adapter);
	         }
	         adapter.notifyDataSetChanged();
        }
        
	}
	
	/**
	 * Linear scan with a case-insensitive push id compare, so a duplicate id is silently skipped.
	 * Both the new and the stored items must have a non-null push id.
	 */
	public void insertNewMsg(MessageModel thread)
	{
		Iterator<MessageModel> iterator = list.iterator();
		while(iterator.hasNext())
		{
			MessageModel entity = iterator.next();
		    if(thread.getPushId().equalsIgnoreCase(entity.getPushId()))
		    {
		    	return;
		    }
		}
		list.add(thread);
	}

    @Override
    protected void findView() {
        // Requires onCreateView to have set flContent, title and peer before this runs.
        mPullRefreshListView = (PullToRefreshListView) flContent
                .findViewById(ResUtil.getResofR(mContext).getId("pull_refresh_question_list"));
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);
        mPullRefreshListView.setOnItemClickListener(this);
        no_more_data_panel = (LinearLayout) flContent
                .findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
        no_more_data_img = (ImageView) flContent
                .findViewById(ResUtil.getResofR(mContext).getId("no_more_data_img"));
        no_more_data_tv = (TextView) flContent
                .findViewById(ResUtil.getResofR(mContext).getId("no_more_data_tv"));
        tvTitle = (TextView) flContent.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
        tvTitle.setText(title);
        btn_topleft = (NumButton) flContent.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
        btn_topright = (NumButton) flContent.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
        btn_topright.setVisibility(View.GONE);
        // mDbAdapter must be assigned before getPushList, which dereferences it.
        mDbAdapter = AccountsDbAdapter.getInstance(getActivity());
        getPushList();

    }

    @Override
    protected void setListener() {
        btn_topleft.setOnClickListener(this);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Remembers how many rows were shown before the next page is loaded.
            currentPosintion = list.size();
            getPushList();
        }
    };
    
    private void getPushList()
    {
        if(UnreadCount > 0)
        {
        	// The unread query takes no offset; the peer's unread set comes back in one call.
        	mDbAdapter.getUnreadMessageList(peer,ServiceMessageListFragment.this);
        }
        else
        {
        	// The second argument is the end index, offset plus pageSize, not a count. With
        	// totalRecords 40 it requests 40 to 60.
        	mDbAdapter.getMessageList(peer, totalRecords, totalRecords + pageSize,ServiceMessageListFragment.this);
        }
    	
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
            // Back removes this fragment by popping the activity's fragment back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id){
    }
    
    private void toPluginActivity(MessageModel entity){
		  	// Opens PluginActivity on the message's url and title with no top bar, not as a micro
		  	// topic, and with an empty service id.
		  	Intent i = new Intent(getActivity(), PluginActivity.class);
		    i.putExtra("url", entity.getUrl());
		    i.putExtra("title", entity.getTitle());
		    i.putExtra("is_micro_topic", false);
		    i.putExtra("display_top_bar", false);
		    i.putExtra("serviceid", "");
		    getActivity().startActivity(i);
    }
    
}
