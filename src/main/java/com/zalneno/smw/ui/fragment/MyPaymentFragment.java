/*
 * Configures the shared service-fragment base for payments: channel "4", source "m04" and its own
 * cache key.
 */
package com.zalneno.smw.ui.fragment;

import com.zalneno.smw.service.module.AbsServiceFragment;

/** 
 * 账单支付界面
 */
public class MyPaymentFragment extends AbsServiceFragment {

	@Override
	public String getChannelId() {
		return "4";
	}

	@Override
	protected String getFrom() {
		return "m04";
	}

	@Override
	protected String getCacheKey() {
		return "_PAYMENT_KEY_";
	}
}
