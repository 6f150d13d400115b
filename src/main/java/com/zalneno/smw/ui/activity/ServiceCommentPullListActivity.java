/*
 * Shows the paged comment list for one service named by the articleId extra, and lets a signed-in
 * user post a comment, reply to one, or delete their own. The first load and every pull fetch a
 * page through ServiceAgent. Each agent callback passes its outcome through sendResultMessage to
 * the handler, which updates the adapter, the empty panel and the comment count. Tapping a row
 * sets listClickedComment and opens a popup; isCommentSelected tells the popup's dismiss listener
 * whether to keep that target for a reply or delete. On back, the adjusted comment count and the
 * caller's row position are returned as the result.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.ServiceCommentChild;
import com.zalneno.smw.model.ServiceCommentListItem;
import com.zalneno.smw.model.ServiceCommentResponse;
import com.zalneno.smw.model.ServiceCommitCommentResult;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.serveragent.BaseAgent.AgentCallback;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.ServiceAgent;
import com.zalneno.smw.ui.adapter.ServiceCommentListAdapter;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServiceCommentPullListActivity extends Activity {
    // 页面布局
    private View detailRoorView = null;
    /**
     * Comment passed in by the caller. After the first non-empty page it is found or appended, and
     * the input switches to reply mode for it; it is set to null after any commit result.
     */
    private ServiceCommentResponse selectedComment = null;
    /**
     * Shared reply/delete popup. It is built once in initCommentPopupWindow, and each row tap
     * rewrites its action label and click listener.
     */
    private PopupWindow comentPopup = null;
    private String articleId = null;
    /**
     * Comment count parsed from the caller's commentCount extra, or -1 when it does not parse. It
     * is only adjusted and only returned while it is non-negative; for example "12" becomes 11
     * after one delete and is returned as "11".
     */
    private int commentCountInt = -1;
    /**
     * Action label in the popup, set on each row tap to the delete text for the user's own comment
     * and to the reply text otherwise.
     */
    private TextView commentPopuoReplyDeleteTV = null;
    /**
     * Made visible when the list is known to be empty: a first page with no rows, or a delete that
     * removed the last row.
     */
    private LinearLayout no_more_data_panel;
    // 数据实现
    private static final int UPDATE_COMMENT_LIST_MSG = 0;
    /**
     * Handler message codes, which must stay distinct. UPDATE_COMMENT_LIST_MSG is 0, so the
     * literal 0 that onCreate passes selects the list-update branch.
     */
    private static final int DELETE_COMMENT_LIST_MSG = 1;
    private static final int COMMIT_COMMENT_LIST_MSG = 2;

    /**
     * Rows asked for per page; it is sent as a string with commentIndex as the offset.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Offset of the next page. Pull-down resets it to 0 and each non-empty page adds its size: a
     * first page of 20 rows sets it to 20, so the next pull-up asks from row 20, and a following
     * page of 5 makes it 25.
     */
    private int commentIndex = 0;
    /**
     * Emoji-filtered text of the last accepted send. makeCommitComentRequest reads it later, after
     * any ticket renewal has finished.
     */
    private String chat_context;
    // 输入工具条的提交按钮
    private TextView chatBunSend = null;
    /**
     * Focus target that dispatchTouchEvent uses to move focus off the input once the keyboard is
     * hidden.
     */
    private TextView tvDelevertop = null;
    private EditText chatEditInput = null;
    // 评论列表，包含回复
    private PullToRefreshListView commentPullView = null;
    private ServiceCommentListAdapter commentListAdapter = null;
    private FaceRelativeLayout faceRelativeLayout = null;
    /**
     * Target of the current reply or delete; null means a new top-level comment.
     * makeCommitComentRequest reads it asynchronously, so it has to stay set from the send tap
     * until the commit is built.
     */
    private ServiceCommentListItem listClickedComment = null;
    /**
     * Set true just before a reply or delete choice dismisses the popup, so the dismiss listener
     * keeps listClickedComment; the listener then sets it back to false.
     */
    private boolean isCommentSelected = false;
	/**
	 * Assigned only in refreshToken, when ticket renewal fails with the one string code handled
	 * there.
	 */
	private String mAccount;

    // 服务代理
    private ServiceAgent serviceAgent = new ServiceAgent();
    /**
     * Parses the body strings of list and commit responses.
     */
    private Gson gson = new Gson();
    /**
     * Progress dialog of the latest delete or commit; the handler closes it when that result
     * arrives.
     */
    private Dialog progressDialog = null;
    /**
     * Caller's row index from the position extra; it goes back in the result only when
     * non-negative.
     */
    private int position = -1;

    /**
     * Clears the input, hides the emoji panel and hides the soft keyboard. The handler calls it
     * after a successful commit.
     */
    private void hidenFaceLayout() {
        // 隐藏表情面板
        chatEditInput.setText("");
        faceRelativeLayout.hideFaceView();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chatEditInput.getWindowToken(), 0); // 隐藏键盘
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops the shared Universal Image Loader's running tasks before this screen loads its
        // list.
        ImageLoader.getInstance().stop();
        // Layout and view ids are resolved by name through ResUtil rather than through generated R
        // constants.
        setContentView(ResUtil.getResofR(this).getLayout("voice_information_comment_pull2fresh_layout"));
        detailRoorView = this.findViewById(ResUtil.getResofR(this).getId("detail_root_view"));
        no_more_data_panel = (LinearLayout) findViewById(ResUtil.getResofR(this).getId("no_more_data_panel"));
        articleId = this.getIntent().getStringExtra("articleId");
        position = this.getIntent().getIntExtra("position",-1);
        // commentCount arrives as a string. A missing or non-numeric value makes parseInt throw,
        // which leaves the count at -1 and turns count tracking off.
        String commentCountStr = this.getIntent().getStringExtra("commentCount");
        try {
            commentCountInt = Integer.parseInt(commentCountStr);
        } catch (Exception e) {
            commentCountInt = -1;
            e.printStackTrace();
        }
        selectedComment = (ServiceCommentResponse) this.getIntent().getSerializableExtra("selectedComment");

        // Without an articleId nothing is set up and the activity finishes at once.
        if (articleId != null) {
            initChatInputBar();
            initPull2RefreshListView();
            initTitleBar();
            initCommentPopupWindow();

            if (CommonUtil.isNetworkAvailable(this)) {
                // First load. commentIndex is still 0 here, so the handler treats the result as a
                // first page.
                makeArticleDetailCommentListRquest(articleId,0);
            } else {
                Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
            }
        }else {
            super.finish();
        }
    }

    /**
     * 点击已经评论列表项弹出相应处理窗口
     */
    private void initCommentPopupWindow() {
        // 对提取的评论进行操作处理，回复和删除
        View comentPopupRoot = getLayoutInflater().inflate(
                ResUtil.getResofR(this).getLayout("voice_information_detail_comment_popup"),
                null);
        commentPopuoReplyDeleteTV = (TextView) comentPopupRoot
                .findViewById(ResUtil.getResofR(this).getId("reply_delete_tv"));
        // 在按钮设置点击处理事件
        TextView canselTv = (TextView) comentPopupRoot.findViewById(ResUtil.getResofR(this).getId("cansel_tv"));
        // Cancel clears the target before dismissing, so the dismiss listener sees
        // isCommentSelected false and restores the default hint.
        canselTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isCommentSelected = false;
                listClickedComment = null;
                comentPopup.dismiss();
            }
        });

        // 构造弹出评论处理操作框
        comentPopup = new PopupWindow(comentPopupRoot, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        // PaintDrawable(0) gives the popup a fully transparent background.
        comentPopup.setBackgroundDrawable(new PaintDrawable(0));
        // Runs on every dismissal, including those made from code. It restores the window alpha
        // that openCommentPopup lowered. It then either uses up the isCommentSelected flag and
        // keeps the target, or drops the target and resets the hint.
        comentPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (comentPopup != null) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    if (isCommentSelected) {

                        isCommentSelected = false;
                    } else {

                        listClickedComment = null;

                        chatEditInput.setHint("发表您的意见吧");
                    }
                }
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // 标题处理
        View titleBar = findViewById(ResUtil.getResofR(this).getId("title_bar"));
        TextView tvTitle = (TextView) findViewById(ResUtil.getResofR(this).getId("textView1"));
        tvTitle.setText("服务评价");
        // 空白区域
        titleBar.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title bar drops any reply target and returns the input to the
                // default hint.
                isCommentSelected = false;
                listClickedComment = null;
                chatEditInput.setHint("发表您的意见吧");
            }
        }) ;
        // 设置后退按钮操作
        ImageButton backButton = (ImageButton) findViewById(ResUtil.getResofR(this).getId("back_ib"));
        // Builds the same result as onBackPressed: commentCount as a string when tracked, and
        // position when known.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if(commentCountInt >= 0 ){
                    intent.putExtra("commentCount","" + commentCountInt);
                }
                if(position >= 0){
                    intent.putExtra("position",position);
                }
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * 初始化下来的listview
     */
    private void initPull2RefreshListView() {

        commentPullView = (PullToRefreshListView) findViewById(ResUtil.getResofR(this).getId("pull_refresh_list"));

        // 初始化的数据基本显示在上面,设置下拉刷和上拉加载的功能
        commentPullView.setMode(Mode.BOTH);
        ListView lv = commentPullView.getRefreshableView();
        lv.setDivider(null);
        // 设置刷新新数据适配器
        commentListAdapter = new ServiceCommentListAdapter(this);
        commentPullView.setAdapter(commentListAdapter);
        // 去掉分隔线
        lv.setDivider(null);
        lv.setFadingEdgeLength(0);
        // 设置刷新列表项上下拉事件处理，上拉刷新，下来加载
        commentPullView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            // The list runs in BOTH mode. Pull-down reloads from offset 0, so the handler replaces
            // the whole list instead of merging into it.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                if (CommonUtil.isNetworkAvailable(ServiceCommentPullListActivity.this)) {
                    // Only the start (header) loading layout gets the time stamp label.
                    ILoadingLayout loadingLayout = refreshView.getLoadingLayoutProxy(true, false);
                    loadingLayout.setLastUpdatedLabel(DateUtil.now_MM_dd_HH_mm_ss());

                    // Reset before the request, because the handler decides between replacing and
                    // merging by checking commentIndex == 0.
                    commentIndex = 0;
                    makeArticleDetailCommentListRquest(articleId, UPDATE_COMMENT_LIST_MSG);
                } else {
                    Toast.makeText(ServiceCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps commentIndex, so the request asks for the page after the rows
                // already shown.
                if (CommonUtil.isNetworkAvailable(ServiceCommentPullListActivity.this)) {
                    makeArticleDetailCommentListRquest(articleId, UPDATE_COMMENT_LIST_MSG);
                } else {
                    Toast.makeText(ServiceCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
                }
            }
        });
    /**
     * 列表点击事件，展现处理评论框，判断当前删除还是回复自己评论发起的操作
     */
    commentPullView.setOnItemClickListener(new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position here is the row parameter and hides the activity's position field. Anything
            // that is not a ServiceCommentListItem, null included, is ignored.
            Object item = parent.getAdapter().getItem(position);

            if (item != null && item instanceof ServiceCommentListItem) {

                // Remembered as the target that the popup's delete or reply action works on.
                listClickedComment = (ServiceCommentListItem) item;
               //判断用户是否登录
                    UserModel userModel = AccountsDbAdapter.getInstance(ServiceCommentPullListActivity.this).getActiveAccount();
                    if (userModel != null) {
                        String selectUserId = "";

                        // A row wraps either a child reply or a root comment, and the author id is
                        // read from whichever one it holds.
                        if (listClickedComment.isChildItem()) {
                            selectUserId = listClickedComment.getCommentChild().getUserId();
                        } else {
                            selectUserId = listClickedComment.getComment().getUserId();
                        }

                        // 当前用户等于评论的评论者，显示删除
                        if (userModel.getmUserid().equals(selectUserId)) {
                            // Own comments get the delete action and others get the reply action.
                            // Label and listener are replaced on every tap because the popup is
                            // shared.
                            commentPopuoReplyDeleteTV.setText("删除");
                            commentPopuoReplyDeleteTV.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                        // Deleting needs confirmation, and the popup stays open
                                        // behind the dialog until the user confirms or cancels.
                                        DialogUtil.showAlertDialog(ServiceCommentPullListActivity.this,
                                                "删除的评论将在评论列表中消失，确定删除吗？", "确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Set before the dismiss below so the dismiss
                                                        // listener keeps listClickedComment for the
                                                        // handler's removeItem call.
                                                        isCommentSelected = true;
                                                        if (CommonUtil.isNetworkAvailable(ServiceCommentPullListActivity.this)) {
                                                            progressDialog = DialogUtil.showProgress(ServiceCommentPullListActivity.this, "删除中");
                                                            if (listClickedComment.isChildItem()) {
                                                                // Sends the id of the tapped row itself: the child
                                                                // reply's id, or the root comment's id.
                                                                makeDeleteCommentRquest(listClickedComment.getCommentChild().getId());
                                                            } else {
                                                                makeDeleteCommentRquest(listClickedComment.getComment().getId());
                                                            }
                                                            comentPopup.dismiss();
                                                        } else {
                                                            Toast.makeText(ServiceCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG)
                                                                    .show();
                                                        }

                                                    }
                                                }, "取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Cancelling the confirmation also closes the popup.
                                                        // With isCommentSelected false, the dismiss listener
                                                        // drops the target.
                                                        comentPopup.dismiss();
                                                    }
                                                });
                                }
                            });
                        } else {
                            commentPopuoReplyDeleteTV.setText("回复");
                            commentPopuoReplyDeleteTV.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 执行回复操作
                                    isCommentSelected = true;
                                    // isCommentSelected was set just before, so this dismiss keeps
                                    // the target that executSubRepleyChat reads next.
                                    comentPopup.dismiss();
                                    executSubRepleyChat();
                                }
                            });
                        }

                        // Dims the window and shows the popup at the bottom of the root view.
                        openCommentPopup();
                    } else {
                        // Without an active account the user is sent to login and no popup is
                        // shown.
                        Intent intent = new Intent(ServiceCommentPullListActivity.this, LoginActivity.class);
                        intent.putExtra("TO_LOGIN", true);
                        startActivity(intent);
                    }
                }
            }});
    }

    // 显示子回复
    private void executSubRepleyChat() {
        // Builds the reply hint from the target's nickname; a target nicknamed X gives "回复 X :".
        // listClickedComment must be non-null when this runs.
        String hint = "回复 ";
        if (listClickedComment.isChildItem()) {
            hint = hint + listClickedComment.getCommentChild().getNickname();
        } else {
            hint = hint + listClickedComment.getComment().getNickname();
        }
        hint = hint + " :";
        chatEditInput.setText("");
        chatEditInput.setHint(hint);
        chatEditInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until something hides it explicitly.
        imm.showSoftInput(chatEditInput, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Deletes by id and reports through DELETE_COMMENT_LIST_MSG. On success the id is attached to
     * the message, but the handler removes listClickedComment and does not look at that id. A
     * non-OK status, a null body or any other rtnCode counts as failure.
     */
    private void makeDeleteCommentRquest(final String commentId) {
        serviceAgent.deleteVoiceInfoArticlComment(new AgentCallback() {

            @Override
            public void onObjectReceived(int status, JSONObject jsonObj) {

                if (status == ServerAgentStatus.CODE_OK && jsonObj != null) {
                    // Success requires head.rtnCode to match the literal compared here, ignoring
                    // case.
                    if (jsonObj.optJSONObject("head").optString("rtnCode").equalsIgnoreCase("000000")) {



                        sendResultMessage(DELETE_COMMENT_LIST_MSG, true,commentId);

                    } else {
                        sendResultMessage(DELETE_COMMENT_LIST_MSG, false, null);
                    }
                } else {
                    sendResultMessage(DELETE_COMMENT_LIST_MSG, false, null);
                }
            }
        }, commentId);
    }

    /**
     * 初始化提交评论输入栏控件
     */
    private void initChatInputBar() {
        // Edit表情输入框与表情面板处理
        faceRelativeLayout = (FaceRelativeLayout) this.findViewById(ResUtil.getResofR(this).getId("chat_input_layout"));
        tvDelevertop = (TextView) this.findViewById(ResUtil.getResofR(this).getId("view1"));
        chatBunSend = (TextView) this.findViewById(ResUtil.getResofR(this).getId("chat_btn_send"));
        // From here on, onTextChanged and onResume keep the send button's clickability and
        // background in line with whether the input holds text.
        chatBunSend.setClickable(false);
        chatEditInput = (EditText) this.findViewById(ResUtil.getResofR(this).getId("chat_edit_input"));
        chatEditInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole current text rather than the changed span, so pastes and
                // deletions are counted the same way.
                CharSequence content = chatEditInput.getText();
                int num = content.length();// 当前字数
                if (num > 0) {
                    chatBunSend.setClickable(true);
                    chatBunSend.setBackgroundResource(ResUtil.getResofR(ServiceCommentPullListActivity.this).getDrawable("btn_login"));
                } else {
                    chatBunSend.setClickable(false);
                    chatBunSend.setBackgroundResource(ResUtil.getResofR(ServiceCommentPullListActivity.this).getDrawable("btn_login_disable"));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        chatEditInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            /**
             * 监听表情输入框 焦点变化
             */
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the input gains focus the emoji panel closes and the keyboard is toggled,
                // so only one of the two is shown.
                if (hasFocus) {
                    // 隐藏表情选择框
                    faceRelativeLayout.hideFaceView();
                    InputMethodManager imm = (InputMethodManager) chatEditInput.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        chatBunSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // 隐藏虚拟键盘
                UIUtil.hideSoftInput(ServiceCommentPullListActivity.this, chatEditInput);
                // Length checks use the text after filterEmoji. For example, 1001 plain characters
                // are rejected as too long, and input made only of emoji filters to empty and is
                // rejected as blank.
                String src = chatEditInput.getText().toString();

                String text = CommonUtil.filterEmoji(src);
                int len = text.length();// 实际的字数
                if (len > 1000) {
                    Toast.makeText(ServiceCommentPullListActivity.this, "您最多可输入1000字", Toast.LENGTH_SHORT).show();
                } else if (src.length() > 0 && len == 0) {
                    Toast.makeText(ServiceCommentPullListActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Stored before the asynchronous ticket step so that makeCommitComentRequest
                    // sends this text.
                    chat_context = text;

                    if (CommonUtil.isNetworkAvailable(ServiceCommentPullListActivity.this) ) {
                        // 判断用户是否登录
                        UserModel userModel = AccountsDbAdapter.getInstance(ServiceCommentPullListActivity.this).getActiveAccount();
                        if (userModel != null) {
                            // refreshToken may finish later. The flag and hint are reset now, but
                            // listClickedComment stays set, so a reply still goes to that target.
                            refreshToken();
                            isCommentSelected = false;
                            chatEditInput.setHint("发表您的意见吧");
                        } else {
                            Intent intent = new Intent(ServiceCommentPullListActivity.this, LoginActivity.class);
                            intent.putExtra("TO_LOGIN", true);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(ServiceCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * The TextWatcher fires only on edits, so the send button state is worked out again here for
     * text kept across a pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        CharSequence content = chatEditInput.getText();
        int num = content.length();// 当前字数
        if (num > 0) {
            chatBunSend.setClickable(true);
            chatBunSend.setBackgroundResource(ResUtil.getResofR(ServiceCommentPullListActivity.this).getDrawable("btn_login"));
        } else {
            chatBunSend.setClickable(false);
            chatBunSend.setBackgroundResource(ResUtil.getResofR(ServiceCommentPullListActivity.this).getDrawable("btn_login_disable"));
        }

    }

    /**
     * Halves the window alpha to dim the screen, and onDismiss sets it back to 1. Touches outside
     * the popup dismiss it.
     */
    private void openCommentPopup() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        comentPopup.setOutsideTouchable(true);
        comentPopup.showAtLocation(detailRoorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Asks for one page starting at commentIndex with PAGE_SIZE rows; the last three arguments are
     * passed as they stand, and 2147483647 is Integer.MAX_VALUE. The what code comes back
     * unchanged so the handler picks its branch. Any parsed list counts as success, even an empty
     * one; a null result, a parse error, a non-OK status or another rtnCode counts as failure.
     */
    private void makeArticleDetailCommentListRquest(String articleId, final int what) {

        serviceAgent.getVoiceInfoArticlCommentList(new AgentCallback() {

            @Override
            public void onObjectReceived(int status, JSONObject jsonObj) {
                if (status == ServerAgentStatus.CODE_OK && jsonObj != null) {
                    if (jsonObj.optJSONObject("head").optString("rtnCode").equalsIgnoreCase("000000")) {
                        String body = jsonObj.optString("body");
                        try {
                            // The body is a JSON array string mapped through TypeToken. Gson
                            // returns null for an empty or "null" body, and that case is sent as a
                            // failure.
                            List<ServiceCommentResponse> vbs = gson.fromJson(body,
                                    new TypeToken<List<ServiceCommentResponse>>() {
                                    }.getType());
                            if(vbs != null){
                                sendResultMessage(what, true, vbs);
                            }else{
                                sendResultMessage(what, false, null);
                            }

                        } catch (Exception e) {
                            sendResultMessage(what, false, null);
                            e.printStackTrace();
                        }
                    } else {
                        sendResultMessage(what, false, null);
                    }

                } else {
                    sendResultMessage(what, false, null);
                }
            }
        }, articleId, "" + commentIndex, "" + PAGE_SIZE, "0", "2147483647", "1");
    }


    /**
     * Wraps a result in a handler Message so the UI work runs on the handler's thread. A null
     * isSuccess adds no data bundle, and handleMessage then reads isSuccess as false.
     */
    private void sendResultMessage(int what, Boolean isSuccess, Object object) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = object;
        if (isSuccess != null) {
            Bundle b = new Bundle();
            b.putBoolean("isSuccess", isSuccess);
            msg.setData(b);
        }
        handler.sendMessage(msg);
    }

    /**
     * Created by the no-argument constructor while the activity is being constructed, so it is
     * bound to the main looper. Every list, panel and dialog change runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_COMMENT_LIST_MSG:
                    // A first page (commentIndex 0) replaces the list and tries to resolve
                    // selectedComment. Later pages are merged by addComment2FormVoListAndRemove,
                    // and a false result from it is shown as no more comments.
                    if (msg.getData().getBoolean("isSuccess", false)) {
                        if (msg.obj != null) {
                            List<ServiceCommentResponse> comentFormList = (List<ServiceCommentResponse>) (msg.obj);
                            if (comentFormList.size() > 0) {
                                if(commentIndex == 0){
                                    commentListAdapter.setComment2FormVoList(comentFormList);
                                    // When the caller's comment is in this page it becomes the
                                    // reply target. When it is not, it is appended first so it can
                                    // still be replied to.
                                    listClickedComment = commentListAdapter.findItemByComment(selectedComment);
                                    if(listClickedComment != null){
                                        executSubRepleyChat();
                                    }else{
                                        if(selectedComment != null){
                                            commentListAdapter.addComment2FormVo(selectedComment);
                                            commentListAdapter.notifyDataSetChanged();
                                            listClickedComment = commentListAdapter.findItemByComment(selectedComment);
                                            executSubRepleyChat();
                                        }
                                    }
                                    commentListAdapter.notifyDataSetChanged();
                                }else{
                                    boolean isUpdate = commentListAdapter.addComment2FormVoListAndRemove(comentFormList);
                                    if(isUpdate){
                                        commentListAdapter.notifyDataSetChanged();
                                    }else{
                                        Toast.makeText(ServiceCommentPullListActivity.this, "没有更多的评论了", Toast.LENGTH_LONG).show();
                                    }
                                }
                                // Moves the offset by the rows received, on both the replace path
                                // and the merge path: 20 after a full first page.
                                commentIndex += comentFormList.size();
                            } else { // 无数据
                                // An empty first page shows the empty panel. An empty later page
                                // hides the panel and reports that the end has been reached.
                                if(commentIndex == 0){
                                    no_more_data_panel.setVisibility(View.VISIBLE);
                                }else{
                                    no_more_data_panel.setVisibility(View.INVISIBLE);
                                    Toast.makeText(ServiceCommentPullListActivity.this, "没有更多的评论了", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(ServiceCommentPullListActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ServiceCommentPullListActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
                    }

                    // Ends the pull animation on every outcome of this branch.
                    commentPullView.onRefreshComplete();
                break;
            case DELETE_COMMENT_LIST_MSG:
                    // Closes the popup and the progress dialog first. On success the row held in
                    // listClickedComment is removed, the panel shows whether any rows remain, and
                    // the count falls when tracked. The target and flag are cleared in every case.
                    comentPopup.dismiss();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (msg.getData().getBoolean("isSuccess", false)) {
                        if(commentListAdapter.removeItem(listClickedComment)){
                            commentListAdapter.notifyDataSetChanged();
                            List<ServiceCommentResponse> comentFormList = commentListAdapter.getComment2FormVoList();
                            if (comentFormList.size() > 0) {
                                no_more_data_panel.setVisibility(View.INVISIBLE);
                            }else{
                                no_more_data_panel.setVisibility(View.VISIBLE);
                            }

                        }
                     if(commentCountInt >= 0) {
                            commentCountInt--;
                     }
                    } else {
                        Toast.makeText(ServiceCommentPullListActivity.this, "评论删除失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }

                    commentPullView.onRefreshComplete();

                  isCommentSelected = false;
                    listClickedComment = null;
                break;
            case COMMIT_COMMENT_LIST_MSG:
                    // On success the input is reset, the returned item goes to the top of the list
                    // and the count rises when tracked. selectedComment is cleared on both success
                    // and failure.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (msg.getData().getBoolean("isSuccess", false)) {

                        no_more_data_panel.setVisibility(View.INVISIBLE);
                        chatEditInput.setText("");
                        chatEditInput.setHint("发表您的意见吧");
                        isCommentSelected = false;
                        listClickedComment = null;
                        // msg.obj is the item built in makeCommitComentRequest, now holding the id
                        // from the server.
                        ServiceCommentListItem commitForm = (ServiceCommentListItem) (msg.obj);
                        if (commentListAdapter.addCommitItemFirst(commitForm)) {
                            commentListAdapter.notifyDataSetChanged();
                        }

                        // 隐藏表情面板
                        hidenFaceLayout();

                        if (commentCountInt >= 0) {
                            commentCountInt++;
                        }
                    } else {
                        Toast.makeText(ServiceCommentPullListActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }

                    commentPullView.onRefreshComplete();
                    selectedComment = null;
                break;
            }
        }
    };

    /**
     * Back first closes an open emoji panel. Only when hideFaceView returns false is the result
     * set and the activity finished.
     */
    @Override
    public void onBackPressed() {
        if (!faceRelativeLayout.hideFaceView()) {
            Intent intent = new Intent();
            if(commentCountInt >= 0 ){
                intent.putExtra("commentCount","" + commentCountInt);
            }
            if(position >= 0){
                intent.putExtra("position",position);
            }
            setResult(RESULT_OK,intent);
            finish();

        }
    }



    /**
     * 当检测到用户的触屏事件时，判断触屏点是否在输入框或表情面板的范围内
     *
     * @return 如果为true,为非触点范围内，隐藏表情面板
     * 如果为false,表示触摸范围在输入框内，继续响应事件
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        // Only a focused EditText can lead to hiding input, and taps strictly inside
        // faceRelativeLayout's window rectangle keep it. For example, a layout at (0, 1500) sized
        // 1080x420 covers y 1500 to 1920, so a tap at y 1600 returns false and one at y 1200
        // returns true.
        boolean isInFaceRect = false; // 是否点击了表情面板
        // 输入框隐藏：触屏事件不在表情面板+输入框范围

        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            faceRelativeLayout.getLocationInWindow(l);

            // 表情面板边界判断
            int left = l[0];
            int top = l[1];
            int bottom = top + faceRelativeLayout.getHeight();
            int right = left + faceRelativeLayout.getWidth();

            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击位置如果是表情面板
                isInFaceRect = true;
            }

            return !isInFaceRect;
        }
        // 如果焦点不是输入框
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is checked, so a gesture is judged by where it starts.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                //隐藏表情键盘
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

                boolean isOpen = imm.isActive(); // isOpen若返回true，则表示输入法打开
                // 隐藏当前键盘
                if(isOpen){
                    // After the keyboard is hidden the down event is consumed, so the tapped view
                    // gets no click from it. Focus moves to tvDelevertop, so later taps skip this
                    // branch because the focused view is no longer an EditText.
                    HideSoftInput(v.getWindowToken());
                    chatEditInput.setHint("发表您的意见吧");
                    tvDelevertop.requestFocus();
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /** 隐藏虚拟键盘 */
    private void HideSoftInput(IBinder token) {
        // A null token, as when no view has focus, does nothing.
        if (token != null) {
            InputMethodManager manger = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            manger.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Gates the commit on the stored access ticket, and an empty ticket sends nothing. When
     * isTicketOutOfTime returns false, the ticket is renewed first and the commit runs from
     * onSuccess; when it returns true, the commit runs at once.
     */
    private void refreshToken() {
        String accessTicket = SpUtils.getStringToSp(this,"current_access_ticket");


        if (!accessTicket.isEmpty()) {//刷新accessTicket
            if (!AccessTicketProxy.getInstance(this).isTicketOutOfTime()) {

                AccessTicketProxy.getInstance(this).reGetaccessTicket(accessTicket,
                        new AccessTicketProxy.reGetaccessTicketCallback() {
                            @Override
                            public void onSuccess(String accessTicket) {
                                makeCommitComentRequest();
                            }

                            @Override
                            public void onFailed(int code) {

                            }

                            @Override
                            public void onFailed(String code) {
                                // For this one code the active account is marked inactive, the
                                // stored ticket is removed and login opens. No other failure code
                                // makes a commit.
                                if (code.equalsIgnoreCase("900902")) {
                                    UserModel activateModel = AccountsDbAdapter.getInstance(ServiceCommentPullListActivity.this).getActiveAccount();
                                    if (activateModel != null) {
                                        mAccount = activateModel.getmUserid();
                                        AccountsDbAdapter.getInstance(ServiceCommentPullListActivity.this).setUserActiveStatus(mAccount, false);
                                    }
                                    SpUtils.remove(getApplicationContext(), "current_access_ticket");

                                    Intent intent = new Intent(ServiceCommentPullListActivity.this, LoginActivity.class);
                                    intent.putExtra("TO_LOGIN", true);
                                    startActivity(intent);

                                }
                            }
                        });
            } else {
                makeCommitComentRequest();
            }
        }
    }

    /**
     * 提交用户反馈意见
     */
    private void makeCommitComentRequest() {
        // Needs an active account, which the send handler has already checked. Builds the request
        // params and a list item that stands for the new comment until the server answers; the
        // params go with the stored ticket.
        String accessTicket = SpUtils.getStringToSp(this,"current_access_ticket");
                // The target as it is when the commit runs; null means a new top-level comment.
                ServiceCommentListItem replyComment = listClickedComment;

                UserModel userModel = AccountsDbAdapter.getInstance(this).getActiveAccount();
                String nickName = userModel.getmNickname();
                String userId = userModel.getmUserid();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("content", chat_context);
                params.put("serviceId", articleId);
                params.put("nickname", nickName);
                // A top-level comment uses parentId "0", level "1" and an empty recipient, and a
                // new root form wrapped in a fresh item stands for it.
                if (replyComment == null) {
                    params.put("parentId", "0");
                    params.put("toUserId", "");
                    params.put("toNickname", "");
                    params.put("level", "1");

                    ServiceCommentResponse commentForm = new ServiceCommentResponse();
                    commentForm.setTemp(true);
                    commentForm.setArticleId(articleId);
                    commentForm.setContent(chat_context);
                    commentForm.setCreateTime(DateUtil.dateToStr_yyyy_MM_dd_HH_mm_ss(new Date()));
                    commentForm.setNickname(nickName);
                    commentForm.setUserId(userId);
                    replyComment = new ServiceCommentListItem();
                    replyComment.setCommitRoot(commentForm);
                } else {
                    // Both reply kinds use level "2" and address the target's user and nickname.
                    // The parent differs: a child target gives its getRepleyParentsId, and a root
                    // target gives its own id.
                    if (replyComment.isChildItem()) {
                        String toUserId = replyComment.getCommentChild().getUserId();
                        String toName = replyComment.getCommentChild().getNickname();
                        params.put("parentId", replyComment.getRepleyParentsId());
                        params.put("toUserId", toUserId);
                        params.put("toNickname", toName);
                        params.put("level", "2");

                        ServiceCommentChild childForm = new ServiceCommentChild();
                        childForm.setServiceId(articleId);
                        childForm.setUserId(userId);
                        childForm.setNickname(nickName);
                        childForm.setContent(chat_context);
                        childForm.setCreateTime(DateUtil.dateToStr_yyyy_MM_dd_HH_mm_ss(new Date()));
                        childForm.setToUserId(toUserId);
                        childForm.setToNickname(toName);
                        childForm.setLevel("2");

                        // The child form is stored on the tapped item itself, and that item is
                        // then handed to the commit callback.
                        replyComment.setCommitChild(childForm);
                    } else {
                        String toUserId = replyComment.getComment().getUserId();
                        String toName = replyComment.getComment().getNickname();
                        params.put("parentId", replyComment.getComment().getId());
                        params.put("toUserId", toUserId);
                        params.put("toNickname", toName);
                        params.put("level", "2");

                        ServiceCommentChild childForm = new ServiceCommentChild();
                        childForm.setServiceId(articleId);
                        childForm.setUserId(userId);
                        childForm.setNickname(nickName);
                        childForm.setContent(chat_context);
                        childForm.setCreateTime(DateUtil.dateToStr_yyyy_MM_dd_HH_mm_ss(new Date()));
                        childForm.setToUserId(toUserId);
                        childForm.setToNickname(toName);
                        childForm.setLevel("2");

                        replyComment.setCommitChild(childForm);
                    }
                }
                // cityCode is always the stored city selection. v_code uses that selection only
                // when the configured city is not DEFAULT, and uses the fixed literal otherwise.
                String citycode = SpUtils.getStringToSp(this,"selected_city_code");
                String vCode = "000000";
                if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT) {
                    vCode = citycode;
                }

                params.put("cityCode", citycode);
                params.put("v_code", vCode);

                // The callback keeps the item so the server id can be filled in. The progress
                // dialog opens just before sending and closes in the commit branch of the handler.
                AgentCallback cb = new ServiceCommitCommentCallback(replyComment);
                progressDialog = DialogUtil.showProgress(ServiceCommentPullListActivity.this, "提交中");
                serviceAgent.commitVoiceInfoArticlComment(cb, params, accessTicket);

    }

    /**
     * Commit callback tied to one item. On success it parses the body into
     * ServiceCommitCommentResult, writes the returned comment id into the root form when one is
     * set and into the child form otherwise, and passes the item to the handler. Any other outcome
     * reports failure.
     */
    private class ServiceCommitCommentCallback implements AgentCallback {
        private ServiceCommentListItem commentForm = null;

        public ServiceCommitCommentCallback(ServiceCommentListItem commentForm) {
            this.commentForm = commentForm;
        }

        @Override
        public void onObjectReceived(int status, JSONObject jsonObj) {
            if (status == ServerAgentStatus.CODE_OK && jsonObj != null) {
                if (jsonObj.optJSONObject("head").optString("rtnCode").equalsIgnoreCase("000000")) {

                    String body = jsonObj.optString("body");
                    try {
                        // If Gson maps the body to null, getCommentId throws, and the catch below
                        // turns that into a failure message.
                        ServiceCommitCommentResult commitCommentResult = gson.fromJson(body,
                                ServiceCommitCommentResult.class);
                        ServiceCommentResponse commitComment = commentForm.getCommitRoot();
                        if (commitComment != null) {
                            commitComment.setId(commitCommentResult.getCommentId());
                        } else {
                            ServiceCommentChild commitChild = commentForm.getCommitChild();
                            if (commitChild != null) {
                                commitChild.setId(commitCommentResult.getCommentId());
                            }
                        }
                        sendResultMessage(COMMIT_COMMENT_LIST_MSG, true, commentForm);
                    } catch (Exception e) {
                        sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
                        e.printStackTrace();
                    }
                } else {
                    sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
                }
            } else {
                sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
            }
        }
    }
}
