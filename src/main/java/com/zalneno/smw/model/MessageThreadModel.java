/*
 * Mutable bean for one message thread: ten private fields exposed through plain getters and
 * setters that store and return values unchanged, with no validation. Unlike MessageModel it does
 * not implement Serializable, so it cannot be put into an Intent or Bundle as a Serializable
 * extra.
 */
package com.zalneno.smw.model;

public class MessageThreadModel {

	/**
	 * Kept as a String rather than a boolean, so callers compare against the text their data
	 * source uses.
	 */
	private String mIsTop;
	
	private String mUserId;
	
	private String mUrl;
	
	private String mLmIconPath;
	
	private String mLmContent;
	
	private String mThreadName;
	
	private String mLmCreateTime;
	
	private String mLmMsgtype;
	
	/**
	 * The only numeric field; it defaults to 0 when never set.
	 */
	private int    mUcount;
	
	private String mPeer;

	public String getPeer() {
		return mPeer;
	}

	public void setPeer(String peer) {
		this.mPeer = peer;
	}

	public int getUcount() {
		return mUcount;
	}

	public void setUcount(int ucount) {
		this.mUcount = ucount;
	}

	public String getLmMsgtype() {
		return mLmMsgtype;
	}

	public void setLmMsgtype(String lmMsgtype) {
		this.mLmMsgtype = lmMsgtype;
	}

	public String getLmCreateTime() {
		return mLmCreateTime;
	}

	public void setLmCreateTime(String lmCreateTime) {
		this.mLmCreateTime = lmCreateTime;
	}

	public String getThreadName() {
		return mThreadName;
	}

	public void setThreadName(String threadName) {
		this.mThreadName = threadName;
	}

	public String getLmContent() {
		return mLmContent;
	}

	public void setLmContent(String lmContent) {
		this.mLmContent = lmContent;
	}

	public String getLmIconPath() {
		return mLmIconPath;
	}

	public void setLmIconPath(String lmIconPath) {
		this.mLmIconPath = lmIconPath;
	}

	public String getIsTop() {
		return mIsTop;
	}

	public void setIsTop(String isTop) {
		this.mIsTop = isTop;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}
}
