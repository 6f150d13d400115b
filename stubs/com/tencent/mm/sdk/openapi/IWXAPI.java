/* Stand-in for the old WeChat SDK's IWXAPI: the app's handle on WeChat (see WXAPIFactory for what answers). */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** 把 WeChat 启动 wxapi 页面时带来的答复交给 handler；不是 WeChat 的答复时返回 false */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
