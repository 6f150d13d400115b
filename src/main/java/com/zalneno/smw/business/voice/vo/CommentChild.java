/*
 * One reply under a root comment. Two CommentUser objects name who wrote it and whom it answers.
 * As an element of Comment2FormVo.childList it is serialized together with its parent, which works
 * because CommentUser is also Serializable.
 */
package com.zalneno.smw.business.voice.vo;

import java.io.Serializable;

/**
 * 文章评论下的回复（Comment2FormVo.childList 的元素）
 */
public class CommentChild implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id = null;                  // 回复ID
	private String articleId = null;           // 文章ID
	/**
	 * Either user object stays null until its setter runs, so display code must allow for a
	 * missing user.
	 */
	private CommentUser commentUser = null;    // 回复人
	private CommentUser toCommentUser = null;  // 被回复人
	private String content = null;             // 回复内容
	private String createTime = null;          // 回复时间
	private String isRootReply = null;         // "1" 表示回复的是子评论，显示"回复 某某"

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public CommentUser getCommentUser() {
		return commentUser;
	}

	public void setCommentUser(CommentUser commentUser) {
		this.commentUser = commentUser;
	}

	public CommentUser getToCommentUser() {
		return toCommentUser;
	}

	public void setToCommentUser(CommentUser toCommentUser) {
		this.toCommentUser = toCommentUser;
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

	public String getIsRootReply() {
		return isRootReply;
	}

	public void setIsRootReply(String isRootReply) {
		this.isRootReply = isRootReply;
	}
}
