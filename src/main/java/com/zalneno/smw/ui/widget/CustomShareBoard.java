/*
 * Pop-up share panel offering WeChat, WeChat Moments, QQ and Sina Weibo targets plus a cancel
 * button, built on the Umeng social SDK. Callers construct it with the SDK controller and the QQ
 * and WeChat handlers, may call setSharedContent, setAllowOutContent and setFromInfo, then show
 * it. A button click checks that the target can be reached and calls performShare, which builds
 * that platform's content object, hands it to the controller and shares directly. The Sina path
 * first opens an editable confirm dialog, and its edited text is kept in sinaShareContent for
 * performShare to read. Showing the panel dims the host window to 0.7 alpha, and dismiss restores
 * it to 1.0.
 */
package com.zalneno.smw.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.CityYouMengStatisticsUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.lang.ref.WeakReference;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    private UMSocialService mController;
    private UMQQSsoHandler qqSsoHandler;
	private UMWXHandler wxHandler;
    private String sharedTitle;
    private String sharedUrl;
    private String sharedContent;
    /**
     * Starts as AppConfig.localShare and is read only by the Moments branch when outer content is
     * off.
     */
    private String weixinShareContent = AppConfig.localShare;
    private String sinaShareContent;//新浪微博需重新编辑的分享内容
    private boolean useOuterShareContent;//是否使用外部分享内容
    private boolean isFromInfo;
    /**
     * May be an Integer resource id, a Bitmap or a String, the types convertToUMImage understands;
     * any other value converts to a null image.
     */
    private Object sharedImage;

    /**
     * Static weak cache of the default share bitmap, shared by every instance; if the collector
     * clears it, getDefaultShareImage decodes it again.
     */
    private static WeakReference<Bitmap> default_image;
    /**
     * Held in a field so the confirm listener can look up the dialog's EditText and dismiss the
     * dialog.
     */
    private Dialog sinaShareDialog;

    /**
     * The board is inflated at once, and both handlers must be non-null because onClick calls
     * isClientInstalled on them.
     */
    public CustomShareBoard(Activity activity,UMSocialService controller,
    		UMQQSsoHandler qqSsoHandler,UMWXHandler wxHandler) {
        super(activity);
        this.mActivity = activity;
        this.mController = controller;
        this.qqSsoHandler = qqSsoHandler;
        this.wxHandler = wxHandler;

        initView(activity);
    }
    
    private void initView(Context context) {
        // The layout and ids are resolved by name at run time through ResUtil, so custom_board
        // must contain views named wechat, wechat_circle, qq, sina and btn_cancel.
        View shareBoardView = LayoutInflater.from(context).inflate(ResUtil.getResofR(context).getLayout("custom_board"), null);
        shareBoardView.findViewById(ResUtil.getResofR(context).getId("wechat")).setOnClickListener(this);
        shareBoardView.findViewById(ResUtil.getResofR(context).getId("wechat_circle")).setOnClickListener(this);
        shareBoardView.findViewById(ResUtil.getResofR(context).getId("qq")).setOnClickListener(this);
        shareBoardView.findViewById(ResUtil.getResofR(context).getId("sina")).setOnClickListener(this);
        shareBoardView.findViewById(ResUtil.getResofR(context).getId("btn_cancel")).setOnClickListener(this);
        this.setContentView(shareBoardView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with a non-null background drawable lets the PopupWindow close on an
        // outside touch or the back key.
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
    }
    
    /**
     * When true, the Sina text gets a label and the bracketed title up front, and the title is not
     * added a second time after editing.
     */
    public void setFromInfo(boolean isFromInfo) {
		this.isFromInfo = isFromInfo;
	}

	/**
	 * Restores full window alpha before closing, whether the board is closed by cancel, an outside
	 * touch or share completion.
	 */
	@Override
    public void dismiss() {
        makeBackgroundTransparent(1.0f);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getResofR(mActivity).getId("wechat")) {
            // Sharing proceeds if a WeChat token is still valid or the client is installed;
            // otherwise a toast is shown and the board stays open. Moments is checked against the
            // same WEIXIN token.
            if (OauthHelper.isAuthenticatedAndTokenNotExpired(mActivity, SHARE_MEDIA.WEIXIN)
					|| wxHandler.isClientInstalled()) {
                performShare(SHARE_MEDIA.WEIXIN);
            } else {
				DialogUtil.toast(mActivity,"您的设备尚未安装微信");
            }
        } else if (v.getId() == ResUtil.getResofR(mActivity).getId("wechat_circle")) {
            if (OauthHelper.isAuthenticatedAndTokenNotExpired(mActivity, SHARE_MEDIA.WEIXIN)
					|| wxHandler.isClientInstalled()) {
                performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            } else {
				DialogUtil.toast(mActivity,"您的设备尚未安装微信");
            }
        } else if (v.getId() == ResUtil.getResofR(mActivity).getId("qq")) {
            if (OauthHelper.isAuthenticatedAndTokenNotExpired(mActivity, SHARE_MEDIA.QQ)
					|| qqSsoHandler.isClientInstalled()) {
                performShare(SHARE_MEDIA.QQ);
            } else {
				DialogUtil.toast(mActivity,"您的设备尚未安装QQ");
            }
        } else if (v.getId() == ResUtil.getResofR(mActivity).getId("sina")) {
        	String content;
        	// With outer content, the editable text is the shared content, falling back to the
        	// title when that is empty.
        	if(useOuterShareContent) {
        		content = sharedContent;
        		if(TextUtils.isEmpty(content)) {
        			content = sharedTitle;
        		}
        	} else {
        		// AppConfig.localShare is split at the first "http". For example, if "http" starts
        		// at index 10, characters 0–9 become the editable text and the rest overwrites
        		// sharedUrl.
        		int index = AppConfig.localShare.indexOf("http");
        		content = AppConfig.localShare.substring(0,index);
        		sharedUrl = AppConfig.localShare.substring(index);
        	}
        	
        	// filterEmpty turns a null title into an empty string, so the prefix never contains
        	// the word null.
        	if(isFromInfo) {
        		content = "分享市民服务资讯: 【" 
        				+ filterEmpty(sharedTitle) 
        				+ "】 " + content;
        	}

            // The listener runs on the dialog's confirm button and reads back whatever the user
            // edited.
            sinaShareDialog = DialogUtil.confirmEdit(mActivity, "分享内容", content, 
            		"请输入您要分享的内容", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditText tvMsg = (EditText) sinaShareDialog
                	                .findViewById(ResUtil.getResofR(mActivity)
                	                        .getId("dialog_message"));
                	        sinaShareContent = tvMsg.getText().toString();
                	        // Empty text only shows a toast, leaving the dialog open for another
                	        // try.
                	        if(TextUtils.isEmpty(sinaShareContent)) {
                	        	DialogUtil.toast(mActivity,"分享内容不能为空");
                	        } else {
                		        // The URL is appended and, unless the title was already added, a
                		        // bracketed title is prepended. For example, title T, text hello
                		        // and URL U give 【T】  helloU.
                		        if(!TextUtils.isEmpty(sharedUrl)) {
                		        	sinaShareContent += sharedUrl;              	        	
                		        }
                		        if(!isFromInfo && !TextUtils.isEmpty(sharedTitle)) {
                		        	sinaShareContent = "【"+sharedTitle + "】  " +sinaShareContent;
                		        }
                		        // The keyboard is hidden and the dialog is closed before sharing,
                		        // so neither stays over the SDK's share screen.
                		        UIUtil.hideSoftInput(mActivity, tvMsg);
                	        	sinaShareDialog.dismiss();
                	            performShare(SHARE_MEDIA.SINA);
                	        }
						}
					});
        } else if (v.getId() == ResUtil.getResofR(mActivity).getId("btn_cancel")) {
            dismiss();
        }
    }
    
    /**
     * Maps null to an empty string and returns any other value unchanged.
     */
    private static String filterEmpty(String content) {
    	if(content == null) {
    		content = "";
    	}
    	return content;
    }
    
    /**
     * 设置要分享的内容
     * @param title
     * @param url
     * @param content 为空时使用title
     * @param image
     */
    public void setSharedContent(String title,String url,String content,Object image) {
        Log.i("Share", "title = " + title);
        Log.i("Share", "url = " + url);
        Log.i("Share", "content = " + content);
        // An empty content falls back to the title, so sharedContent equals title whenever content
        // is null or empty.
        if(TextUtils.isEmpty(content)) {
        	content = title;
        }
    	this.sharedTitle = title;
        this.sharedUrl = url;
        this.sharedContent = content;
        this.sharedImage = image;
    }
    
    /**
     * 是否允许其它地方传入要分享的内容
     * @param allow
     */
    public void setAllowOutContent(boolean allow) {
    	// When false, every platform takes its text and link from AppConfig; when true, the values
    	// from setSharedContent are used.
    	useOuterShareContent = allow;
    }

    /**
     * Returns early with a toast when the network is down. Otherwise it sets the platform's
     * content on the shared controller and starts a direct share.
     */
    private void performShare(SHARE_MEDIA platform) {
    	
    	
    	// The cast requires the application object to be an AppContext.
    	AppContext ac = (AppContext) mActivity.getApplicationContext();
	    if (!ac.getNetworkAvailable()) {
	    	DialogUtil.toast(mActivity, "网络未连接，请稍后再试");
			return;
	    }
	    
	    
	    
        switch (platform) {
            case WEIXIN: {
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                if(useOuterShareContent) {
                	weixinContent.setShareContent(sharedContent);
                    weixinContent.setTargetUrl(sharedUrl);
                    weixinContent.setTitle(sharedTitle);

                    // Without a caller image, the WeChat branches fall back to the cached default
                    // bitmap.
                    if(sharedImage != null){
                    	weixinContent.setShareImage(convertToUMImage(mActivity, sharedImage));
                    }else{
                    	weixinContent.setShareImage(getDefaultShareImage(mActivity));
                    }
                } else {
                	weixinContent.setShareContent(AppConfig.localShare);
                    weixinContent.setTargetUrl(AppConfig.localShareUrl);
                }
                
                mController.setShareMedia(weixinContent);
                
                // Records an analytics event whose label names the chosen platform.
                CityYouMengStatisticsUtil.getInstance().setYouMentShiJianTongJi(mActivity.getApplicationContext(), "分享_微信");

                break;
            }
            case WEIXIN_CIRCLE: {
                CircleShareContent circleMedia = new CircleShareContent();
                if(useOuterShareContent) {
                	circleMedia.setShareContent(sharedContent);
                    circleMedia.setTargetUrl(sharedUrl);
                    circleMedia.setTitle(sharedTitle);
                    if(sharedImage != null){
                    	circleMedia.setShareImage(convertToUMImage(mActivity, sharedImage));
                    }else{
                    	circleMedia.setShareImage(getDefaultShareImage(mActivity));
                    }
                } else {
                    circleMedia.setShareContent(weixinShareContent);
                    circleMedia.setTargetUrl(AppConfig.localShareUrl);
                }

                mController.setShareMedia(circleMedia);
                
                CityYouMengStatisticsUtil.getInstance().setYouMentShiJianTongJi(mActivity.getApplicationContext(), "分享_微信朋友圈");

                break;
            }
            case QQ: {
                QQShareContent qqContent = new QQShareContent();
                if(useOuterShareContent) {
                	qqContent.setShareContent(sharedContent);
                    qqContent.setTargetUrl(sharedUrl);
                    qqContent.setTitle(sharedTitle);
                    // Unlike the WeChat branches, no default image is substituted here;
                    // convertToUMImage returns null for a null or unsupported image.
                    qqContent.setShareImage(convertToUMImage(mActivity, sharedImage));
                } else {
                    qqContent.setShareContent(AppConfig.localShare);
                    qqContent.setTargetUrl(AppConfig.localShareUrl);
                }

                mController.setShareMedia(qqContent);
                
                CityYouMengStatisticsUtil.getInstance().setYouMentShiJianTongJi(mActivity.getApplicationContext(), "分享_QQ好友");

                break;
            }
            case SINA: {
                SinaShareContent sinaContent = new SinaShareContent();
                if(useOuterShareContent) {
                	// The text always comes from the Sina dialog, so this case depends on the
                	// confirm listener having set sinaShareContent just before.
                	sinaContent.setShareContent(sinaShareContent);
                    sinaContent.setTargetUrl(sharedUrl);
                    sinaContent.setTitle(sharedTitle);
                    sinaContent.setShareImage(convertToUMImage(mActivity, sharedImage));
                } else {
                    sinaContent.setShareContent(sinaShareContent);
                    sinaContent.setTargetUrl(AppConfig.localShareUrl);
                }
                mController.setShareMedia(sinaContent);
                
                CityYouMengStatisticsUtil.getInstance().setYouMentShiJianTongJi(mActivity.getApplicationContext(), "分享_新浪微博");
                
                break;
            }
            default:
                break;
        }

        // Shares straight to the chosen platform through the controller, which now holds the
        // content set above. The board is dismissed on completion whatever the result code.
        mController.directShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                    SocializeEntity entity) {
                dismiss();
            }
        });
    }

    
    /**
     * 将一些图片对象转为友盟的分享图片
     * @param context
     * @param media
     * @return
     */
    private static UMImage convertToUMImage(Context context,Object media){
    	// Integer is treated as a resource id and Bitmap is wrapped as is. String is passed to
    	// UMImage unchanged, and anything else, including null, yields null.
    	UMImage image = null;
    	if(media instanceof Integer){
    		image = new UMImage(context, (Integer)media);
    	}else if(media instanceof Bitmap){
    		image = new UMImage(context, (Bitmap) media);
    	}else if(media instanceof String){
    		image = new UMImage(context, (String) media);
    	}
    	return image;
    }

    /**
     * Reuses the cached bitmap while it is still reachable. Otherwise it decodes ic_launcher, or
     * xuzhou_ic when the current city is XUZHOU, and caches the result weakly.
     */
    private static UMImage getDefaultShareImage(Context context) {
    	Bitmap def = null;
    	if(default_image != null) {
    		def = default_image.get();
    	}
    	if(def == null) {
    		int resId = ResUtil.getResofR(context).getDrawable("ic_launcher");
    		if(AppConfig.CURRENT_CITY == AppConfig.CITYLIST.XUZHOU){
    			resId = ResUtil.getResofR(context).getDrawable("xuzhou_ic");
    		}
    	    def = BitmapFactory.decodeResource(context.getResources(), resId);
    		default_image = new WeakReference<Bitmap>(def);
    	}
		return new UMImage(context,def);
	}
    
    /**
     * Only this show method dims the window; dismiss resets alpha however the board was shown.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        makeBackgroundTransparent(0.7f);
    }
    
    /**
     * The alpha applies to the whole activity window behind the popup.
     */
    private void makeBackgroundTransparent(float alpha) {
        WindowManager.LayoutParams v = mActivity.getWindow().getAttributes();
        v.alpha = alpha;
        mActivity.getWindow().setAttributes(v);
    }


}
