/*
 * Plain holder of four public string fields with upper-case names and no logic.
 */
package com.zalneno.smw.model;

public class MsgCode {
	
	/**
	 * 业务类型
	 */
	public String BUSINESS_TYPE;
	/**
	 * 手机号
	 */
	public String PHONE_NUM;
	/**
	 * 验证码
	 */
	public String VALID;
	/**
	 * 子平台用户Id
	 */
	public String CLIENT_ID;
}
