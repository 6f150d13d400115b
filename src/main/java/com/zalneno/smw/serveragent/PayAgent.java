/*
 * Sends payment requests as POSTs. Each public method appends a fixed service key to a base URL
 * from ServerConfig. It then passes the parameters, the callback, a type tag and the header values
 * to sendPostRequest from BaseAgent. Replies are parsed by parseDefault whatever the tag.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 聚合支付
 */
public class PayAgent extends BaseAgent {

    /**
     * Type tags for sendPostRequest. The parser in this class ignores parseType, so the tags do
     * not change how replies are read.
     */
    private static final int GET_PAYMENT_TYPE_LIST = 1;
    private static final int GET_PAYMENT_REQUEST = 2;
    private static final int PARSE_PAYMENT_RESPONSE = 3;

    public PayAgent() {

        this.mRestCreator = new PayRestCreator();

    }

    private class PayRestCreator extends RestCreator {

        protected PayRestCreator() {
            super();
        }


        @Override
        protected JSONObject parseResponseStr(String responseStr, int parseType) {
            return parseDefault(responseStr);
        }

    }





    /**
     * 获取支付方式列表
     * @param parameters 包含接口c_service 与参数   必选
     * @param cb
     */
    public void getPaymentTypeList(HashMap<String, Object> parameters, ContentValues headparams, AgentCallback cb) {
        String server_info_key = "ZF0001";//获取支付方式列表
        // No separator is added, so the key follows the pay base URL directly.
        String url = ServerConfig.getPayUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, GET_PAYMENT_TYPE_LIST, headparams);
    }



    /**
     * 获取支付方式支付请求数据
     * @param parameters 包含接口c_service 与参数   必选
     * @param cb
     */
    public void getPaymentRequest(HashMap<String, Object> parameters, ContentValues headparams, AgentCallback cb) {
        String server_info_key = "ZF0002";//获取支付方式支付请求数据
        String url = ServerConfig.getPayUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, GET_PAYMENT_REQUEST, headparams);
    }


    /**
     * 前端返回支付结果
     * @param parameters 包含接口c_service 与参数   必选
     * @param cb
     */
    public void parsePaymentResponse(HashMap<String, Object> parameters, ContentValues headparams, AgentCallback cb) {
        String server_info_key = "ZF0003";//前端返回支付结果
        String url = ServerConfig.getPayUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, PARSE_PAYMENT_RESPONSE, headparams);
    }


    /**获取服务详细内容
     * @param parameters 包含接口c_service信息   必选
     * @param cb
     */
    public void getPayServiceDetailList(HashMap<String, Object> parameters, ContentValues headParams, AgentCallback cb) {

        String server_info_key = "CW0710";
        // Unlike the other methods, this one builds on the general server URL with a fixed path
        // and uses tag 0. It still passes the caller's header values on.
        String url = ServerConfig.getServerUrl() + "center_cardSocial2/service/" + server_info_key;
        sendPostRequest(url, parameters, cb, 0, headParams);
    }



}
