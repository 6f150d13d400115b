package com.zalneno.smw.model;

import java.util.List;

/**
 * 更多服务response
 * 
 */
public class MoreServiceResponseList {

	/**
	 * 服务列表
	 * 
	 */
	public List<MoreServiceResponse> body;
}
