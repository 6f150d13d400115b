/*
 * Downloads a file from a URL passed in a start intent, shows its progress in a status-bar
 * notification and opens the package installer once the download completes. onStartCommand creates
 * a notification and a NotifyData record and stores them in a static SparseArray under the current
 * notification id. It then starts downFile on a worker thread. The worker writes the response to
 * disk and posts message codes to MyHandler: 3 for progress, 2 for completion and 4 for failure.
 * The handler updates or cancels the notification, installs the file and stops the service when
 * the running-task counter reaches zero. When UpdateUtil.UPDATE_STRAGE is 0, static per-type flags
 * keep a second TYPE_QQ or TYPE_WEIXIN download from starting while one is running.
 */
package com.zalneno.smw.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UpdateUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {
	
	public static final String TAG = UpdateService.class.getSimpleName();
	// 标志操作的类型，根据类型，后台处理反馈不同
	public static final String DOWNLOAD_TYPE = "download_type";
	/**
	 * Download type values read from the DOWNLOAD_TYPE extra; -1 is the default when the extra is
	 * absent.
	 */
	public static final int TYPE_UNKOWN = -1;// 未知信息
	public static final int TYPE_UPDATE = 0;// 自动更新
	public static final int TYPE_QQ = 1;// 下载QQ
	public static final int TYPE_WEIXIN = 2;// 下载微信
	
	// 是否正在下载QQ
	private static transient boolean isQQDownloading = false;
	// 是否正在下载微信
	private static transient boolean isWXDownloading = false;
	
	// 传递参数的标示
	public static final String DOWNLOAD_URL = UpdateService.class.getName() + ".downloadUrl";
	public static final String DOWNLOAD_FILE_NAME = UpdateService.class.getName() + ".downloadFileName";
	public static final String DOWNLOAD_APP_NAME = UpdateService.class.getName() + ".downloadAppName";
	public static final String DOWNLOAD_ICON = "download_icon";
	public static final String DOWNLOAD_FROM = "come_from";
	
	// 来自于登陆界面下载
	public final static int ACTION_FROM_LOGINNING = 1;
	
	private NotificationManager nm;
	// 未指定文件名时使用的默认下载文件名
	private static final String DOWNLOAD_TMP_FILE_NAME = "tmp.apk";
	/**
	 * Read by every worker loop of this instance after each chunk; when true the loop stops
	 * writing, no completion message is sent and the partial file is deleted.
	 */
	private boolean cancelUpdate = false;

	/**
	 * Created on the first start command and bound to the looper of the thread that called
	 * onStartCommand, so worker threads hand all notification and installer work back to that
	 * thread.
	 */
	private MyHandler myHandler;

	/**
	 * Static map from notification id to its NotifyData; an entry is added per started download
	 * and removed when the handler processes message 2 or 4.
	 */
	private static final SparseArray<NotifyData> notifyData = new SparseArray<NotifyData>();

	/**
	 * Replaced on every start command, so later tasks share whichever instance was created last.
	 */
	private UpdateUtil uputil;

	// 通知ID
	private static int notificationId = 0;
	  
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL, so the service stops this start request instead of
		// downloading.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		int iconID = intent.getIntExtra(DOWNLOAD_ICON, 0);
		int type = intent.getIntExtra(DOWNLOAD_TYPE, -1);
		Log.i(TAG, "type = " + type);
		uputil = new UpdateUtil();
		
		// Per-type locks apply only under UPDATE_STRAGE 0; TYPE_UPDATE only logs here.
		if (UpdateUtil.UPDATE_STRAGE == 0) {
			switch (type) {
			case TYPE_UPDATE:
				Log.i(TAG, "开始下载更新....");
				break;
			case TYPE_QQ:
				if (isQQDownloading) {
					DialogUtil.toast(this, "正在下载QQ, 请您稍等");
					// A duplicate request returns before any notification is shown or taskCount is
					// incremented, so no handler message will later decrement it.
					return super.onStartCommand(intent, flags, startId);
				}
				isQQDownloading = true;
				break;
			case TYPE_WEIXIN:
				if (isWXDownloading) {
					DialogUtil.toast(this, "正在下载微信, 请您稍等");
					return super.onStartCommand(intent, flags, startId);
				}
				isWXDownloading = true;
				break;
			}
		}
		
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		// FLAG_NO_CLEAR keeps the user from swiping the notification away while the download runs.
		notification.flags = Notification.FLAG_NO_CLEAR;
        notification.icon = android.R.drawable.stat_sys_download;
        
		String appName = intent.getStringExtra(DOWNLOAD_APP_NAME);
		if (TextUtils.isEmpty(appName)) {
			// Falls back to the app's own app_name string resource when no display name is passed.
			appName = getString(ResUtil.getResofR(this).getString("app_name"));
		}
		
		notification.tickerText = appName + "下载";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		
		// Layout and view ids are looked up by name through ResUtil rather than through the
		// generated R class.
		final RemoteViews views = new RemoteViews(getPackageName(), ResUtil.getResofR(this).getLayout("update"));
		views.setTextViewText(ResUtil.getResofR(this).getId("tvDownloadAppName"), appName);
		
		notification.contentView = views;
		if (iconID != 0) {
			views.setImageViewResource(ResUtil.getResofR(this).getId("ivLogo"), iconID);
		}
		
		Class<? extends Activity> clazz;
		// Tapping the notification opens LoginActivity only when DOWNLOAD_FROM equals
		// ACTION_FROM_LOGINNING (1); any other value, including the -1 default, opens
		// MainActivity.
		if (intent.getIntExtra(DOWNLOAD_FROM, -1) == ACTION_FROM_LOGINNING) {
			clazz = LoginActivity.class;
		} else {
			clazz = MainActivity.class;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, clazz), 0);
		notification.setLatestEventInfo(this, "","", contentIntent);
		nm.notify(notificationId, notification);

		if (myHandler == null) {
			myHandler = new MyHandler(Looper.myLooper(), this);
		}

		NotifyData ndata = new NotifyData();
		ndata.notification = notification;
		ndata.views = views;
		ndata.type = type;

		notifyData.put(notificationId, ndata);

		// NotifyData.progress starts at 0, so this first message draws the notification at 0%.
		Message message = myHandler.obtainMessage(3, Integer.valueOf(notificationId));
		myHandler.sendMessage(message);

		// The id is passed by value before the increment, so each worker and its handler messages
		// keep referring to their own entry.
		downFile(intent.getStringExtra(DOWNLOAD_URL), intent.getStringExtra(DOWNLOAD_FILE_NAME), notificationId, ndata);
		notificationId++;
		taskCount++;
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 下载更新文件
	 * 
	 * @param url 下载地址
	 * @param fileName 保存的文件名
	 * @param notificationId 通知ID
	 * @param ndata 通知数据
	 */
	private void downFile(final String url, final String fileName, final int notificationId, final NotifyData ndata) {
		new Thread() {
			public void run() {
				File tempFile = null;
				int download_precent = 0;
				// Preset so that a failure at any later step still has text for the error toast.
				ndata.msg_str = "下载更新文件失败";
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();

					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						File rootFile = new File(FileUtil.getSavedFileDir(getApplicationContext()));
						// Creates the save directory when missing; a mkdirs failure is only
						// logged, and the later file creation then throws into the catch blocks.
						if (!rootFile.exists() && !rootFile.isDirectory()) {
							if (!rootFile.mkdirs()) {
								Log.e(TAG, "Create folder failed");
							}

						}

						String downloadFileName = fileName;

						// Falls back to tmp.apk when no file name was given.
						if (TextUtils.isEmpty(downloadFileName)) {
							downloadFileName = DOWNLOAD_TMP_FILE_NAME;
						}

						tempFile = new File(FileUtil.getSavedFileDir(getApplicationContext()), downloadFileName);
						// 存在同名文件时自动生成相近的文件名
						if (UpdateUtil.UPDATE_STRAGE == 1) {
							tempFile = FileDownloader.createSimilarFile(tempFile);
						} else {
							deleteFile(tempFile);
							tempFile.createNewFile();
						}

						ndata.file = tempFile;
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);

						long count = 0;
						byte[] buffer = new byte[1024];

						int read = 0;
						while ((read = bis.read(buffer)) != -1) {
							if (cancelUpdate) {
								break;
							}
							bos.write(buffer, 0, read);
							count += read;

							// Example: 51200 of 204800 bytes gives 25. A message is posted only
							// when the percentage has risen by at least one point, which caps
							// progress messages at about 100.
							int precent = (int) ((count / (double) length) * 100);
							if (precent - download_precent >= 1) {
								download_precent = precent;
								ndata.progress = precent;
								Message message = myHandler.obtainMessage(3, Integer.valueOf(notificationId));
								myHandler.sendMessage(message);
							}
						}

						bos.flush();
						bos.close();
						fos.flush();
						fos.close();

						is.close();
						bis.close();
					}

					// A cancelled download sends no completion message and removes its partial
					// file.
					if (!cancelUpdate) {
						Message message = myHandler.obtainMessage(2, Integer.valueOf(notificationId));
						myHandler.sendMessage(message);
					} else {
						tempFile.delete();
					}
					// Releases the type lock taken in onStartCommand once the transfer ends.
					if (UpdateUtil.UPDATE_STRAGE == 0) {
						switch (ndata.type) {
						case TYPE_UPDATE:
							uputil.setUpdateState(UpdateService.this, false);
							break;
						case TYPE_QQ:
							isQQDownloading = false;
							break;
						case TYPE_WEIXIN:
							isWXDownloading = false;
							break;
						}
						Log.i(TAG, "接触下载锁定, isUpdating = " + uputil.isUpdating(UpdateService.this));
					}
				} catch (ClientProtocolException e) {
					Log.e(TAG, e.toString());
					Message message = myHandler.obtainMessage(4, Integer.valueOf(notificationId));
					myHandler.sendMessage(message);
				} catch (IOException e) {
					Log.e(TAG, e.toString());
					Message message = myHandler.obtainMessage(4, Integer.valueOf(notificationId));
					myHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					Message message = myHandler.obtainMessage(4, Integer.valueOf(notificationId));
					myHandler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * Incremented for each started download and decremented by the handler on message 2 or 4; the
	 * service stops itself when it returns to 0.
	 */
	private static int taskCount = 0;
	/**
	 * 递归删除文件，如果file是文件夹，则删除文件夹及其下的所有文件
	 * 
	 * @param file 文件
	 */
	private static void deleteFile(File file) {
		if (file.isFile()) {
			deleteFileSafely(file);
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				deleteFileSafely(file);
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				deleteFile(childFiles[i]);
			}
			deleteFileSafely(file);
		}
	}

	/**
	 * 安全删除文件：先重命名再删除.
	 * 
	 * @param file 文件
	 * @return 是否删除成功
	 */
	public static boolean deleteFileSafely(File file) {
		// The file is renamed to its path with the current milliseconds appended, and that new
		// path is deleted. If the rename fails, the new path does not exist and the method returns
		// false.
		boolean result = false;
		if (file != null) {
			File tmp = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(tmp);
			result = tmp.delete();
		}
		return result;
	}
	
	/**
	 * Runs on the looper given in the constructor, so all notification updates and installer
	 * launches happen on that thread.
	 */
	class MyHandler extends Handler {

		private Context context;

		public MyHandler(Looper looper, Context c) {
			super(looper);
			this.context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// For codes 2, 3 and 4 the object is the Integer notification id posted by
				// onStartCommand or the worker.
				int mNotifyID = (Integer) msg.obj;
				NotifyData ndata = notifyData.get(mNotifyID);
				switch (msg.what) {
				case 0: {
					DialogUtil.toast(this.context, msg.obj.toString());
					break;
				}
				// Cancels the progress notification before the installer opens, then drops the
				// cached record.
				case 2: {// 下载完毕，后台开始安装
					File file = ndata.file;
					nm.cancel(mNotifyID);
					// 安装文件
					install(file, this.context);
					// 注销缓存中的通知数据
					notifyData.remove(mNotifyID);
					
					taskCount--;
					if(taskCount == 0){
						UpdateService.this.stopSelf();
					}
					break;
				}
				// Redraws the percentage text and bar from the latest NotifyData.progress.
				// Notifying with the same id replaces the existing notification instead of adding
				// a new one.
				case 3: {// 正在下载
					int download_precent = ndata.progress;
					RemoteViews views = ndata.views;
					Notification notification = ndata.notification;
					views.setTextViewText(ResUtil.getResofR(this.context).getId("tvProcess"), "已下载" + download_precent + "%");
					views.setProgressBar(ResUtil.getResofR(this.context).getId("pbDownload"), 100, download_precent, false);
					notification.contentView = views;
					nm.notify(mNotifyID, notification);
					break;
				}
				// Mirrors the lock release of a successful run so that a failed download of the
				// same type can be retried.
				case 4: {// 下载Error
					
					// 下载中断时解除对应的下载锁定
					if (UpdateUtil.UPDATE_STRAGE == 0) {
						switch (ndata.type) {
						case TYPE_UPDATE:
							uputil.setUpdateState(UpdateService.this, false);
							break;
						case TYPE_QQ:
							UpdateService.isQQDownloading = false;
							break;
						case TYPE_WEIXIN:
							UpdateService.isWXDownloading = false;
							break;
						}
					}
					
					
					String msg_str = ndata.msg_str;
					nm.cancel(mNotifyID);
					//注销缓存中的通知数据
					notifyData.remove(mNotifyID);
					
					DialogUtil.toast(UpdateService.this, msg_str);
					
					taskCount--;
					if(taskCount == 0){
						UpdateService.this.stopSelf();
					}
				}
					break;
				}
			}
		}

	}

	/**
	 * 弹出安装框
	 */
	private void install(File fileUri, Context context) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
		// not from an activity.
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 加入FLAG_ACTIVITY_NEW_TASK标记位
		installIntent.setAction(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(fileUri), "application/vnd.android.package-archive");
		context.startActivity(installIntent);

	}

	/**
	 * Per-download state that the worker thread writes (file, progress, msg_str) and the handler
	 * reads when it processes that download's messages.
	 */
	class NotifyData {
		File file;
		int type;
		String msg_str;
		int progress;
		RemoteViews views;
		Notification notification;
	}
}
