/*
 * Runs HTTP downloads on a task pool, hands the response body to a caller's callback in chunks of
 * at most 4 KB, and then reports one final status code. Each request is wrapped in an
 * HttpDownloadRunnable that adds itself to a shared running list while it works. This lets
 * abortAllRequests abort every one of them at once, and the runnable removes itself when it
 * finishes for good. I/O failures are retried by calling run again, up to three times, unless the
 * request was aborted. One shared instance comes from getInstance and is dropped on shutdown.
 */
package com.zalneno.smw.serveragent;

import com.zalneno.smw.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public class CTHttpDownloader extends CTHttpBase {

    private static final String TAG = "CTHttpDownloader";

    /**
     * Created lazily by getInstance and set back to null by shutdown.
     */
    private static CTHttpDownloader sPaHttpDownloader;

    /**
     * Runnables now executing. Every access locks on the list itself, because runnables add and
     * remove themselves from pool threads.
     */
    private ArrayList<HttpDownloadRunnable> runningDownloadList;

    private final int mBufferLength = 4 * 1024;

    /**
     * On each attempt that gets HTTP 200, onResponse comes first, followed by one
     * onDownloadProgressUpdated per chunk. onRetry comes before each retry, and
     * onDownloadCompleted is called once, after the last attempt.
     */
    public interface DownloadResponseCallback {
        public void onResponse(Header[] headers);

        public void onRetry();

        /**
         * The same buffer is reused for every chunk, so only the first length bytes are valid and
         * must be copied before returning. total is the entity's content length, which is negative
         * when unknown.
         */
        public void onDownloadProgressUpdated(byte[] content, int length, long total);

        public void onDownloadCompleted(int status);
    }

    class HttpDownloadRunnable implements Runnable {

        private HttpRequestBase mRequest;
        private DownloadResponseCallback mCb;
        /**
         * This is a field, not a local, so the count survives the recursive run calls and caps
         * retries at three for the whole chain.
         */
        private int mRetyTimes = 0;
        private boolean mForceStop = false;

        public HttpDownloadRunnable(HttpRequestBase request,
                DownloadResponseCallback cb) {

            this.mRequest = request;
            this.mCb = cb;

        }

        public void abortRequest() {

            LogUtil.logD(TAG, "abort download request");
            mForceStop = true;
            // Aborting makes a pending execute or read fail, usually with an IOException.
            // mForceStop keeps that failure from being retried.
            mRequest.abort();

        }

        @Override
        public void run() {

            boolean requestRetry = false;
            int status = -1;

            // Registered before the request starts so abortAllRequests can reach it. The duplicate
            // check keeps a retry's re-entry from adding it twice.
            addDownloadRequest(this);

            long fileLengthInService = 0;
            long downloadedLength = 0;

            try {

                HttpResponse response = mHttpClient.execute(mRequest);

                status = response.getStatusLine().getStatusCode();

                if (status == ServerAgentStatus.CODE_OK) {

                    Header[] headers = response.getAllHeaders();
                    mCb.onResponse(headers);

                    HttpEntity httpEntity = response.getEntity();
                    fileLengthInService = httpEntity.getContentLength();

                    InputStream is = httpEntity.getContent();
                    byte[] buffer = new byte[mBufferLength];
                    int cnt = 0;

                    while ((cnt = is.read(buffer)) > 0) {
                        mCb.onDownloadProgressUpdated(buffer, cnt,
                                fileLengthInService);

                        downloadedLength += cnt;
                    }

                    // A known length that differs from what arrived turns the result into
                    // CODE_SERVER_ERROR, for example 10240 expected but 8192 read. A negative,
                    // unknown length skips the check.
                    if (fileLengthInService >= 0
                            && downloadedLength != fileLengthInService)
                        status = ServerAgentStatus.CODE_SERVER_ERROR;

                } else if (status == HttpStatus.SC_FORBIDDEN) {

                    // Draining the unused body lets the connection be reused.
                    consumeEntity(response);
                    status = ServerAgentStatus.CODE_INVALID_DEVICE_ID;

                } else {

                    consumeEntity(response);
                    status = ServerAgentStatus.CODE_SERVER_ERROR;

                }

            } catch (ClientProtocolException e) {
                LogUtil.logE(TAG, "ClientProtocolException---" + e.toString());
                status = ServerAgentStatus.CODE_REQUEST_ERROR;
            } catch (IOException e) {
                LogUtil.logE(TAG, "IOException---" + e.toString());
                status = ServerAgentStatus.CODE_NETWORK_ERROR;
                // Only I/O failures are retried; protocol and state errors end the download at
                // once.
                requestRetry = true;
            } catch (IllegalStateException e) {
                LogUtil.logE(TAG, "IllegalStateException---" + e.toString());
                status = ServerAgentStatus.CODE_SERVER_ERROR;
            } finally {

                // Runs after every attempt and closes pooled connections that have been idle for
                // 180 seconds (30 * 6) or longer.
                mHttpClient
                .getConnectionManager()
                .closeIdleConnections(30 * 6,
                        TimeUnit.SECONDS);

                LogUtil.logD(TAG, "download complete: downloaded length: ["
                        + downloadedLength + "], file length: ["
                        + fileLengthInService + "];");

                // Three IOExceptions in a row raise mRetyTimes to 3, and a failure on the fourth
                // attempt completes with CODE_NETWORK_ERROR. Each retry is a nested call on the
                // same thread, and every outer frame returns with no further callbacks.
                if (requestRetry && mRetyTimes < 3 && !mForceStop) {
                    LogUtil.logD(TAG, "Retry ... ");
                    mRetyTimes++;
                    mCb.onRetry();
                    run();
                } else {
                    removeDownloadRequest(this);
                    mCb.onDownloadCompleted(status);
                }

            }
        }
    }

    protected CTHttpDownloader(){

        runningDownloadList = new ArrayList<HttpDownloadRunnable>();

    }

    public synchronized static CTHttpDownloader getInstance() {

        if (sPaHttpDownloader == null) {
            sPaHttpDownloader = new CTHttpDownloader();
        }

        return sPaHttpDownloader;

    }

    private void consumeEntity(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity == null)
            return;
        try {
            entity.consumeContent();
        } catch (IOException e) {
            LogUtil.logE(TAG, "IOException---" + e.toString());
        }
    }

    private void removeDownloadRequest(HttpDownloadRunnable request) {

        synchronized (runningDownloadList) {
            if (runningDownloadList.contains(request)) {
                runningDownloadList.remove(request);
            }
        }
    }

    private void addDownloadRequest(HttpDownloadRunnable request) {

        synchronized (runningDownloadList) {
            if (!runningDownloadList.contains(request)) {
                runningDownloadList.add(request);
            }
        }
    }

    /**
     * Walks the list backwards aborting each request, then empties it. Holding the lock makes
     * finishing runnables wait in removeDownloadRequest until this is done.
     */
    public void abortAllRequests() {

        synchronized (runningDownloadList) {

            int cnt = runningDownloadList.size();

            for (int i = cnt - 1; i >= 0; i--) {
                HttpDownloadRunnable request = runningDownloadList.get(i);
                if (request != null)
                request.abortRequest();
            }

            runningDownloadList.clear();

        }

    }

    public Future<?> excuteGetToDownLoad(String uri, DownloadResponseCallback cb) {

        HttpGet request = createHttpGet(uri);

        return excuteHttpMethodToDownLoad(request, cb);

    }

    public Future<?> excutePostToDownLoad(String uri, String jsonMessage,
            DownloadResponseCallback cb) {

        HttpPost request = createHttpPost(uri, jsonMessage);

        return excuteHttpMethodToDownLoad(request, cb);

    }

    /**
     * Returns null and starts nothing when cb is null. Otherwise the wrapped request goes to the
     * download pool, and its Future is passed to addNewTask and then returned.
     */
    public Future<?> excuteHttpMethodToDownLoad(HttpRequestBase request,
            DownloadResponseCallback cb) {

        Future<?> task = null;

        if (cb == null) {

            LogUtil.logD(TAG, "Download response call back can not be null!");

        } else {

            HttpDownloadRunnable downloadRequest = new HttpDownloadRunnable(
                    request, cb);
            task = mTaskPool.executeDownloadTask(downloadRequest);
            addNewTask(task);

        }


        return task;

    }

    @Override
    public void shutdown() {
        super.shutdown();
        // Clearing the field lets the next getInstance build a fresh instance.
        sPaHttpDownloader = null;
    }

}
