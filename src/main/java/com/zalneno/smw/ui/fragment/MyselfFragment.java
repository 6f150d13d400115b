/*
 * Configures the shared service-fragment base for channel "5", with its own cache key and source
 * tag. It supplies a settings icon for the more-services entry and sends the title bar's right
 * button to settings.
 */
package com.zalneno.smw.ui.fragment;

import android.view.View;

import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.utils.ResUtil;

public class MyselfFragment extends AbsServiceFragment {

	@Override
	protected String getCacheKey() {
		return "_MY_SELF_";
	}



	@Override
	public String getChannelId() {
		return "5";
	}

	@Override
	protected String getFrom() {
		return "m5";
	}
	/** 更多 服务时候要 **/
	@Override
	protected int getMoreServiceIcon() {
		return ResUtil.getResofR(getActivity()).getDrawable("icon_setting");
	}
	/**
	 * 处理点击的的服务
	 */
	@Override
	public void onClick(View v) {
		// Each click opens a new SettingFragment built with null; any other view goes to the base
		// class handler.
		if (v == titleView.getRightButton()) {
			pushFragment(new SettingFragment(null));
		} else {
			super.onClick(v);
		}
	}

}
