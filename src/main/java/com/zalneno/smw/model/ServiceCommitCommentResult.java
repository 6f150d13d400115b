/*
 * Holds the comment ID from a commit result; getCommentId/setCommentId read and write evaluateId.
 */
package com.zalneno.smw.model;

public class ServiceCommitCommentResult {

	private String evaluateId = null;
	
	public String getCommentId() {
		return evaluateId;
	}

	public void setCommentId(String commentId) {
		this.evaluateId = commentId;
	}
}
