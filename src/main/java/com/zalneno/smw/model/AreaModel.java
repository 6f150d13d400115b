package com.zalneno.smw.model;

/**
 * 行政区域（area_table 中的一行）
 */
public class AreaModel {

	private String area_name;   // 区域名称
	private int area_code;      // 区域代码
	private int area_type;      // 行政等级
	/**
	 * parentcode points at another row's area_code; unset int fields read as 0.
	 */
	private int parentcode;     // 上级区域代码

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public int getArea_code() {
		return area_code;
	}

	public void setArea_code(int area_code) {
		this.area_code = area_code;
	}

	public int getArea_type() {
		return area_type;
	}

	public void setArea_type(int area_type) {
		this.area_type = area_type;
	}

	public int getParentcode() {
		return parentcode;
	}

	public void setParentcode(int parentcode) {
		this.parentcode = parentcode;
	}
}
