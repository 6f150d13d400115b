/*
 * Sends a synchronous JSON POST built from a head string and a body string, and returns the
 * response body as UTF-8 text. The head is extended with appid, a signature over the raw body and
 * a version, then framed with the Constants markers. Building failures become PROTOCOL_EXCEPTION,
 * a non-200 reply becomes NETWORK_ERROR, and socket timeouts and other I/O errors get their own
 * codes. The call blocks the calling thread for up to the connect and read timeouts.
 */
package com.zalneno.smw.update;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.Constants;
import com.zalneno.smw.utils.DataUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 版本检查等简单接口的同步 POST 请求
 */
public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * 以 {"head":头部,"body":内容} 报文 POST 到 baseUrl + code，返回响应内容。
     * 头部补上与 BaseAgent 相同的 appid、sign、version。
     */
    public static String doPost(String baseUrl, String code, String headJson, String bodyJson)
            throws MyHttpException {
        String message;
        try {
            JSONObject head = new JSONObject(headJson);
            head.put("appid", AppConfig.APP_ID);
            // The signature covers bodyJson exactly as passed, and the same string is concatenated
            // verbatim into the message below, so the server can recompute it byte for byte.
            head.put("sign", DataUtil.signRequest(AppConfig.APP_ID, bodyJson, AppConfig.appkey));
            head.put("version", "2.0");
            message = Constants.POST_HEAD + head.toString() + Constants.POST_BODY + bodyJson + Constants.POST_END;
        } catch (Exception e) {
            // Reached when headJson is not a valid JSON object, or when signRequest throws.
            throw new MyHttpException(MyHttpException.PROTOCOL_EXCEPTION);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(baseUrl + code).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // Encoded as UTF-8 to match the charset declared in the Content-Type header above.
            out.write(message.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new MyHttpException(MyHttpException.NETWORK_ERROR);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response headers declare.
            return bos.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            throw new MyHttpException(MyHttpException.TIME_OUT);
        } catch (IOException e) {
            throw new MyHttpException(MyHttpException.IO_EXCEPTION);
        } finally {
            // conn is still null only when building the URL or opening the connection failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
