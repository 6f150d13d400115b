/*
 * Posts status-bar notifications that open MainActivity when tapped, and can cancel them all.
 * showSystemMessage cycles ids 100 to 200 and shares one PendingIntent with no extras.
 * showSystemNotification gives each call a new id, uses that id as the request code, and attaches
 * the NotificationModel. Both go through notifyInStatusBar, which uses the last-alert time kept in
 * the singleton to decide whether sound may repeat.
 */
package com.zalneno.smw.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.NotificationModel;
import com.zalneno.smw.ui.activity.MainActivity;

/**
 * @描述：消息栏提醒通知类
 */
public class NotificationUtil {

	static final String TAG = NotificationUtil.class.getSimpleName(); 
		
	/**
	 * Intent extra key under which getPendingIntent stores the NotificationModel.
	 */
	public final static String MSG_DATA = "msg_data";
	/** 最后一次发出通知的时间 */
	private long lastNotificationTime;
	// 系统通知类型
    public static final int NEW_SYSTEM_NOTIFICATION = 0;
    public static final int NEW_SERVICE_NOTIFICATION = 1;
    public static final int NEW_QUESTION_NOTIFICATION = 2;
    public static final int NEW_NEWS_NOTIFICATION = 3;
    public static final int NEW_INFORMATION_NOTIFICATION = 4;
    
	private static NotificationUtil sInstance;
	
	private NotificationUtil() {
	}
	/**
	 * Singleton
	 */
	public static NotificationUtil getInstance() {
		if (sInstance == null) {
			sInstance = new NotificationUtil();
		}
		return sInstance;
	}
	
	
	/**
	 * After the reset check the id is post-incremented. Once 200 is used the field holds 201, so
	 * the next call restarts at 100 and replaces that older notification.
	 */
	private int mSystemMessageId = 100;
    /**
     * Incremented before each showSystemNotification, so the first id is 1.
     */
    private int notificationID = 0;
	
    /**
     * 
     * @描述：发送通知栏消息
     * @参数：@param context
     * @参数：@param title 消息的标题
     * @参数：@param body  消息的内容
     */
    public void showSystemMessage(Context context, String title, String body) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 and an intent without extras mean every system message shares one
        // PendingIntent, and FLAG_UPDATE_CURRENT only refreshes it.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (mSystemMessageId > 200) mSystemMessageId = 100;
        notifyInStatusBar(context, contentIntent, title, body, mSystemMessageId++);
    }
 
    // 系统通知使用
    private void notifyInStatusBar(final Context context, final PendingIntent contentIntent, String ticker,	final String content, int NotificationID) {
        // 每6秒提示一次
        boolean alert = false;
        long currTime = SystemClock.elapsedRealtime();
            // TIME_DELAY is in milliseconds, like elapsedRealtime. For example, calls at 10000 and
            // 13000 ms give alert true and then false, and only the first call updates the stored
            // time.
            if (currTime - lastNotificationTime > TIME_DELAY) {
                alert = true;
            lastNotificationTime = currTime;
        }
 
        NotificationManager notificationManager = (NotificationManager)context.
                getSystemService(Context.NOTIFICATION_SERVICE);
  
        NotificationCompat.
                Builder builder = 
                new NotificationCompat.
                Builder(context).setSmallIcon(ResUtil.getResofR(context).getDrawable(AppConfig.localAppIcon)).setContentTitle(ticker).setContentText(content).setContentIntent(contentIntent);
                Notification notification = builder.getNotification();
                // Auto-cancel removes the notification when the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                
        if (!alert) {
            // Sound is not replayed when this id is already showing; a new id still sounds.
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }
        // This is an assignment, not an OR, so sound is the only default.
        notification.defaults = Notification.DEFAULT_SOUND;
        notificationManager.notify(NotificationID, notification);
    }
    
    
    
    public void showSystemNotification(Context context, String tickerText,
    		 String description, NotificationModel msg) {
        notificationID++;

        // A distinct request code per call keeps each PendingIntent and its extra separate, so
        // FLAG_UPDATE_CURRENT does not overwrite them.
        PendingIntent contentIntent = getPendingIntent(context, msg, notificationID);

        notifyInStatusBar(context, contentIntent, tickerText, description, notificationID);
    }
    @SuppressWarnings("unchecked")
    public String getDescriptor(Context context, String msgType, NotificationModel jsonMessage) {
        String message = "";

        // Every listed type yields the message content; any other type returns the empty string.
        switch (jsonMessage.getType()) {
        case SYSTEM:
            message = jsonMessage.getMsgContent();
            break;
        case SERVICE:
            message = jsonMessage.getMsgContent();
            break;
        case QUESTION:
            message = jsonMessage.getMsgContent();
            break;
        case NEWS:
            message = jsonMessage.getMsgContent();
            break;
		case INFORMATION:
			message = jsonMessage.getMsgContent();
			break;
        case REWARDTASK:
        	message = jsonMessage.getMsgContent();
        	break;
        case GETTASK:
        	message = jsonMessage.getMsgContent();
        	break;
        }
        return message;
    }
    /**
     *
     * @描述：取消所有通知
     * @参数：@param context
     */
    public void cancelAllNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
    }
    /**
     *
     * @描述：获取pending intent
     * @参数：@param context
     * @参数：@param msg
     * @参数：@param requestCode
     * @参数：@return
     */
    private PendingIntent getPendingIntent(Context context, NotificationModel msg, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        // A null model leaves the extra out entirely.
        if(null != msg) {
        	intent.putExtra(MSG_DATA, msg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /** 延时通知间隔时间 */
    private static final int TIME_DELAY = 6000;
	
}
