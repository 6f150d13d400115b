/*
 * Stand-in for Umeng social's UMSocialService. Sign-in answers as the user would when the platform
 * refuses (onCancel / status 40000) unless a test granted it (UMServiceFactory.grantSignIn); a share
 * reaches no platform and is reported to the listener as failed (status 40000).
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.Map;

public class UMSocialService {

    private static final int STATUS_OK = 200;
    private static final int STATUS_FAILED = 40000;

    private final SocializeConfig config = new SocializeConfig();
    private BaseShareContent shareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void directShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, STATUS_FAILED, null);
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        // Answers before returning; in Umeng's SDK the answer comes after the platform's sign-in
        // page closes.
        listener.onStart(platform);
        Map<String, Object> user = UMServiceFactory.grantedUser(platform);
        if (user == null) {
            listener.onCancel(platform);
            return;
        }
        Bundle value = new Bundle();
        value.putString("uid", (String) user.get("uid"));
        value.putString("openid", (String) user.get("openid"));
        value.putString("access_token", (String) user.get("access_token"));
        listener.onComplete(value, platform);
    }

    /** Answers later on the main thread, as the SDK does after its request to the platform. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final UMDataListener listener) {
        final Map<String, Object> user = UMServiceFactory.grantedUser(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(user == null ? STATUS_FAILED : STATUS_OK, user);
            }
        });
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_OK, null);
    }
}
