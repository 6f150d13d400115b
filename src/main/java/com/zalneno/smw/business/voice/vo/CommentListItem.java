/*
 * One row of a flattened comment list. isChildItem tells whether the row holds a root comment in
 * comment or a reply in commentChild. childIndex, index and isLastChild place the row among its
 * siblings. commitRoot and commitChild hold a further root comment and reply. Unlike the comment
 * types it refers to, it is not Serializable.
 */
package com.zalneno.smw.business.voice.vo;

/**
 * 评论列表中的一行：根评论或其下的一条回复
 */
public class CommentListItem {

	private boolean isChildItem = false;	// 子评论标识

	/**
	 * -1 stays in place until setChildIndex or setIndex is called, so it marks a position that was
	 * never set.
	 */
	private int childIndex = -1;	// 对应子评论组的索引
	private int index = -1;

	private Comment2FormVo comment = null;
	private CommentChild commentChild = null;
	private Comment2FormVo commitRoot = null;
	private CommentChild commitChild = null;
	/**
	 * Starts as the string "0", not null.
	 */
	private String repleyParentsId = "0";

	private boolean isLastChild = false;	// 子评论中的最后一条子评论标识

	private String isRootReply = null;

	public boolean isChildItem() {
		return isChildItem;
	}

	public void setChildItem(boolean isChildItem) {
		this.isChildItem = isChildItem;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Comment2FormVo getComment() {
		return comment;
	}

	public void setComment(Comment2FormVo comment) {
		this.comment = comment;
	}

	public CommentChild getCommentChild() {
		return commentChild;
	}

	public void setCommentChild(CommentChild commentChild) {
		this.commentChild = commentChild;
	}

	public boolean isLastChild() {
		return isLastChild;
	}

	public void setLastChild(boolean isLastChild) {
		this.isLastChild = isLastChild;
	}

	public Comment2FormVo getCommitRoot() {
		return commitRoot;
	}

	public void setCommitRoot(Comment2FormVo commitRoot) {
		this.commitRoot = commitRoot;
	}

	public CommentChild getCommitChild() {
		return commitChild;
	}

	public void setCommitChild(CommentChild commitChild) {
		this.commitChild = commitChild;
	}

	public String getRepleyParentsId() {
		return repleyParentsId;
	}

	public void setRepleyParentsId(String repleyParentsId) {
		this.repleyParentsId = repleyParentsId;
	}

	public void setIsRootReply(String isRootReply) {
		this.isRootReply = isRootReply;
	}
}
