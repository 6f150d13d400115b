/* Stand-in for Apache Cordova's PluginResult: one answer of a plugin to a page's call. */
package org.apache.cordova;

import org.json.JSONObject;

/**
 * Has no keepCallback setting, so each result ends its callback, unlike Cordova's
 * setKeepCallback(true).
 */
public class PluginResult {

    public enum Status {
        NO_RESULT("No result"),
        OK("OK"),
        CLASS_NOT_FOUND_EXCEPTION("Class not found"),
        ILLEGAL_ACCESS_EXCEPTION("Illegal access"),
        INSTANTIATION_EXCEPTION("Instantiation error"),
        MALFORMED_URL_EXCEPTION("Malformed url"),
        IO_EXCEPTION("IO error"),
        INVALID_ACTION("Invalid action"),
        JSON_EXCEPTION("JSON error"),
        ERROR("Error");

        private final String message;

        Status(String message) {
            this.message = message;
        }
    }

    private final Status status;
    private final String encodedMessage;

    public PluginResult(Status status) {
        this(status, status.message);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.encodedMessage = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.encodedMessage = message.toString();
    }

    public int getStatus() {
        return status.ordinal();
    }

    /** 结果内容，已编码为 JavaScript（字符串带引号，对象为 JSON） */
    public String getMessage() {
        return encodedMessage;
    }
}
