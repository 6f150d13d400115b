/*
 * Shows one button whose label depends on whether AccountsDbAdapter has an active account. Any
 * click on it swaps QuestionListFragment into the activity's fragment_container. The transaction
 * is added to the back stack, so going back returns here.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.utils.ResUtil;

public class ThirdFragment extends BaseFragment {

	private View ll;
	private LayoutInflater mInflater;
	private TextView btn_button;
	/**
	 * Set in findView from a single lookup; it is recomputed only when findView runs again, so the
	 * label can lag if the account changes while this view is shown.
	 */
	private boolean isLogined = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		ll = inflater.inflate(ResUtil.getResofR(mContext).getLayout(
				"subfragment_layout"), container, false);
		return ll;
	}

	@Override
	protected void findView() {
		btn_button = (TextView) ll.findViewById(ResUtil.getResofR(mContext)
				.getId("btn_button"));
		UserModel userModel = AccountsDbAdapter.getInstance(mContext)
				.getActiveAccount();
		if (userModel != null) {
			isLogined = true;
		} else {
			isLogined = false;
		}
		if (isLogined) {
			btn_button.setText("退出登录");
		} else {
			btn_button.setText("登录/注册");
		}
	}

	@Override
	protected void setListener() {
		btn_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				toQuestionListFragment();
			}
			
		});
	}
	
	
	private void toQuestionListFragment() {
		QuestionListFragment rf = QuestionListFragment.getInstance();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.addToBackStack("QuestionListFragment");
		ft.replace(
				ResUtil.getResofR(mContext).getId(
						"fragment_container"), rf);
		// commitAllowingStateLoss lets the switch go through even after the activity has saved its
		// state, at the cost that the transaction can be lost if the activity is later recreated.
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return "设置";
	}
}
