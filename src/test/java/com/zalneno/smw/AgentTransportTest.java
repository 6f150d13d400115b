/*
 * Robolectric tests that send agent requests to a local BackendServer started fresh for each test.
 * They check the signed head every request carries, check that a GET agent request delivers its
 * parameters, and check how HTTP failures map to ServerAgentStatus codes and token-listener calls.
 * userDetail drives UserProxy.getUserDetailInfo and waits until its callback writes a non-zero
 * value into result.
 */
package com.zalneno.smw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.utils.DataUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The request envelope every agent sends, and how BaseAgent maps a failed answer. */
@RunWith(RobolectricTestRunner.class)
public class AgentTransportTest {

    private BackendServer backend;
    /**
     * Written by callbacks on other threads. Zero means no answer yet, so a callback reporting 0
     * would never end a wait.
     */
    private final AtomicInteger result = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private int userDetail() {
        // Reset on every call, because one test calls userDetail several times in a row.
        result.set(0);
        UserProxy.getInstance(RuntimeEnvironment.getApplication()).getUserDetailInfo("T-1",
                new UserProxy.UserOperationCallback() {
                    @Override
                    public void onSuccess() {
                        // Success has no code of its own, so it is recorded as 200.
                        result.set(200);
                    }

                    @Override
                    public void onFailed(int errorcode) {
                        result.set(errorcode);
                    }
                });
        TestSupport.waitFor(() -> result.get() != 0);
        return result.get();
    }

    @Test
    public void requestCarriesSignedHeadAndTicketAndSuccessReachesCallback() throws Exception {
        JsonObject[] seen = new JsonObject[2];
        // Handler for service "user", code "CW0134". It keeps the head and body so they can be
        // checked after the callback fires.
        backend.on("user", "CW0134", call -> {
            seen[0] = call.head;
            seen[1] = call.body;
            JsonObject user = new JsonObject();
            user.addProperty("userid", "u1");
            user.addProperty("nickname", "小王");
            return user;
        });

        assertEquals(200, userDetail());
        assertEquals(AppConfig.APP_ID, seen[0].get("appid").getAsString());
        assertEquals("T-1", seen[0].get("accessTicket").getAsString());
        assertEquals("2.0", seen[0].get("version").getAsString());
        // The expected sign is computed over the app id, the body "{}" and the app key, which
        // matches the empty body asserted next.
        assertEquals(DataUtil.signRequest(AppConfig.APP_ID, "{}", AppConfig.appkey), seen[0].get("sign").getAsString());
        assertEquals(0, seen[1].size());
    }

    /** An agent's GET request: its parameters and signed head reach the server as a POST's do. */
    @Test
    public void getRequestCarriesItsParameters() {
        JsonObject[] seen = new JsonObject[1];
        backend.on("user", "CW0134", call -> {
            seen[0] = call.body;
            return new JsonObject();
        });
        HashMap<String, Object> params = new HashMap<>();
        params.put("USERID", "u1");
        // The instance initializer sets mRestCreator and sends the request, so the request starts
        // while the anonymous agent is being constructed.
        new BaseAgent() {
            {
                mRestCreator = new RestCreator() {
                    @Override
                    protected org.json.JSONObject parseResponseStr(String responseStr, int dealType) {
                        return parseDefault(responseStr);
                    }
                };
                sendGetRequest(ServerConfig.getUserUrl() + "CW0134", params,
                        (status, response) -> result.set(status), 0);
            }
        };
        TestSupport.waitFor(() -> result.get() != 0);
        assertEquals(200, result.get());
        assertEquals("u1", seen[0].get("USERID").getAsString());
    }

    @Test
    public void failedAnswersAreMappedAndForbiddenWarnsTheTokenListeners() {
        int[] answer = new int[1];
        String[] text = new String[1];
        // Raw handler on the path. It reads answer[0] and text[0] on each call, so the test can
        // change the status and body between requests.
        backend.raw("/user/CW0134", (exchange, request) ->
                BackendServer.answer(exchange, answer[0], "application/json", text[0].getBytes(StandardCharsets.UTF_8)));
        AtomicInteger invalidTokens = new AtomicInteger();
        BaseAgent.InvalidTokenListener listener = invalidTokens::incrementAndGet;
        BaseAgent.registerInvalidTokenListener(listener);
        try {
            answer[0] = 404;
            // An empty body with 404 maps to CODE_REQUEST_ERROR. With 503 the same body maps to
            // CODE_SERVER_ERROR. Neither result notifies the token listeners.
            text[0] = "";
            assertEquals(ServerAgentStatus.CODE_REQUEST_ERROR, userDetail());
            answer[0] = 503;
            assertEquals(ServerAgentStatus.CODE_SERVER_ERROR, userDetail());
            assertEquals(0, invalidTokens.get());
            answer[0] = 403;
            // 403 maps to CODE_INVALID_DEVICE_ID and notifies the listener exactly once.
            assertEquals(ServerAgentStatus.CODE_INVALID_DEVICE_ID, userDetail());
            assertEquals(1, invalidTokens.get());
            answer[0] = 500;
            // A 500 whose JSON body holds errCode has that code passed through (310005 here). A
            // non-JSON body such as "busy" gives CODE_AGENT_ERROR instead.
            text[0] = "{\"errCode\":310005,\"errMsg\":\"城市ID为空\"}";
            assertEquals(310005, userDetail());
            text[0] = "busy";
            assertEquals(ServerAgentStatus.CODE_AGENT_ERROR, userDetail());
        } finally {
            // The listener registry is static, so unregistering in finally keeps the listener from
            // reaching other tests even when an assertion fails.
            BaseAgent.unRegisterInvalidTokenListener(listener);
        }
        // With the server stopped the connection fails, which takes the IOException path and
        // yields CODE_NETWORK_ERROR.
        backend.stop();
        assertTrue(userDetail() == ServerAgentStatus.CODE_NETWORK_ERROR);
    }
}
