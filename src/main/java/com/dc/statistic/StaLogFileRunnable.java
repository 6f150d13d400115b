/*
 * Resends the records that EventRunnable saved in the log directory. run reads each .log file line
 * by line and hands every line to upload. upload rebuilds the url and the parameter map and calls
 * EventRunnable.post. The file is then deleted if every line went through, or rewritten with only
 * the lines that failed.
 */
package com.dc.statistic;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 补传日志目录中保存的统计记录，上传成功的记录从日志中删除
 */
public class StaLogFileRunnable implements Runnable {

    /** 日志目录取自 StatisticProxy 的初始化参数 */
    public StaLogFileRunnable(Context context) {
    }

    @Override
    public void run() {
        StatisticProxy proxy = StatisticProxy.getInstance();
        File[] files = new File(proxy.getInitParameter().getLogDirPath()).listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then there is
        // nothing to resend.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().endsWith(".log")) {
                continue;
            }
            try {
                List<String> failed = new ArrayList<String>();
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        // Empty lines are skipped and dropped. A line that fails to parse is
                        // logged and also dropped, because it never reaches failed.
                        if (line.length() > 0 && !upload(line)) {
                            failed.add(line);
                        }
                    } catch (JSONException e) {
                        proxy.log("StaLogFileRunnable.run", "skip malformed record: " + e.toString());
                    }
                }
                reader.close();
                // Example: in a three-line file where only the second upload fails, the file is
                // rewritten with just that line and the log reads "<name> left 1".
                if (failed.isEmpty()) {
                    file.delete();
                } else {
                    // false truncates the file before the failed lines are written back.
                    OutputStream out = new FileOutputStream(file, false);
                    for (String record : failed) {
                        out.write((record + "\n").getBytes("UTF-8"));
                    }
                    out.close();
                }
                proxy.log("StaLogFileRunnable.run", file.getName() + " left " + failed.size());
            } catch (Exception e) {
                proxy.log("StaLogFileRunnable.run", "upload failed: " + e.toString());
            }
        }
    }

    private boolean upload(String line) throws Exception {
        JSONObject record = new JSONObject(line);
        JSONObject json = record.getJSONObject("params");
        Map<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, json.getString(key));
        }
        return EventRunnable.post(record.getString("url"), params);
    }
}
