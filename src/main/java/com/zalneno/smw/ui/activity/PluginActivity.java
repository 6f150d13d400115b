/*
 * Opens a Cordova web page whose address and display options come from the launching intent's
 * extras. The extras are copied into inherited fields after super.onCreate and before super.init.
 * loadUrl then loads launchUrl, which keeps its inherited value when no url extra is given or the
 * intent is null.
 */
package com.zalneno.smw.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public final class PluginActivity extends CordovaActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            if (url != null) {
                launchUrl = url;
            }
            String title = intent.getStringExtra("title");
            pageIndex = intent.getStringExtra("page_index");
            titleName = intent.getStringExtra("title_name");
            publishData = intent.getStringExtra("publish_data");
            // Normalised to an empty string so later code never sees a null page index.
            if (pageIndex == null) {
                pageIndex = "";
            }
            if (title != null) {
                activityTitle = title;
                // For example, a title "Help" with no title_name extra makes both activityTitle
                // and titleName "Help".
                if (titleName == null) {
                    titleName = activityTitle;
                }
            }
            isHideRight = intent.getBooleanExtra("is_hide_right", false);
            isHideCollect = intent.getBooleanExtra("is_hide_collect", false);
            isMicroTopic = intent.getBooleanExtra("is_micro_topic", false);
            isDisplayTopBar = intent.getBooleanExtra("display_top_bar", false);

            String serviceid = intent.getStringExtra("serviceid");
            // The service id is taken only when a title extra is present; otherwise mServiceId
            // keeps its previous value.
            if(title!=null){
                mServiceId = serviceid;
            }

        }
    	System.out.println("cordovaurl="+launchUrl);
        super.init();
        loadUrl(launchUrl);
    }
}
