/*
 * Base for service views: it holds the context, the from tag, an optional root view and the
 * fragment currently active in the hosting activity. It gives empty lifecycle, activity-result and
 * logout hooks for subclasses to override. Its default refresh finishes at once, and subclasses
 * must build their own views in initViews.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;

public abstract class AbsServiceView implements ServiceView {
	protected Context context;
	protected String from;
	protected View root;
	protected BaseFragment fragment;

	public AbsServiceView(Context context, String from) {
		this.context = context;
		this.from = from;
		// The context must be a MainActivity or a BaseActivity for these casts. The fragment is
		// read once here, so later fragment switches are not reflected.
		if (context instanceof MainActivity) {
			fragment = ((MainActivity) context).activeFragment;
		} else {
			fragment = ((BaseActivity) context).currentFragment;
		}
	}

	public AbsServiceView(View root, String from) {
		this.root = root;
		this.context = root.getContext();
		this.from = from;
		if (context instanceof MainActivity) {
			fragment = ((MainActivity) context).activeFragment;
		} else {
			fragment = ((BaseActivity) context).currentFragment;
		}
	}

	public View getView() {
		return root;
	}

	public Activity getActivity() {
		return fragment.getActivity();
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void logout() {
	}

	@Override
	public void refreshContent(ServiceViewManager svm, int location) {
		// The default view has nothing to load, so it reports the location as done right away.
		svm.onRefreshDone(location);
	}

	protected abstract void initViews();
}
