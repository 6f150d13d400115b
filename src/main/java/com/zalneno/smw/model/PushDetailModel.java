/*
 * Holds one broadcast message's string fields, with an inner class oblig describing a comment: its
 * id, commenter, time, text, related event name and id, and parent id.
 */
package com.zalneno.smw.model;

public class PushDetailModel // 广播消息的返回model
{

	public String msg;
	public String id;
	public String createTime;
	public String title;
	public String userId;
	public String msgSender;
	public String msgType;
	public String url;
	public String icon;
	public String senderId;
	public String isbroadcast;
	public String isTaskbar;

	/**
	 * Non-static inner class, so each instance needs an enclosing PushDetailModel.
	 */
	public class oblig
	{
		public int commentId; // 评论id
		public String userName; // 评论者
		public String commentTime; // 评论时间
		public String comment; // 评论内容
		public String event; // 被评论的资讯事件名称
		public String eventId; // 被评论的资讯事件id
		public String parentId;
	}

}
