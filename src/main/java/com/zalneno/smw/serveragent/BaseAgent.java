/*
 * Builds JSON HTTP requests for subclasses, sends them through the shared CTHttpClient or
 * CTHttpDownloader, and turns each reply into a status code plus an optional JSONObject handed to
 * a callback. A subclass supplies a RestCreator in mRestCreator, which builds the signed header
 * map and parses successful bodies according to a dealType. sendGetRequest, sendPostRequest and
 * sendDeleteRequest all go through sendHttpRequest, which wraps header and body into one message
 * string. Non-OK replies are mapped by parseError. Every status given to an AgentCallback, and
 * every download completion, is checked for CODE_INVALID_DEVICE_ID, which notifies every listener
 * in the static sInvalidTokenListeners list.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;
import android.util.Base64;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.Constants;
import com.zalneno.smw.utils.DataUtil;
import com.zalneno.smw.utils.LogUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent基类
 *
 */
public abstract class BaseAgent {

    /**
     * Log tag shared by the outer class and the inner RestCreator.
     */
    public static final String TAG = "BaseAgent";
    /**
     * Must be assigned by the subclass before any request; sendHttpRequest reports
     * CODE_AGENT_ERROR while it is null, and the response callback uses it to parse successful
     * bodies.
     */
    protected RestCreator mRestCreator;

    protected BaseAgent() {
    }

    /**
     * Maps a non-OK transport status to an agent status: 404, 503 and 403 get fixed codes,
     * CODE_NETWORK_ERROR passes through, and anything else takes errCode from a JSON body.
     * Example: status 500 with body {"errCode":1001,"errMsg":"x"} returns 1001; an empty or
     * non-JSON body returns CODE_AGENT_ERROR.
     */
    protected int parseError(int status, String responseStr) {
        int aStatus = ServerAgentStatus.CODE_AGENT_ERROR;
        if (404 == status) {
            aStatus = ServerAgentStatus.CODE_REQUEST_ERROR;
        } else if (503 == status) {
            aStatus = ServerAgentStatus.CODE_SERVER_ERROR;
        } else if (403 == status) {
            aStatus = ServerAgentStatus.CODE_INVALID_DEVICE_ID;
        } else if (ServerAgentStatus.CODE_NETWORK_ERROR == status) {
            aStatus = status;
        } else if (responseStr != null && !"".equals(responseStr)) {
            try {
                JSONObject error = new JSONObject(responseStr);
                int errorCode = error.getInt("errCode");
                // The message is read only to require it: if errMsg is missing, getString throws
                // before aStatus is assigned, so the result stays CODE_AGENT_ERROR.
                error.getString("errMsg");
                aStatus = errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return aStatus;
    }

    /**
     * Sends params as a plain Gson-serialized POST body, without the signed header envelope that
     * sendHttpRequest builds.
     */
    public void sendDownloadFileRequest(String url, HashMap<String, Object> params,
                                        DownloadCallback cb, final int dealType) {

        // With no callback nothing is sent and no error is reported anywhere.
        if (cb == null) {
            return;
        }

        CTHttpDownloader paHttpDownloader = CTHttpDownloader.getInstance();
        // url must be non-null; an empty url completes at once with CODE_AGENT_ERROR and a null
        // file name, without contacting the downloader.
        if (url.isEmpty()) {
            LogUtil.logE(TAG, "Agent error: request parameter is invalid.");
            cb.onDownloadCompleted(ServerAgentStatus.CODE_AGENT_ERROR, null);
        } else {
            Gson gson = new Gson();

            String requeStr = gson.toJson(params);

            CTHttpDownloader.DownloadResponseCallback dlResponseCallback = createDownloadResponseCallback(cb);
            paHttpDownloader.excutePostToDownLoad(url, requeStr, dlResponseCallback);
        }

    }

    /**
     * GET variant with no body and no empty-url check; the url goes straight to the downloader.
     */
    public void sendDownloadGetRequest(String url, DownloadCallback cb) {
        if (cb == null) {
            return;
        }

        CTHttpDownloader paHttpDownloader = CTHttpDownloader.getInstance();

        CTHttpDownloader.DownloadResponseCallback dlResponseCallback = createDownloadResponseCallback(cb);
        paHttpDownloader.excuteGetToDownLoad(url, dlResponseCallback);
    }

    /**
     * Adapts the downloader's callback to DownloadCallback, passing progress and retries through
     * and holding the file name from the headers until completion.
     */
    private CTHttpDownloader.DownloadResponseCallback createDownloadResponseCallback(final DownloadCallback cb) {
        CTHttpDownloader.DownloadResponseCallback downloadResponseCallback = new CTHttpDownloader.DownloadResponseCallback() {

            // Per-request state written by onResponse and read by onDownloadCompleted; stays null
            // unless a Content-Disposition header holds at least two double quotes.
            String fileName = null;

            @Override
            public void onDownloadProgressUpdated(byte[] data, int dataLength, long fileLength) {
                cb.onDownloadProgressUpdated(data, dataLength, fileLength);
            }

            @Override
            public void onResponse(Header[] headers) {
                // headers must be non-null. The name match is case-sensitive, and a later matching
                // header overwrites a file name taken from an earlier one.
                int length = headers.length;
                for (int i = 0; i < length; i++) {
                    if ("Content-Disposition".equals(headers[i].getName())) {
                        String content = headers[i].getValue();
                        // Takes the text between the first and last double quote, e.g. attachment;
                        // filename="report.pdf" gives report.pdf; with one quote, start equals end
                        // and nothing is taken.
                        int nameStartIndex = content.indexOf("\"");
                        int nameEndIndex = content.lastIndexOf("\"");
                        if (nameEndIndex > nameStartIndex) {
                            fileName = content.substring(nameStartIndex + 1, nameEndIndex);
                        }
                    }
                }
            }

            @Override
            public void onDownloadCompleted(int status) {
                // The caller sees the status before any invalid-token listeners run.
                cb.onDownloadCompleted(status, fileName);
                checkInvalidToken(status);
            }

            @Override
            public void onRetry() {
                cb.onRetry();
            }
        };
        return downloadResponseCallback;
    }

    /**
     * DELETE wrapper; passes no header params, so the request is signed with the AppConfig
     * defaults.
     */
    protected void sendDeleteRequest(String url, HashMap<String, Object> params,
                                     AgentCallback cb, final int dealType) {
        sendHttpRequest(url, params, HttpMethod.DELETE, cb, dealType, null);
    }

    /**
     * Only the POST wrapper forwards headparams, so only POST requests can override app key, app
     * id, access ticket or version.
     */
    protected void sendPostRequest(String url, HashMap<String, Object> params,
                                   AgentCallback cb, final int dealType, ContentValues headparams) {
        sendHttpRequest(url, params, HttpMethod.POST, cb, dealType, headparams);
    }

    /**
     * GET wrapper; like DELETE it always uses the default signing values.
     */
    protected void sendGetRequest(String url, HashMap<String, Object> params,
                                  AgentCallback cb, final int dealType) {
        sendHttpRequest(url, params, HttpMethod.GET, cb, dealType, null);
    }

    /**
     * Serializes the body, asks mRestCreator for a header map signed over that exact string, wraps
     * both in the Constants envelope, and sends it with the chosen method; the result reaches cb
     * through callAgentCallback.
     */
    private void sendHttpRequest(String url, HashMap<String, Object> bodyparams, HttpMethod httpMethod,
                                 final AgentCallback cb, final int dealType, ContentValues headparams) {
        CTHttpClient httpClient = CTHttpClient.getInstance();
        // Checked first so that a missing client or creator still reaches the callback as
        // CODE_AGENT_ERROR instead of failing later.
        if (httpClient == null || mRestCreator == null) {
            LogUtil.logE(TAG, "Agent error.");
            callAgentCallback(cb, ServerAgentStatus.CODE_AGENT_ERROR, null);
            return;
        }

        if (url.isEmpty()) {
            LogUtil.logE(TAG, "Agent error: request parameter is invalid.");
            callAgentCallback(cb, ServerAgentStatus.CODE_AGENT_ERROR, null);
        } else {
            Gson gson = new Gson();
            // A null body becomes "{}", so signing and the message always work on JSON text.
            String requeStr = "{}";
            if (bodyparams != null) {
                requeStr = gson.toJson(bodyparams);
            }

            // The header is built from the same requeStr placed in the body, so the signature
            // covers exactly what is sent.
            HashMap<String, String> header = mRestCreator.createHttpHeaderStr(requeStr, headparams);
            StringBuffer message = new StringBuffer();
            // The envelope is POST_HEAD, header JSON, POST_BODY, body JSON, POST_END, and it is
            // used for GET and DELETE as well as POST.
            message.append(Constants.POST_HEAD).append(gson.toJson(header)).append(Constants.POST_BODY).
                    append(requeStr).append(Constants.POST_END);
            String jsonMessage = message.toString();
            Log.d(TAG, "Request URL: " + url);

            CTHttpClient.ResponseCallback responseCallback = new CTHttpClient.ResponseCallback() {
                @Override
                public void onResponse(int status, String responseStr) {

                    if (responseStr != null) {
                        Log.d(TAG, "Response: " + responseStr);
                    }

                    JSONObject object = null;
                    // An OK status with an empty body reaches the callback as OK with a null
                    // object, so callers must handle null on success too.
                    if (status == ServerAgentStatus.CODE_OK) {
                        if (responseStr != null && !"".equals(responseStr)) {
                            object = mRestCreator.parseResponseStr(responseStr, dealType);
                        }
                    } else {
                        // The status is replaced by the mapped code before the callback and the
                        // token check see it; e.g. HTTP 403 becomes CODE_INVALID_DEVICE_ID and
                        // notifies the listeners.
                        status = parseError(status, responseStr);
                    }
                    callAgentCallback(cb, status, object);
                }
            };

            if (HttpMethod.DELETE == httpMethod) {
                httpClient.executeDeleteRequest(url, jsonMessage, responseCallback);
            } else if (HttpMethod.POST == httpMethod) {
                httpClient.executePostRequest(url, jsonMessage, responseCallback);
            } else if (HttpMethod.GET == httpMethod) {
                httpClient.executeGetRequest(url, jsonMessage, responseCallback);
            } else {
                LogUtil.logE(TAG, "Unsupported HTTP method: " + httpMethod);
            }
        }
    }

    /**
     * Returns a new object {key: array} built from a comma-separated string value; a missing key
     * gives an empty array and null contentValues gives null. Example: "1,2,x" with dtInt gives
     * {key:[1,2]}, with x logged and dropped. mRestCreator must be set when the key is present.
     */
    protected JSONObject setJsonArrayRequestField(ContentValues contentValues, String key,
                                                  DataType dataType) throws JSONException {
        if (contentValues == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        if (contentValues.containsKey(key)) {
            String strArrayValue = contentValues.getAsString(key);

            jsonArray = mRestCreator.convertToJsonArray(strArrayValue, dataType);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, jsonArray);

        return jsonObject;
    }

    /**
     * Copies one entry into jsonObject after checking its type; isRequired decides whether a null
     * container, missing key or null value throws RequestInvalidException or just returns with
     * jsonObject unchanged.
     */
    protected void setJSONRequestField(ContentValues contentValues, String key, JSONObject jsonObject,
                                       boolean isRequired, DataType dataType) throws RequestInvalidException, JSONException {

        final String exceptionMsg = "RequestInvalidException Invalid parameters:" + key;

        if (contentValues == null || jsonObject == null) {
            if (isRequired) {
                throw new RequestInvalidException(exceptionMsg);
            } else {
                return;
            }
        }

        if (contentValues.containsKey(key)) {
            Object objectValue = contentValues.get(key);

            if (objectValue == null) {
                if (isRequired) {
                    throw new RequestInvalidException(exceptionMsg);
                } else {
                    return;
                }
            }

            try {
                switch (dataType) {
                    case dtInt:
                        // The casts need the exact boxed type stored in ContentValues: an Integer
                        // stored for a dtLong field raises ClassCastException, which becomes
                        // RequestInvalidException.
                        int intValue = (Integer) objectValue;
                        jsonObject.put(key, intValue);
                        break;
                    case dtLong:
                        long longValue = (Long) objectValue;
                        jsonObject.put(key, longValue);
                        break;
                    case dtBoolean:
                        boolean boolenValue = (Boolean) objectValue;
                        jsonObject.put(key, boolenValue);
                        break;
                    case dtDouble:
                        double doubleValue = (Double) objectValue;
                        jsonObject.put(key, doubleValue);
                        break;
                    case dtString:
                        // Any stored type is accepted here through toString, e.g. Integer 7
                        // becomes "7".
                        jsonObject.put(key, objectValue.toString());
                        break;
                    case dtObject:
                        // The raw value is stored as-is, with no type check.
                        jsonObject.put(key, objectValue);
                        break;
                    default:
                        break;
                }
            } catch (ClassCastException e) {
                throw new RequestInvalidException(exceptionMsg);
            }
        } else if (isRequired) {
            LogUtil.logE(TAG, "Error,the requested field is empty:" + key);
            throw new RequestInvalidException(exceptionMsg);
        }
    }

    /**
     * A null callback is allowed; the invalid-token check runs whether or not anyone receives the
     * result.
     */
    private void callAgentCallback(AgentCallback cb, int status, JSONObject object) {
        if (cb != null) {
            cb.onObjectReceived(status, object);
        }

        checkInvalidToken(status);
    }

    /**
     * Only CODE_INVALID_DEVICE_ID triggers notification; listeners run on the thread that
     * delivered the response, while it holds the list's lock.
     */
    private void checkInvalidToken(int status) {
        if (ServerAgentStatus.CODE_INVALID_DEVICE_ID == status) {
            synchronized (sInvalidTokenListeners) {
                for (InvalidTokenListener listener : sInvalidTokenListeners) {
                    if (listener != null) {
                        listener.onInvalidToken();
                    }
                }
            }
        }
    }

    protected enum HttpMethod {GET, POST, DELETE}

    /**
     * Chooses the conversion in both setJSONRequestField and convertToJsonArray;
     * convertToJsonArray has no dtObject case, so every item is skipped for it.
     */
    protected enum DataType {dtInt, dtLong, dtDouble, dtBoolean, dtString, dtObject}

    public interface InvalidTokenListener {
        void onInvalidToken();
    }

    /**
     * Static, so one list is shared by every agent instance; register and unregister synchronize
     * on the list itself.
     */
    public static ArrayList<InvalidTokenListener> sInvalidTokenListeners = new ArrayList<InvalidTokenListener>();

    /**
     * Null listeners are ignored, and a listener already in the list (by equals) is not added
     * again, so each is notified once.
     */
    public static void registerInvalidTokenListener(InvalidTokenListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (sInvalidTokenListeners) {
            if (!sInvalidTokenListeners.contains(listener)) {
                sInvalidTokenListeners.add(listener);
            }
        }
    }

    /**
     * Ignores null; removal matches by equals.
     */
    public static void unRegisterInvalidTokenListener(InvalidTokenListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (sInvalidTokenListeners) {
            if (sInvalidTokenListeners.contains(listener)) {
                sInvalidTokenListeners.remove(listener);
            }
        }
    }

    /**
     * response is null on every error status and on successful replies with empty bodies;
     * otherwise it is whatever parseResponseStr returned for the dealType.
     */
    public interface AgentCallback {
        void onObjectReceived(int status, JSONObject response);
    }

    /**
     * fileName in onDownloadCompleted may be null when the server sent no usable
     * Content-Disposition header.
     */
    public interface DownloadCallback {
        void onDownloadProgressUpdated(byte[] data, int size, long fileLength);

        void onDownloadCompleted(int status, String fileName);

        void onRetry();
    }


    /**
     * Separator used by convertToJsonArray to split list values.
     */
    public static final String SPLITCHAR = ",";

    /**
     * REST 请求创建/响应分析基类
     *
     */
    protected abstract class RestCreator {
        protected static final String URL = "url";
        protected static final String REQEST_STR = "requestStr";

        /**
         * Base64.DEFAULT breaks output into 76-character lines and ends it with a newline; null
         * input gives null.
         */
        protected String encodeBase64(byte[] data) {
            if (data == null) {
                return null;
            }
            return Base64.encodeToString(data, Base64.DEFAULT);
        }

        /**
         * Reads the whole file into memory in 1024-byte chunks; a null path returns null, and a
         * missing or unreadable file throws IOException after the streams are closed.
         */
        protected byte[] readFileToByteArray(String filePath) throws IOException {
            if (filePath == null) {
                LogUtil.logD(TAG, "File path error.");
                return null;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream fis = null;
            try {
                File file = new File(filePath);
                fis = new FileInputStream(file);
                byte[] buf = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = fis.read(buf)) != -1) {
                    bos.write(buf, 0, bytesRead);
                }
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        LogUtil.logD(TAG, "Close file stream failed: " + e.toString());
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        LogUtil.logD(TAG, "Close file stream failed: " + e.toString());
                    }
                }
            }

            // Closing a ByteArrayOutputStream has no effect, so its bytes are still available
            // here.
            return bos.toByteArray();
        }

        /**
         * Subclasses parse a successful body according to the dealType the request was sent with.
         */
        protected abstract JSONObject parseResponseStr(String responseStr, int dealType);

        /**
         * Returns null when the text is not a JSON object, e.g. for an array such as [1].
         */
        protected JSONObject parseDefault(String responseStr) {
            JSONObject object = null;
            try {
                object = new JSONObject(responseStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object;
        }

        /**
         * Values are split on commas without trimming, so with dtInt "1, 2" keeps 1 and drops "
         * 2". Trailing empty items vanish in split: "1,2," gives two items. dtBoolean never fails:
         * anything but "true", ignoring case, becomes false. An empty string gives [""] for
         * dtString but [] for numbers.
         */
        protected JSONArray convertToJsonArray(String strJsonArray, DataType dataType) {
            JSONArray jsonArray = new JSONArray();
            if (strJsonArray != null) {
                String[] strItems = strJsonArray.split(SPLITCHAR);
                for (int i = 0; i < strItems.length; i++) {
                    String strItem = strItems[i];
                    try {
                        switch (dataType) {
                            case dtInt:
                                int intItem = Integer.parseInt(strItem);
                                jsonArray.put(intItem);
                                break;
                            case dtLong:
                                Long longItem = Long.parseLong(strItem);
                                jsonArray.put(longItem);
                                break;
                            case dtBoolean:
                                boolean booleanItem = Boolean.parseBoolean(strItem);
                                jsonArray.put(booleanItem);
                                break;
                            case dtDouble:
                                Double doubleItem = Double.parseDouble(strItem);
                                jsonArray.put(doubleItem);
                                break;
                            case dtString:
                                jsonArray.put(strItem);
                                break;
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {
                        LogUtil.logD(TAG, "Ignore the invalid item when convertToJsonArray" + e.toString());
                    }
                }
            }
            return jsonArray;
        }

        /**
         * Builds the header map: sign, appid and version always come from defaults or headparams,
         * accessTicket only when supplied. If signing throws, the sign entry is left out and the
         * header is still returned.
         */
        protected HashMap<String, String> createHttpHeaderStr(String requeStr, ContentValues headparams) {
            HashMap<String, String> header = new HashMap<String, String>();
            String appkey = AppConfig.appkey;
            String appid = AppConfig.APP_ID;
            // The key and id are overridden only together, so the pair used for signing always
            // comes from one source.
            if (headparams != null && headparams.getAsString("HTTP_APP_KEY") != null && headparams.getAsString("HTTP_APP_ID") != null) {
                appkey = headparams.getAsString("HTTP_APP_KEY");
                appid = headparams.getAsString("HTTP_APP_ID");
            }
            try {
                // The signature covers the app id, the exact request body and the app key.
                String sign = DataUtil.signRequest(appid, requeStr, appkey);
                header.put("sign", sign);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Default protocol version unless headparams supplies a version value.
            String version = "2.0";

            header.put("appid", appid);
            if (headparams != null) {
                String accessTicket = headparams.getAsString("current_access_ticket");
                if (accessTicket != null) {
                    header.put("accessTicket", headparams.getAsString("current_access_ticket"));

                }
                if (headparams.getAsString("version") != null) {
                    version = headparams.getAsString("version");
                }
            }
            header.put("version", version);
            return header;
        }
    }

    /**
     * 公共测试请求
     *
     * @throws Exception
     */
    public void sendHttpRequestTest(String userId, String cityCode) throws Exception {
        // Fixed endpoint that this method always posts to.
        String url = "http://localhost:8080/pushserver/service/CW0109";
        HttpMethod httpMethod = HttpMethod.POST;
        // createTime and commentTime each format their own new Date(), so they can differ
        // slightly.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> body = new HashMap<String, Object>();
        JSONObject jsObj = new JSONObject();
        jsObj.put("title", "通知");
        jsObj.put("msg", "通知02");
        jsObj.put("createTime", sdf.format(new Date()));
        jsObj.put("msgType", "1");
        jsObj.put("msgSender", "通知02");
        jsObj.put("senderId", "8");
        jsObj.put("isTaskbar", "3");
        jsObj.put("cityCode", cityCode);
        jsObj.put("userId", userId);
        jsObj.put("url", "");
        jsObj.put("icon", "/system/default/116c2155b3f8aa5e1e8fd2448bd6537a.jpg");

        // 模版扩展字段
        JSONObject obligate = new JSONObject();
        obligate.put("articleId", "52");
        obligate.put("commentTime", sdf.format(new Date()));
        obligate.put("parentcontent", "我的评论");
        obligate.put("content", "评论我的评论");

        jsObj.put("obligate", obligate);

        // The notification object is nested under ContentBody, and the whole map is serialized by
        // Gson below.
        body.put("ContentBody", jsObj);

        Gson gson = new Gson();
        String requeStr = gson.toJson(body);
        // Signed with the AppConfig defaults, since no header params are passed.
        HashMap<String, String> header = mRestCreator.createHttpHeaderStr(requeStr, null);

        CTHttpClient httpClient = CTHttpClient.getInstance();
        if (httpClient == null || mRestCreator == null) {
            LogUtil.logE(TAG, "Agent error.");
            return;
        }

        if (url.isEmpty()) {
            LogUtil.logE(TAG, "Agent error: request parameter is invalid.");
        } else {
            StringBuffer message = new StringBuffer();
            message.append(Constants.POST_HEAD).append(gson.toJson(header)).append(Constants.POST_BODY).
                    append(requeStr).append(Constants.POST_END);
            String jsonMessage = message.toString();

            CTHttpClient.ResponseCallback responseCallback = new CTHttpClient.ResponseCallback() {
                @Override
                public void onResponse(int status, String responseStr) {
                    // Mirrors sendHttpRequest's handling, but the parsed object and mapped status
                    // are thrown away: there is no callback and no invalid-token check.
                    if (status == ServerAgentStatus.CODE_OK) {
                        if (responseStr != null && !"".equals(responseStr)) {
                            mRestCreator.parseDefault(responseStr);
                        }
                    } else {
                        parseError(status, responseStr);
                    }
                }
            };

            if (HttpMethod.DELETE == httpMethod) {
                httpClient.executeDeleteRequest(url, jsonMessage, responseCallback);
            } else if (HttpMethod.POST == httpMethod) {
                httpClient.executePostRequest(url, jsonMessage, responseCallback);
            } else if (HttpMethod.GET == httpMethod) {
                httpClient.executeGetRequest(url, jsonMessage, responseCallback);
            } else {
                LogUtil.logE(TAG, "Unsupported HTTP method: " + httpMethod);
            }
        }
    }
}
