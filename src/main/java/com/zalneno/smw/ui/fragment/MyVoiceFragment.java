/*
 * Configures the shared service-fragment base for channel "1", with its own cache key and source
 * tag "m01".
 */
package com.zalneno.smw.ui.fragment;

import com.zalneno.smw.service.module.AbsServiceFragment;

public class MyVoiceFragment extends AbsServiceFragment {

	@Override
	public String getChannelId() {
		return "1";
	}

	@Override
	protected String getCacheKey() {
		return "_VOICE_KEY_";
	}

	@Override
	protected String getFrom() {
		return "m01";
	}

}
