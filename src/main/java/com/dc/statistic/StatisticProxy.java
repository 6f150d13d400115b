/*
 * Turns app calls for first start, launch, custom event and page view into HTTP requests and runs
 * them in order on one background HandlerThread, so the caller's thread never does the network
 * work. Each on* method fills a map with shared identity fields through a set*ClientData helper
 * and adds its own fields. It then wraps the map in a one-element list, serializes it with Gson
 * under a per-kind parameter next to "ak", tags it with a REQUEST_CODE name and posts an
 * EventRunnable. init must run before getInstance or any instance method is usable. Periodic
 * upload reposts one StaPeriodLogRunnable on the same handler until it is switched off.
 */
package com.dc.statistic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dc.statistic.bean.InitParameter;
import com.dc.statistic.common.Contants;
import com.dc.statistic.common.HttpRequestEntity;
import com.dc.statistic.common.RequestContentTemplate;
import com.dc.statistic.utils.AlgorithmUtil;
import com.dc.statistic.utils.CommonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StatisticProxy {
	public static final String HTTP_RESPONSE_OK = "1";

	/**
	 * Set only by the first init call; later init calls return this object and ignore their
	 * arguments.
	 */
	private static StatisticProxy instance = null;
	private InitParameter initParameter = null;
	/**
	 * Bound to the looper of the thread started in the constructor, so posted runnables run one at
	 * a time in posting order and a slow upload delays every later one.
	 */
	private Handler handler = null;
	private boolean isRealTimeUpload = false;//实时上传
	private boolean isLog = false;//输出logcat日志
	
	/**
	 * Read by StaPeriodLogRunnable after each run to decide whether to reschedule, so a change
	 * here takes effect at the next cycle.
	 */
	private boolean isPeriodUpload = false;
	private long uploadInterval = 0;
	private long entryTime = 0;
	private Context rootContext = null;
	/**
	 * Non-null only while a periodic chain is active; it stops a second enable call from starting
	 * a parallel chain.
	 */
	private StaPeriodLogRunnable periodLogRunnable = null;

	/**
	 * Fills in defaults only for values the caller left null, writing them back into the passed
	 * InitParameter object.
	 */
	private StatisticProxy(Context rootContext, InitParameter param) {
		this.rootContext = rootContext;
		HandlerThread handlerThread = new HandlerThread("StatisticProxy");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		initParameter = param;

		if (initParameter.getVst() == null) {
			TelephonyManager tm = (TelephonyManager) rootContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String vst = tm.getDeviceId()
					+ CommonUtil.getSystemTime();

			// Hashes the device ID joined with the current time and keeps characters 8 to 23, a
			// 16-character visitor token, so the MD5 result must be at least 24 characters long.
			vst = AlgorithmUtil.MD5(vst);
			initParameter.setVst(vst.substring(8, 24));
		}

		if (initParameter.getLogDirPath() == null) {
			// Default log directory on external storage, e.g. ".../.dcStatistic/com.example.app"
			// for a package named com.example.app.
			String dirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/.dcStatistic/" + rootContext.getPackageName();
			initParameter.setLogDirPath(dirPath);
		}
	}

	/**
	 * Not synchronized. The first caller's context is kept for the singleton's lifetime and later
	 * used by the file and periodic upload runnables.
	 */
	public static StatisticProxy init(Context rootContext,
			InitParameter param) {
		if (instance == null) {
			instance = new StatisticProxy(rootContext, param);
		}
		return instance;
	}

	/**
	 * Returns null until init has been called.
	 */
	public static StatisticProxy getInstance() {
		return instance;
	}

	/**
	 * Only stores the flag; other code reads it through isRealTimeUpload.
	 */
	public void enableRealTimeUpload(boolean isEnable) {
		this.isRealTimeUpload = isEnable;
	}

	public void enablePeroidUpload(boolean isEnable, long interval) {
		log("StatisticProxy.postClientFileDatas", "start...isEnable" + isEnable
				+ ", interval" + interval);
		// Enabling needs a positive interval: (true, 0) changes nothing, while (false, anything)
		// always applies. Example: (true, 60000) posts the runnable, which runs at once and then
		// every 60 s; a later (true, 30000) only updates the interval, which the existing chain
		// uses at its next reschedule.
		if (!isEnable || interval > 0) {
			this.isPeriodUpload = isEnable;
			this.uploadInterval = interval;
			if (isPeriodUpload) {
				if (this.periodLogRunnable == null) {
					this.periodLogRunnable = new StaPeriodLogRunnable(
							rootContext);
					handler.post(periodLogRunnable);
				}
			} else if (this.periodLogRunnable != null) {
				this.periodLogRunnable.setInterrupted(true);
				this.periodLogRunnable = null;
			}
		}
	}

	/**
	 * Sends the full device profile plus category and city under the "devices" parameter.
	 */
	public void onFirst(Context context,String categoryId,String cityId) {
		log("StatisticProxy.onFirst", "start...");

		Map<String, Object> bodyMap = new HashMap<String, Object>();
		setFirstClientData(context, bodyMap);
		
		bodyMap.put("cat", categoryId);//类别id

		bodyMap.put("ct", cityId);//城市id

		// The server parameter takes a JSON array, so the single map becomes e.g.
		// [{"chl":…,"cat":"3","ct":"10"}].
		List<Map<String, Object>> deviceList = new ArrayList<Map<String, Object>>();
		deviceList.add(bodyMap);

		Gson gson = new Gson();

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(initParameter.getUrl());

		httpRequestEntity.addParam("ak", initParameter.getStaAppkey());
		httpRequestEntity.addParam("devices", gson.toJson(deviceList));

		httpRequestEntity.setRequestCode(Contants.REQUEST_CODE.first.name());
		Runnable r = new EventRunnable(context,httpRequestEntity);

		// Returns right away; the map was fully built on the caller's thread, and only the request
		// itself runs on the worker thread.
		handler.post(r);
	}

	/**
	 * Like onFirst, but it uses the lighter launch header and the "visits" parameter.
	 */
	public void onLaunch(Context context,String categoryId,String cityId) {
		log("StatisticProxy.onLaunch", "start...");
		Map<String, Object> bodyMap = new HashMap<String, Object>();
		setLaunchClientData(context, bodyMap);
		
		bodyMap.put("cat", categoryId);//类别id

		bodyMap.put("ct", cityId);//城市id

		List<Map<String, Object>> visitList = new ArrayList<Map<String, Object>>();
		visitList.add(bodyMap);

		Gson gson = new Gson();

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(initParameter.getUrl());
		httpRequestEntity.setRequestCode(Contants.REQUEST_CODE.launch.name());
		httpRequestEntity.addParam("ak", initParameter.getStaAppkey());
		httpRequestEntity.addParam("visits", gson.toJson(visitList));

		Runnable r = new EventRunnable(context,httpRequestEntity);

		handler.post(r);

	}

	/**
	 * cat, ser and usr are added only when non-empty, so "" drops the key, while ct, av, et and el
	 * are always put, even when null.
	 */
	public void onEvent(Context context, String cat, String ct, String av,String et,String el,String ser,String usr) {
		log("StatisticProxy.onEvent", "start...");
		Map<String, Object> bodyMap = new HashMap<String, Object>();
		setEventClientData(context, bodyMap);
		if(cat!=null && !"".equals(cat))
			bodyMap.put("cat", cat);
		bodyMap.put("ct", ct);
		bodyMap.put("av", av);
		bodyMap.put("et", et);
		bodyMap.put("el", el);
		if(ser!=null && !"".equals(ser))
			bodyMap.put("ser", ser);
		if(usr!=null && !"".equals(usr))
			bodyMap.put("usr", usr);
		List<Map<String, Object>> eventsList = new ArrayList<Map<String, Object>>();
		eventsList.add(bodyMap);

		Gson gson = new Gson();

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				initParameter.getUrl());

		httpRequestEntity.addParam("ak", initParameter.getStaAppkey());
		httpRequestEntity.addParam("events", gson.toJson(eventsList));
		httpRequestEntity.setRequestCode(Contants.REQUEST_CODE.event.name());
		Runnable r = new EventRunnable(context,httpRequestEntity);

		handler.post(r);
	}
	
	/**
	 * The entryTime parameter shadows the field of the same name. Its value becomes "lt" here,
	 * because setPageViewClientData sets no "lt".
	 */
	public void onPageViews(Context context, String cat, String ct, String av,String ser,
			String usr,String tt,String pi,long entryTime) {
		log("StatisticProxy.onPageView", "start...");
		Map<String, Object> bodyMap = new HashMap<String, Object>();
		setPageViewClientData(context, bodyMap);
		if(cat!=null && !"".equals(cat))
			bodyMap.put("cat", cat);
		bodyMap.put("ct", ct);
		bodyMap.put("av", av);
		if(ser!=null && !"".equals(ser))
			bodyMap.put("ser", ser);
		if(usr!=null && !"".equals(usr))
			bodyMap.put("usr", usr);
		if(pi!=null && !"".equals(pi))
			bodyMap.put("pi", pi);
		// String concatenation turns a null tt into the text "null", and entryTime 1500 becomes
		// "1500".
		bodyMap.put("tt", ""+tt);
		bodyMap.put("lt", ""+entryTime);
		List<Map<String, Object>> pageViewList = new ArrayList<Map<String, Object>>();
		pageViewList.add(bodyMap);

		Gson gson = new Gson();

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				initParameter.getUrl());

		httpRequestEntity.addParam("ak", initParameter.getStaAppkey());
		httpRequestEntity.addParam("pageviews", gson.toJson(pageViewList));
		httpRequestEntity.setRequestCode(Contants.REQUEST_CODE.pageviews.name());
		Runnable r = new EventRunnable(context,httpRequestEntity);

		handler.post(r);
	}

	/**
	 * Posts a one-shot file upload that uses the context stored at init, not a caller context.
	 */
	public void postClientFileDatas() {
		log("StatisticProxy.postClientFileDatas", "start...");
		Runnable r = new StaLogFileRunnable(rootContext);
		handler.post(r);
	}

	/**
	 * Inner class, so it reads the outer isPeriodUpload, uploadInterval and handler directly. The
	 * same object is reposted each cycle, so at most one chain exists.
	 */
	public class StaPeriodLogRunnable extends StaLogFileRunnable {
		private boolean isInterrupted = false;

		public StaPeriodLogRunnable(Context context) {
			super(context);
		}

		public void run() {
			StatisticProxy.getInstance().log("StaPeriodLogRunnable.run",
					"running...");
			// Once interrupted, the next scheduled run skips both the upload and the repost, which
			// ends the chain.
			if (!isInterrupted) {
				super.run();
				// The flags are checked again after the upload so that a disable call made during
				// the upload stops rescheduling.
				if (isPeriodUpload && uploadInterval > 0) {
					handler.postDelayed(this, uploadInterval);
				}
			}

		}

		public void setInterrupted(boolean isInterrupted) {
			this.isInterrupted = isInterrupted;
		}
	}

	public InitParameter getInitParameter() {
		return initParameter;
	}

	/**
	 * Replaces the config used by later requests; the vst and log-directory defaults from the
	 * constructor are not applied again.
	 */
	public void setInitParameter(InitParameter initParameter) {
		this.initParameter = initParameter;
	}

	/**
	 * Template variant: it puts "ak" in the body, reports "os" as "android", sends the capability
	 * flags as booleans and takes "mmc" from the network operator string.
	 */
	private void setFirstClientData(Context context, RequestContentTemplate template) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics displaysMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(displaysMetrics);

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		SensorManager sm = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		template.appendBody("ak", initParameter.getStaAppkey());
		template.appendBody("chl", initParameter.getChl());
		template.appendBody("vst", initParameter.getVst());
		template.appendBody("dv", tm.getDeviceId() == null ? "" : tm
				.getDeviceId());
		template.appendBody("dvn", android.os.Build.MODEL);
		template.appendBody("lt", CommonUtil.getTime());
		template.appendBody("mfv", initParameter.getMfv());
		template.appendBody("os", "android");
		template.appendBody("osv", CommonUtil.getOsVersion(context));
		template.appendBody("lng", Locale.getDefault().getLanguage());
		template.appendBody("pt", tm.getPhoneType());
		template.appendBody("nw", CommonUtil.getNetworkTypeWIFI2G3G(context));
		String mmcStr = tm.getNetworkOperator().substring(0, 3);
		template.appendBody("mmc", mmcStr);
		template.appendBody("rsl", displaysMetrics.widthPixels+"x"+displaysMetrics.heightPixels);
		template.appendBody("imsi", tm.getSubscriberId());
		template.appendBody("mac", wifiManager.getConnectionInfo().getMacAddress());
		// Always writes true or false, whereas the map variant adds "1" only when the capability
		// is present.
		template.appendBody("hbt", adapter != null);
		template.appendBody("hwf", wifiManager != null);
		template.appendBody("hgps", locationManager != null);
		template.appendBody("hgr", sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null);
		template.appendBody("dl", initParameter.getDl());

	}
	
	private void setLaunchClientData(Context context, RequestContentTemplate template) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		template.appendBody("ak", initParameter.getStaAppkey());
		template.appendBody("chl", initParameter.getChl());
		template.appendBody("vst", initParameter.getVst());
		template.appendBody("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());
		template.appendBody("lt", CommonUtil.getTime());

		template.appendBody("mfv", initParameter.getMfv());

		template.appendBody("dl", initParameter.getDl());

	}
	
	private void setEventClientData(Context context, RequestContentTemplate template) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		template.appendBody("ak", initParameter.getStaAppkey());
		template.appendBody("chl", initParameter.getChl());
		template.appendBody("vst", initParameter.getVst());
		template.appendBody("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());
		template.appendBody("lt", CommonUtil.getTime());

		template.appendBody("mfv", initParameter.getMfv());

	}

	/**
	 * Map variant used by onFirst. "ak" is left out because the request carries it as a separate
	 * parameter, and "lt" comes from getSystemTime.
	 */
	private void setFirstClientData(Context context, Map<String, Object> bodyMap) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics displaysMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(displaysMetrics);

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		String imsi = tm.getSubscriberId();
		
		bodyMap.put("chl", initParameter.getChl());
		
		bodyMap.put("vst", initParameter.getVst());
		
		bodyMap.put("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());
		
		bodyMap.put("dvn", android.os.Build.MODEL);
		
		bodyMap.put("lt", CommonUtil.getSystemTime());

		bodyMap.put("mfv", initParameter.getMfv());

		bodyMap.put("os", "and");

		bodyMap.put("osv", CommonUtil.getOsVersion(context));

		bodyMap.put("lng", Locale.getDefault().getLanguage());
		
		// "pt" is omitted when the network type lookup returns null.
		String phoneType = CommonUtil.getNetworkType(context);
		if(phoneType != null)
			bodyMap.put("pt", phoneType);

		bodyMap.put("nw", CommonUtil.getNetworkTypeWIFI2G3G(context));

		// "mmc" is the first five IMSI characters, e.g. "123456789" gives "12345". It is added
		// only for an IMSI of at least five characters.
		if(imsi!=null && imsi.length()>=5)
			bodyMap.put("mmc", tm.getSubscriberId().substring(0, 5));
		
		bodyMap.put("rsl", displaysMetrics.widthPixels+"x"+displaysMetrics.heightPixels);
		
		bodyMap.put("imsi", imsi);
		
		String mac = wifiManager.getConnectionInfo().getMacAddress();
		
		bodyMap.put("mac",mac );
		
		// Presence flags are written as "1" only when available, so a missing key means absent
		// rather than "0".
		if(adapter!=null){
			bodyMap.put("hbt", "1");
		}
		if(wifiManager!=null){
			bodyMap.put("hwf", "1");
		}
		if(locationManager!=null){
			bodyMap.put("hgps", "1");
		}
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if(s!=null){
			bodyMap.put("hgr", "1");
		}
		
		bodyMap.put("dl", initParameter.getDl());

	}
	
	/**
	 * Launch header: identity, time, mfv and dl, without any hardware details.
	 */
	private void setLaunchClientData(Context context, Map<String, Object> bodyMap) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		bodyMap.put("chl", initParameter.getChl());

		bodyMap.put("vst", initParameter.getVst());

		bodyMap.put("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());

		bodyMap.put("lt", CommonUtil.getSystemTime());

		bodyMap.put("mfv", initParameter.getMfv());

		bodyMap.put("dl", initParameter.getDl());

	}
	
	/**
	 * Same as the launch header but without "dl".
	 */
	private void setEventClientData(Context context, Map<String, Object> bodyMap) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		bodyMap.put("chl", initParameter.getChl());

		bodyMap.put("vst", initParameter.getVst());

		bodyMap.put("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());

		bodyMap.put("lt", CommonUtil.getSystemTime());

		bodyMap.put("mfv", initParameter.getMfv());
	}
	
	/**
	 * No "lt" here, because onPageViews sets it from its own entryTime argument.
	 */
	private void setPageViewClientData(Context context, Map<String, Object> bodyMap) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		bodyMap.put("chl", initParameter.getChl());

		bodyMap.put("vst", initParameter.getVst());

		bodyMap.put("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());

		bodyMap.put("mfv", initParameter.getMfv());
	}

	public boolean isRealTimeUpload() {
		return isRealTimeUpload;
	}

	public boolean isLog() {
		return isLog;
	}

	public void setLog(boolean isLog) {
		this.isLog = isLog;
	}
	
	/**
	 * Drops the message unless logging is on; otherwise it writes "method:message" at info level
	 * under one fixed tag.
	 */
	public void log(String methodName,String log){
		if(isLog)
			Log.i("Statistical-Analysis", methodName + ":" + log);
	}
}
