/*
 * Shares a title, link, text and optional image to WeChat, WeChat Moments, QQ or Sina Weibo
 * through the Umeng social SDK, reading all four values from the starting intent. onCreate
 * registers the QQ and WeChat handlers with the SDK, and onClick later asks these same handlers
 * whether their clients are installed. After a platform passes its check, performShare builds that
 * platform's content object, sets it on the controller and shares directly. The activity finishes
 * once the SDK reports the share complete. Sina goes through an edit dialog first.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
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

/**
 * 第三方分享<br/>
 * 此Activity为专用的分享Activity,直接分享到所选平台.
 */
public final class ShareActivity extends Activity implements View.OnClickListener {
	UMSocialService mController;
	UMQQSsoHandler qqSsoHandler;
	UMWXHandler wxHandler;
	
	/**
	 * weixinShareContent starts as AppConfig.localShare. The other three strings are set in
	 * onCreate from intent extras and may be null.
	 */
	private String sharedTitle, sharedUrl, sharedContent, weixinShareContent = AppConfig.localShare;
	/**
	 * Declared as Object for convertToUMImage, but onCreate fills it only from a String extra, so
	 * it holds a String or null.
	 */
	private Object sharedImage;
	/**
	 * Final Sina text, composed in the dialog listener; performShare reads it only for SINA.
	 */
	private String sinaShareContent;
	private Dialog sinaShareDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("custom_board_layout"));
		
		findViewById(ResUtil.getResofR(this).getId("wechat")).setOnClickListener(this);
		findViewById(ResUtil.getResofR(this).getId("wechat_circle")).setOnClickListener(this);
		findViewById(ResUtil.getResofR(this).getId("qq")).setOnClickListener(this);
		findViewById(ResUtil.getResofR(this).getId("sina")).setOnClickListener(this);
		findViewById(ResUtil.getResofR(this).getId("btn_cancel")).setOnClickListener(this);
		
		//初始化各个Share handler
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		
		//qq
		qqSsoHandler = new UMQQSsoHandler(this, AppConfig.QQ_APP_ID, AppConfig.QQ_appsecret);
		qqSsoHandler.addToSocialSDK(); 
		
		//微信
		wxHandler = new UMWXHandler(this, AppConfig.WeiXin_APP_ID, AppConfig.WeiXin_appsecret);
		wxHandler.addToSocialSDK();
		
		
		
		
		sharedTitle = getIntent().getStringExtra("title");
		sharedUrl = getIntent().getStringExtra("url");
		sharedContent = getIntent().getStringExtra("content");
		// A missing image extra leaves sharedImage null, and the WeChat cases then fall back to
		// the default icon.
		sharedImage = getIntent().getStringExtra("image");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == ResUtil.getResofR(this).getId("wechat")){
			if (OauthHelper.isAuthenticatedAndTokenNotExpired(this, SHARE_MEDIA.WEIXIN) || wxHandler.isClientInstalled()) {
				//如果用户授权了微信或者已安装客户端,进行分享
				performShare(SHARE_MEDIA.WEIXIN);
			}else{
				DialogUtil.toast(this, "您的设备尚未安装微信");
			}
		}else if(id == ResUtil.getResofR(this).getId("wechat_circle")){
			// Moments is gated by the same WEIXIN token check and WeChat client check as plain
			// WeChat.
			if (OauthHelper.isAuthenticatedAndTokenNotExpired(this, SHARE_MEDIA.WEIXIN) || wxHandler.isClientInstalled()) {
				//如果用户授权了微信或者已安装客户端,进行分享
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			}else{
				DialogUtil.toast(this, "您的设备尚未安装微信");
			}
		}else if(id == ResUtil.getResofR(this).getId("qq")){
			if (OauthHelper.isAuthenticatedAndTokenNotExpired(this, SHARE_MEDIA.QQ) || qqSsoHandler.isClientInstalled()) {
				//如果用户授权了QQ或者已安装QQ客户端,执行分享
				//performShare中会检查用户网络
				performShare(SHARE_MEDIA.QQ);
			}else{
				DialogUtil.toast(this, "您的设备尚未安装QQ");
			}
		}else if(id == ResUtil.getResofR(this).getId("sina")){
			// The edit box is filled in advance with the content, or with the title when the
			// content is null or empty.
			String shareContent = sharedContent;
			if(TextUtils.isEmpty(shareContent)){
				shareContent = sharedTitle;
			}
			//弹出内容编辑
			sinaShareDialog = DialogUtil.confirmEdit(this, "分享内容", shareContent, "请输入您要分享的内容", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The text is read from the dialog's dialog_message view when the user
					// confirms, so the user's edits are what gets shared.
					EditText edit = (EditText) sinaShareDialog.findViewById(ResUtil.getResofR(ShareActivity.this).getId("dialog_message"));
					sinaShareContent = edit.getText().toString();
					// The empty check runs on the user's own text before the URL and title are
					// added, so a blank entry is refused. With text Hi, URL U and title T, the
					// result is 【T】  HiU.
					if(TextUtils.isEmpty(sinaShareContent)){
						DialogUtil.toast(ShareActivity.this, "分享内容不能为空");
						return;
					}
					if(!TextUtils.isEmpty(sharedUrl)){
						sinaShareContent = sinaShareContent + sharedUrl;
					}
					if(!TextUtils.isEmpty(sharedTitle)){
						sinaShareContent = "【" + sharedTitle + "】  " + sinaShareContent;
					}
					// The keyboard is hidden and the dialog closed before sharing starts. An empty
					// entry returns earlier and leaves the dialog open.
					UIUtil.hideSoftInput(ShareActivity.this, edit);
					sinaShareDialog.dismiss();
					performShare(SHARE_MEDIA.SINA);
					
					
				}
			});
			
			
		}else if(id == ResUtil.getResofR(this).getId("btn_cancel")){
			finish();
		}
	}
	
	/**
	 * 字符串转换，如果为null的话,返回空字符串
	 * @param s
	 * @return
	 */
	private String filterEmpty(String s){
		if(s == null){
			return "";
		}else{
			return s;
		}
	}
	
	/**
	 * 执行分享操作
	 * @param media 分享平台类型
	 */
	private void performShare(SHARE_MEDIA media){
		//检查网络
		AppContext appContext = (AppContext) getApplicationContext();
		// Requires the application object to be an AppContext. With no network, nothing is set on
		// the controller and the activity stays open.
		if(!appContext.getNetworkAvailable()){
			DialogUtil.toast(this, "网络未连接，请稍后再试");
			return;
		}
		switch (media) {
		case WEIXIN:
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(sharedContent);
			weixinContent.setTargetUrl(sharedUrl);
			weixinContent.setTitle(sharedTitle);
			// WeChat and Moments substitute the default icon when no image was passed. QQ and Sina
			// pass convertToUMImage's result as it is, which is null for a null image.
			if(sharedImage != null){
				weixinContent.setShareImage(convertToUMImage(this, sharedImage));
			}else{
				weixinContent.setShareImage(getDefaultShareImage(this));
			}
			mController.setShareMedia(weixinContent);
			break;
		case WEIXIN_CIRCLE:
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(sharedContent);
			circleMedia.setTargetUrl(sharedUrl);
			circleMedia.setTitle(sharedTitle);
			if(sharedImage != null){
				circleMedia.setShareImage(convertToUMImage(this, sharedImage));
			}else{
				circleMedia.setShareImage(getDefaultShareImage(this));
			}
			mController.setShareMedia(circleMedia);
			break;
		case QQ:
			QQShareContent qqContent = new QQShareContent();
			qqContent.setShareContent(sharedContent);
			qqContent.setTargetUrl(sharedUrl);
			qqContent.setTitle(sharedTitle);
			qqContent.setShareImage(convertToUMImage(this, sharedImage));
			mController.setShareMedia(qqContent);
			break;
		case SINA:
			SinaShareContent sinaContent = new SinaShareContent();
			sinaContent.setShareContent(sinaShareContent);
			sinaContent.setTargetUrl(sharedUrl);
			sinaContent.setTitle(sharedTitle);
			sinaContent.setShareImage(convertToUMImage(this, sharedImage));
			mController.setShareMedia(sinaContent);
			break;
		default:
			break;
		}
		
		//执行分享
		mController.directShare(this, media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {}
            
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
            	//分享结束,关闭当前的分享页面
            	finish();
            }
        });
	}
	
	/**
	 * Static weak cache of the decoded default icon, shared by all instances. The garbage
	 * collector may clear it, and the next call then decodes the bitmap again.
	 */
	private static WeakReference<Bitmap> default_image;
	private static UMImage getDefaultShareImage(Context context){
		Bitmap image = null;
		if(default_image != null){
			image  = default_image.get();
		}
		if(image == null){
			int shareRid =  ResUtil.getResofR(context).getDrawable("ic_launcher");
			// When the city setting is XUZHOU, the xuzhou_ic drawable replaces ic_launcher.
			if(AppConfig.CURRENT_CITY == AppConfig.CITYLIST.XUZHOU){
				shareRid = ResUtil.getResofR(context).getDrawable("xuzhou_ic");
			}
			image = BitmapFactory.decodeResource(context.getResources(), shareRid );
			default_image = new WeakReference<Bitmap>(image);
		}
		// A new UMImage wraps the cached bitmap on every call.
		return new UMImage(context, image);
	}
	
	/**
	 * 将传入的对象转换成UMImage,可以是Integer,Bitmap,String(URL),null
	 * @param context
	 * @param sharedImage
	 * @return
	 */
	private static UMImage convertToUMImage(Context context, Object sharedImage){
		// Types are tested in the order Integer, Bitmap, String. Anything else, null included,
		// yields null.
		UMImage image = null;
		if(sharedImage instanceof Integer){
			image = new UMImage(context, (Integer) sharedImage);
		}else if(sharedImage instanceof Bitmap){
			image = new UMImage(context, (Bitmap) sharedImage);
		}else if(sharedImage instanceof String){
			image = new UMImage(context, (String) sharedImage);
		}
		return image;
	}
	
}
