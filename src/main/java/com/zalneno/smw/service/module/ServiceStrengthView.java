/*
 * Shows one banner image at 0.3125 of the screen width, then collapses it. fillData loads the
 * first content image and schedules message 1 five seconds later, or at once when there is nothing
 * to show. Message 1 calls startStrength, and message 0 then shrinks the root's height every 40 ms
 * until it reaches zero. On collapse the view is hidden and a shared-preference flag keyed by
 * "StrengthView_" plus the from tag is set to true. initViews must run before fillData, because it
 * builds the image options and the hide animation that fillData configures.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.SpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ServiceStrengthView extends AbsServiceView implements Animation.AnimationListener{
	/**
	 * Rate, in full banner heights per second, used by the shrink step; each tick multiplies it by
	 * the total seconds elapsed.
	 */
	private static final float SPEED = 2f;
	/**
	 * Current fraction of the full banner height; fillData resets it to 1 and the handler lowers
	 * it until it is at or below zero.
	 */
	private float scale = 1f;
	private TranslateAnimation mHiddenAction;
	/**
	 * Elapsed-realtime mark taken by startStrength; each tick measures time from here, not from
	 * the previous tick.
	 */
	private long startTime;
	private DisplayImageOptions options = null;
	
	public ServiceStrengthView(Context context, String from){
		super(context, from);
		initViews();
	}
	
	public ServiceStrengthView(View root, String from) {
		super(root, from);
		initViews();
	}


	@Override
	public void fillData(final Object data, final int screenwidth) {
		if(data != null){
			QueryServiceGroupResponse.GroupResponse item = (QueryServiceGroupResponse.GroupResponse) data;
			List<QueryServiceGroupResponse.GroupResponse> items = item.contents;
			
			ImageView imageView = (ImageView) root;
			int height = (int) (screenwidth * 0.3125f + 0.5f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenwidth, height);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams para = imageView.getLayoutParams();
			
			animation.setDuration(500);
			animation.setAnimationListener(this);
			mHiddenAction.setAnimationListener(this);
			// Banner height is 0.3125 of the width, truncated: a 1080-pixel screen gives 337.5, so
			// 337.
			int itemheight = (int) (screenwidth * 0.3125f);
			para.height = itemheight;
			para.width = screenwidth;
			imageView.setLayoutParams(para);
			scale = 1f;
			// Only the first entry of contents is shown. With an image URL the collapse starts
			// five seconds later; with a null URL no collapse is scheduled, but the click handler
			// is still attached.
			if (items != null && items.size() > 0) {
				QueryServiceGroupResponse.GroupResponse group = items.get(0);
				String imgUrl = group.contentImage;
				if (imgUrl != null) {
					String url = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + imgUrl;
					ImageLoader.getInstance().displayImage(url, imageView,options,null);
					mHanlder.sendEmptyMessageDelayed(1,5000);
				}
				
				imageView.setOnClickListener(AdOnClickLinstener.create(fragment, group, from));
			}else{
				// Contents are empty or missing, so the collapse starts immediately.
				mHanlder.sendEmptyMessage(1);
			}
		}else{
			// No data at all, so the banner collapses straight away.
			mHanlder.sendEmptyMessage(1);
		}
		
	}

	private class AdItemOnClickListener implements View.OnClickListener{
        private RecommADListResponse.AdItem adItem = null;
        public AdItemOnClickListener(RecommADListResponse.AdItem adItem){
            this.adItem = adItem;
        }
        @Override
        public void onClick(View v) {
            // A click is acted on only while allowToNextView is true and the ad has a non-empty
            // URL. The flag is cleared first, so later clicks through this view are ignored while
            // it stays false.
            if (allowToNextView && CommonUtil.isNotNull(adItem.adUrl)) {
                allowToNextView = false;
            	String userId = "";
                
                UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();

                if(userModel!=null)
                {
                	userId = userModel.getmUserid();
                }

                // The analytics event is sent only when from is non-empty; the user id stays empty
                // when no account is active.
                String cityId = SpUtils.getStringToSp(context, "selected_city_code");
                if (!from.isEmpty()) {
                	StatisticProxy.getInstance().onEvent(context,from,cityId,CommonUtil.getVersion(context),"clk_advert",adItem.adTitle,"",userId);
                }
                toCityServiceDetailFragment("详情",adItem.adUrl);
            }
        }
    }
    
	private void toCityServiceDetailFragment(String title,String url){//跳转城市特色服务详情
    	// Opens the URL in PluginActivity with its top bar and right-hand buttons hidden, started
    	// from the stored context.
    	Intent intent = new Intent(context,PluginActivity.class);
    	intent.putExtra("url", url); //对应的web地址
    	intent.putExtra("title", title); //标题
    	intent.putExtra("is_micro_topic", true); 
    	intent.putExtra("display_top_bar", false); //是否隐藏标题
    	intent.putExtra("is_hide_right", true); //右侧标题按钮是否隐藏
    	intent.putExtra("is_hide_collect", true);//右侧篮筐按钮是否隐藏
    	intent.putExtra("is_hide_comment", false);
    	intent.putExtra("superState", false);
    	intent.putExtra("HIDE_STATU_PANEL", true); 
    	intent.putExtra("serviceid", ""); //对应的接口id
    	context.startActivity(intent);
    }
	
	public void startStrength(){
		// Message 0 is queued rather than handled here, so on the handler's own thread startTime
		// is set before the first tick reads it.
		mHanlder.sendEmptyMessage(0);
		startTime = SystemClock.elapsedRealtime();
	}
	
	@Override
	protected void initViews() {
		// Without a supplied root, the view is a new ImageView created from the context.
		if(root == null)
			root = new ImageView(context);
		
		Drawable drawable = CommonUtil.getCourseDrawable(context);
		// One placeholder drawable covers an empty URL, loading and failure; images are cached in
		// memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(drawable) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnLoading(drawable)   //设置图片在下载期间显示的图片
		.showImageOnFail(drawable)      //设置图片加载/解码过程中错误时候显示的图片
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)   //设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)     //设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)//设置是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new FadeInBitmapDisplayer(300)) //是否图片加载好后渐入的动画时间
		.bitmapConfig(Bitmap.Config.RGB_565)   //设置图片的解码类型
		.build();
		
		// Slides the view up by its own full height over 500 ms.
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,  
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);  
		mHiddenAction.setDuration(500); 
	}

	private ScaleAnimation animation = new ScaleAnimation(1f, 1f, 1f, 0f, 0, 0);
	private boolean allowToNextView = true;
	private final Handler mHanlder = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Elapsed time is the total since startTime, so each tick subtracts more: at 0.04
				// s scale is 1 - 0.08 = 0.92, at 0.08 s it is 0.92 - 0.16 = 0.76, at 0.12 s it is
				// 0.76 - 0.24 = 0.52.
				float elpsed = (SystemClock.elapsedRealtime() - startTime) / 1000f;
				scale = scale - SPEED * elpsed;//最常用的匀减速运动
				
				if(scale > 0){
					ViewGroup.LayoutParams params = root.getLayoutParams();
					// A next tick is scheduled only when the root has layout params.
					if(params != null){
						int height = (int) (params.width * 0.3125f  * scale);
						params.height = height;
						root.setLayoutParams(params);
						sendEmptyMessageDelayed(0, 40);
						
					}
					
				}else{
					// Records that this banner has been collapsed for this from tag, then removes
					// it from layout.
					SpUtils.putValueToSp(context, "StrengthView_" + from, true);
					root.setVisibility(View.GONE);
				}
				break;
				
			case 1:
				startStrength();
				break;
			}
		}
	};
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
			// Same end state as the handler's collapse path: flag stored and root hidden.
			SpUtils.putValueToSp(context, "StrengthView_" + from, true);
			root.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
