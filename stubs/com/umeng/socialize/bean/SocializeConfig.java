/* Stand-in for Umeng social's SocializeConfig: no sign-in screen of a platform is ever opened, so no handler waits for a result. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /** 等待该请求码结果的 SSO handler；替身从不启动平台授权页，故为 null */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
