/*
 * Wraps account, login, verification, city, app-list, collection and push requests to the server
 * behind one shared instance obtained from getInstance. Most public methods put their arguments
 * into a parameter map, plus a header ContentValues carrying current_access_ticket where a session
 * is needed, and pass both to the single UserAgent with an anonymous AgentCallback. That callback
 * acts on a reply only when the transport code is ServerAgentStatus.CODE_OK and the JSON object is
 * non-null; head.rtnCode then picks the success or failure call on the caller's callback.
 * Login-style methods store the returned access ticket and the time it was received through
 * SpUtils, and updatePhoneNum reads that ticket back. City and user-detail replies are parsed into
 * models and written through CityListDbAdapter and AccountsDbAdapter.
 */
package com.zalneno.smw.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.AppModel;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.BaseAgent.AgentCallback;
import com.zalneno.smw.serveragent.UserAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.HanziToPinyin;
import com.zalneno.smw.utils.HanziToPinyin.Token;
import com.zalneno.smw.utils.SHA1;
import com.zalneno.smw.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProxy extends BaseProxy {

    private static final String TAG = "UserProxy";

    /**
     * Created lazily by getInstance and kept for the rest of the process, so every caller shares
     * one agent and one context.
     */
    private static UserProxy sInstance;

    /**
     * Network entry point for every request in this class; each public request method hands its
     * maps and callback to a method of this agent.
     */
    private UserAgent mUserAgent;

    /**
     * The method is synchronized so two threads calling at the same time cannot build two
     * instances. Only the Context passed on the first call is stored; contexts passed on later
     * calls are ignored.
     */
    public static synchronized UserProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserProxy(context);
        }
        return sInstance;
    }

    /**
     * Nothing to set up here; the agent is created in the constructor instead.
     */
    @Override
    protected void initialize() {
    }

    /**
     * Private so that instances can only come from getInstance.
     */
    private UserProxy(Context context) {
        super(context);
        // mContext is inherited from BaseProxy and is assigned again here; the response handlers
        // use it for SpUtils and the database adapters.
        this.mContext = context;
        if (mUserAgent == null) {
            // The agent is built once per instance, so all requests made through the singleton
            // share it.
            mUserAgent = new UserAgent();
        }
    }

    /**
     * Generic result contract with an error number; onSuccess comes both with and without a
     * payload.
     */
    public interface UserProxyCallback {
        void onSuccess();

        void onSuccess(Object data);

        void onFailed(int errorCode);
    }

    /**
     * Used by the password-changing requests; the failure string carries a server message, a
     * server rtnCode or a transport code, depending on the method.
     */
    public interface UserModifyPswCallback {
        void onSuccess();

        void onFailed(String errorCode);
    }

    /**
     * Shared by most request methods that report a String. The success value can be an access
     * ticket, a body string or an empty string, depending on the method, and the failure value can
     * be an rtnCode, a transport code as text, or "-1" / "999999".
     */
    public interface VertifyLoginCallback {
        void onSuccess(String name);

        void onFailed(String errorCode);
    }

    /**
     * onSuccess receives the body of the registration reply as a String, wrapped in Object.
     */
    public interface VertifyRegistCallback {
        void onSuccess(Object data);

        void onFailed(String errorCode);
    }

    /**
     * Receives the raw response object of the location submission.
     */
    public interface BiDuLocationCallback {
        void onSuccess(JSONObject json);

        void onFailed(String errorCode);
    }

    /**
     * onSuccess reports the boolean body of the existence check.
     */
    public interface VertifyPhoneNumCallback {
        void onSuccess(boolean phoneNumExist);

        void onFailed(int errorcode);
    }

    /**
     * onSuccess receives the picture URL that is also stored under home_ad_pic_url.
     */
    public interface HomeAdCallback {
        void onSuccess(String addPictureUrl);

        void onFailed(int errorcode);
    }

    /**
     * Used both for requesting a captcha and by getCityList, which only needs a payload-free
     * success signal.
     */
    public interface getCaptchaCallback {
        void onSuccess();

        void onFailed(int errorcode);
    }

    /**
     * onSuccess(false) is also used when the server answers with rtnCode "000001", so false does
     * not always mean a failed request.
     */
    public interface vertifyCaptchaCallback {
        void onSuccess(boolean result);

        void onFailed(int errorcode);
    }

    public interface GetApplistCallback {
        void onSuccess(List<AppModel> result);

        void onFailed(int errorcode);
    }

    /**
     * onSuccess(true) means the number was updated or bound; onSuccess(false) is sent by the
     * two-argument updatePhoneNum for rtnCode "000001".
     */
    public interface BindPhoneNumCallback {
        void onSuccess(boolean result);

        void onFailed(String message);
    }

    /**
     * Plain success or failure with an int code; the code is a transport code, a parsed rtnCode or
     * a fixed value, depending on the method.
     */
    public interface UserOperationCallback {
        void onSuccess();

        void onFailed(int errorcode);
    }

    /**
     * Resets the password by verification code for a mobile login. The same LOGIN value is sent
     * both as the account and as CODEKEY, so the server checks the code against that login.
     */
    public void userModifyPassWord(String LOGIN, String CODE, String PASSWORD, final UserModifyPswCallback cb) {
        String FINDTYPE = "mobile";
        // The strength is computed from the plain password before it is replaced by its digest
        // below; doing it after hashing would rate the hex digest instead of what the user typed.
        String PWDSTRENGTH =  Integer.toString(CommonUtil.getPwdStrength(PASSWORD));
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("LOGIN", LOGIN);
            String password = PASSWORD;
            // Only the SHA1 digest of the password bytes, in the platform default charset, leaves
            // the device; PWDSTRENGTH still reflects the original text.
            password = SHA1.getDigestOfString(password.getBytes());
            params.put("PASSWORD", password);
            params.put("PWDSTRENGTH", PWDSTRENGTH);
            params.put("CODE", CODE);
            params.put("CODEKEY", LOGIN);
            params.put("FINDTYPE",FINDTYPE);
            // The reply's head must contain rtnCode and rtnMsg; on any rtnCode other than
            // "000000", the human-readable rtnMsg, not the code, is passed to onFailed.
            mUserAgent.userModifyPassword(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnMsg);
                        } else if (cb != null) {
                            cb.onSuccess();
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            });
        }
    }

    /**
     * Sends a coordinate pair and three extra fields with the caller's ticket in the header. The
     * reply is handed back as raw JSON without inspecting head.rtnCode.
     */
    public void submitLocation(String accessTicket,String coordinate_x,String coordinate_y,String extend1,String extend2,String extend3,final BiDuLocationCallback cb) {
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>(2);
            params.put("coordinate_x",coordinate_x);
            params.put("coordinate_y",coordinate_y);
            params.put("extend3",extend3);
            params.put("extend2",extend2);
            params.put("extend1",extend1);
            // The ticket goes into header parameters, not the body map, which is how every
            // authenticated call in this class passes it.
            ContentValues headparams = new ContentValues(1);
            headparams.put("current_access_ticket", accessTicket);
            mUserAgent.submitLocation(params, new AgentCallback() {


                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    long currentTime = System.currentTimeMillis();
                    Log.d("BaseAgent","返回: "+ toData(currentTime));

                    cb.onSuccess(jsonObj);
                }
            },headparams);
        }
    }
    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's default time zone; a new
     * SimpleDateFormat is built on every call, so no shared formatter is used across threads.
     */
    private String toData(long currentTime) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date  d1 = new Date(currentTime);
        String  t1 = format.format(d1);

        return t1;
    }

    /**
     * Registers an account with the given fields. PASSWORD and PWDSTRENGTH are sent exactly as
     * passed in, so any digest or strength rating must already be applied by the caller.
     */
    public void UserRegist(String LOGIN, String PASSWORD, String PWDSTRENGTH, String MOBILENUM, String SITEID, String CODE,String NICKNAME,String HEADPHOTO,
                           final VertifyRegistCallback cb) {
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("MOBILENUM", MOBILENUM);
            params.put("LOGIN", LOGIN);
            params.put("PASSWORD", PASSWORD);
            params.put("PWDSTRENGTH", PWDSTRENGTH);
            params.put("SITEID", SITEID);
            params.put("CODE", CODE);
            params.put("NICKNAME",NICKNAME);
            params.put("HEADPHOTO",HEADPHOTO);
            mUserAgent.userRegist(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        // The comparison ignores case, so an rtnCode spelled in either case counts
                        // as success. The body is read as plain text and passed on as the user id
                        // string.
                        if (rtnCode.equalsIgnoreCase("000000")) {
                            String uiserid = jsonObj.optString("body");
                            if (cb != null) {
                                cb.onSuccess(uiserid);
                            }
                        } else {
                            if (cb != null) {
                                // On a server-side rejection the rtnCode text is returned, letting
                                // the caller tell it apart from the numeric transport codes used
                                // below.
                                cb.onFailed(rtnCode);
                            }
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            });
        }
    }

    /**
     * Logs in with a WeChat-style token and openid for a city. On success the returned
     * accessTicket is saved along with the time it arrived.
     */
    public void vertifyWeiXinLogin(String accessTicket,String openid,String cityid,final VertifyLoginCallback cb) {
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>(2);
            params.put("TOKEN", accessTicket);
            params.put("OPENID", openid);
            params.put("CITYID",cityid);
            mUserAgent.vertifyWeiXinLogin(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else if (cb != null) {
                            // This local accessTicket shadows the method parameter; from here on
                            // it refers to the ticket from the response body.
                            String accessTicket = jsonObj.optJSONObject("body").optString("accessTicket");
                            // Besides an empty string, the literal text "null" is rejected, since
                            // org.json optString yields that text when the field holds a JSON
                            // null. Only a real ticket overwrites current_access_ticket.
                            if (!accessTicket.isEmpty()&&!accessTicket.equals("null")) {
                                SpUtils.putValueToSp(mContext,"current_access_ticket",accessTicket);
                                long currentMill = System.currentTimeMillis();
                                // ticket_get_time records the moment the ticket was stored, in
                                // epoch milliseconds, and is written together with the ticket, so
                                // the two always describe the same login.
                                SpUtils.putValueToSp(mContext,"ticket_get_time",currentMill);
                            }
                            // The ticket is reported even when it was empty and therefore not
                            // saved, so callers receive "" in that case.
                            cb.onSuccess(accessTicket);
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            });
        }
    }

    /**
     * Completes a WeChat-style login by also sending a mobile number and verification code, then
     * stores the returned ticket in the same way as vertifyWeiXinLogin.
     */
    public void getWeiXinLoginAccessTicket(String accessTicket,  String openid,  String cityid,String mobilenum,String vcode,final VertifyLoginCallback cb) {
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>(4);
            params.put("TOKEN", accessTicket);
            params.put("OPENID",  openid);
            params.put("MOBILENUM",mobilenum);
            params.put("VCODE",vcode);
            params.put("CITYID",cityid);
            mUserAgent.getWeiXinLoginAccessTicket(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");

                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else if (cb != null) {
                            String accessTicket = jsonObj.optJSONObject("body").optString("accessTicket");
                             // Unlike vertifyWeiXinLogin, only an empty ticket is skipped here; a
                             // body holding JSON null would store the text "null".
                             if (!accessTicket.isEmpty()) {
                                 SpUtils.putValueToSp(mContext,"current_access_ticket",accessTicket);
                                 long currentMill = System.currentTimeMillis();
                                 SpUtils.putValueToSp(mContext,"ticket_get_time",currentMill);
                            }
                            cb.onSuccess(accessTicket);
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            });
        }
    }



    /**
     * Checks a name and identity-card number for a site. The success value is the body text, which
     * may be a JSON document serialized as a string.
     */
    public void verifyIdcard(String username,String idcard,String siteid, final VertifyLoginCallback cb) {
        if (mUserAgent == null) {
            Log.d(TAG,"ProfileAgent is null");
            if (cb != null) {
                cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("NAME", username);
            params.put("IDCARD", idcard);
            params.put("SITEID", siteid);
            mUserAgent.verifyIdcard(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");

                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else {
                            // optString turns an object body into its JSON text, so the callback
                            // gets the whole body as a string.
                            String bodyjson = jsonObj.optString("body");
                            if (cb != null&&!TextUtils.isEmpty(bodyjson)) {
                                cb.onSuccess(bodyjson);
                            } else {
                                // A success head with an empty body is turned into failure
                                // "999999", so onSuccess never receives an empty string from this
                                // method.
                                cb.onFailed("999999");
                            }
                        }

                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            });
        }
    }

    /**
     * Third-party login: type selects the provider and openid is optional, being left out of the
     * map entirely when null. channelid comes from CommonUtil.getAppKey for this context.
     */
    public void vertifyUserThirdLogin(String accessTicket, String type, String openid, String siteid, final VertifyLoginCallback cb) {
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("accesstoken", accessTicket);
            params.put("type", type);
            if (openid != null) {
                params.put("openid", openid);
            }
            params.put("channelid", CommonUtil.getAppKey(mContext));
            params.put("siteid", siteid);
            mUserAgent.vertifyUserThirdLogin(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else if (cb != null) {
                            // Same ticket handling as the other login methods: a non-empty ticket
                            // and its timestamp are written to SpUtils before the callback runs.
                            String accessTicket = jsonObj.optJSONObject("body").optString("accessTicket");
                            if (!accessTicket.isEmpty()) {
                                SpUtils.putValueToSp(mContext,"current_access_ticket",accessTicket);
                                long currentMill = System.currentTimeMillis();
                                SpUtils.putValueToSp(mContext,"ticket_get_time",currentMill);
                            }
                            cb.onSuccess(accessTicket);
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            });
        }
    }

    /**
     * Username and password login; the password is sent unchanged, and the device fields are fixed
     * literal placeholders rather than values read from the device.
     */
    public void vertifyUserLoginInfo(String username, String Password, String siteid, final VertifyLoginCallback cb) {
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("username", username);
            params.put("password", Password);
            params.put("devicecode", "sbbh");
            params.put("mac", "mac");
            params.put("devicetype", "sbxh");
            params.put("systemversion", "v1.0.2");

            mUserAgent.vertifyUserLoginInfo(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else if (cb != null) {
                            // The stored ticket becomes the one updatePhoneNum later reads from
                            // current_access_ticket.
                            String accessTicket = jsonObj.optJSONObject("body").optString("accessTicket");
                            if (!accessTicket.isEmpty()) {
                                SpUtils.putValueToSp(mContext,"current_access_ticket",accessTicket);
                                long currentMill = System.currentTimeMillis();
                                SpUtils.putValueToSp(mContext,"ticket_get_time",currentMill);
                            }
                            cb.onSuccess(accessTicket);
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            });
        }
    }

    /**
     * Asks whether a mobile number is already registered; onSuccess carries the boolean body.
     */
    public void vertifyPhoneNumExist(String phoneNum, final VertifyPhoneNumCallback cb) {
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("MOBILENUM", phoneNum);
            mUserAgent.vertifyPhoneNumExist(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String bodyflag = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (bodyflag.equalsIgnoreCase("000000")) {
                            if (cb != null) {
                                // optBoolean returns false when body is missing or not a boolean,
                                // so a malformed success reply reads as "number not registered".
                                boolean phoneNumExist = jsonObj.optBoolean("body");
                                cb.onSuccess(phoneNumExist);
                            }
                        } else {
                            if (cb != null) {
                                // A server rejection reports the transport code here, which on
                                // this path is always CODE_OK, not the rtnCode.
                                cb.onFailed(code);
                            }
                        }
                    } else {
                        // fail
                        if (cb != null) {
                            cb.onFailed(code);
                        }
                    }
                }
            });
        }
    }

    /**
     * get home ad pic url
     *
     * @param area area type
     * @param type ad type
     */
    public void getHomeAdInfo(String area, String type, final HomeAdCallback cb) {
        // The agent check passes the numeric agent error directly, since HomeAdCallback takes an
        // int.
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("area", area);
            params.put("type", type);
            mUserAgent.getHomeAdInfo(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String bodyflag = jsonObj.optJSONObject("head").optString("rtnCode");
                        // "010006" is the only rtnCode treated as failure here, and it is reported
                        // as 2020. Any other rtnCode, including non-success ones, falls through to
                        // the body path.
                        if (bodyflag.equalsIgnoreCase("010006")) {
                            cb.onFailed(2020);

                        } else {
                            // When the body is missing, or cb is null, nothing is stored and no
                            // callback runs, so the caller may never hear back.
                            JSONObject bodyjson = jsonObj.optJSONObject("body");
                            if (cb != null&&bodyjson != null) {
                                String picurl = bodyjson.optString("pic_url");
                                String homeurl = bodyjson.optString("html_url");
                                // Both URLs are cached in SpUtils before the callback fires; an
                                // absent field is stored as an empty string because of optString.
                                SpUtils.putValueToSp(mContext, "home_ad_pic_url", picurl);
                                SpUtils.putValueToSp(mContext, "home_ad_html_url", homeurl);

                                cb.onSuccess(picurl);
                            }
                        }
                    } else {
                        // fail
                        if (cb != null) {
                            cb.onFailed(code);
                        }
                    }
                }
            });
        }
    }

    /**
     * get PhoneNum Captcha Code
     *
     * @param phoneNum     phoneNum
     * @param businessType
     * @param cb           Callback
     */
    public void getCaptcha(String phoneNum, String businessType, final getCaptchaCallback cb) {
        // Requests an SMS captcha for a business type, with a fixed VALID of "60", an empty
        // CONTEXT, and sender and app ids from AppConfig.
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("MOBILENUM", phoneNum);
            params.put("BUSINESSTYPE", businessType);
            params.put("VALID", "60");
            params.put("CONTEXT", "");
            params.put("senderId", AppConfig.localSmsId);
            params.put("appId", AppConfig.APP_ID);
            mUserAgent.getCaptchaCode(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String bodyflag = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (bodyflag.equalsIgnoreCase("000000")) {
                            if (cb != null) {
                                cb.onSuccess();
                            }
                        } else {
                            if (cb != null) {
                                // A server rejection is reported with the transport code, which on
                                // this path equals CODE_OK, not the rtnCode.
                                cb.onFailed(code);
                            }
                        }
                    } else {
                        // fail
                        if (cb != null) {
                            cb.onFailed(code);
                        }
                    }
                }
            });
        }
    }

    /**
     * vertify PhoneNum Captcha Code
     *
     * @param phone        phone num
     * @param businessType business type
     * @param vcode        Captcha Code
     * @param cb
     */
    public void vertifyCaptchaCode(String phone, String businessType, String vcode, final vertifyCaptchaCallback cb) {
        // Checks a captcha. Four results are possible: the boolean body on "000000", false on
        // "000001", 999999 for any other rtnCode, and 0 for any transport failure.
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("MOBILENUM", phone);
            params.put("BUSINESSTYPE", businessType);
            params.put("VCODE", vcode);
            mUserAgent.vertifyCaptchaCode(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (rtnCode.equalsIgnoreCase("000000")) {
                            boolean result = jsonObj.optBoolean("body");
                            if (cb != null) {
                                cb.onSuccess(result);
                            }
                        } else if (rtnCode.equals("000001")) {
                            // "000001" is reported as a normal negative check rather than an
                            // error, so onSuccess(false) covers both a wrong code and this server
                            // status.
                            cb.onSuccess(false);
                        }
                         else {
                            cb.onFailed(999999);
                        }

                    } else {
                        // The transport code is discarded here, and every network-level failure
                        // reports 0.
                        cb.onFailed(0);
                    }
                }
            });

        }

    }

    /**
     * Seeds the city table with the single configured local city, so a city exists before
     * getCityList succeeds. The pinyin key is built the same way as for downloaded cities, and
     * AppID is left empty.
     */
    public void initCityParam() {
        List<CityListModel>citylist =  new ArrayList<CityListModel>();
        CityListModel model = new CityListModel();
        model.setCityCode(AppConfig.localCityCode);
        model.setCityName(AppConfig.localCityName);
        model.setCityNameKey(getPinyin(AppConfig.localCityName));
        model.setAppID("");
        citylist.add(model);
        CityListDbAdapter.getInstance(mContext).iUCityList(citylist);
    }

    /**
     * Downloads the city list and, on success, replaces the stored cities. The callback type is
     * reused only for its payload-free onSuccess.
     */
    public void getCityList(final getCaptchaCallback cb) {
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
            }
        } else {
            mUserAgent.getCityList(new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String flag = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (flag.equals("000000")) {
                            List<CityListModel> citylist = parseCityList(jsonObj);
                            // The table is cleared only when parsing produced at least one city. A
                            // null result, for example when hotCityList is missing, or an empty
                            // result leaves the existing rows, including a seeded local city, in
                            // place.
                            if (citylist != null && citylist.size() > 0) {
                                CityListDbAdapter.getInstance(mContext).DeleteAllCity();
                                CityListDbAdapter.getInstance(mContext).iUCityList(citylist);
                            }
                            if (cb != null) {
                                // Success is still reported when the list was null or empty and
                                // nothing was written.
                                cb.onSuccess();
                            }
                        } else {
                            if (cb != null) {
                                cb.onFailed(code);
                            }
                        }
                    } else {
                        if (cb != null) {
                            cb.onFailed(code);
                        }
                    }
                }
            });

        }
    }

    /**
     * Downloads the list of apps and hands the parsed models to the callback.
     */
    public void getAppList(final GetApplistCallback cb) {

        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
            }
        } else {
            mUserAgent.getAppList(new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    Log.e(TAG, "getAppList::getAppList::onObjectReceived");
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String flag = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (flag.equalsIgnoreCase("000000")) {
                            List<AppModel> applist = parseAppList(jsonObj);
                            // The callback runs before the list is logged; applist may be null
                            // when the body is not an array, so receivers must allow for that.
                            cb.onSuccess(applist);
                            Log.e(TAG, "prepare to log the app list");
                            if (applist != null) {
                                for (AppModel model : applist) {
                                    Log.e(TAG, model.toString());
                                }
                            }
                        } else {
                            if (cb != null) {
                                cb.onFailed(code);
                            }
                        }
                    } else {
                        if (cb != null) {
                            cb.onFailed(code);
                        }
                    }
                }
            });

        }
    }

    /**
     * Turns body.cityList into CityListModel rows and then applies hotCityList orders to their
     * level. Returns null when the input, its body, cityList or hotCityList is missing.
     */
    protected ArrayList<CityListModel> parseCityList(JSONObject citysjson) {
        ArrayList<CityListModel> citylists = new ArrayList<CityListModel>();
        if (citysjson == null) {
            citylists = null;
        } else {
            JSONObject body = citysjson.optJSONObject("body");
            if (body == null) {
                citylists = null;
            } else {
                JSONArray citysjsonArray = body.optJSONArray("cityList");
                if (citysjsonArray == null) {
                    citylists = null;
                } else {
                    for (int i = 0; i < citysjsonArray.length(); i++) {
                        JSONObject subObject = citysjsonArray.optJSONObject(i);
                        if (subObject != null) {
                            // optString gives "" for a missing cityCode, so such an entry is
                            // dropped when filtering is on and kept with an empty code when it is
                            // off.
                            String citycode = subObject.optString("cityCode");

                            // With AppConfig.FILTE_CITY on, only codes beginning with "41" are
                            // kept. For example, "4101" is added and "1100" is skipped; with the
                            // flag off, both are added.
                            if(AppConfig.FILTE_CITY){
                                if(citycode.startsWith("41")){
                                    CityListModel model = new CityListModel();
                                    model.setCityCode(citycode);
                                    model.setCityName(subObject.optString("cityName"));
                                    model.setCityNameKey(getPinyin(subObject.optString("cityName")));
                                    // level defaults to 0 when absent and may be overwritten by
                                    // the hot-city pass below.
                                    model.setLevel(subObject.optInt("level", 0));
                                    model.setServiceTel(subObject.optString("serviceTel"));
                                    model.setOpenState(subObject.optString("openState"));
                                    citylists.add(model);
                                }
                            }else{
                                CityListModel model = new CityListModel();
                                model.setCityCode(citycode);
                                model.setCityName(subObject.optString("cityName"));
                                model.setCityNameKey(getPinyin(subObject.optString("cityName")));
                                model.setLevel(subObject.optInt("level", 0));
                                model.setServiceTel(subObject.optString("serviceTel"));
                                model.setOpenState(subObject.optString("openState"));
                                citylists.add(model);
                            }
                        }
                    }
                    // A missing hotCityList throws away the cities already parsed: the method
                    // returns null, and getCityList then leaves the database unchanged.
                    JSONArray hotcityjsonArray = body.optJSONArray("hotCityList");
                    if (hotcityjsonArray == null) {
                        citylists = null;
                    } else {
                        for (int i = 0; i < hotcityjsonArray.length(); i++) {
                            JSONObject subObject = hotcityjsonArray.optJSONObject(i);
                            if (subObject != null) {
                                String name = subObject.optString("cityName");
                                // Matching is by city name, ignoring case, and every matching
                                // entry is updated. For example, a hot entry {cityName "A",
                                // cityOrder 3} sets level 3 on each parsed city named "a" or "A";
                                // a missing cityOrder sets 0.
                                for (CityListModel entity : citylists) {
                                    if (entity.getCityName().equalsIgnoreCase(name)) {
                                        entity.setLevel(subObject.optInt("cityOrder"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return citylists;
    }

    /**
     * Reads the body as an array of {id, name, url} objects; entries that are not objects are
     * skipped, and a non-array body yields null.
     */
    protected ArrayList<AppModel> parseAppList(JSONObject citysjson) {
        ArrayList<AppModel> citylists = new ArrayList<AppModel>();
        if (citysjson == null) {
            citylists = null;
        } else {
            JSONArray citysjsonArray = citysjson.optJSONArray("body");
            if (citysjsonArray == null) {
                citylists = null;

            } else {
                for (int i = 0; i < citysjsonArray.length(); i++) {
                    JSONObject subObject = citysjsonArray.optJSONObject(i);
                    if (subObject != null) {
                        AppModel model = new AppModel();
                        model.setId(subObject.optString("id"));
                        model.setName(subObject.optString("name"));
                        model.setUrl(subObject.optString("url"));

                        citylists.add(model);
                    }
                }
            }
        }
        return citylists;
    }

    /**
     * Builds a space-separated search key. For tokens t1 (type 2, target "x", source "X") and t2
     * (another type, source "y"), the result is "x X y": both forms of t1, followed by t2's
     * source.
     */
    private String getPinyin(String input) {
        HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
        ArrayList<Token> tokens = hanziToPinyin.get(input);
        StringBuffer stringBuffer = new StringBuffer();
        for (Token token : tokens) {
            // tokens of type 2 carry a converted target besides the source text
            if (2 == token.type) {
                // A separator is added only when something already precedes, so the key never
                // starts with a space.
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(' ');
                }
                stringBuffer.append(token.target);
                stringBuffer.append(' ');
                stringBuffer.append(token.source);
            } else {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(' ');
                }
                stringBuffer.append(token.source);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Fetches the signed-in user's profile with the given ticket and saves it to the accounts
     * table. A null agent returns without any callback.
     */
    public void getUserDetailInfo(String accessTicket, final UserOperationCallback cb) {
        if (mUserAgent == null) {
            return;
        } else {
            ContentValues params = new ContentValues();
            params.put("current_access_ticket", accessTicket);

            mUserAgent.getUserDetailInfo(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // OK
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (rtnCode.equalsIgnoreCase("000000")) {
                            // The body must be a JSON object: parseUserModel reads fields from it
                            // directly.
                            UserModel model = parseUserModel(jsonObj.optJSONObject("body"));
                            if (model != null) {
                                // The stored SpUtils strings are joined with "|", so user_info01
                                // "a" and user_info02 "b" give "a|b". The int user_info03 becomes
                                // the user source.
                                String mUrneapw = SpUtils.getStringToSp(mContext,"user_info01") + "|" + SpUtils.getStringToSp(mContext, "user_info02");
                                model.setmUrneapw(mUrneapw);
                                model.setmUserSource(SpUtils.getIntToSp(mContext,"user_info03"));
                                // The profile is saved before the nickname check, so it is stored
                                // even when the callback then reports failure.
                                AccountsDbAdapter.getInstance(mContext).insertOrUpdateProfile(mContext,model);
                                if (cb != null) {
                                    // A nickname that is null, empty or the text "null" in any
                                    // case makes the call report 5555 instead of success.
                                    if (model.getmNickname() != null && !model.getmNickname().isEmpty() && !model.getmNickname().equalsIgnoreCase("null")) {
                                        cb.onSuccess();
                                    } else {
                                        cb.onFailed(5555);
                                    }
                                }
                            }
                        } else {
                            // rtnCode must be numeric here, since Integer.parseInt throws on any
                            // other text; leading zeros are dropped, so "010006" becomes 10006.
                            cb.onFailed(Integer.parseInt(rtnCode));
                        }

                    } else {
                        // fail
                        cb.onFailed(code);
                    }
                }
            });
        }
    }

    /**
     * Copies the profile fields from the body into a new UserModel; optString makes every missing
     * field an empty string.
     */
    private UserModel parseUserModel(JSONObject citysjson) {
        UserModel userModel = new UserModel();
        userModel.setmBirthday(citysjson.optString("birthday"));
        userModel.setmEmail(citysjson.optString("email"));
        userModel.setmEmailisbound(citysjson.optString("emailisbound"));
        userModel.setmHeaderPhotoUrl(citysjson.optString("headphotourl"));
        userModel.setmIdCardCode(citysjson.optString("idcardcode"));
        userModel.setmIsfirstlogin(citysjson.optString("isfirstlogin"));
        userModel.setmLevel(citysjson.optString("level"));
        userModel.setmLogin(citysjson.optString("login"));

        String mobileNum = citysjson.optString("mobilenum");
        String mobilesBound = citysjson.optString("mobileisbound");
        if (mobileNum != null && mobileNum.length() > 0) {
            // Only the first character is checked. For example, "2123" clears both the number and
            // the bound flag, while "1381" keeps both.
            if (mobileNum.charAt(0) == '2') {
                // numbers starting with '2' are not kept as a bound mobile
                mobileNum = "";
                mobilesBound = "";
            }
        }
        userModel.setmMobileNum(mobileNum);
        userModel.setmMobilesBound(mobilesBound);
        userModel.setmNickname(citysjson.optString("nickname"));
        userModel.setmSex(citysjson.optString("sex"));
        userModel.setmSiteId(citysjson.optString("siteid"));
        userModel.setmUserid(citysjson.optString("userid"));
        userModel.setmName(citysjson.optString("name"));
        return userModel;
    }

    /**
     *
     * @param fpicture      身份证front图片（base64）
     * @param bpicture      身份证back图片（base64）
     * @param cpicture      当前照片（base64时）
     * @param siteid        站点id
     * @param idCardCode    身份证号码
     * @param name          姓名
     * @param accessTicket  accessTicket
     * @param source        请求来源
     * @param cb            callback
     */
    public void verifyRealName(String fpicture, String bpicture,String cpicture,String siteid,String idCardCode,
                               String name, String accessTicket,String source,final VertifyLoginCallback cb) {
        // A null agent returns without calling the callback.
        if (mUserAgent == null) {
            return;
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Each picture is included only when given, so callers can submit any subset. The
            // current photo is sent under the key HEADPHOTO.
            if (bpicture != null) {
                params.put("BPICTURE", bpicture);
            }
            if (fpicture != null) {
                params.put("FPICTURE", fpicture);
            }
            if (cpicture != null){
                params.put("HEADPHOTO",cpicture);
            }
            params.put("APPLYSITEID", siteid);
            params.put("IDCARDCODE", idCardCode);
            params.put("NAME", name);
            params.put("source",source);
            ContentValues headparams = new ContentValues(1);
            headparams.put("current_access_ticket", accessTicket);

            mUserAgent.verifyRealName(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else if (cb != null) {
                            // On success the active local account is marked with level "0201" and
                            // saved again, so the local profile shows the new level without
                            // another getUserDetailInfo call.
                            UserModel temp = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
                            temp.setmLevel("0201");
                            AccountsDbAdapter.getInstance(mContext).insertOrUpdateProfile(mContext,temp);
                            cb.onSuccess("");
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            },headparams);
        }
    }

    /**
     * Uploads a base64 head photo using the ticket in the header; a null or empty string fails at
     * once with CODE_AGENT_ERROR, without contacting the server.
     */
    public void updatePhotoByBase64(String UserId, String base64Str, final UserOperationCallback cb,String accessTicket) {
        if (base64Str == null || base64Str.isEmpty()) {
            if (cb != null) {
                cb.onFailed(ServerAgentStatus.CODE_AGENT_ERROR);
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("HEADPHOTO", base64Str);
            ContentValues headparams = new ContentValues();
            headparams.put("current_access_ticket", accessTicket);

            mUserAgent.updatePhotoByBase64(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (rtnCode.equalsIgnoreCase("000000")) {
                            if (cb != null) {
                                cb.onSuccess();
                            }
                        } else {
                            if (cb != null) {
                                // A server rejection reports the transport code, which equals
                                // CODE_OK on this path, not the rtnCode.
                                cb.onFailed(code);
                            }
                        }
                    } else {
                        // fail
                        if (cb != null) {
                            cb.onFailed(code);
                        }
                    }
                }
            },headparams);
        }
    }

    /**
     * Sends the caller's own map of profile fields unchanged; the only addition is the ticket in
     * the header.
     */
    public void changeUserInfo(HashMap<String, Object> params, final UserOperationCallback cb,String accessTicket) {

        ContentValues headparams = new ContentValues();
        headparams.put("current_access_ticket", accessTicket);

        mUserAgent.changeUserInfo(params, new AgentCallback() {
            @Override
            public void onObjectReceived(int code, JSONObject jsonObj) {
                if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                    String bodyflag = jsonObj.optJSONObject("head").optString("rtnCode");
                    if (bodyflag.equalsIgnoreCase("000000")) {
                        if (cb != null) {
                            cb.onSuccess();
                        }
                    } else {
                        if (cb != null) {
                            cb.onFailed(code);
                        }
                    }
                } else {
                    //fail
                    if (cb != null) {
                        cb.onFailed(code);
                    }
                }
            }
        },headparams);
    }

/**
 * Changes the bound mobile number, authenticated with the ticket that the login methods saved
 * under current_access_ticket rather than with a passed-in ticket.
 */
public void updatePhoneNum(String phoneNum, String  code, final BindPhoneNumCallback cb) {

    ContentValues headparams = new ContentValues();
    // The ticket is read before the agent check, so whatever value SpUtils currently holds is
    // used; a new login between calls changes which session is used.
    headparams.put("current_access_ticket",SpUtils.getStringToSp(mContext,"current_access_ticket"));
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("MOBILENUM", phoneNum);
            params.put("CODE", code);
            mUserAgent.updatePhoneNum( params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
                        if (rtnCode.equalsIgnoreCase("000000")) {
                            if (cb != null) {
                                cb.onSuccess(true);
                            }
                        } else if (rtnCode.equals("000001")) {
                            if (cb != null) {
                                cb.onSuccess(false);
                            }
                        }else {
                            if (cb != null) {
                                cb.onFailed(rtnCode);
                            }
                        }
                    }
                    else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            },headparams);
        }
    }

    /**
     * Binds a number with a verification code and password through BindPhoneNum. This overload
     * reports the server's rtnMsg on rejection instead of the rtnCode.
     */
    public void updatePhoneNum(String phoneNum, String  code,String psw, final BindPhoneNumCallback cb) {

        ContentValues headparams = new ContentValues();
        headparams.put("current_access_ticket",SpUtils.getStringToSp(mContext,"current_access_ticket"));
        if (mUserAgent == null) {
            if (cb != null) {
                cb.onFailed(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR));
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("MOBILENUM", phoneNum);
            params.put("CODE", code);
            params.put("PASSWORD",psw);
            mUserAgent.BindPhoneNum( params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
                        if (rtnCode.equalsIgnoreCase("000000")) {
                            if (cb != null) {
                                cb.onSuccess(true);
                             }
                         }
                        else {
                            if (cb != null) {
                                cb.onFailed(rtnMsg);
                            }
                        }
                    }
                    else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            },headparams);
        }
    }

    /**
     * Ends a session using a map built by the caller; a server rejection is reduced to 0, and
     * transport failures keep their code.
     */
    public void cancelAccessTicket(HashMap<String, Object> params,
                                   final UserOperationCallback cb)
    {
        mUserAgent.cancelAccessTicket(params, new AgentCallback() {
            @Override
            public void onObjectReceived(int code, JSONObject jsonObj) {
                if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                    String bodyflag = jsonObj.optJSONObject("head").optString("rtnCode");
                    if (bodyflag.equalsIgnoreCase("000000")) {
                        if (cb != null) {
                            cb.onSuccess();
                        }
                    } else {
                        if (cb != null) {
                            cb.onFailed(0);
                        }
                    }
                } else {
                    //fail
                    if (cb != null) {
                        cb.onFailed(code);
                    }
                }
            }

        });
    }

    /*
*
* @param content 反馈内容
* @param contact 反馈联系方式
* @param cb service call back
*/
public void publishFeedback(String content, String contact,String cityId,String accessTicket, final VertifyLoginCallback cb) {
    // With no agent this method does nothing, and the callback is not called.
    if (mUserAgent == null) {

    } else {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        params.put("contact", contact);
        // The city id is sent under the key areaCode.
        params.put("areaCode", cityId);
        ContentValues headparams = new ContentValues(1);
        headparams.put("current_access_ticket", accessTicket);

        mUserAgent.publishFeedback(params, new AgentCallback() {
            @Override
            public void onObjectReceived(int code, JSONObject jsonObj) {
                if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                    // ok
                    String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                    if (!rtnCode.equals("000000")) {
                        cb.onFailed(rtnCode);
                    } else if (cb != null) {
                        cb.onSuccess("");
                    }
                } else {
                    // fail
                    if (cb != null) cb.onFailed(Integer.toString(code));
                }
            }
        },headparams);
    }
}

    /**
     * Checks a password against the session in the header; the success head alone is not enough,
     * because the boolean body must also be true. Otherwise "-1" is reported.
     */
    public void verifyPassword(String Password, String accessTicket,final VertifyLoginCallback cb) {
        if (mUserAgent == null) {

        } else {

            HashMap<String, Object> params = new HashMap<String, Object>(4);
            params.put("PASSWORD", Password);
            ContentValues headparams = new ContentValues(1);
            headparams.put("current_access_ticket", accessTicket);

            mUserAgent.verifyPassword(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else {
                            // optBoolean gives false for a missing or non-boolean body, so such
                            // replies end in "-1".
                            boolean result = jsonObj.optBoolean("body");
                            if (result) {
                                cb.onSuccess("");
                            } else {
                                cb.onFailed("-1");
                            }
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            },headparams);
        }
    }

    /**
     * Same body-boolean pattern as verifyPassword, but for a mobile number and without a ticket
     * header.
     */
    public void verifyTelphoneNum(String phone, final VertifyLoginCallback cb) {
        if (mUserAgent == null) {

        } else {

            HashMap<String, Object> params = new HashMap<String, Object>(4);
            params.put("MOBILENUM", phone);

            mUserAgent.verifyTelphoneNum(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else {
                            boolean result = jsonObj.optBoolean("body");
                            if (result) {
                                cb.onSuccess("");
                            } else {
                                cb.onFailed("-1");
                            }
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            });
        }
    }

    /**
     * A null callback also skips the request entirely, so this method only contacts the server
     * when someone listens. Success is reported as onSuccess(null), not as an empty string.
     */
    public void getSMSCode(String businessType, String mobileNum, String valid,String context,String senderId,String appId, final VertifyLoginCallback cb) {
        if (mUserAgent == null||cb==null) {

        } else {

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("BUSINESSTYPE", businessType);
            params.put("MOBILENUM", mobileNum);
            params.put("VALID", valid);
            params.put("CONTEXT", context);
            params.put("senderId", senderId);
            params.put("appId", appId);

            mUserAgent.getSMSCode(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else {
                            cb.onSuccess(null);
                        }
                    } else {
                        cb.onFailed(Integer.toString(code));
                    }
                }
            });
        }
    }

    /**
     * Fetches a page of collected services; the page number and size are sent as strings under
     * PAGE_NO and PAGE_SIZE.
     */
    public void getCollectionList(String areaid, String imageflag,String PageNum,String PageSize,String accessTicket,final VertifyLoginCallback cb) {
        if (mUserAgent == null) {

        } else {

            HashMap<String, Object> params = new HashMap<String, Object>(4);
            params.put("areaid", areaid);
            params.put("imageflag", imageflag);
            params.put("PAGE_NO",PageNum);
            params.put("PAGE_SIZE",PageSize);
            ContentValues headparams = new ContentValues(1);
            headparams.put("current_access_ticket", accessTicket);

            mUserAgent.getCollectionList(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {

                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else {
                            String resultjson = jsonObj.optString("body");
                            // A success head with an empty body triggers no callback at all, so
                            // callers waiting on this method may never hear back.
                            if (!resultjson.isEmpty()) {
                                cb.onSuccess(resultjson);
                            }
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            },headparams);
        }
    }

    /**
     * 收藏
     * @param serviceid 服务ID
     * @param areaid    区域ID
     * @param cb
     */
    public void collectionService(String serviceid,String areaid,String accessTicket,final VertifyLoginCallback cb) {
        if (mUserAgent == null) {

        } else {

            HashMap<String, Object> params = new HashMap<String, Object>(4);
            params.put("serviceid", serviceid);
            params.put("areaid",areaid);
            ContentValues headparams = new ContentValues(1);
            headparams.put("current_access_ticket", accessTicket);

            // Adds a service to the collection; success needs both the success rtnCode and a body
            // whose text equals "SUCCESS", ignoring case. Anything else reports "-1".
            mUserAgent.collectionService(params, new BaseAgent.AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else {
                            String resultjson = jsonObj.optString("body");
                            if (resultjson.equalsIgnoreCase("SUCCESS")) {
                                cb.onSuccess("");
                            } else {
                                cb.onFailed("-1");
                            }
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            },headparams);
        }
    }

    /**
     * 取消收藏
     * @param serviceid 服务ID
     * @param areaid    区域ID
     * @param cb
     */
    public void cancelCollection(String serviceid,String areaid,String accessTicket,final VertifyLoginCallback cb)
    {
        if (mUserAgent == null) {

        } else {

            HashMap<String, Object> params = new HashMap<String, Object>(4);
            params.put("serviceid", serviceid);
            params.put("areaid", areaid);
            ContentValues headparams = new ContentValues(1);
            headparams.put("current_access_ticket", accessTicket);

            // Mirror of collectionService for removal, with the same "SUCCESS" body rule and "-1"
            // on mismatch.
            mUserAgent.cancelCollection(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (!rtnCode.equals("000000")) {
                            cb.onFailed(rtnCode);
                        } else {
                            String resultjson = jsonObj.optString("body");
                            if (resultjson.equalsIgnoreCase("SUCCESS")) {
                                cb.onSuccess("");
                            } else {
                                cb.onFailed("-1");
                            }
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            },headparams);
        }
    }

    /**
     * 查询服务是否已收藏
     * @param serviceid 服务ID
     * @param areaid    区域ID
     * @param cb
     */
    public void isServiceCollected(String serviceid,String areaid, String accessTicket,final VertifyLoginCallback cb) {
        if (mUserAgent == null) {

        } else {

            HashMap<String, Object> params = new HashMap<String, Object>(4);
            params.put("serviceid", serviceid);
            params.put("areaid",areaid);
            ContentValues headparams = new ContentValues(1);
            headparams.put("current_access_ticket", accessTicket);

            // Asks whether a service is collected; the body is passed on as raw text, leaving the
            // caller to interpret it.
            mUserAgent.isServiceCollected(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (rtnCode.equals("000000")) {
                            String b = jsonObj.optString("body");
                            cb.onSuccess(b);
                        } else {
                            cb.onFailed(rtnCode);
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            },headparams);
        }
    }

    /**
     * Registers device details for a user with no ticket header; devicecode is also sent as
     * pushcode. The reply is not reported anywhere.
     */
    public void uploadDeviceData(String userid, String devicecode,String devicetype,String mac,String systemversion)
    {
        if (mUserAgent==null)
        {

        }
        else
        {

            HashMap<String, Object> params = new HashMap<String, Object>(4);
            params.put("userid",userid);
            params.put("devicecode",devicecode);
            params.put("devicetype",devicetype);
            params.put("mac",mac);
            params.put("systemversion",systemversion);
            params.put("pushcode",devicecode);
            ContentValues headparams = null;

            mUserAgent.uploadDeviceData(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (rtnCode.equals("000000")) {
                        }
                    }
                }
            },headparams);
        }
    }

    /**
     * Asks the server to clear the device code for a user; the outcome is read but nothing follows
     * from it, and there is no callback.
     */
    public void clearPushCode(String userid, String devicecode)
    {
        if (mUserAgent==null)
        {

        }
        else
        {

            HashMap<String, Object> params = new HashMap<String, Object>(4);
            params.put("userid",userid);
            params.put("devicecode",devicecode);
            ContentValues headparams = null;

            mUserAgent.clearDeviceCode(params, new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if (rtnCode.equals("000000")) {
                        } else {
                        }
                    } else {

                    }
                }
            },headparams);
        }
    }

    /**
     * Loads one push message by id without a ticket header; the body is passed on as raw text.
     */
    public void getPushMessage(String pushid, final VertifyLoginCallback cb)
    {
        if (mUserAgent==null)
        {
            return;
        }
        else
        {
            HashMap<String, Object> params = new HashMap<String, Object>(4);
            params.put("id",pushid);
            ContentValues headparams = null;
            mUserAgent.getPushMessage(params,new AgentCallback() {
                @Override
                public void onObjectReceived(int code, JSONObject jsonObj) {
                    if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                        // ok
                        String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                        if(rtnCode.equals("000000"))
                        {
                           String b = jsonObj.optString("body");
                            cb.onSuccess(b);
                        }
                        else
                        {
                            cb.onFailed(rtnCode);
                        }
                    } else {
                        // fail
                        if (cb != null) cb.onFailed(Integer.toString(code));
                    }
                }
            },headparams);
        }
    }

    /**
     * Changes the password using the old and new values and strength exactly as given,
     * authenticated by the ticket in the header. The rtnCode itself is reported on rejection.
     */
    public void resetLoginPassword(String oldpwd, String newpwd,String pwdstrength, String accessTicket, final UserModifyPswCallback cb)
    {

        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("OLDPWD", oldpwd);
        params.put("NEWPWD",newpwd);
        params.put("PWDSTRENGTH",pwdstrength);
        ContentValues headerparams = new ContentValues(1);
        headerparams.put("current_access_ticket", accessTicket);

        // mUserAgent is used without a null check here, unlike most other request methods.
        mUserAgent.resetLoginPassword(params, new AgentCallback() {
            @Override
            public void onObjectReceived(int code, JSONObject jsonObj) {
                if (code == ServerAgentStatus.CODE_OK && jsonObj != null) {
                    // ok
                    String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
                    if (rtnCode.equals("000000")) {
                        cb.onSuccess();
                    } else {
                        cb.onFailed(rtnCode);
                    }
                } else {
                    // fail
                    if (cb != null) cb.onFailed(Integer.toString(code));
                }
            }
        },headerparams);
    }

}
