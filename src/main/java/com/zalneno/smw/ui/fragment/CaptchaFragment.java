/*
 * Runs the SMS verification step. The screen shows the masked phone number, lets the user request
 * a code, and submits the typed code to the server. On success it moves on to NicknameFragment.
 * UserProxy callbacks post message codes to mHandler, which dismisses the progress dialog, shows
 * toasts and starts the 60-second resend countdown. isPhoneRegist selects business type "04" or
 * "03" for both the request and the check. countDownTimer is cancelled on back, on destroy and
 * before navigating. onCreateView must run before findView, because it sets ll and hasGaptcha.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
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
import com.zalneno.smw.model.MsgCode;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

public class CaptchaFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Copied from AppContext in onCreateView. It picks the business type, the notice string and
	 * the statistics page name.
	 */
	private boolean isPhoneRegist = false;
	public LinearLayout llMainContainer;
	public LinearLayout llTitlebar;
	private AreaTableDao dao;
	private static final String TAG = "CaptchaFragment";
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	private LinearLayout ll;
	private TextView tvMessage;
	private String noticeMessage;
	private ClearEditText etCaptcha;
	private TextView btnGetCaptcha;
	private Button btnNext;

	/**
	 * Read from the "have_capata" argument. When true, findView starts the countdown at once; a
	 * successful send also sets it true.
	 */
	private boolean hasGaptcha = false;
	/**
	 * Sixty seconds, ticked once per 1000 ms.
	 */
	private static final long totalMills = 60 * 1000;
	private VerifyCountDownTimer countDownTimer;
	/**
	 * Read again in onResume to restore the Next button's state.
	 */
	private boolean isPhoneNumOk = false;// 输入框中是否有内容
	/**
	 * The progress dialog from the latest click; every handler case dismisses it.
	 */
	private Dialog mdialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isPhoneRegist = AppContext.isPhoneRegist;
		ll = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext)
				.getLayout("captcha_fragment"), container, false);
		// Bundle.getBoolean returns false when the key is absent, but getArguments() itself must
		// not be null.
		hasGaptcha = getArguments().getBoolean("have_capata");
		return ll;
	}

	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tv_toptitle"));
		tvTitle.setText("填写验证码");
		btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setVisibility(View.VISIBLE);
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext)
				.getDrawable("btn_back"));
		btn_topright = (NumButton) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		tvMessage = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tvMessage"));
		// 获取手机号码
		String phoneNum = AppContext.appContext.registName;
		// Hides the digits at positions 3 to 6, so 13800001111 becomes 138****1111. A registName
		// shorter than 7 characters makes substring throw.
		String hidePhoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
		// The masked number is formatted into whichever string resource matches the flow.
		if(isPhoneRegist){
			noticeMessage = getResources().getString(ResUtil.getResofR(mContext)
					.getString("captchechangepsw"),hidePhoneNum);
		}else{
			noticeMessage = getResources().getString(ResUtil.getResofR(mContext)
					.getString("captcheString"),hidePhoneNum);
		}
		tvMessage.setText(noticeMessage);
		etCaptcha = (ClearEditText) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("etCaptcha"));
		btnGetCaptcha = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btnGetCaptcha"));
		btnNext = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btnNext"));
		
		// The code was already sent before this screen opened, so resending is blocked and the
		// countdown starts at once.
		if (hasGaptcha) {
			btnGetCaptcha.setEnabled(false);
			btnGetCaptcha.setTextColor(getResources().getColor(
					ResUtil.getResofR(mContext).getColor("white")));
			btnGetCaptcha.setBackgroundResource(ResUtil.getResofR(mContext)
					.getDrawable("btn_login_disable"));
			countDownTimer = new VerifyCountDownTimer(totalMills,1000);
			countDownTimer.start();
		}
	}

	@Override
	protected void setListener() {
		etCaptcha.addTextChangedListener(watcher);
		btnGetCaptcha.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click, whichever view was tapped.
		UIUtil.hideSoftInput(mContext, etCaptcha);
		if (v == btn_topleft) {
			// The timer is stopped before leaving, so its ticks do not update a fragment that is
			// being removed.
			if(countDownTimer != null){
				countDownTimer.cancel();
			}
			getActivity().getSupportFragmentManager().popBackStack();
		} else if (v == btnGetCaptcha) {
			// The dialog opened here is closed by whichever mHandler case the request's callback
			// posts.
			mdialog = DialogUtil.showProgress(getActivity(), "提交中");
			GetCaptcha();
		} else if (v == btnNext) {
			UIUtil.hideSoftInput(mContext, etCaptcha);
			mdialog = DialogUtil.showProgress(getActivity(), "提交中");
			confirmCaptcha();
		}
	}

	/**
	 * MsgCode only holds the business type string that is passed to getCaptcha.
	 */
	private void GetCaptcha() {
		String phoneNum = AppContext.appContext.registName;
		MsgCode msg = new MsgCode();
		if (isPhoneRegist) {
			msg.BUSINESS_TYPE = "04";
		} else {
			msg.BUSINESS_TYPE = "03";
		}
		UserProxy.getInstance(mContext).getCaptcha(phoneNum, msg.BUSINESS_TYPE,
				new GetCaptchacallback());
	}

	/**
	 * A non-static inner class, so it can reach the fragment's button and the countDownTimer
	 * field.
	 */
	class VerifyCountDownTimer extends CountDownTimer {

		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Cancels whatever timer countDownTimer currently refers to, then re-enables the
			// button.
			if(countDownTimer != null){
				countDownTimer.cancel();
			}
			if (btnGetCaptcha != null) {
				resetGetVerifyCodeButton();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (btnGetCaptcha != null) {
				// Integer division truncates, so 45800 ms left shows "已发送(45)".
				btnGetCaptcha.setText("已发送("
						+ millisUntilFinished / 1000 + ")");
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		// Cancelling here stops ticks and onFinish from touching views after the fragment is
		// destroyed.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Puts the button back to its enabled "重新发送" style once the countdown ends.
	 */
	private void resetGetVerifyCodeButton() {
		btnGetCaptcha.setEnabled(true);
		btnGetCaptcha.setTextColor(getResources().getColor(
				ResUtil.getResofR(mContext).getColor("white")));
		btnGetCaptcha.setText("重新发送");
		btnGetCaptcha.setBackgroundResource(ResUtil.getResofR(mContext)
				.getDrawable("btn_login"));
	}

	private void confirmCaptcha() {
		String phoneNum = AppContext.appContext.registName;
		String registWay;
		if(isPhoneRegist){
			registWay = "04"; 
		}else{
			registWay = "03";
		}
		// The typed code is stored in AppContext.appContext.vcode before the server has checked
		// it.
		AppContext.appContext.vcode = etCaptcha.getText().toString();
		UserProxy.getInstance(mContext)
				.vertifyCaptchaCode(phoneNum, registWay,etCaptcha.getText().toString(), new VertifyCaptchacallback());
	}

	/**
	 * The callbacks only post message codes, so all view changes happen in handleMessage on the
	 * thread that owns mHandler's looper.
	 */
	private class GetCaptchacallback implements UserProxy.getCaptchaCallback {

		@Override
		public void onSuccess() {
			mHandler.obtainMessage(CAPTCHA_GET_SUCCESS).sendToTarget();
		}

		@Override
		public void onFailed(int code) {
			mHandler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
		}

	}

	private class VertifyCaptchacallback implements UserProxy.vertifyCaptchaCallback {

		@Override
		public void onSuccess(boolean isRight) {
			// A wrong code and a failed request map to different messages: CAPTCHA_VERTIFY_ERROR
			// and CAPTCHA_VERTIFY_REQUEST_FAIL.
			if (isRight) {
				mHandler.obtainMessage(CAPTCHA_VERTIFY_SUCCESS).sendToTarget();
				
			} else {
				mHandler.obtainMessage(CAPTCHA_VERTIFY_ERROR).sendToTarget();
			}
		}

		@Override
		public void onFailed(int code) {
			mHandler.obtainMessage(CAPTCHA_VERTIFY_REQUEST_FAIL).sendToTarget();
		}
	}

	/**
	 * These are the values of msg.what; success on verify is 3, placed between the error codes.
	 */
	private static final int CAPTCHA_GET_ERROR = 1;
	private static final int CAPTCHA_GET_SUCCESS = 2;
	private static final int CAPTCHA_VERTIFY_ERROR = 4;
	private static final int CAPTCHA_VERTIFY_REQUEST_FAIL = 5;
	private static final int CAPTCHA_VERTIFY_SUCCESS = 3;
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAPTCHA_GET_ERROR:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "验证码发送失败，请重新发送或更换手机号");
				break;
			case CAPTCHA_VERTIFY_ERROR:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "验证码错误");
				break;
			case CAPTCHA_VERTIFY_SUCCESS:
				if(mdialog != null){
					mdialog.dismiss();
				}
				// If the response arrives after the fragment has detached, navigation is skipped
				// because there is no activity to run the transaction.
				if (getActivity() == null) {
					break;
				}
				toNicknameFragment();
				break;
			case CAPTCHA_GET_SUCCESS:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "验证码已发送，请注意查收");
				if (getActivity() == null) {
					break;
				}
				// Repeats the disabled styling from findView and starts a fresh 60-second timer
				// after each successful send.
				hasGaptcha = true;
				btnGetCaptcha.setEnabled(false);
				btnGetCaptcha.setTextColor(getResources().getColor(
						ResUtil.getResofR(mContext).getColor("white")));
				btnGetCaptcha.setBackgroundResource(ResUtil
						.getResofR(mContext).getDrawable("btn_login_disable"));
				countDownTimer = new VerifyCountDownTimer(60 * 1000, 1000);
				countDownTimer.start();
				break;
			case CAPTCHA_VERTIFY_REQUEST_FAIL:
				if(mdialog != null){
					mdialog.dismiss();
				}
				// Shows the same text as CAPTCHA_GET_ERROR, even though this case comes from the
				// verify request.
				DialogUtil.toast(mContext, "验证码发送失败，请重新发送或更换手机号");
				break;
			}
		};
	};

	/**
	 * Stops the countdown, then swaps in NicknameFragment.
	 */
	private void toNicknameFragment() {
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		NicknameFragment rf = new NicknameFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// Pushed under the name "registfragment", so back navigation returns to this screen.
		ft.addToBackStack("registfragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		// commitAllowingStateLoss keeps the commit from throwing if the activity has already saved
		// its state.
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onkeyDown(int keycode, KeyEvent event) {
		// Returning false leaves every key event unhandled by this fragment.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		// Only the registration flow gets a statistics page name; the other flow returns null.
		if(isPhoneRegist){//注册
			return "注册_验证码";
		}else{
			return null;
		}
	}

	TextWatcher watcher=new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The flag changes only while the field has focus, so text set while it is unfocused
			// keeps the previous state.
			if (etCaptcha.isFocused()) {
				if (s.length() > 0) {
					isPhoneNumOk = true;
				} else {
					isPhoneNumOk = false;

				}
			}
			// Next is enabled only when the flag is true, and its background changes to match.
			if(isPhoneNumOk){
				btnNext.setClickable(true);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
			}else{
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
			// The clear icon shows only while the field has text.
			if(s.length() > 0){
				etCaptcha.setClearIconVisible(true);
			}else{
				etCaptcha.setClearIconVisible(false);
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the Next button's state on resume, using the flag last set by the watcher.
		if(isPhoneNumOk){
			btnNext.setClickable(true);
			btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
		}else{
			btnNext.setClickable(false);
			btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
		}
		// 页面统计
		String userId = "";
		UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if (user != null) {
			userId = user.getmUserid();
		}
		String cityid = SpUtils.getStringToSp(getActivity(),
				"selected_city_code");
		Long entryTime = System.currentTimeMillis();
		// Logs a page view with page id "m0502", the saved city code, the app version, the user id
		// and the entry timestamp.
		StatisticProxy.getInstance().onPageViews(getActivity(),
				"m0502", cityid, CommonUtil.getVersion(getActivity()), "", userId, "注册_接收验证码", "ForgetPasswordFragment", entryTime);
	}
	//编辑框获取焦点切换属性
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		
		@Override  
		public void onFocusChange(View v, boolean hasFocus) {
			EditText etFriendNum = (EditText) v;
			if (!hasFocus) {
				etFriendNum.setHint(etFriendNum.getTag()
						.toString());
			} else {
				String hint = etFriendNum.getHint()
						.toString();
				etFriendNum.setTag(hint);
				etFriendNum.setHint("");
			}
		}
	};
}
