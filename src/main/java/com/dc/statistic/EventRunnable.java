/*
 * Sends one statistics record or keeps it for later. run posts the entity's form parameters when
 * StatisticProxy has real-time upload on; if that is off or the post fails, it appends the record
 * as one JSON line to <requestCode>.log in the configured log directory. StaLogFileRunnable
 * resends those lines through the same static post, so both use one success rule: HTTP 200 and a
 * trimmed body equal to StatisticProxy.HTTP_RESPONSE_OK.
 */
package com.dc.statistic;

import android.content.Context;

import com.dc.statistic.common.HttpRequestEntity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 上报一条统计：实时上传时直接 POST 到统计服务器，未开启实时上传或上传失败时
 * 追加到日志目录下的 <请求类型>.log，由 StaLogFileRunnable 补传
 */
public class EventRunnable implements Runnable {

    /**
     * Connect and read timeouts in milliseconds: 15 * 1000 = 15000, so each phase of one post can
     * block for up to about 15 s.
     */
    private static final int TIMEOUT = 15 * 1000;

    private HttpRequestEntity entity;

    public EventRunnable(Context context, HttpRequestEntity entity) {
        this.entity = entity;
    }

    @Override
    public void run() {
        StatisticProxy proxy = StatisticProxy.getInstance();
        // With real-time upload off, the && skips post and the record goes straight to the file.
        if (proxy.isRealTimeUpload() && post(entity.getUrl(), entity.getParams())) {
            proxy.log("EventRunnable.run", "uploaded " + entity.getRequestCode());
            return;
        }
        try {
            JSONObject record = new JSONObject();
            // The url is saved next to the parameters so the resend targets the same address.
            // JSONObject escapes line breaks inside values, which keeps each record on one line
            // for readLine.
            record.put("url", entity.getUrl());
            record.put("params", new JSONObject(entity.getParams()));
            File dir = new File(proxy.getInitParameter().getLogDirPath());
            dir.mkdirs();
            // Append mode keeps records written earlier to the same file. A failure while saving
            // is only logged, and the record is then lost.
            OutputStream out = new FileOutputStream(new File(dir, entity.getRequestCode() + ".log"), true);
            out.write((record.toString() + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            proxy.log("EventRunnable.run", "save failed: " + e.toString());
        }
    }

    /**
     * 以表单 POST 参数，服务器返回 StatisticProxy.HTTP_RESPONSE_OK 时成功
     */
    static boolean post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Example: a=1, b=null, c="x y" gives a=1&b=&c=x+y. Null values become empty strings,
            // and pairs follow the map's iteration order.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            in.close();
            return StatisticProxy.HTTP_RESPONSE_OK.equals(bos.toString("UTF-8").trim());
        } catch (Exception e) {
            // Bad URLs, I/O errors and timeouts all return false, and run then saves the record.
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
