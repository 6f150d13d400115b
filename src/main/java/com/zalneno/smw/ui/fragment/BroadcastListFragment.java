package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.DatabaseCallback;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.adapter.BroadcastListAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统公告（群发广播消息）列表页面，数据来自本地消息表
 */
public class BroadcastListFragment extends BaseFragment implements View.OnClickListener, DatabaseCallback.ListQueryerCallBack {

    public static final int REFRESH_LIST_DATA = 1001;

    private static final int GET_DATA_COMPLETE = 1003;

    private final int pageSize = 20;

    private LinearLayout flContent;
    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout no_more_data_panel;
    private BroadcastListAdapter adapter;
    private List<MessageModel> list = new ArrayList<MessageModel>();
    private AccountsDbAdapter mDbAdapter;
    /**
     * This is the offset for the next page. It counts only messages actually added, so duplicates
     * do not shift it.
     */
    private int totalRecords = 0;
    private int UnreadCount;
    private String peer;

    public NumButton btn_topleft, btn_topright;
    public TextView tvTitle;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This is sent by the adapter's load-more item. Querying from offset 0 is fine
                // because unread messages already shown are skipped by insertNewMsg.
                case REFRESH_LIST_DATA:
                    // 加载更多：未读消息之后接着显示全部消息
                    mDbAdapter.getMessageList(peer, 0, pageSize, BroadcastListFragment.this);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    break;
                case GET_DATA_COMPLETE:
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        flContent = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout("broadcast_list_layout"), container, false);
        Bundle data = getArguments();
        if (data != null) {
            UnreadCount = data.getInt("UNREAD_COUNT", 0);
        }
        String userId = "";
        UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
        if (userModel != null) {
            userId = userModel.getmUserid();
        }
        // 广播消息的peer为 88888888+用户id（见AccountsDbAdapter）
        peer = "88888888" + userId;
        return flContent;
    }

    @Override
    protected void findView() {
        mPullRefreshListView = (PullToRefreshListView) flContent.findViewById(ResUtil.getResofR(mContext).getId("pull_refresh_question_list"));
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);
        no_more_data_panel = (LinearLayout) flContent.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
        tvTitle = (TextView) flContent.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
        tvTitle.setText("系统公告");
        btn_topleft = (NumButton) flContent.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
        btn_topright = (NumButton) flContent.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
        btn_topright.setVisibility(View.GONE);
        mDbAdapter = AccountsDbAdapter.getInstance(getActivity());
        // The first load happens here, after mDbAdapter is assigned, because getPushList needs it.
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
            getPushList();
        }
    };

    private void getPushList() {
        // While unread messages remain, all of them load at once. After that, pages of pageSize
        // load from totalRecords.
        if (UnreadCount > 0) {
            mDbAdapter.getUnreadMessageList(peer, this);
        } else {
            mDbAdapter.getMessageList(peer, totalRecords, pageSize, this);
        }
    }

    @Override
    public void onQueryComplete(List querylist) {
        @SuppressWarnings("unchecked")
        List<MessageModel> messages = (List<MessageModel>) querylist;
        // This is posted first so the pull indicator stops even when nothing comes back.
        mHandler.obtainMessage(GET_DATA_COMPLETE).sendToTarget();
        // A null result means there are no more rows. An empty list shows the no-data panel;
        // otherwise a toast is shown.
        if (messages == null) {
            if (list.size() == 0) {
                no_more_data_panel.setVisibility(View.VISIBLE);
            } else {
                DialogUtil.toast(getActivity(), "没有更多数据了");
            }
            return;
        }
        if (UnreadCount == 0) {
            // 去掉末尾的“加载更多”项
            if (list.size() > 0 && list.get(list.size() - 1).getPushId().equalsIgnoreCase("reply_button")) {
                list.remove(list.size() - 1);
            }
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // Example: 3 unread messages shown give totalRecords 3. Loading from 0 then returns 20, of
        // which 3 are already present, so 17 are added and the next page starts at 20.
        for (MessageModel entity : messages) {
            if (insertNewMsg(entity)) {
                totalRecords++;
            }
        }
        if (UnreadCount > 0) {
            // This marks the thread read and updates the badge on the host, which must be
            // MainActivity. It then switches to paging and appends the reply_button placeholder as
            // the load-more item, which is not counted in totalRecords.
            mDbAdapter.setThreadStateToRead(peer);
            ((MainActivity) getActivity()).setSelfNotice(mDbAdapter.getThreadUnreadCount());
            UnreadCount = 0;
            MessageModel temp = new MessageModel();
            temp.setPushId("reply_button");
            temp.setMsgType("reply_button");
            insertNewMsg(temp);
        }
        // The adapter is created on the first result and shares list, so later results only need
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new BroadcastListAdapter(getActivity(), list, mHandler);
            mPullRefreshListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 加入一条消息，已在列表中时返回false
     */
    private boolean insertNewMsg(MessageModel message) {
        for (MessageModel entity : list) {
            // Duplicates are matched by push id, ignoring case. The scan is linear in the list
            // size.
            if (message.getPushId().equalsIgnoreCase(entity.getPushId())) {
                return false;
            }
        }
        list.add(message);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
            getActivity().getSupportFragmentManager().popBackStack();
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
}
