/*
 * Response body listing HeadItem rows of id, city code, app id and app key strings.
 */
package com.zalneno.smw.model;

import java.util.List;

public class GetHttpHeadResponse {
	/**
	 * 返回体
	 */
	public List<HeadItem> body;
	
	/**
	 * 返回数据的类
	 *
	 */
	 public class HeadItem{
		 public String id;
		 public String citycode;
		 public String appid;
		 public String appkey;
	 }
	
}
