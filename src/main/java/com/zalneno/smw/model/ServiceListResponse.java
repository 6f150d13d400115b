/*
 * Wraps a list of ServiceInfo in body, which stays null until setBody runs.
 */
package com.zalneno.smw.model;

import java.util.List;

public class ServiceListResponse {
	
	private List<ServiceInfo> body;
	
	public List<ServiceInfo> getBody() {
		return body;
	}
	public void setBody(List<ServiceInfo> body) {
		this.body = body;
	}
}
