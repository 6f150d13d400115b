/*
 * Posts voice-info channel and article requests to getVoiceInfoBissnessUrl() and question-channel
 * requests to getQuestionUrl(). Every method passes type 0 and forwards the caller's params and
 * headers unchanged. The constructor installs VoiceRestCreator, whose parser sends each response
 * to parseDefault.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class VoiceAgent extends BaseAgent{
	public VoiceAgent() {
		super();
		this.mRestCreator = new VoiceRestCreator();
	}	
	
	/**
	 * The four voice-info endpoints are CW1011 to CW1014: article list 1011, channel list 1012,
	 * channel info 1013 and update 1014. Their order differs from the order of the methods.
	 */
	public void getArticleList(HashMap<String, Object> params, AgentCallback cb, ContentValues headparams){
		String url = ServerConfig.getVoiceInfoBissnessUrl() + "CW1011";
		sendPostRequest(url, params, cb, 0, headparams);
	}
	
	public void getChannelInfo(HashMap<String, Object> params, AgentCallback cb, ContentValues headparams){
		String url = ServerConfig.getVoiceInfoBissnessUrl() + "CW1013";
		sendPostRequest(url, params, cb, 0, headparams);
	}
	
	public void getChannelList(HashMap<String, Object> params, AgentCallback cb, ContentValues headparams ){
		String url = ServerConfig.getVoiceInfoBissnessUrl() + "CW1012";
		sendPostRequest(url, params, cb, 0, headparams);
	}
	
	public void updateChannelInfo(HashMap<String, Object> params, AgentCallback cb, ContentValues headparams){
		String url = ServerConfig.getVoiceInfoBissnessUrl() + "CW1014";
		sendPostRequest(url, params, cb, 0, headparams);
	}
	
	/**
	 * The question endpoints follow the same pattern on their own base: info CW0039, update
	 * CW0040, info list CW0041 and channel list CW0042.
	 */
	public void getQuestionChannelInfo(HashMap<String, Object> params, AgentCallback cb, ContentValues headparams) {
		String url = ServerConfig.getQuestionUrl()+"CW0039";
		sendPostRequest(url, params, cb, 0, headparams);
	}
	
	public void getQuestionChannelList(HashMap<String, Object> params, AgentCallback cb, ContentValues headparams) {
		String url = ServerConfig.getQuestionUrl()+"CW0042";
		sendPostRequest(url, params, cb, 0, headparams);
	}

	public void updateQuestionChannelInfo(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headparams) {
		String url = ServerConfig.getQuestionUrl() + "CW0040";
		sendPostRequest(url, params, cb, 0, headparams);
	}

	public void getQuestionInfoList(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headparams) {
		String url = ServerConfig.getQuestionUrl()+"CW0041";
		sendPostRequest(url, params, cb, 0, headparams);
	}
	
	private class VoiceRestCreator extends RestCreator{
		
		protected VoiceRestCreator(){
			super();
		}
		/**
		 * parseType plays no part; each response is parsed by parseDefault.
		 */
		protected JSONObject parseResponseStr(String responseStr, int parseType) {
			
			return parseDefault(responseStr);
			
		}
		
	}	
}
