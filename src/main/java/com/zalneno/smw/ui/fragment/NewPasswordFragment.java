/*
 * Drives the password-reset screen: it requests an SMS code for AppContext.registName as soon as
 * the view is created, lets the user enter that code and a new password, submits them, and then
 * logs in with the new password. Network callbacks from UserProxy never touch views directly; they
 * post message codes to mHandler, which updates the buttons, dialog and countdown on the handler's
 * thread. A successful change continues through toGetUserInfo and getUserInfo and ends by
 * finishing the activity, showing a login error toast, or opening the nickname screen. The
 * countdown timer, progress dialog and the two input flags are shared between the click handler,
 * the text watchers and mHandler.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserModelHolder;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.Algorithm3DES;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SHA1;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

import org.apache.cordova.CallbackContext;

public class NewPasswordFragment extends  BaseFragment implements View.OnClickListener {
	public NumButton btn_topleft;
	public NumButton btn_topright;
	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public LinearLayout llMainContainer;
	private LinearLayout ll;

	private TextView tvMessage;
	private Button btnGetCaptcha;
	private ClearEditText etCaptcha;
	private ClearEditText etNewPassword;
	private Button btnNext;
	private Dialog mdialog ;

	/**
	 * Each flag is true when its field holds at least one character; btnNext is made clickable
	 * only while both are true.
	 */
	private boolean isNewPasswordOk,isCaptchaOk;

	/**
	 * Codes posted to mHandler by the login steps that follow a password change; all seven codes
	 * here and below are distinct, so each maps to one case.
	 */
	private static final int LOGIN_SUCCESS = 1001;
	private static final int LOGIN_NET_ERROR = 1005;
	private static final int LOGIN_FAIL_NO_NICKNAME = 1006;

	private static final int MODIFY_PASSWORD_SECCESS = 1;
	private static final int MODIFY_PASSWORD_FAILED = 2;

	private static final int GET_VCODE_FAILED = 3;
	private static final int GET_VCODE_SUCCESS = 4;
	private String noticeMessage;
	private String newPassword ;

	private VerifyCountDownTimer countDownTimer;
	/**
	 * Countdown length in milliseconds: 1000 * 60 = 60000, ticked once per second.
	 */
	private static final long totalMills = 1000 * 60;
	/**
	 * Set once a code has been sent, so a rebuilt view in onCreateView does not request another
	 * one.
	 */
	private boolean hasGaptcha = false;
	private static final String TAG="NewPasswordFragment";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates into ll, which findView reads, so findView needs this to have run first.
		ll = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout("newpassword_fragment"), container, false);
		// Requests the first code automatically; after a success hasGaptcha prevents a repeat
		// request when the view is recreated.
		if(!hasGaptcha) {
			GetCaptcha();
		}
		return ll;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for both fields before any action, whichever button was tapped.
		UIUtil.hideSoftInput(mContext, etNewPassword);
		UIUtil.hideSoftInput(mContext, etCaptcha);
		// Ids are looked up through ResUtil at runtime, so they are compared in a chain rather
		// than used as switch cases, which need constants.
		if(v.getId()==ResUtil.getResofR(mContext).getId("btnGetCaptcha"))
		{
			GetCaptcha();
		} else if(v.getId()==ResUtil.getResofR(mContext).getId("btnNext"))
		{
			modifyPassword();

		} else if(v.getId()==ResUtil.getResofR(mContext).getId("btn_topleft")) {
			// The timer is cancelled before leaving so it stops updating btnGetCaptcha once this
			// fragment is popped.
			if (countDownTimer!=null) {
				countDownTimer.cancel();
			}
			this.getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	protected void findView() {
		// titleBar
		llTitlebar = (LinearLayout)ll. findViewById(ResUtil.getResofR(mContext).getId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		tvTitle.setText("设置新密码");
		btn_topleft =  (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		btn_topright =  (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);

		btnNext=(Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btnNext"));
		tvMessage=(TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tvMessage"));
		btnGetCaptcha=(Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btnGetCaptcha"));
		etCaptcha=(ClearEditText) ll.findViewById(ResUtil.getResofR(mContext).getId("etCaptcha"));
		etNewPassword=(ClearEditText) ll.findViewById(ResUtil.getResofR(mContext).getId("etNewPassword"));
		// 手机隐藏中间四位：
		String phoneNum = AppContext.registName;
		// Masks the fourth to seventh characters: 12345678901 becomes 123****8901. The number
		// needs at least 7 characters or substring throws.
		String hidePhoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
		// captcheString is a format resource; the masked number fills its placeholder.
		noticeMessage = getResources().getString(ResUtil.getResofR(mContext).getString("captcheString"),hidePhoneNum);
		tvMessage.setText(noticeMessage);

		setFragmentYouMengTongJi("设置_"+tvTitle.getText().toString());
	}

	@Override
	protected void setListener() {
		btnNext.setOnClickListener(this);
		btnGetCaptcha.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
		// Each field gets its own watcher; both keep isCaptchaOk and isNewPasswordOk current and
		// switch btnNext between its enabled and disabled look.
		etCaptcha.addTextChangedListener(capwatcher);
		etNewPassword.addTextChangedListener(watcher);
	}

	private void GetCaptcha() {
		String phoneNum = AppContext.registName;
		String BUSINESS_TYPE = "04";
		// The result comes back through GetCaptchacallback, which only posts GET_VCODE_SUCCESS or
		// GET_VCODE_FAILED to mHandler.
		UserProxy.getInstance(mContext).getCaptcha(phoneNum,BUSINESS_TYPE,new GetCaptchacallback());
	}

	/**
	 * Puts the code button back into its enabled resend state; called when the countdown ends and
	 * when a submit fails after the countdown was cancelled.
	 */
	private void resetGetVerifyCodeButton() {
		btnGetCaptcha.setEnabled(true);
		btnGetCaptcha.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("white")));
		btnGetCaptcha.setText("重新发送");
		btnGetCaptcha.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
	}

	/**
	 * 修改密码
	 */
	private void modifyPassword() {
		final String password = etNewPassword.getText().toString();
		// Checks run in order and stop at the first failure: empty, then a length outside 6 to 20
		// (5 characters is rejected), then any space.
		if (TextUtils.isEmpty(password)) {
			DialogUtil.toast(mContext, "密码不能为空!");
		} else if (password.length() < 6 || password.length() > 20) {
			// 密码长度必须是6-20位
			DialogUtil.toast(mContext, "密码应为6-20位字符");

		} else if (password.contains(" ")) {
			DialogUtil.toast(mContext, "密码只能包含大小写字母、数字和符号（除空格）");

		} else {
			// The countdown is stopped before submitting; because onFinish does not run after
			// cancel, a failed submit restores the button in mHandler instead.
			if (countDownTimer!=null) {
				countDownTimer.cancel();
			}
			String phoneNum = AppContext.registName;
			((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
			// The dialog stays up after a successful change and is dismissed only by a later login
			// message or by a failed change.
			mdialog=DialogUtil.showProgress(getActivity(), "提交中");
			UserProxy.getInstance(mContext).userModifyPassWord(phoneNum,
					etCaptcha.getText().toString(),
					password,new UserProxy.UserModifyPswCallback(){
						@Override
						public void onSuccess() {
							// Kept for mHandler, which logs in with it after
							// MODIFY_PASSWORD_SECCESS arrives.
							newPassword=password;
							mHandler.obtainMessage(MODIFY_PASSWORD_SECCESS).sendToTarget();
						}

						@Override
						public void onFailed(String errorCode) {
							mHandler.obtainMessage(MODIFY_PASSWORD_FAILED,errorCode).sendToTarget();
						}
					});

		}

	}
	/**
	 * Turns the outcome of a code request into a message for mHandler.
	 */
	private class GetCaptchacallback implements UserProxy.getCaptchaCallback{

		@Override
		public void onSuccess() {
			mHandler.obtainMessage(GET_VCODE_SUCCESS).sendToTarget();
		}

		@Override
		public void onFailed(int status) {
			mHandler.obtainMessage(GET_VCODE_FAILED).sendToTarget();
		}
	}
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; every proxy callback posts here so view and dialog changes happen on that
	 * thread.
	 */
	public Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MODIFY_PASSWORD_SECCESS:
					//密码修改成功
					SpUtils.putValueToSp(mContext, "account", AppContext.registName);
					SpUtils.putValueToSp(mContext, "password", AppContext.registPsw);
					DialogUtil.toast(mContext, "设置新密码成功");
					// Logs in with the password just set; this leads on to LOGIN_SUCCESS,
					// LOGIN_NET_ERROR or LOGIN_FAIL_NO_NICKNAME.
					toGetUserInfo(AppContext.registName, newPassword);
					break;
				case MODIFY_PASSWORD_FAILED:
					if(mdialog!=null)
						mdialog.dismiss();
					// Only when a countdown had been started: modifyPassword cancelled it, so the
					// button is re-enabled here.
					if (countDownTimer!=null) {
						resetGetVerifyCodeButton();
					}

					// obj is the error code string passed to onFailed.
					DialogUtil.toast(mContext, msg.obj.toString());
					break;
				case GET_VCODE_FAILED:
					DialogUtil.toast(mContext, "验证码发送失败，请重新发送或更换手机号");
					break;
				case GET_VCODE_SUCCESS:
					DialogUtil.toast(mContext, "验证码已发送，请注意查收");
					// Disables the button and starts a fresh 60-second countdown; onTick updates
					// its label and onFinish re-enables it.
					hasGaptcha = true;
					btnGetCaptcha.setEnabled(false);
					btnGetCaptcha.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("white")));
					btnGetCaptcha.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
					countDownTimer = new VerifyCountDownTimer(totalMills, 1000);
					countDownTimer.start();
					break;
				case LOGIN_SUCCESS:
					String startTime=SpUtils.getStringToSp(getActivity(), "HAVE_UPLOADED_DEVICE_INFO");
					// Device info is uploaded only while the HAVE_UPLOADED_DEVICE_INFO preference
					// is empty.
					if(startTime.isEmpty()) {
						uploadBaseInfo();
					}

					UserModelHolder.getInstance().refreshUserModel(mContext);

					if(mdialog!=null)
						mdialog.dismiss();

					// Closes the whole activity, not just this fragment, once login completes.
					getActivity().finish();
					break;
				case LOGIN_NET_ERROR:
					if(mdialog!=null)
						mdialog.dismiss();
					DialogUtil.toast(mContext, "登录失败，请稍后重新登录");
					break;
				case LOGIN_FAIL_NO_NICKNAME:
					if(mdialog!=null) {
						mdialog.dismiss();
					}

					// Login needs a nickname first, so the nickname fragment replaces this one.
					startUpdateNickName();
					break;
				default:
					break;
			}

		};
	};


	//监听验证码是否输入以及输入新密码
	TextWatcher capwatcher= new TextWatcher() {
		// Attached to etCaptcha; which flag is set depends on which field has focus, with s being
		// the text of the field that changed.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (etCaptcha.isFocused()) {
				if (s.length()>0) {
					isCaptchaOk=true;
				} else {
					isCaptchaOk=false;
				}
			}
			if (etNewPassword.isFocused()) {
				if (s.length()>0) {
					isNewPasswordOk=true;
				} else {
					isNewPasswordOk=false;
				}
			}
			if (isNewPasswordOk&&isCaptchaOk) {
				btnNext.setClickable(true);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
			} else {
				btnNext.setClickable(false);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// After each edit both flags are rebuilt from the actual contents of both fields, and
			// the clear icon follows the captcha field's length.
			etCaptcha.setClearIconVisible(s.length() > 0);
			if (TextUtils.isEmpty(etNewPassword.getText().toString())) {
				isNewPasswordOk=false;
			} else {
				isNewPasswordOk=true;
			}
			if (TextUtils.isEmpty(etCaptcha.getText().toString())) {
				isCaptchaOk=false;
			} else {
				isCaptchaOk=true;
			}
		}
	};
	/**
	 * Same logic as capwatcher but attached to etNewPassword, and it toggles that field's clear
	 * icon.
	 */
	TextWatcher watcher= new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (etCaptcha.isFocused()) {
				if (s.length()>0) {
					isCaptchaOk=true;
				} else {
					isCaptchaOk=false;
				}
			}
			if (etNewPassword.isFocused()) {
				if (s.length()>0) {
					isNewPasswordOk=true;
				} else {
					isNewPasswordOk=false;
				}
			}
			if (isNewPasswordOk&&isCaptchaOk) {
				btnNext.setClickable(true);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
			} else {
				btnNext.setClickable(false);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			etNewPassword.setClearIconVisible(s.length() > 0);
			if (TextUtils.isEmpty(etNewPassword.getText().toString())) {
				isNewPasswordOk=false;
			} else {
				isNewPasswordOk=true;
			}
			if (TextUtils.isEmpty(etCaptcha.getText().toString())) {
				isCaptchaOk=false;
			} else {
				isCaptchaOk=true;
			}
		}
	};

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returns false so the key event is not consumed here.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return "设置新密码";
	}

	@Override
	public void onResume() {
		super.onResume();
		String userid = "";
		// The user id stays empty when there is no active account.
		UserModel model = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if (model!=null){
			userid = model.getmUserid();
		}
		StatisticProxy.getInstance().onPageViews(getActivity(), "m0503",
				SpUtils.getStringToSp(getActivity(), "selected_city_code"), CommonUtil.getVersion(getActivity()), "", userid,
				"忘记密码_设置新密码",TAG, System.currentTimeMillis());
	}

	private void toGetUserInfo(String user,String pwd){
		String loginPwd;
		// The login password is 3DES-encrypted when the configured city is Fuzhou and a SHA-1
		// digest otherwise; the same value is both stored and sent.
		if (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.FUZHOU){
			loginPwd = Algorithm3DES.encryptMode(pwd);
		}else
			loginPwd  = SHA1.getDigestOfString(pwd.getBytes());
		// The user name, the encoded password and a value of 1 are stored in preferences before
		// the request is sent.
		SpUtils.putValueToSp(mContext, "user_info01", user);
		SpUtils.putValueToSp(mContext, "user_info02", loginPwd);
		String deviceId = "";
		SpUtils.putValueToSp(mContext, "user_info03", 1);
		UserProxy.getInstance(mContext).vertifyUserLoginInfo(user, loginPwd,deviceId,new UserProxy.VertifyLoginCallback() {
			@Override
			public void onSuccess(String accessticket) {
				Log.e("BaseAgent", "onSucces: "+accessticket );
				// Chains to getUserInfo with the ticket returned by the login check.
				getUserInfo(accessticket);
			}
			@Override
			public void onFailed(String errorCode) {
				Log.e("BaseAgent", "onFailed: "+errorCode );
				mHandler.obtainMessage(LOGIN_NET_ERROR).sendToTarget();
				// Reports the failure to the Cordova callback whose id was passed in the
				// activity's intent, if one is registered.
				String CallbackId = getActivity().getIntent().getStringExtra("CallbackContext");
				CallbackContext callbackContext = DFHPlugin.retriveCallback(CallbackId);
				if(callbackContext!=null)
					callbackContext.error("Login Failed: "+errorCode);
			}
		});
	}
	private final void getUserInfo(String accessticket){
		UserProxy.getInstance(mContext).getUserDetailInfo(accessticket,new UserProxy.UserOperationCallback(){
			@Override
			public void onSuccess() {
				String accessticket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
				String siteid = "";
				// Points are fetched for the selected city only when a current access ticket has
				// been stored.
				if(!accessticket.isEmpty()) {
					siteid = SpUtils.getStringToSp(getActivity(),"selected_city_code");
					PointProxy.getInstance(getActivity()).getPointBySiteid(siteid, accessticket, null);
				}
				mHandler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
			}
			@Override
			public void onFailed(int errorCode) {
				// Error 5555 routes to the nickname screen; any other code is treated as a login
				// error.
				if (errorCode==5555) {
					mHandler.obtainMessage(LOGIN_FAIL_NO_NICKNAME).sendToTarget();
				} else {
					mHandler.obtainMessage(LOGIN_NET_ERROR).sendToTarget();
				}
			}
		});

		// This success is reported as soon as the detail request has been started, before its
		// callbacks run.
		String CallbackId = getActivity().getIntent().getStringExtra("CallbackContext");
		CallbackContext callbackContext = DFHPlugin.retriveCallback(CallbackId);
		if(callbackContext!=null)
			callbackContext.success(accessticket);
	}

	/**
	 * 上传设备基础信息
	 * (用户ID, 设备编码, 手机mac地址, 系统版本)
	 */
	private void uploadBaseInfo(){
		String userid = "";
		UserModel model = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if (model!=null){
			userid = model.getmUserid();
		}
		new Build();
		String deviceid = CommonUtil.getDeviceID(mContext);
		String systemversion = CommonUtil.getSdkVersion(getActivity());

		// The MAC address is read from the current Wi-Fi connection info and sent with the user
		// id, device id and SDK version.
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		String macaddr = wifiManager.getConnectionInfo().getMacAddress();

		SpUtils.getStringToSp(getActivity(), "BAIDU_PUSH_CHANNEL_ID");
		UserProxy.getInstance(getActivity()).uploadDeviceData(userid, deviceid, "1", macaddr, systemversion);
	}
	/**
	 * 获取验证码按钮的倒计时
	 *
	 */
	class VerifyCountDownTimer extends CountDownTimer{

		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, truncated: 59400 ms displays as 59.
			btnGetCaptcha.setText("已发送(" + millisUntilFinished / 1000 + ")");

		}

		@Override
		public void onFinish() {

			if(countDownTimer!=null){
				countDownTimer.cancel();
			}
			// Re-enables the button so the user can request another code.
			resetGetVerifyCodeButton();
		}
	}
	private void startUpdateNickName (){
		UpdateNicknameFragment updateNickFragment = new UpdateNicknameFragment();
		Bundle bundle = new Bundle();
		// Passes 0 under SET_OR_CHANGE_NICKNAME to the new fragment.
		bundle.putInt("SET_OR_CHANGE_NICKNAME",0);
		updateNickFragment.setArguments(bundle);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("updateNickFragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"),updateNickFragment);
		// commitAllowingStateLoss lets the transaction go through even after the activity state
		// has been saved, where commit would throw.
		ft.commitAllowingStateLoss();
	}


}
