/*
 * Runs one HTTP POST on an AsyncTask and hands the reply to an IPostTask as separate head and body
 * JSON strings. doInBackground checks network availability through AppContext, then passes the
 * first four execute arguments to HttpUtils.doPost. Failures come back as a MyHttpException or the
 * string "error" instead of being thrown. onPostExecute splits the reply, may toast a failing
 * return code, and closes the progress dialog before calling back. Constructor flags decide
 * whether a dialog appears and whether error codes suppress the callback.
 */
package com.zalneno.smw.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.utils.DialogUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemotePostService extends AsyncTask<Object, Object, Object> {

	private static final String TAG = "RemotePostService";

	private Context mContext;

	private IPostTask task;

	private Gson gson;

	private boolean isShowPd = true;

	private Dialog pd;

	private boolean isShowToast = true;

	private boolean isShowRtnMsg = true;

	private int routeId = 0;

	/**
	 * noprogress is stored as isShowPd, so passing true builds and later shows a dialog; passing
	 * false leaves pd null.
	 */
	public RemotePostService(Context context, IPostTask task,
			boolean showrtnMsg, boolean noprogress, int routeId) {
		isShowPd = noprogress;
		this.task = task;
		mContext = context;
		isShowRtnMsg = showrtnMsg;
		this.routeId = routeId;
		gson = new Gson();
		if(isShowPd){
			if (pd == null  ) {
				pd = DialogUtil.showProgress(mContext, "正在检查更新");
			}
			pd.setCanceledOnTouchOutside(false);
		}
		
	}

	/**
	 * A ProgressDialog is always built here, but onPreExecute shows it only when noprogress is
	 * true.
	 */
	public RemotePostService(Context context, boolean noprogress, IPostTask task) {
		isShowPd = noprogress;
		this.task = task;
		mContext = context;
		gson = new Gson();
		if (pd == null) {
			pd = new ProgressDialog(mContext);
		}
		pd.setCanceledOnTouchOutside(false);
	}

	public RemotePostService(Context context, IPostTask task) {
		isShowPd = true;
		this.task = task;
		mContext = context;
		gson = new Gson();
		if (pd == null) {
			pd = new ProgressDialog(mContext);
		}
		pd.setCanceledOnTouchOutside(false);
	}

	public RemotePostService(Context context, IPostTask task, boolean isToast) {
		isShowPd = true;
		this.task = task;
		mContext = context;
		isShowToast = isToast;
		gson = new Gson();
		if (pd == null) {
			pd = new ProgressDialog(mContext);
		}
		pd.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onPreExecute() {
		if (isShowPd) {
			if (pd != null) {
				pd.dismiss();
				pd.show();
			}
		}
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object value = null;
		boolean networkStatus = ((AppContext) mContext.getApplicationContext())
				.getNetworkAvailable();
		if (!networkStatus) {
			value = new MyHttpException(MyHttpException.IO_EXCEPTION);
		} else {
			// Expects execute(url-like args in four slots). An empty call or a null first argument
			// returns null, which onPostExecute ignores entirely.
			if (params != null && params.length >= 1 && params[0] != null) {
				value = "error";
				try {
					value = HttpUtils.doPost(params[0].toString(), params[1]
							.toString(), params[2].toString(),
							params[3].toString());
				} catch (MyHttpException me) {
					value = me;
				} catch (Exception e) {
					value = "error";
				}
			}
		}
		return value;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null) {
			String head = "";
			String body = "";
			// Local errors are reshaped into a server-like head holding rtnMsg and rtnCode, e.g.
			// code "10007" with its message, and body "{}". They skip the rtnCode check below, so
			// the callback always receives them.
			if (result instanceof MyHttpException) {
				MyHttpException me = (MyHttpException) result;
				Map headmap = new HashMap();
				headmap.put("rtnMsg", me.getMsg());
				headmap.put("rtnCode", me.getCode());
				head = gson.toJson(headmap);
				body = "{}";
			} else {
				String response = result.toString();
				try {
					JSONObject jsonObject = new JSONObject(response);
					head = jsonObject.getString("head");
					body = jsonObject.getString("body");
					String rtnMsg = new JSONObject(head).getString("rtnMsg");
					String rtnCode = new JSONObject(head).getString("rtnCode");
					// Only "000000" counts as success. With isShowRtnMsg true, other codes end
					// here without a callback; with it false, the callback receives error replies
					// too.
					if (!"000000".equals(rtnCode) && isShowRtnMsg) {
						if (isShowToast) {
							DialogUtil.toast(mContext, rtnMsg);
						}
						closeProgress();
						return;
					}
				} catch (JSONException e) {
					closeProgress();
					e.printStackTrace();
				}
			}
			closeProgress();
			task.callBack(head, body); 
		}
	}

	/**
	 * The isShowing check means a second call, as on the parse-failure path, does nothing.
	 */
	private void closeProgress() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * Receives head and body as raw JSON text; body is "{}" for locally built errors.
	 */
	public interface IPostTask {
		public void callBack(String head, String body);
	}

}
