package com.zalneno.smw.model;

/**
 * 微政务文章列表模型类
 */
public class ArticleInfo {
	/**
	 * 文章Id
	 */
	public String id;
	/**
	 * 摘要
	 */
	public String summary;
	/**
	 * 图片地址
	 */
	public String imgUrl;
	/**
	 * 发布时间
	 */
	public String publishdate;
	/**
	 * 来源
	 */
	public String source;
	/**
	 * 文章标题
	 */
	public String name;
	/**
	 * 文章路径
	 */
	public String pubPath;
	/**
	 * 是否是外部路径
	 */
	public String isOuter;
	/**
	 * 外部路径
	 */
	public String outerUrl;
}
