/*
 * Shows a pull-to-refresh list of one article's comments, loaded page by page, and lets the
 * signed-in user post a top-level comment, reply to a top-level or nested comment, or delete their
 * own comment. Network callbacks never touch views directly: they call sendResultMessage, which
 * posts a what code and an isSuccess flag to the handler, and the handler updates the list,
 * counters and input state. listClickedComment and isCommentSelected are shared by item taps,
 * popup dismissal, sending and the handler, and a non-null listClickedComment turns the next send
 * into a reply to that item. commentCountInt is adjusted on each successful post or delete and is
 * returned to the caller, together with position, when the screen is closed.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smw.business.voice.vo.Comment2FormVo;
import com.zalneno.smw.business.voice.vo.CommentChild;
import com.zalneno.smw.business.voice.vo.CommentListItem;
import com.zalneno.smw.business.voice.vo.CommentUser;
import com.zalneno.smw.business.voice.vo.CommitCommentResult;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.VoiceInformationAgent;
import com.zalneno.smw.ui.adapter.VoiceInfoArticleCommentListAdapter;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 文章评论列表：支持对文章发表评论、回复一级评论、回复二级评论三种方式，
 * 自己的评论可删除。
 */
public class VoiceInfoArticleCommentPullListActivity extends Activity {
	//通过msg消息与UI交互
	private static final int UPDATE_COMMENT_LIST_MSG = 0; // 获取评论列表
	private static final int DELETE_COMMENT_LIST_MSG = 1; // 删除评论
	private static final int COMMIT_COMMENT_LIST_MSG = 2; // 发布评论
	
	/**
	 * Sent with commentIndex as the page size for every list request.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Point code passed to PointProxy.productPoint after a successful post.
	 */
	private static final String COMMIT_COMMENT = "APP0000000001001"; //产品积分埋点
	
	/**
	 * chat_context keeps the emoji-filtered text from the send click so that
	 * makeCommitComentRequest can read it after the asynchronous ticket check; mAccount is set
	 * only when the ticket is rejected.
	 */
	private String mAccount, chat_context;
	private View detailRoorView = null;
	/**
	 * Taken from the intent; the first page load locates or appends it and opens a reply to it,
	 * and every commit result clears it.
	 */
	private Comment2FormVo selectedComment = null;//用于当新选中的文章，没有评论数据时，初始化第一个评论，以选中的为主
	
	private PopupWindow comentPopup = null;
	private String articleId = null;
	private int commentCountInt = -1;//评论数，返回文章列表时带回；未知时为-1
	private TextView commentPopuoReplyDeleteTV = null;
	/**
	 * Number of comments loaded so far, used as the request offset; when it is 0, the next list
	 * response replaces the list instead of merging into it.
	 */
	private int commentIndex = 0;
	private TextView chatBunSend = null;
	private TextView tvDelevertop = null;
	private EditText chatEditInput = null;
	private PullToRefreshListView commentPullView = null;
	private VoiceInfoArticleCommentListAdapter commentListAdapter = null;
	private FaceRelativeLayout faceRelativeLayout = null;
	/**
	 * Row position from the intent, echoed back to the caller only when it is 0 or more.
	 */
	private int position = -1;
	private LinearLayout no_more_data_panel;
	
	/**
	 * A null value means the next send posts a top-level comment to the article.
	 */
	private CommentListItem listClickedComment = null;//用于判断评论回复的是一级，还是二级（根据其中属性值，区分二级数据，和一级数据）
	/**
	 * Set to true just before the popup is dismissed for a chosen reply or delete, so onDismiss
	 * keeps listClickedComment; onDismiss then resets it to false.
	 */
	private boolean isCommentSelected = false;

	private VoiceInformationAgent voiceInformationAgent = new VoiceInformationAgent();
	private Gson gson = new Gson();
	/**
	 * Shared by delete and commit; the handler dismisses it when the matching result arrives.
	 */
	private Dialog progressDialog = null;//等待框
	
	
	/**
	 * 隐藏底部所有表情布局，或键盘
	 */
	private void hidenFaceLayout() {
		// Clearing the text also fires the TextWatcher, which disables and greys out the send
		// button.
		chatEditInput.setText("");
		faceRelativeLayout.hideFaceView();
		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(chatEditInput.getWindowToken(), 0);
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader.getInstance().stop();
		// Layouts, ids and drawables are looked up by name through ResUtil rather than through
		// generated constants.
		setContentView(ResUtil.getResofR(this).getLayout("voice_information_comment_pull2fresh_layout"));
		detailRoorView = findViewById(ResUtil.getResofR(this).getId("detail_root_view"));
		no_more_data_panel = (LinearLayout) findViewById(ResUtil.getResofR(this).getId("no_more_data_panel"));
		articleId = getIntent().getStringExtra("articleId");
		position = getIntent().getIntExtra("position", -1);
		// The count arrives as a string; a missing value (parseInt(null) throws
		// NumberFormatException) or a non-numeric one leaves -1, which turns off count updates and
		// the returned extra.
		String commentCountStr = getIntent().getStringExtra("commentCount");
		try {
			commentCountInt = Integer.parseInt(commentCountStr);
		} catch(Exception e) {
			commentCountInt = -1;
			e.printStackTrace();
		}
		
		selectedComment = (Comment2FormVo) getIntent().getSerializableExtra("selectedComment");
		
		// Without an article id the screen finishes at once; the input bar is built first so
		// chatEditInput exists for the listeners that the later init methods install.
		if(articleId != null){

			initChatInputBar();
			initPull2RefreshListView();
			initTitleBar();
			initCommentPopupWindow();
			if (CommonUtil.isNetworkAvailable(this)) {// 联网查询评论列表
				// First page: commentIndex is still 0, and msg 0 routes the result to
				// UPDATE_COMMENT_LIST_MSG.
				makeArticleDetailCommentListRquest(articleId, 0);
			} else {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
			}
		} else {
			super.finish();
		}
	}
	

	/**
	 * Builds the reply/delete popup once; each item tap rewrites the text and click listener of
	 * its single action TextView.
	 */
	private void initCommentPopupWindow() {
		View comentPopupRoot = getLayoutInflater().inflate(ResUtil.getResofR(this).getLayout("voice_information_detail_comment_popup"), null);
		commentPopuoReplyDeleteTV = (TextView) comentPopupRoot.findViewById(ResUtil.getResofR(this).getId("reply_delete_tv"));
		TextView canselTv = (TextView) comentPopupRoot.findViewById(ResUtil.getResofR(this).getId("cansel_tv"));
		canselTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves the flag false, so onDismiss also drops the selection and restores
				// the default hint.
				isCommentSelected = false;
				listClickedComment = null;
				comentPopup.dismiss();
			}
		});
		comentPopup = new PopupWindow(comentPopupRoot, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// PaintDrawable(0) gives the popup a fully transparent background.
		comentPopup.setBackgroundDrawable(new PaintDrawable(0));
		
		comentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (comentPopup != null) {
					//弹出PopupWindow（窗口变半透明）------ 推出PopupWindow(窗口变正常)
					WindowManager.LayoutParams params = getWindow().getAttributes();
					// Undoes the 0.5 dimming applied in openCommentPopup.
					params.alpha = 1f;
					getWindow().setAttributes(params);
					// The popup closes before the chosen reply or delete runs, so this flag
					// separates that case from a cancel or outside tap and keeps
					// listClickedComment for executSubRepleyChat or the delete handler.
					if(isCommentSelected) {//客户选择主动 回复或删除评论按钮，需要消除背景，等待服务端反馈
						isCommentSelected = false;
					} else {
						listClickedComment = null;
						chatEditInput.setHint("发表您的意见吧");
					}
					
				}
			}
		});
	}
	
	private void initTitleBar() {
		// 点击标题栏取消回复状态
		View titleBar = findViewById(ResUtil.getResofR(this).getId("title_bar"));
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCommentSelected = false;
				listClickedComment = null;
				chatEditInput.setHint("发表您的意见吧");
			}
		});
		ImageButton backButton = (ImageButton)findViewById(ResUtil.getResofR(this).getId("back_ib"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Builds the same result as onBackPressed, adding each extra only when its value
				// is known.
				if(commentCountInt >= 0) {
					intent.putExtra("commentCount", "" + commentCountInt);
				}
				if(position >= 0) {
					intent.putExtra("position", position);
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void initPull2RefreshListView() {
		
		commentPullView = (PullToRefreshListView) findViewById(ResUtil.getResofR(this).getId("pull_refresh_list"));
		
		// BOTH enables pull-down to reload from the start and pull-up to load more.
		commentPullView.setMode(PullToRefreshBase.Mode.BOTH);

		// 文章评论列表
		ListView lv = commentPullView.getRefreshableView();
		//删除分割线
		lv.setDivider(null);
		commentListAdapter = new VoiceInfoArticleCommentListAdapter(this);
		commentPullView.setAdapter(commentListAdapter);
		//删除分割线
		lv.setDivider(null);
		lv.setFadingEdgeLength(0);
		commentPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (CommonUtil.isNetworkAvailable(VoiceInfoArticleCommentPullListActivity.this)) {
					ILoadingLayout loadingLayout = refreshView.getLoadingLayoutProxy(true, false);
					loadingLayout.setLastUpdatedLabel(DateUtil.now_MM_dd_HH_mm_ss());
					// Resetting the offset makes the handler replace the whole list with the
					// response.
					commentIndex = 0;
					makeArticleDetailCommentListRquest(articleId, 0);
				} else {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (CommonUtil.isNetworkAvailable(VoiceInfoArticleCommentPullListActivity.this)) {
					// commentIndex is not reset here, so the request asks for the page after the
					// ones already loaded and the handler merges it in.
					makeArticleDetailCommentListRquest(articleId, 0);
				} else {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
				}
			}
		});

		commentPullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the parent's adapter, which accounts for any header
				// rows the list adds; taps on anything that is not a CommentListItem are ignored.
				Object item = parent.getAdapter().getItem(position);
				if(item != null && item instanceof CommentListItem) {
					listClickedComment = (CommentListItem) item;
					// With no active account the user is sent to login and no popup opens.
					UserModel userModel = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentPullListActivity.this).getActiveAccount();
					if(userModel != null) {
						String selectUserId = null;
						// For a nested item the owner is the child's comment user; for a top-level
						// item it is the comment's own user id.
						if(listClickedComment.isChildItem()) {//二级评论
							selectUserId = listClickedComment.getCommentChild().getCommentUser().getUserId();
						} else {
							selectUserId =	listClickedComment.getComment().getUserId();
						}
						
						// The user's own comment gets a delete action behind a confirmation
						// dialog; anyone else's comment gets a reply action.
						if(userModel.getmUserid().equals(selectUserId)){//我的评论
							commentPopuoReplyDeleteTV.setText("删除");
							commentPopuoReplyDeleteTV.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtil.showAlertDialog(VoiceInfoArticleCommentPullListActivity.this, "删除的评论将在评论列表中消失，确定删除吗？","确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Set before the popup is dismissed so onDismiss keeps
											// listClickedComment for the handler to remove.
											isCommentSelected = true;
											if (CommonUtil.isNetworkAvailable(VoiceInfoArticleCommentPullListActivity.this)) {
												progressDialog = DialogUtil.showProgress(VoiceInfoArticleCommentPullListActivity.this, "删除中");
												if(listClickedComment.isChildItem()) {
													// A nested item is deleted by its child id, a
													// top-level item by its comment id.
													makeDeleteCommentRquest(listClickedComment.getCommentChild().getId());
												} else {
													makeDeleteCommentRquest(listClickedComment.getComment().getId());
												}
												// 关闭弹窗
												comentPopup.dismiss();
											} else {
												Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
											}
										}}, "取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
												// 关闭弹窗
												comentPopup.dismiss();
										}
									});
								}
							});
						} else {
							commentPopuoReplyDeleteTV.setText("回复");
							commentPopuoReplyDeleteTV.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Set before dismissing so the selection survives for
									// executSubRepleyChat, which reads it.
									isCommentSelected = true;
									// 关闭弹窗
									comentPopup.dismiss();
									executSubRepleyChat();
								}
							});
						}
						// Shown only after the action text and listener have been set for this
						// item.
						openCommentPopup();
					} else {
						Intent intent = new Intent(VoiceInfoArticleCommentPullListActivity.this,LoginActivity.class);
						intent.putExtra("TO_LOGIN", true);
						startActivity(intent);
					}
				}
			}
		});
	}
	/**
	 * 执行评论回复，改变输入框hint值并弹出键盘
	 */
	private void executSubRepleyChat() {
		// Builds the hint from the target's nickname; a nickname N gives "回复 N :".
		String hint = "回复 ";
		if(listClickedComment.isChildItem()) {//二级评论
			hint += listClickedComment.getCommentChild().getCommentUser().getNickname();
		} else {//一级评论
			hint += listClickedComment.getComment().getNickname();
		}
		hint += " :";
		chatEditInput.setText("");
		chatEditInput.setHint(hint);
		chatEditInput.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(chatEditInput, 2);
	}

	/**
	 * 点击弹出菜单框删除评论
	 * 调服务端删除评论接口
	 * @param commentId
	 */
	private void makeDeleteCommentRquest(final String commentId) {
		// The result counts as success only when the status is OK, the head rtnCode matches the
		// fixed code case-insensitively and the body equals "success" ignoring case; only success
		// carries commentId as the message object.
		BaseAgent.AgentCallback cb = new BaseAgent.AgentCallback() {
			
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if(status==ServerAgentStatus.CODE_OK&&jsonObj!=null){
					JSONObject head = jsonObj.optJSONObject("head");

					if(head.optString("rtnCode").equalsIgnoreCase("000000")){											
						String body = jsonObj.optString("body");
						try {
							if("success".equalsIgnoreCase(body)) {
								sendResultMessage(DELETE_COMMENT_LIST_MSG, true, commentId);
							} else {
								sendResultMessage(DELETE_COMMENT_LIST_MSG, false, null);
							}
						} catch (Exception e) {
							sendResultMessage(DELETE_COMMENT_LIST_MSG, false, null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(DELETE_COMMENT_LIST_MSG, false, null);
					}
				} else {
					sendResultMessage(DELETE_COMMENT_LIST_MSG, false, null);
				}
			}
		};
		voiceInformationAgent.deleteVoiceInfoArticlComment(cb, commentId);
	}

	private void initChatInputBar() {
		// 评论输入框
		faceRelativeLayout = (FaceRelativeLayout) findViewById(ResUtil.getResofR(this).getId("chat_input_layout"));
		tvDelevertop = (TextView) findViewById(ResUtil.getResofR(this).getId("view1"));
		chatBunSend = (TextView) findViewById(ResUtil.getResofR(this).getId("chat_btn_send"));
		// The send button starts unclickable; the TextWatcher and onResume toggle it based on the
		// text length.
		chatBunSend.setClickable(false);

		chatEditInput = (EditText) findViewById(ResUtil.getResofR(this).getId("chat_edit_input"));
		
		// 根据获取文本框信息，改变发布按钮的状态
		chatEditInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field rather than the changed range; any length above 0 enables
				// sending.
				CharSequence content = chatEditInput.getText();
				int num = content.length();
				if (num > 0) {
					chatBunSend.setClickable(true);
					chatBunSend.setBackgroundResource(ResUtil.getResofR(VoiceInfoArticleCommentPullListActivity.this).getDrawable("btn_login"));
				} else {
					chatBunSend.setClickable(false);
					chatBunSend.setBackgroundResource(ResUtil.getResofR(VoiceInfoArticleCommentPullListActivity.this).getDrawable("btn_login_disable"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		chatEditInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus closes the emoji panel and toggles the soft keyboard.
				if (hasFocus) {
					faceRelativeLayout.hideFaceView();
					InputMethodManager inputManager = (InputMethodManager) chatEditInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// 发送评论按钮监听
		chatBunSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.hideSoftInput(VoiceInfoArticleCommentPullListActivity.this, chatEditInput);
				String source = chatEditInput.getText().toString();
				// Emojis are stripped before the limit check: 1001 filtered characters are
				// rejected, while input made only of emojis filters to 0 and shows the
				// empty-content toast.
				String content = CommonUtil.filterEmoji(source);
				int numOfChar = content.length();
				// 判断输入内容长度
				if(numOfChar > 1000) {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "您最多可输入1000字", Toast.LENGTH_SHORT).show();
				} else if(source.length() > 0 && numOfChar == 0){
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// An empty source skips both checks and is accepted here as an empty string.
					chat_context = content;
					if (CommonUtil.isNetworkAvailable(VoiceInfoArticleCommentPullListActivity.this)) {
						UserModel userModel = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentPullListActivity.this).getActiveAccount();
						if(userModel != null) {
							//检测ticket 
							refreshToken();
							// Only the hint is reset here; listClickedComment stays set, so a
							// pending reply target is still used by makeCommitComentRequest.
							isCommentSelected = false;
							chatEditInput.setHint("发表您的意见吧");
						} else {
							Intent intent = new Intent(VoiceInfoArticleCommentPullListActivity.this,LoginActivity.class);
							intent.putExtra("TO_LOGIN", true);
							startActivity(intent);
						}
					} else {
						Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Brings the send button back in line with the current text whenever the screen resumes,
		// for example after returning from login.
		CharSequence content = chatEditInput.getText();
		int num = content.length();
		if (num > 0) {
			chatBunSend.setClickable(true);
			chatBunSend.setBackgroundResource(ResUtil.getResofR(this).getDrawable("btn_login"));
		} else {
			chatBunSend.setClickable(false);
			chatBunSend.setBackgroundResource(ResUtil.getResofR(this).getDrawable("btn_login_disable"));
		}
	}


	private void openCommentPopup() {
		 //设置Popupwindow显示位置（从底部弹出）  
		//弹出PopupWindow（窗口变半透明）  
        WindowManager.LayoutParams params =getWindow().getAttributes();  
        // Dims the window behind the popup; the popup's dismiss listener restores alpha 1.
        params.alpha = 0.5f;  
        getWindow().setAttributes(params);
        
        comentPopup.setOutsideTouchable(true);  
        comentPopup.showAtLocation(detailRoorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}
	
	
	/**
	 * 根据文章id，请求文章评论列表
	 * @param articleId
	 */
	private void makeArticleDetailCommentListRquest(String articleId, final int msg) {

		// Parses the body as a JSON array into a list through a TypeToken; a null parse result, a
		// parse exception, a bad status or a mismatched rtnCode are all reported as failure with a
		// null object.
		BaseAgent.AgentCallback cb = new BaseAgent.AgentCallback() {
			
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if(status==ServerAgentStatus.CODE_OK&&jsonObj!=null){
					JSONObject head = jsonObj.optJSONObject("head");
					if(head.optString("rtnCode").equalsIgnoreCase("000000")){	
						String body = jsonObj.optString("body");
						try {
							List<Comment2FormVo> commentList = gson.fromJson(body, new TypeToken<List<Comment2FormVo>>(){}.getType());
							if (commentList != null) {
								sendResultMessage(msg, true, commentList);
							} else {
								sendResultMessage(msg, false, null);
							}
						} catch (Exception e) {
							sendResultMessage(msg, false, null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(msg, false, null);
					}
				} else {
					sendResultMessage(msg, false, null);
				}
			}
		};
		// Offset and page size are sent as decimal strings; for example, after two full pages the
		// request carries "20" and "10".
		voiceInformationAgent.getVoiceInfoArticlCommentList(cb, articleId,commentIndex + "",PAGE_SIZE+"","0","2147483647","1");
	}
	
	/**
	 * With a null isSuccess no Bundle is attached, and the handler's getBoolean then falls back to
	 * false.
	 */
	private void sendResultMessage(int msg, Boolean isSuccess, Object data) {
		Message message = this.handler.obtainMessage();
        message.what = msg;
        message.obj = data;
        if(isSuccess != null){
            Bundle b = new Bundle();
            b.putBoolean("isSuccess", isSuccess);
            message.setData(b);
        }
        this.handler.sendMessage(message);
	}

	
	
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the main thread, and every agent result reaches the views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
    		switch (msg.what) {
			case UPDATE_COMMENT_LIST_MSG: {
				// A missing flag reads as false, so the failure toast is shown.
				Boolean isSuccess = msg.getData().getBoolean("isSuccess",false);
				if (isSuccess) {
					if(msg.obj != null) {
						@SuppressWarnings("unchecked")
						List<Comment2FormVo> commentList = (List<Comment2FormVo>) msg.obj;
						if(commentList.size() > 0) {
							// On the first page the list is replaced, then the selected comment
							// passed in by the caller is looked for so a reply can open at once.
							if (commentIndex == 0) {
								commentListAdapter.setComment2FormVoList(commentList);
								//查找传入的选中评论，找到则打开回复
								listClickedComment = commentListAdapter.findItemByComment(selectedComment);
								if(listClickedComment != null) {
									//打开评论回复界面
									executSubRepleyChat();
								} else if(selectedComment != null){//列表中没有选中评论时，先将其加入列表
									// If the selected comment is not in the first page, it is
									// appended and looked up again, so the reply still has a
									// target.
									commentListAdapter.addComment2FormVo(selectedComment);
									commentListAdapter.notifyDataSetChanged();
									listClickedComment = commentListAdapter.findItemByComment(selectedComment);
									//打开评论回复界面
									executSubRepleyChat();
								}
								commentListAdapter.notifyDataSetChanged();
							} else {
								// On later pages the adapter merges the response; false means
								// nothing new was added, which is reported as having no more
								// comments.
								boolean isUpdate = commentListAdapter.addComment2FormVoListAndRemove(commentList);
								if(isUpdate) {
									commentListAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "没有更多的评论了", Toast.LENGTH_LONG).show();
								}
							}
							// 记录索引
							commentIndex = commentIndex + commentList.size();
						} else {
							// An empty response on the first page shows the empty panel; on later
							// pages it hides the panel and shows a toast.
							if (commentIndex == 0) {
								no_more_data_panel.setVisibility(View.VISIBLE);
							} else {
								no_more_data_panel.setVisibility(View.INVISIBLE);
								Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "没有更多的评论了", Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
				}
				
				// Ends the refresh indicator on every outcome, including failures.
				commentPullView.onRefreshComplete();
				break;
			}
			case DELETE_COMMENT_LIST_MSG: {
				//关闭评论弹窗
				comentPopup.dismiss();
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				Boolean isSuccess = msg.getData()
						.getBoolean("isSuccess", false);

				if (isSuccess) {
					// The count is decremented even when the tapped item is not found in the
					// adapter, and the empty panel is updated only when the removal succeeded.
					if(commentListAdapter.removeItem(listClickedComment)){
						commentListAdapter.notifyDataSetChanged();
						List<Comment2FormVo> commentList = commentListAdapter.getComment2FormVoList();
						if(commentList.size() > 0){
							no_more_data_panel.setVisibility(View.INVISIBLE);
						}else{
							no_more_data_panel.setVisibility(View.VISIBLE);
						}
					}
					
					// An unknown count stays -1; a known one drops by one, for example 5 to 4.
					if(commentCountInt >= 0){
						commentCountInt -- ;
					}
					
				} else {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "评论删除失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
				commentPullView.onRefreshComplete();
				isCommentSelected = false;
				// The selection is cleared whether or not the delete succeeded.
				listClickedComment = null;
				break;
			}
			case COMMIT_COMMENT_LIST_MSG: {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				Boolean isSuccess = msg.getData()
						.getBoolean("isSuccess", false);

				if (isSuccess) {
					no_more_data_panel.setVisibility(View.INVISIBLE);
					chatEditInput.setText("");
					chatEditInput.setHint("发表您的意见吧");
					listClickedComment = null;

					//产品积分埋点
					String citycode = SpUtils.getStringToSp(VoiceInfoArticleCommentPullListActivity.this, "selected_city_code");
			    	String accesstoken = SpUtils.getStringToSp(VoiceInfoArticleCommentPullListActivity.this, "current_access_ticket");
					// Point reporting runs asynchronously and its callbacks switch back through
					// runOnUiThread; both outcomes announce that the post succeeded, and only
					// onSuccess also shows the awarded points.
					PointProxy.getInstance(VoiceInfoArticleCommentPullListActivity.this).productPoint(COMMIT_COMMENT, citycode, accesstoken,new PointProxy.DefaultRequestPointsCallback(){
		
							@Override
							public void onSuccess(final String points) {
								runOnUiThread(new Runnable() {
									public void run() {
										String movement = "发布评论成功";
										DialogUtil.imgtoast(VoiceInfoArticleCommentPullListActivity.this, movement, points);
									}

								});
							}

							@Override
							public void onFail(String rtnCode, String rtnMsg) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "发布评论成功", Toast.LENGTH_LONG).show();
									}

								});
							}
						});
	
					
					// The object is the item built in makeCommitComentRequest, with the server id
					// already filled in by the callback; it is inserted at the top of the list.
					CommentListItem item  = (CommentListItem) msg.obj;
					if(commentListAdapter.addCommitItemFirst(item)){
						commentListAdapter.notifyDataSetChanged();
					}
					// Clears the text again and hides both the emoji panel and the keyboard.
					hidenFaceLayout();
					if(commentCountInt >= 0){
						commentCountInt ++ ;
					}
				} else {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
				commentPullView.onRefreshComplete();
				// Cleared after any commit result so that a later first-page reload does not
				// reopen a reply to it.
				selectedComment = null;
				break;
			}
			default:
				break;
			}
        }
    };
    
    
	@Override
	public void onBackPressed() {
		//如果显示表情面板，则隐藏
		if (!faceRelativeLayout.hideFaceView()) {
			//提交带回的值
			Intent intent = new Intent();
			// Reached only when hideFaceView returns false; otherwise the back press is used up
			// closing the emoji panel.
			if(commentCountInt >= 0) {
				intent.putExtra("commentCount", "" + commentCountInt);
			}
			if(position >= 0) {
				intent.putExtra("position", position);
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * 从验证过期判定入口
	 */

	private void refreshToken(){
		// With an empty stored ticket nothing is sent and no message is shown.
		final String accessTicket = SpUtils.getStringToSp(this, "current_access_ticket");
		if(!accessTicket.isEmpty()) {	
			// 判断accessTicket是否有效
			if (!AccessTicketProxy.getInstance(this).isTicketOutOfTime()) {
				AccessTicketProxy.getInstance(this).reGetaccessTicket(accessTicket,new AccessTicketProxy.reGetaccessTicketCallback() {		
					@Override
					public void onSuccess(String accessTicket) {
						makeCommitComentRequest();
					}
					@Override
					public void onFailed(int status) {									
					}
					@Override
					public void onFailed(String rtnMsg) {
						// Only this rtnMsg deactivates the active account, removes the stored
						// ticket and opens login; any other failure, and onFailed(int), end
						// silently.
						if(rtnMsg.equalsIgnoreCase("900902")){  //假的ticket
							UserModel activateModel = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentPullListActivity.this).getActiveAccount();
							if(activateModel != null){
								 mAccount = activateModel.getmUserid();
								 AccountsDbAdapter.getInstance(VoiceInfoArticleCommentPullListActivity.this).setUserActiveStatus(mAccount, false);
							}
							SpUtils.remove(getApplicationContext(), "current_access_ticket");
							Intent intent = new Intent(VoiceInfoArticleCommentPullListActivity.this,LoginActivity.class);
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
	 * Sends the comment and builds the item that will appear at the top of the list: no target
	 * posts a top-level comment with parentId "0"; a nested target uses getRepleyParentsId and
	 * isRootReply "1"; a top-level target uses that comment's id and isRootReply "0".
	 */
	private void makeCommitComentRequest() {
		String accessTicket = SpUtils.getStringToSp(this, "current_access_ticket");
		// The target is read when the request is sent, after the ticket check, so the value
		// current at that moment decides the reply.
		CommentListItem replyComment = listClickedComment;

		UserModel userModel = AccountsDbAdapter.getInstance(this).getActiveAccount();
		// No null check here; the send click confirmed an active account before starting the
		// ticket check.
		String nickName = userModel.getmNickname();
		String userId = userModel.getmUserid();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", chat_context);
		params.put("articleId", articleId);
		params.put("token", accessTicket);
		params.put("nickname",nickName);
		if(replyComment == null) {
			params.put("parentId", "0");
			params.put("toUserId", "");
			params.put("toNickname","");
			params.put("isRootReply","0");
			Comment2FormVo commentForm = new Comment2FormVo();
			
			commentForm.setTemp(true);
			commentForm.setArticleId(articleId);
			commentForm.setContent(chat_context);
			commentForm.setCreateTime(DateUtil.dateToStr_yyyy_MM_dd_HH_mm_ss(new Date()));
			commentForm.setNickname(nickName);
			commentForm.setUserId(userId);		
			// For a top-level post a new item is created, while for a reply the tapped list item
			// itself receives the commit child and is passed on to the callback.
			replyComment = new CommentListItem();
			replyComment.setCommitRoot(commentForm);
		} else {
			if(replyComment.isChildItem()) {
				
				String toUserId = replyComment.getCommentChild().getCommentUser().getUserId();
				String toName = replyComment.getCommentChild().getCommentUser().getNickname();
				params.put("parentId", replyComment.getRepleyParentsId());
				params.put("toUserId", toUserId);
				params.put("toNickname",toName);
				params.put("isRootReply","1");
			
				CommentChild childForm = new CommentChild();
				childForm.setArticleId(articleId);
				childForm.setCommentUser(new CommentUser(userId, nickName));
				childForm.setContent(chat_context);
				childForm.setCreateTime(DateUtil.dateToStr_yyyy_MM_dd_HH_mm_ss(new Date()));
				childForm.setToCommentUser(new CommentUser(toUserId, toName));
				childForm.setIsRootReply("1");
				replyComment.setCommitChild(childForm);
			
			} else {
				String toUserId = replyComment.getComment().getUserId();
				String toName = replyComment.getComment().getNickname();
				params.put("parentId", replyComment.getComment().getId());
				params.put("toUserId", toUserId);
				params.put("toNickname",toName);
				params.put("isRootReply","0");
				
				CommentChild childForm = new CommentChild();
				childForm.setArticleId(articleId);
				childForm.setCommentUser(new CommentUser(userId, nickName));
				childForm.setContent(chat_context);
				childForm.setCreateTime(DateUtil.dateToStr_yyyy_MM_dd_HH_mm_ss(new Date()));
				childForm.setToCommentUser(new CommentUser(toUserId, toName));
				childForm.setIsRootReply("0");
				replyComment.setCommitChild(childForm);
			}
		}
		// 非默认城市时附带城市编码
		String citycode = SpUtils.getStringToSp(VoiceInfoArticleCommentPullListActivity.this, "selected_city_code");
		// A fixed code is sent by default; when the current city is not the default, the stored
		// city code is sent both as cityCode and as v_code.
		String vCode = "000000";
		if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT){
			params.put("cityCode", citycode);
    		vCode = citycode;
    	}
		params.put("v_code", vCode);
		
		BaseAgent.AgentCallback cb = new VoiceInfoCommitCommentCallback(replyComment);
		// Shown before the request starts; the COMMIT branch of the handler dismisses it.
		progressDialog = DialogUtil.showProgress(this, "提交中");
		voiceInformationAgent.commitVoiceInfoArticlComment(cb, params);
	}


	/**
	 * Carries the item being posted to the response; on success it writes the returned id into the
	 * commit root if one is set, otherwise into the commit child.
	 */
	private class VoiceInfoCommitCommentCallback implements  BaseAgent.AgentCallback{
		private CommentListItem commentForm = null;
		
		public VoiceInfoCommitCommentCallback(CommentListItem commentForm) {
			this.commentForm = commentForm;
		}
		
		@Override
		public void onObjectReceived(int httpStateCode, JSONObject jsonObj) {
			if(httpStateCode==ServerAgentStatus.CODE_OK&&jsonObj!=null){
				JSONObject head = jsonObj.optJSONObject("head");
				if(head.optString("rtnCode").equalsIgnoreCase("000000")){	
					String body = jsonObj.optString("body");
					try {
						CommitCommentResult commitCommentResult = gson.fromJson(body, CommitCommentResult.class);
						// Unlike the delete check, the result must equal "success" exactly, with
						// matching case.
						if(commitCommentResult != null && "success".equals(commitCommentResult.getResult())){
							Comment2FormVo commitComment = commentForm.getCommitRoot();
							if(commitComment != null) {
								commitComment.setId(commitCommentResult.getCommentId());
							} else {
								CommentChild commitChild = commentForm.getCommitChild();
								if(commitChild != null) {
									commitChild.setId(commitCommentResult.getCommentId());
								}
							}
							sendResultMessage(COMMIT_COMMENT_LIST_MSG, true, commentForm);
						}else{
							sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
						}
					} catch (Exception e) {
						sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
						e.printStackTrace();
					}
				}else{
					sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
				}
			} else {
				sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
			}
		}
	}
	
	
	 @Override
     public boolean dispatchTouchEvent(MotionEvent ev) {
             // A down event outside the input bar while an EditText has focus and the input method
             // is active hides the keyboard, resets the hint, moves focus to tvDelevertop and
             // consumes the event, so the tap reaches no other view.
             if(ev.getAction() == MotionEvent.ACTION_DOWN){
                     View v = getCurrentFocus();
                     if(isHideInput(v, ev)){
                             InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                             boolean isOpen = imm.isActive();
                             if(isOpen) {
                                 HideSoftInput(v.getWindowToken());
                                 chatEditInput.setHint("发表您的意见吧");
                                 // Moving focus away means the next tap on the input fires its
                                 // focus listener again.
                                 tvDelevertop.requestFocus();
                                 return true;
                             }
                    }
            }
            return super.dispatchTouchEvent(ev);
    }

    private boolean isHideInput(View v, MotionEvent ev) {
    	// True only when the focused view is an EditText and the touch lies strictly outside the
    	// bar's window rectangle; for a 1080x200 bar at top 1500, a touch at y 1600 is inside
    	// (false) and one at y 800 is outside (true); edge pixels count as outside.
    	boolean isIn = false;
    	if (v != null && (v instanceof EditText)) {
                 int[] leftTop = { 0, 0 };
                 faceRelativeLayout.getLocationInWindow(leftTop);
                 int left = leftTop[0];
                 int top = leftTop[1];
                 int bottom = top + faceRelativeLayout.getHeight();
                 int right = left + faceRelativeLayout.getWidth();
                 if(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom){
                         isIn = false;
                 }else {
                	 isIn = true;
                 }
         }
         return isIn;
	}
    
    private void HideSoftInput(IBinder token) {
            // A null token, when no view has focus, leaves the keyboard as it is.
            if (token != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(token,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
            }
    }
}
