/*
 * Plain data holder of nine public string fields with no logic or validation.
 */
package com.zalneno.smw.model;

/**
 * 身份证model
 *
 */
public class IdcardModel {
	public String checkphoto;
	public String result;
	public String status;
	public String name;
	public String sname;
	public String idnumber;
	public String sourcenum;
	public String source;
	public String areaId;
}
