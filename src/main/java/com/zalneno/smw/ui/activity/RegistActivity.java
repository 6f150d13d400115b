/*
 * Hosts the registration screen. It adds a layout to the base container, shows the title bar and
 * places a RegistFragment in the llMain container. Through its accessors it also holds data for
 * the registration flow: a chosen area name and code, and an avatar bitmap for registration.
 */
package com.zalneno.smw.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.zalneno.smw.ui.fragment.RegistFragment;
import com.zalneno.smw.utils.ResUtil;

/**
 * 注册Activity
 *
 */

public class RegistActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Area name and code are static, so every RegistActivity instance shares them, and they keep
	 * their values after this activity closes until setArea is called again.
	 */
	private static String areaName;
	private static int areaCode;
	private LinearLayout llMain;
	private RegistFragment rf;
	public Bitmap mRegistAvatar; //注册用的头像
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("linearlayout"));
		View main = localinflater.inflate(ResUtil.getResofR(this).getLayout("linearlayout"), null);
		llMainContainer.addView(main);
		llMain = (LinearLayout) main.findViewById(ResUtil.getResofR(this).getId("llMain"));
		llTitlebar.setVisibility(View.VISIBLE);
		initRegistFragment();
	}
	public void setArea(String name, int code){
		RegistActivity.areaName = name;
		RegistActivity.areaCode = code;
	}
	public String getAreaname() {
		return RegistActivity.areaName;
	}
	public int getAreaCode() {
		return RegistActivity.areaCode;
	}
	public Bitmap getmRegistAvatar() {
		return mRegistAvatar;
	}
	public void setmRegistAvatar(Bitmap mRegistAvatar) {
		this.mRegistAvatar = mRegistAvatar;
	}
	/**
	 * commitAllowingStateLoss lets the replace run even after state has been saved, but the
	 * transaction may then be dropped if the activity is restored.
	 */
	private void initRegistFragment(){
		rf = new RegistFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(ResUtil.getResofR(this).getId("llMain"), rf);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getResofR(this).getId("btn_topleft")) {
		}else if(v.getId() == ResUtil.getResofR(this).getId("btn_topright")){
		}
		
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	
	
}
