/*
 * Builds a screen for composing a question with a description, an optional title, up to three
 * cropped images, an area and a category, then publishing it. Pressing the publish button
 * validates the input, checks for a logged-in account, refreshes the access ticket, uploads any
 * image still lacking a URL, makes sure the city's request head is known and then sends the
 * question, with each background result posted to mHandler to start the next step. The draft is
 * written to the "voicepublic" preferences in onDestroy and read back the first time the views are
 * bound. A static instance lets clearData reset the live screen after a successful publish.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityArea;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.QuestionType;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.widget.BadgeView;
import com.zalneno.smw.ui.widget.ItemPicker;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.UpdateUserAvatar;
import com.zalneno.smw.utils.CityListCache;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps one inflated root view and the loaded flag, so a later onCreateView reuses the same
 * widgets, image slots and listeners instead of building them again.
 */
public class VoicePublicFragment extends BaseFragment implements android.view.View.OnClickListener{
	private static final String TAG = "VoicePublicFragment";
	/**
	 * Text colors of the publish button: DISABLE while the description is empty, ENABLE once it
	 * has text.
	 */
	private static final int DISABLE = Color.parseColor("#999999");
	private static final int ENABLE = Color.parseColor("#1eb6b7");

	/**
	 * When true, the category selector is hidden and onClick skips the category check.
	 */
	private static final boolean CLOSE_QUESTION_TYPE = false;
    
	public static final Pattern emoji = Pattern.compile ("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",			
			Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
	/**
	 * Gates clearCache, clearData, saveData and restoreData, so the draft is only persisted while
	 * this is true.
	 */
	private static final boolean SAVE_DATA = true;

	/**
	 * Owns the three image slots; it is built once in findView and its icons keep the bitmaps and
	 * uploaded URLs.
	 */
	ImageGroup imageGroup;
	EditText et_title,et_description;
	TextView btn_topleft,btn_topright;
	ImageView btn_capature;
	FrameLayout fl_container;

	CheckBox publishck;
	CheckBox phoneck;
	
	/**
	 * Flags sent with the question. The checkbox listeners set ispublish to "0" when checked and
	 * "1" when unchecked, and isphone to "1" when checked, so the defaults apply when the panel
	 * stays hidden.
	 */
	String ispublish = "0";
	String isphone = "1";

	TextView tv_number;
	View iv_container;
	LinearLayout ll_location;
	TextView tv_current_location,tv_question_type;

	/**
	 * Bottom popup offering camera, gallery and close; onClick identifies its buttons by comparing
	 * against capture_pic_bt, select_pic_bt and close_update_avatar.
	 */
	UpdateUserAvatar mUpdateUserAvatar;

	/**
	 * Camera output file in the app's files directory; mCaptureFileUri points at it and is handed
	 * to cropPicture when the camera returns.
	 */
	File mStorageFile;

	Uri mCaptureFileUri;

	/**
	 * Picker popup from showBottomView; closeWindow sets it back to null, so null means no picker
	 * is open.
	 */
	PopupWindow popupWindow;

	/*图片的缓存加载*/
	private DisplayImageOptions options;	

	/**
	 * instance is set by getInstance and cleared in onDestroy, and clearData and saveData reach
	 * the screen through it; instanceExit is true from onCreateView until onDestroy.
	 */
	static VoicePublicFragment instance;
	static boolean instanceExit;

	/**
	 * Root view, inflated once and returned again by each later onCreateView.
	 */
	View ll;
	/**
	 * Emoji-filtered description that passed the checks in onClick; publishQuestion sends this
	 * rather than the raw field text.
	 */
	String et_content;

	/**
	 * Spinner with an adapter holding one fixed entry; its selection listener does nothing.
	 */
	Spinner area_choose;
	ArrayAdapter<String> area_adapter ;

	/**
	 * Progress dialog shown while submitting; every handler outcome of the submit chain dismisses
	 * it when it is not null.
	 */
	private Dialog mdialog;
	
	private Dialog sDialog = null;
	
	/**
	 * areaList comes from CityListCache for the selected city; publishQuestion looks the chosen
	 * area name up in it to set areaCode, which keeps its previous value when no name matches.
	 */
	List<CityArea> areaList = null;
	String areaCode;
	/**
	 * toImageView sets this to false so that returning from the image viewer keeps the chosen area
	 * and category; onCreateView sets it back to true each time.
	 */
	private boolean needClearData = true;
	/**
	 * Set to false before the camera, gallery or crop flows and back to true in onResume.
	 */
	boolean allowRestore = true;

	/**
	 * The constructor is private, so this is the way to create the fragment; each call builds a
	 * new one and replaces the static instance.
	 */
	public static VoicePublicFragment getInstance(){
		instance = new VoicePublicFragment();
		return instance;
	};

	/**
	 * State of one selector row: area_data holds the display strings, ids holds the matching ids
	 * (filled only for categories), location is the chosen string and textView shows it.
	 */
	private static final class BottomView{
		String location;
		String[] ids;
		TextView textView;
		String[] area_data;

		/**
		 * Drops the selection and shows the given placeholder text.
		 */
		void clear(String string){
			location = null;
			textView.setText(string);
		}
		/**
		 * Finds location in area_data and returns the id at the same index. With area_data
		 * {"A","B"}, ids {"7","9"} and location "B" the loop stops at index 1 and returns "9"; no
		 * data, no selection or no match gives "".
		 */
		String getID(){
			if(area_data == null || area_data.length == 0)return "";
			if(location == null)return "";
			for(int i = 0;i < area_data.length;i++){
				String l = area_data[i];
				if(l.equals(location))return ids[i];
			}
			return "";
		}

		/**
		 * Stores the chosen string and shows it, so the stored value and the label stay in step.
		 */
		void setLocation(String value){
			location = value;
			textView.setText(value);
		}
	}

	/**
	 * Codes 0 to 2 are request codes for startActivityForResult; 3 to 13 are the what values
	 * handled by mHandler.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 0;
	private static final int REQUEST_CODE_CHOOSE_LIB = 1;
	private static final int REQUEST_CODE_CROP = 2;
	private static final int GET_TICKET_SUCCESS = 3;
	private static final int GET_TICKET_FAIL = 4;
	private static final int NO_LOGIN_USER = 5;
	private static final int PUBLISH_QUESTION_SUCCESS = 6;
	private static final int PUBLISH_QUESTION_FAIL = 7;
	private static final int UPLOAD_IMAGE_SUCCESS = 8;
	private static final int GET_CITY_LIST_FAILED = 9;
	private static final int GET_POINT_SUCCESS = 10;
	private static final int ALERT_PUBLISH_SUCCESS = 11;
	private static final int SHOW_BOTTOM_VIEW = 12;
	private static final int GET_EMPTY_QUESTION_LIST = 13;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment;
	 * network and cache callbacks post here so that view work runs on that thread.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// The ticket is valid, so submission continues with the image upload.
			case GET_TICKET_SUCCESS:
				commitImages();
				break;
			case GET_TICKET_FAIL:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
				break;
			// Only the dialog is dismissed here; the refreshToken callback that sends this has
			// already deactivated the account and opened the login screen.
			case NO_LOGIN_USER:
				if(mdialog != null){
					mdialog.dismiss();
				}
				break;
			// Closes the dialog, notifies a BaseActivity host, wipes the draft, requests points
			// and leaves the screen. Inside the anonymous callback, obtainMessage and
			// sendEmptyMessage resolve to this Handler, so the points result still arrives here
			// after popBack.
			case PUBLISH_QUESTION_SUCCESS:
				if(mdialog != null){
					mdialog.dismiss();
				}
				if(getActivity() instanceof BaseActivity) {
					((BaseActivity)getActivity()).publicQuestionSuccess();
				}
				clearData(mContext);
				// Reset directly because clearData resets the selections through the static
				// instance, which may be null or a different fragment.
				bottomViews[0].location = null;
				bottomViews[1].location = null;
				String siteid = SpUtils.getStringToSp(mContext, "selected_city_code");
				String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
				PointProxy.getInstance(mContext).productPoint("APP0000000001002", siteid, accessTicket, new PointProxy.DefaultRequestPointsCallback() {
					@Override
					public void onSuccess(String points) {
						obtainMessage(GET_POINT_SUCCESS, points).sendToTarget();
					}
					@Override
					public void onFail(String rtnCode, String rtnMsg) {
						sendEmptyMessage(ALERT_PUBLISH_SUCCESS);
					}
				});
				popBack();
				
				break;
			case PUBLISH_QUESTION_FAIL:
				if(mdialog != null){
					mdialog.dismiss();
				}
				DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
				break;
			// Every pending image now has a URL, so the next step checks the city's request head
			// before publishing.
			case UPLOAD_IMAGE_SUCCESS:
				getAllCityList();
				break;
			// Shared by both list loaders; obj carries the message text to show.
			case GET_CITY_LIST_FAILED:
				DialogUtil.toast(mContext, (String)msg.obj);
				break;
			case GET_POINT_SUCCESS:
				DialogUtil.imgtoast(mContext, "发布问题成功", msg.obj.toString());
				break;
			// obj is the BottomView whose list was loaded with show set to true.
			case SHOW_BOTTOM_VIEW:
				showBottomView((BottomView)msg.obj);
				break;
			// The city has an empty category list, so the category selector is hidden.
			case GET_EMPTY_QUESTION_LIST:
				tv_question_type.setVisibility(View.GONE);
				break;	
			default:break;
			}
		};
	};

	/**
	 * Index 0 is the area selector and index 1 the category selector; both objects exist from
	 * construction and receive their TextViews in findView.
	 */
	BottomView[] bottomViews = new BottomView[2];

	private VoicePublicFragment(){
		bottomViews[0] = new BottomView();
		bottomViews[1] = new BottomView();
	}

	/**
	 * Pixel sizes of the delete badge and the placeholder image, read in onCreateView. The badge
	 * height sets the slot top padding, its width the badge margin, and the placeholder size sets
	 * the crop output size and ratio.
	 */
	int close_width,close_height,image_width,image_height;
	/**
	 * Becomes true at the end of the first findView and guards the one-time setup there and in
	 * onCreateView.
	 */
	boolean loaded;

	/**
	 * First call builds the image options, inflates the layout and measures two drawables. Later
	 * calls reuse ll, clear the description and, unless coming back from the image viewer, drop
	 * both selections. Both lists are then fetched without opening a picker, so the data is ready
	 * when a selector is tapped.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instanceExit = true;
		if(!loaded){
			Log.i(TAG, "onCreateView");
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(ResUtil.getResofR(mContext).getDrawable("icon_default_head")).showImageForEmptyUri(ResUtil.getResofR(mContext).getDrawable("icon_default_head"))
			.showImageOnFail(ResUtil.getResofR(mContext).getDrawable("icon_default_head")).cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			ll = inflater.inflate(ResUtil.getResofR(mContext).getLayout("voice_public_fragment"),container,false);
			
	    	// With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
	    	// allocates no bitmap; the same options object serves both measurements.
	    	BitmapFactory.Options o = new BitmapFactory.Options();
	    	o.inJustDecodeBounds = true;
	    	BitmapFactory.decodeResource(getResources(), ResUtil.getResofR(mContext).getDrawable("icon_delete"), o);
	    	close_width = o.outWidth;
	    	close_height = o.outHeight;
	    	BitmapFactory.decodeResource(getResources(), ResUtil.getResofR(mContext).getDrawable("add_image_bg2"), o);
	    	image_width = o.outWidth;
	    	image_height = o.outHeight;
		}else{
			Log.i(TAG, "Retrive View!");
			//如果ll的parent不为空，则说明ll已经有父view，必须先从父view中移除该ll
			ViewGroup parent = (ViewGroup)ll.getParent();
			if(parent != null){//从parent中移除掉ll
				parent.removeView(ll);
			}
			// Only the description is cleared; the title, images and, when needClearData is false,
			// the selections survive the view being rebuilt.
			et_description.getText().clear();
			if(needClearData){
				bottomViews[0].location = null;
				bottomViews[1].location = null;
			}
		}
		needClearData = true;
		getCityList(false);
		getQuestionTypeList(false);	
		return ll;
	}

	/**
	 * Runs its body only while loaded is false. It binds and configures the widgets, builds the
	 * image slots and finally restores the saved draft, which needs both the widgets and the slots
	 * to exist.
	 */
	@Override
	protected void findView() {
		if(!loaded){
			et_title = (EditText) ll.findViewById(ResUtil.getResofR(mContext).getId("et_title"));
			et_description = (EditText) ll.findViewById(ResUtil.getResofR(mContext).getId("et_description"));
			tv_number = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_number"));
			tv_current_location = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_current_location"));
			tv_question_type = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_question_type"));
			btn_capature = (ImageView) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_capature"));

			iv_container = ll.findViewById(ResUtil.getResofR(mContext).getId("iv_container"));

			publishck = (CheckBox) ll.findViewById(ResUtil.getResofR(mContext).getId("ispublish"));
			phoneck = (CheckBox) ll.findViewById(ResUtil.getResofR(mContext).getId("isphone"));

			ll_location = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext).getId("ll_location"));
			fl_container = (FrameLayout) ll.findViewById(ResUtil.getResofR(mContext).getId("fl_container"));

			area_choose = (Spinner) ll.findViewById(ResUtil.getResofR(mContext).getId("spinner_area_choose"));
			//不显示公开、拨打电话选框
			LinearLayout publish_panel = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext).getId("publish_panel"));
			// The publish and phone checkboxes show only when the configured city is WEIHAI;
			// elsewhere ispublish and isphone keep their defaults.
			if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.WEIHAI){
				publish_panel.setVisibility(View.GONE);
			}
			
			ImageView iv_picture1 = (ImageView)ll.findViewById(ResUtil.getResofR(mContext).getId("iv_picture1"));
			ImageView iv_picture2 = (ImageView)ll.findViewById(ResUtil.getResofR(mContext).getId("iv_picture2"));
			ImageView iv_picture3 = (ImageView)ll.findViewById(ResUtil.getResofR(mContext).getId("iv_picture3"));

			String hintStr = "请详细描述问题，限2000字哦~";
			et_description.setHint(hintStr);
			et_description.setText("");


			area_adapter =
					new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
			area_adapter.add("北京");
			area_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			area_choose.setAdapter(area_adapter);



			// Stays empty until the remaining count drops to 50 or fewer, and is then shown in red
			// by the text watcher.
			tv_number.setText("");
			tv_number.setTextColor(Color.RED);

			tv_current_location.setText("选择区域");
			

			if(!AppConfig.SHOW_QUESTION_TITLE){
				et_title.setVisibility(View.GONE);
			}

			bottomViews[0].textView = tv_current_location;
			bottomViews[1].textView = tv_question_type;
			if(CLOSE_QUESTION_TYPE){
				tv_question_type.setVisibility(View.GONE);
			}
			// Each slot is a third of the display width with a height in the ratio 27 to 39. On a
			// 1080 px wide display: 360 px wide and 360 * 27 / 39 = 249.2, truncated to 249 px
			// high.
			Display display= getActivity().getWindowManager().getDefaultDisplay();
			int viewWidth = display.getWidth() / 3;
			int viewHeight = (int)(viewWidth * 27.0f / 39);
			LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(viewWidth,viewHeight);
			iv_picture1.setLayoutParams(parent_params);
			iv_picture2.setLayoutParams(parent_params);
			iv_picture3.setLayoutParams(parent_params);
			
			//设置padding，上边为关闭按钮图标的1/4
			iv_picture1.setPadding(3, close_height/4, 0, 0);
			iv_picture2.setPadding(3, close_height/4, 0, 0);
			iv_picture3.setPadding(3, close_height/4, 0, 0);
			
			TextView tvTitle = ((TextView)ll.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle")));
			tvTitle.setText("发出声音");
			tvTitle.setTextColor(this.getResources().getColor(ResUtil.getResofR(mContext).getColor("black")));
			btn_topleft = (NumButton)ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
			btn_topleft.setText("");
			btn_topleft.setOnClickListener(this);
			btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
			btn_topright = (NumButton)ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
			btn_topright.setText("发布");
			// getTextSize returns pixels; 4 px are taken off, the value is converted with px2dip
			// and setTextSize(float) applies it as sp.
			btn_topright.setTextSize(CommonUtil.px2dip(mContext, btn_topright.getTextSize() - 4));
			btn_topright.setTextColor(DISABLE);
			btn_topright.setVisibility(View.VISIBLE);

			//设置顶部背景色
			View topbar = ll.findViewById(ResUtil.getResofR(mContext).getId("layout_top"));
			topbar.setBackgroundColor(Color.parseColor("#F6F6F6"));
			
			tvTitle.setOnClickListener(this);
			
			btn_topright.setOnClickListener(this);
			// First build: three slots sharing this fragment as click target, the placeholder
			// bitmap decoded once, and reset showing only the first slot. The else branch binds
			// existing slots to new ImageViews.
			if( imageGroup == null ){
				imageGroup = new ImageGroup();
				imageGroup.add(new ImageIcon(iv_picture1));
				imageGroup.add(new ImageIcon(iv_picture2));
				imageGroup.add(new ImageIcon(iv_picture3));
				imageGroup.dummy = BitmapFactory.decodeResource(getResources(), ResUtil.getResofR(mContext).getDrawable("add_image_bg2"));
				imageGroup.reset();
			}else{
				imageGroup.update(0,iv_picture1);
				imageGroup.update(1,iv_picture2);
				imageGroup.update(2,iv_picture3);
			}
			restoreData();
			loaded = true;
			setFragmentYouMengTongJi(tvTitle.getText().toString());
		}
	}

	/**
	 * Loads the area names for the city code saved in preferences. A null or empty result posts a
	 * failure message and leaves area_data untouched, so a later tap on the selector fetches
	 * again; otherwise the names and areas are stored and, when show is true, the picker is opened
	 * through mHandler.
	 */
	void getCityList(final boolean show){
		String cityid = SpUtils.getStringToSp(mContext, "selected_city_code");
		CityListCache.getCityList(cityid, new CityListCache.CityListCallback() {
			@Override
			public void onResult(String[] citylist) {
				if(citylist == null || citylist.length == 0){
					mHandler.obtainMessage(GET_CITY_LIST_FAILED, "没有获取到该城市的地区信息").sendToTarget();
				}else{
					bottomViews[0].area_data = citylist;
					areaList = CityListCache.getCityAreas(cityid);
					if(show)mHandler.obtainMessage(SHOW_BOTTOM_VIEW, bottomViews[0]).sendToTarget();
				}
			}
		});
	}

	/**
	 * Loads the categories into parallel name and id arrays; for example [{eventName "X", id "5"}]
	 * gives area_data {"X"} and ids {"5"}. Null reports a failure and leaves area_data null for a
	 * retry on the next tap; an empty list is stored as empty arrays and hides the selector.
	 */
	void getQuestionTypeList(final boolean show){
		String cityid = SpUtils.getStringToSp(mContext, "selected_city_code");
		CityListCache.getQuestionList(cityid, new CityListCache.QuestionTypeCallback() {
			@Override
			public void onResult(List<QuestionType> citylist) {
				if(citylist == null){
					mHandler.obtainMessage(GET_CITY_LIST_FAILED, "没有获取到该城市的问题类型").sendToTarget();
				}else{
					String[] areas = new String[citylist.size()];
					String[] ids = new String[citylist.size()];
					for(int i = 0;i < citylist.size();i++){
						areas[i] = citylist.get(i).eventName;
						ids[i] = citylist.get(i).id;
					}
					BottomView bottomView = bottomViews[1];
					bottomView.area_data = areas;
					bottomView.ids = ids;
					
					
					if(citylist.isEmpty()) {
						mHandler.sendEmptyMessage(GET_EMPTY_QUESTION_LIST);
					}else {
						if(show)mHandler.obtainMessage(SHOW_BOTTOM_VIEW, bottomViews[1]).sendToTarget();
					}
				}
			}
		});
	}

	/**
	 * Wires the selectors, capture button, checkboxes and description watcher, then focuses the
	 * description and shows the keyboard.
	 */
	@Override
	protected void setListener() {
		tv_current_location.setOnClickListener(this);
		tv_question_type.setOnClickListener(this);
		btn_capature.setOnClickListener(this);
		iv_container.setOnClickListener(this);

		publishck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)ispublish = "0";
				else ispublish = "1";
			}
		});

		phoneck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)isphone = "1";
				else isphone = "0";
			}
		});

		/*
		 * 编辑框获得焦点时，关闭底部选择窗口
		 */
		et_description.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){ 
					closeWindow();
				}
			}
		});

		// num is 2000 minus the length in UTF-16 units. An empty field gives 2000 and greys out
		// publish. afterTextChanged shows num only at 50 or below: 1960 characters show 40, 2010
		// show -10. Nothing here stops typing past 2000; onClick rejects such text.
		et_description.addTextChangedListener(new TextWatcher() {
			int num;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String etstr = et_description.getText().toString();
				String newstr =etstr;
				num = 2000 - newstr.length();
				if(num == 2000){
					btn_topright.setClickable(false);
					btn_topright.setTextColor(DISABLE);
				}else{
					btn_topright.setClickable(true);
					btn_topright.setTextColor(ENABLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(num <= 50){
					tv_number.setText(Integer.toString(num));
				}else{
					tv_number.setText("");
				}
			}
		});


		// Returning false leaves the editor action to the default handling.
		et_description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});



		area_choose.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		et_description.requestFocus();
		UIUtil.showOrHideKeyboard(mContext,et_description);

	}


	/**
	 * Redraws stored bitmaps into the slots, records a page view with the active user and city,
	 * then may ask for real-name verification.
	 */
	@Override
	public void onResume(){
		super.onResume();		
		if(imageGroup != null) {
			if(!allowRestore) {
				allowRestore = true;
			}
			imageGroup.resume();
		}
		
		if(imageGroup != null && imageGroup.imageCount == 0) {
			
		}
		
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
		if(userModel != null) {
			userId = userModel.getmUserid();
		}
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		Long entryTime = System.currentTimeMillis();
        StatisticProxy.getInstance()
                .onPageViews(getActivity(), "m0102", cityId, CommonUtil.getVersion(getActivity()), "", userId, "我的声音_问答_发布", "VoicePublicFragment", entryTime);
		
		publishSwitch(userModel);
	};

	/**
	 * Only when AppConfig.publishSwitch is on and a user is logged in: a level not equal, ignoring
	 * case, to any of the listed codes opens the verification dialog. No logged-in user means no
	 * dialog.
	 */
	private void publishSwitch(UserModel userModel) {
		if(AppConfig.publishSwitch) {
			if(userModel != null) {
				if(!(userModel.getmLevel().equalsIgnoreCase("0201") ||
    						userModel.getmLevel().equalsIgnoreCase("02") || 
    						userModel.getmLevel().equalsIgnoreCase("0203") || 
    						userModel.getmLevel().equalsIgnoreCase("0204") || 
    						userModel.getmLevel().equalsIgnoreCase("0205") || 
    						userModel.getmLevel().equalsIgnoreCase("03"))) {
					openDialog(userModel);
    					}
    		}
			
		}
	}

	/**
	 * The first listener opens RealNameFragment; the second records an event and leaves this
	 * screen. Each then dismisses the dialog through sDialog.
	 */
	private void openDialog(final UserModel userModel) {
		sDialog = DialogUtil.confirm(getActivity(), 
				"", 
				"为了更好地解决问题，需要您进行实名认证。现在去认证吗？", 
				"放弃", 
				"立即去", 
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toRealNameFragment();

						if(sDialog != null){
							sDialog.dismiss();
						}
					}
				}, 
				new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						String userId = "";
						if(userModel != null) {
							userId = userModel.getmUserid();
						}
						String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
						StatisticProxy.getInstance()
								.onEvent(getActivity(), "m051001", cityId,
										CommonUtil.getVersion(getActivity()), "clk_other", "拒绝实名制认证", "", userId);

						if(sDialog != null){
							sDialog.dismiss();
						}
						popBack();
					}
				});
		
	}
	
	/**
	 * Added to the back stack so back returns here; commitAllowingStateLoss does not throw if the
	 * activity state was already saved.
	 */
	private void toRealNameFragment() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("realnamefragment");
		ft.replace(ResUtil.getResofR(getActivity()).getId("fragment_container"), new RealNameFragment());
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Puts ll_location back under fl_container if it is elsewhere, remembering its layout params
	 * before the move.
	 */
	void onSoftKeyboardHideEvent(){
		ViewGroup parent = (ViewGroup)ll_location.getParent();
		if(parent != fl_container){			
			locationParams = (FrameLayout.LayoutParams) ll_location.getLayoutParams();			
			parent.removeView(ll_location);
			fl_container.addView(ll_location);		
		}
	}

	/**
	 * Moves ll_location from fl_container to the root view.
	 */
	void onSoftKeyboardPopEvent(){
		ViewGroup parent = (ViewGroup)ll_location.getParent();
		if(parent == fl_container){
			fl_container.removeView(ll_location);
			((ViewGroup)ll_location.getRootView()).addView(ll_location);
		}
	}

	FrameLayout.LayoutParams locationParams;

	/**
	 * The guard looks at the picker popup, not the image popup. A new UpdateUserAvatar is made
	 * each time with this fragment as its listener, so its buttons arrive in onClick.
	 */
	private void showAvatar() {		
		if(popupWindow == null || !popupWindow.isShowing()){
			mUpdateUserAvatar = new UpdateUserAvatar(mContext, this);
			mUpdateUserAvatar.showAtLocation(ll, Gravity.BOTTOM, 0,0);	
			mUpdateUserAvatar.setTextColor(Color.parseColor("#333333"));
		}
	}

	/**
	 * Dispatches by comparing the clicked view with the known widgets; the UpdateUserAvatar
	 * buttons are only checked while that popup object exists.
	 */
	@Override
	public void onClick(View v) {
		// Checks in order: title when titles are shown, filtered text not empty, at most 2000
		// characters, an area, then a category unless that is turned off. Without a logged-in
		// account the login screen opens with not_clear_data; otherwise the progress dialog
		// appears and the ticket refresh starts the chain.
		if (v == btn_topright){
			if (v.isClickable()){
				String source = et_description.getText().toString();
				String text = CommonUtil.filterEmoji(source);
				
				
				if(AppConfig.SHOW_QUESTION_TITLE) {
					CharSequence title = et_title.getText();
					if(title.length() <= 0){
						DialogUtil.toast(getActivity(), "标题不能为空");
						return;
					}					
				} 
				
				// A description of only emoji passes the watcher yet filters to "", and the click
				// then does nothing.
				if(text.length() == 0)return;
				//再次检查字数
				if(text.length() > 2000) {
					DialogUtil.toast(mContext, "您输入的文字太多啦，请删除一些吧");
					return ;
				}else{
					et_content = text;
				}				
				
				if(TextUtils.isEmpty(bottomViews[0].location)){
					DialogUtil.toast(mContext, "为更好地解决您的问题，请选择您所在的区域");
				} else {
					Log.i("HciCloudOcrHelper", "location = " + bottomViews[0].location);

					if(!CLOSE_QUESTION_TYPE) {
						if(TextUtils.isEmpty(bottomViews[1].location)){
							DialogUtil.toast(mContext, "为更好地解决您的问题，请选择分类");
							return ;
						}else {
							Log.i("HciCloudOcrHelper", "Question Type = " + bottomViews[1].location);
						}
					}
					
					UserModel activeUser = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
					if(activeUser == null) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("not_clear_data", true);
						startActivity(intent);
					}else {
						mdialog = DialogUtil.showProgress(getActivity(), "提交中");
						refreshToken();
					}
				}


			}
		}else if (v == btn_capature){
			// Opens the image popup only when it is not already showing and fewer than three
			// images are attached.
			if( (mUpdateUserAvatar == null || !mUpdateUserAvatar.isShowing())){
				//最多三张图片
				if(imageGroup.imageCount!=3){
					allowRestore = false;
					UIUtil.hideSoftInput(mContext,et_description);
					UIUtil.hideSoftInput(mContext,et_title);
					showAvatar();
				}
			}
		}else if(mUpdateUserAvatar != null && v == mUpdateUserAvatar.capture_pic_bt){
			// The camera is asked through EXTRA_OUTPUT to write into a time-named file; exceptions
			// such as having no camera app are swallowed and the popup stays open.
			try{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				mStorageFile = new File(mContext.getFilesDir().getPath(), "dfh_" + System.currentTimeMillis() + ".jpg");
				mCaptureFileUri = Uri.fromFile(mStorageFile); 
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureFileUri);

				allowRestore = false;
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
				closeAvatar();
			}catch(Exception e){}
		}else if(mUpdateUserAvatar != null && v == mUpdateUserAvatar.select_pic_bt){
			// Asks for any openable image; the choice comes back as REQUEST_CODE_CHOOSE_LIB.
			try{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_CHOOSE_LIB);
				closeAvatar();
			}catch(Exception e){}
		}else if(mUpdateUserAvatar != null && v == mUpdateUserAvatar.close_update_avatar){
			closeAvatar();
		}else if(v == btn_topleft){
			if(!closeAvatar() && !closeWindow()){
				UIUtil.hideSoftInput(mContext, et_description);
				UIUtil.hideSoftInput(mContext, et_title);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}else if(v == tv_current_location){
			UIUtil.hideSoftInput(mContext,et_description);
			UIUtil.hideSoftInput(mContext,et_title);			
			et_description.clearFocus();
			if(bottomViews[0].area_data == null){
				getCityList(true);
			}else{
				showBottomView(bottomViews[0]);
			}
		}else if(v == tv_question_type){	
			UIUtil.hideSoftInput(mContext,et_description);
			UIUtil.hideSoftInput(mContext,et_title);			
			et_description.clearFocus();			
			if(bottomViews[1].area_data == null){			
				getQuestionTypeList(true);
			}else{
				showBottomView(bottomViews[1]);
			}
		}
	}

	/**
	 * Returns true only if it closed the picker, and then restores the window alpha that
	 * showBottomView lowered to 0.7.
	 */
	private boolean closeWindow(){
		if(popupWindow != null && popupWindow.isShowing()){	
			popupWindow.dismiss();
			popupWindow = null;
			makeBackgroundTransparent(1.0f);
			return true;
		}
		return false;
	}

	private boolean closeAvatar() {
		if(mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()){
			mUpdateUserAvatar.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Wipes the saved draft, marks the selections to be kept, and opens the viewer on the current
	 * bitmaps at the tapped position.
	 */
	private void toImageView(int position){
		clearCache();
		needClearData = false;
		MultilTouchImageFragment mtf = new MultilTouchImageFragment(imageGroup.getAllBitmaps(),position);
		mtf.setShowIcon(true);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("ImageViewFragment");
		ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), mtf);
		ft.commitAllowingStateLoss();
	}

	/**
	 * An empty stored ticket fails at once. When isTicketOutOfTime returns false the ticket is
	 * fetched again and the result posted; when it returns true submission goes straight to
	 * commitImages. A failure with code "900902" deactivates the account, removes the ticket and
	 * opens the login screen.
	 */
	private void refreshToken(){
		String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
		if(!accessTicket.isEmpty()){
			if(!AccessTicketProxy.getInstance(getActivity()).isTicketOutOfTime()){
				AccessTicketProxy.getInstance(getActivity()).reGetaccessTicket(accessTicket, new AccessTicketProxy.reGetaccessTicketCallback() {	
					@Override
					public void onSuccess(String accessTicket) {
						mHandler.obtainMessage(GET_TICKET_SUCCESS).sendToTarget();
					}

					@Override
					public void onFailed(int status) {
						mHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
					}

					@Override
					public void onFailed(String rtnMsg) {
						if (rtnMsg.equalsIgnoreCase("900902")){
							mHandler.obtainMessage(NO_LOGIN_USER).sendToTarget();
							//刷新token失败，删除当前的数据库记录
							UserModel activateModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
							if(activateModel != null){
								String mAccount = activateModel.getmUserid();
								AccountsDbAdapter.getInstance(getActivity()).setUserActiveStatus(mAccount, false);
							}
							SpUtils.remove(getActivity(), "current_access_ticket");
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							startActivity(intent);
						}
						else{
							mHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
						}
					}
				});
			}else{
				commitImages();
			}	
		}else{
			mHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
		}
	}
	/**
	 * Collects filled slots that still have no URL, for example one whose upload after cropping
	 * failed. Each is compressed to JPEG at quality 60, Base64-encoded and uploaded. With none
	 * pending, the existing URLs are reused and the chain moves on.
	 */
	private void commitImages(){
		int commitImageCount = 0;
		final ImageIcon[] icons = new ImageIcon[3];
		for(int i = 0;i < imageGroup.imageCount;i++){
			ImageIcon icon = imageGroup.icons.get(i);
			if(icon.imageURL == null){
				icons[commitImageCount++] = icon;
			}
		}

		// Callbacks count under the icons lock; only when all have arrived does the result go out,
		// and success needs every upload to succeed. With two pending and one failing,
		// loading_count reaches 2, success_count only 1, and PUBLISH_QUESTION_FAIL is sent.
		if(commitImageCount > 0){				
			loading_count = 0;
			success_count = 0;
			final int imageCount = commitImageCount;
			for(int i = 0;i < commitImageCount;i++){
				final ImageIcon icon = icons[i];
				Bitmap updateAvatar = icon.image;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				updateAvatar.compress(Bitmap.CompressFormat.JPEG, 60, out);
				byte[] imageByte = out.toByteArray();
				String base64Str = encodeBase64(imageByte);
				QuestionProxy.getInstance(mContext).uploadImageOfVoice(base64Str, null, new UserProxy.VertifyLoginCallback() {
					@Override
					public void onSuccess(String imageURL) {
						synchronized(icons){
							loading_count++;
							success_count++;
							icon.imageURL = imageURL;
							if(loading_count == imageCount){
								if(success_count == imageCount){
									mHandler.sendEmptyMessage(UPLOAD_IMAGE_SUCCESS);
								}else{
									mHandler.sendEmptyMessage(PUBLISH_QUESTION_FAIL);
								}
							}															
						}
					}
					@Override
					public void onFailed(String errorCode) {
						synchronized(icons){
							loading_count++;
							if(loading_count == imageCount){
								mHandler.sendEmptyMessage(PUBLISH_QUESTION_FAIL);
							}								
						}
					}
				});
			}

		}else{
			getAllCityList();
		}	
	}

	/**
	 * Publishes at once when the selected city's local record has a non-empty app id; a missing
	 * record or empty id first fetches the request head.
	 */
	private void getAllCityList() {
		//获取httphead地址
		
		CityListModel model=CityListDbAdapter.getInstance(mContext).searchSingleCityByCode(SpUtils.getStringToSp(mContext, "selected_city_code"));
		if(model!=null){
			String appid=model.getAppID();
			if(appid==null||appid.isEmpty()){
				getHttpheadList();
				return ;
			}
			//直接发布问题
			publishQuestion();
		}else{//更新
			getHttpheadList();
		}
		
	}

	/**
	 * publishQuestion is called straight from the success callback, not through mHandler; a
	 * failure posts PUBLISH_QUESTION_FAIL.
	 */
	private void getHttpheadList() {
		QuestionProxy.getInstance(getActivity()).getHttpHead(new QuestionProxy.QuestionProxyCallback() {			
			@Override
			public void onSuccess() {
				//发布问题
				publishQuestion();
			}
			
			@Override
			public void onFailed(int errorCode) {
				mHandler.obtainMessage(PUBLISH_QUESTION_FAIL).sendToTarget();
			}
		});
	}

	/**
	 * Gathers the comma-joined image URLs, the ticket, the coordinates held by AppContext as
	 * strings (or "" when null), the area code and the category id, and sends them with et_content
	 * and both flags.
	 */
	private void publishQuestion() {
		UIUtil.hideSoftInput(mContext, et_description);
		UIUtil.hideSoftInput(mContext, et_title);
		String imageURL = imageGroup.getAllImageURL();
		String accessTicket = SpUtils.getStringToSp(mContext, "current_access_ticket");
		AppContext app = (AppContext)getActivity().getApplicationContext();
		String x = "";
		String y = "";
		
		if (app.Latitude!=null) {
			x= app.Latitude.toString();
		}

		if (app.Longitude!=null) {
			y= app.Longitude.toString();
		}
	
		if(accessTicket ==null)accessTicket ="";
		
		// Matching ignores case; with no list or no match, areaCode keeps whatever it held before.
		if (areaList != null) {
			for (CityArea area : areaList) {
				if (area.getAreaname().equalsIgnoreCase(bottomViews[0].location)) {
					areaCode = area.getAreacode();
					break;
				}
			}
		}
		
		String id = bottomViews[1].getID();
		QuestionProxy.getInstance(mContext).publishQuestionOfVoice(et_title.getText().toString(), this.et_content, accessTicket, x, y, bottomViews[0].location, imageURL,areaCode, false,id,ispublish,isphone,new UserProxy.VertifyLoginCallback() {
			@Override
			public void onSuccess(String accessTicket){
				mHandler.obtainMessage(PUBLISH_QUESTION_SUCCESS).sendToTarget();
			}
			@Override
			public void onFailed(String errorCode) {
				mHandler.obtainMessage(PUBLISH_QUESTION_FAIL).sendToTarget();
			}
		});
	}

	/**
	 * Wipes the draft preferences only; views and bitmaps stay as they are.
	 */
	void clearCache(){
		if(SAVE_DATA){
			SharedPreferences prefs = getActivity().getSharedPreferences("voicepublic", Context.MODE_PRIVATE);
			prefs.edit().clear().commit();
		}
	}

	/**
	 * Static, so the success handler can call it with a context. It wipes the draft preferences
	 * and, when a live instance exists, deletes any stored image files it reads, recycles and
	 * resets the slots, and clears the description and both selections.
	 */
	public static void clearData(Context context){
		if(SAVE_DATA){
			SharedPreferences prefs = context.getSharedPreferences("voicepublic", Context.MODE_PRIVATE);
			prefs.edit().clear().commit();

			if(instance != null){
				for(int i = 0;i < instance.imageGroup.imageCount;i++){
					String path = prefs.getString("path" + i, null);
					if(path != null){
						FileUtil.deleteFile(path.replace("file:///", ""));
					}
				}
				instance.imageGroup.release();
				instance.imageGroup.reset();
				instance.et_description.getText().clear();
				instance.bottomViews[0].clear("选择区域");
				instance.bottomViews[1].clear("选择分类");
			}
		}
	}
	/**
	 * Runs from onDestroy. Stores description, title, non-null selections, image count and each
	 * slot's URL. A slot's bitmap is written to a JPEG only when saved is false; its name is the
	 * hex of the time in ms plus a random offset under 10000 (255 gives "ff.jpg"). Its path goes
	 * under "path" plus the index, and saved is then set to avoid writing it twice.
	 */
	void saveData(){
		if(SAVE_DATA){
			Log.i(TAG, "saveData");
			SharedPreferences prefs = mContext.getSharedPreferences("voicepublic", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			String content = et_description.getText().toString();
				editor.putString("description", content);
			editor.putString("title", et_title.getText().toString());
			// The selections are read through the static instance, not through this object.
			String location = instance.bottomViews[0].location;
			if(location != null)editor.putString("location", location);
			location = instance.bottomViews[1].location;
			if(location != null)editor.putString("question_location", location);
			editor.putInt("imageCount", imageGroup.imageCount);
			for(int i = 0;i < imageGroup.imageCount;i++){
				if(!imageGroup.icons.get(i).saved){
					String filename = Long.toHexString(System.currentTimeMillis() + (long) (10000 * Math.random())) + ".jpg";
					String url = FileUtil.saveBitmapAsJpg(mContext, filename, imageGroup.icons.get(i).image);
					Log.i("Voice", "saved " + url);
					editor.putString("path" + i, url);
					imageGroup.icons.get(i).saved = true;
				}
				editor.putString("url" + i, imageGroup.icons.get(i).imageURL);
			}
			editor.commit();
		}
	}
	void restoreData(){
		if(SAVE_DATA){
			Log.i(TAG, "restoreData");
			SharedPreferences prefs = mContext.getSharedPreferences("voicepublic", Context.MODE_PRIVATE);
			String content = prefs.getString("description", null);
			if(content != null){
				et_description.setText(content);
				if(content.length() > 0){
					btn_topright.setClickable(true);
					btn_topright.setTextColor(ENABLE);
				}
			}
			String title = prefs.getString("title", null);
			if(title != null){
				et_title.setText(title);
			}			
			String location = prefs.getString("location", "");
			if(location.length() > 0){
				bottomViews[0].setLocation(location);
			}else{
				bottomViews[0].clear("选择区域");
			}
			location = prefs.getString("question_location", "");
			if(location.length() > 0){
				bottomViews[1].setLocation(location);
			}else{
				bottomViews[1].clear("选择分类");
			}

			final int imageCount = prefs.getInt("imageCount", 0);
			Log.i("VoicePublic", "imageCount = " + imageCount);

			// With zero images uris stays null, and neither loop touches it.
			String[] uris = imageCount > 0 ? new String[imageCount] : null;
			for(int i = 0;i < imageCount;i++){
				String url = prefs.getString("url" + i, null);
				imageGroup.icons.get(i).imageURL = url;
				uris[i] = "file:///" + prefs.getString("path" + i, null);
				Log.i("VoicePublic", "uri = " + uris[i]);
			}

			// Results land by index; once all imageCount callbacks have come in, successful
			// bitmaps are added in their saved order. With three saved and the second failing,
			// images one and three go into slots 0 and 1, while URLs were already set on slots by
			// saved index.
			final Bitmap[] bitmaps = new Bitmap[imageCount];
			loading_count = 0;
			for(int i = 0;i < imageCount;i++){
				final int index = i;
				ImageLoader.getInstance().loadImage(uris[i], options, new ImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						synchronized(bitmaps){
							loading_count++;
							FileUtil.deleteFile(imageUri.replace("file:///", ""));
							if(loading_count == imageCount){
								for(int i = 0;i < imageCount;i++){
									if(bitmaps[i] != null)imageGroup.addImage(bitmaps[i]);
								}
							}
						}
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Log.i("VoicePublic", "imageUri" + imageUri);
						synchronized(bitmaps){
							bitmaps[index] = loadedImage;
							loading_count++;
							FileUtil.deleteFile(imageUri.replace("file:///", ""));
							if(loading_count == imageCount){
								for(int i = 0;i < imageCount;i++){
									if(bitmaps[i] != null)imageGroup.addImage(bitmaps[i]);
								}
							}
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						synchronized(bitmaps){
							loading_count++;
							FileUtil.deleteFile(imageUri.replace("file:///", ""));
							if(loading_count == imageCount){
								for(int i = 0;i < imageCount;i++){
									if(bitmaps[i] != null)imageGroup.addImage(bitmaps[i]);
								}
							}
						}}
				});			
			}
		}
	}

	/**
	 * Ignores anything but RESULT_OK. Camera and gallery results both go to cropping. The cropped
	 * bitmap fills the next slot and is uploaded at once; success stores the URL, failure leaves
	 * it null so commitImages uploads it again on publish. Exceptions in each step are swallowed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode)
			{
			case REQUEST_CODE_TAKE_PICTURE:
				try {
					cropPicture(mCaptureFileUri);
				} catch (Exception e) {
				}
				break;
				

			case REQUEST_CODE_CHOOSE_LIB:
				try {
					if(data != null){
						Uri uri = data.getData();
						// The gallery Uri is kept on the next empty slot, which the cropped bitmap
						// will later fill.
						imageGroup.getIcon().imageUri = uri;
						cropPicture(uri);
					}
				} catch (Exception e) {
				}
				break;
			case REQUEST_CODE_CROP:
				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						allowRestore = false;
						Bitmap updateAvatar = extras.getParcelable("data");
						Log.i(TAG, "crop_width = " + updateAvatar.getWidth() + ", crop_height = " + updateAvatar.getHeight());
						final ImageIcon icon = imageGroup.addImage(updateAvatar);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						updateAvatar.compress(Bitmap.CompressFormat.JPEG, 60, out);
						byte[] imageByte = out.toByteArray();
						String base64Str = encodeBase64(imageByte);
						QuestionProxy.getInstance(mContext).uploadImageOfVoice(base64Str, null, new UserProxy.VertifyLoginCallback() {
							@Override
							public void onSuccess(String imageURL) {
								Log.e("BaseAgent", "上传图片成功！ imageURL = " + imageURL);
								icon.imageURL = imageURL;
							}
							@Override
							public void onFailed(String errorCode) {
								icon.imageURL = null;
							}
						});					
					}
				} catch (Exception e) {
				}
				break;

			}
		}
	}

	/**
	 * Persists the draft before dropping the static reference, since saveData reads the selections
	 * through instance.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		saveData();
		instanceExit = false;
		instance = null;
	}

	/**
	 * Shared by commitImages and restoreData and reset at the start of each; every use increments
	 * under the lock of its own local array.
	 */
	int loading_count;

	int success_count;

	/**
	 * Returns true when back only closed a popup, so the caller does not also leave the screen.
	 */
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		Log.i("Voice", "onkeyDown: keycode = " + keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(closeAvatar() || closeWindow()){
				return true;
			}

		}
		return false;
	}

	/**
	 * Slots are ordered: the first imageCount hold images, the slot at imageCount shows the
	 * placeholder, later ones are invisible. It is the click listener for every slot view and
	 * badge.
	 */
	final class ImageGroup implements View.OnClickListener{
		Bitmap dummy;
		int imageCount;
		List<ImageIcon> icons = new ArrayList<ImageIcon>();
		public void add(ImageIcon icon){
			icon.setOnClickListener(this);
			icons.add(icon);
		}

		/**
		 * The next empty slot; needs imageCount to be below the slot count.
		 */
		public ImageIcon getIcon() {
			return icons.get(imageCount);
		}

		/**
		 * Fills the next slot and shows the placeholder in the one after it. With one image, slot
		 * 1 is filled, imageCount becomes 2 and slot 2 turns visible as the placeholder; at three
		 * nothing follows.
		 */
		public ImageIcon addImage(Bitmap image) {
			ImageIcon ii = icons.get(imageCount);
			ii.showBitmap(image);
			if(++imageCount < icons.size()){
				icons.get(imageCount).setToEmpty(dummy, false);
			}

			return ii;
		}

		/**
		 * Non-null bitmaps in slot order, as handed to the image viewer.
		 */
		public Bitmap[] getAllBitmaps() {
			List<Bitmap> bitmaps = new ArrayList<Bitmap>(icons.size());
			for(ImageIcon ii:icons){
				if(ii.image != null)bitmaps.add(ii.image);
			}
			return bitmaps.toArray(new Bitmap[bitmaps.size()]);
		}

		/**
		 * Recycles and forgets bitmaps and URLs but leaves views and imageCount alone, so
		 * clearData calls reset right after.
		 */
		void release(){
			for(ImageIcon ii:icons){
				if(ii.image != null){
					ii.image.recycle();
					ii.image = null;
					ii.imageURL = null;
				}
			}
		}

		/**
		 * Redraws held bitmaps and makes sure their delete badges are showing.
		 */
		void resume(){
			for(ImageIcon ii:icons){
				if(ii.image != null){
					ii.view.setImageBitmap(ii.image);
					if(!ii.close.isShown())ii.close.toggle();
				}
			}
		}

		/**
		 * Back to the empty state: only the first slot is visible, all show the placeholder,
		 * badges are hidden and bitmaps dropped without recycling.
		 */
		void reset(){
			int count = 0;
			for(ImageIcon ii:icons){
				if(count == 0){
					ii.view.setVisibility(View.VISIBLE);
				}else{
					ii.view.setVisibility(View.INVISIBLE);
				}
				if(ii.close.isShown())ii.close.toggle();
				ii.view.setImageBitmap(dummy);
				ii.image = null;
				count++;
			}
			imageCount = 0;
		}

		/**
		 * A visible badge deletes its slot; a filled slot opens the viewer and an empty one opens
		 * the image popup.
		 */
		@Override
		public void onClick(View v) {
			ClickEvent ec = find(v);
			if(ec == null){
				Log.e(getTag(), "Inner Error: ec is null.");
			}else if(!ec.isView){
				deleteIcon(ec.index);				
			}else{
				ImageIcon curr = icons.get(ec.index);
				if(curr.image != null){
					toImageView(ec.index);
				}else{
					showAvatar();
				}
			}
		}

		/**
		 * Joins non-null URLs with commas and drops the trailing one: "a" and "b" give "a,b", none
		 * gives "".
		 */
		public String getAllImageURL() {
			StringBuilder sb = new StringBuilder();
			for(ImageIcon ii:icons){
				if(ii.imageURL != null){
					sb.append(ii.imageURL).append(',');
				}
			}
			if(sb.length() > 0)sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		}

		/**
		 * Binds a slot to a new ImageView with a new badge, copying the visibility of the old view
		 * and showing either its bitmap with the badge or the placeholder without it.
		 */
		public void update(int index, ImageView view) {
			ImageIcon ii = icons.get(index);
			BadgeView close = new BadgeView(mContext, view);
			close.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("icon_delete"));
			close.setBadgeMargin(close_width / 2);
			if(ii.image != null){
				view.setImageBitmap(ii.image);
				if(!close.isShown())close.toggle();
			}else{
				view.setImageBitmap(dummy);
				if(close.isShown())close.toggle();
			}
			view.setVisibility(ii.view.getVisibility());
			view.setOnClickListener(this);
			close.setOnClickListener(this);
			ii.view = view;
			ii.close = close;
		}

		/**
		 * Shifts later images down one slot and recycles only the deleted bitmap. With three
		 * images, deleting 0 copies 1 to 0 and 2 to 1 and empties slot 2, leaving 2. With two,
		 * deleting 1 empties slot 1, hides slot 2, leaving 1.
		 */
		void deleteIcon(int index) {
			for(int i = index;i < imageCount;i++){
				ImageIcon curr = icons.get(i);
				boolean hasNext = i < imageCount - 1;
				boolean release = i == index;
				if(hasNext){
					ImageIcon next = icons.get(i + 1);
					curr.set(next, release);
				}else{
					curr.setToEmpty(dummy, release);
				}
			}
			if(imageCount < icons.size())icons.get(imageCount).disable();
			imageCount--;
		}

		/**
		 * Returns the slot index with whether the image or the badge was hit; a badge counts only
		 * while shown.
		 */
		ClickEvent find(View v) {
			int count = 0;
			for(ImageIcon ii:icons){
				if(ii.view == v){
					return new ClickEvent(count, true);
				}else if(ii.close == v && ii.close.isShown()){
					return new ClickEvent(count, false);
				}else{
					count++;
				}
			}
			return null;
		}
	}

	/**
	 * One slot: the cropped bitmap, its upload URL, the gallery Uri, the shown view, whether the
	 * bitmap is on disk and the delete badge.
	 */
	final class ImageIcon{
		Bitmap image;
		String imageURL;
		Uri imageUri;
		ImageView view;
		boolean saved;
		BadgeView close;
		public ImageIcon(ImageView view){
			this.view = view;
			close = new BadgeView(mContext, view);
			close.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("icon_delete"));
			close.setBadgeMargin(close_width / 2);
		}

		/**
		 * Takes the other slot's bitmap and URL. Recycling the old bitmap is optional because,
		 * during a shift, it has just been copied into the previous slot and must stay alive.
		 */
		void set(ImageIcon o,boolean releaseBitmap){
			Bitmap old = image;
			showBitmap(o.image);
			imageURL = o.imageURL;
			if(releaseBitmap)releaseBitmap(old);
		}

		void disable() {
			view.setVisibility(View.INVISIBLE);
		}

		/**
		 * Clearing saved makes the next saveData write this bitmap to a file.
		 */
		void showBitmap(Bitmap image) {
			this.image = image;
			saved = false;
			view.setVisibility(View.VISIBLE);
			view.setImageBitmap(image);
			if(!close.isShown()) close.toggle();
		}

		void setOnClickListener(View.OnClickListener l) {
			view.setOnClickListener(l);
			close.setOnClickListener(l);
		}

		/**
		 * Shows the placeholder, hides the badge and forgets bitmap and URL, recycling the bitmap
		 * only when asked.
		 */
		void setToEmpty(Bitmap dummy,boolean release) {
			view.setImageBitmap(dummy);			
			view.setVisibility(View.VISIBLE);
			if(close.isShown()) close.toggle();
			if(release)releaseBitmap(image);
			image = null;
			imageURL = null;
		}
	}

	/**
	 * Result of ImageGroup.find: the slot index and whether the image (true) or its badge (false)
	 * was tapped.
	 */
	final class ClickEvent{
		int index;
		boolean isView;
		public ClickEvent(int index,boolean isView){
			this.index = index;
			this.isView = isView;
		}
	}


	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	/**
	 * Base64.DEFAULT adds a line break every 76 output characters; null input gives null.
	 */
	protected String encodeBase64(byte[] data){
		return data==null?null:Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * On KitKat and later the Uri is turned into a file path through CommonUtil.getPath. Output
	 * size and aspect match the placeholder image, and return-data sends the bitmap back in the
	 * "data" extra read for REQUEST_CODE_CROP.
	 */
	private void cropPicture(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//4.4以上用这个方法获得url
			String url = CommonUtil.getPath(mContext, uri);
			intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
        }else{
        	intent.setDataAndType(uri, "image/*");
        }
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", image_width);
		intent.putExtra("outputY", image_height);
		intent.putExtra("aspectX", image_width);
		intent.putExtra("aspectY", image_height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	void releaseBitmap(Bitmap image){
		if(image != null)image.recycle();
	}

	/**
	 * Opens only when no picker is showing. Shows seven rows of the given list, focusing the
	 * current choice or the first item; the confirm button closes the popup and stores the
	 * highlighted item. The window is dimmed to 0.7 while open.
	 */
	void showBottomView(final BottomView bottom){
		if(popupWindow == null || !popupWindow.isShowing()){
			View contentView = View.inflate(mContext, ResUtil.getResofR(mContext).getLayout("simple_picker"), null);


			final ItemPicker picker = (ItemPicker) contentView.findViewById(ResUtil.getResofR(mContext).getId("item_picker"));

			picker.setDisplayValues(bottom.area_data);
			picker.setVisibleItemCount(7);
			picker.setTextSize(CommonUtil.dip2px(mContext, 20));
			picker.setVerticalPadding(CommonUtil.dip2px(mContext, 12));
			picker.setFocusedItemColor(0xff333333);
			picker.setTextColor(0xff777777);
			picker.setDividerColor(0xffcccccc);
			picker.setDividerWidth(2);

			String location = bottom.location;
			if(location != null && location.length() > 0){
				picker.setFocusedItem(location);
			}else{
				picker.setFocusedItemPosition(0);
			}

			Button button = (Button)contentView.findViewById(ResUtil.getResofR(mContext).getId("btn_sure"));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeWindow();

					String item = picker.getSelectedItem();
					bottom.setLocation(item);
				}
			});

			popupWindow = new PopupWindow(mContext);
			popupWindow.setContentView(contentView);
			popupWindow.setBackgroundDrawable( null);
			popupWindow.setWidth( ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT);

			popupWindow.showAtLocation(ll, Gravity.BOTTOM, 0,0);

			makeBackgroundTransparent(0.7f);
		}
	}

	/**
	 * Sets the whole window's alpha; does nothing once the fragment is detached.
	 */
	private void makeBackgroundTransparent(float alpha) {
		Activity activity = getActivity();
		if(activity != null){
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = alpha;
			activity.getWindow().setAttributes(lp);
		}
	}
}
