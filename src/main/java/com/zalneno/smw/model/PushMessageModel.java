/*
 * Holds a pushed message's title and description, plus a nested body with its own title, type and
 * id.
 */
package com.zalneno.smw.model;

public class PushMessageModel // 广播消息的返回model
{

	public String title;
	public String description;
	public PushSubBody custom_content;

	public class PushSubBody
	{
		public String title; // 消息标题
		public String msgType; // 消息类型
		public String id; // 消息id
	}

}
