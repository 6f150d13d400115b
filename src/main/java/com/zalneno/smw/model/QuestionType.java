package com.zalneno.smw.model;

/**
 * 问题类型（CW0037）
 */
public class QuestionType {

	public String id;           // 类型ID
	public String eventName;    // 类型名称
	/**
	 * orderid is text: as strings, "10" sorts before "9".
	 */
	public String orderid;      // 排序
}
