/*
 * Base for the app's fragment-hosting activities. It sets a shared layout with a title bar, top
 * buttons and a fragment container, and exposes helpers for the title, top-button listeners,
 * starting activities and event statistics. It also runs the session lifecycle: logout clears the
 * access ticket and related preferences, unbinds push, clears WebView cookies and drops the cached
 * user model. onStop and onResume together log the user out after more than thirty minutes in the
 * background, unless half-month auto login is set. publicQuestionSuccess offers a shortcut into
 * MyQuestionListFragment, which may first re-fetch the access ticket.
 */
package com.zalneno.smw.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserModelHolder;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.MyQuestionListFragment;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.AntiHijackingUtil;
import com.zalneno.smw.utils.CityYouMengStatisticsUtil;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity {
	private static final String TAG = "BaseActivity";
	public NumButton btn_topleft;
	public NumButton btn_topright;
	public LinearLayout llTitlebar;
	// fragment切换的容器
	public LinearLayout llMainContainer;
	public TextView tvTitle;
	public LayoutInflater localinflater;
	public BaseFragment currentFragment;
	/**
	 * Static so that the anonymous click listener in publicQuestionSuccess can reach the dialog
	 * after DialogUtil.confirm returns. It holds the last dialog created by any instance.
	 */
	private static Dialog dialog;
	public NumButton btn_topleft2;
	/**
	 * Set by logoutAccount to the active account's user id.
	 */
	public String mAccount;
	// 绑定手机时的验证码和手机号
	public String vcode;
	public String bindphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(ResUtil.getResofR(this).getLayout("activity_base"));
		// Kept public so subclasses can inflate views into the shared layout.
		localinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
		CityYouMengStatisticsUtil.getInstance().setYomengActivityConfig();
	}

	/**
	 * Views are resolved by resource name through ResUtil, so these names must exist in
	 * activity_base. Note that btn_topleft2 is bound to the view named btn_back.
	 */
	private void initViews() {
		llMainContainer = (LinearLayout) findViewById(ResUtil
				.getResofR(this).getId("llMainContainer"));
		llTitlebar = (LinearLayout) findViewById(ResUtil.getResofR(this).getId("top_title"));
		tvTitle = (TextView) findViewById(ResUtil.getResofR(this).getId("tv_toptitle"));

		btn_topleft = (NumButton) findViewById(ResUtil
				.getResofR(this).getId("btn_topleft"));
		btn_topleft2 = (NumButton) findViewById(ResUtil
				.getResofR(this).getId("btn_back"));
		btn_topright = (NumButton) findViewById(ResUtil
				.getResofR(this).getId("btn_topright"));
	}

	protected void setTitle(String title) {
		tvTitle.setText(title);
	}

	// 公共的 公众提问成功dialog提示框
	public void publicQuestionSuccess() {
		// The result is stored in the static field before any click can fire, so the listener
		// dismisses this same dialog.
		dialog = DialogUtil.confirm(this, "", "\n您的问题已经提交运营人员审核，可以在“我发布的声音”中查看最新状态。", "取消",
				"去看看", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// 跳转到我发布的声音fragment
						toMyQuestionListFragment();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
	}

	// 跳转到我发布的声音fragment
	private void toMyQuestionListFragment() {
		// Without a network the fragment opens at once. With a network, the stored ticket decides
		// the path. An empty ticket opens nothing, a ticket reported out of time opens the
		// fragment directly, and any other ticket is re-fetched first, with the fragment opened
		// only on success.
		boolean networkStatus = ((AppContext) getApplicationContext())
				.getNetworkAvailable();
		if (!networkStatus) {
			// 无网络时正常进入fragment
			MyQuestionListFragment rf = new MyQuestionListFragment();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// Added to the back stack so Back returns to the previous fragment.
			// commitAllowingStateLoss avoids the exception a plain commit throws once state has
			// been saved.
			ft.addToBackStack("MyQuestionListFragment");
			ft.replace(
					ResUtil.getResofR(this).getId("fragment_container"),
					rf);
			ft.commitAllowingStateLoss();
		} else {
			String accessTicket = SpUtils.getStringToSp(this,
					"current_access_ticket");
			if (!accessTicket.isEmpty()) {
				boolean isTimeout = AccessTicketProxy.getInstance(this)
						.isTicketOutOfTime();
				if (!isTimeout) {
					AccessTicketProxy.getInstance(this)
							.reGetaccessTicket(
									accessTicket,
									new AccessTicketProxy.reGetaccessTicketCallback() {

										@Override
										public void onSuccess(
												String accessTicket) {
											// The transaction is posted through runOnUiThread so
											// the fragment change happens on the main thread,
											// whatever thread delivers the callback.
											BaseActivity.this
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															MyQuestionListFragment rf = new MyQuestionListFragment();
															FragmentTransaction ft = getSupportFragmentManager()
																	.beginTransaction();
															ft.addToBackStack("MyQuestionListFragment");
															ft.replace(
																	ResUtil.getResofR(BaseActivity.this).getId("fragment_container"),
																	rf);
															ft.commitAllowingStateLoss();
														}
													});
										}

										@Override
										public void onFailed(int status) {
										}

										@Override
										public void onFailed(String rtnMsg) {
											// Only the return message 900902 is handled. In that
											// case the active account is marked inactive, the
											// stored ticket is removed and the login screen is
											// opened; any other message is ignored.
											if (rtnMsg
													.equalsIgnoreCase("900902")) { // 被挤下线
												// 将账号的激活状态改为false
												UserModel activateModel = AccountsDbAdapter
														.getInstance(
																BaseActivity.this)
														.getActiveAccount();
												if (activateModel != null) {
													String mAccount = activateModel
															.getmUserid();
													AccountsDbAdapter
															.getInstance(
																	BaseActivity.this)
															.setUserActiveStatus(
																	mAccount,
																	false);
												}

												SpUtils.remove(
														BaseActivity.this,
														"current_access_ticket");
												/**
												 * 调用to登录方法
												 */
												Intent intent = new Intent(
														BaseActivity.this,
														LoginActivity.class);
												startActivity(intent);
											}
										}

									});
				}else{
					MyQuestionListFragment rf = new MyQuestionListFragment();
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.addToBackStack("MyQuestionListFragment");
					ft.replace(
							ResUtil.getResofR(this).getId("fragment_container"),
							rf);
					ft.commitAllowingStateLoss();
				}
			}

		}

	}

	protected void setTopLeftClickListener(View.OnClickListener l) {
		btn_topleft.setOnClickListener(l);
	}

	protected void setTopRightClickListener(View.OnClickListener l) {
		btn_topright.setOnClickListener(l);
	}

	/**
	 * Overload that starts the activity with no extras.
	 */
	protected void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		// A null bundle leaves the intent without extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	/**
	 * logoutAccount runs first because it reads the stored ticket and the active account before
	 * removing them. The cached user model is cleared last.
	 */
	public void logout() {
		// 退出登录状态，清除token
		logoutAccount();
		// 去激活
		deactiveAccount();
		clearCookie();
		// 清空单例
		UserModelHolder.getInstance().clearUserModel();
	}

	// 注销成功后清除WebView中的cookie
	public void clearCookie() {
		// CookieSyncManager is created before CookieManager is used, as older WebView versions
		// require.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	// 注销账号
	public void logoutAccount() {

		String accessTicket = SpUtils.getStringToSp(this,
				"current_access_ticket");
		// The ticket is captured into params before SpUtils.remove deletes it below, so the server
		// cancellation still sends the old ticket.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("accessTicket", accessTicket);

		UserModel activateModel = AccountsDbAdapter.getInstance(this)
				.getActiveAccount();
		// With no active account, push unbinding, device cleanup and deactivation are skipped.
		// Preferences are still cleared and the cancellation request is still sent.
		if (activateModel != null) {
			mAccount = activateModel.getmUserid();
			// 获取设备唯一标识code
			String pushcode = CommonUtil.getDeviceID(this);
			// 解除推送别名绑定
			PushManager.getInstance().unBindAlias(
					getApplicationContext(), activateModel.getmUserid(), true);
			// 清除该账号推送的设备信息
			UserProxy.getInstance(this).clearPushCode(mAccount, pushcode);
			// 将账号的激活状态改为false
			AccountsDbAdapter.getInstance(this).setUserActiveStatus(mAccount,
					false);
		}
		// The ticket and the other listed session keys are removed whether or not an account was
		// active.
		SpUtils.remove(getApplicationContext(), "current_access_ticket");
		SpUtils.remove(getApplicationContext(),
				"HAVE_UPLOADED_DEVICE_INFO");
		SpUtils.remove(getApplicationContext(), "current_user_points");
		SpUtils.remove(getApplicationContext(), "LOGIN_PRODUCE_POINT");
		SpUtils.remove(getApplicationContext(),
				"CURRENT_PIC_TIME");
		// 向服务器申请注销当前的token
		UserProxy.getInstance(this).cancelAccessTicket(params,
				new UserProxy.UserOperationCallback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailed(int errorCode) {
					}
				});

		// Pops the top fragment off the back stack after the session is cleared.
		this.getSupportFragmentManager().popBackStack();

		// 刷新我的fragment
		if (this instanceof MainActivity) {
			((MainActivity) this).refreshSelfFragmentData(false);
		}
	}

	// 去激活账号
	public void deactiveAccount() {
	}

	/**
	 * Relaunches through SplashActivity and closes this activity.
	 */
	public void restartApp() {
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	public void showConflictDlg() {
		Intent intent = new Intent(this, SplashActivity.class);
		// Same relaunch as restartApp, with a boolean extra added for SplashActivity; showBlackDlg
		// does the same with show_black_dialog.
		intent.putExtra("show_conflict_dialog", true);
		startActivity(intent);
		finish();
	}

	public void showBlackDlg() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("show_black_dialog", true);
		startActivity(intent);
		finish();
	}

	public void stopContactService() {

	}

	public void starContactService() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		CityYouMengStatisticsUtil.getInstance().setActivityOnResume(this);
		// The background timeout applies only while a ticket is stored and half-month auto login
		// is off. onStop writes inbackground and last_active_time under the same condition.
		if (!TextUtils.isEmpty(SpUtils.getStringToSp(this,
				"current_access_ticket"))
				&& !SpUtils.getBooleanToSp(this, "half_month_auto_login",false)) {
			if (SpUtils.getBooleanToSp(this,"inbackground",false)) {
				// The test is strictly greater than. For example, a stop recorded at time T
				// followed by a resume at T plus 1,800,001 ms logs out, but a resume at exactly T
				// plus 1,800,000 does not.
				long lastActive = SpUtils.getLongToSp(this, "last_active_time");
				// 后台停留超过30分钟则退出登录
				if (System.currentTimeMillis() - lastActive > 1800000L) {
					logout();
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("TO_LOGIN", true);
					startActivity(intent);
				}
			}
			// Cleared on each resume that passes the outer check, so a later stop must record a
			// fresh time before the timeout can fire again.
			SpUtils.putValueToSp(this, "inbackground",false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (!TextUtils.isEmpty(SpUtils.getStringToSp(this,
				"current_access_ticket"))
				&& !SpUtils.getBooleanToSp(this, "half_month_auto_login",false)) {
			AppContext appContext = (AppContext)this.getApplicationContext();
			// The flag and timestamp are written only when isAppOnForeground reports false.
			// Stopping one activity while another of the app's activities is in front records
			// nothing.
			if(!appContext.isAppOnForeground()){
				SpUtils.putValueToSp(this, "inbackground",true);
				SpUtils.putValueToSp(this, "last_active_time", System.currentTimeMillis());
			}
		}
			

	}

	// 接受手机显示 反劫持提醒框
	protected void showAntiHijackingMessage(Context context) {
		// When the check returns false, NitifcationMsgActivity is started to show the notice.
		boolean antiHijackingBoolean = AntiHijackingUtil.checkActivity(this);
		if (!antiHijackingBoolean) {
			Intent intent = new Intent(this, NitifcationMsgActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CityYouMengStatisticsUtil.getInstance().setActivityOnPause(this);
	}
	
	/**
	 * Returns the shared statistics singleton, which onCreate, onResume, onPause and
	 * setYouMengTongJiName also use.
	 */
	public CityYouMengStatisticsUtil getYouMengInstance(){
		return CityYouMengStatisticsUtil.getInstance();
	}
	/*
	 * 设置友盟事件统计 传入统计事件名
	 */
	public void setYouMengTongJiName(String typeName){
		getYouMengInstance().setYouMentShiJianTongJi(getApplicationContext(), typeName);
	}

}
