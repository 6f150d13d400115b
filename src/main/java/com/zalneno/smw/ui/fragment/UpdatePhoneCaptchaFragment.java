/*
 * Sends a verification code by text to the number in AppContext.registName as soon as the view is
 * created, shows that number masked, and lets the user type the code to bind
 * AppContext.updatePhoneNum to the account. Each network callback posts a message code to
 * mHandler, and mHandler runs all dialog, toast and button changes. Submitting goes through
 * refreshToken's access-ticket check before updatePhoneNum is called. On success it requests
 * points, saves the new number as the active account's mobile number and login, and pops back
 * three levels. After each successful send, a 60-second countdown disables the resend button.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.zalneno.smw.dao.AreaTableDao;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

public class UpdatePhoneCaptchaFragment extends BaseFragment implements View.OnClickListener{

	
	private final static  String TAG ="UpdatePhoneCaptchaFragment";
	
	/**
	 * Message codes that callbacks send to mHandler. Each one picks a branch in handleMessage.
	 */
	private static final int CAPTCHA_GET_ERROR = 0x1;
	private static final int CAPTCHA_GET_SUCCESS = 0x2;
	private static final int UPDATE_PONENUM_SUCCESS = 0x3;
	private static final int UPDATE_PONENUM_ERROR = 0x4;
	private static final int CAPTCHA_CODE_ERROR = 0x5;
	private static final int GET_POINT_SUCCESS = 0x6;
	private static final int ALERT_PONENUM_SUCCESS = 0x7;
	
	private LinearLayout ll;
	
	public LinearLayout llTitlebar;
	public NumButton btn_topleft, btn_topright;
	public TextView tvTitle;
	public LinearLayout llMainContainer;
	private TextView tvMessage;
	private ClearEditText etCaptcha;
	private TextView btnGetCaptcha;
	private Button btnNext;
	/**
	 * isPhoneNumOk is set by the text watcher when the captcha field is non-empty. hasGaptcha
	 * turns true once a send succeeds, and onCreateView checks it so a view recreated later does
	 * not send a second code.
	 */
	private boolean isPhoneNumOk ,hasGaptcha =false;
	
	private VerifyCountDownTimer countDownTimer;
	
	private Dialog mdialog;

	private AreaTableDao dao;
	
	
	/**
	 * Length of the resend lockout in milliseconds. The timer ticks once a second.
	 */
	private final static long totalMills = 60 * 1000;
	
	private String noticeMessage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The captcha is requested here, before findView runs. Its callback is handled through
		// mHandler, so the buttons it touches are only used when the reply arrives.
		ll = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout("captcha_fragment"), container,false);
		if(!hasGaptcha){
			GetCaptcha();
		}
		return ll;
	}
	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext).getId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		tvTitle.setText("绑定手机号码");
		btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setVisibility(View.VISIBLE);
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		btn_topright = (NumButton)ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		
		tvMessage = (TextView)ll.findViewById(ResUtil.getResofR(mContext).getId("tvMessage"));
		String phoneNum = AppContext.registName;
		// mask the middle four digits of the phone number
		String hidePhoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
		// The masked number fills the format argument of the captcheString resource.
		noticeMessage = getResources().getString(ResUtil.getResofR(mContext).getString("captcheString"), hidePhoneNum);
		tvMessage.setText(noticeMessage);
	
		etCaptcha = (ClearEditText)ll.findViewById(ResUtil.getResofR(mContext).getId("etCaptcha"));
		btnGetCaptcha = (TextView)ll.findViewById(ResUtil.getResofR(mContext).getId("btnGetCaptcha"));
		btnNext = (Button)ll.findViewById(ResUtil.getResofR(mContext).getId("btnNext"));	
		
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
		// The keyboard is hidden on every click, before the branch for that button runs.
		UIUtil.hideSoftInput(mContext, etCaptcha);
		if(v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")){//返回
			// Cancelling the countdown stops onTick from writing to the button after the fragment
			// leaves the back stack.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			getActivity().getSupportFragmentManager().popBackStack();
		}else if(v.getId() == ResUtil.getResofR(mContext).getId("btnGetCaptcha")){//点击重新发送
			GetCaptcha();
		}else if(v.getId() == ResUtil.getResofR(mContext).getId("btnNext")){
			// The progress dialog stays open until a handler branch dismisses it.
			mdialog = DialogUtil.showProgress(getActivity(), "提交中");
			refreshToken();
		}
	}
	/**
	 * Needs a stored ticket. With no stored ticket, the error message is sent at once. If
	 * isTicketOutOfTime returns false, the ticket is re-fetched before the bind call. Otherwise
	 * the bind call is made directly.
	 */
	private void refreshToken() {
		String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
		if(!accessTicket.isEmpty()){
			//判断ticket是否过期，未过期则直接获取用户acess_ticket
			if(!AccessTicketProxy.getInstance(getActivity()).isTicketOutOfTime()){
				AccessTicketProxy.getInstance(getActivity()).reGetaccessTicket(accessTicket, new AccessTicketProxy.reGetaccessTicketCallback() {
					
					@Override
					public void onSuccess(String accessTicket) {
						updateBindPhoneNum();
					}
					
					@Override
					public void onFailed(int status) {
						mHandler.sendEmptyMessage(UPDATE_PONENUM_ERROR);
					}
					@Override
					public void onFailed(String rtnMsg) {
						// The return code 900902 logs the user out locally: it clears the active
						// flag, removes the stored ticket and opens LoginActivity. Any other
						// message counts as a submission error.
						if(rtnMsg.equalsIgnoreCase("900902")){
							UserModel activateModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();		//获取当前用户状态
							if(activateModel != null){
								String mAccount = activateModel.getmUserid();
							AccountsDbAdapter.getInstance(getActivity()).setUserActiveStatus(mAccount, false);	//修改用户登录状态
							}
							SpUtils.remove(getActivity(), "current_access_ticket");
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
						}else{
							mHandler.sendEmptyMessage(UPDATE_PONENUM_ERROR);
						}
					}
				});
			}else{
				updateBindPhoneNum();
			}
		}else{
			mHandler.sendEmptyMessage(UPDATE_PONENUM_ERROR);
		}
	}
	/**
	 * The typed captcha is sent with the new number from AppContext. It is compared with the code
	 * that was sent to registName.
	 */
	private void updateBindPhoneNum() {
		UserProxy.getInstance(getActivity()).updatePhoneNum(AppContext.updatePhoneNum, etCaptcha.getText()
				.toString(), new BindPhoneNumcallback());
	}
	
	/**
	 * Used both for the first send and for "resend". The reply comes back through
	 * GetCaptchacallback.
	 */
	private void GetCaptcha() {
		String phoneNum = AppContext.registName;
		String business_type = "01";
		UserProxy.getInstance(mContext).getCaptcha(phoneNum, business_type, new GetCaptchacallback());
	}
	/**
	 * Built without a looper argument, so it uses the looper of the thread that creates the
	 * fragment. Posting to it moves callback results onto that thread before any view is touched.
	 */
	public  Handler mHandler = new  Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CAPTCHA_GET_ERROR:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "验证码发送失败，请重新发送或更换手机号");
				break;
			case CAPTCHA_GET_SUCCESS:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "验证码已发送，请注意查收");
				hasGaptcha = true;
				btnGetCaptcha.setEnabled(false);
				btnGetCaptcha.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("white")));
				btnGetCaptcha.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
				// A new timer is made for each successful send. The field keeps the latest timer,
				// so back-navigation and onFinish cancel that one.
				countDownTimer = new VerifyCountDownTimer(totalMills, 1000);
				countDownTimer.start();
				break;
			case UPDATE_PONENUM_SUCCESS:
				if(mdialog != null){
					mdialog.dismiss();
				}
				//绑定完成后返还积分
				String siteid=SpUtils.getStringToSp(mContext,"selected_city_code");
				String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
				// After a successful bind, points are requested with the stored city code and
				// ticket. The result decides which success toast is shown, and both outcomes pop
				// back three levels.
				PointProxy.getInstance(mContext).productPoint("PT00000000001005", siteid, accessTicket,
						new PointProxy.DefaultRequestPointsCallback() {
					@Override
					public void onSuccess(String rtnMsg) {
						// This is the handler's own obtainMessage. msg.obj carries rtnMsg, which
						// the GET_POINT_SUCCESS branch passes to imgtoast.
						obtainMessage(GET_POINT_SUCCESS, rtnMsg).sendToTarget();
					}
					@Override
					public void onFail(String rtnCode, String rtnMsg) {
						mHandler.sendEmptyMessage(ALERT_PONENUM_SUCCESS);
					}
				});
				
				// The local profile is updated at the same time as the points request, without
				// waiting for its reply. Mobile number and login both become the new number.
				UserModel cuser = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
				cuser.setmMobileNum(AppContext.updatePhoneNum);
				cuser.setmLogin(AppContext.updatePhoneNum);

				AccountsDbAdapter.getInstance(getActivity()).insertOrUpdateProfile(getActivity(), cuser);
				break;
			case UPDATE_PONENUM_ERROR:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
				break;
			case CAPTCHA_CODE_ERROR:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "验证码错误");
				break;
			case GET_POINT_SUCCESS:
				DialogUtil.imgtoast(mContext, "已成功绑定手机号", msg.obj.toString());
				popBack(3);
				break;
			case ALERT_PONENUM_SUCCESS:
				DialogUtil.toast(mContext, "已成功绑定手机号");
				popBack(3);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * On focus the hint is stored in the view's tag and cleared. On blur it is restored from the
	 * tag, so gaining focus must come before losing it.
	 */
	View.OnFocusChangeListener focusListener =new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText focusEditText = (EditText) v;
			if (!hasFocus) {
				focusEditText.setHint(focusEditText.getTag().toString());
			} else {
				String hint =focusEditText.getHint().toString();
				focusEditText.setTag(hint);
				focusEditText.setHint("");
			}
		}
	};
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// The flag changes only while the field has focus. Text set without focus leaves the
			// last state as it was.
			if(etCaptcha.isFocused()){
				if(s.length()>0 ){
					isPhoneNumOk=true;
				}else{
					isPhoneNumOk=false;
				}
			}
			// btnNext is enabled only when the flag is true, i.e. when at least one character was
			// typed with focus. The same rule is applied again in onResume.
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
			// The clear icon shows only while the field holds text.
			etCaptcha.setClearIconVisible(s.length() > 0);
		}
	};
	@Override
	public void onStop(){
		super.onStop();
	}
	/**
	 * 绑定手机号接口返回
	 */
	private class BindPhoneNumcallback implements UserProxy.BindPhoneNumCallback{
		
		@Override
		public void onSuccess(boolean result) {
			// A result of false from the server means the code was wrong. A transport failure goes
			// to onFailed instead.
			if(result){
				mHandler.obtainMessage(UPDATE_PONENUM_SUCCESS).sendToTarget();
			}else{
				mHandler.sendEmptyMessage(CAPTCHA_CODE_ERROR);
			}
		}
		
		@Override
		public void onFailed(String status) {
			// status is attached as msg.obj, but the UPDATE_PONENUM_ERROR branch shows a fixed
			// text.
			mHandler.obtainMessage(UPDATE_PONENUM_ERROR,status).sendToTarget();
		}
	}
	
	
	
	/**
	 * 获取验证码接口返回
	 */
	private class GetCaptchacallback implements UserProxy.getCaptchaCallback{
		
		@Override
		public void onSuccess() {
			mHandler.obtainMessage(CAPTCHA_GET_SUCCESS).sendToTarget();
		}
		
		@Override
		public void onFailed(int status) {
			mHandler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
		}
	}
	class VerifyCountDownTimer extends CountDownTimer {
		
		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds. The first tick shows about 60, and the count
			// falls by one each second.
			if(btnGetCaptcha != null){
				btnGetCaptcha.setText("已发送(" + millisUntilFinished / 1000 + ")");
			}
		}
		
		
		@Override
		public void onFinish() {
			// Reaches the outer field, which holds this same timer if no newer one has been made.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			if(btnGetCaptcha != null){
				resetGetVerifyCodeButton();
			}
			
		}
	}
	/**
	 * Turns the button back into a working "resend" control after the lockout ends.
	 */
	private void resetGetVerifyCodeButton() {
		btnGetCaptcha.setEnabled(true);
		btnGetCaptcha.setTextColor(Color.WHITE);
		btnGetCaptcha.setText("重新发送");
		btnGetCaptcha.setBackgroundResource( ResUtil.getResofR(mContext).getDrawable("btn_login"));
	}
	
	
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Always returns false. No key is handled in this fragment.
		return false;
	}
	@Override
	public String getUmsAgentPageName() {
		return "绑定手机号_验证码";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Brings the button's state back from isPhoneNumOk, since resuming does not re-run the
		// text watcher.
		if (isPhoneNumOk) {
			btnNext.setClickable(true);
			btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
		} else {
			btnNext.setClickable(false);
			btnNext.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
		}
		
		// userId stays empty when no account is active.
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if(userModel != null){
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		// Entry time in epoch milliseconds, sent with the page-view record together with city, app
		// version and user id.
		Long entryTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), "m051002", 
				cityId, CommonUtil.getVersion(getActivity()), "", userId, 
				"我_设置_手机注册绑定手机号_绑定手机号", "UpdatePhoneCaptchaFragment", entryTime);
	}	
}
