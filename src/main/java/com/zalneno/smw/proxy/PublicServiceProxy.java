/*
 * Wraps a PublicServiceAgent to fetch current weather, a five-day forecast and shopping-festival
 * data. Each method builds a small parameter map, calls the agent with an anonymous callback, and
 * checks the transport status and then the head's rtnCode for "000000". Current weather returns
 * the body as text. The forecast path strips escape characters and wrapping quotes from the body
 * text by hand before returning it. Shopping data is parsed by Gson into a ShoppingResponse.
 */
package com.zalneno.smw.proxy;

import android.content.Context;

import com.zalneno.smw.model.ShoppingResponse;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.PublicServiceAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.utils.LogUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class PublicServiceProxy extends BaseProxy {
	
	/**
	 * Tag for LogUtil output from the weather and shopping replies.
	 */
	private static final String TAG = "PublicServiceProxy";
	
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static PublicServiceProxy sInstance;
	
	private PublicServiceAgent mPublicServiceAgent;
	
	/**
	 * One Gson instance reused for every shopping reply.
	 */
	private final Gson gson = new Gson();

    /**
     * The agent is created here once; the null check before use is what the request methods rely
     * on.
     */
    private PublicServiceProxy(Context context) {
        super(context);
        mContext = context;
        
        if(mPublicServiceAgent == null) {
        	mPublicServiceAgent = new PublicServiceAgent();
        }
    }
    
	@Override
	protected void initialize() {
		
	}
	
	/**
	 * Synchronized so first use from two threads still yields one instance; later context
	 * arguments are ignored.
	 */
	public static synchronized PublicServiceProxy getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new PublicServiceProxy(context);
		}
		return sInstance;
	}
	
	/**
	 * 功能描述：实时天气请求回调接口
	 */ 
	public interface GetWeatherInfoCallback {
		/**
		 * Receives the body as a JSON string, typed as Object.
		 */
		public void onSuccess(Object result);
		/**
		 * Gets the server message on a bad rtnCode, the status as text on transport failure, or
		 * the agent error code when no agent exists.
		 */
		public void onFailed(String rtnMsg);
	}
	
	/**
	 * 功能描述：获取实时天气信息
	 */ 
	public void getWeatherInfo(String siteid, final GetWeatherInfoCallback cb) {
		if(mPublicServiceAgent == null){
			if(cb != null) {
				cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
			}
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			//请求参数
			params.put("siteid", siteid);
			mPublicServiceAgent.getWeatherInfo(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					// A reply is used only when the status is OK and an object was parsed.
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
						// Compared case-sensitively here, unlike the proxies that use
						// equalsIgnoreCase.
						if(!rtnCode.equals("000000")) {
							cb.onFailed(rtnMsg);
						} else {
							// The body object is turned back into text for the callback.
							String result = jsonObj.optJSONObject("body").toString();
							if(cb != null) {
								cb.onSuccess(result);
								LogUtil.log(TAG,result);
							}
						}
					} else {
						if(cb != null) {
							cb.onFailed(Integer.toString(status));
							LogUtil.log(TAG, status+"");
						}
					}
				}

			});
		}
	}


    /**
     * 功能描述：获取五日预报信息
     */
    public interface WeatherInfoCallback{
        /**
         * Receives the cleaned body text.
         */
        public void onSuccess(String jsonString );
        /**
         * Receives the rtnCode, or the transport status as text.
         */
        public void onFailed(String rtnCode);
    }

    /**
     * With no agent or no cb, nothing is sent and no callback is made.
     */
    public void getFiveDaysWeatherInfos(String siteid, final WeatherInfoCallback cb) {
        if(mPublicServiceAgent != null && cb != null) {
            HashMap<String, Object> params = new HashMap<String, Object>(1);
            params.put("siteid", siteid);
            mPublicServiceAgent.getFiveDaysWeatherInfos(params, new BaseAgent.AgentCallback() {

                @Override
                public void onObjectReceived(int status, JSONObject jsonObj) {

                    if(status ==ServerAgentStatus.CODE_OK && jsonObj != null) {

                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");

                        if(rtnCode.equals("000000")) {

                            // 去掉转义符以及包裹嵌套JSON的引号
                            String jsonString = jsonObj.optString("body");
                            // Example trace: a buffer holding "{"t":1}" with its outer quotes
                            // loses both quotes in the loops below and becomes {"t":1}.
                            StringBuilder buf = new StringBuilder(jsonString);
                            // Saved so the text is rebuilt only when something was deleted.
                            int length = buf.length();
                            int index = 0;

                            // Every backslash is removed, including any inside values; index is
                            // not advanced, because the next character slides into the freed spot.
                            while ((index = buf.indexOf("\\", index)) != -1) {
                                buf.deleteCharAt(index);
                            }

                            index = 0;
                            // The search starts at index + 1, so a brace at position 0 is never
                            // checked; the loop stops after the first quote it deletes.
                            while ((index = buf.indexOf("{", index + 1)) != -1) {
                                int i = index - 1;
                                if (i != -1 && buf.charAt(i) == '"') {
                                    buf.deleteCharAt(i);
                                    break;
                                }
                            }

                            index = 0;
                            // Deletes the quote after the first closing brace that has one, then
                            // stops; later closing braces are left alone.
                            while ((index = buf.indexOf("}", index + 1)) != -1) {
                                int i = index + 1;
                                if (i < buf.length() && buf.charAt(i) == '"') {
                                    buf.deleteCharAt(i);
                                    break;
                                }
                            }

                            // With no '[' indexOf gives -1, so index is -2 and the check skips it.
                            index = buf.indexOf("[") - 1;
                            if (index >= 0 && buf.charAt(index) == '"') {
                                buf.deleteCharAt(index);
                            }

                            // With no ']' the index becomes 0, which the index > 0 check rejects.
                            index = buf.indexOf("]") + 1;
                            if (index > 0 && index < buf.length() && buf.charAt(index) == '"') {
                                buf.deleteCharAt(index);
                            }

                            if (length != buf.length()) {
                                jsonString = buf.toString();
                            }
                            // An empty body produces no callback at all.
                            if(!jsonString.isEmpty()) {
                                cb.onSuccess(jsonString);
                            }
                        } else {
                            cb.onFailed(rtnCode);
                        }
                    } else {
                        cb.onFailed(Integer.toString(status));
                    }
                }


            });
        }
    }

    /**
     * <br>功能简述:获取购物节信息
     */
    public void getShoppingInfo(String siteid , String showName , final DefaultGenericRequestCallback<ShoppingResponse> cb) {
        if(cb != null){
            HashMap<String, Object> params = new HashMap<String, Object>(4);
            if(siteid != null && !siteid.isEmpty()) {
                params.put("siteid",siteid);
            }
            params.put("showName",showName);
            mPublicServiceAgent.getShoppingInfo(params, new BaseAgent.AgentCallback() {
                @Override
                public void onObjectReceived(int status, JSONObject jsonObj) {
                    if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
                        if(!rtnCode.equals("000000")) {
                            cb.onFail(rtnCode,rtnMsg);
                        } else {
                            // The body object is turned back into text so Gson can map its fields
                            // onto ShoppingResponse.
                            String result = jsonObj.optJSONObject("body").toString();
                            cb.onSuccess(gson.fromJson(result, ShoppingResponse.class));
                            LogUtil.log(TAG, result);
                        }
                    } else {
                        // Transport failures give the status as the code and an empty message.
                        cb.onFail(Integer.toString(status),"");
                        LogUtil.log(TAG, status + "");
                    }
                }
            });
        }
    }
	

}
