/*
 * Serializable notification record whose kind is a MsgType enum. Each constant carries an int
 * code, and fromInt turns a stored code back into its constant through a lookup map filled once
 * when the enum loads.
 */
package com.zalneno.smw.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NotificationModel implements Serializable {

	public enum MsgType {
		SYSTEM(0), // 系统评价
		SERVICE(1), // 服务评价
		QUESTION(2), // 咨询回复
		NEWS(3), // 推送信息
		INFORMATION(4), // 个人信息
		REWARDTASK(5), // 悬赏任务
		GETTASK(6);  // 抢单通知

		private int mType;

		MsgType(int type) {
			mType = type;
		}

		public int getInt() {
			return mType;
		}

		/**
		 * Filled in the static block below once all constants exist; fromInt(3) gives NEWS, and a
		 * code with no constant, such as 9, gives null.
		 */
		private static final Map<Integer, MsgType> VALUES = new HashMap<Integer, MsgType>();

		static {
			for (MsgType type : values()) {
				VALUES.put(type.getInt(), type);
			}
		}

		public static MsgType fromInt(int n) {
			return VALUES.get(n);
		}

	}

	private static final long serialVersionUID = -3812656756396219313L;
	private MsgType mType;
	private String mMsgContent;
	private long mMsgId;
	private String mMsgUrl;
	private String mCreateTime;
	/**
	 * Holds the related MessageModel; since that class is Serializable too, it is written along
	 * with this object.
	 */
	private MessageModel mEvent;

	public MsgType getType() {
		return mType;
	}

	public void setType(MsgType type) {
		this.mType = type;
	}

	public String getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(String mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	public long getMsgId() {
		return mMsgId;
	}

	public void setMsgId(long mMsgId) {
		this.mMsgId = mMsgId;
	}

	public String getMsgUrl() {
		return mMsgUrl;
	}

	public void setMsgUrl(String mMsgUrl) {
		this.mMsgUrl = mMsgUrl;
	}

	public String getMsgContent() {
		return mMsgContent;
	}

	public void setMsgContent(String mMsgContent) {
		this.mMsgContent = mMsgContent;
	}

	public MessageModel getEvent() {
		return mEvent;
	}

	public void setEvent(MessageModel event) {
		this.mEvent = event;
	}

}
