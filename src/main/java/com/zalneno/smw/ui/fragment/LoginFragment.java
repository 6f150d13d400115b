/*
 * Drives the app's login screen, which has two paths: phone number and password, or third-party
 * OAuth through the social SDK for Weibo, QQ or WeChat. Both paths end by handing an access ticket
 * to getUserInfo. getUserInfo fetches the user's details and posts a message to mHandler. mHandler
 * reacts on its looper thread by dismissing the progress dialog, showing toasts, asking for login
 * points and finally calling finish. finish passes the ticket to the constructor callback, the
 * shared static listener list and any Cordova callback named in the activity intent. State shared
 * across the asynchronous steps lives in fields (platform, accessToken, openid, thirdInfo,
 * mdialog) and in shared preferences (saved credentials, failure counter, cached WeChat token).
 */
package com.zalneno.smw.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.proxy.UserProxy.VertifyLoginCallback;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.service.module.UserModelHolder;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PointActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.PointPopupWindow;
import com.zalneno.smw.update.UpdateService;
import com.zalneno.smw.utils.Algorithm3DES;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SHA1;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;
import com.igexin.sdk.PushManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;

/**
 * Login screen fragment. It handles its own clicks and is also the social SDK's listener for both
 * OAuth results (onComplete with a Bundle) and profile results (onComplete with a status and a
 * Map).
 */
@SuppressWarnings("deprecation")
public class LoginFragment extends BaseFragment implements OnClickListener,
		UMAuthListener, UMDataListener {

	/**
	 * Log tag used by the log calls in this fragment; the handler's popup logging writes the same
	 * literal directly.
	 */
	private static final String TAG = "BaseAgent";

	// minimum interval between two OAuth requests from the same button
	private static final long DELAY = 500L;

	/**
	 * Download address passed to UpdateService by qqInstaller when the QQ client is missing;
	 * wx_address plays the same role for weixinInstaller.
	 */
	static final String qq_address = "http://sqdd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
	static final String wx_address = "http://dldir1.qq.com/weixin/android/weixin610android540.apk";

	/**
	 * Social SDK controller shared by every OAuth, profile and de-authorisation call in this
	 * fragment. onActivityResult also reads its config to find the SSO handler for a request code.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	/**
	 * Optional listener set by the one-argument constructor. finish gives it the access ticket,
	 * and the close button calls onLoginCancel on it; it stays null with the no-argument
	 * constructor.
	 */
	private AccessTicketProxy.OnAccessTicketAvaible callback;

	/**
	 * The text watchers keep these two flags in step with whether each field is non-empty. The
	 * login button is made clickable only while both are true.
	 */
	private boolean isUserNameOk = false;
	private boolean isPswOk = false;

	public LinearLayout llTitlebar;
	/**
	 * Root view inflated in onCreateView. findView looks up every child through it, and it anchors
	 * the points popup.
	 */
	private View ll;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	public TextView tvTitle;
	public TextView tv_welcome;
	ImageView iv_weibo, iv_qq, ivContent, iv_weixin;
	ClearEditText et_username, et_password;
	TextView tvForgetPassword;
	private ImageView ivAgreement;
	Button btn_login;
	public View topbar;
	public View topLine;
	public LinearLayout third_panel;

	/**
	 * Progress dialog created by showDialog. Every terminal handler case dismisses it, so it must
	 * be assigned before any message that expects it arrives.
	 */
	private Dialog mdialog;
	/**
	 * Platform of the current third-party attempt. It is assigned inline inside the SDK call
	 * arguments, and veryfifyThirdLogin later branches on it.
	 */
	private SHARE_MEDIA platform;
	/**
	 * Token and openid taken from the OAuth bundle, or reloaded from the WEIXIN_TOKEN and
	 * WEIXIN_OPENID preferences when accessToken is still null.
	 */
	private String accessToken;
	private String openid;
	/**
	 * When true and thirdInfo already holds a profile, tapping any third-party icon skips OAuth
	 * and goes straight to veryfifyThirdLogin.
	 */
	private boolean useThirdInfoCache = false;
	/**
	 * Profile map from the last successful getPlatformInfo call. The non-WeChat branch of
	 * veryfifyThirdLogin reads access_token and openid from it.
	 */
	private Map<String, Object> thirdInfo;

	/**
	 * Set to false once a client check fails, so later taps go straight to the install prompt. The
	 * installer resets it to true after starting a download, which makes the next tap check the
	 * client again.
	 */
	private boolean isQQInstalled = true;
	private boolean isWXInstalled = true;
	/**
	 * True when the intent carries TO_LOGIN or not_clear_data. It only suppresses the success
	 * toast in ALERT_SUCCESS.
	 */
	private boolean isToLogin = false;
	/**
	 * These two intent flags choose the result code the hosting LoginActivity returns, both in
	 * finish and when the close button is pressed.
	 */
	private boolean isFromRealname = false;
	private boolean isFromService = false;
	/**
	 * Auto-login agreement toggle, flipped by the agreement icon. getUserInfo stores it as
	 * half_month_auto_login.
	 */
	private boolean isAgreed = true;

	public LoginFragment() {
	}

	/**
	 * Message codes handled by mHandler. Every asynchronous callback in this fragment reports back
	 * by posting one of these codes instead of touching views directly.
	 */
	static final int THIRD_LOGIN_FAIL = 1004;

	private static final int LOGIN_SUCCESS = 1001;
	private static final int LOGIN_FAIL = 1002;
	private static final int THIRD_LOGIN_SUCCESS = 1003;
	private static final int LOGIN_NET_ERROR = 1005;
	private static final int LOGIN_FAIL_NO_NICKNAME = 1006;
	private static final int GET_POINT_SUCCESS = 1007;
	private static final int ALERT_SUCCESS = 1008;
	private static final int BIND_PHONE_NUMBER = 1009;

	/**
	 * Created without an explicit looper, so it binds to the looper of the thread that builds the
	 * fragment. Proxy and SDK callbacks post here so that dialogs, toasts and fragment changes run
	 * on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case BIND_PHONE_NUMBER: {
				if (mdialog != null) {
					mdialog.dismiss();
				}
				// The WeChat login returned the literal ticket "null", meaning the account has no
				// bound phone, so the bind-phone captcha fragment is pushed with this fragment as
				// its host.
				pushFragment(new BindPhoneNumCaptchaFragment(LoginFragment.this,
						true));
			}
				break;
			case LOGIN_FAIL_NO_NICKNAME: {
				if (mdialog != null) {
					mdialog.dismiss();
				}
				startUpdateNickName();
			}
				break;
			// Runs after user details were fetched; msg.obj is the access ticket. It uploads
			// device info when the HAVE_UPLOADED_DEVICE_INFO preference is empty, resolves the
			// Cordova callback with the ticket, then requests login points. The points callback
			// posts either GET_POINT_SUCCESS or ALERT_SUCCESS, and both of those lead to finish.
			case LOGIN_SUCCESS:
				String haveUploadedInfo = SpUtils.getStringToSp(getActivity(),
						"HAVE_UPLOADED_DEVICE_INFO");
				if (haveUploadedInfo.isEmpty()) {
					uploadBaseInfo();
				}

				if (mdialog != null) {
					mdialog.dismiss();
				}

				// The hosting activity's intent may name a callback registered with DFHPlugin. It
				// is looked up by that key and resolved with the ticket, so a web-side caller
				// learns the login result.
				String key = getActivity().getIntent().getStringExtra(
						"CallbackContext");
				CallbackContext callback = DFHPlugin.retriveCallback(key);
				if (callback != null) {
					callback.success((String) msg.obj);
				}

				String siteid=SpUtils.getStringToSp(mContext, "selected_city_code");
				// Fixed point-product code plus the selected city; the result decides whether a
				// points popup is shown before closing.
				PointProxy.getInstance(mContext).productLoginPoint("PT00000000001001", siteid,
						(String) msg.obj, new PointProxy.DefaultRequestLoginPointsCallback() {

							@Override
							public void onSuccess(int points, int loginType) {
								// A positive award is carried in arg1 and the login type in arg2,
								// with the ticket kept in obj for finish. Zero points, or a failed
								// request, goes straight to the plain success path.
								if (points > 0) {
									Message message = Message.obtain();
									message.what = GET_POINT_SUCCESS;
									message.arg1 = points;
									message.arg2 = loginType;
									message.obj = msg.obj;
									mHandler.sendMessage(message);
								} else {
									mHandler.obtainMessage(ALERT_SUCCESS, msg.obj)
											.sendToTarget();
								}
							}

							@Override
							public void onFail(String rtnCode, String rtnMsg) {
								mHandler.obtainMessage(ALERT_SUCCESS, msg.obj)
										.sendToTarget();
							}
						});

				break;
			// msg.obj is an Integer error code only when posted from getUserInfo; the
			// password-verify failure posts no object. A missing code leaves astatus at 0, so only
			// CODE_NETWORK_ERROR gives the network toast, and everything else shows the wrong
			// phone or password toast.
			case LOGIN_FAIL:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				int astatus = 0;
				if (msg.obj != null) {
					astatus = (int) msg.obj;
				}
				if (astatus == ServerAgentStatus.CODE_NETWORK_ERROR) {
					DialogUtil.toast(mContext, "网络未连接，请稍后重试");
				} else {
					DialogUtil.toast(mContext, "手机号或密码不正确，请重新输入");
				}
				break;
			case THIRD_LOGIN_SUCCESS:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "第三方登录成功 ");
				break;
			case THIRD_LOGIN_FAIL:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "第三方登录失败");

				break;
			case LOGIN_NET_ERROR: {
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "登录失败，请稍后重新登录");
			}
				break;
			// Shows the points popup anchored on the root view. Closing is deferred to the popup's
			// dismiss listener, which runs finish and then opens PointActivity if the user tapped
			// the task link.
			case GET_POINT_SUCCESS: {
				PointPopupWindow ppw = new PointPopupWindow(getActivity(),
						Integer.toString(msg.arg2), Integer.toString(msg.arg1));
				ppw.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						Log.e("BaseAgent", "PointPopupWindow onDismiss");
						finish((String) msg.obj);
						if ( ppw.isTaskClicked() )
						{
							Intent i = new Intent( getActivity(),PointActivity.class);
							startActivity(i);
						}
					}
				});
				ppw.showPopupWindow(ll);
				Log.e("BaseAgent", "showPopupWindow");
	        }
				break;
			// Success without a points popup. The toast is skipped when the screen was opened with
			// TO_LOGIN or not_clear_data, then the fragment closes with the ticket.
			case ALERT_SUCCESS:
				if (!isToLogin) {
					DialogUtil.toast(LoginFragment.this.mContext, "登录成功");
				}
				finish((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * In-memory copies of the login_count and login_time preferences. onClick loads them before
	 * each password attempt, and the verify callbacks update them.
	 */
	private int loginCount = 0;
	private long loginTime = 0;

	/**
	 * Use this constructor when the caller needs the access ticket back through onTakenTicket, or
	 * needs to hear about cancellation.
	 */
	public LoginFragment(AccessTicketProxy.OnAccessTicketAvaible callback) {
		this.callback = callback;
	}

	/**
	 * Static, so it is shared by every LoginFragment instance and holds each registered listener
	 * until removeLoginCallback is called. finish notifies all of them after any successful login.
	 */
	private final static List<OnLoginCallback> callbacks = new LinkedList<OnLoginCallback>();

	/**
	 * Null and already-registered listeners are ignored, so each listener is notified at most once
	 * per login.
	 */
	public static void registerLoginCallback(OnLoginCallback callback) {
		if (callback != null && !callbacks.contains(callback))
			callbacks.add(callback);
	}

	public static void removeLoginCallback(OnLoginCallback callback) {
		if (callback != null)
			callbacks.remove(callback);
	}

	/**
	 * Reads the entry flags from the hosting activity's intent before inflating, because finish
	 * and the close button later rely on them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		com.umeng.socialize.utils.Log.LOG = true;

		Intent intent = getActivity().getIntent();
		isToLogin = intent.getBooleanExtra("TO_LOGIN", false)
				|| intent.getBooleanExtra("not_clear_data", false);
		isFromRealname = intent.getBooleanExtra("CLOSE_REALNAME", false);
		isFromService = intent.getBooleanExtra("from_service", false);
		Log.i("Cordova", "isFromService = " + isFromService);
		ll = inflater.inflate(ResUtil.getResofR(mContext).getLayout(
				"login_fragment"), container, false);

		return ll;
	}

	/**
	 * Refreshes the agreement icon from isAgreed and clears both fields, focusing the username
	 * field, on every resume. It also reports a page view with the active user id, empty when no
	 * account is active.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if ( isAgreed )
			ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_select"));
		else
			ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_unselect"));

        et_username.setText("");
        et_password.setText("");
        et_username.requestFocus();

		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		StatisticProxy proxy = StatisticProxy.getInstance();
		if (proxy != null) {
			String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
			Long entryTime = System.currentTimeMillis();
			proxy.onPageViews(getActivity(), "m0501", cityId, CommonUtil.getVersion(getActivity()), "", userId
					, "登录", "LoginFragment", entryTime);
		}
		// Resetting the QQ and WeChat timestamps to 0 means the first tap after resuming always
		// passes the DELAY check, since elapsed time since boot is far above 500 ms.
		qqLastDoauther = wxLastDoauther = 0;
	}

	/**
	 * Binds the push alias to the active user id and sends device id, SDK version and Wi-Fi MAC
	 * address to the server. The "1" argument is passed unchanged to uploadDeviceData.
	 */
	private void uploadBaseInfo() {
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity())
				.getActiveAccount();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		PushManager.getInstance().bindAlias(mContext.getApplicationContext(),
				userId);
		String devicecode = CommonUtil.getDeviceID(mContext);
		String systemversion = CommonUtil.getSdkVersion(getActivity());
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		String mac = wifiManager.getConnectionInfo().getMacAddress();
		SpUtils.getStringToSp(getActivity(), "BAIDU_PUSH_CHANNEL_ID");
		UserProxy userProxy = UserProxy.getInstance(getActivity());
		userProxy.uploadDeviceData(userId, devicecode, "1", mac, systemversion);
	}

	/**
	 * Opens the nickname editor with SET_OR_CHANGE_NICKNAME set to 0. This runs when user details
	 * failed with code 5555.
	 */
	private void startUpdateNickName() {
		UpdateNicknameFragment updateNickFragment = new UpdateNicknameFragment();
		Bundle source = new Bundle();
		source.putInt("SET_OR_CHANGE_NICKNAME", 0);
		updateNickFragment.setArguments(source);
		pushFragment(updateNickFragment);
	}

	private UMQQSsoHandler qqSsoHandler;
	private UMWXHandler wxHandler;

	/**
	 * Registers the QQ and WeChat SSO handlers with the SDK and turns off WeChat token refresh.
	 * onClick calls isClientInstalled on both handlers, so this must run before any icon tap.
	 */
	private void configPlatforms() {
		qqSsoHandler = new UMQQSsoHandler(getActivity(), AppConfig.QQ_APP_ID,
				AppConfig.QQ_appsecret);
		qqSsoHandler.addToSocialSDK();
		wxHandler = new UMWXHandler(getActivity(), AppConfig.WeiXin_APP_ID,
				AppConfig.WeiXin_appsecret);
		wxHandler.addToSocialSDK();
		wxHandler.setRefreshTokenAvailable(false);
	}

	/**
	 * Binds views by resource name through ResUtil, sets the title bar, and restores the last
	 * username. It also chooses which third-party icons show and sizes the header and input areas
	 * from the display.
	 */
	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("top_title"));
		third_panel = (LinearLayout) ll.findViewById(ResUtil.getResofR(
				mContext).getId("third_panel"));
		llTitlebar.setBackgroundResource(0);
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tv_toptitle"));
		tvTitle.setText("登录");
		tvTitle.setTextColor(getResources().getColor(ResUtil.getResofR(mContext)
				.getColor("white")));
		tv_welcome = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tv_welcome"));
		tv_welcome.setText("欢迎来到"+AppConfig.localWelcomeContent);
		btn_topleft = (NumButton) ll.findViewById(ResUtil
				.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext)
				.getDrawable("ic_close_app"));
		btn_topright = (NumButton) ll.findViewById(ResUtil
				.getResofR(mContext).getId("btn_topright"));
		btn_topright.setText("    注册");
		btn_topright.setTextColor(Color.WHITE);
		btn_topright.setVisibility(View.VISIBLE);
		et_username = (ClearEditText) ll.findViewById(ResUtil.getResofR(
				mContext).getId("et_username"));
		// user_info01 holds the last username saved by a password login; a third-party login
		// clears it to "". isUserNameOk is seeded from it, so a restored name counts as entered.
		String lstname = SpUtils.getStringToSp(mContext,
				"user_info01");
		et_username.setText(lstname);
		et_username.setClearIconVisible(lstname.length() > 0);
		et_username.setSelection(lstname.length());
		isUserNameOk = lstname.isEmpty() ? false : true;

		et_password = (ClearEditText) ll.findViewById(ResUtil.getResofR(
				mContext).getId("et_password"));
		tvForgetPassword = (TextView) ll.findViewById(ResUtil.getResofR(
				mContext).getId("tvForgetPassword"));

		ivContent = (ImageView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("ivContent"));
		ivContent.setImageResource(ResUtil.getResofR(mContext).getDrawable(
				AppConfig.localloginic));
		iv_weixin = (ImageView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("iv_weixin"));
		iv_qq = (ImageView) ll.findViewById(ResUtil.getResofR(mContext).getId(
				"iv_qq"));

		// In the DEFAULT city build only the QQ icon is hidden. In every other city the whole
		// third-party panel is hidden, leaving password login only.
		if ( AppConfig.CURRENT_CITY == AppConfig.CITYLIST.DEFAULT )
			iv_qq.setVisibility(View.INVISIBLE);
		else
			third_panel.setVisibility(View.INVISIBLE);

		iv_weibo = (ImageView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("iv_weibo"));

		btn_login = (Button) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btn_login"));
		// The login button starts out not clickable; only the text watchers enable it, once both
		// fields have text.
		btn_login.setClickable(false);
		topbar = ll.findViewById(ResUtil.getResofR(mContext).getId(
				"layout_top"));
		topbar.setBackgroundResource(0);
		topLine=ll.findViewById(ResUtil.getResofR(mContext).getId(
				"top_bar_driver"));
		topLine.setVisibility(View.GONE);

		ivAgreement = (ImageView) ll.findViewById(ResUtil.getResofR(mContext).getId("ivAgreement"));
		ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_select"));


		// The header takes 4.3/13.3 and the input area 5.3/13.3 of the screen height. For example,
		// a height of 1330 px gives 430 px and 530 px, each using the full screen width.
		Display dis = getActivity().getWindowManager().getDefaultDisplay();
		RelativeLayout bg = (RelativeLayout) ll.findViewById(ResUtil
				.getResofR(mContext).getId("rlHead"));
		bg.setLayoutParams(new LayoutParams(dis.getWidth(),
				(int) (dis.getHeight() * (4.3 / 13.3))));
		View content = ll.findViewById(ResUtil
				.getResofR(mContext).getId("llInput"));
		content.setLayoutParams(new LayoutParams(dis.getWidth(),
				(int) (dis.getHeight() * (5.3 / 13.3))));

		configPlatforms();

		setFragmentYouMengTongJi(tvTitle.getText().toString());
	}


	/**
	 * Attaches the text watchers, the focus listeners and a single shared click listener (this)
	 * for every tappable view.
	 */
	@Override
	protected void setListener() {
		et_password.addTextChangedListener(watcher);
		et_username.addTextChangedListener(namewatcher);
		// Only the focused field shows its clear icon: gaining or losing focus recomputes its own
		// icon from its text and hides the other field's icon.
		et_password.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				et_password.setClearIconVisible(et_password.getText().length() > 0);
				et_username.setClearIconVisible(false);
			}
		});
		et_username.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				et_username.setClearIconVisible(et_username.getText().length() > 0);
				et_password.setClearIconVisible(false);
			}
		});
		iv_weixin.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
		btn_topright.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
		ivAgreement.setOnClickListener(this);
	}

	/**
	 * Common exit after any successful login. It hands the ticket to the constructor callback,
	 * notifies every static listener, refreshes the cached user model, then closes the screen.
	 */
	private void finish(String accessTicket) {
		Log.e(TAG, "LoginFragment finish called!");
		if (callback != null) {
			callback.onTakenTicket(accessTicket);
		}
		for (OnLoginCallback callback : callbacks) {
			callback.onLogin();
		}

		UserModelHolder.getInstance().refreshUserModel(mContext);

		Activity activity = getActivity();
		// Inside LoginActivity the whole activity finishes, returning RESULT_CANCELED when opened
		// from real-name and RESULT_OK when opened from a service; with neither flag no result is
		// set. In any other host the fragment pops itself off the stack.
		if (activity instanceof LoginActivity) {
			if (isFromRealname) {
				activity.setResult(Activity.RESULT_CANCELED);
			} else if (isFromService) {
				Log.i("Cordova", "setResult for OK");
				activity.setResult(Activity.RESULT_OK);
			}
			Log.e(TAG, "activity finish called!");
			activity.finish();
		} else {
			Log.e(TAG, "LoginFragment popBack, parent Activity is "
					+ activity.getClass().getName());
			popBack();
		}
	}

	/**
	 * Returns false, so key events are never consumed here.
	 */
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	private long qqLastDoauther;
	private long wxLastDoauther;

	/**
	 * Dispatches every click. The soft keyboard is hidden for both fields first, whichever view
	 * was tapped.
	 */
	@Override
	public void onClick(View v) {
		UIUtil.hideSoftInput(mContext, et_password);
		UIUtil.hideSoftInput(mContext, et_username);

		// Password login path: network check, validation, password transform, saving credentials,
		// lockout check, then asynchronous verification.
		if (v == btn_login) {
			if (!isNetwrokAvaiable()) {
				DialogUtil.toast(getActivity(),
						"网络未连接，请稍后再试");
				return;
			}

			String username = et_username.getText().toString().trim();
			String password = et_password.getText().toString().trim();

			// Both fields empty is ignored silently; a single empty field produces a prompt naming
			// it.
			if(username.isEmpty() && password.isEmpty()){
				return;
			}

			if (TextUtils.isEmpty(username)) {
				DialogUtil.toast(mContext, "请输入用户名");
				return;
			} else if (TextUtils.isEmpty(password)) {
				DialogUtil.toast(mContext, "请输入密码");
				return;
			}
			// The FUZHOU build sends the password 3DES-encrypted, and all other builds send a
			// SHA-1 digest. The transformed value, not the typed text, is stored in user_info02,
			// and user_info03 = 1 marks a password login.
			if (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.FUZHOU) {
				password = Algorithm3DES.encryptMode(password);
			} else {
				password = SHA1.getDigestOfString(password.getBytes());
			}
			SpUtils.putValueToSp(mContext, "user_info01", username);
			SpUtils.putValueToSp(mContext, "user_info02", password);
			SpUtils.putValueToSp(mContext, "user_info03", 1);

			// block further attempts for half an hour after three failures
			loginCount = SpUtils.getIntToSp(mContext, "login_count");
			loginTime = SpUtils.getLongToSp(mContext, "login_time");
			// Example: a first failure at time T sets login_time to T and count to 1, and two more
			// make it 3. Any attempt before T + 1,800,000 ms (30 minutes) is then refused without
			// contacting the server.
			if (loginCount >= 3
					&& (System.currentTimeMillis() - loginTime) <= 1800000L) {
				DialogUtil.toast(mContext, "登录失败已超过3次, 请半小时后重试!");
				return;
			}

			showDialog();
			UserProxy userProxy = UserProxy.getInstance(mContext);
			// The third argument is passed as an empty string. Either callback may run off the UI
			// thread, so all UI work is posted to mHandler.
			userProxy.vertifyUserLoginInfo(username, password, "",
					new UserProxy.VertifyLoginCallback() {

						@Override
						public void onSuccess(String accessTicket) {
							Log.e(TAG, "onSucces");
							SpUtils.putValueToSp(mContext,
									"login_count", 0);
							SpUtils.putValueToSp(mContext,
									"login_time",
									System.currentTimeMillis());
							getUserInfo(accessTicket);

						}

						@Override
						public void onFailed(String errorCode) {
							Log.e(TAG, "onFailed: " + errorCode);
							// A new 30-minute window opens at the first failure, or when the last
							// window is older than 30 minutes. The count restarts from 0 there and
							// then increments, so failures accumulate only within one window.
							if (loginCount == 0
									|| (System.currentTimeMillis() - loginTime) > 1800000L) {
								loginCount = 0;
								SpUtils.putValueToSp(mContext,
										"login_time",
										System.currentTimeMillis());
							}
							loginCount++;
							SpUtils.putValueToSp(mContext,
									"login_count", loginCount);
							int msgWhat = LOGIN_FAIL;
							// Error codes arrive as strings and are compared with the decimal form
							// of CODE_NETWORK_ERROR to choose the network-error toast.
							if (errorCode.equals(Integer.toString(ServerAgentStatus.CODE_NETWORK_ERROR))) {
								msgWhat = LOGIN_NET_ERROR;
							}
							mHandler.obtainMessage(msgWhat).sendToTarget();

							// The failure is also reported to any Cordova callback named in the
							// intent, with the error code appended.
							String key = getActivity().getIntent().getStringExtra(
									"CallbackContext");
							CallbackContext callback = DFHPlugin.retriveCallback(key);
							if (callback != null) {
								callback.error("Login Failed: "+errorCode);
							}
						}
					});
		} else if (v == iv_weibo) {
			if (!isNetwrokAvaiable()) {
				DialogUtil.toast(getActivity(),
						"网络未连接，请稍后再试");
				return;
			}
			// Weibo has no install check. A valid cached token fetches the profile directly, and
			// otherwise the SDK runs OAuth, which reports to the Bundle onComplete.
			if (useThirdInfoCache && thirdInfo != null) {
				veryfifyThirdLogin();
			} else {
				boolean isAuthenticatedAndTokenNotExpired = OauthHelper
						.isAuthenticatedAndTokenNotExpired(
								mContext,
								platform = SHARE_MEDIA.SINA);
				if (isAuthenticatedAndTokenNotExpired) {
					showDialog();
					mController.getPlatformInfo(
							mContext,
							platform = SHARE_MEDIA.SINA,
							LoginFragment.this);
				} else {
					mController.doOauthVerify(mContext,
							platform = SHARE_MEDIA.SINA, this);
				}
			}

		} else if (v == iv_qq) {
			if (!isNetwrokAvaiable()) {
				DialogUtil.toast(getActivity(),
						"网络未连接，请稍后再试");
				return;
			}
			// Once the flag is false the client is not checked again until an install download has
			// started.
			if (!isQQInstalled || !qqSsoHandler.isClientInstalled()) {
				isQQInstalled = false;
				installAlert(
						"提示",
						"您没有安装QQ，是否需要安装?",
						qqInstaller);
			} else {
				if (useThirdInfoCache && thirdInfo != null) {
					veryfifyThirdLogin();
				} else {
					// Debounce: with DELAY 500, a tap at 10,000 ms starts OAuth and records
					// 10,000; a second tap at 10,300 ms is ignored because 300 is not above 500.
					long elapsedRealtime = SystemClock.elapsedRealtime();
					if (elapsedRealtime - qqLastDoauther > DELAY) {
						mController.doOauthVerify(LoginFragment.this.mContext,
								platform = SHARE_MEDIA.QQ, LoginFragment.this);
						qqLastDoauther = elapsedRealtime;
					}
				}
			}
		} else if (v == iv_weixin) {
			if (!isNetwrokAvaiable()) {
				DialogUtil.toast(getActivity(),
						"网络未连接，请稍后再试");
				return;
			}
			if (!isWXInstalled || !wxHandler.isClientInstalled()) {
				isWXInstalled = false;
				installAlert(
						"提示",
						"您没有安装微信，是否需要安装?",
						weixinInstaller);
			} else {
				if (useThirdInfoCache && thirdInfo != null) {
					veryfifyThirdLogin();
				} else {
					// WeChat with a valid stored token fetches the profile straight away;
					// otherwise it starts OAuth under the same 500 ms debounce as QQ.
					boolean isAuthenticatedAndTokenNotExpired = OauthHelper
							.isAuthenticatedAndTokenNotExpired(
									mContext,
									SHARE_MEDIA.WEIXIN);
					if (isAuthenticatedAndTokenNotExpired) {
						showDialog();
						mController.getPlatformInfo(
								LoginFragment.this.mContext,
								platform = SHARE_MEDIA.WEIXIN,
								LoginFragment.this);
					} else {
						long elapsedRealtime = SystemClock.elapsedRealtime();
						if (elapsedRealtime - wxLastDoauther > DELAY) {
							mController.doOauthVerify(
									LoginFragment.this.mContext,
									platform = SHARE_MEDIA.WEIXIN,
									LoginFragment.this);
							wxLastDoauther = elapsedRealtime;
						}
					}
				}
			}
		} else if (v == btn_topright) {
			// Registration replaces this fragment without adding to the back stack, unlike the
			// forgot-password screen.
			initRegistFragment();
		} else if (v == tvForgetPassword) {
			toForgetPassword();
		} else if (v == btn_topleft) {
			// Close button. In LoginActivity the result codes are the reverse of finish's:
			// RESULT_OK when opened from real-name and RESULT_CANCELED when opened from a service.
			// In any other host the fragment pops back.
			Activity activity = getActivity();
			if (activity instanceof LoginActivity) {
				if (isFromRealname) {
					activity.setResult(Activity.RESULT_OK);
				} else if (isFromService) {
					activity.setResult(Activity.RESULT_CANCELED);
				}
				activity.finish();
			} else {
				popBack();
			}
			// The ticket listener is told about the cancellation after the screen has been closed
			// or popped.
			if (callback != null) {
				callback.onLoginCancel();
			}
		} else if (v == ivAgreement) {
			setAgreeState();
		}

	}

	/**
	 * Flips the agreement state and swaps the icon to show the new state.
	 */
	private void setAgreeState() {
		if ( isAgreed )
			ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_unselect"));
		else
			ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_select"));
		isAgreed = !isAgreed;
	}

	/**
	 * Shared final step of both login paths. Success posts LOGIN_SUCCESS carrying the ticket, and
	 * failure posts LOGIN_FAIL_NO_NICKNAME or LOGIN_FAIL carrying the error code.
	 */
	final void getUserInfo(final String accessTicket) {
		UserProxy userProxy = UserProxy.getInstance(mContext);
		userProxy.getUserDetailInfo(accessTicket,
				new UserProxy.UserOperationCallback() {

					@Override
					public void onSuccess() {
						mHandler.obtainMessage(LOGIN_SUCCESS, accessTicket)
								.sendToTarget();
					}

					@Override
					public void onFailed(int errorCode) {
						// 5555: the account has no nickname yet
						if (errorCode == 5555) {
							mHandler.obtainMessage(LOGIN_FAIL_NO_NICKNAME)
									.sendToTarget();
						} else {
							mHandler.obtainMessage(LOGIN_FAIL, errorCode)
									.sendToTarget();
						}
					}
				});

		// Written as soon as the request is started, before its result is known, so the agreement
		// choice is stored even when the login later fails.
		SpUtils.putValueToSp(mContext, "half_month_auto_login", isAgreed);
	}

	/**
	 * Exchanges third-party credentials for the app's access ticket. WeChat uses token and openid
	 * in a dedicated call; any other platform sends a type code with a token taken from the
	 * profile map.
	 */
	private void veryfifyThirdLogin() {
		// For non-Weibo platforms with no token in memory, the values are restored from the
		// preferences written by the Bundle onComplete. The keys are named WEIXIN even when the
		// platform is QQ.
		if (platform != SHARE_MEDIA.SINA && accessToken == null) {
			accessToken = SpUtils.getStringToSp(mContext, "WEIXIN_TOKEN");
			openid = SpUtils.getStringToSp(mContext, "WEIXIN_OPENID");
		}
		if (platform == SHARE_MEDIA.WEIXIN) {
			UserProxy vertifyWeiXinLogin = UserProxy.getInstance(mContext);
			vertifyWeiXinLogin
					.vertifyWeiXinLogin(
							accessToken,
							openid,
							SpUtils.getStringToSp(mContext,
									"selected_city_code"),
									new VertifyLoginCallback() {

										@Override
										public void onSuccess(String accessTicket) {
											// The server signals an account without a bound phone
											// with the literal string "null", which routes to
											// phone binding instead of fetching user details.
											if (accessTicket.equals("null")) {
												mHandler.sendEmptyMessage(BIND_PHONE_NUMBER);
											} else {
												SpUtils.putValueToSp(mContext,
														"user_info03", 2);
												SpUtils.putValueToSp(mContext,
														"third_platform",
														SHARE_MEDIA.WEIXIN.name());
												getUserInfo(accessTicket);
											}
										}

										@Override
										public void onFailed(String errorCode) {
											mHandler.obtainMessage(
													THIRD_LOGIN_FAIL)
													.sendToTarget();
										}
									});
		} else {
			// The token comes from the profile map's access_token when present and falls back to
			// the OAuth token; with neither it stays "".
			Object obj = thirdInfo.get("access_token");
			String access_token = "";
			if (obj != null) {
				access_token = obj.toString();
			} else if (accessToken != null) {
				access_token = accessToken;
			}
			String type;
			// Type codes sent to the server: 01 for Weibo, with no openid; 02 for QQ; 03 for
			// WeChat. Any other platform value, including null, throws before a request is made.
			if (platform == SHARE_MEDIA.SINA) {
				type = "01";
				openid = null;
			} else if (platform == SHARE_MEDIA.QQ) {
				type = "02";
				openid = "YOUR_QQ_APP_ID";
			} else if (platform == SHARE_MEDIA.WEIXIN) {
				type = "03";
				if (openid == null) {
					openid = thirdInfo.get("openid").toString();
				}
			} else {
				throw new NullPointerException("platform is null");
			}
			showDialog();
			UserProxy userProxy = UserProxy.getInstance(mContext);
			userProxy.vertifyUserThirdLogin(
					access_token,
					type,
					openid,
					SpUtils.getStringToSp(mContext,
							"selected_city_code"),
					new VertifyLoginCallback() {

						@Override
						public void onSuccess(String accessTicket) {
							// After a third-party success the saved username is cleared,
							// user_info03 becomes 2, and the platform name is recorded before
							// fetching user details.
							SpUtils.putValueToSp(mContext,
									"user_info01", "");
							SpUtils.putValueToSp(mContext,
									"user_info03", 2);
							SpUtils.putValueToSp(mContext,
									"third_platform",
									platform.name());
							getUserInfo(accessTicket);
						}

						@Override
						public void onFailed(String errorCode) {
							mHandler.obtainMessage(THIRD_LOGIN_FAIL)
									.sendToTarget();
						}
					});
		}
	}

	/**
	 * Creates a new progress dialog only when none is currently showing, so repeated calls during
	 * one attempt reuse the same dialog.
	 */
	private void showDialog() {
		if (!(mdialog != null && mdialog.isShowing())) {
			mdialog = DialogUtil.showProgress(getActivity(),
					"登录中");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Revokes the SDK's stored authorisation for the given platform and toasts the outcome,
	 * appending the status code when it is not CODE_OK.
	 */
	void logout(final SHARE_MEDIA platform) {
		mController.deleteOauth(getActivity(), platform,
				new SocializeClientListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						String showText = "解除" + platform.toString() + "平台授权成功";
						if (status != ServerAgentStatus.CODE_OK) {
							showText = "解除" + platform.toString() + "平台授权失败"
									+ "[" + status + "]";
						}
						DialogUtil.toast(mContext, showText);
					}
				});
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA media) {
		Set<String> keys = value.keySet();
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(key + "=" + value.get(key) + ";");
		}
		if (media == SHARE_MEDIA.SINA) {
			if (value != null
					&& !TextUtils.isEmpty(value.getString("uid"))) {
				DialogUtil.toast(mContext, "授权成功.");
				showDialog();
				mController.getPlatformInfo(mContext, media,
						LoginFragment.this);
			} else {
				DialogUtil.toast(mContext, "授权失败");
			}
		} else {
			showDialog();
			Log.e(TAG, "授权完成！准备获取用户信息");
			mController.getPlatformInfo(mContext, media, LoginFragment.this);
			accessToken = value.getString("access_token");
			openid = value.getString("openid");
			SpUtils.putValueToSp(mContext, "WEIXIN_TOKEN", accessToken);
			SpUtils.putValueToSp(mContext, "WEIXIN_OPENID", openid);
		}
	}

	@Override
	public void onComplete(int status, Map<String, Object> info) {
		if (status == ServerAgentStatus.CODE_OK && info != null) {
			thirdInfo = info;
			StringBuilder sb = new StringBuilder();
			Set<String> keys = info.keySet();
			for (String key : keys) {
				sb.append(key + "=" + info.get(key) + ";");
			}
			veryfifyThirdLogin();
		} else {
			if (mdialog != null) {
				mdialog.dismiss();
			}
		}
	}

	/**
	 * True while an install prompt is open, so repeated taps on a missing-client icon do not stack
	 * dialogs; Installer.dismiss clears it.
	 */
	private boolean hasDialog;

	/**
	 * Confirm-button handler for the install prompt. It keeps its dialog so either button can
	 * close it and reset hasDialog.
	 */
	private abstract class Installer implements OnClickListener {
		Dialog dialog;

		@Override
		public abstract void onClick(View v);

		void dismiss() {
			if (dialog != null) {
				dialog.dismiss();
				hasDialog = false;
			}
		}
	}

	/**
	 * Starts UpdateService to download the QQ package with its name, icon and file name, then
	 * closes the prompt. weixinInstaller does the same with download_type 2.
	 */
	private final Installer qqInstaller = new Installer() {

		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			Intent intent = new Intent(activity, UpdateService.class);
			intent.putExtra(UpdateService.DOWNLOAD_URL,
					qq_address);
			intent.putExtra(UpdateService.DOWNLOAD_APP_NAME,
					"QQ");
			intent.putExtra("download_icon",
					ResUtil.getResofR(mContext).getDrawable("qq_login"));
			intent.putExtra(UpdateService.DOWNLOAD_FILE_NAME,
					"mobileqq_android.apk");
			intent.putExtra("download_type", 1);
			activity.startService(intent);
			dismiss();
			isQQInstalled = true;
		}
	};

	private final Installer weixinInstaller = new Installer() {

		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			Intent intent = new Intent(activity, UpdateService.class);
			intent.putExtra(UpdateService.DOWNLOAD_URL,
					wx_address);
			intent.putExtra(UpdateService.DOWNLOAD_APP_NAME,
					"微信");
			intent.putExtra("download_icon", ResUtil.getResofR(mContext).getDrawable("weixin_login"));
			intent.putExtra(UpdateService.DOWNLOAD_FILE_NAME,
					"weixin610android540.apk");
			intent.putExtra("download_type", 2);
			activity.startService(intent);
			dismiss();
			isWXInstalled = true;
		}
	};

	/**
	 * Shows a confirm dialog whose positive button is the installer and whose negative button only
	 * dismisses. Nothing happens while another prompt is open.
	 */
	private final void installAlert(String title, String content,
			final Installer installer) {
		if (!hasDialog) {
			installer.dialog = DialogUtil.confirm(mContext, title, content,
					installer, new OnClickListener() {
						@Override
						public void onClick(View v) {
							installer.dismiss();
						}
					});
			hasDialog = true;
		}
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA meida) {
		android.util.Log.e(TAG, meida.name() + " : " + e.toString());
	}

	@Override
	public void onStart(SHARE_MEDIA meid) {
	}

	@Override
	public void onCancel(SHARE_MEDIA media) {
	}

	/**
	 * Swaps in the registration fragment in the shared container, allowing state loss so the
	 * commit does not fail if state was already saved.
	 */
	private void initRegistFragment() {
		RegistFragment rf = new RegistFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Replaces this fragment with the forgot-password screen and adds the change to the back stack
	 * under loginfragment, so Back returns to login.
	 */
	private void toForgetPassword() {
		ForgetPasswordFragment rf = new ForgetPasswordFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.addToBackStack("loginfragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Username watcher. It updates isUserNameOk and recomputes the login button's clickability and
	 * background from both flags; watcher mirrors this for the password.
	 */
	TextWatcher namewatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				isUserNameOk = true;
			} else {
				isUserNameOk = false;
			}
			if (isUserNameOk && isPswOk) {
				btn_login.setClickable(true);
				btn_login.setBackgroundResource(ResUtil.getResofR(mContext)
						.getDrawable("btn_login"));
			} else {
				btn_login.setClickable(false);
				btn_login.setBackgroundResource(ResUtil.getResofR(mContext)
						.getDrawable("btn_login_disable"));
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon tracks the final text, so it hides as soon as the field is emptied.
			et_username.setClearIconVisible(s.length() > 0);
		}
	};

	TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					isPswOk = true;
				} else {
					isPswOk = false;
				}
				if (isUserNameOk && isPswOk) {
					btn_login.setClickable(true);
					btn_login.setBackgroundResource(ResUtil
							.getResofR(mContext).getDrawable("btn_login"));
				} else {
					btn_login.setClickable(false);
					btn_login.setBackgroundResource(ResUtil
							.getResofR(mContext).getDrawable("btn_login_disable"));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				et_password.setClearIconVisible(s.length() > 0);
			}
	};

	/**
	 * Implemented by code that must react to any successful login from any LoginFragment. It is
	 * registered through the static registerLoginCallback.
	 */
	public interface OnLoginCallback {
		void onLogin();
	}

}
