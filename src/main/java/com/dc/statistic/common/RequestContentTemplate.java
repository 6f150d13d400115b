/*
 * Collects body entries by name in insertion order; adding an existing key replaces its value.
 */
package com.dc.statistic.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上报内容模板
 */
public class RequestContentTemplate {

    private Map<String, Object> body = new LinkedHashMap<String, Object>();

    public void appendBody(String key, Object value) {
        body.put(key, value);
    }
}
