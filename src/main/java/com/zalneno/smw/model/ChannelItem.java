/*
 * Serializable channel entry whose equals compares all five public fields through
 * CommonUtil.equals and requires the exact same class.
 */
package com.zalneno.smw.model;

import com.zalneno.smw.utils.CommonUtil;

import java.io.Serializable;

/**
 * 频道item
 * 
 */
public class ChannelItem implements Serializable {
	private static final long serialVersionUID = -6465237897027410019L;
	/**
	 * 频道ID
	 */
	public String channelId;
	/**
	 * 频道名称
	 */
	public String channelName;
	
	/**
	 * 频道title
	 */
	public String channelTitle;
	/**
	 * 顺序
	 */
	public String order;
	/**
	 * 是否选择
	 */
	public Integer selected;

	public ChannelItem() {
	}


	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// getClass rather than instanceof means a subclass instance never equals a plain
		// ChannelItem, which keeps equality symmetric.
		if (this.getClass() != o.getClass()) {
			return false;
		}
		ChannelItem other = (ChannelItem) o;
		if (!CommonUtil.equals(this.channelId, other.channelId)) {
			return false;
		}
		if (!CommonUtil.equals(this.channelName, other.channelName)) {
			return false;
		}
		if (!CommonUtil.equals(this.channelTitle, other.channelTitle)) {
			return false;
		}
		if (!CommonUtil.equals(this.order, other.order)) {
			return false;
		}
		if (!CommonUtil.equals(this.selected, other.selected)) {
			return false;
		}
		return true;
	}


	/**
	 * Only id, name and title are printed; order and selected are left out.
	 */
	@Override
	public String toString() {
		return "ChannelItem [channelId=" + channelId + ", channelName=" + channelName + ", channelTitle=" + channelTitle + "]";
	}
	
	

}
