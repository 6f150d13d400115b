/*
 * Builds the settings screen. It inflates a layout looked up by name through ResUtil, binds its
 * rows in findView and setListener, and routes taps in onClick to other fragments, to activities
 * or to an update check. Each onResume calls fillData, which reads the active account from
 * AccountsDbAdapter to label the real-name and phone rows. fillData also sets allowRealname and
 * loginning, which toRealName reads later. The notice switch keeps its state in the
 * "is_accept_message" preference. When voiceHandler gets message code 28, it drops cached
 * preference data, cancels pending network work and asks MainActivity to switch to the newly
 * selected city.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.serveragent.CTHttpClient;
import com.zalneno.smw.serveragent.CTHttpDownloader;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.ResetPwdActivity;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.Switch;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.ThreadsPool;
import com.zalneno.smw.utils.UpdateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Inflated view from onCreateView. Every findViewById here goes through it, so findView,
	 * setListener and fillData can only work after onCreateView has set it.
	 */
	View root;

	/**
	 * Constant false, so in toRealName only allowRealname decides whether RealNameFragment opens.
	 */
	private static final boolean gotoRealNameDirect = false;

	private UserModel activeUser;

	/**
	 * Set by fillData: true when an active account exists, false otherwise.
	 */
	private boolean loginning;
	/**
	 * Set by fillData: true only when an account exists and its level is "01" or null.
	 */
	private boolean allowRealname;

	/**
	 * Used only by the update row, which calls checkVersion with true.
	 */
	private UpdateUtil up = new UpdateUtil();

	private ImageView ivVersion;
	private TextView tvUpdate, current_city;

	/**
	 * The home fragment is kept only to be handed to RealNameFragment when the real-name row opens
	 * it.
	 */
	public SettingFragment(MyHomePageFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	private MyHomePageFragment homeFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout id is resolved by name at runtime through ResUtil; the "设置" label is passed
		// to setFragmentYouMengTongJi.
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("setting_fragment"), container, false);
		setFragmentYouMengTongJi("设置");
		return root;
	}
	
	void fillData(){
		TextView realName = (TextView)root.findViewById(ResUtil.getResofR(mContext).getId("tvRealName"));
		TextView telponeBind = (TextView)root.findViewById(ResUtil.getResofR(mContext).getId("tvTelephoneBind"));
		UserModel model = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
		boolean showTag = false;
		
		allowRealname = false;
		if(null != model){
			// Level "02" or "03" shows a ticked label. "0201", "0203", "0204" and "0205" show a
			// grey in-progress label. "01" allows real-name and keeps the marker. Any other value,
			// e.g. "04", leaves the text as it was, allowRealname false and the marker hidden.
			String level = model.getmLevel();
			if(null != level){
				if(level.equals("02")){
					realName.setText("实名认证√");
				}else if(level.equals("03")){
					realName.setText("高级实名认证√");
				}else if(level.equals("0201") || level.equals("0203") 
						|| level.equals("0204") || level.equals("0205")){
					realName.setText("认证中");
					realName.setTextColor(Color.parseColor("#AAAAAA"));
				}else if(level.equals("01") ){
					allowRealname = true;
					showTag = true;
				}
			}else{
				allowRealname = true;
				showTag = true;
				realName.setText("");
			}
			
			// The phone row is filled only when the bound flag equals "01", ignoring case, and the
			// number is non-null. hideTel masks it, e.g. "13812345678" shows as "138****5678".
			String bound = model.getmMobilesBound();
			if(null != bound && bound.equalsIgnoreCase("01")){
				String tel = model.getmMobileNum();
				if(null != tel){
					telponeBind.setText(hideTel(tel));
				}
			}
			
			loginning = true;
		}else{
			realName.setText("");
			telponeBind.setText("");
			allowRealname = false;
			loginning = false;
			showTag = true;
		}
		
		// showTag is false for verified, in-progress and unrecognised levels, which hides the
		// goto_realname marker.
		if(!showTag) root.findViewById(ResUtil.getResofR(mContext).getId("goto_realname")).setVisibility(View.INVISIBLE);
	}


	@Override
	protected void findView() {
		tvTitle = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		tvTitle.setText("设置");

		btn_topleft = (NumButton) root.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));

		btn_topright = (NumButton) root.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.INVISIBLE);

		llTelephoneBind = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("llTelephoneBind"));

		citypanel = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("citypanel"));
		llReceivMsg = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("llReceivMsg"));
		llchangecity = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("llchangecity"));
		address_panel = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("address_panel"));
		lladdress = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("lladdress"));
		llUpdate = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("llUpdate"));
		llAbout = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("llAbout"));

		swNotice = (Switch) root.findViewById(ResUtil.getResofR(mContext).getId("swNotice"));
		// The switch starts from the saved "is_accept_message" flag, with true passed as the
		// fallback; the listener in setListener writes each change back.
		boolean isSwich = SpUtils.getBooleanToSp(getActivity(), "is_accept_message", true);
		swNotice.setChecked(isSwich);

		ivVersion = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("ivVersion"));
		tvUpdate = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tvUpdate"));
		llResetPassword = (LinearLayout) root.findViewById(ResUtil.getResofR(mContext).getId("llResetPassword"));
		current_city  = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("current_city"));
		// The label uses the stored "selected_city_name"; voiceHandler rewrites the same label
		// after a city change.
		String city = "当前城市：" + SpUtils.getStringToSp(getActivity(), "selected_city_name");
		current_city.setText(city);

		// Shows either the new-version badge or the update text, never both.
		if (haveNewVersion()) {
			ivVersion.setVisibility(View.VISIBLE);
			tvUpdate.setVisibility(View.INVISIBLE);
		} else {
			ivVersion.setVisibility(View.INVISIBLE);
			tvUpdate.setVisibility(View.VISIBLE);
		}
		
		// The address and city rows are kept only for the DEFAULT city configuration. Any other
		// configured city removes both panels with GONE, so they take no space.
		if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT){
			address_panel.setVisibility(View.GONE);
			citypanel.setVisibility(View.GONE);
		}

	}

	/**
	 * Compares the installed versionCode, as a string, with the "remote_version_id" preference
	 * through UpdateUtil.compareVersion and returns its answer. If the package lookup fails, the
	 * local version stays "0".
	 */
	private boolean haveNewVersion() {
		// 获取当前本地版本
		String currentVersion = "0";
		try {
			currentVersion = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 获取最新的远程版本
		String remoteversion = SpUtils.getStringToSp(getActivity(), "remote_version_id");
		if (UpdateUtil.compareVersion(currentVersion, remoteversion)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void setListener() {
		btn_topleft.setOnClickListener(this);

		llTelephoneBind.setOnClickListener(this);

		llAbout.setOnClickListener(this);
		llUpdate.setOnClickListener(this);
		llReceivMsg.setOnClickListener(this);
		llResetPassword.setOnClickListener(this);
		llchangecity.setOnClickListener(this);
		lladdress.setOnClickListener(this);

		// These two rows are not held in fields, so they get the shared listener by id and onClick
		// matches them by id.
		root.findViewById(ResUtil.getResofR(mContext).getId("llRealName")).setOnClickListener(this);
		root.findViewById(ResUtil.getResofR(mContext).getId("goto_realname")).setOnClickListener(this);

		swNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saves every toggle at once; nothing else in this class reads the flag after
				// findView.
				SpUtils.putValueToSp(getActivity(), "is_accept_message", isChecked);
			}
		});
	}
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}
	
	@Override
	public void onClick(View v) {
		// Rows held in fields are matched by reference; the two real-name rows are matched by id.
		if (v == btn_topleft) {
			getActivity().getSupportFragmentManager().popBackStack();

		} else if (v == llTelephoneBind) {
			toUpdatePhoneNum();
		}else if (v.getId() == ResUtil.getResofR(mContext).getId("goto_realname")
				||  v.getId() == ResUtil.getResofR(mContext).getId("llRealName") ) {
			toRealName();
		} else if (v == llAbout) {
			toAbout();
		} else if (v == llUpdate) {
			up.checkVersion(getActivity(), true);
		} else if (v == llReceivMsg) {

		} else if (v == llchangecity) {
			// The cast needs the host to be MainActivity; any other host throws ClassCastException
			// here. City selection goes through the activity's activeFragment, not this class's
			// toCityListFragment.
			MainActivity activity = (MainActivity) getActivity();

			activity.activeFragment.toCityListFragment();

		} else if (v == lladdress) {
			toPluginActivity(ServerConfig.getAddressUrl());
		} else if (v == llResetPassword) {
			// Resetting the password needs an account; without one the user is sent to
			// LoginActivity instead.
			UserModel user = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
			if (null != user) {
				Intent intent = new Intent(mContext, ResetPwdActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}

		}

	}

	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clears state tied to the previous city. Image loading stops, queued network work is
			// cancelled, and cached home, weather, voice and points entries are removed so later
			// screens reload them. commit writes the "VOICE_INFORMATION_SP_KEY" edits
			// synchronously before the rest runs.
			case 28:
				Log.e("Picker", "SplashActivity.STARTMAIN called!");
				ImageLoader.getInstance().stop();
				clearNetWorkTask();
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
						"VOICE_INFORMATION_SP_KEY", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.remove("VOICE_INFORMATION_CAROUSEL_KEY");
				editor.remove("VOICE_INFORMATION_ECOMMEND_KEY");
				editor.remove("VOICE_INFORMATION_PLAIN_KEY");
				editor.remove("CURRENT_VEHICLE_LIMIT");
				editor.remove("_WEATHER_DATA_TIME_");
				editor.commit();
				
				//移除天气数据
				SpUtils.remove(getActivity(), "five_day_weather_datetime");
				SpUtils.remove(getActivity(), "five_day_weather_data");
				
				//remove用户积分数据
				SpUtils.remove(getActivity(), "current_user_points");
				// Points are fetched again only when an access ticket is stored, using the newly
				// selected city code as site id and no callback.
				String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
				if(!accessTicket.isEmpty()){
					String siteid = SpUtils.getStringToSp(getActivity(), "selected_city_code");
					PointProxy.getInstance(getActivity()).getPointBySiteid(siteid, accessTicket, null);
				}
				
				//移除首页内容缓存数据
				SpUtils.remove(getActivity(), "govern_carousel_list_key");
				SpUtils.remove(getActivity(), "govern_service_list_key");
				
				SpUtils.remove(getActivity(), "life_carousel_list_key");
				SpUtils.remove(getActivity(), "life_service_list_key");
				
				SpUtils.remove(getActivity(), "payment_carousel_list_key");
				SpUtils.remove(getActivity(), "payment_service_list_key");
				//移除问答社区数据
				SpUtils.remove(getActivity(), "question_list_cache_data");
				
				//首页顶部广告缓存清理
				SpUtils.remove(getActivity(), "home_ad_pic_url");
				
				//首页头条
				SpUtils.remove(getActivity(), "last_head_datetime");
				
				//首页频道名称缓存
				SpUtils.remove(getActivity(), "sp_channel_name_new");
				
				SpUtils.remove(getActivity(), "govern_more_service_list_key");
				SpUtils.remove(getActivity(), "life_more_service_list_key");
				
				//voice_strengthview
				SpUtils.remove(getActivity(), "StrengthView_m01");
				SpUtils.remove(getActivity(), "StrengthView_m02");
				SpUtils.remove(getActivity(), "StrengthView_m03");
				SpUtils.remove(getActivity(), "StrengthView_m04");
				
				//voice_weather
				SpUtils.remove(getActivity(), "CURRENT_WEATHER");
				SpUtils.remove(getActivity(), "CURRENT_WEATHER_ICON");
				SpUtils.remove(getActivity(), "CURRENT_TEMPERATURE");
				
				// The label refresh and the MainActivity city switch come after the caches are
				// cleared, so the new city starts without the old cached entries.
				if (null != getActivity()) {
					String city = "当前城市：" + SpUtils.getStringToSp(getActivity(), "selected_city_name");
					current_city.setText(city);
					((MainActivity) getActivity()).changeNewCity();
				}
				break;

			default:
				break;
			}

		};
	};
	
	/**
	 * Opens PluginActivity on the given URL with the top bar shown and the right-hand button,
	 * collect button and status panel hidden. It is flagged as not a micro topic and carries an
	 * empty service id.
	 */
	private void toPluginActivity(String url) {

		Intent intent = new Intent(getActivity(), PluginActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("is_micro_topic", false);

		intent.putExtra("display_top_bar", true);
		intent.putExtra("is_hide_right", true);
		intent.putExtra("is_hide_collect", true);
		intent.putExtra("HIDE_STATU_PANEL", true);

		intent.putExtra("serviceid", "");
		startActivity(intent);

	}

	/**
	 * Gives the new CityListFragment voiceHandler, so a code 28 message sent to it triggers the
	 * cache reset above. It replaces fragment_container and is added to the back stack.
	 */
	private void toCityListFragment() {
		CityListFragment rf = new CityListFragment();
		rf.setHandler(voiceHandler);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("CityListFragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
		// commitAllowingStateLoss lets the transaction go through even after the activity state
		// was saved, at the cost of losing it if that state is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Hands the cancellation to ThreadsPool as a local task rather than running it inline.
	 * Unscheduled pool tasks are dropped first, then downloader and HTTP client requests are
	 * aborted.
	 */
	private void clearNetWorkTask() {
		ThreadsPool.getInstanse().executeLocalTask(new Runnable() {

			@Override
			public void run() {
				ThreadsPool.getInstanse().cancelAllNotScheduledTasks();
				CTHttpDownloader.getInstance().abortAllRequests();
				CTHttpClient.getInstance().abortAllRequests();
			}
		});
	}

	private void toAbout() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("aboutfragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), new AboutFragment());
		ft.commitAllowingStateLoss();
	}

	/**
	 * Re-reads the active account on each tap and opens LoginActivity when there is none. A
	 * logged-in user reaches RealNameFragment only when the last fillData set allowRealname;
	 * otherwise the tap does nothing.
	 */
	private void toRealName() {
		// 未登录时跳转到登录界面
		activeUser = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
		if (activeUser == null) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		} else
		{
			if (gotoRealNameDirect || allowRealname) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.addToBackStack("settingfragment");
				ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), new RealNameFragment(homeFragment));
				ft.commitAllowingStateLoss();
			} else {
				if (loginning) {
				} else {
				}
			}
		}
	}

	/**
	 * Without an account the user is sent to login. With one, a stored "user_info03" value of 2
	 * and an empty bound-mobile value open BindPhoneNumCaptchaFragment; every other case opens
	 * IdentifyVertifyFragment.
	 */
	private void toUpdatePhoneNum() {
		activeUser = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
		
		if (activeUser == null) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		}else {
			
			int isThirdLogin = SpUtils.getIntToSp(getActivity(), "user_info03");
			Log.i("Setting", "loginType: " + isThirdLogin);
			Log.i("Setting", "mobileBound: " + activeUser.getmMobilesBound());
			if(2 == isThirdLogin
					&& TextUtils.isEmpty(activeUser.getmMobilesBound())) {
				BindPhoneNumCaptchaFragment fragment = new BindPhoneNumCaptchaFragment();
				pushFragment(fragment);
			} else {
				IdentifyVertifyFragment fragment = new IdentifyVertifyFragment();
				pushFragment(fragment);
			}
		}
	}

	public LinearLayout citypanel;
	public LinearLayout address_panel;
	private Switch swNotice;

	public LinearLayout llTelephoneBind;
	public LinearLayout llReceivMsg;
	public LinearLayout lladdress;
	public LinearLayout llchangecity;
	public LinearLayout llUpdate;

	public LinearLayout llAbout;
	public LinearLayout llResetPassword;

	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;

	/**
	 * For strings of 11 or more characters, replaces indexes 3 to 6 with four asterisks and keeps
	 * everything after. Shorter strings come back unchanged, e.g. "12345" stays "12345". fillData
	 * checks for null before calling.
	 */
	private String hideTel(String tel){
		if( tel.length()>=11) {
			return tel.substring(0, 3) + "****" + tel.substring(7);
		}else{
			return tel;
		}
	}

	/**
	 * fillData runs on each resume, so the rows reflect a login, verification or binding done on
	 * another screen. The page-view record uses an empty user id when nobody is logged in and the
	 * current time as entry time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		fillData();
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if(null != userModel){
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(getActivity(),"selected_city_code");
		Long entryTime = System.currentTimeMillis();

		StatisticProxy.getInstance().onPageViews(getActivity(), "m0502",cityId,CommonUtil.getVersion(getActivity()),"",userId,"我_设置","SettingFragment",entryTime);
	}
}
