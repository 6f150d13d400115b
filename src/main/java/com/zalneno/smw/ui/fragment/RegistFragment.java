/*
 * Drives a phone-number sign-up screen: it checks the number and password typed in, asks the
 * server whether the number is already taken, and if it is free, requests a captcha and moves to
 * CaptchaFragment. UserProxy replies through two callback classes, which post message codes to
 * mHandler; mHandler dismisses the progress dialog and picks the next step. The username and
 * password are kept in AppContext.registName and registPsw for later screens. The register
 * button's look and clickable state are recomputed from the input flags, the text lengths and
 * isAgreed whenever text changes or the agreement icon is toggled.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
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

public class RegistFragment extends BaseFragment implements
		View.OnClickListener {
	private final static String TAG = "RegistFragment";
	public TextView tvTitle;
	public LinearLayout llTitlebar;// 标题栏ll

	public NumButton btn_topleft, btn_topright;

	private LinearLayout ll;
	private ClearEditText etUsername, etPassword;
	private Button btnRegister;
	private ImageView ivAgreement;
	private TextView tvLink, tvAgreement;
	/**
	 * Confirm dialog shown when the number is already registered; its button listener dismisses it
	 * through this field.
	 */
	private Dialog dialog;
	/**
	 * Progress dialog opened by checkInfo before the phone check; every handler outcome except
	 * PHONENUM_NOT_REGIST dismisses it, so it stays up while the captcha request runs.
	 */
	private Dialog mdialog;

	/** 用户名是否输入完成 */
	private boolean isUserNameOk = false;
	/** 密码是否输入完成 */
	private boolean isPswOk = false;
	/** 是否同意协议 */
	private boolean isAgreed = true;
	/** 该手机号是否已被注册 */
	private boolean isPhoneRegist = false;
	public LinearLayout llMainContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ll = (LinearLayout) inflater.inflate(
				ResUtil.getResofR(mContext).getLayout("registfragment"),
				container, false);
		return ll;
	}

	@Override
	protected void findView() {
		// 公共标题栏
		llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tv_toptitle"));
		tvTitle.setText("注册");
		btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext)
				.getDrawable("close_dark_icon"));
		btn_topright = (NumButton) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btn_topright"));
		btn_topright.setVisibility(View.VISIBLE);
		btn_topright.setText("    登录");
		btnRegister = (Button) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btnRegist"));
		etPassword = (ClearEditText) ll.findViewById(ResUtil
				.getResofR(mContext).getId("etPassword"));
		etUsername = (ClearEditText) ll.findViewById(ResUtil
				.getResofR(mContext).getId("etUsername"));
		ivAgreement = (ImageView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("ivAgreement"));
		ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable(
				"agreement_select"));
		tvLink = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tvLink"));
		tvLink.setText(AppConfig.localProtocolHead + "注册及隐私协议");
		tvAgreement = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tvAgreement"));

		setFragmentYouMengTongJi(tvTitle.getText().toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the agreement icon from isAgreed, so a toggle made before leaving the screen
		// still shows on return.
		if (isAgreed) {
			ivAgreement.setImageResource(ResUtil.getResofR(mContext)
					.getDrawable("agreement_select"));
		} else {
			ivAgreement.setImageResource(ResUtil.getResofR(mContext)
					.getDrawable("agreement_unselect"));
		}
		tvAgreement.setClickable(false);

		// Stays empty when there is no active account, so the page-view event is still sent with a
		// blank user id.
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity())
				.getActiveAccount();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(getActivity(),
				"selected_city_code");
		Long entryTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), "m0502", cityId,
				CommonUtil.getVersion(getActivity()), "", userId, "注册",
				TAG, entryTime);
	}

	@Override
	protected void setListener() {
		btnRegister.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
		btn_topright.setOnClickListener(this);
		ivAgreement.setOnClickListener(this);
		tvLink.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);

		etUsername.addTextChangedListener(namewatcher);
		etPassword.addTextChangedListener(watcher);

		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each focus listener shows the clear icon only on the field just focused or left,
				// and only when it has text; the other field's icon is always hidden.
				etPassword.setClearIconVisible(etPassword.getText().length() > 0);
				etUsername.setClearIconVisible(false);

			}
		});

		etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				etUsername.setClearIconVisible(etUsername.getText().length() > 0);
				etPassword.setClearIconVisible(false);

			}
		});
	}

	/***
	 * 设置同意协议图片
	 */
	private void setAgreeState() {
		// The icon set here is the opposite of the current isAgreed, because the flag is flipped
		// right after; for example, true shows agreement_unselect and then becomes false.
		if (isAgreed) {
			ivAgreement.setImageResource(ResUtil.getResofR(mContext)
					.getDrawable("agreement_unselect"));
		} else {
			ivAgreement.setImageResource(ResUtil.getResofR(mContext)
					.getDrawable("agreement_select"));
		}
		isAgreed = !isAgreed;
		setBtnRegister();
	}

	/***
	 * 校验信息
	 */
	private void checkInfo() {
		String username = etUsername.getText().toString().trim();
		String password = etPassword.getText().toString();
		// Both fields empty ends silently with no toast; any other input goes through the checks
		// in order and stops at the first failure.
		if (username.isEmpty() && password.isEmpty()) {
			return;
		}

		if (TextUtils.isEmpty(username)) {
			DialogUtil.toast(mContext, "用户名不能为空!");
			return;
		}

		// Only the length is checked, so 11 characters that are not all digits still pass this
		// step.
		if (username.length() != 11) {
			DialogUtil.toast(mContext, "手机号码应为11位数字");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			DialogUtil.toast(mContext, "密码不能为空!");
			return;
		}

		if ((password.length() < 6) || (password.length() > 20)) {
			DialogUtil.toast(mContext, "密码应为6-20位字符");
			return;
		}

		if (password.contains(" ")) {
			DialogUtil.toast(mContext, "密码只能包含大小写字母、数字和符号（除空格）");
			return;
		}

		if (!isAgreed) {
			DialogUtil.toast(mContext, "只有同意网络协议才能注册");
			return;
		}

		if (!isNetwrokAvaiable()) {
			DialogUtil.toast(mContext, "验证码发送失败，请重新发送");
			return;
		}
		// The values are stored before CheckPhoneNum runs; CheckPhoneNum then overwrites
		// registName with the untrimmed field text.
		mdialog = DialogUtil.showProgress(getActivity(), "提交中");
		AppContext.registName = username;
		AppContext.registPsw = password;
		CheckPhoneNum();
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden for every click, before the click is dispatched.
		UIUtil.hideSoftInput(mContext, etPassword);
		UIUtil.hideSoftInput(mContext, etUsername);
		if (v == btn_topleft) {
			getActivity().finish();
		} else if (v == btn_topright) {
			initLoginFragment();
		} else if (v == ivAgreement) {
			setAgreeState();
		} else if (v == tvLink) {
			toAgreement();
		} else if (v == btnRegister) {
			checkInfo();
		}
	}

	/***
	 * 去登录界面
	 */
	private void initLoginFragment() {
		LoginFragment rf = new LoginFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.replace(
				ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		// The login fragment replaces this one without a back-stack entry, so Back does not return
		// here. commitAllowingStateLoss lets the commit run even after state has been saved.
		ft.commitAllowingStateLoss();
	}

	private void setBtnRegister() {
		// This reduces to isAgreed and (both input flags or both fields non-empty). For example,
		// username "1" and password "a" with the box ticked enable the button, while unticking the
		// box disables it whatever was typed.
		if (((isUserNameOk && isPswOk && isAgreed) || (etUsername.getText()
				.toString().length() > 0 && etPassword.getText().toString()
				.length() > 0)) && isAgreed) {
			btnRegister.setClickable(true);
			btnRegister.setBackgroundResource(ResUtil.getResofR(mContext)
					.getDrawable("btn_login"));
		} else {
			btnRegister.setClickable(false);
			btnRegister.setBackgroundResource(ResUtil.getResofR(mContext)
					.getDrawable("btn_login_disable"));
		}
	}

	private static final int PHONENUM_IS_REGIST = 0;// 该手机号已被注册
	private static final int PHONENUM_NOT_REGIST = 1;// 该手机号未被注册
	private static final int PHONENUM_REGIST_REQUEST_FAIL = 2;// 检测是否已被注册接口调用失败
	private static final int CAPTCHA_GET_ERROR = 3;// 验证码获取失败
	private static final int CAPTCHA_GET_SUCCESS = 4;// 验证码获取成功

	/**
	 * Callbacks may arrive on other threads; routing them through this Handler runs the dialog and
	 * fragment work on the looper of the thread that built the fragment.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHONENUM_IS_REGIST:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				dialog = DialogUtil.singleConfirm(mContext, "温馨提示", "该手机号已被注册，"
						+ "请重新登录或通过“忘记密码”重新设置密码。如有疑问请致电"
						+ AppConfig.localCallNumber + "咨询",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (dialog != null)
									dialog.dismiss();
							}
						});
				break;
			case PHONENUM_NOT_REGIST:
				// The progress dialog is left open here because the captcha request follows;
				// CAPTCHA_GET_SUCCESS or CAPTCHA_GET_ERROR dismisses it.
				GetCaptcha();
				break;
			case CAPTCHA_GET_ERROR:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "验证码发送失败，请重新发送或更换手机号");
				break;
			case CAPTCHA_GET_SUCCESS:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				toGaptcha();
				break;
			case PHONENUM_REGIST_REQUEST_FAIL:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
				break;
			}

		}

	};

	public void CheckPhoneNum() {
		UserProxy up = UserProxy.getInstance(mContext);
		// Sends the raw field text, not the trimmed value checked in checkInfo; the reply comes
		// back through VertifyPhoneNumExistCallback.
		up.vertifyPhoneNumExist(etUsername.getText().toString(),
				new VertifyPhoneNumExistCallback());
		AppContext.registName = etUsername.getText().toString();
		AppContext.registPsw = etPassword.getText().toString();
	}

	/**
	 * 去GaptchaFragment界面
	 */
	private void toGaptcha() {
		CaptchaFragment rf = new CaptchaFragment();
		Bundle source = new Bundle();
		source.putBoolean("have_capata", true);
		rf.setArguments(source);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// Unlike the login switch, this is put on the back stack under "registfragment", so Back
		// from the captcha screen returns to this form.
		ft.addToBackStack("registfragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 去注册协议界面
	 */
	private void toAgreement() {
		pushFragment(new AgreementFragment(true));
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key code.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return "注册页面";
	}

	/**
	 * 验证手机号是否注册接口回调
	 */
	public class VertifyPhoneNumExistCallback implements
			UserProxy.VertifyPhoneNumCallback {
		@Override
		public void onSuccess(boolean result) {
			// A true result means the number is free: true posts PHONENUM_NOT_REGIST and false
			// posts PHONENUM_IS_REGIST.
			if (result) {
				mHandler.obtainMessage(PHONENUM_NOT_REGIST).sendToTarget();
			} else {
				mHandler.obtainMessage(PHONENUM_IS_REGIST).sendToTarget();
			}
		}

		@Override
		public void onFailed(int status) {
			// The status code is dropped; any failure gets the same retry-later toast.
			mHandler.obtainMessage(PHONENUM_REGIST_REQUEST_FAIL).sendToTarget();
		}

	}

	TextWatcher namewatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The username watcher updates the username flag only while that field has focus;
			// otherwise it sets isPswOk from the password's text.
			if (etUsername.isFocused()) {
				if (etUsername.getText().toString().length() > 0) {
					isUserNameOk = true;
				} else {
					isUserNameOk = false;
				}
			} else {
				if (etPassword.getText().toString().length() > 0) {
					isPswOk = true;
				} else {
					isPswOk = false;
				}
			}

			setBtnRegister();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		// 在字符串发生变化后
		public void afterTextChanged(Editable s) {
			etUsername.setClearIconVisible(s.length() > 0);
		}
	};

	TextWatcher watcher = new TextWatcher() {
		@Override
		// 在字符串发生变化时
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// This watcher sets isUserNameOk from the password's length while the username has
			// text, and sets isPswOk only while the username is empty. The length check in
			// setBtnRegister still enables the button whenever both fields have text.
			if (etUsername.getText().toString().length() > 0) {
				if (s.length() > 0) {
					isUserNameOk = true;
				} else {
					isUserNameOk = false;
				}
			} else {
				if (etPassword.getText().toString().length() > 0) {
					isPswOk = true;
				} else {
					isPswOk = false;
				}
			}

			setBtnRegister();
		}

		@Override
		// 在字符串未发生变化前
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		// 在字符串发生变化后
		public void afterTextChanged(Editable s) {
			etPassword.setClearIconVisible(s.length() > 0);
		}
	};

	/**
	 * 取得验证码接口回调
	 */
	private class GetCaptchacallback implements
			UserProxy.getCaptchaCallback {

		@Override
		public void onSuccess(){
			mHandler.obtainMessage(CAPTCHA_GET_SUCCESS).sendToTarget();
		}

		@Override
		public void onFailed(int status) {
			mHandler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
		}
	}
	
	private void GetCaptcha() {
		// The business type is taken from the app-wide AppContext.isPhoneRegist, not from the
		// phone check just made, and this class's isPhoneRegist field is set only here.
		isPhoneRegist = AppContext.isPhoneRegist;
		String phoneNum = AppContext.registName;
		
		MsgCode msgCode = new MsgCode();
		// Sends type "04" when AppContext.isPhoneRegist is true and "03" otherwise, along with the
		// number saved in AppContext.registName.
		if (isPhoneRegist) {
			msgCode.BUSINESS_TYPE = "04";
		} else {
			msgCode.BUSINESS_TYPE = "03";
		}
		// 发起GetCaptcha需求
		UserProxy.getInstance(mContext).getCaptcha(phoneNum,
				msgCode.BUSINESS_TYPE, new GetCaptchacallback());
	}
}
