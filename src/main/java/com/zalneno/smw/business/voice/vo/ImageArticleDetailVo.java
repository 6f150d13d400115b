/*
 * Detail of a gallery article: title, summary, path, comment count and the ordered list of its
 * images.
 */
package com.zalneno.smw.business.voice.vo;

import java.util.List;

/**
 * 图集文章详情（CW1009）
 */
public class ImageArticleDetailVo {

	private String articleName = null;         // 文章标题
	private String summary = null;             // 摘要
	private String pubPath = null;             // 文章路径
	private String commentCount = null;        // 评论数
	/**
	 * Null by default, so check it before iterating.
	 */
	private List<ImageArticleDetailItemVo> articleImagesVos = null;   // 图集中的图片

	public String getArticleName() {
		return articleName;
	}

	public String getSummary() {
		return summary;
	}

	public String getPubPath() {
		return pubPath;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public List<ImageArticleDetailItemVo> getArticleImagesVos() {
		return articleImagesVos;
	}
}
