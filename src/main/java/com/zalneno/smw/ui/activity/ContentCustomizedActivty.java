/*
 * Hosts a single ContentCustomizedFragment, choosing its mode from the NEWS boolean intent extra,
 * and lets the current fragment handle Back before the activity does.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalneno.smw.ui.fragment.ContentCustomizedFragment;
import com.zalneno.smw.utils.ResUtil;

/**
 * Activity中需要显示的内容全部在fragmeng中进行对应的操作<br>
 * Activity类只提供对应容器的加载和管理
 */

public class ContentCustomizedActivty extends BaseActivity {
	public static final String NEWS = "__NEWS_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("linearlayout"));
		initLoginFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is offered to currentFragment first. Default handling runs only if the fragment
		// returns false or no fragment is set.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& currentFragment != null) {
			boolean isConsumed = currentFragment.onkeyDown(keyCode,
					event);
			if (isConsumed) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initLoginFragment() {
		// A missing extra defaults to false, so the fragment is created with isNews false.
		boolean isNews = getIntent().getBooleanExtra(NEWS, false);
		ContentCustomizedFragment lf = new ContentCustomizedFragment(isNews);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(ResUtil.getResofR(this).getId("fragment_container"),
				lf);
		ft.commitAllowingStateLoss();
	}

}
