/*
 * Callback with one no-argument method, invoked to signal a refresh.
 */
package com.zalneno.smw.listener;

public interface DataRefreshListener {
    void onRefresh();
}
