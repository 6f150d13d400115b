/*
 * Lets the user enter a new phone number, checks it locally and then with the server, and moves on
 * to the captcha step. findView binds the title bar, button and input, and setListener attaches
 * the text watcher and click handling. Pressing next checks length and network, then CheckPhoneNum
 * validates the format, shows a progress dialog and sends the number through UserProxy. The
 * callback only posts a message code to mHandler, which dismisses the dialog and either shows a
 * toast or replaces this fragment with UpdatePhoneCaptchaFragment.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;

public class UpdatePhoneNumFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "UpdatePhoneNumFragment";
	private ClearEditText etPhoneNum;
	private Button btnNext;
	/**
	 * Written only by the text watcher and true while the input is non-empty; it decides whether
	 * btnNext is clickable.
	 */
	private boolean isPhoneNumOk = false;
	public LinearLayout llMainContainer;
	private LinearLayout ll;
	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	/**
	 * Null until the first valid submission; every handler case dismisses it before acting.
	 */
	private Dialog mdialog;
	
	/**
	 * The server callback turns its outcome into one of these codes so that dialog and fragment
	 * work runs in mHandler.
	 */
	private static final int BINDED_PHONE_NUMBER = 1;
	private static final int TO_UPDATE_CAPTCHA = 2;
	private static final int SERVER_ERROR = 3;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView looks up every child through ll, so the layout must be inflated into it first.
		ll = (LinearLayout)inflater.inflate(ResUtil.getResofR(mContext).getLayout("update_phonenum_fragment"), container,false);
		return ll;
	}

	@Override
	protected void findView() {
		llTitlebar = (LinearLayout)ll.findViewById(ResUtil.getResofR(mContext).getId("top_title"));
		tvTitle = (TextView)ll.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		tvTitle.setText("更新手机号");
		btn_topleft = (NumButton)ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		// Text is cleared so the button shows only its back drawable.
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		
		btn_topright = (NumButton)ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		
		btnNext = (Button)ll.findViewById(ResUtil.getResofR(mContext).getId("btnNext"));
		etPhoneNum = (ClearEditText)ll.findViewById(ResUtil.getResofR(mContext).getId("etPhoneNum"));
		
        // 友盟统计
		setFragmentYouMengTongJi("设置_"+tvTitle.getText().toString());
	}

	@Override
	protected void setListener() {
		etPhoneNum.addTextChangedListener(watcher);
		btnNext.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by ids resolved from resource names, the same way findView located
		// them.
		if(v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")){
			UIUtil.hideSoftInput(mContext,etPhoneNum);
			getActivity().getSupportFragmentManager().popBackStack();
		}else if(v.getId() == ResUtil.getResofR(mContext).getId("btnNext")){
			// Only the length is checked here, so "1380013800" (10 characters) gets the fill-in
			// toast with no network check; the format check happens in CheckPhoneNum.
			if(etPhoneNum.getText().length()==11){
				// 判断网络是否连接
				boolean networkStatus = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
				if(!networkStatus){
					// 网络错误
					DialogUtil.toast(mContext, "网络未连接，请稍后再试");
					return;
				}else{
					// The keyboard is hidden before the progress dialog opens over the form.
					UIUtil.hideSoftInput(mContext,etPhoneNum);
					CheckPhoneNum();
				}
			}else{
				DialogUtil.toast(mContext, "请填写11位手机号码!");
			}
		}
	}
	
	public void CheckPhoneNum() {
		String userName = etPhoneNum.getText().toString().trim();
		if(!CommonUtil.isMobileNO(userName)){
			DialogUtil.toast(mContext, "手机号有误，请重新输入");
		}else{
			mdialog = DialogUtil.showProgress(getActivity(), "提交中");
			// The number is stored before the server replies, so it stays set even when the check
			// fails.
			AppContext.updatePhoneNum = userName;
			//向服务器提交验证电话号码请求
			UserProxy.getInstance(mContext).verifyTelphoneNum(userName, new UserProxy.VertifyLoginCallback() {
				
				@Override
				public void onSuccess(String result) {
					// Any result other than "-1" is treated as a pass.
					if(result.equals("-1")){
						//该手机号码已经被绑定
						mHandler.obtainMessage(BINDED_PHONE_NUMBER).sendToTarget();
					}else{
						//进入下一步，跳到获取验证码页面
						mHandler.obtainMessage(TO_UPDATE_CAPTCHA).sendToTarget();
					}
					
				}
				
				@Override
				public void onFailed(String errorCode) {
					if(errorCode.equals("-1")){
						//该手机号码已经被绑定
						mHandler.obtainMessage(BINDED_PHONE_NUMBER).sendToTarget();
					}else{
						//服务器错误
						mHandler.obtainMessage(SERVER_ERROR).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * fragment.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//该手机号码已经被绑定
			case BINDED_PHONE_NUMBER:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "该手机号已经被绑定，请选择其他手机号");
				break;
			//进入下一步，跳到获取验证码页面
			case TO_UPDATE_CAPTCHA:
				if(mdialog != null){
					mdialog.dismiss();
				}
				// The reply can arrive after the fragment is detached; with no activity, the
				// fragment transaction could not be built.
				if (getActivity() == null) {
					break;
				}
				toUpdatePhoneCaptcha();
				break;
			case SERVER_ERROR:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
			default:
				break;
			}
		};
	};
	
	/**
	 * Moves the hint into the view's tag on focus and restores it on blur, so a blur needs an
	 * earlier focus gain to have filled the tag.
	 */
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
	 * 更新手机号的验证码页面
	 */
	private void toUpdatePhoneCaptcha(){
		// Takes the untrimmed text, whereas updatePhoneNum was set from the trimmed value.
		AppContext.registName = etPhoneNum.getText().toString();
		UpdatePhoneCaptchaFragment rf = new UpdatePhoneCaptchaFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Adding to the back stack lets back from the captcha page return to this form.
		ft.addToBackStack(TAG);
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		// State loss is allowed because the message may be handled after the activity saved its
		// state.
		ft.commitAllowingStateLoss();
	}
	
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(etPhoneNum.isFocused()){
				//判断手机号是否为空
				if(s.length()>0){
					isPhoneNumOk = true;
				}else{
					isPhoneNumOk = false;
					etPhoneNum.setHint("请输入新手机号");
				}
			}else{
				isPhoneNumOk = s.length()>0?true:false;
			}
			// Disabling clicks and switching to the disabled drawable keeps the button's look in
			// step with whether it accepts presses.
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
			// The clear icon shows only while there is text to clear.
			etPhoneNum.setClearIconVisible(s.length()>0);
		}
	};

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event to the default handling.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
        return "更新手机号";
    }

	@Override
	public void onResume() {
		super.onResume();
	}
}
