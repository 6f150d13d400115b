/*
 * Lists message threads read page by page from the local database, keeping one row per peer, and
 * opens the matching detail screen when a row is tapped. findView wires the views, obtains
 * AccountsDbAdapter and starts the first query. Results come back through onQueryComplete, which
 * merges them into list, refreshes the adapter and posts a status message to mHandler to end the
 * pull indicator. Pulling up loads the next page through the same callback. Tapping a row puts a
 * broadcast, service or voice list fragment in fragment_container and adds it to the back stack.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.DatabaseCallback;
import com.zalneno.smw.model.MessageThreadModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.service.module.ServiceMessageView2;
import com.zalneno.smw.ui.adapter.PushListAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.NotificationUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的推送列表页面（包括系统广播和服务推送消息）
 * 
 */

public class PushListFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,DatabaseCallback.ListQueryerCallBack{
	private View root;
	/**
	 * Zero-based page index passed to the database query; advanced only when a query returns rows.
	 */
	private int pageNo = 0;
	private int totalPageNo = 0;
	private int totalRecords = 0;
	private final int pageSize = 20;
	private PullToRefreshListView pullGridview;
	/**
	 * Backing list shared with the adapter by reference; it holds at most one thread per peer.
	 */
	private List<MessageThreadModel> list = new ArrayList<MessageThreadModel> ();
	private PushListAdapter adapter = null;
	private AccountsDbAdapter mDbAdapter;
	/**
	 * Records whether the last query was a refresh, so onQueryComplete knows to set the adapter
	 * again.
	 */
	private boolean isRefresh = true;
	/**
	 * Passed to PushListAdapter in place of this fragment.
	 */
	private BaseFragment homeFragment;
	private LinearLayout no_more_data_panel;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	/**
	 * The last voice list opened from here, kept so that key events can be forwarded to it.
	 */
	private VoiceMessageListFragment voiceMessageFragment;
	
	public PushListFragment(BaseFragment fragment){
		this.homeFragment = fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout; view lookup and the first query happen in findView, which
		// needs root to be set here.
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("my_push_list_layout"), container, false);
		return root;
	}

	@Override
	protected void findView() {
		pullGridview = (PullToRefreshListView)root.findViewById(ResUtil.getResofR(mContext).getId("pull_refresh_collection_list"));
		pullGridview.setOnRefreshListener(mRefreshListener);
		
		tvTitle = (TextView)root.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		if(TextUtils.isEmpty(titleName)){
			titleName = "我的消息";
		}
		tvTitle.setText(titleName);

		btn_topleft = (NumButton)root.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		btn_topleft.setVisibility(View.VISIBLE);

		btn_topright = (NumButton)root.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.INVISIBLE);
		
		no_more_data_panel = (LinearLayout)root.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
		
		// Must be assigned before getPushList, which queries through it.
		mDbAdapter = AccountsDbAdapter.getInstance(getActivity());
		getPushList(true);
		// Opening the list clears all pending notifications.
		NotificationUtil.getInstance().cancelAllNotification(getActivity());
	}
	
	/**
	 * A refresh restarts from page 0 with an empty list. A non-refresh keeps the existing rows and
	 * requests the page after the last non-empty one. The result arrives in onQueryComplete.
	 */
	private void getPushList(boolean refresh){
		isRefresh = refresh;
		if(refresh){
			pageNo = 0;
			if(list != null){
				list.clear();
			}
		}
		mDbAdapter.getMessageThreads(pageNo, pageSize, this);
	}

	@Override
	protected void setListener() {
		// btn_topleft and pullGridview are assigned in findView, so this must run after it.
		btn_topleft.setOnClickListener(this);
		pullGridview.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Forwarded to the voice list if one was opened; its result is discarded and false is
		// returned.
		if(voiceMessageFragment != null){
			voiceMessageFragment.onkeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")){
			// Back pops the fragment back stack rather than finishing the activity.
			getActivity().getSupportFragmentManager().popBackStack();
		}
		
	}
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
    	// Pulling down does not reload the list.
    	@Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    	}
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
       		// Pulling up appends the next page.
       		getPushList(false);
        }    	
    };
    
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			     switch (msg.what) {
			     case GET_LIST_SUCCESS:
		    	 	 pullGridview.onRefreshComplete();
			    	 break;
			     // Posted for a null query result: with nothing listed, the empty-state panel is
			     // shown; otherwise a toast says there is no more data.
			     case NO_MORE_DATA:
			    	 if(list.size()==0){
			    		 no_more_data_panel.setVisibility(View.VISIBLE);
			    	 }else{
			    		 DialogUtil.toast(getActivity(), "不好意思，没有更多数据了");
			    	 }
		    	 	 pullGridview.onRefreshComplete();
					 break;
					 default:
						 break;
			    }
		 }
	};

	private static final int GET_LIST_SUCCESS = 1;
	private static final int NO_MORE_DATA = 2;
	
	@Override
	public void onResume() {
		super.onResume();
		// With no active account, the statistics event is sent with an empty user id.
		String userId = "";
		AccountsDbAdapter mDbAdapter = AccountsDbAdapter.getInstance(getActivity());
		UserModel userModel = mDbAdapter.getActiveAccount();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		Long entryTime = System.currentTimeMillis();
		// Records one page view on each resume, with the current time and the selected city code.
		StatisticProxy.getInstance().onPageViews(getActivity(), "m0522", cityId, CommonUtil.getVersion(getActivity()), "", userId, "我_我的消息", "PushListFragment", entryTime);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks ServiceMessageView2 to refresh its message state once this list is destroyed.
		ServiceMessageView2.refreshMessageState();
	}

	/**
	 * 检索消息列表完成，回调从本地数据库查询消息列表
	 */
	@Override
	public void onQueryComplete(List querylist) {
		@SuppressWarnings("unchecked")
		ArrayList<MessageThreadModel> list2 = (ArrayList<MessageThreadModel>)querylist;
		
		// Only null counts as the end of data; an empty list leaves pageNo unchanged and ends the
		// indicator as a success.
		if(list2 == null){
			mHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
		}else{
			if (list2.size() > 0) {
				// Example: page 0 returns 20 threads, so pageNo becomes 1 and the next pull-up
				// requests page 1; threads for peers already listed are dropped by insertNewMsg.
				pageNo++;
			}
			
			for (MessageThreadModel entity : list2) {
				insertNewMsg(entity);
			}
			// The adapter is created once around list, so later merges need only
			// notifyDataSetChanged; after a refresh it is set again to re-bind it to the list
			// view.
			if (adapter == null) {
				adapter = new PushListAdapter(homeFragment);
				adapter.setDataSource(list);
				pullGridview.setAdapter(adapter);
			} else if (isRefresh) {
				pullGridview.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			mHandler.obtainMessage(GET_LIST_SUCCESS).sendToTarget();
		}
	}
	
	/**
	 * 插入新收到的消息
	 * @param thread
	 */
	public void insertNewMsg(MessageThreadModel  thread) {
		//检测当前缓存列表中是否已经有对应会话了
		for(MessageThreadModel entity:list){
			// Peers are compared case-insensitively and the first thread seen for a peer is kept;
			// getPeer() on the incoming thread must be non-null.
			if(thread.getPeer().equalsIgnoreCase(entity.getPeer())){
				return;
			}
		}
		//如果缓存列表中没有该会话，则将其加入该列表
		list.add(thread);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		// The click position is one more than the list index, so position 1 opens item 0.
		MessageThreadModel threadModel = list.get(position - 1);
		if (threadModel != null) {
			// Type 1 opens the broadcast list, type 2 the service list, and types 3 and 4 the
			// voice list; any other type does nothing. The type must be non-null because equals is
			// called on it.
			String type = threadModel.getLmMsgtype();
			if (type.equals("1")) {
				//公告群发
				toBroadcastFragment(threadModel);
			} else if(type.equals("2")) {
				//服务消息
				toServiceFragment(threadModel);
			} else if(type.equals("3")){
				//语音消息
				toVoiceFragment(threadModel);
			}else if(type.equals("4")){
				//语音消息
				toVoiceFragment(threadModel);
			}			
		}
	}
	
	private void toBroadcastFragment(MessageThreadModel threadModel){
		BroadcastListFragment broadcastFragment = new BroadcastListFragment();
		Bundle source = new Bundle();
		// Each target screen receives the thread's unread count under UNREAD_COUNT.
		source.putInt("UNREAD_COUNT", threadModel.getUcount());
		broadcastFragment.setArguments(source);
		
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("BroadcastListFragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), broadcastFragment);
		// commitAllowingStateLoss lets the switch go through even after the activity has saved its
		// state, but the change is lost if that saved state is restored.
		ft.commitAllowingStateLoss();
	}

	private void toVoiceFragment(MessageThreadModel threadModel) {
		VoiceMessageListFragment voiceFragment = new VoiceMessageListFragment();
		// Kept so that onkeyDown can forward key events to it.
		voiceMessageFragment = voiceFragment;
		Bundle source = new Bundle();
		source.putInt("UNREAD_COUNT", threadModel.getUcount());
		voiceFragment.setArguments(source);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("VoiceMessageListFragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), voiceFragment);
		ft.commitAllowingStateLoss();
	
	}

	private void toServiceFragment(MessageThreadModel threadModel) {
		ServiceMessageListFragment serviceMessageListFragment = new ServiceMessageListFragment();
		Bundle source = new Bundle();
		// Besides the unread count, the service list receives the thread's name, its peer, and its
		// url as SERVICE_CODE.
		source.putString("SERVICE_NAME", threadModel.getThreadName());
		source.putString("SERVICE_PEER", threadModel.getPeer());
		source.putString("SERVICE_CODE", threadModel.getUrl());
		source.putInt("UNREAD_COUNT", threadModel.getUcount());
		serviceMessageListFragment.setArguments(source);
		
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("ServiceMessageListFragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), serviceMessageListFragment);
		ft.commitAllowingStateLoss();
		
	}
	
}
