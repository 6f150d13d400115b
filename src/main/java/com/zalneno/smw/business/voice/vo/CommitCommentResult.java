/*
 * Result of submitting a comment: a status string and the new comment's id, both read-only and
 * null until filled.
 */
package com.zalneno.smw.business.voice.vo;

/**
 * 提交文章评论的结果（CW1001）
 */
public class CommitCommentResult {

	private String result = null;              // "success" 为成功
	private String commentId = null;           // 新评论的ID

	public String getResult() {
		return result;
	}

	public String getCommentId() {
		return commentId;
	}
}
