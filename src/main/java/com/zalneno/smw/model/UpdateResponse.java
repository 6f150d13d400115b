/*
 * Holds an update-check reply as six public fields; isupload is an int, not a boolean.
 */
package com.zalneno.smw.model;

public class UpdateResponse {

	public String version_id;
	public String client_os;
	public String client_desc;
	public String download_path;
	public String upgrand_desc; // 升级描述
	public int isupload; // 是否强制升级
	
	/**
	 * Prints all six fields, with unset strings shown as the text null.
	 */
	@Override
	public String toString() {
		return "UpdateResponse [version_id=" + version_id + ", client_os=" + client_os + ", client_desc=" + client_desc
				+ ", download_path=" + download_path + ", upgrand_desc=" + upgrand_desc + ", isupload=" + isupload + "]";
	}	
	
	
}
