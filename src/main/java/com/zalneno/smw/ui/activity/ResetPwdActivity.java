/*
 * Shows the password reset screen by placing a ResetPasswordFragment in fragment_container, and
 * passes the back key to the current fragment before the default handling runs.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalneno.smw.ui.fragment.ResetPasswordFragment;
import com.zalneno.smw.utils.ResUtil;

public class ResetPwdActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("linearlayout"));
		initRealnameFragment();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to currentFragment first, and a true return consumes the key; otherwise, or
		// with no current fragment, the key falls through to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null){
			//返回键先交给当前Fragment处理
			if(currentFragment.onkeyDown(keyCode, event)){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private void initRealnameFragment(){
		ResetPasswordFragment rf = new ResetPasswordFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(ResUtil.getResofR(this).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	
	
}
