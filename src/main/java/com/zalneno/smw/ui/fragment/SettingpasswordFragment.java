/*
 * Lets the user set a login password while binding a phone number, sending it with the phone
 * number and verification code already held by the hosting BaseActivity. A click on the next
 * button checks the typed password. refreshToken then decides whether the access ticket is
 * re-fetched before updateBindPhoneNum calls UserProxy. The proxy callback only posts messages to
 * mHandler. On success, mHandler writes the phone number into the active account and shared
 * preferences, requests points, and then calls popBack(2). A TextWatcher keeps the next button's
 * look and clickability in step with whether the field holds text.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

public class SettingpasswordFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = SettingpasswordFragment.class
			.getSimpleName();
	/**
	 * Root view set in onCreateView; findView looks up every child inside it, so findView relies
	 * on it already being set.
	 */
	private LinearLayout ll;
	public TextView tvTitle;
	public TextView tvMessage;
	public LinearLayout llTitlebar;
	public LinearLayout llMainContainer;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	private Button btnNext;
	private ClearEditText etPassword;
	/**
	 * True once the focused field holds at least one character; it decides whether btnNext is
	 * clickable and which background it shows.
	 */
	private boolean isPassword = false;

	/**
	 * Message codes for mHandler; the values only need to differ from one another within this
	 * handler.
	 */
	private static final int UPDATE_PONENUM_SUCCESS = 3;
	private static final int UPDATE_PONENUM_ERROR = 4;
	private static final int GET_POINT_SUCCESS = 5;
	private static final int ALERT_PONENUM_SUCCESS = 6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ll = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext)
				.getLayout("setting_password_fragment"), container, false);
		return ll;
	}

	@Override
	protected void findView() {

		llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tv_toptitle"));
		tvTitle.setText("设置登录密码");

		btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btn_topleft"));
		// Clears the label so only the back drawable shows on the button.
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext)
				.getDrawable("btn_back"));
		btn_topright = (NumButton) ll.findViewById(ResUtil
				.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		btnNext = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId(
				"btnNext"));
		etPassword = (ClearEditText) ll.findViewById(ResUtil
				.getResofR(mContext).getId("etPassword"));
		tvMessage = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("tvMessage"));
		tvMessage.setText("设置登录密码，以后就可以用手机号登录了");

	}

	@Override
	protected void setListener() {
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

	/**
	 * The two buttons are told apart by resolving their ids at runtime through ResUtil, the same
	 * way findView located them.
	 */
	public void onClick(View v) {
		if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
			UIUtil.hideSoftInput(mContext, etPassword);
			getActivity().getSupportFragmentManager().popBackStack();
		} else if (v.getId() == ResUtil.getResofR(mContext).getId("btnNext")) {

			// Checks run in order and stop at the first failure: empty, then length outside 6..20,
			// then any space character. For example, "abc" (length 3) gets the length message, and
			// "abc def12" (9 chars) passes the length check but fails the space check.
			if (etPassword.getText().length() == 0) {
				DialogUtil.toast(mContext, "请填写密码!");
			} else if (etPassword.getText().length() < 6
					|| etPassword.getText().length() > 20) {
				DialogUtil.toast(mContext, "密码应为6-20位字符");
			} else {
				if (etPassword.getText().toString().contains(" ")) {
					DialogUtil.toast(mContext, "密码只能包含大小写字母、数字和符号（除空格）");
				} else {
					boolean networkStatus = ((AppContext) getActivity()
							.getApplicationContext()).getNetworkAvailable();
					if (!networkStatus) {
						DialogUtil.toast(mContext, "网络未连接，请稍后再试");
					} else {
						UIUtil.hideSoftInput(mContext, etPassword);
					}

					refreshToken();

				}
			}
		}

	}

	/**
	 * Runs on every edit, but isPassword changes only while etPassword holds focus, so edits made
	 * while it is unfocused leave the button state as it was.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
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
			// Shows the clear icon only while the field has text, refreshed after each change.
			etPassword.setClearIconVisible(s.length() > 0);
		}

	};

	// Hides the hint while focused; the hint is kept in the view's tag and restored on blur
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
	 * Does nothing when no ticket is stored. With a stored ticket, a false from isTicketOutOfTime
	 * makes the ticket get re-fetched, and the bind call waits for that success; a true runs the
	 * bind call at once.
	 */
	private void refreshToken() {

		String accessTicket = SpUtils.getStringToSp(getActivity(),
				"current_access_ticket");

		if (!accessTicket.isEmpty()) {
			if (!AccessTicketProxy.getInstance(getActivity())
					.isTicketOutOfTime()) {
				AccessTicketProxy.getInstance(getActivity())
						.reGetaccessTicket(accessTicket,
								new AccessTicketProxy.reGetaccessTicketCallback() {

									@Override
									public void onSuccess(String accessTicket) {
										updateBindPhoneNum();
									}

									@Override
									public void onFailed(int status) {
									}

									@Override
									public void onFailed(final String rtnMsg) {
										// A failure message of "900902" ends the session: the
										// active account is marked inactive, the stored ticket is
										// removed and LoginActivity is started. Any other message,
										// and the int-status failure, are ignored without
										// feedback.
										if (rtnMsg
												.equalsIgnoreCase("900902")) {
											UserModel activateModel = AccountsDbAdapter
													.getInstance(getActivity())
													.getActiveAccount();

											if (activateModel != null) {
												String mAccount = activateModel
														.getmUserid();
												AccountsDbAdapter
														.getInstance(
																getActivity())
														.setUserActiveStatus(
																mAccount, false);
											}

											SpUtils.remove(getActivity(),
													"current_access_ticket");

											Intent intent = new Intent(
													getActivity(),
													LoginActivity.class);
											startActivity(intent);
										}

									}
								});
			} else {
				updateBindPhoneNum();
			}
		}

	}

	/**
	 * Reads the phone number and code from the hosting activity, so the fragment must be attached
	 * to a BaseActivity; the password is read from the field at call time.
	 */
	private void updateBindPhoneNum() {
		String vcode = ((BaseActivity) getActivity()).vcode;
		String bindphone = ((BaseActivity) getActivity()).bindphone;
		UserProxy.getInstance(getActivity()).updatePhoneNum(bindphone, vcode,
				etPassword.getText().toString(), new BindPhoneNumcallback());
	}

	/**
	 * Hands proxy results to mHandler instead of touching views directly, so all UI work runs on
	 * the handler's thread.
	 */
	private class BindPhoneNumcallback implements
			UserProxy.BindPhoneNumCallback {

		@Override
		public void onSuccess(boolean result) {
			mHandler.obtainMessage(UPDATE_PONENUM_SUCCESS).sendToTarget();
		}

		@Override
		public void onFailed(String status) {
			mHandler.obtainMessage(UPDATE_PONENUM_ERROR, status).sendToTarget();
		}

	}

	/**
	 * Created without a Looper, so it is tied to the thread that constructs the fragment; each
	 * case runs there, one message at a time.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PONENUM_ERROR:
				String rtnmsg = msg.obj.toString();
				DialogUtil.toast(mContext, rtnmsg);
				break;
			case UPDATE_PONENUM_SUCCESS:
					// The fragment may have been detached by the time the reply arrives, and every
					// later step needs the activity.
					if (getActivity() == null) {
						break;
					}
					String bindphone = ((BaseActivity) getActivity()).bindphone;
					UserModel cuser = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
					cuser.setmMobileNum(bindphone);
					cuser.setmLogin(bindphone);
					cuser.setmMobilesBound("01");
					// Persists the updated account, then mirrors the phone number into preferences
					// under "user_info01".
					AccountsDbAdapter.getInstance(getActivity()).insertOrUpdateProfile(getActivity(), cuser);
					SpUtils.putValueToSp(mContext, "user_info01", bindphone);
					String siteid = SpUtils.getStringToSp(mContext,
							"selected_city_code");
					String accessTicket = SpUtils.getStringToSp(getActivity(),
							"current_access_ticket");
					// Requests points using the stored city code and ticket. Either outcome leads
					// to the success toast, and only a successful request adds the points to it.
					PointProxy.getInstance(mContext).productPoint(
							"PT00000000001005", siteid, accessTicket,
							new PointProxy.DefaultRequestPointsCallback() {
										@Override
										public void onSuccess(String points) {
											// obtainMessage and sendEmptyMessage here are this
											// Handler's own methods, so both results loop back
											// into handleMessage.
											obtainMessage(GET_POINT_SUCCESS,
													points).sendToTarget();
										}

										@Override
										public void onFail(String rtnCode,
												String rtnMsg) {
											sendEmptyMessage(ALERT_PONENUM_SUCCESS);
										}
									});
				break;
			case GET_POINT_SUCCESS:
				DialogUtil.imgtoast(mContext, "已成功绑定手机号",
						msg.obj.toString());
				// Both success paths end with popBack(2), so the screen closes the same way with
				// or without points.
				popBack(2);
				break;
			case ALERT_PONENUM_SUCCESS:
					DialogUtil.toast(mContext, "已成功绑定手机号");
					popBack(2);
				break;

			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Stays empty when no account is active, so the page view is still recorded.
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity())
				.getActiveAccount();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}

		String cityId = SpUtils.getStringToSp(getActivity(),
				"selected_city_code");
		// Taken on every resume, so each return to this screen logs a fresh view with its own
		// entry time.
		Long entryTime = System.currentTimeMillis();

		String curPageId = "m051002";
		String curPageName = "我_设置_第三方登录绑定手机号_设置登录密码";

		StatisticProxy.getInstance().onPageViews(getActivity(), curPageId,
				cityId, CommonUtil.getVersion(getActivity()), "", userId,
				curPageName, TAG, entryTime);

	}

}
