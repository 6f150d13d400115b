/*
 * Displays the activity_nitifcation_msg layout as a static screen; no views are bound and no
 * extras are read.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zalneno.mobile.dfhfz1.R;

public class NitifcationMsgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nitifcation_msg);
	}

}
