/*
 * Sends point-related POST requests. Each method appends a service key to the point base URL and
 * calls sendPostRequest with a type tag and null headers. Every reply goes through parseDefault,
 * whatever its tag.
 */
package com.zalneno.smw.serveragent;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class PointAgent extends BaseAgent {

    /**
     * Only getPointBySiteid and productPoint use named tags. The other two methods pass 0, which
     * makes no difference to parsing here.
     */
    private static final int GET_POINT_BY_SITE = 1;
    private static final int PRODUCT_POINT_REQUEST = 2;




    public PointAgent() {

        this.mRestCreator = new PointRestCreator();

    }

    private class PointRestCreator extends RestCreator {

        protected PointRestCreator() {
            super();
        }


        @Override
        protected JSONObject parseResponseStr(String responseStr, int parseType) {
            // parseType is ignored, so all four requests are parsed the same way.
            return parseDefault(responseStr);
        }

    }



    /**
     * 根据网点ID，获取网点积分列表
     * @param parameters 包含接口c_service 与参数   必选
     * @param cb
     */
    public void getPointBySiteid(HashMap<String, Object> parameters, AgentCallback cb) {
        String server_info_key = "CW0101";//根据网点ID，获取网点积分列表
        String url = ServerConfig.getPointUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, GET_POINT_BY_SITE, null);
    }



    /**
     * 积分报送
     * @param parameters 包含C_service m_report参数
     * @param cb
     */
    public void productPoint(HashMap<String, Object> parameters, AgentCallback cb) {
        String server_info_key = "CW0103";//积分报送接口
        String url = ServerConfig.getPointUrl() + server_info_key;
        // parameters is passed through unchanged; nothing here checks its contents before sending.
        sendPostRequest(url, parameters, cb, PRODUCT_POINT_REQUEST, null);
    }




    /**
     * 获取城市积分列表
     * @param parameters 包含C_service 参数
     * @param cb
     */
    public void getCityPointsList(HashMap<String, Object> parameters, AgentCallback cb) {
        String server_info_key = "CW0102";//获取城市积分列表
        String url = ServerConfig.getPointUrl() + server_info_key;
        sendPostRequest(url, parameters, cb, 0, null);
    }



    /**
     * 积分详情
     * @param parameters 包含C_service 参数
     * @param cb
     */
    public void getPointDetail(HashMap<String, Object> parameters, AgentCallback cb) {
        String server_info_key = "CW0104";//获取积分详情
        String url = ServerConfig.getPointUrl() + server_info_key;
        sendPostRequest(url, parameters , cb, 0, null);
    }


}
