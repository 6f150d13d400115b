/*
 * Shows an image article: a ViewPager of images with a caption for each image, a row of dot
 * indicators, and a popup that offers comments and sharing. onCreate reads articleId from the
 * intent and, when the network is up, asks VoiceInformationAgent for the article detail. The agent
 * callback parses the JSON body with Gson and posts the outcome to a Handler. On the main thread
 * the Handler fills the pager, caption, dots, share fields and comment count. On leaving, the
 * comment count goes back to the caller as the commentCount extra. The comment screen, started
 * with request code 1, can also refresh that count.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.vo.ImageArticleDetailItemVo;
import com.zalneno.smw.business.voice.vo.ImageArticleDetailVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.VoiceInformationAgent;
import com.zalneno.smw.ui.adapter.VoiceInfoImageArticlePagerAdapter;
import com.zalneno.smw.ui.widget.CustomShareBoard;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.List;

import org.json.JSONObject;

public class VoiceInfoImageArticleDetailActivity extends Activity {

	/**
	 * Message id shared by sendResultMessage and the handler's switch.
	 */
	private static final int UPDATE_IMAGE_ARTICLE_MSG = 1;

	private View detailRoorView = null;
	private String articleId = null;
	private String commentCount = null;
	private ViewPager infoViewPager = null;
	private VoiceInfoImageArticlePagerAdapter imagePagerAdapter = null;
	private Gson gson = new Gson();
	private VoiceInformationAgent voiceInformationAgent = new VoiceInformationAgent();
	private ImageArticleDetailVo imageArticleDetailVo = null;
	private TextView infoDescriptionTV = null;
	private LinearLayout indicationLL = null;
	/**
	 * Index of the dot currently drawn white; the next page change turns this dot gray.
	 */
	private int indicatorIndex = 0;
	private PopupWindow morePopup = null;
	private ImageView[] indicatorImages = null;
	/**
	 * -1 means the count is unknown: the count view is hidden and no commentCount extra is
	 * returned.
	 */
	private int commentCountInt = -1;
	private TextView commentCountTv = null;
	private ImageView moreIV = null;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private UMQQSsoHandler qqSsoHandler;
	private UMWXHandler wxHandler;
	/**
	 * The three share fields start from intent extras and are overwritten once the article loads.
	 */
	private String shared_url;
	private String shared_title;
	private String shared_content;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader.getInstance().stop();
		setContentView(ResUtil.getResofR(this).getLayout("voice_information_image_detail_layout2"));

		final TextView barTitleTV = (TextView) findViewById(ResUtil.getResofR(this)
				.getId("title_tv"));

		barTitleTV.setTextColor(Color.WHITE);

		detailRoorView = findViewById(ResUtil.getResofR(this)
				.getId("detail_root_view"));
		articleId = getIntent().getStringExtra("articleId");
		commentCount = getIntent().getStringExtra("commentCount");
		// Without an articleId the screen finishes, but onCreate still runs to the end and
		// registers the share handlers.
		if (articleId != null) {
			initViewPager();
			initTitleBar();
			initMorePopupWindow();
			// When offline, the user only sees a toast; the pager stays empty and the count stays
			// hidden.
			if (CommonUtil.isNetworkAvailable(this)) {
				makeImageArticleDetailRquest(articleId);
			} else {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
			}
		} else {
			super.finish();
		}
		String appId = AppConfig.QQ_APP_ID;
		String appKey = AppConfig.QQ_appsecret;
		// 添加QQ支持
		qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.addToSocialSDK();

		// 添加微信平台
		wxHandler = new UMWXHandler(this, AppConfig.WeiXin_APP_ID , AppConfig.WeiXin_appsecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, AppConfig.WeiXin_APP_ID, AppConfig.WeiXin_appsecret);
		// A second handler with the same app id, marked setToCircle, adds the circle target next
		// to the plain one.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		Intent intent = getIntent();
		shared_url = intent.getStringExtra("shared_url");
		shared_title = intent.getStringExtra("shared_title");
		shared_content = intent.getStringExtra("shared_content");
	}

	private void initTitleBar() {

		ImageView backIV = (ImageView) findViewById(ResUtil.getResofR(this)
				.getId("back_ib"));
		backIV.setImageResource(ResUtil.getResofR(this).getDrawable(
				"btn_back_white"));

		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Builds the same result as onBackPressed, so both exits report the count the same
				// way.
				if (commentCountInt >= 0) {
					intent.putExtra("commentCount", "" + commentCountInt);
				}
				VoiceInfoImageArticleDetailActivity.this.setResult(
						Activity.RESULT_OK, intent);
				VoiceInfoImageArticleDetailActivity.this.finish();
			}
		});

		moreIV = (ImageView) findViewById(ResUtil.getResofR(this).getId(
				"more_ib"));
		moreIV.setImageResource(ResUtil.getResofR(this).getDrawable(
				"voice_info_image_detail_more"));
		moreIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMorePopup();
			}
		});
	}

	private void initMorePopupWindow() {

		View comentPopupRoot = getLayoutInflater().inflate(
				ResUtil.getResofR(this).getLayout(
						"voice_info_img_detail_more_popup"), null);
		ImageView commentIV = (ImageView) comentPopupRoot.findViewById(ResUtil
				.getResofR(this).getId("comment_iv"));
		commentIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				morePopup.dismiss();
				// In the WEIHAI build, tapping comment only closes the popup.
				if (AppConfig.CURRENT_CITY!=AppConfig.CITYLIST.WEIHAI){
					Intent intent = new Intent(VoiceInfoImageArticleDetailActivity.this,
							VoiceInfoArticleCommentPullListActivity.class);
					intent.putExtra("articleId", articleId);
					intent.putExtra("commentCount", "" + commentCountInt);
					// Request code 1 is the only code onActivityResult handles.
					startActivityForResult(intent, 1);
				}
			}
		});

		commentCountTv = (TextView) comentPopupRoot
				.findViewById(ResUtil.getResofR(this).getId("comment_count_tv"));
		// The count starts hidden, since commentCountInt is still -1 at this point.
		updateCommentCountTextView();

		morePopup = new PopupWindow(comentPopupRoot,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// A non-null transparent background lets touches outside the popup dismiss it.
		morePopup.setBackgroundDrawable(new PaintDrawable(0x00000000));
		// Restores the full window alpha that openMorePopup dimmed to 0.5.
		morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (morePopup != null) {
					WindowManager.LayoutParams params = getWindow()
							.getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
					morePopup.dismiss();
				}
			}
		});
		View shared_view = comentPopupRoot.findViewById(ResUtil.getResofR(this).
			    getId("info_shared"));

		shared_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomShareBoard shareBoard = new CustomShareBoard(VoiceInfoImageArticleDetailActivity.this, mController, qqSsoHandler, wxHandler);
				shareBoard.setAllowOutContent(true);
				shareBoard.setFromInfo(true);
				// The image comes from the pager adapter, so it depends on which images it has
				// loaded.
				shareBoard.setSharedContent(shared_title, shared_url, shared_content, imagePagerAdapter.getSharedBitmap());
				shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		});

	}

	private void openMorePopup() {

		// Dims the whole window to half opacity while the popup is open; onDismiss undoes this.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		morePopup.setOutsideTouchable(true);
		Rect rect = new Rect();
		View decorView = getWindow().getDecorView();
		decorView.getWindowVisibleDisplayFrame(rect);
		morePopup.showAsDropDown(moreIV);
		int barHeigt = (int) (getResources().getDimension(ResUtil
				.getResofR(this).getDimen("common_title_height")) + 0.5);
		int indicaterHeigt = (int) (getResources().getDimension(ResUtil
				.getResofR(this).getDimen("voice_info_indicator_height")) + 0.5);
		// Each dimension is rounded to the nearest pixel by adding 0.5. For example, a frame top
		// of 50, a bar of 96 and an indicator of 24 give y1 = 122.
		int y1 = rect.top + barHeigt - indicaterHeigt;
		morePopup.showAtLocation(detailRoorView, Gravity.TOP | Gravity.LEFT, 0,
				y1);
	}

	private void initViewPager() {
		infoViewPager = (ViewPager) findViewById(ResUtil
				.getResofR(VoiceInfoImageArticleDetailActivity.this).getId(
						"content_pager"));
		infoDescriptionTV = (TextView) findViewById(ResUtil
				.getResofR(VoiceInfoImageArticleDetailActivity.this).getId(
						"info_description_tv"));

		infoDescriptionTV
				.setMovementMethod(ScrollingMovementMethod.getInstance());
		infoDescriptionTV.setClickable(false);

		indicationLL = (LinearLayout) findViewById(ResUtil
				.getResofR(VoiceInfoImageArticleDetailActivity.this).getId(
						"indication_ll"));
		// Each page change shows that image's caption and moves the white dot; the item list comes
		// from the loaded article.
		infoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				List<ImageArticleDetailItemVo> itemList = imageArticleDetailVo
						.getArticleImagesVos();
				if (itemList != null) {
					ImageArticleDetailItemVo item = itemList.get(position);

					updateItemContent(item.getContent());

					makeSelectedImageIndicator(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		imagePagerAdapter = new VoiceInfoImageArticlePagerAdapter(
				VoiceInfoImageArticleDetailActivity.this);
		infoViewPager.setAdapter(imagePagerAdapter);
	}

	/**
	 * 设置选中的某个图片指示器
	 *
	 * @param position
	 *            被选中的指示器下标
	 */
	private void makeSelectedImageIndicator(int position) {
		// Grays the previously selected dot, then whites the new one, so exactly one dot is white.
		indicatorImages[indicatorIndex].setBackgroundResource(ResUtil
				.getResofR(VoiceInfoImageArticleDetailActivity.this)
				.getDrawable("circle_image_gray"));
		indicatorImages[position].setBackgroundResource(ResUtil.getResofR(
				VoiceInfoImageArticleDetailActivity.this).getDrawable(
				"circle_image_white"));
		indicatorIndex = position;
	}

	private void initImageIndicator(int size) {
		// Builds one dot per image, with the first one white to match page 0.
		indicatorImages = new ImageView[size];
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(
					VoiceInfoImageArticleDetailActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(12, 12));

			indicatorImages[i] = imageView;

			if (i == 0) {
				imageView.setBackgroundResource(ResUtil.getResofR(
						VoiceInfoImageArticleDetailActivity.this).getDrawable(
						"circle_image_white"));
			} else {
				imageView.setBackgroundResource(ResUtil.getResofR(
						VoiceInfoImageArticleDetailActivity.this).getDrawable(
						"circle_image_gray"));
			}

			// 8dp is converted to pixels for the side margins; at density 2.0 that is 16 px on
			// each side.
			int pointSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
							.getDisplayMetrics());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(pointSize, 0, pointSize, 0);

			indicationLL.addView(imageView, params);
		}
	}

	private void updateItemContent(String des) {
		// A null caption is shown as empty. The view scrolls, so it is reset to the top for each
		// new caption.
		infoDescriptionTV.setText(des == null ? "" : des.trim());
		infoDescriptionTV.scrollTo(0, 0);
	}

	/**
	 * When isSuccess is null no Bundle is attached, and the handler then reads false.
	 */
	private void sendResultMessage(int id, Boolean isSuccess, Object obj) {
		Message msg = this.handler.obtainMessage();
		msg.what = id;
		msg.obj = obj;
		if (isSuccess != null) {
			Bundle b = new Bundle();
			b.putBoolean("isSuccess", isSuccess);
			msg.setData(b);
		}
		this.handler.sendMessage(msg);
	}

	/**
	 * Created on the main thread, so messages posted from the agent callback are handled where
	 * views may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case UPDATE_IMAGE_ARTICLE_MSG:
				// A missing flag counts as failure.
				Boolean isSuccess = msg.getData().getBoolean("isSuccess", false);
				if (isSuccess) {
					if (msg.obj != null) {
						imageArticleDetailVo = (ImageArticleDetailVo) msg.obj;
						shared_content = imageArticleDetailVo.getSummary();
						shared_title = imageArticleDetailVo.getArticleName();
						shared_url = imageArticleDetailVo.getPubPath();
						List<ImageArticleDetailItemVo> itemList = imageArticleDetailVo
								.getArticleImagesVos();
						// The first image's caption, when non-empty, replaces the summary as the
						// share text.
						if (itemList.size() >0){
							String s  = itemList.get(0).getContent();
							if (!TextUtils.isEmpty(s)){
								shared_content = s;
							}
						}

						imagePagerAdapter.setImgItem(itemList);
						imagePagerAdapter.notifyDataSetChanged();
						if (itemList.size() > 0) {
							updateItemContent(itemList.get(0).getContent());
						}

						// The index is reset before the dots are rebuilt, so that index 0 is the
						// white dot.
						indicatorIndex = 0;
						initImageIndicator(itemList.size());

						try {
							// A count that is null or not a number becomes -1, which hides the
							// count and leaves it out of the result.
							commentCountInt = Integer
									.parseInt(imageArticleDetailVo
											.getCommentCount());
						} catch (Exception e) {
							commentCountInt = -1;
							e.printStackTrace();
						}

						updateCommentCountTextView();
					} else {
						Toast.makeText(VoiceInfoImageArticleDetailActivity.this,
								"文章获取失败，请稍后尝试", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(VoiceInfoImageArticleDetailActivity.this, "文章获取失败，请稍后尝试", Toast.LENGTH_LONG)
							.show();
				}
				break;

			default:
				break;
			}
		}

	};

	private void updateCommentCountTextView() {
		if (commentCountInt < 0) {
			commentCountTv.setVisibility(View.INVISIBLE);
		} else {
			commentCountTv.setVisibility(View.VISIBLE);
			commentCountTv.setText(commentCountInt + "");
		}
	}

	private void makeImageArticleDetailRquest(String articleId) {
		voiceInformationAgent.getVoiceInformationImageArticleDetail(
				new BaseAgent.AgentCallback() {

					@Override
					public void onObjectReceived(int statusCode, JSONObject result) {
						// Only CODE_OK with a non-null result goes on; every other path posts a
						// failure, and the handler shows a toast.
						if (statusCode==ServerAgentStatus.CODE_OK&&result!=null) {
							JSONObject head = result.optJSONObject("head");
							// The body is parsed only when head.rtnCode matches this literal,
							// ignoring case.
							if (head.optString("rtnCode").equalsIgnoreCase("000000")) {
								String body = result.optString("body");
								try {
									// A Gson parse exception is posted as a failure rather than
									// passed on.
									ImageArticleDetailVo imageArticleDetailVo = gson
											.fromJson(body, ImageArticleDetailVo.class);
									if (imageArticleDetailVo != null) {
										sendResultMessage(UPDATE_IMAGE_ARTICLE_MSG,
												true, imageArticleDetailVo);
									} else {
										sendResultMessage(UPDATE_IMAGE_ARTICLE_MSG,
												false, null);
									}
								} catch (Exception e) {
									sendResultMessage(UPDATE_IMAGE_ARTICLE_MSG, false,
											null);
									e.printStackTrace();
								}
							}else {
								sendResultMessage(UPDATE_IMAGE_ARTICLE_MSG, false, null);
							}
						} else {
							sendResultMessage(UPDATE_IMAGE_ARTICLE_MSG, false, null);
						}

					}
				}, articleId);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Mirrors the back button, returning the count only when it is known.
		if (commentCountInt >= 0) {
			intent.putExtra("commentCount", commentCountInt + "");
		}
		VoiceInfoImageArticleDetailActivity.this.setResult(Activity.RESULT_OK,
				intent);
		VoiceInfoImageArticleDetailActivity.this.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 is handled; a missing, unparsable or negative count keeps the current
		// value.
		if (requestCode == 1) {
			if (data != null) {
				String commentCountStr = data.getStringExtra("commentCount");
				if (commentCountStr != null) {
					try {
						int ic = Integer.parseInt(commentCountStr);
						if (ic >= 0) {
							commentCountInt = ic;
							updateCommentCountTextView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		String userid = "";
		// Page-view statistics use the active account's user id, or an empty string when no one is
		// signed in.
		UserModel user = AccountsDbAdapter.getInstance(this).getActiveAccount();
		if (user!=null){
			userid = user.getmUserid();
		}
		// The area id is read from shared preferences under the key selected_city_code.
		String areaId = SpUtils.getStringToSp(this, "selected_city_code");
		Long cli_time = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(VoiceInfoImageArticleDetailActivity.this, "m0101", areaId, CommonUtil.getVersion(this), "", userid, "我的声音_资讯_详情", "VoiceInfoImageArticleDetailActivity", cli_time);

	}

}
