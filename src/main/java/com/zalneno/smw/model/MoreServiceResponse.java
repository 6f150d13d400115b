package com.zalneno.smw.model;

import java.util.List;

/**
 * 更多服务response
 */
public class MoreServiceResponse {

	/**
	 * 父服务目录ID
	 */
	public String fatherId;
	/**
	 * 当前服务目录ID
	 */
	public String catalogId;
	/**
	 * 当前服务目录Name
	 */
	public String catalogName;
	/**
	 * 当前服务目录描述
	 */
	public String catalogDes;
	/**
	 * 排序
	 */
	public String order;

	/**
	 * 目录深度
	 */
	public int depth;

	/**
	 * 服务列表
	 */
	public List<MoreServiceItem> services;

}
