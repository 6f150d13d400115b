package com.zalneno.smw.model;

import java.util.List;

/**
 * 网友回答列表（CW0023）
 */
public class VoiceUserAnswerResModel {

	/**
	 * totalPage is 0 when absent; stop paging once the page number reaches it.
	 */
	private int totalPage;                          // 总页数
	private List<VoiceAnswerModel> resultList;      // 本页的回答

	public int getTotalPage() {
		return totalPage;
	}

	public List<VoiceAnswerModel> getResultList() {
		return resultList;
	}
}
