package com.zalneno.smw.model;

/**
 * 验证票据（CW6031）返回的用户信息
 */
public class VertifyAccessTicketRes {

	private String mobilenum;   // 手机号

	/**
	 * Only a getter; this class offers no way to set mobilenum.
	 */
	public String getMobilenum() {
		return mobilenum;
	}
}
