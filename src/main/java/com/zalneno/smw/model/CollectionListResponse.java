/*
 * Paged collection result: four paging counters plus resultList of collectionItem entries.
 * collectionItem is a non-static inner class, so creating one directly needs an enclosing
 * CollectionListResponse instance.
 */
package com.zalneno.smw.model;

import java.util.List;

/**
 * 获取收藏列表
 * 
 */
public class CollectionListResponse {
	/**
	 * 每页条数
	 */
	public int pageSize;
	/**
	 * 当前页
	 */
	public int pageNo;
	/**
	 * 总页数
	 */
	public int totalPage;
	/**
	 * 总条数
	 */
	public int totalRecord;
	/**
	 * 收藏条目列表
	 */
	public List<collectionItem> resultList;
	
	
	/**
	 * 收藏列表
	 *
	 */
	 public class collectionItem{
		/**
		 * 服务名称
		 */
		public String serviceName;
		/**
		 * 服务描述
		 */
		public String serviceDescription;
		/**
		 * 服务提供商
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
		 * 服务Id
		 */
		public String serviceId;
		/**
		 * 访问权限
		 */
		public int accessAuthority;
		/**
		 * 是否导航
		 */
		public int navigation;
		
		/**
		 * 图片MD5
		 */
		public String imageMD5;

		/**
		 * The super-prefixed fields are plain strings with no parsing here; isSelected, declared
		 * below, starts false for each new item.
		 */
		public String superState;
		public String serviceSuperImage;
		public String serviceSuperDes;
		public String serviceSuperUrl;
		public String serviceSuperNav;
		public String serviceSuperShareDes;
		
		/**
		 * 是否被选中
		 */
		public boolean isSelected = false;
	 }
}
