/*
 * Hosts a PointFragment inside the fragment_container view of a plain linear layout. The fragment
 * held in the inherited currentFragment field gets the first chance to consume the back key.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalneno.smw.ui.fragment.PointFragment;
import com.zalneno.smw.utils.ResUtil;

public class PointActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(PointActivity.this).getLayout("linearlayout"));
		initPointFragment();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when that fragment's onkeyDown returns true; otherwise the default
		// key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null
				&& currentFragment.onkeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initPointFragment(){
		PointFragment pf = new PointFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(ResUtil.getResofR(PointActivity.this).getId("fragment_container"), pf);
		// commitAllowingStateLoss lets the replace go through even after state was saved, at the
		// cost of it not being restored.
		ft.commitAllowingStateLoss();
	}
	
}
