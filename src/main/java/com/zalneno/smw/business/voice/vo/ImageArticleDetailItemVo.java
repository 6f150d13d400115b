/*
 * One image of a gallery article: its address and caption, both read-only and null at first.
 */
package com.zalneno.smw.business.voice.vo;

/**
 * 图集文章中的一张图片及其说明
 */
public class ImageArticleDetailItemVo {

	private String imgUrl = null;              // 图片地址
	private String content = null;             // 图片说明

	public String getImgUrl() {
		return imgUrl;
	}

	public String getContent() {
		return content;
	}
}
