package com.zalneno.smw.serveragent;

import com.zalneno.smw.utils.LogUtil;
import com.zalneno.smw.utils.ThreadsPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * HTTP 请求基类：共用的连接池客户端、工作线程池和请求创建
 */
public abstract class CTHttpBase {

    private static final String TAG = "CTHttpBase";

    /** 连接与读取超时（毫秒） */
    protected static final int TIMEOUT = 30 * 1000;

    protected HttpClient mHttpClient;

    protected ThreadsPool mTaskPool;

    private ArrayList<Future<?>> mTaskList = new ArrayList<Future<?>>();

    /**
     * Each instance builds its own connection pool and client.
     */
    protected CTHttpBase() {
        // 服务器地址（server_url）为 http
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        // Only the http scheme is registered, so this client cannot execute https URLs.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
        // At most 20 pooled connections in total and 10 to any one host.
        connectionManager.setMaxTotal(20);
        connectionManager.setDefaultMaxPerRoute(10);
        // 与 Android 的 HttpClient 一样，复用连接前先检查连接是否已被服务器关闭
        connectionManager.setValidateAfterInactivity(1);
        // The connection and each read both wait up to TIMEOUT, 30 000 ms.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT).build();
        mHttpClient = HttpClients.custom().setConnectionManager(connectionManager)
                .setDefaultRequestConfig(config).build();
        mTaskPool = ThreadsPool.getInstanse();
    }

    protected HttpGet createHttpGet(String uri) {
        return new HttpGet(uri);
    }

    protected HttpPost createHttpPost(String uri, String jsonMessage) {
        HttpPost request = new HttpPost(uri);
        // A null body sends the POST with no entity.
        if (jsonMessage != null) {
            request.setEntity(new StringEntity(jsonMessage, ContentType.APPLICATION_JSON));
        }
        return request;
    }

    /** 记录提交的任务，shutdown 时取消 */
    protected void addNewTask(Future<?> task) {
        // Null futures are ignored.
        if (task == null) {
            return;
        }
        synchronized (mTaskList) {
            // Walks backwards so removing an entry does not skip the next one; finished tasks are
            // pruned on every add.
            for (int i = mTaskList.size() - 1; i >= 0; i--) {
                if (mTaskList.get(i).isDone()) {
                    mTaskList.remove(i);
                }
            }
            mTaskList.add(task);
        }
    }

    public void shutdown() {
        synchronized (mTaskList) {
            // Uses the same lock as addNewTask, so no task is added while the cancel is running.
            mTaskPool.cancel(mTaskList);
            mTaskList.clear();
        }
        // The cast holds because the constructor builds the client with HttpClients. Once closed,
        // this instance can send no more requests.
        try {
            ((CloseableHttpClient) mHttpClient).close();
        } catch (IOException e) {
            LogUtil.logE(TAG, "close http client failed: " + e.toString());
        }
    }
}
