/*
 * Lets the active user set or change their nickname, in one of two modes chosen by the
 * "SET_OR_CHANGE_NICKNAME" argument, which is held in source. The mode decides the title, whether
 * a back button shows, how the back key behaves and how the screen closes after saving. Saving may
 * first re-request the access ticket, then checks the trimmed, emoji-filtered text and sends it
 * through UserProxy. On success it writes the nickname into the local account record and posts to
 * mHandler, which closes the screen. The save button's background follows whether the field holds
 * any text.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserModelHolder;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

import java.util.HashMap;

/**
 * 修改昵称
 */
public class UpdateNicknameFragment extends BaseFragment implements
		View.OnClickListener {
	/** 日志标识 */
	private static final String TAG = UpdateNicknameFragment.class
			.getSimpleName();

	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;

	/**根View*/
	private LinearLayout ll;
	/** 昵称编辑框 */
	private ClearEditText etNickName;
	/** 保存按钮 */
	private Button btnSave;
	/** 当前活跃用户 */
	private UserModel userModel;
	/** 数据库操作对象 */
	private AccountsDbAdapter accountsDbAdapter;
	private UserProxy mUserProxy;
	public LinearLayout llMainContainer;
	private Dialog mdialog;
	private String mNickName;
	private int source = 1;// 0：从登录界面设置昵称，其他：从我的界面修改昵称
	public static final String EXTRA_KEY_NICKNAME = "nick_name";
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that creates the
	 * fragment; the save success callback posts here instead of touching views or fragment
	 * transactions directly. The message's value is never read.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mdialog != null) {
				mdialog.dismiss();
			}
			//notify refresh
			UserModelHolder.getInstance().refreshUserModel(getActivity());
			// Mode 0 finishes the whole host activity; any other mode refreshes MainActivity's
			// self page when that is the host and then pops this fragment.
			if(source == 0) {
				getActivity().finish();
			}else {
				if (getActivity() instanceof MainActivity) {
					((MainActivity)getActivity()).refreshSelfFragmentData(true);
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		accountsDbAdapter = AccountsDbAdapter.getInstance(getActivity());
		userModel = accountsDbAdapter.getActiveAccount();
		mUserProxy = UserProxy.getInstance(mContext);
		// Replaces the default of 1; Bundle.getInt gives 0 when the key is absent, so a missing
		// argument selects the set-from-login mode.
		source = getArguments().getInt("SET_OR_CHANGE_NICKNAME");
		ll = (LinearLayout) (inflater.inflate(ResUtil.getResofR(mContext).getLayout("modify_nickname_layout"),
				container, false));
		return ll;
	}

	@Override
	protected void findView() {
		// 获取topbar 各元素ID
		llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext).getId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		btnSave = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btnSave"));
		// The disabled-looking background is only visual; save stays clickable, and
		// changeOrSetNickName rejects empty input.
		if(source == 0) {
			tvTitle.setText("设置昵称");
			btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
			btn_topleft.setVisibility(View.GONE);
			btnSave.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
		}else{
			tvTitle.setText("修改昵称");
			btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
			btn_topleft.setText("");
			btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		}
		btn_topright = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		// 初始化昵称
		etNickName = (ClearEditText) ll.findViewById(ResUtil.getResofR(mContext).getId("etNickName"));
		// A stored nickname that is the literal text "null", in any case, leaves the field empty.
		if (!userModel.getmNickname().equalsIgnoreCase("null")) {
			etNickName.setText(userModel.getmNickname());
		}
		setFragmentYouMengTongJi(tvTitle.getText().toString());
	}

	@Override
	protected void setListener() {
		btnSave.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
		// 监听输入框，按是否有内容切换保存按钮背景
		etNickName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field rather than s; both hold the same text at this point.
				CharSequence nicknameStr = etNickName.getText();
				if (nicknameStr.length() > 0) {
					btnSave.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
				} else {
					btnSave.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				etNickName.setClearIconVisible(s.length() > 0);

			}
		});
	}

	@Override
	public void onClick(View v) {
		UIUtil.hideSoftInput(getActivity(), etNickName);
		// IDs are resolved at runtime through ResUtil, so they are compared with if/else rather
		// than a switch.
		if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
			popBack();
		} else if (v.getId() == ResUtil.getResofR(mContext).getId("btnSave")) {
			refreshToken();
		}

	}
		//刷新票据，保证 最新有效
	private void refreshToken(){
		// With no stored ticket, pressing save does nothing and shows no message. When
		// isTicketOutOfTime returns false the ticket is re-requested and the save runs on the UI
		// thread after success; otherwise the save runs at once.
		String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
		if (accessTicket.isEmpty()){
			return;
		}
		if (!AccessTicketProxy.getInstance(getActivity()).isTicketOutOfTime()){
			AccessTicketProxy.getInstance(getActivity()).reGetaccessTicket(accessTicket, new AccessTicketProxy.reGetaccessTicketCallback() {
				@Override
				public void onSuccess(String accessTicket) {
					Log.i("Person","onSucess");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							changeOrSetNickName();
						}
					});

				}
				@Override
				public void onFailed(int status) {
				}

				@Override
				public void onFailed(String rtnMsg) {
					// Only the code "900902" is handled. It marks the active account inactive,
					// pops this fragment, clears the stored ticket and opens LoginActivity. Other
					// messages, and onFailed(int), leave the screen as it is, and no progress
					// dialog is open yet.
					if (rtnMsg.equalsIgnoreCase("900902")) {// 登录超时，无效的用户凭证,重新登录
						UserModel activateModel = AccountsDbAdapter
								.getInstance(getActivity()).getActiveAccount();
						if (activateModel != null) {
							String mAccount = activateModel.getmUserid();
							AccountsDbAdapter.getInstance(getActivity())
									.setUserActiveStatus(mAccount, false);
						}
						getActivity().getSupportFragmentManager().popBackStack();
						SpUtils.remove(getActivity(),
								"current_access_ticket");// 更新票据为空
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}else {
			changeOrSetNickName();
		}
	}
	/**
	 * 保存昵称
	 */
	private void changeOrSetNickName() {
		// Emoji are removed after trimming, so the length check measures the text that will
		// actually be sent.
		final String nicknameStr = CommonUtil.filterEmoji(etNickName
				.getText().toString().trim());
		int length = getCharNumber(nicknameStr);
		if (TextUtils.isEmpty(nicknameStr)) {
			DialogUtil.toast(mContext, "请填写昵称");
		} else if (length < 2 || length > 30) {
			DialogUtil.toast(mContext, "昵称格式为2-30位字符");

		} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("nickname", nicknameStr);
				String accessTicket = SpUtils.getStringToSp(mContext, "current_access_ticket");
				mdialog = DialogUtil.showProgress(getActivity(),
						"提交中");
				mUserProxy.changeUserInfo(params,
						new UserProxy.UserOperationCallback() {

							@Override
							public void onSuccess() {
								// The null check only guards the setter; insertOrUpdateProfile
								// still receives userModel.
								if (userModel != null)
									userModel.setmNickname(nicknameStr);
								accountsDbAdapter.insertOrUpdateProfile(getActivity().getApplicationContext(),
										userModel);// 更新数据库当前用户信息
								mHandler.sendEmptyMessage(0);
							}

							@Override
							public void onFailed(int status) {
								if (mdialog != null) {
									mdialog.dismiss();
								}
								DialogUtil.toast(mContext, "修改昵称失败");
							}
						}, accessTicket);
		}
	}

	/**
	 * Counts each char in the range U+4E00 to U+9FA5 as 2 and every other char as 1, working per
	 * UTF-16 unit. For example "ab中" gives 1 + 1 + 2 = 4, and an empty string gives 0.
	 */
	public static int getCharNumber(String text) {
		int count = 0;
		String Reg = "^[\u4e00-\u9fa5]{1}$";
		String b = "";

		for (int i = 0; i < text.length(); i++) {
			b = Character.toString(text.charAt(i));
			if (b.matches(Reg)) {
				count = count + 2;
			} else {
				count = count + 1;
			}
		}
		return count;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Brings the clear icon and the save background in line with the current text, which
		// findView may have filled from the stored nickname.
		CharSequence nicknameStr = etNickName.getText();
		etNickName.setClearIconVisible(nicknameStr.length() > 0);
		if (nicknameStr.length() > 0) {
			btnSave.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
		} else {
			btnSave.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
		}

	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}
	private long mExitTime;
	@Override
	public boolean onkeyDown(int keyCode, android.view.KeyEvent event) {
		// Only mode 0 takes the back key; in other modes this returns false, leaving the key to
		// the host.
		if (keyCode == KeyEvent.KEYCODE_BACK && source == 0) {
			// mExitTime starts at 0, so the first press always shows the toast and records the
			// time. A second press within 2000 ms, for example at 1.5 s, logs out, broadcasts
			// "exit_application" and finishes the activity.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				DialogUtil.toast(mContext, "再按一次退出应用");
				mExitTime = System.currentTimeMillis();
				return true;
			}else {
				((BaseActivity)getActivity()).logoutAccount();
				Intent intent = new Intent("exit_application");
				mContext.sendBroadcast(intent);
				getActivity().finish();
				return true;

			}

		}
		return false;
	};
}
