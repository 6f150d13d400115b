package com.zalneno.smw.model;

/**
 * Plain holder of public String fields with no validation; any field never assigned stays null,
 * serviceId included.
 */
public class ServiceInfo {
	public String serviceId;
	public String serviceName; // 服务名称
	public String serviceType; // 服务类型
	public String serviceImage; // 服务图标
	public String serviceProvider; // 服务提供者
	public String serviceDescription; // 服务描述
	public String serviceUrl; // 服务链接
	public String accessAuthority; // 服务权限
	public String areaId; // 地市ID
	public String serviceTag; // 服务标签
	public String serviceSuperNav;       //服务专享导航条
	public String serviceSuperUrl;       //服务专享Url
	public String serviceSuperDes;       //专享文字描述
	public String serviceSuperImage;     //专享banner图片
	public String serviceSuperShareDes;  //分享文字描述
	public String superState;            //专享状态
}
