/*
 * Configures the service fragment base with a fixed cache key, channel "1" and source "m01". It
 * adds no listeners, returns false from onkeyDown for every key and reports no page name.
 */
package com.zalneno.smw.ui.fragment;

import android.view.KeyEvent;

import com.zalneno.smw.service.module.AbsServiceFragment;

public class TestVoiceFragment extends AbsServiceFragment {

	@Override
	protected String getCacheKey() {
		return "_VOICE_KEY_";
	}

	@Override
	public String getChannelId() {
		return "1";
	}

	@Override
	protected String getFrom() {
		return "m01";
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
		return null;
	}

}
