/*
 * Starts the app's process-wide services and holds state that screens share through static fields
 * and the appContext singleton. onCreate first initializes the preference and resource helpers,
 * then registers with WeChat, configures and starts the Baidu location client, and sets up network
 * monitoring, the image loader and the city cache. After that it runs AppConfig, statistics, Umeng
 * and push setup. A list of live BaseActivity instances lets killContext close them all at once,
 * and the listener stores the last location fix in public fields.
 */
package com.zalneno.smw.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dc.statistic.StatisticProxy;
import com.dc.statistic.bean.InitParameter;
import com.igexin.sdk.PushManager;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.receiver.NetworkStateReceiver;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.utils.CityListCache;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.LogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class AppContext extends Application{
	private static final String TAG = "AppContext";
	
	/**
	 * Set in onCreate, so it is null only before the application has started.
	 */
	public static AppContext appContext;
	
	//设置当前页面的提醒更新手机号码
	public static String updatePhoneNum;	
	public static IWXAPI api;

	//是否点击检查版本更新后发现新版本
	public static boolean haveNewVersion = false;
	//点击检查版本更新
	public static boolean isNewVersionClicked = false;
	
	public static String registName;
	public static String registPsw;
	//两种不同返回，一种是注册已完成返回，直接进入子服务并修改下方已注册条目，一种是登录操作返回进入子服务
	public static boolean isPhoneRegist = false;
	public static String vcode;
	
	
	/**
	 * pushContext drops finishing entries before each add, and killContext finishes and clears all
	 * of them.
	 */
	private ArrayList<BaseActivity> stackActivity;
	/**
	 * Captured in onCreate, which runs on the main thread; isUIThread compares against it.
	 */
	private static Thread uiThread;
	
	public LocationClient mLocationClient = null;  

	private MyLocationListener mMyLocationListener;
	public boolean initLocationAttribute = false;
	/**
	 * Becomes true on the first fix received by MyLocationListener and is never reset here.
	 */
	public boolean isLocationed = false;
	
	/**
	 * The location fields stay null until the first fix arrives.
	 */
	public Double Latitude;
	public Double Longitude;
	public String address;
	public String locationCity;
	public static boolean isStopLocation = false;  
	
	       
    private NetworkStateReceiver mNetworkStateReceiver;

    
	@Override
	public void onCreate() {
		super.onCreate();
		// SpUtils and ResUtil are initialized first, because later code and other screens read
		// preferences and resources through them.
		SpUtils.init(this);
		ResUtil.init(this);
		uiThread = Thread.currentThread();
		stackActivity = new ArrayList<BaseActivity>();
		appContext = this;

		// Creates the shared WeChat API without an app id, then registers the id separately; the
		// payment screens build their own instance from a stored id.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WX_APP_ID");
		
		/***
		 * 初始化定位sdk
		 */
		mLocationClient = new LocationClient(this); 
		mMyLocationListener = new MyLocationListener();  
		mLocationClient.registerLocationListener(mMyLocationListener);
		try{
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
			// bd09ll selects Baidu's BD-09 latitude/longitude system, so the stored coordinates
			// are in that system.
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(false);
			mLocationClient.setLocOption(option);
			// Set before start(), so if start throws, the catch resets it to false and no request
			// is made.
			initLocationAttribute = true;
			mLocationClient.start();
		}catch (Exception e) {
			initLocationAttribute = false;
		}
		// 尚未定位时主动请求一次定位
		if(initLocationAttribute && !isLocationed){
			requestLocation();
		}
		// 网络连接状态监听广播
		mNetworkStateReceiver = new NetworkStateReceiver(this);
        //初始化异步图片加载类
        initImageLoader(getApplicationContext());
        //城市集合
        CityListCache.init(this);
        
		Log.i(TAG, "PackageName: " + getPackageName());
		// AppConfig.init runs before initStatistic, which reads AppConfig.APP_ID.
		AppConfig.init(getPackageName());
		initStatistic();
		
		initYouMengSetting();
		// 个推推送
		PushManager.getInstance().initialize(this);
	}

	/** 初始化统计（各页面的统计调用都依赖它） */
	private void initStatistic() {
		InitParameter param = new InitParameter();
		param.setUrl(ServerConfig.getStatisticsUrl());
		param.setStaAppkey(AppConfig.APP_ID);
		param.setChl(CommonUtil.getAppKey(this));
		param.setMfv(CommonUtil.getVersion(this));
		StatisticProxy.init(this, param);
		// 实时上报，并补传以前未传成功的记录
		StatisticProxy.getInstance().enableRealTimeUpload(true);
		StatisticProxy.getInstance().postClientFileDatas();
	}
	
	private void initYouMengSetting() {
		UMConfigure.init(this, "YOUR_UMENG_APPKEY", "AndroidServer", UMConfigure.DEVICE_TYPE_PHONE, null);

		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_DUM_NORMAL);
	}
    
    /**
	 * 百度定位监听器
	 */
	public class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			//记录经纬度、地址和城市
			Latitude = location.getLatitude();
			Longitude = location.getLongitude();
			address = location.getAddrStr();
			locationCity = location.getCity();
			isLocationed = true;
	            
			LogUtil.logE(TAG, "Latitude : (" + Latitude + ") Longitude :(" + Longitude +")");
			
		}
	
		@Override
		public void onConnectHotSpotMessage(String s, int i){
		}
	}
	
	public static boolean isUIThread() {
		// Returns false on any thread other than the one that ran onCreate, and also before
		// onCreate has run.
		return Thread.currentThread() == uiThread;
	}
	
	public static void initImageLoader(Context context) {
        // Worker priority is NORM_PRIORITY - 2, which is 5 - 2 = 3, with 3 threads. The disk size
        // is 50 * 1024 * 1024 = 52,428,800 bytes, and LIFO serves the newest requests first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
        		context).threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiscCache(context.getCacheDir()))
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
	
	public void pushContext(BaseActivity context) {
		// Recreates the list in case it is called before onCreate.
		if (stackActivity == null) {
			stackActivity = new ArrayList<BaseActivity>();
		}
		// Iterates backwards so that remove(i) shifts only entries already checked. The same
		// activity is not checked for duplicates before adding.
		for (int i = stackActivity.size() - 1; i >= 0; i--) {
			if (stackActivity.get(i).isFinishing()) {
				stackActivity.remove(i);
			}
		}
		stackActivity.add(context);
	}

	public void killContext() {
		// Finishes every tracked activity, including ones already finishing, and then empties the
		// list.
		for (BaseActivity activity : stackActivity) {
			activity.finish();
		}
		stackActivity.clear();
	}

	/**
	 * 请求定位
	 */
	public void requestLocation() {
		// Only asks for a fix if the client exists and has started; otherwise it logs and returns.
		if (mLocationClient != null && mLocationClient.isStarted()){
			mLocationClient.requestLocation();
		}
		else
			LogUtil.log("LocSDK3", "locClient is null or not started");
	}
	
	/**
	 * 获得当前网络连接状态
	 * @return boolean 是否连接
	 */
	public boolean getNetworkAvailable(){
		int networkStatus = mNetworkStateReceiver.getNetworkType();
		
		// 判断网络连接状态
		if(networkStatus == 0){
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Each observer registration also calls registerReceiver, and each removal calls
	 * unRegisterReceiver, so calls should be made in pairs.
	 */
	public void registerNetworkObserver(NetworkStateReceiver.NetworkObserver networkObserver){
		mNetworkStateReceiver.registerNetworkObserver(networkObserver);
		mNetworkStateReceiver.registerReceiver();
	}
	
	public void unregisterNetworkObserver(NetworkStateReceiver.NetworkObserver networkObserver){
		mNetworkStateReceiver.unregisterNetworkObserver(networkObserver);
		mNetworkStateReceiver.unRegisterReceiver();
	}
    
	
	public boolean isAppOnForeground() {
	    // Reports true only when a running process has this package's name and foreground
	    // importance; a null process list gives false.
	    ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = appContext.getPackageName();
	    
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}
	

}
