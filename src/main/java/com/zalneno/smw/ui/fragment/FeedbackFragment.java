/*
 * Collects feedback text of up to 200 characters and an optional contact of up to 50, and sends
 * both through UserProxy.publishFeedback. A TextWatcher keeps the publish button enabled only
 * while there is non-blank text, and it keeps the character counter current. publish validates the
 * input, shows a progress dialog and sends the request. The callback results arrive as messages in
 * identifyHandler, which closes the dialog, shows a toast and leaves the screen on success.
 * onResume also records a page view through StatisticProxy.
 */
package com.zalneno.smw.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener{
	
	EditText et_description, et_email;
	TextView tv_number;
	Button btn_publish;
	 private Dialog mdialog;
	 TextView tvTitle;
	 NumButton btn_topleft;
	 NumButton btn_topright;
	View root;
	 /**
	  * Message codes that the publish callbacks send to identifyHandler.
	  */
	 private static final int FEED_BACK_SUCCESS = 1; 
	  private static final int FEED_BACK_FAIL= 2;
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("feedback_fragment"), container,  false);
		return root;
	} 

	@Override
	protected void findView() {
		et_description = (EditText) root.findViewById(ResUtil.getResofR(mContext).getId("et_description"));
		et_email = (EditText) root.findViewById(ResUtil.getResofR(mContext).getId("et_email"));
		btn_publish = (Button) root.findViewById(ResUtil.getResofR(mContext).getId("btn_publish"));
		 tv_number = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_number"));
		 
		 
		 // titleName falls back to the default title when it is empty.
		 if(TextUtils.isEmpty(titleName)){
			 titleName="意见反馈";
		 }
		 tvTitle = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId(
					"tv_toptitle"));
			tvTitle.setText(titleName);
			tvTitle.setTextColor(this.getResources().getColor(ResUtil.getResofR(mContext).getColor("black")));
			btn_topleft = (NumButton) root.findViewById(ResUtil.getResofR(mContext).getId(
					"btn_topleft"));
			btn_topleft.setText("");
			btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
			btn_topright = (NumButton) root.findViewById(ResUtil.getResofR(mContext).getId(
					"btn_topright"));
			btn_topright.setText("");
			
			btn_topright.setTextColor(this.getResources().getColor(ResUtil.getResofR(mContext).getColor("white")));
			
			btn_topright.setVisibility(View.VISIBLE);
			
			
			setFragmentYouMengTongJi(tvTitle.getText().toString());
	}

	 @Override
		public void onResume() {
			super.onResume();
			// The button is disabled on every resume, and existing text is not rechecked here, so
			// it stays off until the description is edited.
			btn_publish.setClickable(false);
			btn_publish.invalidate();
			String userId="";
			UserModel userModel = AccountsDbAdapter
					.getInstance(getActivity()).getActiveAccount();
				if (userModel != null) {
					userId=userModel.getmUserid();
				}
				String cityId=SpUtils.getStringToSp(getActivity(), "selected_city_code");
				Long entryTime=System.currentTimeMillis();
				
				// Logs a page view with the city code, app version, the active user's id (empty if
				// there is none) and the entry time.
				StatisticProxy.getInstance().onPageViews(getActivity(),"m0523", cityId, CommonUtil.getVersion(getActivity()), "", userId,
						"我_意见反馈","FeedbackFragment",entryTime);
		}
	
	@Override
	protected void setListener() {
		btn_publish.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
		et_description.addTextChangedListener(new TextWatcher() {

			private int num;

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				Editable et = et_description.getText();
				// num is the number of characters remaining. For example, 5 typed characters give
				// 195, which enables the button, while empty text gives 200, which disables it.
				// More than 200 characters makes num negative but leaves the button enabled, and
				// publish rejects that case.
				num = 200 - et.length();
				if (num < 200) {
					// The button is enabled only when CommonUtil.isNotBlank accepts the text, and
					// the background switches with the state.
					if (!btn_publish.isClickable()&&CommonUtil.isNotBlank(et))
					{
						btn_publish.setClickable(true);
						btn_publish.setBackgroundResource(ResUtil.getResofR(mContext)
								.getDrawable("btn_login"));
					}
				} else {
					if (btn_publish.isClickable()) {
						btn_publish.setClickable(false);
						btn_publish.setBackgroundResource(ResUtil.getResofR(mContext)
								.getDrawable("btn_login_disable"));
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// This runs after onTextChanged, so num is already updated and 200 - num equals
				// the current length, for example "5/200".
				tv_number.setText(200 - num + "/200");
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, whichever view was tapped.
		UIUtil.hideSoftInput(mContext, et_description);
		UIUtil.hideSoftInput(mContext, et_email);
		if (v.getId()==ResUtil.getResofR(mContext).getId("btn_publish")) {
			publish();
		}
		if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")){

			getActivity().getSupportFragmentManager().popBackStack();
		}
		
		
	}
	
	@SuppressLint("HandlerLeak")
	public Handler identifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FEED_BACK_SUCCESS:
				if(mdialog!=null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "意见发表成功，感谢您的反馈。");
				// The fragment may have been detached before the reply arrives, so it is popped
				// only while an activity is attached.
				if (getActivity() != null) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
				break;
			case FEED_BACK_FAIL:
				if(mdialog!=null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
				break;
			default:
				break;
			}
		}
		
	};


	/**
	 * @descripted 发表意见
	 */
	void publish() {
		String content = et_description.getText().toString();
		// The emoji-filtered text is what gets sent. Text made only of filtered characters gives a
		// different message from text that is truly empty.
		String description_content = CommonUtil.filterEmoji(content);
		if (description_content.length() == 0) {
			if(content.length()==0){
				DialogUtil.toast(mContext, "反馈内容不能为空");
			}else{
				DialogUtil.toast(mContext, "输入内容不能为空");
			}
		} else if (content.length() > 200) {
			DialogUtil.toast(mContext, "评论内容超过200字，请重新编辑。");
		} else {
			String contact = et_email.getText().toString();
			String email_content = CommonUtil.filterEmoji(contact);
			// The contact may be empty. Only its raw length is limited, and the filtered form is
			// what gets sent.
			if (contact.length() > 50) {
				DialogUtil.toast(mContext, "联系方式超过50字，请重新编辑。");
			} else {
				mdialog = DialogUtil.showProgress(getActivity(), "提交中");

				String cityId = SpUtils.getStringToSp(getActivity(),
						"selected_city_code");
				String accessTicket = SpUtils.getStringToSp(mContext,
						"current_access_ticket");				
				UserProxy.getInstance(mContext).publishFeedback(
						description_content, email_content, cityId,
						accessTicket, new UserProxy.VertifyLoginCallback() {

							@Override
							public void onSuccess(String response) {
								identifyHandler.obtainMessage(FEED_BACK_SUCCESS).sendToTarget();
							}

							@Override
							public void onFailed(String response) {
								identifyHandler.obtainMessage(FEED_BACK_FAIL).sendToTarget();
		
							}
					
						});
			}
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves key events unconsumed.
		return false;
	}
	@Override
	public String getUmsAgentPageName() {
		// No page name is supplied for this screen.
		return null;
	}  
}
