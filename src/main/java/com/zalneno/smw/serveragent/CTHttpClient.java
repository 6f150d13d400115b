/*
 * Runs POST, GET and DELETE requests on the network pool inherited from CTHttpBase and reports
 * each outcome to a ResponseCallback as a status code and body text. Each request is wrapped in an
 * HttpRequestRunnable. The runnable enters a shared running list when it starts and leaves it when
 * it ends, so abortAllRequests can reach the requests in flight. Connection errors become
 * ServerAgentStatus.CODE_NETWORK_ERROR. A single instance is handed out by getInstance.
 */
package com.zalneno.smw.serveragent;

import com.zalneno.smw.utils.LogUtil;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 接口请求客户端：请求在网络线程池中执行，结果通过 ResponseCallback 返回
 */
public class CTHttpClient extends CTHttpBase {

    private static final String TAG = "CTHttpClient";

    private static CTHttpClient sInstance;

    /**
     * Holds only runnables whose run has begun and not yet reached its finally block. Every access
     * synchronizes on the list itself.
     */
    private ArrayList<HttpRequestRunnable> runningRequestList;

    public interface ResponseCallback {
        /**
         * @param status HTTP 状态码，连接失败时为 ServerAgentStatus.CODE_NETWORK_ERROR
         * @param responseStr 响应内容，没有时为 null
         */
        public void onResponse(int status, String responseStr);
    }

    /**
     * Carries one request and its callback. The callback is invoked from run, so it runs on
     * whatever thread mTaskPool uses.
     */
    class HttpRequestRunnable implements Runnable {

        private HttpRequestBase mRequest;
        private ResponseCallback mCb;

        public HttpRequestRunnable(HttpRequestBase request, ResponseCallback cb) {
            this.mRequest = request;
            this.mCb = cb;
        }

        public void abortRequest() {
            LogUtil.logD(TAG, "abort request");
            mRequest.abort();
        }

        @Override
        public void run() {
            int status;
            String responseStr = null;
            // Registration happens when run starts, not when the task is submitted. A task still
            // queued in the pool is therefore not reached by abortAllRequests and runs later.
            addRequest(this);
            try {
                HttpResponse response = mHttpClient.execute(mRequest);
                status = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // With no entity, responseStr stays null, so callbacks can get a real status
                    // with a null body.
                    responseStr = EntityUtils.toString(entity, "UTF-8");
                }
            } catch (IOException e) {
                LogUtil.logE(TAG, "IOException---" + e.toString());
                // Any IOException replaces the status and leaves responseStr null.
                status = ServerAgentStatus.CODE_NETWORK_ERROR;
            } finally {
                // Runs on success and failure alike, and before the callback. The callback
                // therefore never sees its own request still listed.
                mRequest.releaseConnection();
                removeRequest(this);
            }
            // A null callback makes the request fire-and-forget.
            if (mCb != null) {
                mCb.onResponse(status, responseStr);
            }
        }
    }

    protected CTHttpClient() {
        runningRequestList = new ArrayList<HttpRequestRunnable>();
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public synchronized static CTHttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new CTHttpClient();
        }
        return sInstance;
    }

    private void addRequest(HttpRequestRunnable request) {
        synchronized (runningRequestList) {
            // The contains check keeps a runnable listed at most once.
            if (!runningRequestList.contains(request)) {
                runningRequestList.add(request);
            }
        }
    }

    private void removeRequest(HttpRequestRunnable request) {
        synchronized (runningRequestList) {
            runningRequestList.remove(request);
        }
    }

    /** 中止所有进行中的请求 */
    public void abortAllRequests() {
        synchronized (runningRequestList) {
            // Aborts every listed request, then clears the list. Each runnable's own removeRequest
            // later finds nothing to remove, which is harmless.
            for (int i = runningRequestList.size() - 1; i >= 0; i--) {
                runningRequestList.get(i).abortRequest();
            }
            runningRequestList.clear();
        }
    }

    public Future<?> executePostRequest(String url, String jsonMessage, ResponseCallback cb) {
        // Body building is delegated to createHttpPost from the base class.
        return executeRequest(createHttpPost(url, jsonMessage), cb);
    }

    public Future<?> executeGetRequest(String url, String jsonMessage, ResponseCallback cb) {
        // A GET that can carry a body: the entity-enclosing base class reports GET as its method,
        // which plain HttpGet cannot do. A null jsonMessage sends no body.
        HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return HttpGet.METHOD_NAME;
            }
        };
        // URI.create throws IllegalArgumentException on a malformed url, before anything is
        // submitted.
        request.setURI(URI.create(url));
        if (jsonMessage != null) {
            request.setEntity(new StringEntity(jsonMessage, ContentType.APPLICATION_JSON));
        }
        return executeRequest(request, cb);
    }

    public Future<?> executeDeleteRequest(String url, String jsonMessage, ResponseCallback cb) {
        HttpDeleteWithEntity request = new HttpDeleteWithEntity(url);
        // Same rule as GET: no body when jsonMessage is null.
        if (jsonMessage != null) {
            request.setEntity(new StringEntity(jsonMessage, ContentType.APPLICATION_JSON));
        }
        return executeRequest(request, cb);
    }

    private Future<?> executeRequest(HttpRequestBase request, ResponseCallback cb) {
        // Returns the pool's Future for the wrapped runnable.
        return mTaskPool.executeNetWorkTask(new HttpRequestRunnable(request, cb));
    }
}
