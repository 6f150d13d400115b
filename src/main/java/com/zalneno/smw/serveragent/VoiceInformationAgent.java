/*
 * Builds request bodies for voice-information articles and their comments and posts them to
 * getVoiceInfoBissnessUrl() plus an endpoint code, always with type 0 and no headers. The
 * article-list methods each put siteNo from VoiceConstant.SIZE_NO, a channelname and the paging
 * strings. They differ in how channelname is formed and which extra keys they add. The detail and
 * delete calls send a single id key, and commitVoiceInfoArticlComment forwards the caller's map.
 * The constructor installs VoiceInformationRestCreator, whose parser uses parseDefault for every
 * response.
 */
package com.zalneno.smw.serveragent;

import com.zalneno.smw.business.voice.VoiceConstant;
import com.zalneno.smw.config.ServerConfig;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class VoiceInformationAgent extends BaseAgent{
	
	public VoiceInformationAgent() {
		super();
		this.mRestCreator = new VoiceInformationRestCreator();
	}	
	
	/* CW1006  获取资讯文章列表，栏目为 cityId + "_myvoice" */
	public void getVoiceInformationList(AgentCallback cb, String businesstype, String pageIndex, String pageSize, String cityId){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("siteNo", VoiceConstant.SIZE_NO);
		params.put("channelname", cityId+"_myvoice");
		params.put("businesstype", businesstype);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		sendPostRequest(ServerConfig.getVoiceInfoBissnessUrl()+"CW1006", params,cb, 0, null);
	}
	
	// CW1015  获取资讯文章列表，附带推荐数量
	public void getVoiceInformationListNewApi(AgentCallback cb, String channelName, String businesstype, String pageIndex, String pageSize, String recommendSize){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("siteNo", VoiceConstant.SIZE_NO);
		params.put("channelname", channelName);
		params.put("businesstype", businesstype);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("recommendSize", recommendSize);
		sendPostRequest(ServerConfig.getVoiceInfoBissnessUrl()+"CW1015", params,cb, 0, null);
	}
	
	/**
	 * Uses the same CW1006 endpoint as getVoiceInformationList, but channelname is sent exactly as
	 * passed, with no cityId in front.
	 */
	public void getVoiceInformationListByChannelName(AgentCallback cb, String channelName, String businesstype, String pageIndex, String pageSize, String cityId){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("siteNo", VoiceConstant.SIZE_NO);
		params.put("channelname", channelName);
		params.put("businesstype", businesstype);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		sendPostRequest(ServerConfig.getVoiceInfoBissnessUrl()+"CW1006", params,cb, 0, null);
	}
	

	// 根据城市和栏目获取文章列表，isTop 非空时才传
	public void getVoiceInformationListByChannel(AgentCallback cb, String channelName, String businesstype, String pageIndex, String pageSize, String cityId, String isTop){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("siteNo", VoiceConstant.SIZE_NO);
		// No separator is added. For example, cityId "A" and channelName "_news" give channelname
		// "A_news", so any separator must be inside channelName.
		params.put("channelname", cityId+channelName);
		params.put("businesstype", businesstype);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		// isTop must not be null. A null isTop throws NullPointerException here, before the
		// request is sent.
		if(!isTop.isEmpty()) {
			params.put("isTop", isTop);
		}
		sendPostRequest(ServerConfig.getVoiceInfoBissnessUrl()+"CW1006", params,cb, 0, null);
	}

	/*	CW1008  根据Id获取文章详情 */
	public void getVoiceInformationArticleDetail(AgentCallback cb, String articleId){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("articleId", articleId);
		sendPostRequest(ServerConfig.getVoiceInfoBissnessUrl()+"CW1008", params,cb, 0, null);
	}

	/*	CW1009  根据Id获取图集文章详情 */
	public void getVoiceInformationImageArticleDetail(AgentCallback cb, String articleId){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("articleId", articleId);
		sendPostRequest(ServerConfig.getVoiceInfoBissnessUrl()+"CW1009", params,cb, 0, null);
	}
	
	
	/* CW1002  获取文章评论列表 */
	public void getVoiceInfoArticlCommentList(AgentCallback cb, String articleId, String pageIndex, String pageSize , String pageIndex2, String pageSize2, String sortType){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("articleId", articleId);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("pageIndex2", pageIndex2);
		params.put("pageSize2", pageSize2);
		params.put("sortType", sortType);
		sendPostRequest(ServerConfig.getVoiceInfoBissnessUrl()+"CW1002", params,cb, 0, null);
	}
	/* CW1001 提交评论 */
	public void commitVoiceInfoArticlComment(AgentCallback cb, HashMap<String, Object> params){
		// The caller's map is posted unchanged, so it must already hold every field the endpoint
		// needs.
		sendPostRequest(ServerConfig.getVoiceInfoBissnessUrl()+"CW1001", params,cb, 0, null);
	}
	
	/* CW1007 删除评论 */
	public void deleteVoiceInfoArticlComment(AgentCallback cb, String id){
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The comment id goes under the key id here, whereas ServiceAgent's delete uses
		// evaluateId.
		params.put("id", id);
		sendPostRequest(ServerConfig.getVoiceInfoBissnessUrl()+"CW1007", params,cb, 0, null);
	}
	
	private class VoiceInformationRestCreator extends RestCreator{
		
		private Gson gson = null;
		public VoiceInformationRestCreator(){
			super();
			gson = new Gson();
		}
		
		/**
		 * Returns parseDefault for every response; parseType is not read.
		 */
		protected JSONObject parseResponseStr(String responseStr, int parseType) {

			return parseDefault(responseStr);
			
			
		}
		
	}
	
}
