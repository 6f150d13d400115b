package com.zalneno.smw.model;

/**
 * H5 应用列表项
 */
public class AppModel {

	/**
	 * id has no getter and is read only by toString().
	 */
	private String id;      // 应用ID
	private String name;    // 应用名称
	private String url;     // 应用地址

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "AppModel [id=" + id + ", name=" + name + ", url=" + url + "]";
	}
}
