/*
 * Public-field holder for one service entry, used as the element type of
 * MoreServiceResponse.services.
 */
package com.zalneno.smw.model;

/**
 * 更多服务Item
 */
public class MoreServiceItem {
	/**
	 * 服务目录ID
	 */
	public String catalogId;
	/**
	 * 服务名称
	 */
	public String serviceName;
	/**
	 * 服务描述
	 */
	public String serviceDescription;
	/**
	 * 服务提供者
	 */
	public String serviceProvider;
	/**
	 * 服务图标
	 */
	public String serviceImage;
	/**
	 * 点击后跳转url
	 */
	public String serviceUrl;
	/**
	 * 服务ID
	 */
	public String serviceId;
	/**
	 * 访问权限
	 */
	public int accessAuthority;

	/**
	 * These super-prefixed strings match those in CollectionListResponse.collectionItem and are
	 * stored without parsing.
	 */
	public String superState;
	public String serviceSuperImage;
	public String serviceSuperDes;
	public String serviceSuperUrl;
	public String serviceSuperNav;
	public String serviceSuperShareDes;
}
