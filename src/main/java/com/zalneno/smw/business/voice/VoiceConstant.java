package com.zalneno.smw.business.voice;

/**
 * 我的声音（资讯）常量
 */
public class VoiceConstant {

	/** 资讯内容管理系统的站点编号（请求参数 siteNo） */
	public static final String SIZE_NO = "1";
}
