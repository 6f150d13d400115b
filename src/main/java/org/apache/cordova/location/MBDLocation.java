/*
 * Cordova plugin that answers the JavaScript action getCurrentPosition with a JSON object of
 * longitude and latitude copied from the shared AppContext singleton, returning zero for both when
 * it reports no fix.
 */
package org.apache.cordova.location;

import com.zalneno.smw.app.AppContext;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBDLocation extends CordovaPlugin {
	public static final String TAG = "MBDLocation";

	/**
	 * Last coordinates copied from AppContext by the getters; updated only while a fix exists.
	 */
	public double longitude;
	public double latitude;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Any action other than getCurrentPosition returns false, which Cordova reports to
		// JavaScript as an invalid action.
		boolean result = false;
		if (action.equals("getCurrentPosition")) {
			JSONObject position = new JSONObject();
			position.put("longitude", getLongtitude());
			position.put("latitude", getLatitude());
			callbackContext.success(position);
			result = true;
		}
		return result;
	}

	public double getLongtitude() {
		double result = 0;
		// Without a fix this returns 0 and leaves the cached field at its previous value.
		if (AppContext.appContext.isLocationed) {
			longitude = AppContext.appContext.Longitude;
			result = longitude;
		}
		return result;
	}

	public double getLatitude() {
		double result = 0;
		if (AppContext.appContext.isLocationed) {
			latitude = AppContext.appContext.Latitude;
			result = latitude;
		}
		return result;
	}

}
