/*
 * One root comment on an article, with its replies in childList and a flag for a comment that is
 * still being submitted or has failed. Because the class is Serializable, every non-transient
 * field must be serializable too, including the CommentChild list elements.
 */
package com.zalneno.smw.business.voice.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 文章评论（CW1002 列表项），回复时经 Intent 传递
 */
public class Comment2FormVo implements Serializable {

	/**
	 * Changing this value makes forms serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id = null;                  // 评论ID
	private String articleId = null;           // 文章ID
	private String userId = null;              // 发布人ID
	private String nickname = null;            // 评论用户名
	private String content = null;             // 评论内容
	private String createTime = null;          // 评论时间
	/**
	 * Stays null until setChildList is called, so readers must handle null as well as an empty
	 * list.
	 */
	private List<CommentChild> childList = null;   // 子评论数据

	/**
	 * The field is not transient, so the temporary state travels with the object when it is
	 * serialized.
	 */
	private boolean isTemp = false;            // 临时的评论，正在提交中或者提交出错的评论

	public boolean isTemp() {
		return isTemp;
	}

	public void setTemp(boolean temp) {
		isTemp = temp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<CommentChild> getChildList() {
		return childList;
	}

	public void setChildList(List<CommentChild> childList) {
		this.childList = childList;
	}
}
