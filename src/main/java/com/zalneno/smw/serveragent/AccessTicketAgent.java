/*
 * Sends access-ticket verify and refresh requests as POSTs to the SSO base URL plus a fixed code,
 * tagging each with its own parse type. Both replies go through AccessTicketRestCreator, which
 * ignores that type and calls parseDefault, so the two replies are parsed the same way.
 */
package com.zalneno.smw.serveragent;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class AccessTicketAgent extends BaseAgent {
    private final static int VERTIFY_ACCESSTICKET = 0x01;
    private final static int REFRESH_ACCESSTICKET = 0x02;

    public AccessTicketAgent() {
        super();
        this.mRestCreator = new AccessTicketRestCreator();
    }

    public void vertifyAccessticket(HashMap<String, Object> paramsMap, AgentCallback cb) {
        String serverAddr = ServerConfig.getSSOUrl() + "CW6031";
        sendPostRequest(serverAddr, paramsMap, cb, VERTIFY_ACCESSTICKET, null);
    }

    public void refreshAccessticket(HashMap<String, Object> paramsMap, AgentCallback cb) {
        String serverAddr = ServerConfig.getSSOUrl()+ "CW6034";
        sendPostRequest(serverAddr, paramsMap, cb, REFRESH_ACCESSTICKET, null);

    }

    private class AccessTicketRestCreator extends RestCreator {

        protected AccessTicketRestCreator() {
            super();
        }

        @Override
        protected JSONObject parseResponseStr(String responseStr, int parseType) {
            return parseDefault(responseStr);
        }

    }
}
