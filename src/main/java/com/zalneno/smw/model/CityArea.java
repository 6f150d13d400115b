package com.zalneno.smw.model;

/**
 * 城市下的区县（CW0032）
 */
public class CityArea {

	private String areaname;    // 区县名称
	/**
	 * Codes here are strings, unlike AreaModel's int area_code.
	 */
	private String areacode;    // 区县代码

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}
}
