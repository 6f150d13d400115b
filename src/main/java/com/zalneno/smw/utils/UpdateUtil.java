/*
 * Asks a server whether a newer app version exists, prompts the user, then downloads and installs
 * the package. A shared-preferences flag, readable across processes, marks an update as in
 * progress; both checkVersion overloads refuse to start while it is set. The server branches and
 * dialog buttons set or clear that flag. When the remote version differs and isupload is 1, a
 * non-cancelable forced dialog downloads in-process through download, whose worker thread feeds
 * the handler until the installer is launched. Otherwise an optional dialog hands the URL to
 * UpdateService; the Handler-taking overload also reports outcomes to its caller as int codes.
 */
package com.zalneno.smw.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.UpdateResponse;
import com.zalneno.smw.update.DownloadProgressListener;
import com.zalneno.smw.update.FileDownloader;
import com.zalneno.smw.update.RemotePostService;
import com.zalneno.smw.update.UpdateService;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateUtil {
	/**
	 * Codes the three-argument checkVersion sends to its caller's Handler: networkError for a
	 * non-success return code or any exception, requreUpdate when the optional update is accepted,
	 * and noVersion for the remaining outcomes, such as already updating, nothing newer, or a
	 * declined prompt.
	 */
	public static final int networkError = 254653445;
	public static final int noVersion = 254653565;
	public static final int requreUpdate = 32153565;
	public static final int routeVersion = 23443565;

	public static final int UPDATE_SINGLE_FILE = 0;
	public static final int UPDATE_MULTI_FILE = 1;

	/**
	 * Fixed to single-file mode, so the busy check at the top of both checkVersion overloads
	 * always runs.
	 */
	public final static int UPDATE_STRAGE = UPDATE_SINGLE_FILE;
	/**
	 * Preferences file and key that hold the in-progress flag read by isUpdating and written by
	 * setUpdateState.
	 */
	public static final String SHARE_NAME = "shared_data_process";
	private static final String UPDATE_KEY = "UPDATE_KEY";

	public static final String TAG = UpdateUtil.class.getSimpleName();
	
	private ProgressBar pbDownload;
	private TextView tvProcess;
	private Dialog pgDialog;
	private Gson gson = new Gson();
	private static Dialog setupConfirmDialog;
	private Dialog confirmDialog = null;
	private Dialog updateConfirmDialog;
	/**
	 * Static, so all instances share it; getCurrentVersion overwrites it and the server callbacks
	 * compare the remote version against it.
	 */
	public static String currentVersion="";

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs UpdateUtil.
	 * what 1 carries the downloaded byte count in data "size"; what -1 signals failure; in both,
	 * obj is the Context.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int size = msg.getData().getInt("size");
				pbDownload.setProgress(size);
				// Example: size 512000 with max 1024000 gives res 0.5, shown as 50%.
				double res = (double) size / pbDownload.getMax();
				int progress = (int) (res * 100.0);
				tvProcess.setText("已下载" + progress + "%");
				// Install starts only when progress equals the max exactly; the download thread
				// drops sizes above the max, so progress cannot overshoot it.
				if (pbDownload.getProgress() == pbDownload.getMax()) {
					pgDialog.dismiss();
					// The flag is cleared before the installer opens, so a later check is not
					// refused.
					setUpdateState((Context) msg.obj, false);
					Context context = (Context) msg.obj;
					setupApp(context);
				}
				break;
			case -1:
				pgDialog.dismiss();
				setUpdateState((Context) msg.obj, false);
				DialogUtil.toast((Context) msg.obj, "更新失败");
				break;
			}
		};
	};

	/**
	 * MODE_MULTI_PROCESS makes the file be reloaded when another process has changed it, so the
	 * flag agrees across processes.
	 */
	public boolean isUpdating(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_MULTI_PROCESS);
		return sp.getBoolean(UPDATE_KEY, false);
	}

	public void setUpdateState(Context context, boolean isUpdate) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit(); // 获取编辑器
		editor.putBoolean(UPDATE_KEY, isUpdate);
		// commit writes synchronously, so an isUpdating call right after sees the new value.
		editor.commit(); // 提交修改
		Log.i(UpdateService.TAG, "change update state: " + isUpdate);
	}

	/**
	 * 
	 * 比较版本
	 */
	public boolean haveNewVersion(Context activity) {
		// Compares the installed versionCode with the remote version cached by an earlier
		// checkVersion; the result is false when either value does not parse as a number.
		currentVersion = getCurrentVersion(activity);
		String remoteVersion = SpUtils.getStringToSp(activity,
				"remote_version_id");
		return compareVersion(currentVersion, remoteVersion);
	}

	/**
	 * 获得当前版本
	 */
	public String getCurrentVersion(Context activity) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(activity.getPackageName(), 0);
			// versionCode is used, not versionName, so the version sent and compared is an integer
			// string such as "42". On failure "" is returned but the static field keeps its old
			// value.
			currentVersion = String.valueOf(pinfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			DialogUtil.toast(activity, "版本检测失败");
			e.printStackTrace();
			return "";
		}
		return currentVersion;
	}

	/**
	 * 检测更新
	 */
	public void checkVersion(final Context activity,
			final boolean isSelfPromting) {
		// Returns early with a toast while a download is underway, without contacting the server.
		Log.i(UpdateService.TAG, "isUpdating = " + isUpdating(activity));
		if (UPDATE_STRAGE == UPDATE_SINGLE_FILE) {
			if (isUpdating(activity)) {
				DialogUtil.toast(activity, "正在下载新的版本");
				return;
			}
		}
		// The return value is ignored; the call is made for its side effect on currentVersion.
		getCurrentVersion(activity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("CLIENT_VERSION", currentVersion);

		String citycode = "9999";
		// 非动态加载开放城市情况下，上传当前选择城市
		if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT){
			citycode = SpUtils.getStringToSp(activity, "selected_city_code");		
		}
		
		map.put("CLIENT_OS", citycode);// 当前所在城市
		// The callback gets a status JSON and a payload string; only rtnCode "000000" counts as
		// success. execute receives the mobile operation URL, the operation code CW0301, "{}" and
		// the request map as JSON.
		new RemotePostService(activity, new RemotePostService.IPostTask() {

			@Override
			public void callBack(String responseStatus, String mobileResp) {
				try {
					JSONObject jobj = new JSONObject(responseStatus);
					String returnCode = jobj.getString("rtnCode");
					// getString throws JSONException when rtnMsg is absent, so such a status falls
					// into the catch block, which clears the flag.
					jobj.getString("rtnMsg");
					if ("000000".equals(returnCode)) {
						// The literal text "null" in the payload means there is no newer version
						// and is checked before Gson parsing. A null payload throws here and is
						// handled by the catch block.
						if (mobileResp.equalsIgnoreCase("null")) {
							DialogUtil.toast(activity, "当前版本已经是最新版本");
							setUpdateState(activity, false);
							return;
						}
						final UpdateResponse model = gson.fromJson(mobileResp,
								UpdateResponse.class);
						String updatedesc = model.upgrand_desc;

						String remoteVersion = model.version_id;

						SpUtils.putValueToSp(activity,
								"remote_version_id", remoteVersion);
						// Any case-insensitive string difference counts as an update;
						// compareVersion is not used here.
						if (!currentVersion.equalsIgnoreCase(remoteVersion)) {
							// isupload 1 is the forced path: the dialog cannot be cancelled, and
							// declining clears the flag and ends the process through System.exit.
							if (model.isupload == 1) {
								confirmDialog = DialogUtil
										.confirm(
												activity,
												"版本提示",
												"检测到有新版本，只有升级后才可正常使用，现在就升级么？\n"
														+ updatedesc,
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														AppContext.haveNewVersion = true;
														confirmDialog.dismiss();
														File rootFile = new File(
																FileUtil.getSavedFileDir(activity));
														// The directory is created only when it is missing.
														if (!rootFile.exists()
																&& !rootFile
																		.isDirectory()) {
															rootFile.mkdirs();
														}

														File targetFile = new File(
																FileUtil.getSavedFileDir(activity)
																		+ File.separatorChar
																		+ "smw.apk");
														// The flag is set before the download starts so a
														// repeated check is refused; download clears it when
														// its worker thread ends.
														setUpdateState(
																activity, true);
														download(
																activity,
																ServerConfig.getUpdateUrl()
																		+ model.download_path,
																rootFile);

													}
												},
												new OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														setUpdateState(
																activity,
																false);

														System.exit(0);
													}
												});
								confirmDialog.setCancelable(false);
								confirmDialog
										.setCanceledOnTouchOutside(false);
								// 强制升级
							} else {
								// Optional path: stores 1 under "remote_virsion" and marks
								// haveNewVersion. Accepting sets the flag and hands off to
								// UpdateService through update; declining only clears the flag.
								SpUtils.putValueToSp(activity,
										"remote_virsion", 1);
								AppContext.haveNewVersion = true;

								updateConfirmDialog = DialogUtil
										.confirm(
												activity,
												"版本提示",
												updatedesc,
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														updateConfirmDialog.dismiss();
														setUpdateState(
																activity, true);
														update(
																ServerConfig.getUpdateUrl()
																		+ model.download_path,
																activity);

													}

												}, new OnClickListener() {
													@Override
													public void onClick(View v) {
														updateConfirmDialog.dismiss();
														setUpdateState(
																activity, false);

													}
												});
								updateConfirmDialog.setCancelable(false);
								updateConfirmDialog.setCanceledOnTouchOutside(false);

							}
						} else {
							DialogUtil.toast(activity, "当前版本已经是最新版本");
							setUpdateState(activity, false);
						}
					} else {
						DialogUtil.toast(activity, "当前版本已经是最新版本");
						setUpdateState(activity, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					setUpdateState(activity, false);
				}

			}
		}, false, isSelfPromting, 0)
				.execute(ServerConfig.getMobileOperationUrl(), "CW0301", "{}",
						gson.toJson(map));
	}

	/**
	 * 检测更新
	 */
	public void checkVersion(final Context activity,
			final boolean isSelfPromting, final Handler mHandler) {
		// Besides the toast, the caller's Handler gets noVersion so it can carry on.
		if (UPDATE_STRAGE == UPDATE_SINGLE_FILE) {
			if (isUpdating(activity)) {
				DialogUtil.toast(activity, "正在下载新的版本");
				mHandler.sendEmptyMessage(noVersion);
				return;
			}
		}
		getCurrentVersion(activity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("CLIENT_VERSION", currentVersion);

		String citycode = "9999";
		// 非动态加载开放城市情况下，上传当前选择城市
		if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT){
			citycode = SpUtils.getStringToSp(activity, "selected_city_code");		
		}

		map.put("CLIENT_OS", citycode);// 当前所在城市
		new RemotePostService(activity, new RemotePostService.IPostTask() {
			@Override
			public void callBack(String responseStatus, String mobileResp) {
				try {
					JSONObject jobj = new JSONObject(responseStatus);
					String returnCode = jobj.getString("rtnCode");
					jobj.getString("rtnMsg");
					if ("000000".equals(returnCode)) {
						// There is no "null" text check here; Gson turns the payload "null" into a
						// null model, which is reported as noVersion.
						final UpdateResponse model = gson.fromJson(mobileResp,
								UpdateResponse.class);
						if (model == null) {
							mHandler.sendEmptyMessage(noVersion);
							setUpdateState(activity, false);
							return;
						}
						Log.i("UpdateUtil", model.toString());
						String updatedesc = model.upgrand_desc;

						String remoteVersion = model.version_id;

						SpUtils.putValueToSp(activity,
								"remote_version_id", remoteVersion);
						if (!currentVersion.equalsIgnoreCase(remoteVersion)) {
							if (model.isupload == 1) {
								confirmDialog = DialogUtil
										.confirm(
												activity,
												"版本提示",
												"检测到有新版本，只有升级后才可正常使用，现在就升级么？\n"
														+ updatedesc,
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														Log.i(TAG, "dialog = "
																+ confirmDialog
																		.toString());
														AppContext.haveNewVersion = true;
														confirmDialog.dismiss();
														File rootFile = new File(
																FileUtil.getSavedFileDir(activity));
														if (!rootFile.exists()
																&& !rootFile
																		.isDirectory()) {
															rootFile.mkdirs();
														}

														setUpdateState(
																activity, true);
														download(
																activity,
																ServerConfig.getUpdateUrl()
																		+ model.download_path,
																rootFile);

													}
												},
												new OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														setUpdateState(
																activity,
																false);
														System.exit(0);
													}
												});
								Log.i(TAG, "dialog = "
										+ confirmDialog.toString());
								confirmDialog.setCancelable(false);
								confirmDialog.setCanceledOnTouchOutside(false);
								// 强制升级
							} else {
								SpUtils.getIntToSp(activity,
										"remote_virsion");
								// The check date is stored under last_update_datetime in both the
								// optional branch and the up-to-date branch.
								String currentdate = DateUtil
										.getCurrentDateStr();
								SpUtils.putValueToSp(activity,
										"last_update_datetime", currentdate);
								// haveNewVersion gates the optional prompt: it is shown only if no
								// earlier check set the field, and the field is set to true
								// afterwards either way, so later checks send noVersion without a
								// dialog.
								if (!AppContext.haveNewVersion) {
									updateConfirmDialog = DialogUtil.confirm(
											activity, "版本提示", updatedesc,
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													// requreUpdate is sent before the dialog closes and
													// the service starts.
													mHandler.sendEmptyMessage(requreUpdate);
													updateConfirmDialog.dismiss();
													setUpdateState(activity,
															true);
													UpdateUtil
															.update(ServerConfig
																	.getUpdateUrl()
																	+ model.download_path,
																	activity);
												}
											},
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													updateConfirmDialog.dismiss();
													mHandler.sendEmptyMessage(noVersion);
													setUpdateState(activity,
															false);
												}
											});
									updateConfirmDialog.setCancelable(false);
									updateConfirmDialog.setCanceledOnTouchOutside(false);
								} else {
									mHandler.sendEmptyMessage(noVersion);
								}
								AppContext.haveNewVersion = true;
							}
						} else {
							String currentdate = DateUtil.getCurrentDateStr();
							SpUtils.putValueToSp(activity,
									"last_update_datetime", currentdate);
							mHandler.sendEmptyMessage(noVersion);
							setUpdateState(activity, false);
						}
					} else {
						// A non-success return code is reported the same way as an exception.
						mHandler.sendEmptyMessage(networkError);// 网络出错
						setUpdateState(activity, false);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(networkError);// 网络出错
					e.printStackTrace();
					setUpdateState(activity, false);
				}

			}

		}, false, isSelfPromting, 0)
				.execute(ServerConfig.getMobileOperationUrl(), "CW0301", "{}",
						gson.toJson(map));

	}

	/**
	 * Parses both strings as floats and returns true only when current is strictly lower. Example:
	 * "41" against "42" gives true, "42" against "42" gives false, and "" logs the
	 * NumberFormatException and gives false.
	 */
	public static boolean compareVersion(String currentVersion,
			String remoteVersion) {
		try {
			Float cv = Float.valueOf(currentVersion);
			Float rf = Float.valueOf(remoteVersion);

			if (cv < rf) {
				return true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 初始化下载进度对话框
	 */
	private void initDownloadProgress(final Context activity) {
		// Builds the progress dialog from resources looked up by name through ResUtil. Its cancel
		// button clears the flag and ends the process.
		pgDialog = new Dialog(activity,
				ResUtil.getResofR(activity).getStyle("dialog"));
		pgDialog.setCanceledOnTouchOutside(false);
		pgDialog.setContentView(ResUtil.getResofR(activity).getLayout(
				"force_update"));

		pbDownload = (ProgressBar) pgDialog.findViewById(ResUtil
				.getResofR(activity).getId("pbDownload"));
		pbDownload.setProgress(0);
		tvProcess = (TextView) pgDialog.findViewById(ResUtil.getResofR(
				activity).getId("tvProcess"));

		Button btnCancel = (Button) pgDialog.findViewById(ResUtil.getResofR(
				activity).getId("btnCancel"));
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setUpdateState(activity, false);
				System.exit(0);
			}
		});
	}

	public void download(final Context activity, final String path,
			final File saveDir) {
		// The dialog is built and shown on the calling thread. The worker sets the bar's max from
		// getFileSize, posts what 1 for each progress callback whose size is within the max, and
		// posts what -1 if any exception is thrown.
		initDownloadProgress(activity);
		pgDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileDownloader loader = new FileDownloader(activity, path,
							saveDir, 1);
					int size = loader.getFileSize();
					pbDownload.setMax(size);
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.obj = activity;
							msg.what = 1;
							msg.getData().putInt("size", size);
							if (size <= pbDownload.getMax()) {
								handler.sendMessage(msg);
							}
						}
					});
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					Message msg = new Message();
					msg.obj = activity;
					msg.what = -1;
					handler.sendMessage(msg);
				}
				// Runs after both success and failure, so the flag is cleared when the thread
				// finishes, whether or not the handler has processed its messages.
				setUpdateState(activity, false);
			}
		}).start();
	}

	/**
	 * Starts UpdateService with the URL, download_type 0, the icon drawable id from
	 * AppConfig.localAppIcon and the file name smw.apk; the service handles the download from
	 * there.
	 */
	private static void update(String url, Context activity) {
		Intent i = new Intent(activity, com.zalneno.smw.update.UpdateService.class);
		i.putExtra("download_type", 0);
		i.putExtra(UpdateService.DOWNLOAD_URL, url);
		i.putExtra("download_icon", ResUtil.getResofR(activity)
				.getDrawable(AppConfig.localAppIcon));
		i.putExtra(UpdateService.DOWNLOAD_FILE_NAME, "smw.apk");
		activity.startService(i);
	}

	/**
	 * Opens the saved smw.apk with the package-archive MIME type; FLAG_ACTIVITY_NEW_TASK is needed
	 * because the Context may not be an Activity.
	 */
	private static void setupApp(Context activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(new File(FileUtil.getSavedFileDir(activity),
						"smw.apk")),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

}
