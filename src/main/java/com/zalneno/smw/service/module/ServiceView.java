/*
 * Contract each service module view keeps with its manager: supply its View, fill itself from data
 * and the screen width, and follow the host's lifecycle and activity-result calls.
 */
package com.zalneno.smw.service.module;

import android.content.Intent;
import android.view.View;

public interface ServiceView {
	public View getView();
	public void fillData(Object data, int screenwidth);

	public void logout();
	public void refreshContent(ServiceViewManager manager, int viewType);
	public void onDestroy();
	public void onResume();
	public void onPause();
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
