/*
 * Turns a tap on a service entry into one of several outcomes: a series list, the login screen, a
 * real-name prompt, an external app or a web plugin page. A listener wraps either an Activity or a
 * BaseFragment and is built through a constructor or one of the create factories. Each navigation
 * step takes its host activity from the fragment when one is set, otherwise from the activity.
 * onClick passes the stored entity and request code to handleClickedListener, which checks the
 * access level against the active account. toPluginActivity then logs a click statistic and fills
 * the PluginActivity intent extras, while two static methods build similar intents for article
 * items without any listener state.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.RealNameFragment;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.utils.AppUtil;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.SpUtils;

public class ServiceOnClickLinstener implements OnClickListener {
	/**
	 * Host used only when fragment is null; the fragment-based constructors leave it null.
	 */
	private Activity activity;
	/**
	 * When set, fragment.getActivity() is the host and series or real-name screens can be pushed;
	 * with only an activity set, those pushes are skipped.
	 */
	BaseFragment fragment = null;
	GroupResponse entity;
	String from;
	boolean fromSelf = false;
	/**
	 * Copied from entity.contentUrl by the two constructors that take a Self flag; stays empty
	 * otherwise.
	 */
	String url = "";
	/**
	 * Kept in a field so the dialog's own button listeners, created before confirm returns, can
	 * still reach and dismiss it.
	 */
	Dialog sDialog;
	 /**
	  * Zero unless the requestCode constructor is used; onClick hands it on, and zero means the
	  * plugin page opens without expecting a result.
	  */
	 int requestCode;
 
	/**
	 * Activity-hosted listener; when entity is null, url keeps its empty default.
	 */
	public ServiceOnClickLinstener(Activity activity, GroupResponse entity, String from, boolean Self) {
		this.activity = activity;
		this.entity = entity;
		this.from = from;
		fromSelf = Self;
		if(entity!=null){
			url = entity.contentUrl;
		}
	}
	
	public ServiceOnClickLinstener(BaseFragment fragment, GroupResponse entity, String from) {
		this.fragment = fragment;
		this.entity = entity;
		this.from = from;
	}
	/**
	 * Only this constructor sets requestCode, so only listeners built here launch the plugin page
	 * through startActivityForResult.
	 */
	public ServiceOnClickLinstener(BaseFragment fragment, GroupResponse entity, String from,int requestCode) {
		this.fragment = fragment;
		this.entity = entity;
		this.from = from;
		this.requestCode=requestCode;
	}
	public ServiceOnClickLinstener(BaseFragment fragment, GroupResponse entity, String from, boolean Self) {
		this.fragment = fragment;
		this.entity = entity;
		this.from = from;
		fromSelf = Self;
		if(entity!=null){
			url = entity.contentUrl;
		}
	}
	/**
	 * Always returns a plain ServiceOnClickLinstener, even for user-defined URLs, unlike the
	 * three-argument fragment factory.
	 */
	public static OnClickListener create(BaseFragment fragment, GroupResponse entity, String from, boolean Self){
		OnClickListener listener = new ServiceOnClickLinstener(fragment, entity, from, Self);
		return listener;
	}

	/**
	 * Entity must be non-null, since contentUrl is read directly. When
	 * UserOnclickListener.isUserDefineUrl accepts the URL, the click goes to UserOnclickListener
	 * with only the URL and name; otherwise a plain listener without request code or Self flag is
	 * built.
	 */
	public static OnClickListener create(BaseFragment fragment, GroupResponse entity, String from){
		OnClickListener listener;
		boolean isUserUrl = entity.contentUrl!=null && UserOnclickListener.isUserDefineUrl(entity.contentUrl);

		
		if(isUserUrl){
			listener = new UserOnclickListener(fragment, entity.contentUrl, entity.contentName);
		}else{
			listener = new ServiceOnClickLinstener(fragment, entity, from);
		}
		return listener;
	}
	/**
	 * Activity-hosted variant with the Self flag fixed to false; it does not check for
	 * user-defined URLs.
	 */
	public static OnClickListener create(Activity activity, GroupResponse entity, String from){
		return new ServiceOnClickLinstener(activity, entity, from, false);
	}

	@Override
	public void onClick(View v) {
		handleClickedListener(entity,requestCode);
	}

	/**
	 * Shortcut with request code 0, so any plugin page opens through startActivity.
	 */
	public void handleClickedListener(GroupResponse entity) {
		handleClickedListener(entity,0);
	}
	/**
	 * Needs a non-null entity whose isGroup is non-null. Series entries push a detail list; other
	 * entries are routed by accessAuthority, and values other than 1 to 4 fall through the switch
	 * and do nothing.
	 */
	public void handleClickedListener(GroupResponse entity,int requestCode) {
		Activity context = fragment != null ? fragment.getActivity() : activity;
		//点击到 系列服务 执行
		if (entity.isGroup.equals("02")) {
			// A quarter of the screen width, e.g. 1080 px gives 270, handed to
			// ServiceDetailFragment as the item width.
			int itemWidth = context.getWindowManager().getDefaultDisplay()
					.getWidth()
					/ 4;
			if (fragment != null) {
				fragment.pushFragment(new ServiceDetailFragment(entity.contents,
						entity.contentName, itemWidth, entity.contentId, this.from));
			}
		}else {
			// 点击到的是 普通服务 直接进入插件
			// 当前登录的用户
			UserModel userModel = AccountsDbAdapter.getInstance(context)
					.getActiveAccount();

			// The active account is read once above and reused by every case, including the
			// dialog's refusal listener.
			switch (entity.accessAuthority) {
			case 1:
				// 无需登录
				toPluginActivity(entity, userModel,requestCode);
				break;
			case 2:
				// 需要登录
				if (userModel == null) {// 表示未登录
					toLoginActivity();
				} else {
					toPluginActivity(entity, userModel,requestCode);
				}
				break;
			// Cases 3 and 4 share one path: a logged-out user goes to login, a listed level opens
			// the plugin, any other level gets a confirm dialog.
			case 3:
			case 4:
				// 需要实名认证
				if(userModel==null){//表示未登陆
					toLoginActivity();
				}
				else if (userModel.getmLevel().equalsIgnoreCase("0201")
								|| userModel.getmLevel().equalsIgnoreCase("02")
								|| userModel.getmLevel().equalsIgnoreCase("0203")
								|| userModel.getmLevel().equalsIgnoreCase("0204")
								|| userModel.getmLevel().equalsIgnoreCase("0205")
								|| userModel.getmLevel().equalsIgnoreCase("03")) {// 已实名认证的用户等级
					// Reached when the account level equals one of the six codes above, compared
					// ignoring case.
					toPluginActivity(entity, userModel,requestCode);
				} else {
					// The dialog offers real-name verification or declining; one listener pushes
					// RealNameFragment, the other only logs a refusal event, and both dismiss the
					// dialog through sDialog.
					sDialog = DialogUtil.confirm(context, "", "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？",
							"放弃", "立即去",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Pushed before dismissing; with an activity-only host nothing
									// is pushed and the dialog simply closes.
									toRealNameFragment();
									if (sDialog != null) {
										sDialog.dismiss();
									}
								}
							},
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Falls back to an empty user id when no account is active;
									// the event carries the stored city code and app version like
									// the plugin click event.
									String userId = "";
									if (userModel != null) {
										userId = userModel.getmUserid();
									}
									String cityId = SpUtils.getStringToSp(
											context, "selected_city_code");
									StatisticProxy.getInstance().onEvent(context,
											"m051001", cityId,
											CommonUtil.getVersion(context),
											"clk_other", "拒绝实名制认证", "", userId);
									if (sDialog != null) {
										sDialog.dismiss();
									}
								}
							});
				}

				break;
			}
		}
	}

	/**
	 * Does nothing without a fragment host.
	 */
	private void toRealNameFragment() {
		if (fragment != null) {
			fragment.pushFragment(new RealNameFragment());
		}
	}
	
	/**
	 * Starts LoginActivity with no extras and no result expected.
	 */
	private void toLoginActivity(){
		Activity context = fragment != null ? fragment.getActivity() : activity;
		Intent intent = new Intent(context,
    			LoginActivity.class);
    	context.startActivity(intent);
	}

	/**
	 * Logs the click, then either opens an external app for one title or builds a PluginActivity
	 * intent whose flags decide which page controls are hidden.
	 */
	private void toPluginActivity(GroupResponse entity, UserModel userModel, int requestCode) {
		Activity context = fragment != null ? fragment.getActivity() : activity;
		// Sharing starts hidden and is turned on only for contentType "02"; later checks can hide
		// it again but never show it.
		boolean hideshare = true;
		if (entity.contentType != null
				&& "02".equalsIgnoreCase(entity.contentType)) {
			hideshare = false;
		}
		Log.i("Adapter", "Enter the toPluginActivity method!");
		String userId = "";
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(context,
				"selected_city_code");
		// Logged before the title checks, so the click is recorded even when an external app opens
		// instead of the plugin page.
		StatisticProxy.getInstance().onEvent(
				context,
				from,
				cityId,
				CommonUtil.getVersion(context),
				"clk_ser",
				entity.contentName,
				"", userId);
		boolean microTopic = false;
		boolean hideComment = false;
		boolean hideCollection = false;
		// The myDetail.html check runs first, and the title check below can still switch
		// microTopic to true.
		if(!TextUtils.isEmpty(entity.contentUrl)){
			if(entity.contentUrl.contains("myDetail.html")){
				hideCollection = true;
				microTopic= false;
				hideshare = true;
				hideComment = true;
			}
		}
		String titleName=entity.contentName;
		if(titleName!=null) {
			// These three titles hide share, comment and collection and mark the page as a micro
			// topic.
			if(titleName.equals("我的退换货")||titleName.equals("百城优惠券")|| titleName.equals("收货地址")) {
				hideCollection = true;
				microTopic= true;
				hideshare = true;
				hideComment = true;
			}else if("北京交警".equals(titleName)){
				// Opens the app through AppUtil with a package name and a web link, and returns
				// before any plugin intent is built.
				AppUtil.openApp(context,"com.zcbl.bjjj_driving","http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
				return  ;
			}
		}
		Intent intent = new Intent(context,
				PluginActivity.class);
		intent.putExtra("url", entity.contentUrl);
		intent.putExtra("title", entity.contentName);
		intent.putExtra("is_micro_topic", microTopic);
		intent.putExtra("is_hide_comment", hideComment);
		// True only when navigation equals 1.
		intent.putExtra("display_top_bar", entity.navigation == 1? true :false);
		intent.putExtra("serviceid", entity.contentId);
		//如果选择的并不是默认城市，去掉分享
		hideshare |=(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT);

		// Share control ends hidden whenever the current city is not the default; e.g. a
		// contentType "02" entry shows it in the default city, and the same entry in another city
		// hides it.
		intent.putExtra("is_hide_right", hideshare);
		intent.putExtra("is_hide_collect", hideCollection);
		intent.putExtra("shared_tag", true);
		intent.putExtra("shared_url", entity.contentUrl);
		intent.putExtra("shared_content", entity.contentDesc);
		intent.putExtra("shared_title", entity.contentName);
		intent.putExtra("page_index", "服务");
		// Passed as a boolean that is true only for the exact string "1"; null gives false.
		intent.putExtra("superState", "1".equals(entity.superState));
		intent.putExtra("serviceSuperUrl", entity.serviceSuperUrl);
		intent.putExtra("serviceSuperImage", entity.contentImage);
		intent.putExtra("serviceSuperNav", entity.serviceSuperNav);
		intent.putExtra("serviceSuperShareDes", entity.serviceSuperShareDes);
		
		// Image server base, then "image/get", then contentImage appended as it is.
		String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER+"image/get"+entity.contentImage;
		intent.putExtra("shared_image", imgUrl);

		// Zero selects startActivity, so zero cannot serve as a real request code here.
		if(requestCode==0){
			context.startActivity(intent);
		}else{
			context.startActivityForResult(intent, requestCode);
		}

		Log.i("Adapter", "toPluginActivity done!");
	}

	
	/**
	 * Static entry for article items, not bound to any listener. A title match opens the external
	 * app; outer articles load their outer URL; other articles load their published path and set
	 * page_index.
	 */
	public static void gotoArticleDetail(Activity context, ArticleBasicVo articleBasicVo){
		String titleName=articleBasicVo.getName();
		if("北京交警".equals(titleName)){
			AppUtil.openApp(context,"com.zcbl.bjjj_driving","http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
			return  ;
		}


		if(articleBasicVo.isOuter()){
			// 外链文章，打开外部地址
			if(articleBasicVo.getOuterUrl() != null){
								// An outer article whose outer URL is null opens nothing and logs
								// nothing.
								String userId = "";
				UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
				if (userModel != null) {
					userId = userModel.getmUserid();
				}
				String cityId = SpUtils.getStringToSp(context, "selected_city_code");
				StatisticProxy.getInstance().onEvent(context, "m0101", cityId, CommonUtil.getVersion(context), "clk_ser", articleBasicVo.getName(), "", userId);
				
				Intent intent = new Intent(context,	PluginActivity.class);
				intent.putExtra("url", articleBasicVo.getOuterUrl());
				intent.putExtra("title", articleBasicVo.getName());
				intent.putExtra("is_micro_topic", true);
				intent.putExtra("display_top_bar", false);
				intent.putExtra("serviceid", "");
				// Sharing points at the published path even though the page loads the outer URL.
				intent.putExtra("shared_url", articleBasicVo.getPubPath());
				intent.putExtra("shared_content", articleBasicVo.getSummary());
				intent.putExtra("shared_title", articleBasicVo.getName());
				intent.putExtra("superState", "1".equals(articleBasicVo.superState));
				intent.putExtra("serviceSuperUrl", articleBasicVo.serviceSuperUrl);
				String imageURL = articleBasicVo.getImgUrl();
				if(imageURL != null){
					// Only the first comma-separated entry is used, e.g. "a.jpg,b.jpg" gives
					// "a.jpg"; when getImgUrl is null both image extras are left out.
					intent.putExtra("serviceSuperImage", imageURL.split(",")[0]);
				}
				intent.putExtra("serviceSuperNav", articleBasicVo.serviceSuperNav);
				intent.putExtra("serviceSuperShareDes", articleBasicVo.serviceSuperShareDes);
				if(imageURL != null){
					intent.putExtra("shared_image", imageURL.split(",")[0]);
				}
					
				context.startActivity(intent);
			}
		}else{
			String userId = "";
			UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
			if (userModel != null) {
				userId = userModel.getmUserid();
			}
			String cityId = SpUtils.getStringToSp(context, "selected_city_code");
			// Same event id "m0101" and label as the outer branch.
			StatisticProxy.getInstance().onEvent(context, "m0101", cityId, CommonUtil.getVersion(context), "clk_ser", articleBasicVo.getName(), "", userId);
			Intent intent = new Intent(context,	PluginActivity.class);
			intent.putExtra("url", articleBasicVo.getPubPath());
			intent.putExtra("title", articleBasicVo.getName());
			intent.putExtra("is_micro_topic", true);
			intent.putExtra("display_top_bar", false);
			intent.putExtra("serviceid", "");
			intent.putExtra("shared_url", articleBasicVo.getPubPath());
			intent.putExtra("shared_content", articleBasicVo.getSummary());
			intent.putExtra("shared_title", articleBasicVo.getName());
			intent.putExtra("page_index", "通知");
			intent.putExtra("superState", "1".equals(articleBasicVo.superState));
			intent.putExtra("serviceSuperUrl", articleBasicVo.serviceSuperUrl);
			String imageURL = articleBasicVo.getImgUrl();
			if(imageURL != null){
				// First comma-separated entry only, as in the outer branch.
				intent.putExtra("serviceSuperImage", imageURL.split(",")[0]);
			}
			intent.putExtra("serviceSuperNav", articleBasicVo.serviceSuperNav);
			intent.putExtra("serviceSuperShareDes", articleBasicVo.serviceSuperShareDes);
			if(imageURL != null){
				intent.putExtra("shared_image", imageURL.split(",")[0]);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Same routing as gotoArticleDetail, except both branches set is_hide_collect to true and
	 * neither sets page_index.
	 */
	public static void gotoNotification(Activity context, ArticleBasicVo articleBasicVo){
		String titleName=articleBasicVo.getName();
		if("北京交警".equals(titleName)){
			AppUtil.openApp(context,"com.zcbl.bjjj_driving","http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
			return  ;
		}


		if(articleBasicVo.isOuter()){
			// 外链文章，打开外部地址
			if(articleBasicVo.getOuterUrl() != null){
				// Nothing happens when an outer article has no outer URL.
				String userId = "";
				UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
				if (userModel != null) {
					userId = userModel.getmUserid();
				}
				String cityId = SpUtils.getStringToSp(context, "selected_city_code");
				StatisticProxy.getInstance().onEvent(context, "m0101", cityId, CommonUtil.getVersion(context), "clk_ser", articleBasicVo.getName(), "", userId);

				Intent intent = new Intent(context,	PluginActivity.class);
				intent.putExtra("url", articleBasicVo.getOuterUrl());
				intent.putExtra("title", articleBasicVo.getName());
				intent.putExtra("is_micro_topic", true);
				intent.putExtra("display_top_bar", false);
				// Collection is hidden here, which gotoArticleDetail leaves unset.
				intent.putExtra("is_hide_collect",true);
				intent.putExtra("serviceid", "");
				intent.putExtra("shared_url", articleBasicVo.getPubPath());
				intent.putExtra("shared_content", articleBasicVo.getSummary());
				intent.putExtra("shared_title", articleBasicVo.getName());
				intent.putExtra("superState", "1".equals(articleBasicVo.superState));
				intent.putExtra("serviceSuperUrl", articleBasicVo.serviceSuperUrl);
				String imageURL = articleBasicVo.getImgUrl();
				if(imageURL != null){
					intent.putExtra("serviceSuperImage", imageURL.split(",")[0]);
				}
				intent.putExtra("serviceSuperNav", articleBasicVo.serviceSuperNav);
				intent.putExtra("serviceSuperShareDes", articleBasicVo.serviceSuperShareDes);
				if(imageURL != null){
					intent.putExtra("shared_image", imageURL.split(",")[0]);
				}

				context.startActivity(intent);
			}
		}else{
			String userId = "";
			UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
			if (userModel != null) {
				userId = userModel.getmUserid();
			}
			String cityId = SpUtils.getStringToSp(context, "selected_city_code");
			StatisticProxy.getInstance().onEvent(context, "m0101", cityId, CommonUtil.getVersion(context), "clk_ser", articleBasicVo.getName(), "", userId);
			Intent intent = new Intent(context,	PluginActivity.class);
			intent.putExtra("url", articleBasicVo.getPubPath());
			intent.putExtra("title", articleBasicVo.getName());
			intent.putExtra("is_micro_topic", true);
			intent.putExtra("display_top_bar", false);
			// Hidden in this branch too, so notifications never show the collect control.
			intent.putExtra("is_hide_collect",true);
			intent.putExtra("serviceid", "");
			intent.putExtra("shared_url", articleBasicVo.getPubPath());
			intent.putExtra("shared_content", articleBasicVo.getSummary());
			intent.putExtra("shared_title", articleBasicVo.getName());
			intent.putExtra("superState", "1".equals(articleBasicVo.superState));
			intent.putExtra("serviceSuperUrl", articleBasicVo.serviceSuperUrl);
			String imageURL = articleBasicVo.getImgUrl();
			if(imageURL != null){
				// First comma-separated entry only; a null image string leaves both image extras
				// out.
				intent.putExtra("serviceSuperImage", imageURL.split(",")[0]);
			}
			intent.putExtra("serviceSuperNav", articleBasicVo.serviceSuperNav);
			intent.putExtra("serviceSuperShareDes", articleBasicVo.serviceSuperShareDes);
			if(imageURL != null){
				intent.putExtra("shared_image", imageURL.split(",")[0]);
			}
			context.startActivity(intent);
		}
	}
	
}
