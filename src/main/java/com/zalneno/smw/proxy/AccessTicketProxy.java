/*
 * Keeps the user's access ticket and the time it was obtained in shared preferences, and checks
 * them with the server through AccessTicketAgent and UserAgent. The single instance comes from
 * getInstance. getAccessTicket is the usual entry point: with no stored ticket it sends the user
 * to LoginActivity, a ticket stamped under 180000 ms ago is handed straight back, and any other
 * ticket is re-verified through reGetaccessTicket. A login through vertifyUserLoginInfo writes the
 * ticket and its time, a successful re-verification refreshes the time, and a rejected ticket
 * clears both and deactivates the active account.
 */
package com.zalneno.smw.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.VertifyAccessTicketRes;
import com.zalneno.smw.serveragent.AccessTicketAgent;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.UserAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class AccessTicketProxy extends BaseProxy{
	private static final String TAG = "AccessTicketProxy";
	//三分钟验证时效
	private static final  int TICKET_TIMEOUT_LIMIT = 180000;
	private static String accessTicketValue;
	private static Long lastaccessTicketTime;
	/**
	 * Per-instance flag that becomes true once a non-empty ticket has been loaded. After that,
	 * initaccessTicket stops rereading preferences.
	 */
	private boolean isTicketInit;
	private static AccessTicketProxy sInstance;
	private AccessTicketAgent mAccessTicketAgent;
	private UserAgent mUserAgent;
	private Gson gson = new Gson();
	
	/**
	 * Private, so instances come only from getInstance. mContext is overwritten with the context
	 * passed in, replacing the application context that BaseProxy stored, so the singleton keeps
	 * the first context given to getInstance. Both agent fields are still null here, so both
	 * agents are always created.
	 */
	private AccessTicketProxy(Context context){
		super(context);
		this.mContext = context;
		initaccessTicket();
		if(mAccessTicketAgent == null){
			mAccessTicketAgent = new AccessTicketAgent();
		}
		if (mUserAgent==null) {
			mUserAgent = new UserAgent();
		}
	}
	
	@Override
	protected void initialize() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance. The context argument of
	 * any later call is ignored.
	 */
	public static synchronized AccessTicketProxy getInstance(Context context){
		if(sInstance == null){
			sInstance = new AccessTicketProxy(context);
		}
		return sInstance;
	}

	/**
	 * Reads the ticket and its time from preferences only while no ticket has been loaded. An
	 * empty ticket leaves the flag false, so the next call reads again.
	 */
	public boolean initaccessTicket(){
		if(isTicketInit == false){
			lastaccessTicketTime = SpUtils.getLongToSp(mContext, "ticket_get_time");
			accessTicketValue = SpUtils.getStringToSp(mContext, "current_access_ticket");
			if (TextUtils.isEmpty(accessTicketValue)){
				isTicketInit = false;
			}else {
				isTicketInit = true;
			}
		}
		return isTicketInit;
	}
	
	/**
	 * Returns true only when a time is stored and fewer than TICKET_TIMEOUT_LIMIT ms have passed
	 * since it; a stored 0 gives false. Example: a time stored 100000 ms ago gives true, while
	 * 200000 ms ago gives false. getAccessTicket skips the server only on true.
	 */
	public boolean isTicketOutOfTime(){
		initaccessTicket();
		Long nowTime = Calendar.getInstance().getTimeInMillis();
		lastaccessTicketTime = SpUtils.getLongToSp(mContext, "ticket_get_time");
		if(lastaccessTicketTime == (long)0){
			return false;
		}
		if((nowTime - lastaccessTicketTime) < TICKET_TIMEOUT_LIMIT){
			return true;
		}
		return false;
	}
	
	/**
	 * Listener for getAccessTicket. Only onTakenTicket must be implemented; the cancel and failure
	 * hooks do nothing by default.
	 */
	public static abstract class OnAccessTicketAvaible {
		public abstract void onTakenTicket(String accessTicket);
		public void onLoginCancel() {}
		public void onFailed(int statusCode) {}
	}
	
	/**
	 * Reads the ticket straight from preferences rather than from the static field. An empty
	 * ticket leads to login, a ticket for which isTicketOutOfTime is true is returned at once, and
	 * any other ticket is verified with the server first.
	 */
	public static void getAccessTicket(Context context, final OnAccessTicketAvaible callback) {
		final String accessTicket = SpUtils.getStringToSp(context, "current_access_ticket");
		final AccessTicketProxy atp = AccessTicketProxy.getInstance(context);
		boolean isTimeout = atp.isTicketOutOfTime();
		if (accessTicket.isEmpty()) {
			Log.w("DFH", "未登录");
			// The cast requires the context passed to getAccessTicket to be an Activity; any other
			// Context throws ClassCastException.
			toLogin((Activity)context, callback);
		} else {
			if (!isTimeout) {
				atp.reGetaccessTicket(accessTicket, new reGetaccessTicketCallback() {			
					@Override
					public void onSuccess(String accessTicket) {
						if (callback!=null) {
							callback.onTakenTicket(accessTicket);
						}
					}
					
					@Override
					public void onFailed(String rtnMsg) {
						// Only 900902, which reGetaccessTicket reports when the server rejects the
						// ticket, sends the user back to login. Any other message produces no
						// callback.
						if(rtnMsg.equalsIgnoreCase("900902")){
							toLogin((Activity) context, callback);
						}

					}

					@Override
					public void onFailed(int statusCode) {
						if (callback!=null) {
							callback.onFailed(statusCode);
						}
					}
				});
			} else {
				if (callback!=null) {
					callback.onTakenTicket(accessTicket);
				}
			}
		}
	}
	
	/**
	 * The caller's listener is handed to the login screen through LoginActivity's static callback
	 * field, so it can be told of the outcome. Only the ticket is removed; ticket_get_time stays
	 * in preferences.
	 */
	private static void toLogin(Activity context, OnAccessTicketAvaible callback) {
		UserModel activateModel=AccountsDbAdapter.getInstance(context).getActiveAccount();
		if(activateModel!=null){
			String mAccount=activateModel.getmUserid();
			AccountsDbAdapter.getInstance(context).setUserActiveStatus(mAccount,false);
		}
		
		SpUtils.remove(context,"current_access_ticket");
		Intent intent = new Intent(context, LoginActivity.class);
		LoginActivity.callback = callback;
		context.startActivity(intent);
	}
	
    public static interface reGetaccessTicketCallback {
        public void onSuccess(String accessTicket);
        public void onFailed(String rtnMsg);
        public void onFailed(int statusCode);
    }
	
    /**
     * A null agent reports CODE_AGENT_ERROR at once, without making a request.
     */
    public void reGetaccessTicket(String accessTicket,final reGetaccessTicketCallback cb){
		if (mAccessTicketAgent==null) {
			if (cb != null) cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("accessTicket", accessTicket);
		mAccessTicketAgent.vertifyAccessticket(params, new BaseAgent.AgentCallback(){
			@Override
			public void onObjectReceived(int statusCode,JSONObject jsonObj){
				if(statusCode == ServerAgentStatus.CODE_OK && jsonObj!=null){
			       	String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
			       	String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
		         	// On 000000 the stored time is reset to now, which restarts the 180000 ms
		         	// window. The ticket returned is the one read back from preferences, not the
		         	// argument.
		         	if(rtnCode.equalsIgnoreCase("000000")){
		    		try {
						SpUtils.putValueToSp(mContext, "ticket_get_time", Calendar.getInstance().getTimeInMillis());
					} catch (Exception e) {
						e.printStackTrace();
					}
		    		if (cb != null) {
		    			String accessTicket = SpUtils.getStringToSp(mContext, "current_access_ticket");
						cb.onSuccess(accessTicket);
					}
       		    	} else {
       		    	// Any other server code clears the ticket and its time and saves the active
       		    	// account as inactive. It then reports 900902, so that getAccessTicket sends
       		    	// the user to login.
       		    	SpUtils.remove(mContext,"current_access_ticket");
       		    	SpUtils.remove(mContext,"ticket_get_time");
       		    	UserModel usermodel = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
       		    	if (usermodel != null) {
       		    		usermodel.setmIsActive(false);
       		    		AccountsDbAdapter.getInstance(mContext).insertOrUpdateProfile(mContext, usermodel);
       		    	}
       		    	if (cb != null) {
       		    		cb.onFailed("900902");
       		    	}
       		    	}
		         } else {
		        	// A non-OK status or a null body is passed on as the numeric status, and
		        	// stored state is left unchanged.
		        	if (cb!=null) {
						cb.onFailed(statusCode);
					} 		
		         } 
			}
		});	
	}
	
    public static interface vertifyAccessTicketCallback {
        public void onSuccess(VertifyAccessTicketRes ticketRes);
        public void onFailed(String rtnMsg);
        public void onFailed(int statusCode);
    }
    
    
	/**
	 * Sends the username and password together with fixed device fields. A null agent reports
	 * CODE_AGENT_ERROR as a string through onFailed(String).
	 */
	public void vertifyUserLoginInfo(String username, String password,String siteid,final reGetaccessTicketCallback cb){
		if (mUserAgent==null) {
			if (cb != null) {cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
			}
			return;
		}
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("username", username);
		params.put("password", password);
		params.put("devicecode", "sbbh");
		params.put("mac", "mac");
		params.put("devicetype", "sbxh");
		params.put("systemversion", "v1.0.2");
		mUserAgent.vertifyUserLoginInfo(params, new BaseAgent.AgentCallback(){
			@Override
			public void onObjectReceived(int statusCode,JSONObject jsonObj){
				if(statusCode == ServerAgentStatus.CODE_OK && jsonObj!=null){
					String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
		         	String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
					if (!rtnCode.equals("000000")) {
						if (cb != null) {
							cb.onFailed(rtnMsg);
						}
					}else {
						// The ticket is stored only inside this callback check, so with a null
						// callback nothing is persisted. An empty ticket is still passed to
						// onSuccess but is not stored.
						if (cb != null) {
							String accessTicket = jsonObj.optJSONObject("body").optString("accessTicket");
							if (!accessTicket.isEmpty()){
								SpUtils.putValueToSp(mContext,"current_access_ticket", accessTicket);
								long currentMill = System.currentTimeMillis();
								SpUtils.putValueToSp(mContext,"ticket_get_time", currentMill);
							}
							cb.onSuccess(accessTicket);
						}
					}
				} else {
					if (cb!=null) {
						cb.onFailed(statusCode);
					} 		
				} 
			}
		});	

	}
    
    /**
     * Returns the body parsed as VertifyAccessTicketRes and leaves the stored ticket and time
     * untouched. A parsing exception is reported as onFailed(rtnMsg), the same path taken by a
     * non-000000 code.
     */
    public void vertifyAccessTicket(String accessTicket,final vertifyAccessTicketCallback cb){
		if (mAccessTicketAgent==null) {
			if (cb != null) cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
			return;
		}
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("accessTicket", accessTicket);
		mAccessTicketAgent.vertifyAccessticket(params, new BaseAgent.AgentCallback(){
			@Override
			public void onObjectReceived(int statusCode,JSONObject jsonObj){
				if(statusCode == ServerAgentStatus.CODE_OK && jsonObj!=null){
			       	String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
			       	String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
		         	if(rtnCode.equalsIgnoreCase("000000")){
		         		try {
		         			VertifyAccessTicketRes response = gson.fromJson(jsonObj.optString("body"), VertifyAccessTicketRes.class);
		         			if (cb != null) {
		    			cb.onSuccess(response);
					}
				} catch (Exception e) {
					if (cb != null) {
					    cb.onFailed(rtnMsg);
					}
				}
		         } else {
						if (cb != null) {
							cb.onFailed(rtnMsg);
						}
		         } 
		         } else {
		        	if (cb!=null) {
						cb.onFailed(statusCode);
					} 		
		         } 
			}
		});	
	}
    
    
	
}
