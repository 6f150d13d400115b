/*
 * Opens either a personal-info fragment or a real-name fragment in fragment_container, chosen by
 * the TO_USER_INFO extra. The back key is routed through the fragment held in the inherited
 * currentFragment field.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalneno.smw.ui.fragment.PersonalInfoFragment;
import com.zalneno.smw.ui.fragment.RealNameFragment;
import com.zalneno.smw.utils.ResUtil;

public class RealnameActivity  extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResofR(RealnameActivity.this).getLayout("linearlayout"));
        boolean toUserinfo = getIntent().getBooleanExtra("TO_USER_INFO", false);
        if(toUserinfo){
            toUserInfoFragment();
        }else{
            toRealnameFragment();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With PersonalInfoFragment showing, back finishes the activity at once and then still
        // falls through to the default handling. Any other fragment may consume the key by
        // returning true from onkeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null) {
        	if(currentFragment instanceof PersonalInfoFragment){
        		finish();
        	}else if(currentFragment.onkeyDown(keyCode, event)){
        		return true;        		
        	}
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void toRealnameFragment(){
    	//再开一个认证页面
		RealNameFragment rf = new RealNameFragment(getIntent().getStringExtra("CallbackContext") );
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(ResUtil.getResofR(RealnameActivity.this).getId("fragment_container"), rf);
		ft.commitAllowingStateLoss();
    }
    
    private void toUserInfoFragment(){
		PersonalInfoFragment rf = new PersonalInfoFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(ResUtil.getResofR(RealnameActivity.this).getId("fragment_container"), rf);
		// Tolerates state loss so the replace is not rejected when it is committed after state has
		// been saved.
		ft.commitAllowingStateLoss();
    }
    
}
