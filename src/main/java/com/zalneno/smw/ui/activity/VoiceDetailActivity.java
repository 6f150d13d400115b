/*
 * Shows one question's detail page: the question header, institution answers and a paged list of
 * user answers and replies, plus an input box for posting answers or replies. Two server queries,
 * one for the question with its institution answers and one for a page of user answers, report
 * back through mHandler. Once both have reported, setListData merges their results into mlist, the
 * list the adapter renders, keeping it ordered by insertSingleAnswer. Posting, accepting and
 * deleting also report through mHandler, which edits mlist in place and keeps userTotalCount,
 * acceptCount and newReplyModel current. On exit, those counters go back to the caller as the
 * activity result.
 */
package com.zalneno.smw.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.VoiceAnswerList;
import com.zalneno.smw.model.VoiceAnswerModel;
import com.zalneno.smw.model.VoiceQuestoinResModel;
import com.zalneno.smw.model.VoiceUserAnswerResModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.ui.adapter.GalleryListAdapter;
import com.zalneno.smw.ui.adapter.VoiceAnswerAdapter;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.widget.AcceptMenu;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答详情
 */
public class VoiceDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message codes for mHandler. Each server callback posts one of these so that list and view
     * changes run on the handler's thread, not on the callback's thread.
     */
    private static final int QUERY_ORGANSWER_SUCCESS = 1;

    private static final int QUERY_ORGANSWER_FAILED = 2;

    private static final int QUERY_USERANSWER_SUCCESS = 3;

    private static final int QUERY_USERANSWER_FAILED = 4;

    private static final int ANSWER_QUESTION_FAILED = 5;

    private static final int ANSWER_QUESTION_SUCCESS = 6;

    private static final int ACCEPT_ANSWER__SUCCESS = 7;

    private static final int ACCEPT_ANSWER__FAILED = 8;

    private static final int REPLY_ANSWER_QUESTION_FAILED = 9;

    private static final int REPLY_ANSWER_QUESTION_SUCCESS = 10;

    private static final int DELETE_ANSWER_FAILED = 11;

    private static final int DELETE_ANSWER_SUCCESS = 12;

    private static final int NO_MORE_DATA = 13;

    private static final int TOO_MANY_ACCEPT = 14;

    /**
     * Intent extra keys the caller can set: the question id, a source flag that picks the result
     * code on exit, and a review status where 0 blocks replies.
     */
    public static final String EVENT_ID = "event_id";

    public static final String SOURCE = "source";

    public static final String STATUS = "status";

    private PullToRefreshListView lvMain;

    private CircleImageView civHeadPhoto;

    private TextView tvName;

    private TextView tvPublishTime;

    private TextView tvTitle;

    private TextView tvQuestion;

    private ImageView ivLocation;

    private TextView tvAdress;

    private TextView tvAnswerNum;

    private GridView gvImg;

    private LinearLayout main;

    /**
     * Question data from the institution-answer query. It stays null until that query succeeds,
     * and onItemClick ignores taps until then.
     */
    private VoiceQuestoinResModel voiceModel;

    /**
     * Next page of user answers to request. setListData adds one after every combined load, so
     * after the first load it is 2; a pull-down resets it to 1.
     */
    private int page_no = 1;

    private int page_size = 20;

    /**
     * Total page count from the last non-empty user-answer response. A pull-up loads more only
     * while page_no <= totalPage; for example, with totalPage 3 the fourth pull-up posts
     * NO_MORE_DATA instead.
     */
    private int totalPage;

    /**
     * Size of mlist recorded just before a pull-up load starts.
     */
    private int lastListSize = 0;

    /**
     * Answer count shown in tvAnswerNum. It starts from the question's comment_num, goes up on
     * each posted answer or reply and down on each delete, and is returned to the caller as
     * "usercount".
     */
    private int userTotalCount;

    /**
     * Number of accepted answers. setListData counts them on page 1, and each accept adds one.
     * acceptUserAnswer refuses a new accept once this reaches 3.
     */
    private int acceptCount;

    /**
     * Rows the adapter renders, in display order. answerType tells them apart: 0 for the inserted
     * separator rows, 1 for institution answers, 2 for user answers, 3 for replies placed under
     * their parent, and 5 for the placeholder row appended when there are no answers.
     */
    private List<VoiceAnswerModel> mlist = new ArrayList<VoiceAnswerModel>();

    /**
     * Raw user answers from the latest page response. It is cleared before each user query and
     * merged into mlist by setListData.
     */
    private VoiceAnswerList<VoiceAnswerModel> userList = new VoiceAnswerList<VoiceAnswerModel>();

    /**
     * Institution answers from the question query. It is cleared before each query of them and
     * copied into mlist only while mlist is empty.
     */
    private List<VoiceAnswerModel> orgList = new ArrayList<VoiceAnswerModel>();

    private VoiceAnswerAdapter mAdapter;

    private UserModel activeUser;

    /**
     * Two flags, one per query, set when that query has reported either success or failure.
     * mHandler calls setListData only when both are true, so a page-1 load waits for both
     * responses.
     */
    private boolean isOrgRequestOk = false;

    private boolean isUserRequestOk = false;

    private boolean isCanRefreshBottom = true;

    private LinearLayout pageLoading;

    protected CircleView mCircleView;

    private LinearLayout content_panel;

    /**
     * 提交回答
     */
    private final String COMMIT_ANSER = "APP0000000001003";

    /**
     * 无更多数据提示语
     */
    private LinearLayout no_more_data_panel;

    private ImageView no_more_data_img;

    private TextView no_more_data_tv;

    /**
     * Row built locally for the answer or reply being posted. After the server accepts it, the row
     * gets the comment id the server returned and is inserted into mlist without reloading.
     */
    private VoiceAnswerModel replyTempModel;

    /**
     * Latest answer of the group getNewReply picks. Its author and text are returned to the caller
     * on exit.
     */
    private VoiceAnswerModel newReplyModel;

    private String EVENTID = "";

    /**
     * Only the value 1 changes behaviour: the result code becomes 102 instead of 101.
     */
    private int source = 0;// ----没有传值则默认为0

    /**
     * A value of 0 shows the unreviewed badge and blocks posting. The default, -1, and other
     * values do neither.
     */
    private int questionStatus = -1;// ----是否已审核

    /************底部回答框**************/

    private LinearLayout chat_input_area;

    private FaceRelativeLayout chat_input_layout;

    private EditText chat_edit_input;

    private TextView chat_btn_send;

    private String chat_content;

    /**
     * List row the user last tapped, used as the target of the next reply, accept or delete. When
     * it is null, the send button posts a new top-level answer instead of a reply.
     */
    private VoiceAnswerModel clickedModel;

    private AcceptMenu aMenu;

    /**
     * View that takes focus so that focus leaves the input box, used before showing the action
     * menu and after hiding the keyboard.
     */
    private TextView tvDelevertop;

    /**
     * Holds whichever dialog was shown last, either a progress dialog or the delete confirmation.
     * hideProgressDialog dismisses whatever it holds.
     */
    private Dialog gdialog;

    /**
     * Screen width in pixels, used in setOrgData to size the image grid cells.
     */
    private int screenWidth;

    private ImageView ivDealStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops image loads still running from a previous screen before this one starts its own.
        ImageLoader.getInstance().stop();
        main = (LinearLayout) localinflater
                .inflate(ResUtil.getResofR(this).getLayout("layout_listview"), null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llMainContainer.addView(main);
        main.setLayoutParams(param);
        // Reads the display width once here, so that setOrgData can split it into three image
        // columns.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        setTitle("问答详情");
        initViews();
        setYouMengTongJiName("问答详情");
    }

    private void initViews() {
        // EVENTID must be non-empty. getRemoteData sends no query without it.
        EVENTID = getIntent().getStringExtra(EVENT_ID);
        source = getIntent().getIntExtra(SOURCE, 0);
        questionStatus = getIntent().getIntExtra(STATUS, -1);
        /************底部回答框**************/
        chat_input_layout = (FaceRelativeLayout) main.findViewById(ResUtil.getResofR(this).getId("chat_input_layout"));
        /************底部回答框**************/
        //顶部返回
        btn_topleft.setBackgroundResource(ResUtil.getResofR(this).getDrawable("btn_back"));
        btn_topleft.setVisibility(View.VISIBLE);
        btn_topleft.setOnClickListener(this);

        //右上角三个点
        btn_topright.setBackgroundResource(ResUtil.getResofR(this).getDrawable("btn_more_function"));
        btn_topright.setVisibility(View.GONE);
        btn_topright.setOnClickListener(this);

        lvMain = (PullToRefreshListView) main.findViewById(ResUtil.getResofR(this).getId("lvContainer"));
        tvDelevertop = (TextView) main.findViewById(ResUtil.getResofR(this).getId("tvDelevertop"));
        /************底部回答框**************/
        chat_input_area = (LinearLayout) main.findViewById(ResUtil.getResofR(this).getId("chat_input_area"));
        /************底部回答框**************/
        lvMain.setOnItemClickListener(this);
        llTitlebar.setVisibility(View.VISIBLE);
        no_more_data_panel = (LinearLayout) main.findViewById(ResUtil.getResofR(this)
                .getId("no_more_data_panel"));
        no_more_data_img = (ImageView) main.findViewById(ResUtil.getResofR(this)
                .getId("no_more_data_img"));
        no_more_data_tv = (TextView) main.findViewById(ResUtil.getResofR(this)
                .getId("no_more_data_tv"));

        /**************底部回填框*****************/
        chat_btn_send = (TextView) main.findViewById(ResUtil.getResofR(this).getId("chat_btn_send"));
        // Text changes change the send button's background only; onClick does its own content
        // checks, so an empty send does nothing.
        chat_btn_send.setClickable(false);
        chat_edit_input = (EditText) main.findViewById(ResUtil.getResofR(this).getId("chat_edit_input"));
        chat_edit_input.setHint("我要回答");
        // Switches the send button's background between the enabled and disabled drawables
        // depending on whether the box holds any text.
        chat_edit_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CharSequence content = chat_edit_input.getText();
                int num = content.length();
                if (num > 0){
                    chat_edit_input.setClickable(true);
                    chat_btn_send.setBackgroundResource(ResUtil.getResofR(VoiceDetailActivity.this).getDrawable("btn_login"));
                }else{
                    chat_edit_input.setClickable(false);
                    chat_btn_send.setBackgroundResource(ResUtil.getResofR(VoiceDetailActivity.this).getDrawable("btn_login_disable"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the input box gains focus, the emoji panel is closed first so that the keyboard
        // does not open on top of it.
        chat_edit_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    chat_input_layout.hideFaceView();
                    InputMethodManager imm = (InputMethodManager) chat_edit_input
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        chat_btn_send.setOnClickListener(this);
        /**************底部回填框*****************/

        View headview = localinflater.inflate(ResUtil.getResofR(this).getLayout("voice_detail_head"), null);
        // The question header is added as a list header view, so it scrolls with the answers.
        // onItemClick has to skip it together with the row in front of it.
        ListView mListView = lvMain.getRefreshableView();
        mListView.addHeaderView(headview);
        civHeadPhoto = (CircleImageView) headview
                .findViewById(ResUtil.getResofR(this).getId("civHeadPhoto"));
        tvName = (TextView) headview.findViewById(ResUtil.getResofR(this).getId("tvName"));
        tvPublishTime = (TextView) headview
                .findViewById(ResUtil.getResofR(this).getId("tvPublishTime"));
        tvTitle = (TextView) headview.findViewById(ResUtil.getResofR(this).getId("tvTitle"));
        tvQuestion = (TextView) headview.findViewById(ResUtil.getResofR(this).getId("tvQuestion"));
        ivLocation = (ImageView) headview.findViewById(ResUtil.getResofR(this).getId("ivLocation"));
        tvAdress = (TextView) headview.findViewById(ResUtil.getResofR(this).getId("tvAdress"));
        tvAnswerNum = (TextView) headview.findViewById(ResUtil.getResofR(this).getId("tvAnswerNum"));
        ivDealStatus = (ImageView) headview.findViewById(ResUtil.getResofR(this).getId("ivDealStatus"));

        // With titles turned off in the config, the question body is shown in black in place of
        // the hidden title.
        if(!AppConfig.SHOW_QUESTION_TITLE) {
            tvTitle.setVisibility(View.GONE);
            tvQuestion.setTextColor(Color.BLACK);
        }

        // An unreviewed question shows its badge straight away, before any server data arrives.
        if(questionStatus == 0){
            ivDealStatus.setImageResource(ResUtil.getResofR(this).getDrawable("ic_status_unapplied"));
            ivDealStatus.setVisibility(View.VISIBLE);
        }

        gvImg = (GridView) headview.findViewById(ResUtil.getResofR(this).getId("gvImg"));
        pageLoading = (LinearLayout) main.findViewById(ResUtil.getResofR(this)
                .getId("whole_page_loading"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mCircleView = new CircleView(this, ResUtil.getResofR(this).getDrawable(AppConfig.localrefresh));
        mCircleView.setLayoutParams(params);
        pageLoading.addView(mCircleView);
        content_panel = (LinearLayout) main.findViewById(ResUtil.getResofR(this)
                .getId("content_panel"));
        // Both flags start false, so the first setListData waits for both the question query and
        // the user-answer query.
        isUserRequestOk = false;
        isOrgRequestOk = false;
        // A pull-down reloads from page 1: both flags are cleared and both queries run again. The
        // rows already in mlist stay, and setListData skips any answer whose comment id is already
        // listed.
        lvMain.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean networkstatus = ((AppContext) getApplicationContext()).getNetworkAvailable();
                if (networkstatus) {
                    isUserRequestOk = false;
                    isOrgRequestOk = false;
                    page_no = 1;
                    if(userList != null) {
                        userList.clear();
                    }
                    getRemoteData();
                } else {
                    DialogUtil.toast(VoiceDetailActivity.this, "网络未连接，请稍后再试");
                }
            }

            // A pull-up fetches only the next page of user answers. isOrgRequestOk keeps its
            // earlier true value, so the user response alone triggers setListData.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean networkstatus = ((AppContext) getApplicationContext()).getNetworkAvailable();
                if (networkstatus) {
                    if(page_no <= totalPage) {
                        lastListSize = mlist.size();
                        isUserRequestOk = false;
                        if(userList != null) {
                            userList.clear();
                        }
                        getRemoteData();
                    }else{
                        mHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
                    }
                } else {
                    DialogUtil.toast(VoiceDetailActivity.this, "网络未连接，请稍后再试");
                }
            }
        });
        // Without a network, the no-network panel is shown with its click listeners removed, so
        // tapping it does not retry. Otherwise the spinner starts and the first load begins.
        boolean networkstatus = ((AppContext) getApplicationContext()).getNetworkAvailable();
        if (!networkstatus) {
            pageLoading.setVisibility(View.INVISIBLE);
            if(mCircleView != null) {
                mCircleView.stopRender();
            }
            content_panel.setVisibility(View.GONE);
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResUtil.getResofR(this)
                    .getDrawable("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            no_more_data_panel.setOnClickListener(null);
            no_more_data_img.setOnClickListener(null);
            no_more_data_tv.setOnClickListener(null);
        } else {
            if(mCircleView != null) {
                mCircleView.startRender();
            }
            content_panel.setVisibility(View.INVISIBLE);
            no_more_data_panel.setVisibility(View.GONE);
            getRemoteData();
        }
        // The adapter wraps mlist itself, so later changes to mlist appear after
        // notifyDataSetChanged. voiceModel is still null at this point because only setOrgData
        // assigns it.
        if(mAdapter == null) {
            mAdapter = new VoiceAnswerAdapter(this, mlist, voiceModel);
            lvMain.setAdapter(mAdapter);
        }

        /**************底部回填框*****************/
        if(AppConfig.CURRENT_CITY == AppConfig.CITYLIST.WEIHAI) {
            // For this city setting, the answer box is hidden, and onItemClick likewise ignores
            // taps, so the page is read-only.
            chat_input_layout.setVisibility(View.GONE);
        }

        /**************底部回填框*****************/
    }

    /**
     * Page 1 runs both queries; later pages run only the user-answer query, since the question and
     * its institution answers do not change between pages.
     */
    private void getRemoteData() {
        if(TextUtils.isEmpty(EVENTID)) {
            DialogUtil.toast(VoiceDetailActivity.this, "");
            return;
        } else {
            if(page_no == 1) {
                queryOrgAnswer();
                queryUserAnswer();
            } else {
                queryUserAnswer();
            }
        }
    }

    /**
     * Clears orgList before the request, so a reload does not add the institution answers a second
     * time. The result arrives at mHandler as QUERY_ORGANSWER_SUCCESS or QUERY_ORGANSWER_FAILED;
     * the failure may carry either an int status or a message string.
     */
    private void queryOrgAnswer() {
        orgList.clear();
        QuestionProxy.getInstance(this).getVoiceOrgAnswer(EVENTID,
                new QuestionProxy.GetVoiceOrgAnswerCallback() {
                    @Override
                    public void onSuccess(VoiceQuestoinResModel map) {
                        mHandler.obtainMessage(QUERY_ORGANSWER_SUCCESS, map).sendToTarget();
                    }

                    @Override
                    public void onFailed(int status) {
                        mHandler.obtainMessage(QUERY_ORGANSWER_FAILED, status).sendToTarget();
                    }

                    @Override
                    public void onFailed(String rtnMsg) {
                        mHandler.obtainMessage(QUERY_ORGANSWER_FAILED, rtnMsg).sendToTarget();
                    }
                });
    }

    /**
     * Requests page page_no with page_size rows. userList is emptied first, so it only ever holds
     * the latest page.
     */
    private void queryUserAnswer() {
        userList.clear();
        QuestionProxy.getInstance(this).getVoiceUserAnswer(EVENTID,
                String.valueOf(page_no), String.valueOf(page_size),
                new QuestionProxy.GetVoiceUserAnswerCallback() {
                    @Override
                    public void onSuccess(VoiceUserAnswerResModel map) {
                        // A null or empty result list is reported as NO_MORE_DATA rather than as
                        // success. totalPage is updated only by a non-empty response.
                        List<VoiceAnswerModel> result = map.getResultList();
                        if(result == null) {
                            mHandler.obtainMessage(NO_MORE_DATA, map).sendToTarget();
                        } else if(result.size() == 0) {
                            mHandler.obtainMessage(NO_MORE_DATA, map).sendToTarget();
                        } else {
                            totalPage = map.getTotalPage();
                            mHandler.obtainMessage(QUERY_USERANSWER_SUCCESS, map).sendToTarget();
                        }
                    }

                    @Override
                    public void onFailed(int status) {
                        mHandler.obtainMessage(QUERY_USERANSWER_FAILED, status).sendToTarget();
                    }

                    @Override
                    public void onFailed(String rtnMsg) {
                        mHandler.obtainMessage(QUERY_USERANSWER_FAILED, rtnMsg).sendToTarget();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the active account on every resume, so a login finished in LoginActivity takes
        // effect here at once. A page-view event is logged only for a logged-in user.
        activeUser = AccountsDbAdapter.getInstance(this).getActiveAccount();
        if(activeUser != null) {
            String useraccount = "";
            if(activeUser != null) {
                useraccount = activeUser.getmUserid();
            }
            String citycode = SpUtils.getStringToSp(this, "selected_city_code");
            Long entryTime = System.currentTimeMillis();
            StatisticProxy.getInstance().onPageViews(this, "m0102", citycode,
                    CommonUtil.getVersion(this), "", useraccount, "我的声音_问答_详情", "VoiceDetailActivity", entryTime);
        }
    }

    /**
     * Maps a tapped row to mlist and decides what happens. Logged-out users are sent to login.
     * Rows of type 0 or 1 are ignored. Rows of type 2 or 3 open the accept/reply/delete menu for
     * that row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.WEIHAI) {
            // The first two list positions are treated as non-data rows, so position p reads mlist
            // index p - 2; for example, position 3 reads mlist.get(1).
            if(position >= 2) {
                if(voiceModel != null) {
                    clickedModel = mlist.get(position - 2);
                    // A logged-out tap keeps clickedModel set unless the row is already accepted.
                    // Any reply sent after logging in then targets that row.
                    if(activeUser == null) {
                        if(clickedModel.getIs_accept() == 1) {
                            clickedModel = null;
                        }
                        toLoginActivity();
                        return;
                    } else if(clickedModel.answerType == 0 || clickedModel.answerType == 1) {//头尾及机构回答
                        clickedModel = null;
                        return;
                    } else {
                        // The menu is created once, with the active user, the question id and the
                        // question author's id, so later account changes on this screen do not
                        // reach it.
                        if(aMenu == null) {
                            aMenu = new AcceptMenu(this, this, activeUser.getmUserid(), EVENTID, voiceModel.getUser_id());
                        }
                        if(clickedModel.answerType == 2 || clickedModel.answerType == 3) {
                            tvDelevertop.requestFocus();
                            aMenu.setClickedModel(clickedModel);
                            aMenu.showAtLocation(main, Gravity.BOTTOM, 0, 0);
                        }
                    }
                }
            }
        }
    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResUtil.getResofR(this).getId("chat_btn_send")) {
            if(activeUser == null) {
                toLoginActivity();
                return;
            } else if(questionStatus == 0){
                DialogUtil.toast(this, "问题还未被审核，不能回复哦");
                UIUtil.hideSoftInput(this, chat_edit_input);
                return;
            }
            // The text is read twice: once raw and once with emoji removed. If the raw text is
            // non-empty but the filtered text is empty, the input was all emoji, and the user gets
            // the empty-input toast.
            String source = chat_edit_input.getText().toString();
            String content = CommonUtil.filterEmoji(chat_edit_input.getText().toString());
            if(source.length() > 0 && content.length() == 0) {
                Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
            } else if(!TextUtils.isEmpty(content)) {
                String dateStr = DateUtil.getCurrentDateStr();
                chat_content = content;
                // With a tapped row, the text is sent as a reply (type 3). Without one, it is sent
                // as a new answer (type 2). Both are capped at 5000 characters.
                if(clickedModel != null) {
                    if(content.length() > 5000){
                        DialogUtil.toast(VoiceDetailActivity.this, "您最多可输入5000字。");
                        return;
                    }
                    showProgressDialog("提交中");
                    replyTempModel = new VoiceAnswerModel();
                    replyTempModel.setAnswer_content(content);
                    replyTempModel.setAnswerType(3);
                    replyTempModel.setComment(null);
                    replyTempModel.setComment_user_id(activeUser.getmUserid());
                    replyTempModel.setComment_username(activeUser.getmNickname());
                    replyTempModel.setCreate_time(dateStr);
                    replyTempModel.setIs_accept(0);
                    // A reply's parent is always a top-level answer. Replying to answer X sets
                    // parent_id to X's comment_id. Replying to a reply R copies R's parent_id, so
                    // replies stay one level deep. user_id names the person being replied to, and
                    // comment_user_id names the active user.
                    if(clickedModel.getAnswerType() == 2) {
                        replyTempModel.setUser_id(clickedModel.getUser_id());
                        replyTempModel.setUser_name(clickedModel.getUser_name());
                        replyTempModel.setParent_id(clickedModel.getComment_id());
                    } else {
                        replyTempModel.setUser_id(clickedModel.getComment_user_id());
                        replyTempModel.setUser_name(clickedModel.getComment_username());
                        replyTempModel.setParent_id(clickedModel.getParent_id());
                    }
                    replyUserAnswer(content, clickedModel);
                } else {
                    if(content.length() > 5000){
                        DialogUtil.toast(VoiceDetailActivity.this, "您最多可输入5000字。");
                        return;
                    }
                    // A new answer goes out through a chain: refreshToken, then getAllCityList,
                    // then possibly getHttpheadList, then AnswerQuestion. The chain shows its
                    // progress dialog only at the last step.
                    replyTempModel = new VoiceAnswerModel();
                    replyTempModel.setAnswer_content(content);
                    replyTempModel.setAnswerType(2);
                    replyTempModel.setComment(null);
                    replyTempModel.setCreate_time(dateStr);
                    replyTempModel.setIs_accept(0);
                    replyTempModel.setUser_id(activeUser.getmUserid());
                    replyTempModel.setUser_name(activeUser.getmNickname());
                    refreshToken();
                }
            }
        } else if(v.getId() == ResUtil.getResofR(this).getId("btn_topleft")) {
            Intent intent = new Intent();
            // Reports -1 in place of the count when the question query never reported, so the
            // caller can tell that no count was loaded. The same result is built in onBackPressed.
            int returnCount = userTotalCount;
            if(!isOrgRequestOk) {
                returnCount = -1;
            }
            intent.putExtra("usercount", returnCount);
            intent.putExtra("acceptcount", acceptCount);
            if(orgList.size() > 0) {
                intent.putExtra("haveorg", true);
            }
            intent.putExtra("eventid", EVENTID);
            if(newReplyModel != null) {
                intent.putExtra("repliername", newReplyModel.getUser_name());
                intent.putExtra("answercontent", newReplyModel.getAnswer_content());
            }
            int resultCode = 101;
            if(source == 1) {
                resultCode = 102;
            }
            setResult(resultCode, intent);
            finish();
        } else if(v.getId() == ResUtil.getResofR(this).getId("tvAccept")) {
            // Accepts the row the menu was last given. The three-accept limit is checked inside
            // acceptUserAnswer before any request goes out.
            acceptUserAnswer(aMenu.getEventid(), aMenu.getClickedModel().getComment_id());
        } else if(v.getId() == ResUtil.getResofR(this).getId("tvAnswer")) {
            // Replying only sets the hint and focuses the input. The actual send happens in the
            // chat_btn_send branch, which uses clickedModel.
            aMenu.dismiss();
            String hintStr = null;
            if(clickedModel.getAnswerType() == 3) {
                hintStr = "回复 " + clickedModel.getComment_username() + " :";
            } else {
                hintStr = "回复 " + clickedModel.getUser_name() + " :";
            }
            chat_edit_input.setHint(hintStr);
            chat_edit_input.requestFocus();
        } else if(v.getId() == ResUtil.getResofR(this).getId("tvReport")) {

        } else if(v.getId() == ResUtil.getResofR(this).getId("tvCancel")) {
            // Cancel clears clickedModel, so the next send posts a new answer instead of a reply.
            clickedModel = null;
            aMenu.dismiss();
        } else if(v.getId() == ResUtil.getResofR(this).getId("tvDelete")) {
            // Delete asks for confirmation first. The server call marks a reply (type 3) with
            // isparent "1" and anything else with "0". The result arrives at mHandler, where
            // deleteAnswerResponse removes the rows.
            if(clickedModel != null) {
                aMenu.dismiss();
                gdialog = DialogUtil.confirm(this, "提示", "删除的评论将在评论列表中消失，确认删除么？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String isparent = "0";
                        if(clickedModel.getAnswerType() == 3) {
                            isparent = "1";
                        }
                        if(gdialog != null) {
                            gdialog.dismiss();
                        }
                        showProgressDialog("删除中");
                        QuestionProxy.getInstance(VoiceDetailActivity.this).deleteAnswer(clickedModel.getComment_id(), isparent, new QuestionProxy.SendAnswerCallback() {
                            @Override
                            public void onSuccess(String result) {
                                mHandler.obtainMessage(DELETE_ANSWER_SUCCESS).sendToTarget();
                            }
                            @Override
                            public void onFailed(String rtnMsg) {
                                mHandler.obtainMessage(DELETE_ANSWER_FAILED).sendToTarget();
                            }
                            @Override
                            public void onFailed(int status) {
                                mHandler.obtainMessage(DELETE_ANSWER_FAILED).sendToTarget();
                            }
                        });
                    }
                });
            }
        } else if(v.getId() == ResUtil.getResofR(this).getId("no_more_data_img")
                || v.getId() == ResUtil.getResofR(this).getId("no_more_data_tv")) {
            // Retry from the error panel. Pull modes are turned off while loading, and setListData
            // turns both on again once mlist holds at least page_size rows. Queries are sent only
            // when page_no is still 1.
            boolean networkstatus = ((AppContext) getApplicationContext()).getNetworkAvailable();
            if (!networkstatus) {
                no_more_data_panel.setVisibility(View.VISIBLE);
                no_more_data_img.setImageResource(ResUtil.getResofR(this).getDrawable("no_network_icon"));
                no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
                no_more_data_panel.setOnClickListener(null);
                no_more_data_img.setOnClickListener(null);
                no_more_data_tv.setOnClickListener(null);
            } else {
                if(pageLoading == null) {
                    pageLoading = (LinearLayout) main.findViewById(ResUtil.getResofR(this).getId("whole_page_loading"));
                }
                pageLoading.setVisibility(View.VISIBLE);
                if(mCircleView != null) {
                    mCircleView.startRender();
                }
                lvMain.setMode(PullToRefreshBase.Mode.DISABLED);
                no_more_data_panel.setVisibility(View.GONE);
                if(page_no == 1) {
                    isUserRequestOk = false;
                    isOrgRequestOk = false;
                    queryOrgAnswer();
                    queryUserAnswer();
                }
            }
        }
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The first switch applies each message's own effect. The second switch then calls
            // setListData once both load flags are set. A branch that returns early skips that
            // second step.
            switch(msg.what) {
                case QUERY_ORGANSWER_SUCCESS:
                    VoiceQuestoinResModel map = (VoiceQuestoinResModel) msg.obj;
                    setOrgData(map);
                    isOrgRequestOk = true;
                    break;
                case QUERY_ORGANSWER_FAILED:
                    isOrgRequestOk = true;
                    // The failure status may arrive as an Integer or a String. A numeric string is
                    // parsed, and anything else keeps the default network-error code, so a
                    // non-numeric message counts as a network error.
                    int astatus = ServerAgentStatus.CODE_NETWORK_ERROR;
                    if(msg.obj != null) {
                        if(msg.obj instanceof Integer) {
                            astatus = (Integer) msg.obj;
                        } else {
                            try {
                                astatus = Integer.parseInt((String) msg.obj);
                            } catch(NumberFormatException e) {

                            }
                        }
                    }

                    // Only a network error on the first page replaces the screen with the
                    // tap-to-reload panel. Its listeners point back to onClick's retry branch.
                    if(astatus == ServerAgentStatus.CODE_NETWORK_ERROR && page_no == 1) {
                        if(pageLoading != null) {
                            if(mCircleView != null) {
                                mCircleView.stopRender();
                            }
                            pageLoading.setVisibility(View.INVISIBLE);
                        }
                        no_more_data_panel.setVisibility(View.VISIBLE);
                        no_more_data_img.setImageResource(ResUtil.getResofR(VoiceDetailActivity.this).getDrawable("news_no_more_data_ic"));
                        no_more_data_tv.setText("点击屏幕，重新加载");
                        no_more_data_img.setOnClickListener(VoiceDetailActivity.this);
                        no_more_data_tv.setOnClickListener(VoiceDetailActivity.this);
                        return;
                    }
                    break;
                case QUERY_USERANSWER_SUCCESS:
                    VoiceUserAnswerResModel ures = (VoiceUserAnswerResModel) msg.obj;
                    setUserData(ures);
                    isUserRequestOk = true;
                    break;
                case QUERY_USERANSWER_FAILED:
                    isUserRequestOk = true;
                    // Unlike the question query, only Integer statuses are read here. A string
                    // failure counts as status 0, so it never shows the reload panel.
                    int status = msg.obj instanceof Integer ? (Integer) msg.obj : 0;
                    if(status == ServerAgentStatus.CODE_NETWORK_ERROR && page_no == 1) {
                        if(pageLoading != null) {
                            if(mCircleView != null) {
                                mCircleView.stopRender();
                            }
                            pageLoading.setVisibility(View.INVISIBLE);
                        }
                        no_more_data_panel.setVisibility(View.VISIBLE);
                        no_more_data_img.setImageResource(ResUtil.getResofR(VoiceDetailActivity.this).getDrawable("news_no_more_data_ic"));
                        no_more_data_tv.setText("点击屏幕，重新加载");
                        no_more_data_img.setOnClickListener(VoiceDetailActivity.this);
                        no_more_data_tv.setOnClickListener(VoiceDetailActivity.this);
                        return;
                    }
                    break;
                case ANSWER_QUESTION_FAILED:
                    hideProgressDialog();
                    chat_input_layout.hideFaceView();
                    DialogUtil.toast(VoiceDetailActivity.this, "发表回复失败");
                    break;
                // Removes the trailing no-answer placeholder (type 5) if it is last, then inserts
                // the new answer under the id the server returned. Points are then requested, and
                // the success toast shows either way.
                case ANSWER_QUESTION_SUCCESS:
                    chat_edit_input.setText("");
                    hideProgressDialog();
                    chat_input_layout.hideFaceView();
                    String cid = (String) msg.obj;
                    if(replyTempModel != null) {
                        if(mlist.size() > 0 && mlist.get(mlist.size() - 1).getAnswerType() == 5) {
                            mlist.remove(mlist.size() - 1);
                        }
                        replyTempModel.setComment_id(cid);
                        insertSingleAnswer(replyTempModel);
                    }
                    PointProxy.getInstance(VoiceDetailActivity.this).productPoint(COMMIT_ANSER,
                            SpUtils.getStringToSp(VoiceDetailActivity.this, "selected_city_code"),
                            SpUtils.getStringToSp(VoiceDetailActivity.this, "current_access_ticket"), new PointProxy.DefaultRequestPointsCallback() {
                                @Override
                                public void onSuccess(final String points) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtil.imgtoast(VoiceDetailActivity.this, "回答问题成功", points);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(String message, String error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(VoiceDetailActivity.this, "回答问题成功", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            });
                    // getNewReply keeps a candidate only when a later one beats it, so
                    // newReplyModel is cleared before the call to start the search fresh.
                    userTotalCount++;
                    newReplyModel = null;
                    getNewReply();
                    tvAnswerNum.setText(String.valueOf(userTotalCount));
                    // The first answer on a reviewed question switches the badge to "answered".
                    if(userTotalCount == 1 && questionStatus != 0) {
                        ivDealStatus.setImageResource(ResUtil.getResofR(VoiceDetailActivity.this).getDrawable("ic_status_answered"));
                        ivDealStatus.setVisibility(View.VISIBLE);
                    }
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case ACCEPT_ANSWER__FAILED:
                    DialogUtil.toast(VoiceDetailActivity.this, "采纳失败");
                    aMenu.dismiss();
                    break;
                case ACCEPT_ANSWER__SUCCESS:
                    if(clickedModel != null) {
                        String dateStr = DateUtil.getCurrentDateStr();
                        clickedModel.setTop_time(dateStr);
                    }
                    // The accepted row gets the current time as its top time before it is moved.
                    // insertSingleAnswer then ranks it first among accepted answers.
                    updateUserAnswerList(clickedModel);
                    acceptCount++;
                    // Institution answers take priority in getNewReply, so the reply summary is
                    // recomputed only when there are none.
                    if(orgList.size() == 0) {
                        newReplyModel = null;
                        getNewReply();
                    }
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    aMenu.dismiss();
                    DialogUtil.toast(VoiceDetailActivity.this, "成功采纳");
                    break;
                case TOO_MANY_ACCEPT:
                    DialogUtil.toast(VoiceDetailActivity.this, "最多可采纳三条");
                    aMenu.dismiss();
                    break;
                // Marks the user query as finished even though nothing was added, so the combined
                // step below can still run. The toast shows only when userList still holds
                // entries.
                case NO_MORE_DATA:
                    if(userList.size() != 0) {
                        DialogUtil.toast(VoiceDetailActivity.this, "无更多回复");
                    }
                    lvMain.onRefreshComplete();
                    isUserRequestOk = true;
                    break;
                case REPLY_ANSWER_QUESTION_FAILED:
                    hideProgressDialog();
                    chat_input_layout.hideFaceView();
                    DialogUtil.toast(VoiceDetailActivity.this, "回复失败");
                    break;
                // The reply was already added to the parent's comment list in replyUserAnswer's
                // callback. Here it is inserted into mlist after its siblings. The input then goes
                // back to new-answer mode: clickedModel is cleared, and the hint and keyboard are
                // reset.
                case REPLY_ANSWER_QUESTION_SUCCESS:
                    if(replyTempModel != null) {
                        insertSingleAnswer(replyTempModel);
                    }
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    userTotalCount++;
                    tvAnswerNum.setText(String.valueOf(userTotalCount));
                    hideProgressDialog();
                    chat_input_layout.hideFaceView();
                    PointProxy.getInstance(VoiceDetailActivity.this).productPoint(COMMIT_ANSER,
                            SpUtils.getStringToSp(VoiceDetailActivity.this, "selected_city_code"),
                            SpUtils.getStringToSp(VoiceDetailActivity.this, "current_access_ticket"), new PointProxy.DefaultRequestPointsCallback() {
                                @Override
                                public void onSuccess(final String points) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtil.imgtoast(VoiceDetailActivity.this, "回复成功", points);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(String message, String error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(VoiceDetailActivity.this, "回复成功", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            });
                    clickedModel = null;
                    chat_edit_input.setText("");
                    chat_edit_input.setHint("我要回答");
                    UIUtil.hideSoftInput(VoiceDetailActivity.this, chat_edit_input);
                    break;
                case DELETE_ANSWER_FAILED:
                    hideProgressDialog();
                    DialogUtil.toast(VoiceDetailActivity.this, "删除回复失败");
                    break;
                // After removal, a count of 0 brings back the no-answer placeholder (type 5).
                // haveAddTail is set so setListData does not add a second separator.
                case DELETE_ANSWER_SUCCESS:
                    deleteAnswerResponse();
                    userTotalCount--;
                    tvAnswerNum.setText(String.valueOf(userTotalCount));
                    // For example, deleting the only answer takes userTotalCount from 1 to 0, so a
                    // type-5 row is appended and newReplyModel stays null.
                    if(userTotalCount == 0) {
                        VoiceAnswerModel s = new VoiceAnswerModel();
                        s.answerType = 5;
                        mlist.add(s);
                        haveAddTail = true;
                        newReplyModel = null;
                    } else {
                        newReplyModel = null;
                        getNewReply();
                    }
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    if(userTotalCount == 0) {
                        if(questionStatus == 0){
                            ivDealStatus.setImageResource(ResUtil.getResofR(VoiceDetailActivity.this).getDrawable("ic_status_unapplied"));
                            ivDealStatus.setVisibility(View.VISIBLE);
                        }else{
                            ivDealStatus.setVisibility(View.GONE);
                        }
                    }
                    hideProgressDialog();
                    DialogUtil.toast(VoiceDetailActivity.this, "删除回复成功");
                    break;
                default:
                    break;
            }
            // Only load-related messages reach setListData. A pull-up that gets no data also
            // passes through here, so setListData still runs and page_no still goes up by one.
            switch(msg.what) {
                case QUERY_ORGANSWER_SUCCESS:
                case QUERY_ORGANSWER_FAILED:
                case QUERY_USERANSWER_SUCCESS:
                case QUERY_USERANSWER_FAILED:
                case NO_MORE_DATA:
                    if(isOrgRequestOk && isUserRequestOk) {
                        setListData();
                        lvMain.onRefreshComplete();
                    }
                    break;
            }
        }
    };
    /**
     * Set once a type-0 separator has been put in front of the user answers or in the empty state,
     * so it is added only once.
     */
    boolean haveAddTail = false;

    /**
     * The system back press returns the same result as the title bar's back button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        int returnCount = userTotalCount;
        if(!isOrgRequestOk) {
            returnCount = -1;
        }
        intent.putExtra("usercount", returnCount);
        intent.putExtra("acceptcount", acceptCount);
        if(orgList.size() > 0) {
            intent.putExtra("haveorg", true);
        }
        intent.putExtra("eventid", EVENTID);
        if(newReplyModel != null) {
            intent.putExtra("repliername", newReplyModel.getUser_name());
            intent.putExtra("answercontent", newReplyModel.getAnswer_content());
        }
        int resultCode = 101;
        if(source == 1) {
            resultCode = 102;
        }
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Makes sure there is a valid access ticket before sending a new answer. Nothing is sent when
     * the stored ticket is empty. When isTicketOutOfTime() returns false the ticket is fetched
     * again first; when it returns true the answer proceeds directly.
     */
    private void refreshToken() {
        String access_ticket = SpUtils.getStringToSp(this, "current_access_ticket");
        if(!access_ticket.isEmpty()) {
            if(!AccessTicketProxy.getInstance(this).isTicketOutOfTime()) {
                AccessTicketProxy.getInstance(this).reGetaccessTicket(access_ticket,
                        new AccessTicketProxy.reGetaccessTicketCallback() {
                            @Override
                            public void onSuccess(String access_ticket) {
                                getAllCityList();
                            }

                            @Override
                            public void onFailed(int status) {
                            }

                            @Override
                            public void onFailed(String rtnMsg) {
                                // This one failure message logs the user out locally: the account
                                // is marked inactive, the stored ticket is removed, and login
                                // opens. Other failures end the chain without any message.
                                if(rtnMsg.equalsIgnoreCase("900902")) {
                                    UserModel activateModel = AccountsDbAdapter.getInstance(VoiceDetailActivity.this).getActiveAccount();
                                    if(activateModel != null) {
                                        mAccount = activateModel.getmUserid();
                                        AccountsDbAdapter.getInstance(VoiceDetailActivity.this).setUserActiveStatus(mAccount, false);
                                    }
                                    SpUtils.remove(getApplicationContext(), "current_access_ticket");
                                    Intent intent = new Intent(VoiceDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
            } else {
                getAllCityList();
            }
        }
    }

    /**
     * A stored city with a non-empty appID goes straight to AnswerQuestion. Otherwise
     * getHttpheadList runs first. A city that is not in the local database takes the second path.
     */
    private void getAllCityList() {
        CityListModel model = CityListDbAdapter.getInstance(this).searchSingleCityByCode(SpUtils.getStringToSp(this, "selected_city_code"));
        if(model != null) {
            String  appid = model.getAppID();
            if(appid == null || appid.isEmpty()) {
                getHttpheadList();
            } else {
                AnswerQuestion();
            }
        } else {
            getHttpheadList();
        }
    }

    /**
     * Its success callback moves to the UI thread with runOnUiThread before calling
     * AnswerQuestion, since AnswerQuestion shows a dialog.
     */
    private void getHttpheadList() {
        QuestionProxy.getInstance(this).getHttpHead(new QuestionProxy.QuestionProxyCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnswerQuestion();
                    }
                });
            }

            @Override
            public void onFailed(int status) {
                mHandler.obtainMessage(ANSWER_QUESTION_FAILED).sendToTarget();
            }
        });
    }

    /**
     * Sends chat_content, saved in onClick, as a new answer to EVENTID. On success the server's
     * reply string becomes the new row's comment id in mHandler.
     */
    private void AnswerQuestion() {
        showProgressDialog("提交中");
        // If no ticket can be set up, login opens instead of sending.
        boolean login = AccessTicketProxy.getInstance(this).initaccessTicket();
        if(!login) {
            startActivity(LoginActivity.class);
        } else {
            String token = SpUtils.getStringToSp(this, "current_access_ticket");
            QuestionProxy.getInstance(this).AnswerQuestion(EVENTID, chat_content, token, new QuestionProxy.SendAnswerCallback() {
                @Override
                public void onSuccess(String result) {
                    mHandler.obtainMessage(ANSWER_QUESTION_SUCCESS, result).sendToTarget();
                }

                @Override
                public void onFailed(int status) {
                    mHandler.obtainMessage(ANSWER_QUESTION_FAILED).sendToTarget();
                }

                @Override
                public void onFailed(String rtnMsg) {
                    mHandler.obtainMessage(ANSWER_QUESTION_FAILED, rtnMsg).sendToTarget();
                }
            });
        }
    }

    private void acceptUserAnswer(String eventid, String commentid) {
        // The limit of three accepts is checked locally against acceptCount, so a fourth attempt
        // posts TOO_MANY_ACCEPT without a request.
        if(acceptCount < 3) {
            QuestionProxy.getInstance(this).acceptVoiceUserAnswer(eventid, commentid, new QuestionProxy.AcceptAnswerCallback() {
                @Override
                public void onSuccess(String result) {
                    mHandler.obtainMessage(ACCEPT_ANSWER__SUCCESS).sendToTarget();
                }

                @Override
                public void onFailed(int status) {
                    mHandler.obtainMessage(ACCEPT_ANSWER__FAILED).sendToTarget();
                }

                @Override
                public void onFailed(String rtnMsg) {
                    mHandler.obtainMessage(ACCEPT_ANSWER__FAILED).sendToTarget();
                }
            });
        } else {
            mHandler.obtainMessage(TOO_MANY_ACCEPT).sendToTarget();
        }
    }

    /**
     * Sends a reply to the tapped answer or reply. It relies on onClick having built
     * replyTempModel first, because the parent id comes from it.
     */
    private void replyUserAnswer(String ANSWER_CONTENT, final VoiceAnswerModel model) {
        if(activeUser != null) {
            String commentuserId = "";
            String commentuserName = "";
            // The person replied to is the answer's author for a type-2 row, or the reply's author
            // for a type-3 row.
            if(model.getAnswerType() == 2) {
                commentuserId = model.getUser_id();
                commentuserName = model.getUser_name();
            } else if(model.getAnswerType() == 3) {
                commentuserId = model.getComment_user_id();
                commentuserName = model.getComment_username();
            }
            QuestionProxy.getInstance(this).replyAnswer(EVENTID, ANSWER_CONTENT,
                    activeUser.getmUserid(), activeUser.getmNickname(), commentuserId,
                    commentuserName, replyTempModel.getParent_id(),
                    new QuestionProxy.SendAnswerCallback() {
                        @Override
                        public void onSuccess(String result) {
                            if(replyTempModel != null) {
                                replyTempModel.setComment_id(result);
                            }
                            // Adds the new reply to the tapped row's own comment list. When that
                            // row is a top-level answer, a later accept or delete of the answer
                            // then also moves or removes this reply.
                            if(clickedModel.getComment() == null) {
                                List<VoiceAnswerModel> templist = new ArrayList<VoiceAnswerModel>();
                                templist.add(replyTempModel);
                                clickedModel.setComment(templist);
                            } else {
                                clickedModel.getComment().add(replyTempModel);
                            }
                            mHandler.obtainMessage(REPLY_ANSWER_QUESTION_SUCCESS).sendToTarget();
                        }

                        @Override
                        public void onFailed(int status) {
                            mHandler.obtainMessage(REPLY_ANSWER_QUESTION_FAILED).sendToTarget();
                        }

                        @Override
                        public void onFailed(String rtnMsg) {
                            mHandler.obtainMessage(REPLY_ANSWER_QUESTION_FAILED).sendToTarget();
                        }
                    });
        }
    }

    /**
     * Moves an accepted answer into the accepted group. The answer is removed, marked accepted and
     * reinserted, and then each of its replies is removed and reinserted so it follows the
     * answer's new position. Each one must be present in mlist, because a missing row would leave
     * position equal to the list size.
     */
    private void updateUserAnswerList(VoiceAnswerModel model) {
        if(model != null) {
            int position = 0;
            for(VoiceAnswerModel temp : mlist) {
                if(model.getComment_id().equals(temp.getComment_id())) {
                    break;
                }
                position++;
            }
            mlist.remove(position);
            model.setIs_accept(1);
            insertSingleAnswer(model);
            if(model.getComment() != null) {
                for(VoiceAnswerModel entity : model.getComment()) {
                    position = 0;
                    for(VoiceAnswerModel temp : mlist) {
                        if(entity.equals(temp)) {
                            break;
                        }
                        position++;
                    }
                    mlist.remove(position);
                    insertSingleAnswer(entity);
                }
            }
        }
    }

    /**
     * Inserts one row into mlist at its sorted place; any other type is added at the end. A type-2
     * row skips past all non-answer rows and goes before the first answer it outranks. Accepted
     * answers come before unaccepted ones. Among accepted answers, the later top time comes first;
     * among unaccepted ones, the later creation time comes first. A type-3 row goes after its
     * parent and after its siblings created no later than it.
     */
    private void insertSingleAnswer(VoiceAnswerModel model) {
        int position = 0;
        long newMsgLong = DateUtil.getMillisTime(model.getCreate_time());
        long newTopLong = 0;
        if(model.getTop_time() != null && !model.getTop_time().isEmpty()) {
            newTopLong = DateUtil.getMillisTime(model.getTop_time());
        }
        if(2 == model.getAnswerType()) {
            for(VoiceAnswerModel temp : mlist) {
                if(temp.getAnswerType() == 2) {
                    // The new answer is not accepted but this one is, so the new answer must go
                    // further down.
                    if(model.getIs_accept() < temp.getIs_accept()) {
                        position++;
                        continue;
                    } else if(model.getIs_accept() == temp.getIs_accept() && model.getIs_accept() == 1) {
                        long entityTopLong = 0;
                        if(temp.getTop_time() != null && !temp.getTop_time().isEmpty()) {
                            entityTopLong = DateUtil.getMillisTime(temp.getTop_time());
                        }
                        // Both are accepted, and the new one's top time is equal or later, so it
                        // goes above this one. A missing top time counts as 0 and sinks to the
                        // bottom of the accepted group.
                        if(newTopLong >= entityTopLong) {
                            break;
                        } else {
                            position++;
                            continue;
                        }
                    } else {
                        // Both are unaccepted, so the newer creation time wins. Times are compared
                        // in milliseconds, for example a new answer at 12:05 goes above one from
                        // 11:40. In the other case the new answer is accepted and this one is not,
                        // so it goes here.
                        if(model.getIs_accept() <= temp.getIs_accept()) {
                            long entityMsgLong = DateUtil.getMillisTime(temp.getCreate_time());
                            if(newMsgLong >= entityMsgLong) {
                                break;
                            } else {
                                position++;
                                continue;
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    position++;
                    continue;
                }
            }
        } else if(3 == model.getAnswerType()) {
            // Example: the parent is at index 4, and sibling replies are at 5 (10:00) and 6
            // (12:00). A new reply at 11:00 steps past the parent to position 5, then past the
            // 10:00 sibling to 6, then stops at the 12:00 sibling, so it is inserted at 6. Without
            // a matching parent, it is appended at the end.
            VoiceAnswerModel tempParent = null;
            for(VoiceAnswerModel temp : mlist) {
                if(tempParent == null) {
                    if(temp.getAnswerType() == 2 && temp.getComment_id().equals(model.getParent_id())) {
                        tempParent = temp;
                    }
                    position++;
                    continue;
                } else {
                    if(temp.getParent_id() != null && temp.getParent_id().equals(model.getParent_id())) {
                        long entityMsgLong = DateUtil.getMillisTime(temp.getCreate_time());
                        if(newMsgLong >= entityMsgLong) {
                            position++;
                            continue;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        // Inserting at position == mlist.size() appends.
        mlist.add(position, model);
    }

    /**
     * Removes the deleted row from mlist by comment id. A reply is removed alone. An answer is
     * removed together with every reply in its comment list, searched one at a time because each
     * removal shifts later indexes. clickedModel is cleared at the end in every case.
     */
    private void deleteAnswerResponse() {
        if(clickedModel != null) {
            int position = 0;
            if(clickedModel.getAnswerType() == 3) {
                for(VoiceAnswerModel temp : mlist) {
                    if(clickedModel.getComment_id().equals(temp.getComment_id())) {
                        break;
                    }
                    position++;
                }
                mlist.remove(position);
            } else {
                for(VoiceAnswerModel temp : mlist) {
                    if(clickedModel.getComment_id().equals(temp.getComment_id())) {
                        break;
                    }
                    position++;
                }
                mlist.remove(position);
                if(clickedModel.getComment() != null) {
                    for(VoiceAnswerModel entity : clickedModel.getComment()) {
                        position = 0;
                        for(VoiceAnswerModel temp : mlist) {
                            if(entity.getComment_id().equals(temp.getComment_id())) {
                                break;
                            }
                            position++;
                        }
                        mlist.remove(position);
                    }
                }
            }
        }
        clickedModel = null;
    }

    /**
     * Fills the question header from the question response and collects institution answers into
     * orgList. Each institution answer is marked type 1 and added at index 0, which reverses their
     * order: [A, B, C] becomes [C, B, A].
     */
    private void setOrgData(VoiceQuestoinResModel model) {
        if(model != null) {
            voiceModel = model;
            UserModel umodel = AccountsDbAdapter.getInstance(this).getActiveAccount();
            if(umodel != null) {
                if(model != null) {
                    if(!TextUtils.isEmpty(model.getUser_id())) {
                        if(model.getUser_id().equals(umodel.getmUserid())) {
                            //设置隐藏菜单
                            btn_topright.setVisibility(View.GONE);
                        }
                    }
                }
            }
            tvName.setText(model.getName());
            if (TextUtils.isEmpty(model.getAddress())) {
                ivLocation.setVisibility(View.GONE);
                tvAdress.setVisibility(View.GONE);
            } else {
                tvAdress.setText(model.getAddress());
            }
            // The header count starts from the server's comment count; later posts and deletes
            // adjust it locally.
            userTotalCount = model.getComment_num();
            tvAnswerNum.setText("" + userTotalCount);
            String nodeName = model.getNode_name();
            // A resolved node name outranks every other badge. Otherwise a reviewed question with
            // answers shows "answered", an unreviewed one shows "unapplied", and the rest show no
            // badge.
            if ("已解决".equals(nodeName)) {
                ivDealStatus.setImageResource(ResUtil.getResofR(this).getDrawable("ic_status_resolved"));
                ivDealStatus.setVisibility(View.VISIBLE);
            } else {
                if(userTotalCount > 0 && questionStatus != 0) {
                    ivDealStatus.setImageResource(ResUtil.getResofR(this).getDrawable("ic_status_answered"));
                    ivDealStatus.setVisibility(View.VISIBLE);
                } else if(questionStatus == 0) {
                    ivDealStatus.setImageResource(ResUtil.getResofR(this).getDrawable("ic_status_unapplied"));
                    ivDealStatus.setVisibility(View.VISIBLE);
                } else {
                    ivDealStatus.setVisibility(View.GONE);
                }
            }
            tvPublishTime.setText("" + DateUtil.formatDateInList(model.getCreate_time()));
            tvQuestion.setText(model.getContent());
            tvTitle.setText(model.getTitle());
            String imgurls = model.getImage_url();
            if (!TextUtils.isEmpty(imgurls)) {
                gvImg.setVisibility(View.VISIBLE);
                // Image URLs arrive as one comma-separated string. Each cell is a third of the
                // width left after 45dp of spacing: at 1080px wide, with 45dp giving 135px, each
                // cell is (1080 - 135) / 3 = 315px.
                String[] urlsplit = imgurls.split(",");
                GalleryListAdapter galleryAdapter = new GalleryListAdapter(this, urlsplit);
                galleryAdapter.setItemWidth((screenWidth - UIUtil.dip2px(this, 45)) / 3);
                gvImg.setAdapter(galleryAdapter);
            } else {
                gvImg.setVisibility(View.GONE);
            }

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(ResUtil.getResofR(this).getDrawable("icon_default_head"))
                    .showImageForEmptyUri(ResUtil.getResofR(this).getDrawable("icon_default_head")).showImageOnFail(ResUtil.getResofR(this).getDrawable("icon_default_head"))
                    .cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // The avatar URL is built from the author's user id and the tag from
            // MyHomePageFragment. Without a user id, no load is started, so the header keeps
            // whatever image it already shows.
            if(model.getUser_id() != null && !model.getUser_id().isEmpty()) {
                ImageLoader.getInstance().displayImage(ServerConfig.getAvatarUrl() + model.getUser_id() + ".jpg" + MyHomePageFragment.getTag(this), civHeadPhoto,
                        options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current,
                                                         int total) {
                            }
                        });
            }
            if(model.getGovCommentList() != null && model.getGovCommentList().size() > 0) {
                for(VoiceAnswerModel temp : model.getGovCommentList()) {
                    temp.answerType = 1;
                    orgList.add(0, temp);
                }
            }
        }
    }

    /**
     * Copies the non-null entries of a non-empty page into userList. On page 1, acceptCount is
     * also reset so setListData can count it again from scratch.
     */
    private void setUserData(VoiceUserAnswerResModel model) {
        if(model != null && model.getResultList() != null && model.getResultList().size() > 0) {
            if(page_no == 1) {
                userList.clear();
                acceptCount = 0;
            }
            for(VoiceAnswerModel temp : model.getResultList()) {
                if(temp != null) {
                    userList.add(temp);
                }
            }
        }
    }

    /**
     * Merges the loaded data into mlist. On the first fill, a type-0 head row and the institution
     * answers go in first. Each user answer not already listed by comment id gets a single type-0
     * separator before the first one, is marked type 2 and is inserted sorted, and its replies are
     * marked type 3 and inserted under it.
     */
    private void setListData() {
        if(orgList != null && orgList.size() > 0 && mlist.size() == 0) {
            VoiceAnswerModel head = new VoiceAnswerModel();
            head.setAnswerType(0);
            mlist.add(head);
            mlist.addAll(orgList);
        }
        if(userList != null && userList.size() > 0) {
            for(VoiceAnswerModel temp : userList) {
                // Accepted answers are counted only on page 1, where acceptCount was reset.
                if(page_no == 1 && temp.getIs_accept() == 1) {
                    acceptCount++;
                }
                boolean needAdd = true;
                // The comment-id check, which ignores case, keeps a pull-down reload from listing
                // an answer twice, since mlist is not cleared on refresh.
                for(VoiceAnswerModel mtemp : mlist) {
                    if(temp.getComment_id().equalsIgnoreCase(mtemp.getComment_id())) {
                        needAdd = false;
                        break;
                    }
                }
                if(needAdd) {
                    if(!haveAddTail) {
                        VoiceAnswerModel tail = new VoiceAnswerModel();
                        tail.setAnswerType(0);
                        mlist.add(tail);
                        haveAddTail = true;
                    }
                    temp.answerType = 2;
                    insertSingleAnswer(temp);
                    if(temp.getComment() != null && temp.getComment().size() > 0) {
                        for(VoiceAnswerModel subtemp : temp.getComment()) {
                            subtemp.answerType = 3;
                            insertSingleAnswer(subtemp);
                        }
                    }
                }
            }
        }
        // Once both queries are in, the spinner is replaced by the content. If nothing at all came
        // back, a separator and a type-5 empty placeholder are appended.
        if(isUserRequestOk && isOrgRequestOk) {
            if(pageLoading != null) {
                if(mCircleView != null) {
                    mCircleView.stopRender();
                }
                pageLoading.setVisibility(View.INVISIBLE);
                content_panel.setVisibility(View.VISIBLE);
                if(orgList != null && orgList.size() == 0 && userList != null && userList.size() == 0 && !haveAddTail) {
                    VoiceAnswerModel tail = new VoiceAnswerModel();
                    tail.setAnswerType(0);
                    mlist.add(tail);
                    haveAddTail = true;
                    VoiceAnswerModel s = new VoiceAnswerModel();
                    s.answerType = 5;
                    mlist.add(s);
                }
            }
            if(mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
        // page_no goes up by one after each combined load, whether or not rows were added. Both
        // pull directions are enabled only once mlist holds at least page_size rows, for example
        // at least 20.
        if(page_no == 1) {
            newReplyModel = null;
            getNewReply();
        }
        page_no = page_no + 1;
        if(mlist != null && mlist.size() >= page_size) {
            lvMain.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Picks the answer returned to the caller on exit. If there are institution answers, it takes
     * the latest type-1 row; else, if any answer is accepted, the latest accepted answer; else the
     * latest unaccepted answer. Callers null newReplyModel first, because a current pick is
     * replaced only by a strictly later creation time.
     */
    private void getNewReply() {
        for(VoiceAnswerModel entity : mlist) {
            if(orgList.size() > 0) {
                if(entity.getAnswerType() == 1) {
                    if(newReplyModel == null) {
                        newReplyModel = entity;
                    } else {
                        long entityTime = DateUtil.getMillisTime(entity.getCreate_time());
                        long newReplyTime = DateUtil.getMillisTime(newReplyModel.getCreate_time());
                        if(entityTime > newReplyTime) {
                            newReplyModel = entity;
                        }
                    }
                }
            } else if(acceptCount > 0) {
                if(entity.getAnswerType() == 2 && entity.getIs_accept() == 1) {
                    if(newReplyModel == null) {
                        newReplyModel = entity;
                    } else {
                        long entityTime = DateUtil.getMillisTime(entity.getCreate_time());
                        long newReplyTime = DateUtil.getMillisTime(newReplyModel.getCreate_time());
                        if(entityTime > newReplyTime) {
                            newReplyModel = entity;
                        }
                    }
                }
            } else {
                if(entity.getAnswerType() == 2 && entity.getIs_accept() == 0) {
                    if(newReplyModel == null) {
                        newReplyModel = entity;
                    } else {
                        long entityTime = DateUtil.getMillisTime(entity.getCreate_time());
                        long newReplyTime = DateUtil.getMillisTime(newReplyModel.getCreate_time());
                        if(entityTime > newReplyTime) {
                            newReplyModel = entity;
                        }
                    }
                }
            }
        }
    }

    /**
     * The progress dialog is stored in gdialog, so hideProgressDialog can close it later.
     */
    private void showProgressDialog(String message) {
        gdialog = DialogUtil.showProgress(VoiceDetailActivity.this, message);
    }

    private void hideProgressDialog() {
        if(gdialog != null){
            gdialog.dismiss();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down outside the input area while an EditText has focus and the keyboard is
        // open, the keyboard is hidden, focus moves to tvDelevertop, and the touch is consumed, so
        // it does not also tap a row.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if(isHideInput(currentFocus, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if(isOpen) {
                    HideSoftInput(currentFocus.getWindowToken());
                    tvDelevertop.requestFocus();
                    return true;//隐藏了输入法，不再传递触摸事件
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据输入区域所在坐标和用户点击的坐标相对比，判断是否隐藏键盘，因为当用户点击输入区域时没必要隐藏
     *
     * @param v
     * @param ev
     * @return
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if(v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // Both the input area's position and the touch are in window coordinates, and the
            // edges do not count as inside. For example, with the area at top 1700 and height 120,
            // a touch at y 1750 is inside and keeps the keyboard open, while a touch at y 1820 is
            // outside.
            chat_input_area.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + chat_input_area.getHeight(), right = left + chat_input_area.getWidth();
            if(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击输入区域的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing without a window token, such as when no view has focus.
     */
    private void HideSoftInput(IBinder token) {
        if(token != null) {
            InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
