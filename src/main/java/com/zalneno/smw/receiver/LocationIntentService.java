package com.zalneno.smw.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.utils.LogUtil;
import com.zalneno.smw.utils.SpUtils;

import org.json.JSONObject;

/**
 * 定时上传位置：每隔interval毫秒上传一次当前经纬度，到stoptime后自动停止
 */
public class LocationIntentService extends Service {

    private static final String TAG = "LocationIntentService";

    /**
     * Created with the service on the main thread, so uploads are scheduled and run there.
     */
    private final Handler mHandler = new Handler();

    private long stoptime;
    private long interval;
    private String extend1;
    private String extend2;
    private String extend3;

    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // stoptime is wall-clock milliseconds; a past or missing (0) value stops the service
            // before any upload.
            if (System.currentTimeMillis() >= stoptime) {
                stopSelf();
                return;
            }
            submitLocation();
            // Re-posts itself, so uploads repeat every interval ms until stoptime.
            mHandler.postDelayed(this, interval);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stoptime = intent.getLongExtra("stoptime", 0);
        interval = intent.getLongExtra("interval", 0);
        extend1 = intent.getStringExtra("extend1");
        extend2 = intent.getStringExtra("extend2");
        extend3 = intent.getStringExtra("extend3");
        // Drops a pending run, so a repeated start keeps one upload chain and uses the new extras.
        mHandler.removeCallbacks(uploadTask);
        mHandler.post(uploadTask);
        // The service is not restarted after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Ensures no upload runs after the service stops.
        mHandler.removeCallbacks(uploadTask);
        AppContext.isStopLocation = false;
        super.onDestroy();
    }

    /**
     * 上传当前位置
     */
    private void submitLocation() {
        AppContext app = AppContext.appContext;
        app.requestLocation();
        String x = "";
        String y = "";
        // A missing coordinate is sent as an empty string.
        if (app.Latitude != null) {
            x = app.Latitude.toString();
        }
        if (app.Longitude != null) {
            y = app.Longitude.toString();
        }
        String accessTicket = SpUtils.getStringToSp(this, "current_access_ticket");
        UserProxy.getInstance(getApplicationContext()).submitLocation(accessTicket, x, y, extend1, extend2, extend3,
                new UserProxy.BiDuLocationCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        LogUtil.log(TAG, "submitLocation: " + json);
                    }

                    @Override
                    public void onFailed(String errorCode) {
                        LogUtil.log(TAG, "submitLocation failed: " + errorCode);
                    }
                });
    }
}
