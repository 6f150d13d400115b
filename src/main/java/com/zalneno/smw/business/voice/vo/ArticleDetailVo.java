/*
 * Read-only detail of one text article: title, summary, source, image addresses, publish time,
 * path, body and comment count. It has only getters, and every field starts as null.
 */
package com.zalneno.smw.business.voice.vo;

/**
 * 资讯文章详情（CW1008）
 */
public class ArticleDetailVo {

	private String name = null;                // 文章标题
	private String summary = null;             // 摘要
	private String source = null;              // 来源
	private String imgUrl = null;              // 图片地址，多个以逗号分隔
	private String publishdate = null;         // 发布时间
	private String pubPath = null;             // 文章路径
	private String content = null;             // 正文
	private String commentCount = null;        // 评论数

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getSource() {
		return source;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public String getPubPath() {
		return pubPath;
	}

	public String getContent() {
		return content;
	}

	public String getCommentCount() {
		return commentCount;
	}
}
