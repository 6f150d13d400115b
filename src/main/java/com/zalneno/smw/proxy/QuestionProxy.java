/*
 * Sends question-and-answer requests to the server and turns the replies into calls on small
 * callback interfaces. Each public method fills a HashMap of upper-case request fields, passes it
 * to the shared QuestionAgent along with an anonymous AgentCallback, and reads the reply's "head"
 * (rtnCode, rtnMsg) and "body"; an rtnCode of "000000" counts as success. Several methods add city
 * fields taken from the "selected_city_code" preference and from the CityListDbAdapter record for
 * that code. Some also write results back: question lists are cached in preferences, and
 * getHttpHead stores per-city app ids and keys in the city database. Callers get the one shared
 * instance through getInstance.
 */
package com.zalneno.smw.proxy;

import android.content.ContentValues;
import android.content.Context;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityArea;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.GetHttpHeadResponse;
import com.zalneno.smw.model.QuestionThreadModel;
import com.zalneno.smw.model.QuestionType;
import com.zalneno.smw.model.VoiceQuestoinResModel;
import com.zalneno.smw.model.VoiceUserAnswerResModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.QuestionAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionProxy extends BaseProxy {
	
	private static final String TAG = "QuestionProxy";
	/**
	 * Created on the first getInstance call and kept afterwards; it keeps the Context passed on
	 * that first call.
	 */
	private static QuestionProxy sInstance;
	/**
	 * One Gson shared by the callbacks below to map reply bodies onto model classes.
	 */
	private Gson gson = new Gson();
	
	/**
	 * Every request in this class goes through this agent; it is set in the constructor.
	 */
	private QuestionAgent mQuestionAgent;

	
	/**
	 * Private so that all callers go through getInstance.
	 */
	private QuestionProxy(Context context) {
		super(context);
		// mContext is used later for preference reads and writes and for city database lookups.
		mContext = context;
		
		if (mQuestionAgent == null) {
			mQuestionAgent = new QuestionAgent();
		}
	}

	/**
	 * BaseProxy hook left empty; setup is done in the constructor.
	 */
	@Override
	protected void initialize() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance; once one exists,
	 * the context argument is ignored.
	 */
	public synchronized static QuestionProxy getInstance(Context context){
		if (sInstance == null) {
			sInstance = new QuestionProxy(context);
		}
		return sInstance;
	}
	
	//删除回答
	public void deleteAnswer(String commentId, String isparent
			, final SendAnswerCallback cb) {
		// With no agent, the failure is reported at once through the int overload and no request
		// is made.
		if (mQuestionAgent == null) {
			if(cb!=null)
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		// Both values go to the server exactly as given; nothing is checked here.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("COMMENT_ID", commentId);
		params.put("ISPARENT", isparent);
		
		
		// Null header values: the request carries no extra headers.
		ContentValues headerparams = null;
		mQuestionAgent.deleteAnswer(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				// A transport failure or a missing JSON reply is passed to the int overload with
				// the agent's status code.
				if (status != ServerAgentStatus.CODE_OK || jsonObj == null) {
					if(cb!=null)
						cb.onFailed(status);
					return;
				}
				// optString returns an empty string when the key is missing, so a head without
				// rtnCode takes the failure branch.
				String rtnCode = jsonObj
						.optJSONObject("head").optString(
								"rtnCode");
				String rtnMsg = jsonObj
						.optJSONObject("head").optString(
								"rtnMsg");
				// Success is compared without regard to case; a delete returns no id, so onSuccess
				// receives an empty string, while a server rejection passes rtnMsg to the String
				// overload.
				if (rtnCode.equalsIgnoreCase("000000")) {
					try {
						if(cb!=null)
							cb.onSuccess("");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					cb.onFailed(rtnMsg);
				}
			}
		}, headerparams);
	}
	
	/**
	 * Posts an answer to the event given by eventid and, on success, hands the new epals_reply_id
	 * from the reply body to the callback.
	 */
	public void AnswerQuestion(String eventid, final String ANSWER_CONTENT
			, String token, final SendAnswerCallback cb) {
		if (mQuestionAgent == null) {
			if(cb!=null)
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("EVENT_ID", eventid);
		params.put("TOKEN", token);
		params.put("ANSWER_CONTENT", ANSWER_CONTENT);
		ContentValues headerparams = null;
		// The selected city code from preferences decides both the city fields and the SOURCE
		// lookup below.
		String citycode=SpUtils.getStringToSp(mContext, "selected_city_code");
		// V_CODE stays "000000" in the DEFAULT city build; in any other build the selected code is
		// sent as both CITYCODE and V_CODE, e.g. selected code "X" gives CITYCODE=X and V_CODE=X.
		String vCode="000000";
		if(AppConfig.CURRENT_CITY !=AppConfig.CITYLIST.DEFAULT){
			params.put("CITYCODE", citycode);
			vCode=citycode;
		}
		
		params.put("V_CODE", vCode);
		
		// SOURCE is added only when the city database has a record for the code, using that
		// record's app id.
		CityListModel model = CityListDbAdapter.getInstance(mContext)
				.searchSingleCityByCode(citycode);
		if (model != null) {
			params.put("SOURCE", model.getAppID());
		}
		
		mQuestionAgent.sendAnswer(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status != ServerAgentStatus.CODE_OK || jsonObj == null) {
					if(cb!=null)
						cb.onFailed(status);
					return;
				}
				String rtnCode = jsonObj
						.optJSONObject("head").optString(
								"rtnCode");
				String rtnMsg = jsonObj
						.optJSONObject("head").optString(
								"rtnMsg");
				if (rtnCode.equalsIgnoreCase("000000")) {
					try {
						// optString gives an empty id if epals_reply_id is absent; onSuccess is
						// still called.
						JSONObject json = jsonObj.optJSONObject("body"); 
						String epals_reply_id=json.optString("epals_reply_id");
						if(cb!=null)
							cb.onSuccess(epals_reply_id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					cb.onFailed(rtnMsg);
				}
			}
		}, headerparams);
	}
	
	/**
	 * Replies to an existing comment (COMMENT_ID) and sends the ids and names of both the replier
	 * and the commented user; returns the new comment_id on success.
	 */
	public void replyAnswer(String eventid, final String ANSWER_CONTENT,
			String USER_ID,String USER_NAME,String COMMENT_USERID,
			String COMMENT_USERNAME,String COMMENT_ID,
			final SendAnswerCallback cb) {
		if (mQuestionAgent == null) {
			if(cb!=null)
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("EVENT_ID", eventid);
		params.put("USER_ID", USER_ID);
		params.put("ANSWER_CONTENT", ANSWER_CONTENT);
		params.put("USER_NAME", USER_NAME);
		params.put("COMMENT_USERID", COMMENT_USERID);
		params.put("COMMENT_USERNAME", COMMENT_USERNAME);
		params.put("COMMENT_ID", COMMENT_ID);
		ContentValues headerparams = null;
		// Same city handling as AnswerQuestion: CITYCODE only outside the DEFAULT build, V_CODE
		// otherwise "000000".
		String citycode=SpUtils.getStringToSp(mContext, "selected_city_code");
		String vCode="000000";
		if(AppConfig.CURRENT_CITY !=AppConfig.CITYLIST.DEFAULT){
			params.put("CITYCODE", citycode);
			vCode=citycode;
		}
		
		params.put("V_CODE", vCode);
		
		CityListModel model = CityListDbAdapter.getInstance(mContext)
				.searchSingleCityByCode(citycode);
		if (model != null) {
			params.put("SOURCE", model.getAppID());
		}
		
		mQuestionAgent.replyAnswer(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status != ServerAgentStatus.CODE_OK || jsonObj == null) {
					if(cb!=null)
						cb.onFailed(status);
					return;
				}
				String rtnCode = jsonObj
						.optJSONObject("head").optString(
								"rtnCode");
				String rtnMsg = jsonObj
						.optJSONObject("head").optString(
								"rtnMsg");
				if (rtnCode.equalsIgnoreCase("000000")) {
					try {
						JSONObject json = jsonObj.optJSONObject("body"); 
						// An empty string is passed on if the body has no comment_id.
						String comment_id=json.optString("comment_id");
						if(cb!=null)
							cb.onSuccess(comment_id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					cb.onFailed(rtnMsg);
				}
			}
		}, headerparams);
	}
	
	//--------组织后台用户答案 
	public void getVoiceOrgAnswer(String eventid,final GetVoiceOrgAnswerCallback cb) {
		if (mQuestionAgent == null) {
			if(cb!=null)
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		// Only the event id is sent; the reply body is mapped as a whole onto
		// VoiceQuestoinResModel.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("EVENT_ID", eventid);
		ContentValues headerparams = null;
		mQuestionAgent.getVoiceOrgAnswer(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status != ServerAgentStatus.CODE_OK || jsonObj == null) {
					if(cb!=null)
						cb.onFailed(status);
					return;
				}
				String rtnCode = jsonObj
						.optJSONObject("head").optString(
								"rtnCode");
				String rtnMsg = jsonObj
						.optJSONObject("head").optString(
								"rtnMsg");
				if (rtnCode.equalsIgnoreCase("000000")) {
					try {
						// The body is read back as a string and parsed by Gson; if body is absent,
						// optString yields an empty string and Gson returns null, which is passed
						// to onSuccess.
						VoiceQuestoinResModel response = gson.fromJson(jsonObj.optString("body"), 
								VoiceQuestoinResModel.class);
						if(cb!=null)
							cb.onSuccess(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					cb.onFailed(rtnMsg);
				}
			}
		}, headerparams);
	}
	
	//用戶答案列表及詳情
	public void getVoiceUserAnswer(String eventid,String page_no,String page_size, final GetVoiceUserAnswerCallback cb) {
		if (mQuestionAgent == null) {
			if(cb!=null)
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		// Page number and size are passed as strings with no range check.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("EVENT_ID", eventid);
		params.put("PAGE_NO", page_no);
		params.put("PAGE_SIZE", page_size);
		ContentValues headerparams = null;
		mQuestionAgent.getVoiceUserAnswer(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status != ServerAgentStatus.CODE_OK || jsonObj == null) {
					if(cb!=null)
						cb.onFailed(status);
					return;
				}
				String rtnCode = jsonObj
						.optJSONObject("head").optString(
								"rtnCode");
				String rtnMsg = jsonObj
						.optJSONObject("head").optString(
								"rtnMsg");
				if (rtnCode.equalsIgnoreCase("000000")) {
					// This parse is not inside a try/catch, so a malformed body throws out of
					// onObjectReceived and neither callback method runs.
					VoiceUserAnswerResModel response = gson.fromJson(jsonObj.optString("body"), VoiceUserAnswerResModel.class);
					if(cb!=null)
						cb.onSuccess(response);
				}else {
					cb.onFailed(rtnMsg);
				}	
			}
		}, headerparams);
	}
	
	//--------采纳用户答案 
	public void acceptVoiceUserAnswer(String EVENT_ID,String COMMENT_ID, final AcceptAnswerCallback cb) {
		if (mQuestionAgent == null) {
			if(cb!=null)
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		// The event and comment ids together name the answer to mark as accepted; success passes
		// an empty id.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("EVENT_ID", EVENT_ID);
		params.put("COMMENT_ID", COMMENT_ID);
		ContentValues headerparams = null;
		mQuestionAgent.acceptVoiceUserAnswer(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status != ServerAgentStatus.CODE_OK || jsonObj == null) {
					if(cb!=null)
						cb.onFailed(status);
					return;
				}
				String rtnCode = jsonObj
						.optJSONObject("head").optString(
								"rtnCode");
				String rtnMsg = jsonObj
						.optJSONObject("head").optString(
								"rtnMsg");
				if (rtnCode.equalsIgnoreCase("000000")) {
					if(cb!=null)
						cb.onSuccess("");
				}else {
					cb.onFailed(rtnMsg);
				}
			}
		}, headerparams);
	}
	
	/**
	 * Loads one page of questions for the selected city and reports total pages, total records and
	 * the parsed list; the raw body is then cached in preferences.
	 */
	public void getQuestionList(String pageno, String pagesize,
			final QuestionListCallback cb){
		if (mQuestionAgent == null) {
			if(cb!=null)
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("PAGE_NO", pageno);
		params.put("PAGE_SIZE", pagesize);
		// CITY_CODE is always sent here, whatever the build's city setting.
		params.put("CITY_CODE", SpUtils.getStringToSp(mContext, 
				"selected_city_code"));
		
		ContentValues headerparams = null;
		mQuestionAgent.getQuestionList(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status != ServerAgentStatus.CODE_OK || jsonObj == null) {
					if(cb!=null)
						cb.onFailed(status);
					return;
				}
				// No rtnMsg is read; on a server rejection onFailed receives status, which at that
				// point is always CODE_OK because every other status returned earlier.
				String rtnCode = jsonObj.optJSONObject("head").
						optString("rtnCode");
				if (rtnCode.equalsIgnoreCase("000000")) {
					JSONObject body = jsonObj.optJSONObject("body");
					// optInt yields 0 for a missing totalPage or totalRecord.
					int totalpageno = body.optInt("totalPage");
					int totalrecordno = body.optInt("totalRecord");
					// May be null when the body has no resultList array; see parseQuestionList.
					List<QuestionThreadModel> questionlist = 
							parseQuestionList(body);
					if(cb!=null){
						cb.onSuccess(totalpageno, totalrecordno, questionlist);
						// The body is cached only after a successful callback, so nothing is
						// cached when cb is null.
						SpUtils.putValueToSp(mContext,
								"question_list_cache_data", 
								body.toString());
					}
				} else {
					if(cb!=null)
						cb.onFailed(status);
				}
			}
		}, headerparams);
	}
	
	/**
	 * Fetches app ids and keys for cities and saves them to the city list database before
	 * reporting success; it sends OSTYPE "1" and uses the agent overload without header values.
	 */
	public void getHttpHead(final QuestionProxyCallback cb){
		if (mQuestionAgent == null) {
			if(cb!=null)
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("OSTYPE", "1");
		
		mQuestionAgent.getHttpHead(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status != ServerAgentStatus.CODE_OK || jsonObj == null) {
					if(cb!=null)
						cb.onFailed(status);
					return;
				}
				String rtnCode = jsonObj.optJSONObject("head").
						optString("rtnCode");
				if (rtnCode.equalsIgnoreCase("000000")) {
					// The current date is saved as the last head time as soon as rtnCode succeeds,
					// before the body is parsed, so it is stored even when the body later proves
					// empty.
					String currentdate=DateUtil.getCurrentDateStr();
					SpUtils.putValueToSp(mContext, 
							"last_head_datetime", 
							currentdate);
					
					// The whole reply, head included, is mapped onto GetHttpHeadResponse; its body
					// is a list of HeadItem entries.
					GetHttpHeadResponse response = gson.fromJson(jsonObj.toString(), 
							GetHttpHeadResponse.class);
					// When the body is missing, neither the database update nor the callback
					// happens.
					if (response != null && response.body != null) {
						List<CityListModel> citylist = 
								CityListDbAdapter.getInstance(mContext).getCityList();
						List<CityListModel> listmodel=new ArrayList<CityListModel>();
						// In a non-DEFAULT build only the entry whose citycode equals
						// AppConfig.localCityCode (case ignored) is used; the loop stops at the
						// first match, so at most one new CityListModel is saved.
						if(AppConfig.CURRENT_CITY !=AppConfig.CITYLIST.DEFAULT){
							for(GetHttpHeadResponse.HeadItem item : response.body){
								String appkey = item.appkey;
								String appid = item.appid;
								String citycode = item.citycode;
								
								if(AppConfig.localCityCode.equalsIgnoreCase(citycode)){
									CityListModel citymodel=new CityListModel();
									citymodel.setCityCode(citycode);
									citymodel.setAppID(appid);
									citymodel.setAppKey(appkey);
									listmodel.add(citymodel);
									break;
								}
							}
						}else{
							// In the DEFAULT build each stored city takes the first reply entry
							// with the same code; it is kept only when appkey, appid and citycode
							// are all non-empty. The inner loop stops at that first match either
							// way, e.g. stored A and B, with B's appkey empty in the reply, gives
							// [A].
							for (CityListModel citymodel : citylist) {
								for(GetHttpHeadResponse.HeadItem item : response.body){
									String appkey = item.appkey;
									String appid = item.appid;
									String citycode = item.citycode;
									
									if(citymodel.getCityCode().equalsIgnoreCase(citycode)){
										if(!appkey.isEmpty() && !appid.isEmpty() && !citycode.isEmpty()
												&& citymodel!=null){
											citymodel.setAppKey(appkey);
											citymodel.setAppID(appid);
											citymodel.setCityCode(citycode);
											listmodel.add(citymodel);
										}
										break;
									}
								}
							}
						}
						// Only the cities gathered above are passed on; stored cities with no
						// usable entry are left out of this list.
						CityListDbAdapter.getInstance(mContext).iUCityList(listmodel);
						if(cb!=null)
							cb.onSuccess();
					}
				} else {
					if(cb!=null)
						cb.onFailed(status);
				}
			}
		});
		
	}
	
	/**
	 * Loads one page of the current user's questions using the token saved under
	 * "current_access_ticket", and reports to the same callback type as getQuestionList.
	 */
	public void getMyQuestionList(String pageno, String pagesize,
			final QuestionListCallback cb) {
		if (mQuestionAgent == null) {
			if(cb!=null)
				cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("TOKEN", SpUtils.getStringToSp(mContext, 
				"current_access_ticket"));
		params.put("PAGE_NO", pageno);
		params.put("PAGE_SIZE", pagesize);
		//非默认城市时添加城市参数
		if(AppConfig.CURRENT_CITY !=AppConfig.CITYLIST.DEFAULT){
			params.put("CITY_CODE", SpUtils.getStringToSp(mContext, 
					"selected_city_code"));
		}
		
		ContentValues headerparams = null;
		mQuestionAgent.getMyQuestionList(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status != ServerAgentStatus.CODE_OK || jsonObj == null) {
					if(cb!=null)
						cb.onFailed(status);
					return;
				}
				String rtnCode = jsonObj.optJSONObject("head").
						optString("rtnCode");
				if (rtnCode.equalsIgnoreCase("000000")) {
					JSONObject body = jsonObj.optJSONObject("body");
					// Cached before parsing and whether or not cb is set, under its own key so the
					// user's list stays apart from the general list cache.
					SpUtils.putValueToSp(mContext,
							"question_list_cache_data_999999", 
							body.toString());
					
					int totalpageno = body.optInt("totalPage");
					int totalrecordno = body.optInt("totalRecord");
					List<QuestionThreadModel> questionlist = 
							parseQuestionList(body);
					if(cb!=null)
						cb.onSuccess(totalpageno, totalrecordno, questionlist);
				} else {
					if(cb!=null)
						cb.onFailed(status);
				}
			}
		}, headerparams);
	}
	
	/**
	 * Uploads an image string, with an optional zoom value, and returns the picture URL. With no
	 * agent it returns without any callback, and failures are reported as strings.
	 */
	public void uploadImageOfVoice(String img_str, String zoom, 
			final UserProxy.VertifyLoginCallback cb) {
		if (mQuestionAgent == null)
			return;
		// Capacity 2 fits the two fields this map can hold.
		HashMap<String, Object> params = new HashMap<String, Object>(2);
		params.put("IMG_STR", img_str);
		// ZOOM_VERTICAL is sent only when zoom is non-null.
		if (zoom != null) {
			params.put("ZOOM_VERTICAL", zoom);
		}
		ContentValues headerparams = null;
		mQuestionAgent.uploadImageOfVoice(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				// With a null callback the upload is still sent and the reply is dropped.
				if (cb == null) {
					return;
				}
				if (status == ServerAgentStatus.CODE_OK && jsonObj != null) {
					String rtnCode = jsonObj.optJSONObject("head")
							.optString("rtnCode");
					// A server rejection passes its rtnCode; a transport failure passes the status
					// number as text, e.g. status 500 becomes "500".
					if (!rtnCode.equals("000000")) {
						cb.onFailed(rtnCode);
						return;
					}
					// The body is read as a plain string holding the URL, not as an object.
					String picture_url = jsonObj.optString("body");
					cb.onSuccess(picture_url);
				} else {
					cb.onFailed(Integer.toString(status));
				}

			}
		}, headerparams);
	}
	
	/**
	 * Publishes a new question with location, address, image URL, area and type, and on success
	 * passes the new event_id to the callback; with no agent it returns silently.
	 */
	public void publishQuestionOfVoice(String title, String content, 
			String token, String x, String y, String address, 
			String imageURL,String areacode,boolean thirdLogging,String type_id,
			String ispublish,String isphone,final UserProxy.VertifyLoginCallback cb) {
		if (mQuestionAgent == null)
			return;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("TITLE", title);
		params.put("CONTENT", content);
		params.put("TOKEN", token);
		params.put("X", x);
		params.put("Y", y);
		params.put("ADDRESS", address);
		params.put("IMAGE_URL", imageURL);
		params.put("AREA_CODE", areacode);
		params.put("TYPE_ID", type_id);
		// Only the WEIHAI build sends IS_PUBLIC and IS_ANONYMOUS (from ispublish and isphone) and
		// stamps HAPPEN_TIME with the current date.
		if(AppConfig.CURRENT_CITY == AppConfig.CITYLIST.WEIHAI){
			params.put("IS_PUBLIC", ispublish);
			params.put("IS_ANONYMOUS", isphone);
			params.put("HAPPEN_TIME", DateUtil.getCurrentDateStr());
		}
		// SOURCE comes from the city record for the selected code and is left out when there is no
		// record.
		CityListModel model = CityListDbAdapter.getInstance(mContext)
				.searchSingleCityByCode(SpUtils.getStringToSp(mContext, 
						"selected_city_code"));
		if (model != null) {
			params.put("SOURCE", model.getAppID());
		}
		ContentValues headerparams = null;
		// thirdLogging goes to the agent as its own argument and is not put in the request map.
		mQuestionAgent.publishQuestionOfVoice(params, thirdLogging, 
				new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (cb == null) {
					return;
				}
				if (status == ServerAgentStatus.CODE_OK && jsonObj != null) {
					String rtnCode = jsonObj.optJSONObject("head")
							.optString("rtnCode");
					if (!rtnCode.equals("000000")) {
						cb.onFailed(rtnCode);
						return;
					}
					// The event_id in the reply body is the id of the new question.
					String questionID = jsonObj.optJSONObject("body")
							.optString("event_id");
					cb.onSuccess(questionID);
				} else {
					cb.onFailed(Integer.toString(status));
				}
			}
		}, headerparams);
	}
	
	/**
	 * Used by getHttpHead; onFailed receives an agent or transport status.
	 */
	public interface QuestionProxyCallback{
		public void onSuccess();
		public void onFailed(int errorcode);
	}
	/**
	 * The int overload carries agent or transport status, the String overload the server's rtnMsg.
	 */
	public interface GetVoiceOrgAnswerCallback{
		public void onSuccess(VoiceQuestoinResModel response);
		public void onFailed(int errorcode);
		public void onFailed(String errorcode);
	}
	public interface GetVoiceUserAnswerCallback{
		public void onSuccess(VoiceUserAnswerResModel response);
		public void onFailed(int errorcode);
		public void onFailed(String errorcode);
	}
	
	public interface SendAnswerCallback{
		public void onSuccess(String id);
		public void onFailed(int errorcode);
		public void onFailed(String errorcode);
	}
	
	public interface AcceptAnswerCallback{
		public void onSuccess(String id);
		public void onFailed(int errorcode);
		public void onFailed(String errorcode);
	}
	
	/**
	 * Shared by getQuestionList and getMyQuestionList; failures are reported only as int codes.
	 */
	public interface QuestionListCallback{
		public void onSuccess(int totalPage, int totalRecord, 
				List<QuestionThreadModel> questionList);
		public void onFailed(int errorcode);
	}
	//把解析json写在这里，因为用了2次。
	protected ArrayList<QuestionThreadModel> parseQuestionList(JSONObject questionjson) {

		// Returns null, not an empty list, when the input or its resultList is missing; entries
		// that are not JSON objects are skipped, so three entries with one non-object give a list
		// of two.
		ArrayList<QuestionThreadModel> questionlist = new ArrayList<QuestionThreadModel>();
		if(questionjson==null){
			questionlist=null;
		}else{
			JSONArray questionArray = questionjson.optJSONArray("resultList");
			if(questionArray==null){
				questionlist=null;
			}else{
				for (int i = 0; i < questionArray.length(); i++) {
					JSONObject subObject = questionArray.optJSONObject(i);
					if(subObject==null){
						continue;
					}else{
						QuestionThreadModel model = new QuestionThreadModel();
						model.setEventId(subObject.optString("event_id"));
						model.setCommentNum(subObject.optString("comment_num"));
						model.setUserId(subObject.optString("user_id"));
						model.setUserName(subObject.optString("user_name"));
						model.setUserPhoto(subObject.optString("user_photo"));

						model.setContent(subObject.optString("content"));
						model.setCreateTime(subObject.optString("create_time"));
						model.setImageUrl(subObject.optString("image_url"));
						// Numeric fields use optInt and default to 0 when missing or not numeric.
						model.setStatus(subObject.optInt("status"));
						model.setAddress(subObject.optString("address"));
						model.setIsNetReply(subObject.optInt("is_netReply"));
						model.setIsTop(subObject.optInt("is_top"));
						model.setTitle(subObject.optString("title"));
						// Only the first element of the comment array fills the answer fields;
						// with no array these fields keep their defaults.
						JSONArray commentarray = subObject.optJSONArray("comment");
						if (commentarray != null) {
							JSONObject commentobj = commentarray.optJSONObject(0);
							// Because optString returns an empty string rather than null for a
							// missing key, this branch is taken only when the first element is not
							// a JSON object.
							if (commentobj == null
									|| commentobj.optString("replier_name") == null) {
							} else {
								model.setCommentUserType(commentobj.optInt("user_type"));
								// The replier name is taken from the comment's user_name field.
								model.setReplierName(commentobj.optString("user_name"));
								model.setAnswerContent(commentobj.optString("answer_content"));
								model.setIsAccept(commentobj.optInt("is_accept"));
								model.setmAnswerUserId(commentobj.optString("user_id"));
							}
						}
						
						questionlist.add(model);
					}
				}
			}
		}
		return questionlist;
	}
	
	/**
	 * Loads the question types for a city by scanning the body text by hand rather than through
	 * the JSON API, and returns them as QuestionType objects.
	 */
	public void getQuestionTypeByCityCode(String cityid, final CityAreaCallback<QuestionType> cb) {
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("CITY_CODE", cityid);
		mQuestionAgent.getQuestionTypeByCityCode(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if(status==ServerAgentStatus.CODE_OK && jsonObj!=null){
					String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
					if (rtnCode.equals("000000")) {
						List<QuestionType> cityAreas = new ArrayList<QuestionType>();
						String content = jsonObj.optString("body");
						// Only the text between the first '[' and the first ']' is scanned, so a
						// body holding nested arrays would be cut short.
						int start = content.indexOf('[');
						int end = content.indexOf(']');
						content = content.substring(start + 1, end);
						String[] tokens = null;
						String string = null;
						String[][] arr = new String[3][];
						// end is reused as the search position, so each pass finds the next '{'
						// after the previous '}' and the loop ends when none is left.
						for (end = 0;;) {
				            start = content.indexOf('{', end);
				            if (start == -1) {
							   break;
						    }
						    end = content.indexOf('}', start);
						    if (end == -1) {
							   break;
						    }
						    String id = null;
						    String eventName = null;
						    String orderid = null;
						    string = content.substring(start + 1, end);
						    // Quotes become '\0', which trim later strips. For example
						    // {"id":"1","eventName":"A","orderid":"2"} splits into three tokens,
						    // and "id":"1" yields key id and value 1. Each object needs at least
						    // three comma-separated fields, and no commas or braces inside values.
						    tokens = string.replace('"', '\0').split(",");
						    arr[0] = split(tokens[0], ':');
						    arr[1] = split(tokens[1], ':');
						    arr[2] = split(tokens[2], ':');
						    // Fields are matched by key, so their order inside an object does not
						    // matter; a key not found leaves that field null.
						    for (int i = 0; i < 3; i++) {
							    String[] sub = arr[i];
							    if (sub[0].equals("id")) {
								    id = sub[1];
							    } else if (sub[0].equals("eventName")) {
								    eventName = sub[1];
							    } else if (sub[0].equals("orderid")) {
							    	orderid = sub[1];
							    }
						    }
						    QuestionType type = new QuestionType();
						    type.eventName = eventName;
						    type.id = id;
						    type.orderid = orderid;
						    cityAreas.add(type);
						}
						cb.onSuccess(cityAreas);
					} else {
						cb.onFailed(rtnCode);
					}
				} else {
					cb.onFailed(Integer.toString(status));
				}
			}
		});
	}
	
	/**
	 * Loads the areas of a city with the same text scanner as getQuestionTypeByCityCode, expecting
	 * objects with areaname and areacode; with a null callback no request is sent.
	 */
	public void getCityAreasByCityCode(String cityid, final CityAreaCallback<CityArea> cb) {
		if (cb == null) {
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("CITY_CODE", cityid);
		mQuestionAgent.getCityAreasByCityCode(params, new BaseAgent.AgentCallback() {
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status == ServerAgentStatus.CODE_OK && jsonObj != null) {
					String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
					if (rtnCode.equals("000000")) {
						List<CityArea> cityAreas = new ArrayList<CityArea>();
						String content = jsonObj.optString("body");
						int start = content.indexOf('[');
						int end = content.indexOf(']');
						content = content.substring(start + 1, end);
						for (end = 0;;) {
							start = content.indexOf('{', end);
							if (start == -1) {
								break;
							}
							end = content.indexOf('}', start);
							if (end == -1) {
								break;
							}
							String areaname = null;
							String areacode = null;
							String[] tokens = null;
							String string = content.substring(start + 1, end);
							// Each object must hold at least two comma-separated fields, or the
							// index below goes out of range.
							tokens = string.replace('"', '\0').split(",");
							String[][] arr = new String[2][];
							arr[0] = split(tokens[0], ':');
							arr[1] = split(tokens[1], ':');
							for (int i = 0; i < 2; i++) {
								String[] sub = arr[i];
								if (sub[0].equals("areaname")) {
									areaname = sub[1];
								} else if (sub[0].equals("areacode")) {
									areacode = sub[1];
								}
							}
							CityArea area = new CityArea();
							area.setAreacode(areacode);
							area.setAreaname(areaname);
							cityAreas.add(area);
						}
						cb.onSuccess(cityAreas);
					} else {
						cb.onFailed(rtnCode);
					}
				} else {
					cb.onFailed(Integer.toString(status));
				}
			}
		});
	}
	
	/**
	 * Failures arrive as a string: the server's rtnCode, or the transport status written as text.
	 */
	public interface CityAreaCallback<T> {
		public void onSuccess(List<T> cityAreas);
		public void onFailed(String code);
	}
	/**
	 * Splits at the first c only and trims both halves, so "a:b:c" gives ["a", "b:c"]; source has
	 * to contain c, otherwise substring receives -1 and throws.
	 */
	private static String[] split(String source, char c) {
		int index = source.indexOf(c);
		String left = source.substring(0, index).trim();
		String right = source.substring(index + 1).trim();
		return new String[] { left, right };
	}
	
}
