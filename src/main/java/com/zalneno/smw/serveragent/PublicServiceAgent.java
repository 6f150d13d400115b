/*
 * Sends weather and shopping-area POST requests through sendPostRequest, all tagged
 * GET_WEATHER_MESSAGE, with replies parsed by parseDefault. The two weather calls append a service
 * key to the weather base URL and send a version header of 1.0.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class PublicServiceAgent extends BaseAgent{
	/**
	 * Public and shared by all three requests, so the tag alone cannot tell them apart.
	 */
	public static final int GET_WEATHER_MESSAGE = 1;

    public PublicServiceAgent(){
        this.mRestCreator = new PublicServiceRestCreator();
    }
    private class PublicServiceRestCreator extends RestCreator {
        protected PublicServiceRestCreator() {
            super();
        }


        @Override
        protected JSONObject parseResponseStr(String responseStr, int parseType) {
            return parseDefault(responseStr);
        }
    }
    /*
	 * 获取城市天气信息接口
	 */
	public void getWeatherInfo(HashMap<String, Object> parameters,
			AgentCallback cb) {
        String server_info_key = "CW0002";//获取城市天气信息
        String url = ServerConfig.getWeatherUrl() + server_info_key;
        // A new header set is built on each call, and callers have no way to add their own
        // headers.
        ContentValues headParams = new ContentValues();
        headParams.put("version", "1.0");
        sendPostRequest(url, parameters, cb, GET_WEATHER_MESSAGE, headParams);
	}
	/*
	 * 获取城市五日天气信息接口
	 */
	public void getFiveDaysWeatherInfos(HashMap<String, Object> parameters,
			AgentCallback cb) {
		String server_info_key = "CW0001";//获取城市五日天气信息
		String url = ServerConfig.getWeatherUrl() + server_info_key;
        ContentValues headParams = new ContentValues(1);
        headParams.put("version", "1.0");
		sendPostRequest(url, parameters, cb, GET_WEATHER_MESSAGE, headParams);
	}

    /**
     * 获取商圈信息
     * @param parameters
     * @param cb
     */
    public void getShoppingInfo(HashMap<String, Object> parameters,
                                  AgentCallback cb){
        // The shopping URL is used as is, without a service key, and no headers are sent.
        String url = ServerConfig.getShoppingUrl();
        sendPostRequest(url, parameters, cb, GET_WEATHER_MESSAGE, null);
    }
}
