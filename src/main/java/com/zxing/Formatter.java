package com.zxing;

/**
 * Implementations map one string to another; no null rule is set here.
 */
interface Formatter {

	/**
	 * 格式化文本
	 * 
	 * @param text
	 *            要转换的文本
	 * @return 转换后的文本
	 */
	String format(String text);
}
