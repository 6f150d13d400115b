/*
 * Runs a phone-binding screen where the user enters a phone number, requests a captcha, then
 * submits it. Clicks go to getCaptcha or confirmCaptcha, which call UserProxy asynchronously. Most
 * callback results are turned into a what-code and posted to mHandler, which shows toasts, starts
 * the resend countdown, or navigates. The bindForWeixin flag picks the flow. The ordinary flow
 * checks the number, verifies the captcha and then replaces this fragment with
 * SettingpasswordFragment. The other flow sends number and captcha with stored tokens and hands
 * the result to loginFragment. Two text watchers keep btnNext clickable only while both fields are
 * non-empty.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dao.AreaTableDao;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**绑定手机号码-输入验证码的内容fragment**/
public class BindPhoneNumCaptchaFragment extends BaseFragment implements View.OnClickListener {
	public  LinearLayout llMainContainer;
	public TextView tvTitle;
	public NumButton btn_topleft,btn_topright;
	public  LinearLayout llTitlebar;
	private LinearLayout ll;
	private Button btnNext;
	private ClearEditText etCaptcha;
	private ClearEditText etPhoneNum;
	private TextView btnGetCaptcha;
	private TextView tvMessage;
	private String noticeMessage;
	private boolean hasGaptcha = false;
	/**
	 * Resend lockout of 60 * 1000 = 60000 ms, ticked every 1000 ms by VerifyCountDownTimer.
	 */
	private static final long totalMills = 60 * 1000;
	private VerifyCountDownTimer countDownTimer;
	private LoginFragment loginFragment;
	private static final String TAG = "BindPhoneNumCaptchaFragment";
	/**
	 * What-codes handled by mHandler; the UserProxy callbacks post these instead of changing views
	 * themselves.
	 */
	private static final int CAPTCHA_GET_ERROR = 1;
	private static final int CAPTCHA_GET_SUCCESS = 2;
	private static final int CAPTCHA_VERTIFY_SUCCESS = 3;
	private static final int CAPTCHA_VERTIFY_ERROR = 4;
	private static final int BINDED_PHONE_NUMBER = 5;
	private static final int SERVER_ERROR = 6;
	private static final int FINISHED = 7;
	/**
	 * Set only by the two-argument constructor; the no-argument constructor leaves it false, so
	 * the ordinary flow runs.
	 */
	private boolean bindForWeixin;
	private AreaTableDao dao;
	private boolean isPhoneRegist = false;

	/**
	 * Leaves loginFragment null and bindForWeixin false, which is fine because loginFragment is
	 * only read in the bindForWeixin branch of confirmCaptcha.
	 */
	public BindPhoneNumCaptchaFragment() {
	}

	/**
	 * 
	 * @param bindForWeixin   是否是微信绑定
	 */
	public BindPhoneNumCaptchaFragment(LoginFragment lf, boolean bindForWeixin) {
		super();
		this.bindForWeixin = bindForWeixin;
		this.loginFragment = lf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isPhoneRegist = AppContext.isPhoneRegist;
		// The layout is looked up by name through ResUtil; ll is the root that every findViewById
		// in findView searches, so this must run before findView.
		ll = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout("bindphonenum_fragment"), container, false);
		return ll;
	}

	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext).getId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		tvTitle.setText("绑定手机号");
		btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setVisibility(View.VISIBLE);
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		btn_topright = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		etCaptcha = (ClearEditText) ll.findViewById(ResUtil.getResofR(mContext).getId("etCaptcha"));
		etPhoneNum = (ClearEditText) ll.findViewById(ResUtil.getResofR(mContext).getId("etPhoneNum"));
		btnGetCaptcha = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("btnGetCaptcha"));
		btnNext = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btnNext"));
		// The page name is built from the title text set a few lines above, so changing that title
		// also changes the reported name.
		setFragmentYouMengTongJi("设置_" + tvTitle.getText().toString());
	}

	@Override
	protected void setListener() {
		// Each field gets its own watcher, but both apply the same enable rule to btnNext, so
		// editing either field re-evaluates it.
		etCaptcha.addTextChangedListener(capwatcher);
		etPhoneNum.addTextChangedListener(watcher);
		btnGetCaptcha.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for both fields before branching, even when the back button is
		// pressed.
		UIUtil.hideSoftInput(mContext, etCaptcha);
		UIUtil.hideSoftInput(mContext, etPhoneNum);
		if (v == btn_topleft) {
			// The timer is stopped before leaving so no later tick or onFinish updates
			// btnGetCaptcha.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			
			popBack();
		} else
			if (v == btnGetCaptcha) {
				getCaptcha();
			} else
				if (v == btnNext) {
					confirmCaptcha();
				}
	}

	/**
	 * 获取验证码的方法
	 */
	private void getCaptcha() {
		// The trimmed number must be non-empty and pass CommonUtil.isMobileNO before any request
		// is sent; each failed check shows a toast and returns.
		final String phoneNum = etPhoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			DialogUtil.toast(getActivity(), "请输入手机号码");
			return;
		}

		if (!CommonUtil.isMobileNO(phoneNum)) {
			DialogUtil.toast(getActivity(), "您输入的手机号有误，请重新输入");
			return;
		}

		// A success result or failure code of "-1" both map to BINDED_PHONE_NUMBER and stop. Any
		// other success requests the captcha with type "01", and any other failure shows the
		// server-error toast.
		if (!bindForWeixin) {//先校验手机号是否已被绑定，再获取验证码
			UserProxy.getInstance(mContext).verifyTelphoneNum(phoneNum, new UserProxy.VertifyLoginCallback() {

				@Override
				public void onSuccess(String result) {
					if (result.equals("-1")) {
						mHandler.obtainMessage(BINDED_PHONE_NUMBER).sendToTarget();
						return;
					} else {
						UserProxy.getInstance(mContext).getCaptcha(phoneNum, "01", new GetCaptchacallback());
					}

				}

				@Override
				public void onFailed(String errorCode) {
					if (errorCode.equals("-1")) {
						mHandler.obtainMessage(BINDED_PHONE_NUMBER).sendToTarget();
						return;
					} else {
						mHandler.obtainMessage(SERVER_ERROR).sendToTarget();
						return;
					}
				}
			});

		} else {//获取验证码，绑定手机号码是微信登陆的绑定时
			// Here the availability check is skipped and the captcha is requested directly with
			// type "03".
			UserProxy.getInstance(mContext).getCaptcha(phoneNum, "03", new GetCaptchacallback());
		}

	}

	/**
	 * Shared by both flows; the failure status is not inspected, so every failure shows the same
	 * toast.
	 */
	private class GetCaptchacallback implements UserProxy.getCaptchaCallback {

		@Override
		public void onSuccess() {

			mHandler.obtainMessage(CAPTCHA_GET_SUCCESS).sendToTarget();
		}

		@Override
		public void onFailed(int status) {
			mHandler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
		}

	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructs the fragment. The callbacks post here to do their UI work on that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAPTCHA_GET_ERROR:
				DialogUtil.toast(mContext, "验证码发送失败，请重新发送或更换手机号");
				break;
			case CAPTCHA_GET_SUCCESS:
				DialogUtil.toast(mContext, "验证码已发送，请注意查收");
				// The toast still shows, but view state is only changed while attached to an
				// activity, because getResources needs one.
				if (getActivity() == null) {
					break;
				}
				hasGaptcha = true;
				btnGetCaptcha.setEnabled(false);
				btnGetCaptcha.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("white")));
				btnGetCaptcha.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
				// Each successful send creates a fresh timer in the field. The button stays
				// disabled until onFinish re-enables it through resetGetVerifyCodeButton.
				countDownTimer = new VerifyCountDownTimer(totalMills, 1 * 1000);
				countDownTimer.start();
				break;
			case CAPTCHA_VERTIFY_SUCCESS://验证码验证成功，进入输入密码页面
				if (getActivity() == null) {
					break;
				}
				((BaseActivity) getActivity()).vcode = etCaptcha.getText().toString();
				((BaseActivity) getActivity()).bindphone = etPhoneNum.getText().toString();
				toSettingPassword();
				break;
			case CAPTCHA_VERTIFY_ERROR:
				DialogUtil.toast(mContext, "验证码错误");
				break;
			case BINDED_PHONE_NUMBER:
				DialogUtil.toast(mContext, "该手机号已经被绑定，请选择其他手机号");
				break;
			case SERVER_ERROR:
				DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
				break;
			case FINISHED:
				// Used by the bindForWeixin flow to close this screen after a result.
				popBack();
				break;
			}

		};
	};

	@Override
	public void onDestroy() {
		// Stops the countdown so it cannot reach views after the fragment is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Non-static, so it reads the outer btnGetCaptcha and countDownTimer fields directly.
	 */
	class VerifyCountDownTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			if (btnGetCaptcha != null) {
				resetGetVerifyCodeButton();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (btnGetCaptcha != null) {
				// Integer division drops the fraction: with 42500 ms left, the label shows
				// 已发送(42).
				btnGetCaptcha.setText("已发送(" + millisUntilFinished / 1000 + ")");
			}
		}

	}

	/**
	 * Restores the enabled look and the resend label, reversing what the CAPTCHA_GET_SUCCESS case
	 * set.
	 */
	private void resetGetVerifyCodeButton() {
		btnGetCaptcha.setEnabled(true);
		btnGetCaptcha.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("white")));
		btnGetCaptcha.setText("重新发送");
		btnGetCaptcha.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
	}

	private void confirmCaptcha() {
		// Repeats getCaptcha's phone checks. The captcha text is sent untrimmed and is not checked
		// here; only the watchers make btnNext unclickable while it is empty.
		final String phoneNum = etPhoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			DialogUtil.toast(getActivity(), "请输入手机号码");
			return;
		}

		if (!CommonUtil.isMobileNO(phoneNum)) {
			DialogUtil.toast(getActivity(), "您输入的手机号有误，请重新输入");
			return;
		}
		String vcode = etCaptcha.getText().toString();
		if (!bindForWeixin) {
			// In the ordinary flow, VertifyCaptchacallback turns the boolean result into a verify
			// success or error message.
			UserProxy.getInstance(mContext).vertifyCaptchaCode(phoneNum, "01", vcode, new VertifyCaptchacallback());
		} else {
			// 微信用户绑定手机号
			String accessTicket = SpUtils.getStringToSp(mContext, "WEIXIN_TOKEN");
			// The token, openid and city code are read from shared preferences and sent together
			// with the typed number and captcha.
			final String openid = SpUtils.getStringToSp(mContext, "WEIXIN_OPENID");
			UserProxy.getInstance(mContext).getWeiXinLoginAccessTicket(accessTicket, openid, SpUtils.getStringToSp(mContext, "selected_city_code"), phoneNum, vcode, new UserProxy.VertifyLoginCallback() {

				@Override
				public void onSuccess(String result) {
					// Preferences are written before loginFragment.getUserInfo receives the
					// returned string, and then FINISHED pops this screen.
					SpUtils.putValueToSp(mContext, "user_info03", 2);
					SpUtils.putValueToSp(mContext, "third_platform", SHARE_MEDIA.WEIXIN.name());
					loginFragment.getUserInfo(result);
					mHandler.sendEmptyMessage(FINISHED);
				}

				@Override
				public void onFailed(String errorCode) {
					if (errorCode.equals("999996")) {//已注册
						mHandler.sendEmptyMessage(BINDED_PHONE_NUMBER);
					} else
						if (errorCode.equals("999997")) {//验证码错误
							mHandler.sendEmptyMessage(CAPTCHA_VERTIFY_ERROR);
						} else {
							// For any other code, this screen closes and message 1004 is sent to
							// loginFragment's handler.
							mHandler.sendEmptyMessage(FINISHED);
							loginFragment.mHandler.obtainMessage(1004).sendToTarget();
						}
				}
			});

		}
	}

	private class VertifyCaptchacallback implements UserProxy.vertifyCaptchaCallback {

		@Override
		public void onSuccess(boolean result) {
			// Only true leads on to the password page; false shows the captcha error.
			if (result) {
				mHandler.obtainMessage(CAPTCHA_VERTIFY_SUCCESS).sendToTarget();
			} else {
				mHandler.obtainMessage(CAPTCHA_VERTIFY_ERROR).sendToTarget();
			}
		}

		@Override
		public void onFailed(int status) {
			// Toasts directly instead of going through mHandler, and the status is not inspected.
			DialogUtil.toast(mContext, "服务器异常");
		}

	}

	// 输入验证码成功以后跳转到设置密码页面
	private void toSettingPassword() {
		// The countdown is stopped before the fragment is replaced so it cannot update
		// btnGetCaptcha afterwards.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
		SettingpasswordFragment rf = new SettingpasswordFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Added to the back stack under TAG so back returns here. commitAllowingStateLoss lets the
		// commit run even after state is saved, at the cost of it being dropped on restore.
		ft.addToBackStack(TAG);
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();
	}

	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText focusEditText = (EditText) v;
			if (v == etPhoneNum) {
				if (!hasFocus) {
					focusEditText.setHint(focusEditText.getTag().toString());
				} else {
					String hint = focusEditText.getHint().toString();
					focusEditText.setTag(hint);
					focusEditText.setHint("");
				}
			} else
				if (!hasFocus) {
					focusEditText.setHint(focusEditText.getTag().toString());
				} else {
					String hint = focusEditText.getHint().toString();
					focusEditText.setTag(hint);
					focusEditText.setHint("");
				}
		}
	};
	/**
	 * Shared by both watchers and recomputed from both fields on every change, so neither relies
	 * on the other's last value.
	 */
	private boolean isPhoneNumOk = false;
	private boolean isCaptchaOk = false;
	TextWatcher capwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Reads both fields rather than s, so it matters which field changed.
			isPhoneNumOk = etPhoneNum.getText().length() > 0;
			isCaptchaOk = etCaptcha.getText().length() > 0;
			if (isPhoneNumOk && isCaptchaOk) {
				btnNext.setClickable(true);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
			} else {
				btnNext.setClickable(false);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon follows the captcha field's own text only.
			etCaptcha.setClearIconVisible(s.length() > 0);

		}
	};

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isPhoneNumOk = etPhoneNum.getText().length() > 0;
			isCaptchaOk = etCaptcha.getText().length() > 0;
			if (isPhoneNumOk && isCaptchaOk) {
				btnNext.setClickable(true);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
			} else {
				btnNext.setClickable(false);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			etPhoneNum.setClearIconVisible(s.length() > 0);
		}
	};

	/* (non-Javadoc)
	 * @see com.zalneno.smw.ui.fragment.BaseFragment#onkeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so this fragment handles no key events here.
		return false;
	}

	/**
	 * 设置umeng的页面的名称
	 */
	@Override
	public String getUmsAgentPageName() {
		return "绑定手机号码";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stays empty when no account is active, and is sent that way.
		String userId = "";
		UserModel activeAccount = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if (activeAccount != null) {
			userId = activeAccount.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		long entryTime = System.currentTimeMillis();
		// Reports a page view with the page code, selected city, app version, user id, page label,
		// TAG and the entry time taken just above.
		StatisticProxy.getInstance().onPageViews(getActivity(), "m051002", cityId, CommonUtil.getVersion(getActivity()), "", userId, "我_设置_第三方登录绑定手机号_绑定手机号", TAG, entryTime);
	}
}
