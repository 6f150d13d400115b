/*
 * Wraps a ServiceAgent to fetch service categories, channel ads, channel info, service lists,
 * recommendations and search results. Each method puts its arguments into a parameter map, calls
 * the agent with an anonymous callback, and checks the transport status and the head's rtnCode for
 * "000000". Some methods pass only the body to onSuccess and others the whole reply. Failures are
 * plain ints: the agent error code when no agent exists, 0 for a bad status or a null reply, and
 * 999999 or the parsed rtnCode for a server error. Only getServiceCatList sends a header from the
 * stored access ticket, and only getChannelInfo writes to SpUtils.
 */
package com.zalneno.smw.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServiceAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.SpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ServiceProxy extends BaseProxy {
	/**
	 * Tag for the log line written when the agent is missing.
	 */
	private static final String TAG = "ServiceProxy";
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static ServiceProxy sInstance;
	/**
	 * Created once in the constructor; each request method checks it before use.
	 */
	private ServiceAgent mServiceAgent;

	@Override
	protected void initialize() {
		
	}
	
	/**
	 * Synchronized so concurrent first calls share one instance; the context from later calls is
	 * ignored.
	 */
	public static synchronized ServiceProxy getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new ServiceProxy(context);
		}
		return sInstance;
	}
	
	private ServiceProxy(Context context) {
		super(context);
		mContext = context;
		if(mServiceAgent == null)
			mServiceAgent = new ServiceAgent();
	}
	
	/**
	 * onSuccess gets either the body or the full reply text, depending on the method; onFailed
	 * gets the int codes described for this class.
	 */
	public interface ServiceCallback{
		public void onSuccess(String body);
		public void onFailed(int code);
	}
	
	/**
	 * 功能描述：获取服务分类接口
	 */ 
	public void getServiceCatList(String positionCode, String areaid,
			final ServiceCallback cb) {
		// Builds category-list parameters, and a header when the user is signed in.
		if(mServiceAgent == null){
			Log.d(TAG, "ServiceAgent is null");
			if(cb != null) {
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			}
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			//请求参数
			params.put("positionCode", positionCode);
			params.put("areaId", areaid);
			// The platform is always sent as "android".
			params.put("system", "android");
			// Stays null when no ticket is stored, so the agent gets no extra header.
			ContentValues headparams = null;
			String accessTicket = SpUtils.getStringToSp(mContext,"current_access_ticket");
			// Only a non-empty ticket stored under "current_access_ticket" is sent; it goes into a
			// one-entry ContentValues.
			if(accessTicket != null && !accessTicket.isEmpty()) {
				headparams = new ContentValues(1);
				headparams.put("current_access_ticket", accessTicket);
			}
			mServiceAgent.getServiceCatList(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						if(rtnCode.equalsIgnoreCase("000000")) {
							
							if(cb != null) {
								// Only the body is handed on here, while most other methods in
								// this class hand on the whole reply.
								cb.onSuccess(jsonObj.optString("body"));
							}
						} else {
							// Any code other than "000000" becomes 999999, and the server's own
							// code is dropped; a bad transport status becomes 0.
							cb.onFailed(999999);
						}
					} else {
						cb.onFailed(0);
					}
				}

			}, headparams);
		}
	}
	
	
	/**
	 * 功能描述：获取频道广告信息
	 */ 
	public void getChannelAdList(String cityId, String positionId, String resolution, final ServiceCallback cb) {
		if(mServiceAgent == null){
			if(cb != null) {
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			}
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			//请求参数
			params.put("cityId", cityId);
			params.put("positionId", positionId);
			params.put("resolution", resolution);

			mServiceAgent.getChannelAdList(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						if(rtnCode.equalsIgnoreCase("000000")) {
							if(cb != null) {
								// The whole reply, head included, is passed as text.
								cb.onSuccess(jsonObj.toString());
							}
						} else {
							cb.onFailed(999999);
						}
					} else {
						cb.onFailed(0);
					}
				}

			});
		}
	}
	
	/**
	 * 功能描述：获取频道列信息
	 */ 
	public void getChannelInfo(String cityId, final ServiceCallback cb) {
		if(mServiceAgent == null){
			if(cb != null) {
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			}
		}
		else {
			// cityId must be non-null, since isEmpty is called on it; an empty one sends a null
			// map instead of a map with no entries.
			HashMap<String, Object> params = null;
			if(!cityId.isEmpty()) {
				params = new HashMap<String, Object>();
				//请求参数
				params.put("cityId", cityId);
			}
			
			
			mServiceAgent.getChannelInfo(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						if(rtnCode.equalsIgnoreCase("000000")) {
							if(cb != null) {
								// The fetch date is stored before onSuccess, and only when a cb
								// exists to receive the reply.
								String currentdate =DateUtil.getCurrentDateStr();
								SpUtils.putValueToSp(mContext, "last_channel_datetime_new", currentdate);
								cb.onSuccess(jsonObj.toString());
							}
						} else {
							cb.onFailed(999999);
						}
					} else {
						cb.onFailed(0);
					}
				}

			});
		}
	}
	
	/**
	 * 功能描述：获取服务信息列表
	 */ 
	public void getServiceList(String positionCode, String areaId, final ServiceCallback cb) {
		if(mServiceAgent == null){
			if(cb != null) {
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			}
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			//请求参数
			params.put("positionCode", positionCode);
			params.put("areaId", areaId);

			mServiceAgent.getServiceList(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						if(rtnCode.equalsIgnoreCase("000000")) {
							
							if(cb != null) {
								// Passes the full reply text, head included.
								cb.onSuccess(jsonObj.toString());
							}
						} else {
							cb.onFailed(999999);
						}
					} else {
						cb.onFailed(0);
					}
				}

			});
		}
	}
	/**
	 * 功能描述：获取服务信息列表
	 */ 
	public void getServiceListByGroupID(String groupId, final ServiceCallback cb) {
		if(mServiceAgent == null){
			if(cb != null) {
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			}
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			//请求参数
			params.put("groupId", groupId);

			mServiceAgent.getServiceListByGroupID(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						if(rtnCode.equalsIgnoreCase("000000")) {
							if(cb != null) {
								// Passes the full reply text, head included.
								cb.onSuccess(jsonObj.toString());
							}
						} else {
							cb.onFailed(999999);
						}
					} else {
						cb.onFailed(0);
					}
				}

			});
		}
	}
	
	/**
	 * 功能描述：更多服务接口
	 */ 
	public void getMoreServiceList(String positionCode, String cityCode, final ServiceCallback cb) {
		if(mServiceAgent == null){
			if(cb != null) {
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			}
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			//请求参数
			params.put("positionCode", positionCode);
			params.put("cityCode", cityCode);

			mServiceAgent.getMoreServiceList(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						if(rtnCode.equalsIgnoreCase("000000")) {
							
							if(cb != null) {
								// Passes the full reply text, head included.
								cb.onSuccess(jsonObj.toString());
							}
						} else {
							cb.onFailed(999999);
						}
					} else {
						cb.onFailed(0);
					}
				}

			});
		}
	}
	/**
	 * 功能描述：获得推荐服务接口
	 */ 
	public void recommondService(String areaCode, String imageFlag, final ServiceCallback cb) {
		if(mServiceAgent == null){
			if(cb != null) {
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			}
		}
		else {
			// Sized for its two entries.
			HashMap<String, Object> params = new HashMap<String, Object>(2);
			//请求参数
			params.put("areaCode", areaCode);
			params.put("imageFlag", imageFlag);
			mServiceAgent.recommondService(params, new BaseAgent.AgentCallback() {
				
				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status ==ServerAgentStatus.CODE_OK && jsonObj !=null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						if(rtnCode.equalsIgnoreCase("000000")) {
							
							if(cb != null) {
								cb.onSuccess(jsonObj.optString("body"));
							}
						}else{
							// The server code is parsed as an int, so "000123" gives 123; a code
							// that is not a number throws NumberFormatException in this callback.
							cb.onFailed(Integer.parseInt(rtnCode));
						}
					}else{
						cb.onFailed(0);
					}
				}
			});
		}
	}
	/**
	 * 功能描述：搜索服务接口
	 */
	public void searchService(String searchInfo,String areaCode, String imageFlag, final ServiceCallback cb) {
		if (mServiceAgent == null) {
			if (cb != null) {
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			}
		} else {
			// Builds the three search parameters; the reply is handled as in recommondService.
			HashMap<String, Object> params = new HashMap<String, Object>(4);

			params.put("searchInfo", searchInfo);
			params.put("areaCode", areaCode);
			params.put("imageFlag", imageFlag);

			mServiceAgent.searchService(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status ==ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						if(rtnCode.equalsIgnoreCase("000000")) {
							if(cb != null) {
								cb.onSuccess(jsonObj.optString("body"));
							}
						}else {
							// As in recommondService, the rtnCode is reported as a number and a
							// non-numeric code throws while parsing.
							cb.onFailed(Integer.parseInt(rtnCode));
						}
					}else{
						cb.onFailed(0);
					}
				}
			});
		}
	}

}
