/*
 * Configures the generic service fragment for another channel, supplying its source tag, channel
 * id and cache key; key and page callbacks are left as no-ops.
 */
package com.zalneno.smw.ui.fragment;

import android.view.KeyEvent;

import com.zalneno.smw.service.module.AbsServiceFragment;

public class MyLifeFragment extends AbsServiceFragment {
	
	@Override
	protected String getFrom() {
		return "m03";
	}
	
	@Override
	public String getChannelId() {
		return "3";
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

	@Override
	protected String getCacheKey() {
		
		
		return "_LIFE_KEY_";
	}

}
