/*
 * Shows one news article with its first page of comments, and lets the user post a comment, reply
 * or delete through a comment action sheet, open the full comment list, and share the article.
 * Network work goes through VoiceInformationAgent, whose callbacks never touch views themselves:
 * they pack results into Messages with sendResultMessage, and the main-thread handler updates the
 * header, the adapter and the count badge. Two fields are shared by these paths: commentIndex, the
 * paging offset that also picks replace or append, and commentCountInt, the count shown in the
 * badge and sent back to the caller. onCreate must build every view and popup before it issues the
 * two requests, because the handler writes into those views. Back navigation returns the latest
 * count to the caller in the result intent, and onActivityResult takes the count back from the
 * comment list screen.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.vo.ArticleDetailVo;
import com.zalneno.smw.business.voice.vo.Comment2FormVo;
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
import com.zalneno.smw.ui.adapter.VoiceInfoArticleDetailListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.CustomShareBoard;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 资讯展示页面
 *
 */
public class VoiceInfoArticleDetailActivity extends Activity {
	/**
	 * Action code passed to PointProxy.productPoint after a comment is committed successfully;
	 * this class uses it nowhere else.
	 */
	private final String COMMIT_COMMENT = "APP0000000001001";
	/**
	 * Social service instance handed to CustomShareBoard each time the share entry in the more
	 * menu is tapped.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	// 每页读取评论的条数
	private static final int PAGE_SIZE = 3;
	//更新资讯内容
	private static final int UPDATE_ARTICLE_MSG = 1;
	//更新评论
	private static final int UPDATE_ARTICLE_COMMENT_MSG = 2;
	//追加评论
	private static final int APPEND_ARTICLE_COMMENT_MSG = 3;
	//发送评论结果
	private static final int COMMIT_ARTICLE_COMMENT_MSG = 4;
	//删除评论结果
	private static final int DELETE_ARTICLE_COMMENT_MSG = 5;
	/**
	 * Spinner placed inside pageLoading while the article loads; only the UPDATE_ARTICLE_MSG
	 * branch of the handler stops it.
	 */
	protected CircleView mCircleView;
	/**
	 * Looked up only when an articleId is present, which is why the handler checks it for null
	 * before hiding it.
	 */
	private LinearLayout pageLoading;
	// 资讯通讯代理类
	private VoiceInformationAgent voiceInformationAgent = new VoiceInformationAgent();
	// json解析
	private Gson gson = new Gson();
	// imageLoader配置
	private DisplayImageOptions options = null;
	// 列表的适配器
	private VoiceInfoArticleDetailListAdapter artcleDetailListAdapter = null;
	// 详情页根view
	private View detailRoorView = null;
	// 评论框
	private PopupWindow comentPopup = null;
	// 更多菜单
	private PopupWindow morePopup = null;
	// 资讯id
	private String articleId = null;
	//评论的条数
	private int commentCountInt = -1;
	//评论选项的回复和删除的文本
	private TextView commentPopuoReplyDeleteTV = null;
	//列表的底部handle
	private View listViewFooter = null;
	// 评论索引
	private int commentIndex = 0;
	//文章内容的控件句柄
	private ArctleContentViewHolder articleContenViewHolder = null;
	// list中选中的评论
	private Comment2FormVo listClickedComment = null;
	/**
	 * Emoji-filtered text captured by the send button and read later by makeCommitComentRequest,
	 * which may run after an asynchronous ticket refresh, so it must be assigned before
	 * refreshToken is called.
	 */
	private String chat_content;
	private Button chatBunSend;
	private EditText chatEditInput;
	// 评论列表
	private ListView articleDetailLv = null;

	private FaceRelativeLayout faceRelativeLayout;
	//资讯内容
	private View contentView = null;
	//等待框
	private Dialog progressDialog = null;

	// 评论条数显示
	private TextView commentCountTv = null;
	/**
	 * Focus target: dispatchTouchEvent moves focus here so the comment field gives it up once the
	 * keyboard is hidden.
	 */
	private TextView tvDelevertop;
	// 更多控件
	private ImageView moreIV = null;
	// 加载更多控件
	private TextView loadMoreTV = null;

	// 分享用的数据定义
	private UMQQSsoHandler qqSsoHandler;
	/**
	 * Kept as a field so it can go to CustomShareBoard together with qqSsoHandler; the moments
	 * handler in onCreate stays local.
	 */
	private UMWXHandler wxHandler;

	/**
	 * Share values start from intent extras and are overwritten by updateArticleContentView when
	 * the article arrives; the share board reads whatever they hold at tap time.
	 */
	private String shared_url = "";
	private String shared_title = "";
	private String shared_content = "";
	/**
	 * Starts as the app icon built in onCreate and is replaced by the article bitmap once the
	 * image loader finishes.
	 */
	private Object shared_image = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops the shared image loader's running and queued tasks before this screen issues its
		// own image request.
		ImageLoader.getInstance().stop();
		setContentView(ResUtil.getResofR(this).getLayout("voice_information_detail_layout"));
		contentView = findViewById(ResUtil.getResofR(this).getId("content_view"));
		// Hidden until the first UPDATE_ARTICLE_MSG reaches the handler, which shows it whether
		// the load succeeded or not.
		contentView.setVisibility(View.GONE);
		detailRoorView = this.findViewById(ResUtil.getResofR(this).getId("detail_root_view"));

		Intent infoIn_idntent = getIntent();
		// A missing articleId sends onCreate to the final branch, which finishes the screen
		// without building the views or making any requests.
		articleId = infoIn_idntent.getStringExtra("articleId");

		// The QQ and WeChat handlers are registered with the sharing SDK here so that the share
		// board can target them; the third handler, with setToCircle(true), adds the moments
		// target.
		qqSsoHandler = new UMQQSsoHandler(this, AppConfig.QQ_APP_ID, AppConfig.QQ_appsecret);
		qqSsoHandler.addToSocialSDK();

		wxHandler = new UMWXHandler(this, AppConfig.WeiXin_APP_ID, AppConfig.WeiXin_appsecret);
		wxHandler.addToSocialSDK();
		shared_image = CommonUtil.createAppIcon(this);

		UMWXHandler wxc_Handler = new UMWXHandler(this, AppConfig.WeiXin_APP_ID, AppConfig.WeiXin_appsecret);
		wxc_Handler.setToCircle(true);
		wxc_Handler.addToSocialSDK();

		Intent intent = getIntent();
		// Any of these extras may be null if the caller did not pass it; the share board then gets
		// null until the article response fills the values.
		shared_url = intent.getStringExtra("shared_url");
		shared_title = intent.getStringExtra("shared_title");
		shared_content = intent.getStringExtra("shared_content");

		Log.i("Voice", "shared_url = " + shared_url);
		Log.i("Voice", "shared_title = " + shared_title);
		Log.i("Voice", "shared_content = " + shared_content);


		// Order matters here: the input bar, list, title bar and popups are built before the
		// requests, because the callbacks reach the handler, which writes into commentCountTv, the
		// adapter and the article holder.
		if( articleId != null ){
			pageLoading = (LinearLayout) findViewById(ResUtil.getResofR(this).getId("whole_page_loading"));     //加载标记
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			mCircleView = new CircleView(this, ResUtil.getResofR(this).getDrawable(AppConfig.localrefresh));
			mCircleView.setLayoutParams(params);
			pageLoading.addView(mCircleView);
			if (mCircleView != null){
				mCircleView.startRender();
			}
			//评论输入框
			initChatInputBar();
			//列表
			initListView();
			//标题栏
			initTitleBar();
			//菜单
			initMoreMockPopupWindow();
			//评论菜单（回复、删除等）
			initCommentPopupWindow();
			//图片加载模式
			initDisplayImageOptions();

			//网络请求
			if( CommonUtil.isNetworkAvailable(this) ){
				//资讯详情
				makeArticleDetailRquest(articleId);
				//资讯评论列表
				makeArticleDetailCommentListRquest(articleId);
			}else{
				// With no network, neither request is sent, so no message ever stops the spinner
				// and the content view stays hidden.
				Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
			}
		}else{
			// Finishes through super.finish() without setting a result, so the caller gets no
			// comment count.
			super.finish();
		}
	}

	//更新加载更多与评论提示的显示状态
	private void updateComentTipTV(){
		// Shows the load-more link when the adapter reports more than one item, and the
		// empty-comment tip otherwise. For example, a count of 4 hides the tip and shows the link,
		// while a count of 1 does the reverse. It is called after every load, append, commit and
		// delete.
		if( artcleDetailListAdapter.getCount() > 1 ){
			articleContenViewHolder.comentTipTV.setVisibility(View.GONE);
			loadMoreTV.setVisibility(View.VISIBLE);
		}else{
			articleContenViewHolder.comentTipTV.setVisibility(View.VISIBLE);
			loadMoreTV.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the list header that carries the article itself. The holder is filled here and
	 * written later by updateArticleContentView, so this must run (through initListView) before
	 * any article message is handled.
	 */
	private View initArticleContentView(){
		//初始化文章内容
		articleContenViewHolder = new ArctleContentViewHolder();
		View carouselView = LayoutInflater.from(this).inflate(ResUtil.getResofR(this).getLayout("voice_information_detail_list_item1"), null);
		articleContenViewHolder.articleTitleTv = (TextView)carouselView.findViewById(ResUtil.getResofR(this).getId("article_title_tv"));
		articleContenViewHolder.srouceTv = (TextView)carouselView.findViewById(ResUtil.getResofR(this).getId("srouce_tv"));
		articleContenViewHolder.dateTimeTv = (TextView)carouselView.findViewById(ResUtil.getResofR(this).getId("date_time_tv"));
		articleContenViewHolder.articleImageIv = (ImageView)carouselView.findViewById(ResUtil.getResofR(this).getId("article_image_iv"));
		articleContenViewHolder.contentTv = (TextView)carouselView.findViewById(ResUtil.getResofR(this).getId("content_tv"));
		articleContenViewHolder.comentTipTV = (TextView)carouselView.findViewById(ResUtil.getResofR(this).getId("coment_tip_tv"));

		return carouselView;
	}
	
	private void updateArticleContentView(ArticleDetailVo articleDetail){
		// Share values switch to the loaded article: publish path, name, and the summary as text,
		// or the source when the summary is empty.
		shared_url = articleDetail.getPubPath();
		shared_title = articleDetail.getName();
		shared_content = articleDetail.getSummary();
		if( TextUtils.isEmpty(shared_content) ){
			shared_content = articleDetail.getSource();
		}
		articleContenViewHolder.articleTitleTv.setText(articleDetail.getName());
		articleContenViewHolder.srouceTv.setText(articleDetail.getSource());
		String imgUrl = articleDetail.getImgUrl();
		// Only the first entry of a comma-separated list is loaded, for example "a.jpg" out of
		// "a.jpg,b.jpg".
		if( imgUrl != null ){
			String[] imgUrls = imgUrl.split(",");
			System.out.println("display_image,onLoadingStarted, url="+imgUrls[0]);

			ImageLoader.getInstance().loadImage(imgUrls[0], options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					DisplayMetrics display = getResources().getDisplayMetrics();
					int h = 0;
					int w = display.widthPixels;
					// Sizes the image view to the screen width while keeping the bitmap's aspect
					// ratio. For example, a 600x400 bitmap on a 1080 px wide screen gives
					// 1080*400/600 = 720 px. Multiplying before dividing keeps the integer result
					// exact.
					h = w * loadedImage.getHeight()/loadedImage.getWidth();

					ViewGroup.LayoutParams linearParams = articleContenViewHolder.articleImageIv.getLayoutParams();
					linearParams.height = h;
					articleContenViewHolder.articleImageIv.setLayoutParams(linearParams);
					articleContenViewHolder.articleImageIv.setImageBitmap(loadedImage);

					// From now on, sharing uses the article picture instead of the app icon.
					shared_image = loadedImage;
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}

		// A publish date that DateUtil cannot format leaves the field blank and does not stop the
		// rest of the update.
		try {
			String dateStr = DateUtil.formatDateInList(articleDetail.getPublishdate());     //日期
			articleContenViewHolder.dateTimeTv.setText(dateStr);
		} catch (Exception e) {
			articleContenViewHolder.dateTimeTv.setText("");
			e.printStackTrace();
		}
		articleContenViewHolder.contentTv.setText(articleDetail.getContent());          //内容
		// A missing or non-numeric count becomes -1, meaning unknown. That hides the badge and
		// keeps the count out of the result returned on back.
		try {
			commentCountInt = Integer.parseInt(articleDetail.getCommentCount());
		} catch (Exception e) {
			commentCountInt = -1;
			e.printStackTrace();
		}
		//更新评论条数
		updateCommentCountTextView();
	}
	
	private void updateCommentCountTextView(){
		// INVISIBLE, not GONE, so the badge keeps its space in the menu layout; zero and above are
		// shown as plain digits, for example "12".
		if( commentCountInt < 0 ){
			commentCountTv.setVisibility(View.INVISIBLE);
		}else{
			commentCountTv.setVisibility(View.VISIBLE);
			commentCountTv.setText("" + commentCountInt);
		}
	}
	
	//初始化更多菜单
	private void initMoreMockPopupWindow(){
		// The more menu carries its own back, close, comment-list and share controls plus the
		// count badge. commentCountTv is bound here, so this must run before any article or commit
		// message updates the count.
		View comentPopupRoot = getLayoutInflater().inflate(ResUtil.getResofR(this).getLayout("voice_info_detail_more_mock_popup"), null);
		//动态计算高度
		int titleHeight = (int) (getResources().getDimension(ResUtil.getResofR(this).getDimen("common_title_height"))+0.5);
		int mockHeight = (int) (getResources().getDimension(ResUtil.getResofR(this).getDimen("voice_info_more_mock_popup_height"))+0.5);
		int indicatorHeight = (int) (getResources().getDimension(ResUtil.getResofR(this).getDimen("voice_info_indicator_height"))+0.5);
		int height = titleHeight + mockHeight - indicatorHeight;
		//评论列表
		final Context activity = this;
		ImageView commentIV = (ImageView)comentPopupRoot.findViewById(ResUtil.getResofR(this).getId("comment_iv"));
		commentIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				morePopup.dismiss();

				String userId = "";
				// With nobody logged in, the statistics event is sent with an empty user id.
				UserModel userModel = AccountsDbAdapter.getInstance(activity).getActiveAccount();
				if( userModel != null ){
					userId = userModel.getmUserid();
				}
				String cityId = SpUtils.getStringToSp(activity, "selected_city_code");
				StatisticProxy.getInstance().onEvent(activity, "m0101", cityId, CommonUtil.getVersion(activity), "clk_news_other",
						"资讯详情页_右上功能区评论列表入口按钮", "", userId);

				//到评论列表页面
				Intent intent = new Intent(activity, VoiceInfoArticleCommentPullListActivity.class);
				intent.putExtra("articleId", articleId);
				intent.putExtra("commentCount", "" + commentCountInt);
				// Request code 1 is the only code onActivityResult handles, so the count changed
				// on the comment list screen flows back here.
				startActivityForResult(intent, 1);
			}
		});
		//评论数
		commentCountTv = (TextView)comentPopupRoot.findViewById(ResUtil.getResofR(this).getId("comment_count_tv"));
		updateCommentCountTextView();
		//回退
		ImageView popUpBackIV = (ImageView)comentPopupRoot.findViewById(ResUtil.getResofR(this).getId("back_ib"));
		popUpBackIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is put in the result only when it is known; at -1 the caller gets an
				// empty result intent.
				Intent intent = new Intent();
				if( commentCountInt >= 0 ){
					intent.putExtra("commentCount", "" + commentCountInt);
				}
				setResult(Activity.RESULT_OK, intent);
				morePopup.dismiss();
				finish();
			}
		});
		//关闭更多菜单
		ImageView popupMoreIV = (ImageView)comentPopupRoot.findViewById(ResUtil.getResofR(this).getId("more_ib"));
		popupMoreIV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						morePopup.dismiss();
					}
				});
		// A focusable popup with a transparent PaintDrawable background, which lets outside
		// touches dismiss it once setOutsideTouchable is set in openMoreMockPopup.
		morePopup = new PopupWindow(comentPopupRoot, ViewGroup.LayoutParams.FILL_PARENT, height, true);
		morePopup.setBackgroundDrawable(new PaintDrawable(0x0));
		// Puts the window alpha back to 1 after openMoreMockPopup dimmed it to 0.5; this runs on
		// every way the menu closes.
		morePopup.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						if(morePopup != null){
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
							morePopup.dismiss();
						}
					}
				});

		//分享
		View shared_view = comentPopupRoot.findViewById(ResUtil.getResofR(this).getId("info_shared"));
		shared_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the share fields at tap time, so the share carries the article values if
				// the article has loaded, and the intent extras otherwise.
				CustomShareBoard shareBoard = new CustomShareBoard(VoiceInfoArticleDetailActivity.this, mController,qqSsoHandler,wxHandler);
				shareBoard.setAllowOutContent(true);
				shareBoard.setFromInfo(true);
				shareBoard.setSharedContent(shared_title, shared_url, shared_content, shared_image);
				shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		});
	}

	private void initCommentPopupWindow(){
		// The comment action sheet has no fixed action: each list item click rewrites the label
		// and click handler of commentPopuoReplyDeleteTV before the sheet opens.
		View comentPopupRoot = getLayoutInflater().inflate(ResUtil.getResofR(this).getLayout("voice_information_detail_comment_popup"), null);
		commentPopuoReplyDeleteTV = (TextView)comentPopupRoot.findViewById(ResUtil.getResofR(this).getId("reply_delete_tv"));
		TextView canselTv = (TextView)comentPopupRoot.findViewById(ResUtil.getResofR(this).getId("cansel_tv"));
		//取消
		canselTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				comentPopup.dismiss();
			}
		});
		comentPopup = new PopupWindow(comentPopupRoot, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		comentPopup.setBackgroundDrawable(new PaintDrawable(0x0));
		// Same alpha restore as the more menu, undoing the dimming done in openCommentPopup.
		comentPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(comentPopup != null){
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					comentPopup.dismiss();
				}
			}
		});
	}

	//打开评论弹出框
	private void openCommentPopup(){
		//设置灰暗效果
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window while the sheet is open; the sheet's dismiss listener restores it.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		comentPopup.setOutsideTouchable(true);

		comentPopup.showAtLocation(detailRoorView, Gravity.LEFT|Gravity.BOTTOM, 0, 0);
	}

	//打开更多菜单
	private void openMoreMockPopup(){
		//设置灰暗效果
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		morePopup.setOutsideTouchable(true);
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// Uses the top of the visible display frame as the y offset, so the menu starts just below
		// the status bar and covers the title bar.
		morePopup.showAtLocation(detailRoorView, Gravity.LEFT|Gravity.TOP, 0, rect.top);
	}

	private void initListView(){
		final Context activity = this;
		//评论列表
		articleDetailLv = (ListView)findViewById(ResUtil.getResofR(this).getId("article_detail_lv"));
		// The footer holds the load-more link; it is added before setAdapter, which older platform
		// releases require for footers.
		listViewFooter = getLayoutInflater().inflate(ResUtil.getResofR(this).getLayout("voice_information_detail_list_footer"), null);
		//加载更多
		loadMoreTV = (TextView)listViewFooter.findViewById(ResUtil.getResofR(this).getId("load_more_tv"));
		loadMoreTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = "";
				UserModel userModel = AccountsDbAdapter.getInstance(VoiceInfoArticleDetailActivity.this).getActiveAccount();
				if( userModel != null ){
					userId = userModel.getmUserid();
				}
				String cityId = SpUtils.getStringToSp(VoiceInfoArticleDetailActivity.this, "selected_city_code");
				StatisticProxy.getInstance().onEvent(activity, "m0101", cityId, CommonUtil.getVersion(activity), "clk_news_other",
						"资讯详情页_查看更多", "", userId);


				//到评论列表页面
				Intent intent = new Intent(VoiceInfoArticleDetailActivity.this, VoiceInfoArticleCommentPullListActivity.class);
				intent.putExtra("articleId", articleId);
				intent.putExtra("commentCount", "" + commentCountInt);
				startActivityForResult(intent, 1);
			}
		});
		articleDetailLv.addFooterView(listViewFooter);
		articleDetailLv.setDivider(null);
		//列表adapter
		artcleDetailListAdapter = new VoiceInfoArticleDetailListAdapter(this);
		// The article view is built and handed to the adapter before the list gets its adapter, so
		// the header exists before any article message arrives.
		artcleDetailListAdapter.setArticleView(initArticleContentView());
		articleDetailLv.setAdapter(artcleDetailListAdapter);
		articleDetailLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row has no data object, so tapping it gives null here and is ignored;
				// only Comment2FormVo items open the action sheet.
				Object comentObject = parent.getAdapter().getItem(position);
				if( comentObject != null && (comentObject instanceof Comment2FormVo) ){
					UserModel userModel = AccountsDbAdapter.getInstance(VoiceInfoArticleDetailActivity.this).getActiveAccount();
					// Only a logged-in user gets the sheet; anyone else is sent to LoginActivity
					// instead.
					if( userModel != null ){
						listClickedComment = (Comment2FormVo)comentObject;
						//自己的评论 显示删除
						if(userModel.getmUserid().equals(listClickedComment.getUserId())){
							commentPopuoReplyDeleteTV.setText("删除");
							commentPopuoReplyDeleteTV.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									comentPopup.dismiss();

									DialogUtil.showAlertDialog(VoiceInfoArticleDetailActivity.this, "删除的评论将在评论列表中消失，确定删除吗？", "确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The network is checked again when the dialog is
													// confirmed. The progress dialog opened here is
													// closed by the handler's delete branch.
													if( CommonUtil.isNetworkAvailable(VoiceInfoArticleDetailActivity.this) ){
														progressDialog = DialogUtil.showProgress(VoiceInfoArticleDetailActivity.this, "删除中");
														// listClickedComment is read when the dialog is
														// confirmed, so it is whatever comment was tapped
														// last.
														makeDeleteCommentRquest(listClickedComment.getId());
														comentPopup.dismiss();
													}else{
														Toast.makeText(VoiceInfoArticleDetailActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
													}
												}
											}, "取消", null);
								}
							});
						}else{
							commentPopuoReplyDeleteTV.setText("回复");
							commentPopuoReplyDeleteTV.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									String userId = "";
									UserModel userModel = AccountsDbAdapter.getInstance(VoiceInfoArticleDetailActivity.this).getActiveAccount();
									if( userModel != null ){
										userId = userModel.getmUserid();
									}
									String cityId = SpUtils.getStringToSp(VoiceInfoArticleDetailActivity.this, "selected_city_code");
									StatisticProxy.getInstance().onEvent(activity, "m0101", cityId, CommonUtil.getVersion(activity), "clk_news_other",
											"资讯详情页_查看更多", "", userId);


									//到评论列表页面
									Intent intent = new Intent(VoiceInfoArticleDetailActivity.this, VoiceInfoArticleCommentPullListActivity.class);
									intent.putExtra("articleId", articleId);
									//已选中的评论信息，用于回复
									intent.putExtra("selectedComment", listClickedComment);
									intent.putExtra("commentCount", "" + commentCountInt);
									startActivityForResult(intent, 1);

									comentPopup.dismiss();
								}
							});
						}
						//打开评论操作
						openCommentPopup();
					}else{
						//未登录去登录
						Intent intent = new Intent(VoiceInfoArticleDetailActivity.this, LoginActivity.class);
						// The same login route is used by the send button when nobody is logged
						// in.
						intent.putExtra("TO_LOGIN", true);
						startActivity(intent);
					}
		        }
			}
		});
	}

	private void initTitleBar(){
		//返回
		ImageView backIV = (ImageView)findViewById(ResUtil.getResofR(this).getId("back_ib"));
		backIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same result as onBackPressed: the count is included only when it is
				// non-negative.
				Intent intent = new Intent();
				if( commentCountInt >= 0 ){
					intent.putExtra("commentCount", "" + commentCountInt);
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		//更多菜单
		moreIV = (ImageView)findViewById(ResUtil.getResofR(this).getId("more_ib"));
		moreIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the menu only dims and shows it; its own back button also returns the
				// count and finishes.
				openMoreMockPopup();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only results from the comment list screen. Counts that are negative or cannot be
		// parsed are ignored, so the badge keeps its current value.
		if (requestCode == 1 ) {
			//修改评论数
			if( data != null ){
				String commentCountStr = data.getStringExtra("commentCount");
				if( commentCountStr != null ){
					try {
						int count = Integer.parseInt(commentCountStr);
						if( count >= 0 ){
							commentCountInt = count;
							updateCommentCountTextView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	//读取令牌，按需刷新后发送评论
	private void refreshToken(){
		// An empty stored ticket ends the method with nothing sent and no message shown.
		final String accessTicket = SpUtils.getStringToSp(this, "current_access_ticket");
		//存在令牌时
		if(!accessTicket.isEmpty()){
			// Branches on isTicketOutOfTime. When it returns false, the ticket goes to
			// reGetaccessTicket and the comment is sent from onSuccess; when it returns true, the
			// comment is sent straight away.
			boolean isOutOfTime = AccessTicketProxy.getInstance(this).isTicketOutOfTime();
			if( !isOutOfTime ){
				AccessTicketProxy.getInstance(this).reGetaccessTicket(accessTicket,new AccessTicketProxy.reGetaccessTicketCallback() {

					@Override
					public void onSuccess(String accessTicket) {
						makeCommitComentRequest();
					}

					@Override
					public void onFailed(String rtnMsg) {
						// On return message "900902", the active account is marked inactive, the
						// stored ticket is removed and the login screen is opened. Other failures,
						// including the status overload, leave the comment unsent without a
						// message.
						if(rtnMsg.equalsIgnoreCase("900902")){
							UserModel activateModel = AccountsDbAdapter.getInstance(
									VoiceInfoArticleDetailActivity.this).getActiveAccount();
							if(activateModel != null){
								mAccount = activateModel.getmUserid();
								AccountsDbAdapter.getInstance(VoiceInfoArticleDetailActivity.this)
									.setUserActiveStatus(mAccount, false);
							}
							SpUtils.remove(getApplicationContext(), "current_access_ticket");

							Intent intent = new Intent(
									VoiceInfoArticleDetailActivity.this, LoginActivity.class);
							intent.putExtra("TO_LOGIN", true);
							startActivity(intent);

						}
					}
					@Override
					public void onFailed(int status) {}
				});

			}else{
				// The comment is sent with the ticket already in storage.
				makeCommitComentRequest();
			}
		}
	}

	/**
	 * Set to the user id of the account deactivated after a failed ticket refresh.
	 */
	private String mAccount = null;

	//发送评论
	private void makeCommitComentRequest(){
		String accessTicket = SpUtils.getStringToSp(this, "current_access_ticket");
		// Requires an active account; the send button only reaches refreshToken after checking for
		// one.
		UserModel userModel = AccountsDbAdapter.getInstance(this).getActiveAccount();
		String nickName = userModel.getmNickname();
		String userid = userModel.getmUserid();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", chat_content);
		params.put("articleId", articleId);
		params.put("token", accessTicket);
		params.put("nickname", nickName);
		// These values send a top-level comment: parent id "0", an empty reply target, and
		// isRootReply "1".
		params.put("parentId", "0");
		params.put("toUserId", "");
		params.put("toNickname", "");
		params.put("isRootReply", "1");

		//新建一个评论，用于发送信息前显示
		final Comment2FormVo commentForm = new Comment2FormVo();
		commentForm.setTemp(true);
		commentForm.setArticleId(articleId);
		commentForm.setContent(chat_content);
		commentForm.setCreateTime(DateUtil.dateToStr_yyyy_MM_dd_HH_mm_ss(new Date()));
		commentForm.setNickname(nickName);
		commentForm.setUserId(userid);

		String citycode = SpUtils.getStringToSp(this, "selected_city_code");
		String vCode	= "000000";//只有在当前城市不是默认城市时,其cityCode字段才有效,否则请传值为000000
		// When the current city is the default, the cityCode key is left out of params and v_code
		// stays at its preset value.
		if ( AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT ) {
	    	params.put("cityCode", citycode);
	    	vCode = citycode;
	    }
		params.put("v_code", vCode);

		BaseAgent.AgentCallback cb = new VoiceInfoCommitCommentAgentCallback(commentForm);
		// This dialog is closed in the handler's commit branch, on success and on failure.
		progressDialog = DialogUtil.showProgress(this, "提交中");
		voiceInformationAgent.commitVoiceInfoArticlComment(cb, params);
	}

	/**
	 * Clears the input, collapses the emoji panel and hides the keyboard; the handler calls this
	 * after a successful commit.
	 */
	private void hidenFaceLayout(){
		chatEditInput.setText("");
		faceRelativeLayout.hideFaceView();
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(chatEditInput.getWindowToken(), 0); //强制隐藏键盘
	}

	private void initChatInputBar(){
		final Context activity = this;
		//评论输入框布局
		faceRelativeLayout = (FaceRelativeLayout) findViewById(ResUtil.getResofR(this).getId("chat_input_layout"));
		//焦点视图、隐藏输入框使用
		tvDelevertop = (TextView) findViewById(ResUtil.getResofR(this).getId("view1"));
		//发送按钮
		chatBunSend = (Button) findViewById(ResUtil.getResofR(this).getId("chat_btn_send"));
		//禁用发送按钮
		chatBunSend.setClickable(false);
		//输入框
		chatEditInput = (EditText) findViewById(ResUtil.getResofR(this).getId("chat_edit_input"));
		// Enables the send button and gives it the active background whenever the text is
		// non-empty; onResume applies the same rule when the screen comes back.
		chatEditInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				CharSequence content = chatEditInput.getText();
				int num = content.length();
				if( num > 0 ){
					chatBunSend.setClickable(true);
					chatBunSend.setBackgroundResource(ResUtil.getResofR(activity).getDrawable("btn_login"));
				}else{
					chatBunSend.setClickable(false);
					chatBunSend.setBackgroundResource(ResUtil.getResofR(activity).getDrawable("btn_login_disable"));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		chatEditInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Focusing the field closes the emoji panel and toggles the soft keyboard.
				if(hasFocus){
					faceRelativeLayout.hideFaceView();
					InputMethodManager imm = (InputMethodManager) chatEditInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
				}
			}
		});
		chatBunSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String source = chatEditInput.getText().toString();
				String content = CommonUtil.filterEmoji(source);

				int num = content.length();
				// Lengths are checked after emoji are filtered out. 1001 filtered characters show
				// the limit toast, and text made only of emoji filters to length 0, which shows
				// the empty-input toast.
				if( num > 1000 ){
					Toast.makeText(VoiceInfoArticleDetailActivity.this, "您最多可输入1000字", Toast.LENGTH_SHORT).show();
				}else if( source.length() > 0 && num == 0 ){
					Toast.makeText(VoiceInfoArticleDetailActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// Stored before the login and network checks, so a later send uses this
					// filtered text.
					chat_content = content;
					//是否已经登录
					UserModel userModel = AccountsDbAdapter.getInstance(VoiceInfoArticleDetailActivity.this).getActiveAccount();
					if( userModel != null ){
						if( CommonUtil.isNetworkAvailable(VoiceInfoArticleDetailActivity.this) ){
							refreshToken();
						}else{
							Toast.makeText(VoiceInfoArticleDetailActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
						}
					}else{
						//未登录去登录
						Intent intent = new Intent(VoiceInfoArticleDetailActivity.this, LoginActivity.class);
						intent.putExtra("TO_LOGIN", true);
						startActivity(intent);
					}
				}
			}
		});	
	}

	public void onBackPressed() {
        //输入表情框是否在显示
		if( faceRelativeLayout.hideFaceView() ){
        	return;
        }
		
		Intent intent = new Intent();
		if( commentCountInt >= 0 ){
			intent.putExtra("commentCount", "" + commentCountInt);
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void initDisplayImageOptions(){
		// Options for the article image load: a placeholder drawable, memory and disk caching,
		// EXIF orientation, and a 300 ms fade.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(ResUtil.getResofR(this).getDrawable("com_loading_new_190"))
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	}
	
	/**
	 * Every agent callback reports through here. A null isSuccess leaves the Bundle unset, and the
	 * handler's getBoolean("isSuccess", false) then reads false; every call in this class passes a
	 * flag.
	 */
	private void sendResultMessage(int what, Boolean isSuccess, Object object){
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		if( isSuccess != null ){
			Bundle b = new Bundle();
			b.putBoolean("isSuccess", isSuccess);
			msg.setData(b);
		}
		handler.sendMessage(msg);
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there and may
	 * touch views. What msg.obj holds depends on what: an ArticleDetailVo, a List of
	 * Comment2FormVo, the committed Comment2FormVo, or the deleted comment's id String.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//更新文章内容
				case UPDATE_ARTICLE_MSG:
					// The spinner stops and the content is shown on any article result, success or
					// failure.
					if(pageLoading!=null){
						if(mCircleView != null) mCircleView.stopRender();
						pageLoading.setVisibility(View.INVISIBLE);
						contentView.setVisibility(View.VISIBLE);
					}
					if( msg.getData().getBoolean("isSuccess", false) ){
						if( msg.obj != null ){
							if(contentView.getVisibility()!=View.VISIBLE){
								contentView.setVisibility(View.VISIBLE);
							}
							updateArticleContentView((ArticleDetailVo)msg.obj);
						}else{
							Toast.makeText(VoiceInfoArticleDetailActivity.this, "文章获取失败，请稍后尝试", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(VoiceInfoArticleDetailActivity.this, "文章获取失败，请稍后尝试", Toast.LENGTH_LONG).show();
					}
					break;
				//更新评论
				case UPDATE_ARTICLE_COMMENT_MSG:
					if( msg.getData().getBoolean("isSuccess", false) ){
						if( msg.obj != null ){
							@SuppressWarnings("unchecked")
							List<Comment2FormVo> commentList = (List<Comment2FormVo>)msg.obj;
							if( commentList.size() > 0 ){
								// commentIndex grows by the number received; for example, a first
								// page of 3 sets it to 3. makeArticleDetailCommentListRquest uses
								// it as the start offset and to choose between replace and append.
								commentIndex = commentIndex + commentList.size();
								artcleDetailListAdapter.setComment2FormVoList(commentList);
								artcleDetailListAdapter.notifyDataSetChanged();
							}
							//更新评论提示
							updateComentTipTV();
						}else{
							Toast.makeText(VoiceInfoArticleDetailActivity.this, "评论获取失败，请稍后重试", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(VoiceInfoArticleDetailActivity.this, "评论获取失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
					break;
				//追加评论
				case APPEND_ARTICLE_COMMENT_MSG:
					if( msg.getData().getBoolean("isSuccess", false) ){
						if( msg.obj != null ){
							@SuppressWarnings("unchecked")
							List<Comment2FormVo> commentList = (List<Comment2FormVo>)msg.obj;
							if( commentList.size() > 0 ){
								commentIndex = commentIndex + commentList.size();
								// When addComment2FormVoListAndRemove returns false, the user sees
								// the same no-more-comments toast as for an empty page.
								boolean isUpdate = artcleDetailListAdapter.addComment2FormVoListAndRemove(commentList);
								if( isUpdate ){
									artcleDetailListAdapter.notifyDataSetChanged();
								}else{
									Toast.makeText(VoiceInfoArticleDetailActivity.this, "没有更多评论了", Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(VoiceInfoArticleDetailActivity.this, "没有更多评论了", Toast.LENGTH_LONG).show();
							}
							//更新评论提示
							updateComentTipTV();
						}else{
							Toast.makeText(VoiceInfoArticleDetailActivity.this, "评论获取失败，请稍后重试", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(VoiceInfoArticleDetailActivity.this, "评论获取失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
					break;
				//提交评论
				case COMMIT_ARTICLE_COMMENT_MSG:
					//关闭进度
					if( progressDialog != null ){
						progressDialog.dismiss();
					}
					//提交成功
					if( msg.getData().getBoolean("isSuccess", false) ){
						//修改评论数
						commentCountInt++;
						// Increments the local count without asking the server again, then
						// refreshes the badge.
						updateCommentCountTextView();

						chatEditInput.setText("");
						chatEditInput.setHint("发表您的意见吧");
						//添加评论
						Comment2FormVo commentForm = (Comment2FormVo)msg.obj;
						// Inserted at the head of the list. The comment carries the server id set
						// by VoiceInfoCommitCommentAgentCallback, which removeComment2FormById can
						// later match.
						artcleDetailListAdapter.addComment2FormVoFirst(commentForm);
						artcleDetailListAdapter.notifyDataSetChanged();
						//跳到底部
						articleDetailLv.setSelection(articleDetailLv.getBottom());
						hidenFaceLayout();

						//获取积分
						PointProxy.getInstance(VoiceInfoArticleDetailActivity.this).productPoint(
								COMMIT_COMMENT,
								SpUtils.getStringToSp(VoiceInfoArticleDetailActivity.this, "selected_city_code"),
								SpUtils.getStringToSp(VoiceInfoArticleDetailActivity.this, "current_access_ticket"),
								new PointProxy.DefaultRequestPointsCallback() {
									@Override
									public void onSuccess(final String points) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DialogUtil.imgtoast(VoiceInfoArticleDetailActivity.this, "发布评论成功", points);
											}
										});
									}

									@Override
									public void onFail(String rtnCode, String rtnMsg) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(VoiceInfoArticleDetailActivity.this, "发布评论成功", Toast.LENGTH_LONG).show();
											}
										});
									}
								});


						//更新评论提示
						updateComentTipTV();
					}else{
						Toast.makeText(VoiceInfoArticleDetailActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
					break;
				//删除评论
				case DELETE_ARTICLE_COMMENT_MSG:
					//关闭进度
					if( progressDialog != null ){
						progressDialog.dismiss();
					}
					//隐藏评论弹出框
					comentPopup.dismiss();
					if( msg.getData().getBoolean("isSuccess", false) ){
						//修改评论数
						commentCountInt--;
						updateCommentCountTextView();
						// msg.obj is the comment id captured by makeDeleteCommentRquest. The count
						// drops on any successful delete, but the list refreshes only when the
						// adapter removed a matching entry.
						String commentId = (String)msg.obj;
						boolean isRemove = artcleDetailListAdapter.removeComment2FormById(commentId);
						if( isRemove ){
							artcleDetailListAdapter.notifyDataSetChanged();
						}
						//更新评论提示
						updateComentTipTV();
					}else{
						Toast.makeText(VoiceInfoArticleDetailActivity.this, "评论删除失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	};
	
	//调用资讯详情接口
	private void makeArticleDetailRquest(String articleId){
		BaseAgent.AgentCallback cb = new BaseAgent.AgentCallback() {
			public void onObjectReceived(int status, JSONObject jsonObj) {
				// The body is parsed into ArticleDetailVo only when the status is CODE_OK, the
				// JSON is non-null and head.rtnCode equals "000000", ignoring case. Every other
				// path, including Gson exceptions and a null parse, posts a failure.
				if( status == ServerAgentStatus.CODE_OK && jsonObj != null ){
					if( jsonObj.optJSONObject("head").optString("rtnCode").equalsIgnoreCase("000000") ){
						String body = jsonObj.optString("body");
						try {
							ArticleDetailVo articleDetailVo = gson.fromJson(body, ArticleDetailVo.class);
							if( articleDetailVo != null ){
								sendResultMessage(UPDATE_ARTICLE_MSG, true, articleDetailVo);
							}else{
								sendResultMessage(UPDATE_ARTICLE_MSG, false, null);
							}
						} catch (Exception e) {
							sendResultMessage(UPDATE_ARTICLE_MSG, false, null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(UPDATE_ARTICLE_MSG, false, null);
					}
				}else{
					//异常
					sendResultMessage(UPDATE_ARTICLE_MSG, false, null);
				}
			}
		};

		voiceInformationAgent.getVoiceInformationArticleDetail(cb, articleId);
	}

	//调用资讯评论列表接口
	private void makeArticleDetailCommentListRquest(String articleId){
		BaseAgent.AgentCallback cb = new BaseAgent.AgentCallback() {
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if( status == ServerAgentStatus.CODE_OK && jsonObj != null ){
					if( jsonObj.optJSONObject("head").optString("rtnCode").equalsIgnoreCase("000000") ){
						String body = jsonObj.optString("body");
						try {
							// The TypeToken keeps the generic List<Comment2FormVo> type, so Gson
							// builds Comment2FormVo elements rather than maps.
							List<Comment2FormVo> commentList = gson.fromJson(body, new TypeToken<List<Comment2FormVo>>(){}.getType());
							if( commentList != null ){
								// A commentIndex of 0 means the first load, which replaces the
								// list; later loads append. Failures always post the replace code,
								// whose branch just shows a toast.
								if( commentIndex == 0 ){
									sendResultMessage(UPDATE_ARTICLE_COMMENT_MSG, true, commentList);
								}else{
									sendResultMessage(APPEND_ARTICLE_COMMENT_MSG, true, commentList);
								}
							}else{
								sendResultMessage(UPDATE_ARTICLE_COMMENT_MSG, false, null);
							}
						} catch (Exception e) {
							sendResultMessage(UPDATE_ARTICLE_COMMENT_MSG, false, null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(UPDATE_ARTICLE_COMMENT_MSG, false, null);
					}
				}else{
					//异常
					sendResultMessage(UPDATE_ARTICLE_COMMENT_MSG, false, null);
				}
			}
		};
		
		// Asks for PAGE_SIZE (3) comments starting at commentIndex; for example, after one full
		// page the next request starts at 3. The last three arguments are passed as given.
		voiceInformationAgent.getVoiceInfoArticlCommentList(cb, articleId, "" + commentIndex, "" + PAGE_SIZE, "0", "0", "2");
	}
	
	//调用删除评论接口
	private void makeDeleteCommentRquest(final String commentId){
		BaseAgent.AgentCallback cb = new BaseAgent.AgentCallback() {
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if( status == ServerAgentStatus.CODE_OK && jsonObj != null ){
					if( jsonObj.optJSONObject("head").optString("rtnCode").equalsIgnoreCase("000000") ){
						String body = jsonObj.optString("body");
						try {
							// Success requires the body to be "success", ignoring case; commentId
							// is captured so the handler can remove the matching row.
							if( "success".equalsIgnoreCase(body) ){
								sendResultMessage(DELETE_ARTICLE_COMMENT_MSG, true, commentId);
							}else{
								sendResultMessage(DELETE_ARTICLE_COMMENT_MSG, false, null);
							}
						} catch (Exception e) {
							sendResultMessage(DELETE_ARTICLE_COMMENT_MSG, false, null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(DELETE_ARTICLE_COMMENT_MSG, false, null);
					}
				}else{
					//异常
					sendResultMessage(DELETE_ARTICLE_COMMENT_MSG, false, null);
				}
			}
		};
		
		voiceInformationAgent.deleteVoiceInfoArticlComment(cb, commentId);
	}

	@Override
	public void onResume() {
		super.onResume();
		//根据输入内容更新发送按钮状态
		CharSequence content = chatEditInput.getText();
		int num = content.length();
		if( num > 0 ){
			chatBunSend.setClickable(true);
			chatBunSend.setBackgroundResource(ResUtil.getResofR(this).getDrawable("btn_login"));
		}else{
			chatBunSend.setClickable(false);
			chatBunSend.setBackgroundResource(ResUtil.getResofR(this).getDrawable("btn_login_disable"));
		}		

		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(this).getActiveAccount();
		if( userModel != null ){
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(this, "selected_city_code");
		// Records a page view with the current time as entry time each time the screen resumes.
		Long entryTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(this, "m0101", cityId, CommonUtil.getVersion(this), "", userId, "我的声音_资讯_详情", "VoiceInfoArticleDetailActivity", entryTime);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch-down outside the input bar while an EditText has focus and the input method
		// is active, the keyboard is hidden, the hint reset and focus moved to tvDelevertop. The
		// event is then consumed, so the tap does not reach the view beneath.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View view = getCurrentFocus();
			if(isHideInput(view, ev)){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				boolean isOpen = imm.isActive();
				if(isOpen){
					HideSoftInput(view.getWindowToken()); 
					chatEditInput.setHint("发表您的意见吧");
					tvDelevertop.requestFocus();
					return true;
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * True only when the focused view is an EditText and the touch lies outside
	 * faceRelativeLayout's window rectangle. For example, with the bar at top 1700 and height 150,
	 * y = 1750 is inside (false) and y = 1600 is outside (true). Points exactly on an edge count
	 * as outside.
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		boolean flag = false;
		if (v != null&& (v instanceof EditText)) {
			int[] l = { 0, 0 };
			faceRelativeLayout.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top+ faceRelativeLayout.getHeight(), right = left+ faceRelativeLayout.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				flag = false;
			}else{
				flag = true;
			}
		}
		return flag;
	}

	private void HideSoftInput(IBinder token) {
		// A null window token is ignored, so nothing is hidden.
		if(token != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Carries the locally built comment across the asynchronous commit, so the server-assigned id
	 * can be attached and the finished object handed to the handler.
	 */
	private class VoiceInfoCommitCommentAgentCallback implements BaseAgent.AgentCallback {
		//评论
		private Comment2FormVo commentForm = null;

		//构造函数
		public VoiceInfoCommitCommentAgentCallback(Comment2FormVo commentForm) {
			this.commentForm = commentForm;
		}

		@Override
		public void onObjectReceived(int status, JSONObject jsonObj) {
			if (status == ServerAgentStatus.CODE_OK && jsonObj != null) {
				if (jsonObj.optJSONObject("head").optString("rtnCode").equalsIgnoreCase("000000")) {
					String body = jsonObj.optString("body");
					try {
						//评论提交反馈结果
						CommitCommentResult commitCommentResult = gson.fromJson(body, CommitCommentResult.class);
						// Here the result must equal "success" with exact case, unlike the
						// case-insensitive check in the delete callback.
						if (commitCommentResult != null && "success".equals(commitCommentResult.getResult())) {
							commentForm.setId(commitCommentResult.getCommentId());
							sendResultMessage(COMMIT_ARTICLE_COMMENT_MSG, true, commentForm);
						} else {
							sendResultMessage(COMMIT_ARTICLE_COMMENT_MSG, false, null);
						}
					} catch (Exception e) {
						sendResultMessage(COMMIT_ARTICLE_COMMENT_MSG, false, null);
						e.printStackTrace();
					}
				} else {
					sendResultMessage(COMMIT_ARTICLE_COMMENT_MSG, false, null);
				}
			} else {
				// 异常
				sendResultMessage(COMMIT_ARTICLE_COMMENT_MSG, false, null);
			}
		}
	}
	
	//文章内容控件句柄
	private class ArctleContentViewHolder {
		//标题控件
		private TextView articleTitleTv = null;
		//来源控件
		private TextView srouceTv = null;
		//日期时间
		private TextView dateTimeTv = null;
		//文章图片
		private ImageView articleImageIv = null;
		//文章内容
		private TextView contentTv = null;
		//评论提示
		private TextView comentTipTV = null;
	}
}
