/*
 * Hosts either the login fragment or the nickname-setup fragment in fragment_container, chosen by
 * the SETNICKNAME extra. Unless not_clear_data is true, VoicePublicFragment.clearData runs first.
 * The static callback goes to the new LoginFragment and is then cleared, so a caller must set it
 * before each launch. The back key goes to currentFragment first.
 */
package com.zalneno.smw.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.ui.fragment.LoginFragment;
import com.zalneno.smw.ui.fragment.UpdateNicknameFragment;
import com.zalneno.smw.ui.fragment.VoicePublicFragment;
import com.zalneno.smw.utils.ResUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Set by a caller before the activity starts; initLoginFragment hands it to LoginFragment and
	 * clears it.
	 */
	public static AccessTicketProxy.OnAccessTicketAvaible callback;
	/**
	 * Avatar bitmap kept by the activity so its fragments can share it through the getter and
	 * setter.
	 */
	public Bitmap mRegistAvatar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				boolean notClearData = getIntent().getBooleanExtra("not_clear_data", false);
				if(! notClearData){
					VoicePublicFragment.clearData(this);
				}
				setContentView(ResUtil.getResofR(this).getLayout("linearlayout"));
				Bundle bundle = getIntent().getExtras();
				if(bundle!=null&&bundle.getBoolean("SETNICKNAME",false)){
					startUpdateNickName();
				}else{
					initLoginFragment();
				}
	}
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// If currentFragment returns true from onkeyDown, the back key is consumed; otherwise the
		// default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null ){
			if(currentFragment.onkeyDown(keyCode, event)){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initLoginFragment() {
		LoginFragment lf = new LoginFragment(callback);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(ResUtil.getResofR(LoginActivity.this).getId("fragment_container"), lf);
		ft.commitAllowingStateLoss();
		// Cleared after the hand-over, so a later launch does not reuse a callback meant for an
		// earlier one.
		callback = null;
	}
	
	public Bitmap getmRegistAvatar() {
		return mRegistAvatar;
	}
	public void setmRegistAvatar(Bitmap mRegistAvatar) {
		this.mRegistAvatar = mRegistAvatar;
	}
	private void startUpdateNickName(){
		UpdateNicknameFragment updateNickFragment = new UpdateNicknameFragment();
		Bundle source = new Bundle();
		// SET_OR_CHANGE_NICKNAME is passed as 0 for this start-up path.
		source.putInt("SET_OR_CHANGE_NICKNAME", 0);
		updateNickFragment.setArguments(source);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Added to the back stack, so back pops the nickname fragment before leaving the activity.
		ft.addToBackStack("updateNickFragment");
		ft.replace(ResUtil.getResofR(LoginActivity.this).getId("fragment_container"), updateNickFragment);
		ft.commitAllowingStateLoss();
	}

	protected void onStop() {
		super.onStop();
	}
}
