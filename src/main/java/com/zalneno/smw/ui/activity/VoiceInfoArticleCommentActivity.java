/*
 * Shows one article's comments page by page and lets the signed-in user post a top-level comment,
 * reply to a comment, or delete one of their own. Requests go out through a VoiceInformationAgent,
 * and every callback reports through sendResultMessage to the Handler, so list and view changes
 * happen in handleMessage on the thread that created the handler. Paging state lives in
 * commentIndex. The reply or delete target lives in listClickedComment, and isCommentSelected
 * tells the popup's dismiss listener whether to keep that target. Without an articleId extra the
 * screen finishes before building anything.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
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

import com.zalneno.smw.business.voice.vo.Comment2FormVo;
import com.zalneno.smw.business.voice.vo.CommentChild;
import com.zalneno.smw.business.voice.vo.CommentListItem;
import com.zalneno.smw.business.voice.vo.CommentUser;
import com.zalneno.smw.business.voice.vo.CommitCommentResult;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.BaseAgent.AgentCallback;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.VoiceInformationAgent;
import com.zalneno.smw.ui.adapter.VoiceInfoArticleCommentListAdapter;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 语音资讯文章评论列表
 */
public class VoiceInfoArticleCommentActivity extends Activity {

	/**
	 * Message codes used as the what of messages built by sendResultMessage. Each one picks a
	 * branch in handleMessage.
	 */
	private static final int UPDATE_COMMENT_LIST_MSG = 0;
	
	private static final int DELETE_COMMENT_LIST_MSG = 1;
	
	private static final int COMMIT_COMMENT_LIST_MSG = 2;
	
	/**
	 * Sent as the page size of every list request. commentIndex advances by the number of items
	 * actually returned, not by this constant.
	 */
	private static final int PAGE_SIZE = 10;
	
	/**
	 * Made visible only when the very first page comes back empty.
	 */
	private LinearLayout noMoreLayout;

	/**
	 * 详情页面rootView
	 */
	private View detailRoorView = null;
	
	/**
	 * 评论点击弹出
	 */
	private PopupWindow comentPopup = null;
	
	
	/**
	 * 更多动作弹出
	 */
	private PopupWindow morePopup = null;
	
	/**
	 * 文章ID
	 */
	private String articleId = null;
	
	/**
	 * 文章评论个数
	 */
	private String commentCount = null;
	
	/**
	 * Comment handed in by the launching screen. After the first page loads, its matching list
	 * item becomes the reply target. It is nulled after the first list response, success or
	 * failure, so later pages never reuse it.
	 */
	private Comment2FormVo selectedComment = null;
	
	/**
	 * 回复删除按钮
	 */
	private TextView commentPopuoReplyDeleteTV = null;
	
	/**
	 * 加载更多布局
	 */
	private View listViewFooter = null;
	
	
	/**
	 * 评论起始索引
	 */
	private int commentIndex = 0;
	
	/**
	 * 发送按钮
	 */
	private TextView chatBunSend = null;
	
	/**
	 * 编辑框
	 */
	private EditText chatEditInput = null;
	
	/**
	 * 评语列表
	 */
	private ListView articleCommentLv = null;
	
	private VoiceInfoArticleCommentListAdapter commentListAdapter = null;
	/**
	 * 表情布局容器
	 */
	private FaceRelativeLayout faceRelativeLayout = null;
	
	/**
	 * 列表中选中评论
	 */
	private CommentListItem listClickedComment = null;
	
	/**
	 * 评论是否被点击
	 */
	private boolean isCommentSelected = false;
	
	private VoiceInformationAgent voiceInformationAgent = new VoiceInformationAgent();
	
	
	private Gson gson = new Gson();
	
	/**
	 * 隐藏键盘和表情框
	 */
	private void hidenFaceLayout(){
		// Clears the typed text, then closes the face panel and the soft keyboard. It runs after a
		// comment is committed successfully.
		chatEditInput.setText("");
		faceRelativeLayout.hideFaceView();
		InputMethodManager immHide = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		immHide.hideSoftInputFromWindow(VoiceInfoArticleCommentActivity.this.chatEditInput.getWindowToken(), 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader.getInstance().stop();
		setContentView(ResUtil.getResofR(this)
				.getLayout("voice_information_comment_layout"));
		detailRoorView = findViewById(ResUtil.getResofR(this)
				.getId("detail_root_view"));
		noMoreLayout = (LinearLayout) findViewById(ResUtil.getResofR(this).getId("no_more_data_panel"));
		articleId = this.getIntent().getStringExtra("articleId");
		commentCount = this.getIntent().getStringExtra("commentCount");
		selectedComment = (Comment2FormVo)this.getIntent().getSerializableExtra("selectedComment");
		// All views, listeners and the popup are built before the first request, because its
		// result touches the adapter, the list target and the input hint.
		if(articleId != null){
			initChatInputBar();
			initListView();
			
			initTitleBar();
			initCommentPopupWindow();
			
			// commentIndex is still 0 here, so the handler replaces the adapter data instead of
			// appending to it.
			makeArticleDetailCommentListRquest(articleId,UPDATE_COMMENT_LIST_MSG);
		}else{
			super.finish();
		}
	}

	
	
	/**
	 * 初始化评论气泡弹层
	 */
	private void initCommentPopupWindow(){
		View comentPopupRoot = this.getLayoutInflater().inflate(
				ResUtil.getResofR(VoiceInfoArticleCommentActivity.this).getLayout(
						"voice_information_detail_comment_popup"), null);
		commentPopuoReplyDeleteTV = (TextView) comentPopupRoot.findViewById(ResUtil
				.getResofR(VoiceInfoArticleCommentActivity.this).getId("reply_delete_tv"));
		TextView canselTv = (TextView) comentPopupRoot.findViewById(ResUtil
				.getResofR(VoiceInfoArticleCommentActivity.this).getId("cansel_tv"));
		// Both fields are cleared before dismiss, so the dismiss listener takes its reset branch
		// and restores the default hint.
		canselTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isCommentSelected = false;
				listClickedComment = null;
				comentPopup.dismiss();
			}
		});
		comentPopup = new PopupWindow(comentPopupRoot, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// A transparent background drawable, which PopupWindow relies on to dismiss when the user
		// touches outside it.
		comentPopup.setBackgroundDrawable(new PaintDrawable(0));
		comentPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the full window alpha that openCommentPopup dimmed to 0.5. A true
				// isCommentSelected means reply or delete was chosen, so the target is kept and
				// only the flag is reset. The delete result handler and the later commit both read
				// that target. Any other dismissal drops the target and the reply hint.
				if (comentPopup != null) {
					LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
					/**
					 * 如果选中就不重置 可选中
					 */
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
	 * 初始化标题bar
	 */
	private void initTitleBar(){
		View titleBar = findViewById(ResUtil.getResofR(this).getId("title_bar"));
		// Tapping the title bar drops any reply target, so the next send posts a top-level
		// comment.
		titleBar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				isCommentSelected = false;
				listClickedComment = null;
				chatEditInput.setHint("发表您的意见吧");
			}
		});
		
		ImageButton backButton = (ImageButton) findViewById(ResUtil.getResofR(this).getId("back_ib"));
		backButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				VoiceInfoArticleCommentActivity.this.finish();				
			}
		});
	}
	
	/**
	 * 初始化文章评论列表
	 */
	private void initListView(){
		articleCommentLv = (ListView) findViewById(ResUtil.getResofR(this).getId("comment_list_lv"));
		
		listViewFooter = this.getLayoutInflater().inflate(
				ResUtil.getResofR(VoiceInfoArticleCommentActivity.this).getLayout(
						"voice_information_detail_list_footer"), null);
		final TextView loadMoreTV = (TextView) listViewFooter.findViewById(ResUtil
				.getResofR(this).getId("load_more_tv"));

		// Load more reuses the list request. commentIndex is already past the loaded items by
		// then, so the handler appends the new page.
		loadMoreTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				makeArticleDetailCommentListRquest(articleId,
						UPDATE_COMMENT_LIST_MSG);
			}
		});
		// The footer is added before setAdapter, because older ListView versions require that
		// order.
		articleCommentLv.addFooterView(listViewFooter);
		articleCommentLv.setDivider(null);
		
		commentListAdapter = new VoiceInfoArticleCommentListAdapter(this);
		articleCommentLv.setAdapter(commentListAdapter);
		articleCommentLv.setOnItemClickListener(new OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getAdapter here returns the ListView's footer-wrapping adapter, so the footer
				// row yields a null item and fails the check below.
				Object item = parent.getAdapter().getItem(position);
				if(item != null && item instanceof CommentListItem){
					listClickedComment = (CommentListItem) item;
					UserModel userModel = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentActivity.this)
							.getActiveAccount();
					if (userModel != null) {
						/**
						 * 获取当前被选中评论的UserId
						 */
						String selectUserId=null;
								
								// A child item's author comes from its comment user. A root item's
								// author is stored on the comment itself.
								if(listClickedComment.isChildItem()){
									selectUserId = listClickedComment.getCommentChild().getCommentUser().getUserId();
								}else{
									selectUserId = listClickedComment.getComment().getUserId();
								}
						// The popup offers delete when the clicked comment is the active user's
						// own, and reply otherwise.
						if(userModel.getmUserid().equals(selectUserId))
						{
							commentPopuoReplyDeleteTV.setText("删除");
							commentPopuoReplyDeleteTV.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The flag is set before dismiss so the dismiss listener keeps
									// listClickedComment for the delete response handler.
									isCommentSelected = true;
									if(listClickedComment.isChildItem()){
										makeDeleteCommentRquest(listClickedComment.getCommentChild().getId());
									}else{
										makeDeleteCommentRquest(listClickedComment.getComment().getId());
									}
									comentPopup.dismiss();
								}
							});
						}else{
							commentPopuoReplyDeleteTV.setText("回复");
							commentPopuoReplyDeleteTV.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The flag keeps the target through the dismiss, so
									// executSubRepleyChat and the later send still see it.
									isCommentSelected = true;
									comentPopup.dismiss();
									executSubRepleyChat();
								}
							});
						}	
						openCommentPopup();
					}else{
						//如果未登陆跳转登陆界面
						Intent intent = new Intent(VoiceInfoArticleCommentActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	
	/**
	 * 执行二级回复
	 */
	private void executSubRepleyChat(){
		// The hint is "回复 " plus the target's nickname, taken from the child's comment user for
		// child items. Focus plus a forced keyboard puts the user straight into typing the reply.
		String hint = "回复 ";
		if(listClickedComment.isChildItem()){
			hint +=listClickedComment.getCommentChild().getCommentUser().getNickname();
		}else {
			hint +=listClickedComment.getComment().getNickname();
		}
		chatEditInput.setHint(hint);
		chatEditInput.requestFocus();
		InputMethodManager immShow = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		immShow.showSoftInput(VoiceInfoArticleCommentActivity.this.chatEditInput,InputMethodManager.SHOW_FORCED);
	}
	
	
	/**
	 * 提交删除请求
	 */
	private void makeDeleteCommentRquest(final String commentId){
		// Success needs status CODE_OK, a non-null object, the expected head rtnCode (compared
		// case-insensitively) and a body equal to "success" in any case. The handler removes
		// listClickedComment rather than using the commentId passed as obj.
		voiceInformationAgent.deleteVoiceInfoArticlComment(new AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if(status == ServerAgentStatus.CODE_OK && jsonObj != null){
					JSONObject respHead = jsonObj.optJSONObject("head");
					if(respHead.optString("rtnCode").equalsIgnoreCase("000000")){
						String body = jsonObj.optString("body");
						try {
							if("success".equalsIgnoreCase(body)){
								sendResultMessage(VoiceInfoArticleCommentActivity.DELETE_COMMENT_LIST_MSG,true,commentId);
							}else{
								sendResultMessage(VoiceInfoArticleCommentActivity.DELETE_COMMENT_LIST_MSG, false, null);
							}	
						} catch (Exception e) {
							sendResultMessage(VoiceInfoArticleCommentActivity.DELETE_COMMENT_LIST_MSG,false,null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(VoiceInfoArticleCommentActivity.DELETE_COMMENT_LIST_MSG,false,null);
					}
				}else{
					sendResultMessage(VoiceInfoArticleCommentActivity.DELETE_COMMENT_LIST_MSG,false,null);
				}
				
			}
		}, commentId);
	}
	
	/**
	 * 初始化聊天输入条
	 */
	private void initChatInputBar(){
		faceRelativeLayout = (FaceRelativeLayout) findViewById(ResUtil.getResofR(this).getId("chat_input_layout"));
		chatBunSend = (TextView) findViewById(ResUtil.getResofR(this).getId("chat_btn_send"));
		chatEditInput = (EditText) findViewById(ResUtil.getResofR(this).getId("chat_edit_input"));
		
		chatBunSend.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Content is trimmed, so whitespace-only input counts as empty and is refused with
				// a toast.
				String content = chatEditInput.getText().toString().trim();
				if("".equals(content)){
					Toast.makeText(VoiceInfoArticleCommentActivity.this, "评论内容不能为空", Toast.LENGTH_LONG).show();
				}else{
					UserModel userModel = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentActivity.this).getActiveAccount();
					if(userModel != null){
						// A null listClickedComment sends a top-level comment. Otherwise the text
						// is sent as a reply to that item.
						makeCommitComentRequest(listClickedComment, content,userModel.getmNickname(),userModel.getmUserid());
					}else{
						//未登录跳转登录界面
						Intent intent = new Intent(VoiceInfoArticleCommentActivity.this,LoginActivity.class);
						startActivity(intent);
					}
					
				}
			}
		});
	}
	
	
	private void openCommentPopup(){
		// Dims the whole window to half alpha while the popup shows. The dismiss listener sets it
		// back to 1.
		LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		comentPopup.setOutsideTouchable(true);
		// The popup is pinned to the bottom-left of the root view, and it spans the full width
		// because of how it was constructed.
		comentPopup.showAtLocation(
				detailRoorView,
				Gravity.LEFT | Gravity.BOTTOM, 0, 0);
	}
	

	/**
	 *  更新文章详情评论列表
	 * @param articleId
	 * @param msg
	 */
	private void makeArticleDetailCommentListRquest(String articleId,final int msg){
		// The offset is commentIndex as it stands when the request is made, and PAGE_SIZE is the
		// page size. Gson parses the body into a list. A null result, a parse exception, a wrong
		// status or a wrong rtnCode each report failure under the caller's message code.
		voiceInformationAgent.getVoiceInfoArticlCommentList(new AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if(status == ServerAgentStatus.CODE_OK && jsonObj != null){
					JSONObject respHead = jsonObj.optJSONObject("head");
					if(respHead.optString("rtnCode").equalsIgnoreCase("000000")){
						String body = jsonObj.optString("body");
						try {
							List<Comment2FormVo> commentList = gson.fromJson(body, new TypeToken<List<Comment2FormVo>>(){}.getType());
							if(commentList != null){
								if(commentIndex == 0){
									sendResultMessage(msg,true,commentList);
								}else{
									sendResultMessage(msg,true,commentList);
								}
							}else{
								sendResultMessage(msg,false,null);
							}	
						} catch (Exception e) {
							sendResultMessage(msg,false,null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(msg,false,null);
					}
				}else{
					sendResultMessage(msg,false,null);
				}
				
			}
			
		},articleId,""+commentIndex,""+PAGE_SIZE,"0",Integer.MAX_VALUE+"","1");
	}
	
	/**
	 * 处理结果
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			// On success with items, offset 0 replaces the adapter data and every other offset
			// appends. The offset is then advanced by the page length. For example, pages of 10
			// and then 4 leave commentIndex at 14, so the next load asks from offset 14.
			case UPDATE_COMMENT_LIST_MSG:{
				boolean isSuccess = msg.getData().getBoolean("isSuccess",false);
				if(isSuccess){
					if(msg.obj != null){
						List<Comment2FormVo> commentList = (List<Comment2FormVo>)msg.obj;
						if(commentList.size() >0 ){
							if(commentIndex == 0){
								commentListAdapter.setComment2FormVoList(commentList);
								
								/**
								 * 回复列表详情进入评论列表，需要把选中的评论置当前选中项
								 */
								listClickedComment = commentListAdapter.findItemByComment(selectedComment);
								if(listClickedComment != null){
									executSubRepleyChat();
								}
							}else{
								commentListAdapter.addComment2FormVoListAndRemove(commentList);
							}
							
							commentIndex += commentList.size();
							commentListAdapter.notifyDataSetChanged();
						}else{
							// An empty page leaves commentIndex unchanged. At offset 0 it shows
							// the no-more panel and a "no comments yet" toast. Later it shows a
							// "no more comments" toast, and load more re-requests the same offset.
							if(commentIndex == 0){
								noMoreLayout.setVisibility(View.VISIBLE);
								Toast.makeText(VoiceInfoArticleCommentActivity.this, "还没有评论，赶紧评论吧", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(VoiceInfoArticleCommentActivity.this, "没有更多的评论了", Toast.LENGTH_LONG).show();
							}	
						}
						
					}else{
						Toast.makeText(VoiceInfoArticleCommentActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(VoiceInfoArticleCommentActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
				}
				selectedComment=null;
				break;
			}
			case DELETE_COMMENT_LIST_MSG:{
				// The target here is the one the dismiss listener kept. A false return from
				// removeItem is reported with the same failure toast as a failed request.
				comentPopup.dismiss();
				boolean isSuccess = msg.getData().getBoolean("isSuccess",false);
				if(isSuccess){
					if(commentListAdapter.removeItem(listClickedComment)){
						commentListAdapter.notifyDataSetChanged();	
					}else{
						Toast.makeText(VoiceInfoArticleCommentActivity.this, "评论删除失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(VoiceInfoArticleCommentActivity.this, "评论删除失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
				// The delete flow is over, so the flag and the target are both cleared whatever
				// the result.
				isCommentSelected = false;
				listClickedComment = null;
				break;
			}
			case COMMIT_COMMENT_LIST_MSG:{
				boolean isSuccess = msg.getData().getBoolean("isSuccess",false);
				if(isSuccess){					
					// obj is the CommentListItem built in makeCommitComentRequest, carrying the
					// server id set by the commit callback. The adapter is refreshed only when
					// addCommitItem reports a change.
					CommentListItem commitComment = (CommentListItem)msg.obj;
					if(commentListAdapter.addCommitItem(commitComment)){
						commentListAdapter.notifyDataSetChanged();
					}
					articleCommentLv.setSelection(articleCommentLv.getBottom());
					hidenFaceLayout();
				}else{
					Toast.makeText(VoiceInfoArticleCommentActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
				break;
			}
			}
		}
	};
	
	/**
	 * 发送结果消息
	 * @param what
	 * @param isSuccess
	 * @param data
	 */
	private void sendResultMessage(int what,Boolean isSuccess,Object data){
		// With a null flag no bundle is attached, so the handler's getBoolean falls back to its
		// default of false. Every call in this class passes a non-null flag.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = data;
		if(isSuccess != null){
			Bundle b = new Bundle();
			b.putBoolean("isSuccess", isSuccess);
			msg.setData(b);
		}
		handler.sendMessage(msg);
	}
	
	@Override
    public void onBackPressed()
    {
		// Back leaves the screen only when hideFaceView returns false.
		if(!faceRelativeLayout.hideFaceView())
		{
			super.onBackPressed();
		}
    }
	
	
	/**
	 * 评论提交请求
	 * @param content
	 */
	private void makeCommitComentRequest(CommentListItem replyComment,String content,String nickName,String userId){
		String accessTicket = SpUtils.getStringToSp(this,"current_access_ticket");
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("content", content);
		params.put("articleId", articleId);
		params.put("token", accessTicket);
		params.put("nickname", nickName);
		/**
		 * 如果replyComment是根节点，那么就是一级回复，如果是子节点就是二级回复
		 */
		if(replyComment == null){
			params.put("parentId", "0");
			params.put("toUserId", "");
			params.put("toNickname", "");
			params.put("isRootReply", "1");
			Comment2FormVo commentForm = new Comment2FormVo();
			commentForm.setTemp(true);
			commentForm.setArticleId(articleId);
			commentForm.setContent(content);
			commentForm.setCreateTime(DateUtil.dateToStr_yyyy_MM_dd_HH_mm_ss(new Date()));
			commentForm.setNickname(nickName);
			commentForm.setUserId(userId);
			replyComment = new CommentListItem();
			replyComment.setCommitRoot(commentForm);
		}else{
			// For a reply, the parent id and recipient come from the child's own id and user, or
			// from the root comment's id and user. The new CommentChild is attached to the clicked
			// item itself through setCommitChild. That is the item the commit callback later fills
			// in and the handler passes to addCommitItem.
			if(replyComment.isChildItem()){
				String toUserId = replyComment.getCommentChild().getCommentUser().getUserId();
				String toName = replyComment.getCommentChild().getCommentUser().getNickname();
				params.put("parentId", replyComment.getCommentChild().getId());
				params.put("toUserId", toUserId);
				params.put("toNickname", toName);
				params.put("isRootReply", "0");
				CommentChild childForm = new CommentChild();
				childForm.setArticleId(articleId);
				childForm.setCommentUser(new CommentUser(userId, nickName));
				childForm.setContent(content);
				childForm.setCreateTime(DateUtil.dateToStr_yyyy_MM_dd_HH_mm_ss(new Date()));
				childForm.setToCommentUser(new CommentUser(toUserId, toName));
				replyComment.setCommitChild(childForm);
			}else{
				String toUserId = replyComment.getComment().getUserId();
				String toName = replyComment.getComment().getNickname();
				params.put("parentId", replyComment.getComment().getId());
				params.put("toUserId", toUserId);
				params.put("toNickname", toName);
				params.put("isRootReply", "0");
				CommentChild childForm = new CommentChild();
				childForm.setArticleId(articleId);
				childForm.setCommentUser(new CommentUser(userId, nickName));
				childForm.setContent(content);
				childForm.setCreateTime(DateUtil.dateToStr_yyyy_MM_dd_HH_mm_ss(new Date()));
				childForm.setToCommentUser(new CommentUser(toUserId, toName));
				replyComment.setCommitChild(childForm);
			}
		}
		String citycode = SpUtils.getStringToSp(this, "selected_city_code");
		String vCode = "000000";
		// v_code stays at the literal default unless the configured city differs from DEFAULT. In
		// that case both cityCode and v_code take the stored city code.
		if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT) {
			params.put("cityCode",  citycode);
			vCode = citycode;
		}
		params.put("v_code", vCode);
		
		// The callback carries the locally built item, so the server's id can be written onto it
		// before it reaches the list.
		BaseAgent.AgentCallback cb = new VoiceInfoCommitCommentCallback(replyComment);
		voiceInformationAgent.commitVoiceInfoArticlComment(cb, params);
	}
	
	/**
	 * Handles the commit response for one locally built item. Success needs status CODE_OK, the
	 * expected rtnCode, and a parsed result equal to "success", compared case-sensitively unlike
	 * the delete check. The returned comment id is written to the commit root if the item has one,
	 * otherwise to its commit child. The item is then posted under COMMIT_COMMENT_LIST_MSG, and
	 * every failure path posts false with no data.
	 */
	private class VoiceInfoCommitCommentCallback implements BaseAgent.AgentCallback{
		
		private CommentListItem commentForm = null;
		
		public VoiceInfoCommitCommentCallback(CommentListItem commentForm){
			this.commentForm = commentForm;
		}
		
		@Override
		public void onObjectReceived(int status, JSONObject jsonObj) {
			if(status == ServerAgentStatus.CODE_OK && jsonObj != null){
				JSONObject respHead = jsonObj.optJSONObject("head");
				if(respHead.optString("rtnCode").equalsIgnoreCase("000000")){
					String body = jsonObj.optString("body");
					try {
						CommitCommentResult commitCommentResult = gson.fromJson(body, CommitCommentResult.class);
						if(commitCommentResult != null && "success".equals(commitCommentResult.getResult())){
							
							Comment2FormVo commitComment = commentForm.getCommitRoot();
							if(commitComment != null){
								commitComment.setId(commitCommentResult.getCommentId());
							}else{
								CommentChild commitChild = commentForm.getCommitChild();
								if(commitChild != null){
									commitChild.setId(commitCommentResult.getCommentId());
								}
							}
							sendResultMessage(VoiceInfoArticleCommentActivity.COMMIT_COMMENT_LIST_MSG,true,commentForm);
						}else{
							sendResultMessage(VoiceInfoArticleCommentActivity.COMMIT_COMMENT_LIST_MSG,false,null);
						}	
					} catch (Exception e) {
						sendResultMessage(VoiceInfoArticleCommentActivity.COMMIT_COMMENT_LIST_MSG,false,null);
						e.printStackTrace();
					}
				}else{
					sendResultMessage(VoiceInfoArticleCommentActivity.COMMIT_COMMENT_LIST_MSG,false,null);
				}
			}else{
				sendResultMessage(VoiceInfoArticleCommentActivity.COMMIT_COMMENT_LIST_MSG,false,null);
			}
			
		}
	}
}
