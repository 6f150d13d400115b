/*
 * Sets up QQ and WeChat sharing through the Umeng social SDK for one Activity and opens a share
 * board at the bottom of its window. Creating the instance registers the platform handlers, which
 * the board then uses. getInstance keeps one instance and rebuilds it for a different or finishing
 * Activity.
 */
package com.zalneno.smw.utils;

import android.app.Activity;
import android.view.Gravity;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.widget.CustomShareBoard;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class SharedCommon {

    private static SharedCommon instance;
    private UMQQSsoHandler qqSsoHandler;
    private UMWXHandler wxHandler;
    
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private Activity context;
    
    // ==========================
    // SetConstructor
    // ==========================
    private SharedCommon(Activity context) {
		this.context = context;
		configPlatforms(context);
    }
    
    public static SharedCommon getInstance(Activity context) {
    	// The reference comparison drops an instance tied to another activity, so the board opens
    	// on the caller's current window.
    	if (instance != null && (instance.context != context || instance.context.isFinishing())) {
    		instance = null;
    	}
    	if (instance == null) {
    		instance = new SharedCommon(context);
    	}
    	return instance;
    }
    
    public UMQQSsoHandler getQQSsoHandler() {
    	return qqSsoHandler;
    }
    public UMWXHandler getWXHandler() {
    	return wxHandler;
    }
    
	public CustomShareBoard showShareBoard() {
		CustomShareBoard shareBoard = new CustomShareBoard(context, mController, qqSsoHandler, wxHandler);
		// Anchored to the decor view with zero offsets, the board sits at the bottom of the whole
		// window.
		shareBoard.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		return shareBoard;
	}
	
	private void configPlatforms(Activity context) {
		/* Config QQ */
        // 添加QQ支持
		qqSsoHandler = new UMQQSsoHandler(context, AppConfig.QQ_APP_ID, AppConfig.QQ_appsecret);
		qqSsoHandler.addToSocialSDK();
        
        /* Config WXSession */
        wxHandler = new UMWXHandler(context, AppConfig.WeiXin_APP_ID, AppConfig.WeiXin_appsecret);
        wxHandler.addToSocialSDK();
        /* about WXCircle */
        UMWXHandler wxCircleHandler = new UMWXHandler(context, AppConfig.WeiXin_APP_ID, AppConfig.WeiXin_appsecret);
        wxCircleHandler.setToCircle(true); 
        wxCircleHandler.addToSocialSDK();  
	}
}
