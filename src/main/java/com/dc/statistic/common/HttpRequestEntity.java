/*
 * One statistics request: the target url, the form parameters and the request code that
 * EventRunnable uses as the log file name.
 */
package com.dc.statistic.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次统计上报：地址、表单参数和请求类型
 */
public class HttpRequestEntity {

    private String url;
    /**
     * LinkedHashMap keeps the addParam order in the posted form. A repeated key replaces its value
     * but keeps its first position.
     */
    private Map<String, String> params = new LinkedHashMap<String, String>();
    private String requestCode;

    public HttpRequestEntity(String url) {
        this.url = url;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }
}
