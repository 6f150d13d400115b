/*
 * Asks the signed-in user to re-enter the login password before moving on to the phone-number
 * update screen. Tapping btnNext checks the input and shows a progress dialog. refreshToken then
 * handles the stored access ticket, and vertifyPassword sends a digest of the password with that
 * ticket to UserProxy. Every asynchronous result comes back as a message code to identifyHandler,
 * which dismisses mdialog and then shows a toast, pops the back stack or opens
 * UpdatePhoneNumFragment. The fields assigned in findView are used by setListener and the click
 * path, so findView has to run before them.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SHA1;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

/**
 * 用于用户验证身份
 */
public class IdentifyVertifyFragment extends BaseFragment implements View.OnClickListener {

	private UserModel activeUser;
	private Button btnNext;
	private LinearLayout ll;
	private Dialog mdialog;
	private LayoutInflater mInflater;
	private ClearEditText etPassword;
	public LinearLayout llTitlebar;
	public LinearLayout llMainContainer;
	public TextView tvMessage;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;

	private static final String TAG = "IdentifyVertifyFragment";

	private static final int TO_UPDATE_PHONENUM = 1;

	private static final int NO_LOGIN_USER = 4;
	private static final int GET_TICKET_SUCCESS = 2;
	private static final int GET_TICKET_FAIL = 3;
	private static final int VERIFY_PASSWORD_SUCCESS = 5;
	private static final int VERIFY_PASSWORD_FAIL = 6;
	private static final int ERROR_PASSWORD = 7;

	/**
	 * True when the password field held text at its last change while focused. It decides whether
	 * btnNext is clickable and which background drawable it shows.
	 */
	private boolean isPassword = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mInflater = inflater;
		ll = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext)
						.getLayout("identity_verification_fragment"), container,
				false);
		return ll;

	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			// isPassword is recomputed only while etPassword has focus, so a change made while the
			// field is unfocused leaves the button state as it was.
			if (etPassword.isFocused()) {
				if (s.length() > 0) {
					isPassword = true;
				} else {
					isPassword = false;
				}
			}
			if (isPassword) {
				btnNext.setClickable(true);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext)
						.getDrawable("btn_login"));
			} else {
				btnNext.setClickable(false);
				btnNext.setBackgroundResource(ResUtil.getResofR(mContext)
						.getDrawable("btn_login_disable"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The clear icon follows the text: it is shown for any non-empty text and hidden when
			// the field is empty.
			etPassword.setClearIconVisible(s.length() > 0);
		}

	};

	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText focusEditText = (EditText) v;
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
	 * AccessTicketProxy and UserProxy callbacks post message codes here. A Handler built without a
	 * Looper runs handleMessage on the looper of the thread that created the fragment, so dialog
	 * dismissal, toasts and fragment transactions all happen on that thread.
	 */
	public Handler identifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_TICKET_FAIL:
					if (mdialog != null) {
						mdialog.dismiss();
					}
					DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
					break;
				case TO_UPDATE_PHONENUM:
					if (mdialog != null) {
						mdialog.dismiss();
					}
					toPageUpdatePhoneNumFragment();
					break;
				case NO_LOGIN_USER:
					if (mdialog != null) {
						mdialog.dismiss();
					}
					break;
				// The dialog is not dismissed here because the password check is still running.
				// The result message that vertifyPassword posts later dismisses it.
				case GET_TICKET_SUCCESS:
					vertifyPassword();
					break;
				case VERIFY_PASSWORD_SUCCESS:
					if (mdialog != null) {
						mdialog.dismiss();
					}
					DialogUtil.toast(mContext, "提交成功");
					getActivity().getSupportFragmentManager().popBackStack();
					break;
				case VERIFY_PASSWORD_FAIL:
					if (mdialog != null) {
						mdialog.dismiss();
					}
					DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
					break;
				case ERROR_PASSWORD:
					if (mdialog != null) {
						mdialog.dismiss();
					}
					DialogUtil.toast(mContext, "您输入的登录密码不正确");
					break;
			}
		}
	};

	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tv_toptitle"));
		tvTitle.setText("验证身份");
		btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext)
				.getDrawable("btn_back"));
		btn_topright = (NumButton) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		btnNext = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId(
				"btnNext"));
		etPassword = (ClearEditText) ll.findViewById(ResUtil
				.getResofR(mContext).getId("etPassword"));
		tvMessage = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tvMessage"));
		activeUser = AccountsDbAdapter.getInstance(mContext)
				.getActiveAccount();
		if (activeUser != null) {
			String bound = activeUser.getmMobilesBound();
			// The masked number is shown only for an active account whose bound flag equals "01",
			// ignoring case. In every other case tvMessage is left unchanged.
			if (bound != null && bound.equalsIgnoreCase("01")) {
				String phoneNum = activeUser.getmMobileNum();
				// 隐藏用户的注册手机号码中间四位
				if (!TextUtils.isEmpty(phoneNum)) {
					// Keeps the first three characters and everything from index 7 on. For
					// example, "12345678901" becomes "123****8901".
					String hidePhoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
					tvMessage.setText("您当前绑定的手机号码是" + hidePhoneNum);
				}
			}
		}
		activeUser = null;
		this.setFragmentYouMengTongJi("设置_绑定手机号"
				+ tvTitle.getText()
				.toString());

	}

	@Override
	protected void setListener() {
		// Relies on etPassword and btnNext, which findView assigns.
		etPassword.addTextChangedListener(watcher);
		btnNext.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);

	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		UIUtil.hideSoftInput(mContext, etPassword);
		//返回
		if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")){
			getActivity().getSupportFragmentManager().popBackStack();
		}
		// An empty field only shows a prompt. Any non-empty input goes through the length and
		// network checks before any request is made.
		if (v.getId() == ResUtil.getResofR(mContext).getId("btnNext")) {
			String password = etPassword.getText().toString();
			boolean networkStatus = false;
			if (password.length() > 0) {
				// 验证密码正确后进行页面跳转
				if (password.length() >= 6 && password.length() <= 20) {
					UIUtil.hideSoftInput(mContext, etPassword);
					networkStatus = ((AppContext) getActivity().getApplicationContext())
							.getNetworkAvailable();
					if (!networkStatus) {
						DialogUtil.toast(mContext, "网络未连接，请稍后再试");
					} else {

						// The dialog is kept in mdialog so that whichever handler message ends the
						// flow can dismiss it.
						mdialog = DialogUtil.showProgress(getActivity(),
								"提交中");
						refreshToken();
					}

				} else {
					DialogUtil.toast(mContext, "密码应为6-20位字符");
				}
			} else {
				DialogUtil.toast(mContext, "请填写密码!");
			}
		}
	}


	/**
	 * 页面跳转
	 */
	private void toPageUpdatePhoneNumFragment() {
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity())
				.getActiveAccount();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(getActivity(),
				"selected_city_code");
		Long entryTime = System.currentTimeMillis();
		// Records a view of the next page before the transaction runs. It uses the same module
		// code as onResume but the update page's name.
		StatisticProxy.getInstance().onPageViews(
				getActivity(),
				"m051002",
				cityId,
				CommonUtil.getVersion(getActivity()),
				"",
				userId,
				"我_设置_手机注册绑定手机号_更新手机号",
				"UpdatePhoneNumFragment",
				entryTime);
		UpdatePhoneNumFragment rf = new UpdatePhoneNumFragment();
		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// Putting this transaction on the back stack under this name lets back navigation return
		// to this screen.
		ft.addToBackStack("IdentifyVertifyFragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		// commitAllowingStateLoss lets the commit run even after the activity has saved its state,
		// at the cost that the transaction may be lost when that state is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 检查并刷新访问票据，然后验证密码
	 */
	private void refreshToken() {
		String accessTicket = SpUtils.getStringToSp(getActivity(),
				"current_access_ticket");
		if (!accessTicket.isEmpty()) {

			// When isTicketOutOfTime returns false, the stored ticket goes to reGetaccessTicket
			// and the flow continues through the handler. When it returns true, vertifyPassword is
			// called directly on the current thread.
			if (!AccessTicketProxy.getInstance(getActivity())
					.isTicketOutOfTime()) {
				
				AccessTicketProxy.getInstance(getActivity()).reGetaccessTicket(
						accessTicket,
						new AccessTicketProxy.reGetaccessTicketCallback() {
							@Override
							public void onSuccess(String accessTicket) {
								identifyHandler.obtainMessage(GET_TICKET_SUCCESS)
										.sendToTarget();
							}

							@Override
							public void onFailed(int status) {
								
								identifyHandler.obtainMessage(GET_TICKET_FAIL)
										.sendToTarget();

							}

							@Override
							public void onFailed(String rtnMsg) {
								
								// The return message "900902" sends NO_LOGIN_USER to close the
								// dialog, marks the active account inactive, removes the stored
								// ticket and opens LoginActivity. Any other message is reported as
								// a ticket failure.
								if (rtnMsg
										.equalsIgnoreCase("900902")) {
									identifyHandler
											.obtainMessage(NO_LOGIN_USER)
											.sendToTarget();
									UserModel activateModel = AccountsDbAdapter
											.getInstance(getActivity())
											.getActiveAccount();
									if (activateModel != null) {
										String mAccount = activateModel
												.getmUserid();
										AccountsDbAdapter
												.getInstance(getActivity())
												.setUserActiveStatus(mAccount,
														false);
									}
									SpUtils.remove(getActivity(),
												"current_access_ticket");
									Intent intent = new Intent(
											getActivity(),
											LoginActivity.class);
									startActivity(intent);

								} else {
									identifyHandler
											.obtainMessage(GET_TICKET_FAIL)
											.sendToTarget();
								}
							}
						});
			} else {
				vertifyPassword();
			}
		}

	}

	/**
	 * 验证用户输入的密码
	 */
	private void vertifyPassword() {
		final String password = etPassword.getText().toString();
		String ps = password;
		// The raw password is not sent. Its bytes in the platform default charset go through
		// SHA1.getDigestOfString, and that result is passed to verifyPassword along with the
		// stored access ticket.
		ps = SHA1.getDigestOfString(ps.getBytes());
		String at = SpUtils.getStringToSp(getActivity(),
				"current_access_ticket");
		UserProxy.getInstance(mContext).verifyPassword(
				ps,
				at,
				new UserProxy.VertifyLoginCallback() {

					@Override
					public void onSuccess(String accessTicket) {
						// A correct password leads to the phone-number update page rather than
						// closing this screen.
						identifyHandler.obtainMessage(TO_UPDATE_PHONENUM)
								.sendToTarget();
					}

					@Override
					public void onFailed(String errorCode) {
						// Error code "-1" is shown as a wrong password. Every other code gets the
						// generic retry toast.
						if (errorCode.equals("-1")) {
							identifyHandler.obtainMessage(ERROR_PASSWORD)
									.sendToTarget();
						} else {
							identifyHandler.obtainMessage(VERIFY_PASSWORD_FAIL)
									.sendToTarget();
						}
					}

				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs a page view on every resume, with the current time as the entry time. The user id
		// is empty when no account is active.
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity())
				.getActiveAccount();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
	String cityId = SpUtils.getStringToSp(getActivity(),"selected_city_code");

		Long entryTime=System.currentTimeMillis();
		//页面统计
		StatisticProxy.getInstance().onPageViews(
				getActivity(),
				"m051002",
				cityId,
				CommonUtil.getVersion(getActivity()),
				"",
				userId,
				"我_设置_手机注册绑定手机号_验证身份",
				"IdentifyVertifyFragment",
				entryTime);
	}
}
