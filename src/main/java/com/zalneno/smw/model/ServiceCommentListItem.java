/*
 * Represents one row of a flattened comment list, where a row is either a root comment or one of
 * its child replies, marked by isChildItem. Besides the displayed objects it keeps a second
 * root/child pair, a row index and a child index, a parent ID and a last-child flag; all members
 * are plain field accessors with no checks tying them together.
 */
package com.zalneno.smw.model;

public class ServiceCommentListItem {
		
	/**
	 * Setting this does not fill commentChild or childIndex; the caller keeps those consistent.
	 */
	private boolean isChildItem = false;	//子评论标识

	/**
	 * Starts at -1, as does index, so a position that was never set can be told from position 0.
	 */
	private int childIndex = -1;	//对应子评论组的索引
	private int index = -1;	

	private ServiceCommentResponse comment = null;
	private ServiceCommentChild commentChild = null;
	private ServiceCommentResponse commitRoot = null;
	private ServiceCommentChild commitChild = null;	
	/**
	 * Starts as the string "0" rather than null, so the getter returns "0" until a setter runs.
	 */
	private String repleyParentsId ="0";

	private boolean isLastChild = false;	// 子评论中的最后一条子评论标识 
	
	/**
	 * A String, not a boolean, and null by default, so check for null before comparing it.
	 */
	private String isRootReply = null;
	
	public boolean isChildItem() {
		return isChildItem;
	}
	
	public int getChildIndex() {
		return childIndex;
	}
	
	public ServiceCommentResponse getComment() {
		return comment;
	}	
	
	public ServiceCommentChild getCommentChild() {
		return commentChild;
	}
	
	public void setChildItem(boolean isChildItem) {
		this.isChildItem = isChildItem;
	}
	
	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}
	
	public void setComment(ServiceCommentResponse comment) {
		this.comment = comment;
	}
		
	public void setCommentChild(ServiceCommentChild commentChild) {
		this.commentChild = commentChild;
	}

	public boolean isLastChild() {
		return isLastChild;
	}

	public void setLastChild(boolean isLastChild) {
		this.isLastChild = isLastChild;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ServiceCommentResponse getCommitRoot() {
		return commitRoot;
	}

	public ServiceCommentChild getCommitChild() {
		return commitChild;
	}

	public void setCommitRoot(ServiceCommentResponse commitRoot) {
		this.commitRoot = commitRoot;
	}
	
	public void setCommitChild(ServiceCommentChild commitChild) {
		this.commitChild = commitChild;
	}

	public String getRepleyParentsId() {
		return repleyParentsId;
	}

	public void setRepleyParentsId(String repleyParentsId) {
		this.repleyParentsId = repleyParentsId;
	}

	public String getIsRootReply() {
		return isRootReply;
	}

	public void setIsRootReply(String isRootReply) {
		this.isRootReply = isRootReply;
	}
		
}
