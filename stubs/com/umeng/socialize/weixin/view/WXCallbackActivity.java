/* Stand-in for Umeng social's WXCallbackActivity (the app's wxapi.WXEntryActivity): the stand-in's sign-in and share answer directly, so WeChat's callback has nothing to deliver and the page closes. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
