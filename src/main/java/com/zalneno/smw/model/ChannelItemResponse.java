/*
 * Response wrapper whose body field carries the list of ChannelItem entries.
 */
package com.zalneno.smw.model;

import java.util.List;

public class ChannelItemResponse {
	/**
	 * 频道数组
	 */
	public List<ChannelItem> body;
}
