/* Stand-in for the Getui push SDK's PushManager: keeps the device's tags and alias in memory; no push service is reached. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Tag[] tags = new Tag[0];
    private String alias;

    public static PushManager getInstance() {
        return instance;
    }

    /** 启动推送服务；此处不连接个推，推送由测试以广播送达 */
    public void initialize(Context context) {
    }

    /** @return 0 成功 */
    public synchronized int setTag(Context context, Tag[] tags) {
        this.tags = tags.clone();
        // Always 0; Getui's setTag can also return error codes.
        return 0;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
        return true;
    }
}
