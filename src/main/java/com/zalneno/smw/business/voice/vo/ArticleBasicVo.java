/*
 * Data for one article row, with four public fields describing a service entry. It extends
 * CachedGroupView.ServiceViewStyle and overrides its style method with a fixed code. equals
 * compares id, name, summary, imgUrl, pubPath, outerUrl, isOuter and the four service fields.
 * hashCode uses only id, name and pubPath, a subset of those, so equal objects always hash alike.
 */
package com.zalneno.smw.business.voice.vo;

import com.zalneno.smw.service.module.CachedGroupView;
import com.zalneno.smw.utils.CommonUtil;

/**
 * 资讯文章列表项（CW1006/CW1015 返回的文章），也作为首页新闻/通知模块的数据
 */
public class ArticleBasicVo extends CachedGroupView.ServiceViewStyle {

	private String id = null;                  // 文章ID
	private String name = null;                // 文章标题
	private String summary = null;             // 摘要
	private String imgUrl = null;              // 图片地址，多个以逗号分隔
	private String publishdate = null;         // 发布时间
	private String pubPath = null;             // 文章路径
	private String isOuter = null;             // 是否是外部路径
	private String outerUrl = null;            // 外部路径
	private String businesstype = null;        // 业务类型：0普通，1推荐（第二项为标签），2轮播，3图集
	private String commentCount = null;        // 评论数

	public String superState;                  // 开通状态，"1"为开通
	public String serviceSuperUrl;
	public String serviceSuperNav;
	public String serviceSuperShareDes;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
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

	/**
	 * True for "1" or for "true" in any letter case. null, "0" and every other value give false.
	 */
	public boolean isOuter() {
		return "1".equals(isOuter) || "true".equalsIgnoreCase(isOuter);
	}

	public String getOuterUrl() {
		return outerUrl;
	}

	public String getBusinesstype() {
		return businesstype;
	}

	public String getCommentCount() {
		return commentCount;
	}

	/**
	 * commentCount is part of neither equals nor hashCode, so changing it leaves an item's
	 * equality and hash unchanged, even inside hashed collections.
	 */
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	@Override
	public int getServiceViewStyle() {
		// Returns the same style code for every instance, whatever the field values.
		return 2002;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only fields that equals also compares may go into the hash. Adding publishdate,
		// businesstype or commentCount here would let equal objects hash differently.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((pubPath == null) ? 0 : pubPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ArticleBasicVo other = (ArticleBasicVo) obj;
		if (!CommonUtil.equals(this.id, other.id))
			return false;
		if (!CommonUtil.equals(this.name, other.name))
			return false;
		if (!CommonUtil.equals(this.summary, other.summary))
			return false;
		if (!CommonUtil.equals(this.imgUrl, other.imgUrl))
			return false;
		if (!CommonUtil.equals(this.pubPath, other.pubPath))
			return false;
		if (!CommonUtil.equals(this.outerUrl, other.outerUrl))
			return false;
		if (!CommonUtil.equals(this.isOuter, other.isOuter))
			return false;
		if (!CommonUtil.equals(this.superState, other.superState))
			return false;
		if (!CommonUtil.equals(this.serviceSuperUrl, other.serviceSuperUrl))
			return false;
		if (!CommonUtil.equals(this.serviceSuperNav, other.serviceSuperNav))
			return false;
		if (!CommonUtil.equals(this.serviceSuperShareDes, other.serviceSuperShareDes))
			return false;
		return true;
	}
}
