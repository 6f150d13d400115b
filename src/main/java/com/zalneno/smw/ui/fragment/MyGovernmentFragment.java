/*
 * Configures an AbsServiceFragment with fixed values: channel id 2, source tag m02 and its own
 * cache key; it adds no listeners, consumes no key events and reports no page name.
 */
package com.zalneno.smw.ui.fragment;

import android.view.KeyEvent;

import com.zalneno.smw.service.module.AbsServiceFragment;

public class MyGovernmentFragment extends AbsServiceFragment {
	
	@Override
	protected void setListener() {
		
	}
	

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public String getChannelId() {
		return "2";
	}

	@Override
	protected String getFrom() {
		return "m02";
	}

	@Override
	protected String getCacheKey() {
		return "_GOVERNMENT_KEY_";
	}

}
