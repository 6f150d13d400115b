/*
 * Shows the signed-in user's reply messages from the local account database, lets the user open
 * the voice event or article behind each one, and sends a reply through a popup input bar.
 * findView starts the first query, and onQueryComplete merges each result into the shared list,
 * skipping repeated push ids. After an unread batch it marks the thread read and appends a
 * "reply_button" marker row; before each later page it removes that marker again. Rows and network
 * callbacks post to mHandler, which sets threadModel and updates the UI. A reply goes
 * TO_REPLY_CONTENT, then the send button, refreshToken, makeCommitComentRequest, sendResultMessage
 * and back to the handler, so threadModel must be set before sending.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.vo.CommitCommentResult;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.DatabaseCallback;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.VoiceInformationAgent;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity;
import com.zalneno.smw.ui.adapter.VoiceMessageListAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, item listener and receiver of list queries from the account
 * database, so every loaded page arrives through onQueryComplete.
 */
public class VoiceMessageListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DatabaseCallback.ListQueryerCallBack{
    private static final String TAG = VoiceMessageListFragment.class.getSimpleName();
    /**
     * Single backing list for the view; the same object is passed to the adapter, so adding or
     * removing here followed by notifyDataSetChanged is how rows change.
     */
    private List<MessageModel> list = new ArrayList<MessageModel>();
    /**
     * Taken from the UNREAD_COUNT argument and nonzero only until the first result arrives, which
     * resets it to 0; it decides whether getPushList asks for unread rows or for a page of the
     * history.
     */
    private int UnreadCount;
    private int pageNo = 0;
    private int totalPageNo = 0;
    /**
     * Counts the entities delivered by every successful query, duplicates included, and is used as
     * the start offset for the next page.
     */
    private int totalRecords = 0;
    private final int pageSize = 20;

    private  LayoutInflater mInflater;
    private LinearLayout flContent;
    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout no_more_data_panel;
    private ImageView no_more_data_img;
    private TextView no_more_data_tv;
    private VoiceMessageListAdapter adapter;
    private AccountsDbAdapter mDbAdapter;
    public NumButton btn_topleft;
    public TextView tvTitle;
    public NumButton btn_topright;
    private EditText chatEditInput = null;
    private TextView chatBunSend = null;
    private PopupWindow popupChatInput;
    private int screenWidth;
    private FaceRelativeLayout faceRelativeLayout = null;
    private int currentPosintion;
    /**
     * The message being replied to or opened; set by the handler from any message carrying an
     * object and read later by the reply and result paths.
     */
    private MessageModel threadModel = null;
    private VoiceInformationAgent voiceInformationAgent = new VoiceInformationAgent();
    private Gson gson = new Gson();
    /**
     * Created when a reply is submitted and dismissed by whichever result message comes back.
     */
    private Dialog progressDialog = null;
    /**
     * handler的消息
     */
    private static final int GET_LIST_SUCCESS = 1;
    /**
     * Public, like TO_REPLY_CONTENT and TO_ENTER_ARTICLE, so other classes holding mHandler can
     * send it.
     */
    public static final int REFRESH_LIST_DATA = 1001;

    private static final int COMMIT_COMMENT_LIST_MSG = 2;

    private static final int GET_QUESTION_LIST_FAIL = 1002;
    private static final int REPLY_ANSWER_QUESTION_SUCCESS = 10;
    private static final int NO_MORE_DATA = 1003;
    public static final int TO_REPLY_CONTENT = 1004;
    public static final int TO_ENTER_ARTICLE = 1005;
    private String mAccount;
    String userId = "";
    /**
     * Built with no looper argument, so it runs on the thread that created the fragment; database
     * and network callbacks post here so the list, popup and dialogs are changed on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	// Any message with an object replaces threadModel before the switch, so a row's
        	// message selects the thread; the result messages built by sendResultMessage carry no
        	// object and leave the thread chosen earlier in place.
        	if(msg.obj != null){
        		threadModel = (MessageModel) msg.obj;
        	}
            switch (msg.what) {
                // Queries with pageNo and pageSize, which are 0 and 20 in the code shown, rather
                // than the totalRecords offset that getPushList uses.
                case REFRESH_LIST_DATA:{
                    mDbAdapter.getMessageList("99999999"+userId, pageNo, pageSize, VoiceMessageListFragment.this);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                    break;
                case GET_LIST_SUCCESS:{
                   mPullRefreshListView.onRefreshComplete();

                }
                break;
                case NO_MORE_DATA:{
                    mPullRefreshListView.onRefreshComplete();
                }
                break;
                // Result of a type "3" reply: it reads no success flag, marks the thread replied
                // in the database, updates its row and closes the input bar.
                case REPLY_ANSWER_QUESTION_SUCCESS:{
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    DialogUtil.toast(getActivity(), "回复成功");
                    mDbAdapter.setThreadStateToReply(String.valueOf(threadModel.getRowId()));
                    if(adapter != null){
                        adapter.updateList(threadModel);
                        adapter.notifyDataSetChanged();
                    }
                    UIUtil.hideSoftInput(mContext, chatEditInput);

                    if(popupChatInput != null){
                        popupChatInput.dismiss();
                    }
                }
                break;
                case GET_QUESTION_LIST_FAIL:{

                }
                break;
                // Shared by both reply types; the popup closes on success and on failure, but the
                // database and row are updated only when the flag is true.
                case COMMIT_COMMENT_LIST_MSG:{
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    Bundle data = msg.getData();
                    // A message sent with a null flag has no bundle, and the default of false then
                    // makes it count as a failure.
                    boolean isSuccess = data.getBoolean("isSuccess",false);
                    if(popupChatInput != null){
                        popupChatInput.dismiss();
                    }

                    if(isSuccess){

                        DialogUtil.toast(getActivity(), "回复成功");
                        mDbAdapter.setThreadStateToReply(String.valueOf(threadModel.getRowId()));

                        if(adapter != null){
                            adapter.updateList(threadModel);
                            adapter.notifyDataSetChanged();
                        }

                        UIUtil.hideSoftInput(mContext, chatEditInput);
                    }else {
                        DialogUtil.toast(getActivity(), "回复失败");
                    }
                }
                break;
                // Pull-to-refresh is disabled before any checks, so it stays off even when the bar
                // is not shown; the bar opens only if the thread's obligate JSON parses and has a
                // non-empty parentId.
                case TO_REPLY_CONTENT:{
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    if(threadModel == null){
                        return;
                    }

                    JSONObject oblijson = null;
                    try {
                        oblijson = new JSONObject(threadModel.getObligate());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(oblijson == null) {
                        return;
                    }
                    // optString returns an empty string for a missing key, so the emptiness check
                    // is what rejects threads without a parent.
                    String parentid = oblijson.optString("parentId");
                    if(parentid == null || parentid.isEmpty()) {
                        return;
                    }
                    // Anchored to the fragment's root at the bottom center; the hint then names
                    // the original sender.
                    popupChatInput.showAtLocation(flContent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    executSubRepleyChat(threadModel.getMsgSender());
                }
                break;
                // Closes the keyboard and the input bar before navigating, so neither is left over
                // the next screen.
                case TO_ENTER_ARTICLE:{
                    UIUtil.hideSoftInput(mContext, chatEditInput);
                    if(popupChatInput != null){
                        popupChatInput.dismiss();
                    }
                    if(threadModel != null){
                        toVoiceActivity(threadModel);
                    }
                }
                break;
            }
        }
    };

	/**
	 * With unread messages pending it asks only for those; otherwise it asks for the window from
	 * totalRecords to totalRecords+20, so after 23 records the call is getMessageList(key, 23,
	 * 43). The key is the fixed prefix followed by userId.
	 */
	private void getPushList() {
		if(UnreadCount > 0){
			mDbAdapter.getUnreadMessageList("99999999" + userId, this);
		}else{
			mDbAdapter.getMessageList("99999999" + userId, totalRecords, totalRecords+20, this);
		}
	}

    public VoiceMessageListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// userId stays an empty string when no account is active, and every query key and
    	// statistic then uses that empty id.
    	UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
        if( userModel != null ){
            userId = userModel.getmUserid();
        }
        
        this.mInflater = inflater;
        flContent = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout("broadcast_list_layout"), container, false);
        View popupRoot = getActivity().getLayoutInflater().inflate(ResUtil.getResofR(mContext).getLayout("chat_input_bar"), null);
        // The bar is its own focusable window so its EditText can take input;
        // SOFT_INPUT_ADJUST_RESIZE lets the keyboard push it up instead of covering it.
        popupChatInput = new PopupWindow(popupRoot, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupChatInput.setFocusable(true);
        // A background drawable is what lets a focusable PopupWindow close on outside touches and
        // the back key on older platform versions.
        popupChatInput.setBackgroundDrawable(new BitmapDrawable());
        popupChatInput.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initChatInputBar(popupRoot);
        Bundle data = getArguments();
        // Without arguments UnreadCount keeps 0, so the first load goes straight to paged history.
        if( data != null ){
            UnreadCount = data.getInt("UNREAD_COUNT", 0);
        }
        
        return flContent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void dismissSoftKeyboard(Activity activity) {
    	try {
			View view = activity.getCurrentFocus();
			// Any failure, such as no focused view giving a null window token, is caught and
			// printed, so the call never throws.
			InputMethodManager inputMethodManage = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			inputMethodManage.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch(Exception e) {e.printStackTrace();}
    }
    @Override
    public void onResume() {
        super.onResume();
        String cityId = SpUtils.getStringToSp(getActivity(),"selected_city_code");
        Long entryTime = System.currentTimeMillis();
        // Reports a page view with the selected city code, app version, user id and the entry time
        // taken here.
        StatisticProxy.getInstance().onPageViews(getActivity(), "m0102",
                cityId,
                CommonUtil.getVersion(getActivity()),
                "", 
                userId,
                "我的声音_问答",
                "QuestionListFragment",
                entryTime);
    }
    
    @Override
    public boolean onkeyDown(int keyCode,KeyEvent event){
    	// Back only closes the reply bar; false is returned in every case, so the key is never
    	// reported as consumed.
    	if (keyCode== KeyEvent.KEYCODE_BACK){
    		popupChatInput.dismiss();
    	}
		return false;
    		
    }
    
    @Override
    public void onQueryComplete(List querylist) {
    	// A null result means nothing more to load: the handler ends the refresh and a toast is
    	// shown, since list is created with the fragment and is never null.
    	ArrayList<MessageModel> threads = (ArrayList<MessageModel>) querylist;
    	if(threads == null ) {
            mHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
            if(list != null){
                DialogUtil.toast(getActivity(), "不好意思，没有更多数据了");
            }
    	}else {
            mHandler.obtainMessage(GET_LIST_SUCCESS).sendToTarget();
            // Only on history pages: a trailing marker row from the unread batch is removed first,
            // so new older rows are appended after real messages and not after the marker.
            if(UnreadCount == 0 ){
                if(list != null && list.size() > 0){
                    MessageModel gettemp = list.get(list.size()-1);
                    if(gettemp.getPushId().equalsIgnoreCase("reply_button")){
                        list.remove(list.size()-1);
                    }
                }

                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            // insertNewMsg skips push ids already in list, but totalRecords still grows for each
            // returned entity, so the next page offset follows what the database returned rather
            // than the list size.
            for (MessageModel entity : threads) {
            	insertNewMsg(entity);
            	totalRecords ++ ;
    		}

            // Closes an unread batch: the thread is marked read, the host's notice count is
            // cleared and UnreadCount drops to 0 so later pulls fetch history; with 3 unread rows,
            // list becomes the 3 rows plus the marker and totalRecords becomes 3.
            if(UnreadCount > 0 ){
            	if(mDbAdapter != null){
            		mDbAdapter.setThreadStateToRead("99999999"+userId);
            	}
                ((MainActivity)getActivity()).setSelfNotice(0);

                UnreadCount = 0;
                MessageModel temp = new MessageModel();
                temp.setPushId("reply_button");
                temp.setMsgType("reply_button");
                insertNewMsg(temp);
            }
    		// The adapter is created once, on the first non-null result, and bound to the pull
    		// list; later pages only notify it.
    		if(adapter == null ){
                adapter = new VoiceMessageListAdapter(getActivity(),list, mHandler);
                adapter.setDataSource(list);
                mPullRefreshListView.setAdapter(adapter);
            }

            adapter.notifyDataSetChanged();
    	}
    }

	/**
	 * Linear scan by push id, compared without case, so each insert costs the current list size
	 * and the first copy of an id wins.
	 */
	public void insertNewMsg(MessageModel thread) {
		for (MessageModel entity : list) {
			if (thread.getPushId().equalsIgnoreCase(entity.getPushId())) {
				return;
			}
		}
		list.add(thread);
	}

    @Override
    protected void findView() {
        this.mPullRefreshListView = (PullToRefreshListView) flContent.findViewById(ResUtil.getResofR(mContext).getId("pull_refresh_question_list"));
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);

        this.no_more_data_panel = (LinearLayout)flContent.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
        this.no_more_data_img = (ImageView)flContent.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_img"));
        this.no_more_data_tv = (TextView)flContent.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_tv"));

        this.tvTitle = (TextView) flContent.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
        tvTitle.setText("回复我的");

        btn_topleft = (NumButton)flContent.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));

        btn_topright = (NumButton)flContent.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
        btn_topright.setVisibility(View.GONE);

        // Must be assigned before getPushList, since the first query is issued right here and
        // onCreateView must already have set flContent.
        mDbAdapter = AccountsDbAdapter.getInstance(getActivity());
		getPushList();

    }

    @Override
    protected void setListener() {
        this.btn_topleft.setOnClickListener(this);
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Loads the next window through getPushList; after the unread batch UnreadCount is 0,
            // so this always pages history.
            currentPosintion = list.size();
            getPushList();

        }
    };

    @Override
    public void onClick(View v) {
    	// Every click closes the reply bar first; only the top-left button also pops the back
    	// stack.
    	popupChatInput.dismiss();
        if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Subtracts one so list position 1 maps to list index 0; the value read is a local that
        // does not touch the threadModel field.
        MessageModel threadModel =  list.get(position-1);
        if(threadModel == null ) {
            return;
        }

        toVoiceActivity(threadModel);
    }

    /**
     * Only types "3" and "4" navigate, and each needs parseable obligate JSON; type "3" opens the
     * voice detail with eventId, and any other type does nothing.
     */
    private void toVoiceActivity(MessageModel entity){
        String type = entity.getMsgType();
        if(type.equalsIgnoreCase("3")){
            if(entity.getObligate().isEmpty()){
                return;
            }

            JSONObject oblijson = null;
            try {
                oblijson = new JSONObject(entity.getObligate());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(oblijson == null){
                return;
            }
            String eventid = oblijson.optString("eventId");
            Intent intent = new Intent(getActivity(), VoiceDetailActivity.class);
            intent.putExtra("event_id",eventid);
            startActivity(intent);

        } else if(type.equalsIgnoreCase("4")){
            if(entity.getObligate().isEmpty()){
                return;
            }
            JSONObject oblijson = null;
            try {
                oblijson = new JSONObject(entity.getObligate());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(oblijson == null){
                return;
            }

            // Type "4" articles are not opened when the configured city is WEIHAI.
            if(AppConfig.CURRENT_CITY == AppConfig.CITYLIST.WEIHAI){
                return;
            }

            String eventid = oblijson.optString("eventId");
            Intent intent = new Intent(getActivity(), VoiceInfoArticleCommentPullListActivity.class);
            intent.putExtra("articleId", eventid);
            // Started for a result with request code 1; eventId is passed under the articleId key.
            startActivityForResult(intent, 1);
        }
    }

    private void initChatInputBar(View popupRoot){
        faceRelativeLayout = (FaceRelativeLayout) popupRoot.findViewById(ResUtil.getResofR(mContext).getId("chat_input_layout"));
        chatBunSend = (TextView) popupRoot.findViewById(ResUtil.getResofR(mContext).getId("chat_btn_send"));
        // Send starts unclickable, and the text watcher enables it once trimmed input is
        // non-empty.
        chatBunSend.setClickable(false);
        chatEditInput = (EditText) popupRoot.findViewById(ResUtil.getResofR(mContext).getId("chat_edit_input")); 
        chatEditInput.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
          
            	// Only edits made while the field has focus change the button, so setText("") from
            	// executSubRepleyChat before requestFocus leaves it as it was.
            	if (chatEditInput.isFocused()) {
                    String content = chatEditInput.getText().toString().trim();
                    int num = content.length();
                    if(num > 0){
                    	chatBunSend.setClickable(true);
                    	chatBunSend.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
                    }else {
                        chatBunSend.setClickable(false);
                        chatBunSend.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
					}
                } 
            	
            }  
          
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
          
            }  
          
            @Override  
            public void afterTextChanged(Editable s) {  
          
            }
        });
 
        chatBunSend.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {
                 String  source = chatEditInput.getText().toString();
                 // Emoji are removed before the length check, so the 1000-character limit applies
                 // to the filtered text, which is also what makeCommitComentRequest sends.
                 String content = CommonUtil.filterEmoji(source);
                 if(content.length() > 1000){
                     Toast.makeText(mContext,"您最多可输入1000字",Toast.LENGTH_SHORT).show();
                 }else {
                     if ( CommonUtil.isNetworkAvailable(
                             mContext)) {
                         UserModel userModel  = AccountsDbAdapter
                                 .getInstance(mContext)
                                 .getActiveAccount();
                         if (userModel != null) {
                             // A signed-in user goes through the ticket check before the comment
                             // is sent; without an account the login screen opens and nothing is
                             // sent.
                             refreshToken();
                         }  else {
                             Intent intent = new Intent(mContext,
                                     LoginActivity.class);
                             intent.putExtra("TO_LOGIN", true);
                             startActivity(intent);
                         }
                     } else {
                         Toast.makeText(mContext,"网络不可用",Toast.LENGTH_LONG).show();
                     }
                 }
            }  
        });
    }

    private void executSubRepleyChat(String replyUser){
        String hint =  "回复 "+replyUser+" :";
        chatEditInput.setText("");
        chatEditInput.setHint(hint);
        chatEditInput.requestFocus();
    }

    /**
     * With an empty stored ticket nothing happens. When isTicketOutOfTime returns false the ticket
     * is re-fetched and the comment sent only on success; when it returns true the comment is sent
     * at once.
     */
    private void refreshToken(){

        String accessTicket = SpUtils.getStringToSp(mContext, "current_access_ticket");
        if(!accessTicket.isEmpty()){
            if(!AccessTicketProxy.getInstance(mContext).isTicketOutOfTime()){
                AccessTicketProxy.getInstance(mContext).reGetaccessTicket(accessTicket, new AccessTicketProxy.reGetaccessTicketCallback() {
                    @Override
                    public void onSuccess(String accessTicket) {
                        makeCommitComentRequest();
                    }

                    @Override
                    public void onFailed(int status) {

                    }

                    @Override
                    public void onFailed(final String rtnMsg) {
                        // Only the return code 900902 signs the user out: the active account is
                        // marked inactive, the stored ticket removed and login opened; other
                        // failures, and the int status failure, do nothing.
                        if(rtnMsg.equalsIgnoreCase( "900902" )){
                            UserModel activateModel = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
                            if(activateModel != null){
                                mAccount = activateModel.getmUserid();
                                AccountsDbAdapter.getInstance(mContext).setUserActiveStatus(mAccount, false);
                            }

                            SpUtils.remove(mContext.getApplicationContext(), "current_access_ticket");
                            Intent intent = new Intent(mContext,LoginActivity.class);
                            intent.putExtra("TO_LOGIN", true);
                            startActivity(intent);
                        }

                    }
                });
            }else {
                makeCommitComentRequest();
            }

        }
    }

    /**
     * Reads the reply text, the active account and the target thread at send time; eventId and
     * parentId come from the thread's obligate JSON, and the message type picks the endpoint.
     */
    private void makeCommitComentRequest(){

        String type = threadModel.getMsgType();
        String accessTicket = SpUtils.getStringToSp(mContext, "current_access_ticket");
        String  source = chatEditInput.getText().toString();
        String content = CommonUtil.filterEmoji(source);
        UserModel userModel = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
        String nickName = userModel.getmNickname();
        String userId = userModel.getmUserid();
        String senderId = threadModel.getSenderId();
        String senderNickName = threadModel.getMsgSender();

        // Returns before any progress dialog is shown when obligate is empty or unparseable, so
        // the bar stays open with nothing submitted.
        if(threadModel.getObligate().isEmpty()){
            return;
        }
        JSONObject oblijson = null;
        try {
            oblijson = new JSONObject(threadModel.getObligate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(oblijson == null){
            return;
        }
        String eventid = oblijson.optString("eventId");
        String parentid = oblijson.optString("parentId");

        // Type "3" goes through QuestionProxy; its success posts REPLY_ANSWER_QUESTION_SUCCESS,
        // while both failure callbacks use the shared comment result with false.
        if(type.equalsIgnoreCase("3")){
            progressDialog = DialogUtil.showProgress(mContext, "提交中");
            QuestionProxy.getInstance(mContext).replyAnswer(eventid, content, userId, nickName, senderId, senderNickName, parentid, new QuestionProxy.SendAnswerCallback() {
                @Override
                public void onSuccess(String res) {
                    sendResultMessage(REPLY_ANSWER_QUESTION_SUCCESS,true, threadModel);
                }

                @Override
                public void onFailed(int errorcode) {
                    sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
                }

                @Override
                public void onFailed(String msg) {

                    sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
                }
            });
        }else if(type.equalsIgnoreCase("4")){
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("content", content);
            params.put("articleId", eventid);
            params.put("token", accessTicket);
            params.put("nickname", nickName);
            params.put("parentId", parentid);
            params.put("toUserId", senderId);
            params.put("toNickname", senderNickName);
            params.put("isRootReply", "1");
            
            String citycode = SpUtils.getStringToSp(mContext,"selected_city_code");
            String vCode = "000000";
            // v_code stays 000000 for the default city build; otherwise the selected city code is
            // both sent as cityCode and used as v_code.
            if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT){
            	params.put("cityCode",citycode);
            	vCode = citycode;
            }
            params.put("v_code", vCode);
            progressDialog = DialogUtil.showProgress(mContext, "提交中");
            voiceInformationAgent.commitVoiceInfoArticlComment(new BaseAgent.AgentCallback() {
                @Override
                public void onObjectReceived(int status, JSONObject jsonObj) {
                    // A non-OK status or missing JSON is a failure before the head is read.
                    if(status != ServerAgentStatus.CODE_OK || jsonObj == null) {
                        sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
                        return;
                    }

                    JSONObject headJson = jsonObj.optJSONObject("head");
                    String rtnCode = headJson.optString("rtnCode");
                    // Success needs head rtnCode 000000 and a body that Gson parses to a result of
                    // exactly "success"; a parse exception is also reported as failure.
                    if(rtnCode.equalsIgnoreCase("000000")){
                        String body = jsonObj.optString("body");
                        try{
                            CommitCommentResult  commitCommentResult = gson.fromJson(body, CommitCommentResult.class);
                            if(commitCommentResult != null && "success".equals(commitCommentResult.getResult())){
                                sendResultMessage(COMMIT_COMMENT_LIST_MSG, true, threadModel);
                            }else{
                                sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
                            }
                        }catch(Exception e){
                            sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
                            e.printStackTrace();
                        }
                    } else{
                        sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
                    }
                }
            }, params);
        }
    }

    /**
     * Only what and the flag travel in the message, and a null flag adds no bundle; the object
     * argument is not attached.
     */
    private void sendResultMessage(int what, Boolean isSuccess, Object object){
        Message msg = mHandler.obtainMessage();
        msg.what = what;

        if(isSuccess != null){
            Bundle b = new Bundle();
            b.putBoolean("isSuccess",isSuccess);
            msg.setData(b);
        }
        mHandler.sendMessage(msg);
    }

}
