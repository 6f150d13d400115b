/* Stand-in for Umeng social's UMSsoHandler: one platform's sign-in/share handler. */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

public abstract class UMSsoHandler {

    private final SHARE_MEDIA platform;

    protected UMSsoHandler(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    /**
     * Empty here; in Umeng this registers the handler with the SDK.
     */
    public void addToSocialSDK() {
    }

    /** 平台客户端是否已安装：替身中只有测试许可了登录的平台算已安装 */
    public boolean isClientInstalled() {
        return UMServiceFactory.isSignInGranted(platform);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
