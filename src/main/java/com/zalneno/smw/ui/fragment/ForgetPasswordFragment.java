/*
 * "Forgot password" first step: the user enters a phone number, which is checked through
 * UserProxy. Only a registered number moves on to NewPasswordFragment. The text watcher enables or
 * disables the Next button as the field changes. The click handler validates the input, shows a
 * progress dialog and starts the check. The async callback posts the result to mHandler, which
 * dismisses that dialog and picks the next step. mdialog is the state shared across these steps,
 * and onResume separately reports a page view to StatisticProxy.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {

	public LinearLayout llMainContainer;
	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	private Button btnNext;
	private ClearEditText etPhoneNum;
	/**
	 * Tracks whether the phone field is non-empty; the watcher updates it and it decides whether
	 * Next is clickable.
	 */
	private boolean isPhoneNumOk = false;
	private LinearLayout ll;

	/**
	 * Progress dialog opened by CheckPhoneNum; the handler or the failure callback closes it, so
	 * it must be set before the request starts.
	 */
	private Dialog mdialog = null;
	private static final int PHONENUM_IS_REGIST = 1;
	private static final int PHONENUM_NOT_REGIST = 2;
	private static final String TAG = "ForgetPasswordFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		ll = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout("forgetpsw_fragment"), container, false);
		return ll;
	}

	protected void findView() {

		llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext).getId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		tvTitle.setText("忘记密码");
		btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		btn_topright = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);

		btnNext = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btnNext"));

		etPhoneNum = (ClearEditText) ll.findViewById(ResUtil.getResofR(mContext).getId("etPhoneNum"));
		// Uses the title text just set as the page name for statistics, so the two stay in step.
		setFragmentYouMengTongJi(tvTitle.getText().toString());
	}

	protected void setListener() {
		etPhoneNum.addTextChangedListener(watcher);
		btnNext.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden on every click, before the button is identified.
		UIUtil.hideSoftInput(mContext, etPhoneNum);
		if (view.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		if (view.getId() == ResUtil.getResofR(mContext).getId("btnNext")) {

			// Repeated taps within UIUtil's double-click window are dropped so only one check
			// request is sent.
			if (UIUtil.isFastDoubleClick()) {
				return;
			}

			if (etPhoneNum.getText().length() == 0) {
				return;
			}
			String strPhoneNum = etPhoneNum.getText().toString();
			// Only the length is checked here: a 10-character entry toasts the 11-digit rule, and
			// 11 characters of any kind pass. The network flag from AppContext is checked before
			// any request.
			if (strPhoneNum.length() == 11) {
				boolean networkStatus = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
				if (!networkStatus) {
					DialogUtil.toast(mContext, "网络未连接，请稍后再试");
				} else {
					UIUtil.hideSoftInput(mContext, etPhoneNum);
					CheckPhoneNum();
				}

			} else {
				DialogUtil.toast(mContext, "手机号码应为11位数字 ");
			}

		}

	}

	/**
	 * Stores the typed number in the static AppContext.registName, opens the progress dialog, then
	 * calls the proxy with a callback.
	 */
	public void CheckPhoneNum() {


		AppContext.registName = etPhoneNum.getText().toString();
		UserProxy up = UserProxy.getInstance(mContext);
		mdialog = DialogUtil.showProgress(getActivity(), "提交中");
		up.vertifyPhoneNumExist(etPhoneNum.getText().toString(), new VertifyPhoneNumExistCallback());

	}

	public class VertifyPhoneNumExistCallback implements UserProxy.VertifyPhoneNumCallback {
		@Override
		public void onSuccess(boolean result) {

			// The proxy's true is mapped to "not registered" and false to "registered". Only the
			// false branch leads on to the new-password screen.
			if (result == true) {
				mHandler.obtainMessage(PHONENUM_NOT_REGIST).sendToTarget();
			} else {
				mHandler.obtainMessage(PHONENUM_IS_REGIST).sendToTarget();
			}

		}

		@Override
		public void onFailed(int status) {
			if (mdialog != null) {
				mdialog.dismiss();
			}
			DialogUtil.toast(mContext, "" + status);

		}
	};

	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first, whatever its code.
			if (mdialog != null) {
				mdialog.dismiss();
			}
			switch (msg.what) {

				case PHONENUM_IS_REGIST:
					toNewPassword();
					break;
				case PHONENUM_NOT_REGIST:
					DialogUtil.toast(mContext, "手机号尚未注册");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Writes registName again from the current field text, then replaces fragment_container with
	 * NewPasswordFragment on the back stack so Back returns to this screen.
	 */
	private void toNewPassword() {
		AppContext.registName = etPhoneNum.getText().toString();
		NewPasswordFragment rf = new NewPasswordFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("forgetpassword");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();

	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The flag changes only while the field has focus. Unfocused changes keep the old
			// value but still reapply the button state below.
			if (etPhoneNum.isFocused()) {
				if (s.length() > 0) {
					isPhoneNumOk = true;
				} else {
					isPhoneNumOk = false;
				}
			}

			if (isPhoneNumOk) {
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
			// The clear icon shows only while there is text, so an empty field hides it.
			etPhoneNum.setClearIconVisible(s.length() > 0);
		}
	};

	@Override
	public String getUmsAgentPageName() {
		return "忘记密码";
	}

	@Override
	public void onResume() {
		super.onResume();

		// The user code stays empty when there is no active account, and the city code is read
		// from shared preferences.
		String userCode = "";

		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if (userModel != null) {
			userCode = userModel.getmUserid();
		}

		String cityCode = SpUtils.getStringToSp(getActivity(), "selected_city_code");

		Long entryTime = System.currentTimeMillis();

		// The page view is tagged with the entry time in milliseconds at each resume, so returning
		// to the screen logs another view.
		StatisticProxy.getInstance().onPageViews(getActivity(), "m0503",
				cityCode, CommonUtil.getVersion(getActivity()), "", userCode, "忘记密码", "ForgetPasswordFragment", entryTime);
		
	}
	
	

}
