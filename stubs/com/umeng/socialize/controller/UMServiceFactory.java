/*
 * Stand-in for Umeng social's UMServiceFactory. Sign-in on a platform is never granted unless a test calls
 * grantSignIn for it; that platform's app then also counts as installed (UMSsoHandler.isClientInstalled).
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final Map<SHARE_MEDIA, Map<String, Object>> grants = new HashMap<SHARE_MEDIA, Map<String, Object>>();

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }

    /** 仅供测试：该平台同意登录，并返回给定的用户信息 */
    public static synchronized void grantSignIn(SHARE_MEDIA platform, String uid, String accessToken,
            String screenName, String avatarUrl) {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("uid", uid);
        user.put("openid", uid);
        user.put("access_token", accessToken);
        user.put("screen_name", screenName);
        user.put("profile_image_url", avatarUrl);
        grants.put(platform, user);
    }

    /** 仅供测试：撤销所有平台的登录许可 */
    public static synchronized void clearSignInGrants() {
        grants.clear();
    }

    /** 测试是否许可了该平台的登录 */
    public static synchronized boolean isSignInGranted(SHARE_MEDIA platform) {
        return grants.containsKey(platform);
    }

    static synchronized Map<String, Object> grantedUser(SHARE_MEDIA platform) {
        Map<String, Object> user = grants.get(platform);
        return user == null ? null : new LinkedHashMap<String, Object>(user);
    }
}
