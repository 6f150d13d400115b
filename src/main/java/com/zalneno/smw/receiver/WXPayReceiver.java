/*
 * On every broadcast it registers the app with the WeChat SDK, using the app id stored in shared
 * preferences under __WX_APP_ID.
 */
package com.zalneno.smw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneno.smw.utils.SpUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);

        api.registerApp(SpUtils.getStringToSp(context, "__WX_APP_ID"));
    }
}
