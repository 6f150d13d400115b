/*
 * Serializable message record. The int constants 0 to 7 name message kinds, and the private fields
 * hold one message's data through plain getters and setters that store and return values
 * unchanged, with no checks on any value.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

public class MessageModel implements Serializable {

	/**
	 * 文字消息
	 */
	public static final int TEXT_MESSAGE = 0;

	/**
	 * 视频消息
	 */
	public static final int VIDEO_MESSAGE = 1;

	/**
	 * 音频消息
	 */
	public static final int AUDIO_MESSAGE = 2;

	/**
	 * 回复消息
	 */
	public static final int REPLY_MESSAGE = 3;

	/**
	 * 广播消息(推送消息)
	 */
	public static final int BROADCAST_MESSAGE = 4;

	/**
	 * 图片消息
	 */
	public static final int IMAGE_MESSAGE = 5;
	
	/**
	 * 提问消息
	 */
	public static final int QUESTION_MESSAGE = 6;
	
	/**
	 * 客服消息
	 */
	public static final int KEFU_MESSAGE = 7;

	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -6045637035391648839L;
	/**
	 * Int row id; it reads 0 until setRowId is called.
	 */
	private int mRowId;
	private String mPushId;
	
	/**
	 * Held as a String, unlike the int kind constants above, so comparing with them needs a
	 * conversion by the caller.
	 */
	private String mMsgType;
	private String mTitle;
	private String mMsg;
	private String mCreateTime;
	private String mMsgSender;
	private String mSenderId;
	private String mUrl;
	private String mIcon;
	private String mObligate;
	private String mUserId;
	private String mIsTaskbar;
	/**
	 * Read state is an int rather than a boolean and starts at 0 until set.
	 */
	private int mIsRead;
	private String mPeer;
	/**
	 * Replied state is also an int flag that starts at 0.
	 */
	private int mIsReplyed;
	
	public int getRowId() {
		return mRowId;
	}
	
	public void setRowId(int rowId) {
		this.mRowId = rowId;
	}
	
	public String getPushId() {
		return mPushId;
	}
	public void setPushId(String pushId) {
		this.mPushId = pushId;
	}
	public String getMsgType() {
		return mMsgType;
	}
	public void setMsgType(String msgType) {
		this.mMsgType = msgType;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getMsg() {
		return mMsg;
	}
	public void setMsg(String msg) {
		this.mMsg = msg;
	}
	public String getCreateTime() {
		return mCreateTime;
	}
	public void setCreateTime(String createTime) {
		this.mCreateTime = createTime;
	}
	public String getMsgSender() {
		return mMsgSender;
	}
	public void setMsgSender(String msgSender) {
		this.mMsgSender = msgSender;
	}
	public String getSenderId() {
		return mSenderId;
	}
	public void setSenderId(String senderId) {
		this.mSenderId = senderId;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public String getIcon() {
		return mIcon;
	}
	public void setIcon(String icon) {
		this.mIcon = icon;
	}
	public String getObligate() {
		return mObligate;
	}
	public void setObligate(String obligate) {
		this.mObligate = obligate;
	}
	public String getUserId() {
		return mUserId;
	}
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	public String getIsTaskbar() {
		return mIsTaskbar;
	}
	public void setIsTaskbar(String isTaskbar) {
		this.mIsTaskbar = isTaskbar;
	}
	
	public int getIsRead() {
		return mIsRead;
	}
	
	public void setIsRead(int isRead) {
		this.mIsRead = isRead;
	}
	
	public String getPeer() {
		return mPeer;
	}
	
	public void setPeer(String peer) {
		this.mPeer = peer;
	}
	
	public int getIsReplyed() {
		return mIsReplyed;
	}
	
	public void setIsReplyed(int isReplyed) {
		this.mIsReplyed = isReplyed;
	}
}
