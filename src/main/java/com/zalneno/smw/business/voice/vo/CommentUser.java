/*
 * User id and nickname for a comment's author or for the person it answers.
 */
package com.zalneno.smw.business.voice.vo;

import java.io.Serializable;

/**
 * 评论中的用户（回复人或被回复人）
 */
public class CommentUser implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId = null;              // 用户ID
	private String nickname = null;            // 昵称

	/**
	 * Leaves both fields null. There are no setters, so only the two-argument constructor fills
	 * them.
	 */
	public CommentUser() {
	}

	public CommentUser(String userId, String nickname) {
		this.userId = userId;
		this.nickname = nickname;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}
}
