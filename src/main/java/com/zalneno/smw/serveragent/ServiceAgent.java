/*
 * Sends service-channel, search and comment requests as POSTs. Each public method joins a base URL
 * from ServerConfig with an endpoint code. It then passes the URL, a body map, the callback, an
 * integer type and optional headers to the inherited sendPostRequest. The constructor installs
 * ServiceRestCreator as mRestCreator, and its parser answers every type with parseDefault, so the
 * type a method picks does not change parsing in this class. The comment methods build their body
 * maps from plain arguments, while the other methods forward the caller's map as given.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class ServiceAgent extends BaseAgent{

	/**
	 * Type codes handed to sendPostRequest. The five list and search methods below all reuse
	 * GET_SERVICE_LIST_IN_CHANNEL rather than each having its own code.
	 */
	private static final int GET_CHANNEL_AD_LIST = 1;
	private static final int GET_SERVICE_LIST_IN_CHANNEL = 2;
	private static final int GET_CHANNEL_INFO = 3;
	private static final int GET_SERVICE_CAT_LIST = 8;
	
	public ServiceAgent() {
		super();
		// Set in the constructor so the creator is in place before any request method on this
		// agent can run.
		this.mRestCreator = new ServiceRestCreator();
	}	
	
	public void getChannelAdList(HashMap<String, Object> params, AgentCallback cb){
		String url = ServerConfig.getMobileOperationUrl() + "CW0201";
		sendPostRequest(url, params, cb, GET_CHANNEL_AD_LIST, null);
	}
	
	/**
	 * The endpoint code CW0101 also appears in getServiceList, but on the mobile service base
	 * instead of the operation base, so the base URL and the code together select the endpoint.
	 */
	public void getChannelInfo(HashMap<String, Object> params, AgentCallback cb){
		String url = ServerConfig.getMobileOperationUrl() + "CW0101";
		sendPostRequest(url, params, cb, GET_CHANNEL_INFO, null);
	}
	
	
	/**
	 * getServiceList, getServiceListByGroupID and getMoreServiceList differ only in endpoint code
	 * (CW0101, CW0102, CW0201) on the same service base.
	 */
	public void getServiceList(HashMap<String, Object> params, AgentCallback cb ){
		String url = ServerConfig.getMobileServiceUrl() + "CW0101";
		sendPostRequest(url, params, cb, GET_SERVICE_LIST_IN_CHANNEL, null);
	}
	
	public void getServiceListByGroupID(HashMap<String, Object> params, AgentCallback cb ){
		String url = ServerConfig.getMobileServiceUrl() + "CW0102";
		sendPostRequest(url, params, cb, GET_SERVICE_LIST_IN_CHANNEL, null);
	}
	
	public void getMoreServiceList(HashMap<String, Object> params, AgentCallback cb ){
		String url = ServerConfig.getMobileServiceUrl() + "CW0201";
		sendPostRequest(url, params, cb, GET_SERVICE_LIST_IN_CHANNEL, null);
	}
	
/**
 * Both recommondService and searchService go to the search base and differ only in their code,
 * CW0401 or CW0402.
 */
public void recommondService(HashMap<String, Object> params, AgentCallback cb){
		
		String url = ServerConfig.getSearchUrl() + "CW0401";
		sendPostRequest(url, params, cb, GET_SERVICE_LIST_IN_CHANNEL, null);
	}
	
	public void searchService(HashMap<String, Object> params, AgentCallback cb){
		
		String url = ServerConfig.getSearchUrl() + "CW0402";
		sendPostRequest(url, params, cb, GET_SERVICE_LIST_IN_CHANNEL, null);
	}
	
	// CW0303 删除评论
	public void deleteVoiceInfoArticlComment(AgentCallback cb, String id){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("evaluateId", id);
		// The comment methods pass type 0 instead of a named constant, and the body key for the
		// comment id is evaluateId.
		sendPostRequest(ServerConfig.getCspServiceUrl()+"CW0303", params,cb, 0, null);
	}
	/*
	 *  CW0301    获取评论列表
	 */
	public void getVoiceInfoArticlCommentList(AgentCallback cb, String serviceId, String pageIndex, String pageSize , String pageIndex2, String pageSize2, String sortType){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("serviceId", serviceId);
		// level is always sent as "1". Both paging pairs and sortType are stored as the caller's
		// strings without checks.
		params.put("level", "1");
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("pageIndex2", pageIndex2);
		params.put("pageSize2", pageSize2);
		params.put("sortType", sortType);
		sendPostRequest(ServerConfig.getCspServiceUrl()+"CW0301", params,cb, 0, null);
	}
	
	/*
	 *  CW0302    提交评论
	 */
	public void commitVoiceInfoArticlComment(AgentCallback cb, HashMap<String, Object> params, String accessTicket){
		// Capacity 1 matches the single header. The access ticket goes in the
		// current_access_ticket header, not in the body map.
		ContentValues headparams = new ContentValues(1);
		headparams.put("current_access_ticket", accessTicket);
		sendPostRequest(ServerConfig.getCspServiceUrl()+"CW0302", params, cb,0, headparams);
	}
	
	public void getCommentCount(AgentCallback cb, HashMap<String, Object>params){
		sendPostRequest(ServerConfig.getCspServiceUrl()+"CW0304", params, cb, 0, null);
	}
	
	public void getServiceData(AgentCallback cb, HashMap<String, Object>params){
		sendPostRequest(ServerConfig.getCspServiceUrl()+"CW0003", params, cb, 0, null);
	}
	
	/**
	 * headparams is forwarded unchanged. Other methods here pass null in the same position.
	 */
	public void getServiceCatList(HashMap<String, Object>params, AgentCallback cb, ContentValues headparams){
		String url =  ServerConfig.getCspServiceUrl() + "CW0103";
		sendPostRequest(url, params, cb, GET_SERVICE_CAT_LIST, headparams);
	}
	
	private class ServiceRestCreator extends RestCreator{
		
		protected ServiceRestCreator(){
			super();
		}
		/**
		 * parseType is not consulted; every response goes through parseDefault.
		 */
		protected JSONObject parseResponseStr(String responseStr, int parseType) {
			
			return parseDefault(responseStr);
			
		}
		
	}
	
}
