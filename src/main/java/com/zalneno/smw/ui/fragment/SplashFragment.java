/*
 * Shows the splash layout, with no views to look up and no listeners to set. It returns false from
 * onkeyDown for every key, and it reports a fixed page name for statistics.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalneno.smw.utils.ResUtil;

public class SplashFragment extends BaseFragment {
	private RelativeLayout ll;
	private LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		ll = (RelativeLayout) inflater.inflate(ResUtil
				.getResofR(mContext).getLayout("splash"), container, false);
		return ll;
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return "启动页面";
	}
}
