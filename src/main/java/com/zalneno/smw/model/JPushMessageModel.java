/*
 * Plain holder of four public strings: title, sender, type and id.
 */
package com.zalneno.smw.model;

/**
 * 接收推送消息接收model
 *
 */
public class JPushMessageModel {
	public String title;
	public String msgSender;
	public String msgType;
	public String id;
}
