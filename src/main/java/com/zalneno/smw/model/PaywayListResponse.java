/*
 * Wraps the list of PaywayModel payment methods, reachable as a public field or through getList
 * and setList.
 */
package com.zalneno.smw.model;

import java.util.List;

public class PaywayListResponse {

	/**
	 * 
	 * @Title: 支付方式列表返回
	 * @Package com.zalneno.smw.model
	 */

	public List<PaywayModel> list;

	public List<PaywayModel> getList() {
		return list;
	}

	public void setList(List<PaywayModel> list) {
		this.list = list;
	}

}
