/*
 * Collects a nickname and an optional avatar as the last registration step, then registers, logs
 * in, requests points and loads the user profile in one chained sequence. The save button checks
 * the nickname and calls toRegist. Its network callbacks post message codes to mHandler, and each
 * handler case starts the next request: registration, toLogin, a point request, getUserInfo, then
 * finishing the activity. The avatar path runs through a popup, a camera or gallery intent, a crop
 * intent and onActivityResult, which leaves a scaled JPEG in base64headphotostr for the register
 * call. The avatar bitmap is also kept on the host, which every cast assumes is a LoginActivity.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserModelHolder;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.UpdateUserAvatar;
import com.zalneno.smw.utils.Algorithm3DES;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.ImageUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SHA1;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;
import com.igexin.sdk.PushManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.cordova.CallbackContext;

/**
 * 注册昵称
 *
 */
public class NicknameFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "NicknameFragment";

    /**
     * Message codes for mHandler. Only their distinctness matters, since each one selects a single
     * case of the switch in handleMessage.
     */
    private static final int GET_POINT_SUCCESS = 6;
    private static final int GET_USERINFO_FAILED = 10;

    private static final int LOGIN_FAILED = 4;
    private static final int REGIST_FAILED = 3;
    private static final int REGIST_SUCESS = 1;
    private static final int ALERT_SUCCESS = 7;
    private static final int LOGIN_SUCCESS = 2;
    private static final int GET_LOGIN_POINT_SUCCESS = 8;
    private LayoutInflater mInflater;
    private boolean isPhoneRegist = false;// 是否为手机注册

    /**
     * Written in the login callback before the point request. Read later by the GET_POINT_SUCCESS
     * case to fetch user details, and by getUserInfo to hand the ticket to LOGIN_SUCCESS.
     */
    private String accessTickt; // 登录票据，方便取用
    private LinearLayout ll;

    private Dialog mdialog;

    private Button btnSave;
    private UpdateUserAvatar mUpdateUserAvatar;
    private Uri mCaptureFileUri;
    public CircleImageView rivHeadPhoto;

    /**
     * Request codes matched in onActivityResult. A camera or gallery result leads to a crop
     * request, and only the crop result yields the avatar bitmap.
     */
    private final int REQUEST_CODE_TAKE_PICTURE = 0;
    private final int REQUEST_CODE_CHOOSE_LIB = 1;
    private final int REQUEST_CODE_CROP = 2;

    /**
     * File in the app's private files directory that the camera writes to. mCaptureFileUri points
     * at it and is read again when the camera result arrives.
     */
    private File mStorageFile;
    private Bitmap mUpdateAvatar; // 上传头像

    private ClearEditText etNickName;

    /**
     * Base64 of the JPEG avatar sent with the register request. It stays null when no avatar was
     * picked and is rebuilt on each resume and after each crop.
     */
    private String base64headphotostr;
    private int areaCode;

    public LinearLayout llTitlebar;
    public NumButton btn_topleft;
    public TextView tvTitle;
    public NumButton btn_topright;

    public LinearLayout llMainContainer;

    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.mInflater = inflater;
        isPhoneRegist = SpUtils.getBooleanToSp(mContext, "isPhoneRegist", false);

        ll = (LinearLayout) inflater.inflate(
            ResUtil.getResofR(mContext).getLayout("nickname_fragment"), container, false);

        return ll;
    }

    @Override
    public void onResume() {// 展示页面头像
        super.onResume();
        // The avatar is held by LoginActivity, so a recreated fragment shows it again and rebuilds
        // the base64 string with the same JPEG quality of 75 used after cropping.
        if (((LoginActivity) getActivity()).getmRegistAvatar() != null) {
            mUpdateAvatar = ((LoginActivity) getActivity()).getmRegistAvatar();

            rivHeadPhoto.setImageBitmap(mUpdateAvatar);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mUpdateAvatar.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            base64headphotostr = encodeBase64(stream.toByteArray());
        }


        // Page-view statistics use an empty user id when no active account exists.
        String userId = "";
        UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
        if (userModel != null) {
            userId = userModel.getmUserid();
        }
        String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
        Long l = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(), "m0502", cityId,
            CommonUtil.getVersion(getActivity()), "", userId, getUmsAgentPageName(), "NicknameFragment",
            l);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the activity's copy means a new instance of this fragment starts with no avatar
        // shown or sent.
        mUpdateAvatar = null;
        ((LoginActivity) getActivity()).setmRegistAvatar(mUpdateAvatar);
    }

    @Override
    protected void findView() {
        llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext).getId("top_title"));
        tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
        tvTitle.setText("完善信息");
        btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
        btn_topright = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
        btn_topright.setVisibility(View.GONE);
        etNickName = (ClearEditText) ll
            .findViewById(ResUtil.getResofR(mContext).getId("etNickName"));

        rivHeadPhoto = (CircleImageView) ll.findViewById(ResUtil.getResofR(mContext).getId("rivHeadPhoto"));

        btnSave = (Button) ll.findViewById(ResUtil.getResofR(mContext).getId("btnSave"));
    }

    @Override
    protected void setListener() {
        btnSave.setOnClickListener(this);
        btn_topleft.setOnClickListener(this);
        rivHeadPhoto.setOnClickListener(this);
        etNickName.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        // Any click other than one on the nickname field hides the keyboard first. The back branch
        // hides it again before popping the back stack.
        if (v != etNickName) {//点击别的地方，隐藏软键盘
            UIUtil.hideSoftInput(this.mContext, etNickName);
        }
        if (v == btn_topleft) {
            UIUtil.hideSoftInput(this.mContext, etNickName);
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (v == btnSave) {
            Log.i("Nicker", "prepare");
            // This check uses the raw text, while toRegist repeats it on the trimmed,
            // emoji-filtered text. A value such as " a " counts 3 here but 1 there, so it is
            // rejected only in toRegist.
            String nicknameStr = etNickName.getText().toString();
            if (TextUtils.isEmpty(nicknameStr)) {
                DialogUtil.toast(mContext, "请填写昵称");
            } else if (getCharNumber(nicknameStr) < 2 || getCharNumber(nicknameStr) > 30) {
                DialogUtil.toast(mContext, "昵称格式为2-30位字符");
            } else {
                // The network flag is read from the application object. Without a connection only
                // a toast is shown and no request starts.
                boolean networkStatus =
                    ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
                if (!networkStatus) {
                    DialogUtil.toast(mContext, "网络未连接，请稍后再试");
                } else {
                    UIUtil.hideSoftInput(getActivity(), etNickName);
                    toRegist();
                }
            }
        } else if (v == rivHeadPhoto) {
            boolean networkStatus =
                ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();


            if (!networkStatus) {
                DialogUtil.toast(mContext, "网络未连接，请稍后再试");
                return;
            } else {
                // The popup is created on the first tap and reused. Its buttons report back to
                // this same onClick, which is why the later branches compare v against the popup's
                // fields.
                if (mUpdateUserAvatar == null) {
                    mUpdateUserAvatar = new UpdateUserAvatar(mContext, this);
                }
                mUpdateUserAvatar.showAtLocation(ll, Gravity.BOTTOM, 0, 0);
            }
        } else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.capture_pic_bt) {

            boolean networkStatus =
                ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();


            if (!networkStatus) {
                DialogUtil.toast(mContext, "网络未连接，请稍后再试");
                return;
            } else {


                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo goes to a file named from the registering account name.
                    // EXTRA_OUTPUT makes the camera write the full image there, so the result
                    // intent is not needed to find it.
                    String path = mContext.getFilesDir().getPath();
                    String imageName =
                        FileUtil.getImageName(AppContext.appContext.registName,
                            FileUtil.INDEX_LARGE);
                    mStorageFile = new File(path, imageName);
                    mCaptureFileUri = Uri.fromFile(mStorageFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureFileUri);
                    startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

                    // The popup is dismissed only after the intent is started. If
                    // startActivityForResult throws, the popup stays open and the exception is
                    // printed.
                    if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
                        mUpdateUserAvatar.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.select_pic_bt) {

            boolean networkStatus =
                ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();

            if (!networkStatus) {
                DialogUtil.toast(mContext, "网络未连接，请稍后再试");
                return;
            } else {


                try {
                    // ACTION_GET_CONTENT with an openable image type lets a picker return a
                    // content URI, which onActivityResult passes on to cropPicture.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_LIB);

                    if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
                        mUpdateUserAvatar.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.close_update_avatar) {

            if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
                mUpdateUserAvatar.dismiss();
            }
        }
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Save is clickable only when the trimmed text is non-empty, so whitespace alone keeps
            // it disabled. The clear icon in afterTextChanged goes by the untrimmed length
            // instead.
            String nicknameStr = etNickName.getText().toString().trim();
            if (nicknameStr.length() > 0) {
                btnSave.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
                btnSave.setClickable(true);
            } else {
                btnSave.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
                btnSave.setClickable(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 有内容时显示清除图标
            etNickName.setClearIconVisible(s.length() > 0);

        }
    };

    /**
     * Logs in with the credentials captured during registration. The password is transformed by
     * city: 3DES when the configured city is FUZHOU, SHA-1 otherwise. The transformed value is
     * stored with the account name in shared preferences before the request is sent. On login
     * success the ticket is kept and a point request follows.
     */
    public void toLogin() {
        String userName = AppContext.appContext.registName;
        String password = AppContext.appContext.registPsw;

        if (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.FUZHOU) {
            password = Algorithm3DES.encryptMode(password);
        } else {
            password = SHA1.getDigestOfString(password.getBytes());
        }
        SpUtils.putValueToSp(mContext, "user_info01", userName);
        SpUtils.putValueToSp(mContext, "user_info02", password);
        SpUtils.putValueToSp(mContext, "user_info03", 1);
        // 调用登录接口
        UserProxy.getInstance(mContext).vertifyUserLoginInfo(userName, password, "",
            new UserProxy.VertifyLoginCallback() {

                @Override
                public void onSuccess(String accessTicket) {
                    accessTickt = accessTicket;
                    String siteid =
                        SpUtils.getStringToSp(mContext, "selected_city_code");

                    // Both the success and the failure of this point request post
                    // GET_POINT_SUCCESS, so the chain continues either way.
                    PointProxy.getInstance(mContext).productPoint("PT00000000001002", siteid, accessTicket,
                        new PointProxy.DefaultRequestPointsCallback() {
                            @Override
                            public void onSuccess(String points) {
                                mHandler.obtainMessage(GET_POINT_SUCCESS, points).sendToTarget();
                            }

                            @Override
                            public void onFail(String rtnCode, String rtnMsg) {
                                // On failure msg.obj is null, so the handler's points toast
                                // receives null for its value.
                                mHandler.sendEmptyMessage(GET_POINT_SUCCESS);
                            }
                        });
                }

                @Override
                public void onFailed(String errorCode) {

                    // Login failure ends the chain. The handler closes the progress dialog, and
                    // the activity stays open.
                    mHandler.obtainMessage(LOGIN_FAILED).sendToTarget();


                }
            });
    }

    private final void getUserInfo(String accessTicket) {

        UserProxy.getInstance(mContext).getUserDetailInfo(accessTicket,
            new UserProxy.UserOperationCallback() {
                @Override
                public void onSuccess() {
                    SpUtils.getStringToSp(mContext, "selected_city_code");
                    mHandler.obtainMessage(LOGIN_SUCCESS, accessTickt).sendToTarget();
                    mHandler.sendEmptyMessage(GET_LOGIN_POINT_SUCCESS);
                }

                @Override
                public void onFailed(int errorCode) {
                    mHandler.obtainMessage(GET_USERINFO_FAILED).sendToTarget();
                }
            });
    }

    // 统计中文字符数为两个，其他字符数为一个。
    public static int getCharNumber(String s) {
        // Each UTF-16 char is tested alone against the range U+4E00 to U+9FA5. For example, "张三ab"
        // gives 2+2+1+1 = 6, which passes the 2 to 30 check; a lone "a" gives 1 and fails. A
        // surrogate pair counts as two chars, so it adds 2. An empty string gives 0, and null
        // throws.
        String Reg = "^[\u4E00-\u9FA5]{1}$";
        int charNumber = 0;
        String b = "";
        for (int i = 0; i < s.length(); i++) {
            b = Character.toString(s.charAt(i));
            if (b.matches(Reg)) {
                charNumber += 2;
            } else {
                charNumber += 1;
            }
        }
        return charNumber;
    }

    /**
     * 注册
     */
    public void toRegist() {
        Log.i("Nicker", "toRegist");
        // Trimming and emoji filtering happen before the length check. The nickname sent is this
        // filtered value, not what the field shows.
        String nicknameStr = etNickName.getText().toString().trim();
        // 检测过滤掉emoji表情
        nicknameStr = CommonUtil.filterEmoji(nicknameStr);
        int charNumber = getCharNumber(nicknameStr);
        if (TextUtils.isEmpty(nicknameStr)) {
            DialogUtil.toast(mContext, "请填写昵称");
            return;
        }
        if (charNumber < 2 || charNumber > 30) {
            DialogUtil.toast(mContext, "昵称格式为2-30位字符");
            return;
        } else {
            // The progress dialog opens only after validation passes and stays up through the
            // chain. Success closes it in GET_LOGIN_POINT_SUCCESS, and failure closes it in
            // REGIST_FAILED or LOGIN_FAILED.
            mdialog = DialogUtil.showProgress(getActivity(), "提交中");
        }


        // Strength is computed from the plain password before hashing. Registration always sends
        // the SHA-1 digest, unlike toLogin, which uses 3DES for FUZHOU.
        String pwdStrength = Integer.toString(CommonUtil.getPwdStrength(AppContext.appContext.registPsw));
        String password = AppContext.appContext.registPsw;
        password = SHA1.getDigestOfString(password.getBytes());
        String citeid = SpUtils.getStringToSp(getActivity(), "selected_city_code");
        // registName is passed in two argument positions. base64headphotostr may be null when no
        // avatar was chosen.
        UserProxy.getInstance(mContext).UserRegist(AppContext.appContext.registName,
            password, pwdStrength, AppContext.appContext.registName, citeid,
            AppContext.appContext.vcode, nicknameStr, base64headphotostr,
            new UserProxy.VertifyRegistCallback() {
                @Override
                public void onSuccess(Object object) {
                    Log.i("Nicker", "onSuccess");
                    mHandler.obtainMessage(REGIST_SUCESS).sendToTarget();
                }

                @Override
                public void onFailed(String errorCode) {
                    Log.i("Nicker", "onFailed: " + errorCode);
                    mHandler.obtainMessage(REGIST_FAILED).sendToTarget();
                }
            });
    }

    /**
     * Handles network callback results on the looper of the thread that created the fragment. It
     * drives the registration chain: each case either starts the next request or ends the flow.
     * Every case uses getActivity() or mContext, so it relies on the fragment still being attached
     * when the message arrives.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REGIST_SUCESS:
                    // 注册成功
                    /**
                     * 调用登录接口登录
                     */
                    toLogin();


                    break;

                case LOGIN_SUCCESS: {
                    // Device info is uploaded only while the HAVE_UPLOADED_DEVICE_INFO preference
                    // is empty.
                    String haveUploadedInfo = SpUtils.getStringToSp(getActivity(), "HAVE_UPLOADED_DEVICE_INFO");
                    if (haveUploadedInfo.isEmpty()) {
                        uploadBaseInfo();
                    }
                    // A caller that opened LoginActivity through the Cordova plugin passes a key
                    // in the intent. If the matching CallbackContext is found, it receives the
                    // login ticket as its success value.
                    String key = getActivity().getIntent().getStringExtra("CallbackContext");
                    CallbackContext callback = DFHPlugin.retriveCallback(key);
                    if (callback != null) {
                        callback.success((String) msg.obj);
                    }
                    updateLoginStatus();
                    break;
                }

                // Reached after either outcome of the point request. The ticket saved in the login
                // callback is then used to fetch user details.
                case GET_POINT_SUCCESS:
                    DialogUtil.toast(getActivity(), "注册成功 ");
                    DialogUtil.imgtoast(mContext, "注册获得积分", (String) msg.obj);


                    getUserInfo(accessTickt);

                    break;
                // Final success step: close the progress dialog, reload the cached user model and
                // finish the login activity.
                case GET_LOGIN_POINT_SUCCESS: // 获取用户信息成功
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    UserModelHolder.getInstance().refreshUserModel(mContext);
                    getActivity().finish();
                    break;
                // Failing to load user details still reloads the model and finishes the activity,
                // so registration counts as done. msg.obj is null here.
                case GET_USERINFO_FAILED://获取个人信息失败
                    UserModelHolder.getInstance().refreshUserModel(mContext);
                    DialogUtil.imgtoast(mContext, "获取用户信息失败", (String) msg.obj);
                    getActivity().finish();
                    break;

                case REGIST_FAILED:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.toast(mContext, "注册失败 ");

                    break;
                case LOGIN_FAILED:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.toast(mContext, "登录失败 ");
                    break;
                default:
                    break;
            }
        }



    };

    /**
     * Logs a registration-success event with the active account's id, or an empty id if there is
     * none. It then sends the user_login_success broadcast action to any registered receiver.
     */
    private void updateLoginStatus() {

        String userId = "";
        UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
        if (userModel != null) {
            userId = userModel.getmUserid();
        }

        String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
        StatisticProxy.getInstance().onEvent(getActivity(), "m0502", cityId,
            CommonUtil.getVersion(getActivity()), "regsuccess", CommonUtil.getAppKey(getActivity()),
            "", userId);


        // 发送登录成功广播

        Intent intent = new Intent("user_login_success");
        mContext.sendBroadcast(intent);

    }


    /**
     * Null input gives null. Base64.DEFAULT wraps the output at line length, so longer results
     * contain newlines.
     */
    protected String encodeBase64(byte[] input) {
        if (input == null)
            return null;
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    /**
     * 裁剪图片
     *
     * @param photoUri 待裁剪图片
     */
    private void cropPicture(Uri photoUri) {
        // Uses the crop action with a 1:1 aspect, 320x320 output and return-data, so the cropped
        // bitmap comes back in the result extras under data. From API 19 the URI is turned into a
        // file path through CommonUtil.getPath and wrapped as a file URI. Older versions pass the
        // URI unchanged.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 19) {
            String url = CommonUtil.getPath(mContext, photoUri);
            intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
        } else {
            intent.setDataAndType(photoUri, "image/*");
        }
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 320);// If you want to crop pictures, append
        // the value of outputX and outputY (1=1). if
        // copping picture without deform
        intent.putExtra("outputY", 320);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored, so a cancelled pick or crop keeps the previous avatar.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                    try {
                        // The result intent is not used here. The URI saved before launching the
                        // camera is what locates the picture.
                        cropPicture(mCaptureFileUri);
                    } catch (Exception e) {
                    }
                    break;
                case REQUEST_CODE_CHOOSE_LIB:
                    try {
                        if (data != null) {
                            cropPicture(data.getData());
                        }
                    } catch (Exception e) {

                    }
                    break;
                case REQUEST_CODE_CROP:
                    try {

                        // The crop result carries the bitmap under the data extra. An exception
                        // anywhere in this block is caught silently, so a failed crop leaves the
                        // earlier avatar and base64 string unchanged.
                        Bundle extras = data.getExtras();
                        if (extras != null) {

                            if (pd == null) {
                                pd = new ProgressDialog(mContext);
                                pd.setCanceledOnTouchOutside(false);
                            }

                            pd.setContentView(ResUtil.getResofR(mContext).getLayout("progress"));

                            mUpdateAvatar = extras.getParcelable("data");

                            // A bitmap wider than 128 px is passed to ImageUtil with a target of
                            // 128 and RGB_565 before JPEG encoding at quality 75. A 320-wide crop
                            // therefore takes this branch.
                            if (mUpdateAvatar.getWidth() > 128) {
                                mUpdateAvatar =
                                    ImageUtil.scalerBitmapAndReleaseSource(mUpdateAvatar, 128,
                                        Bitmap.Config.RGB_565);
                            }

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            mUpdateAvatar.compress(Bitmap.CompressFormat.JPEG, 75, stream);

                            rivHeadPhoto.setImageBitmap(mUpdateAvatar);

                            if (mUpdateAvatar != null) {
                                ((LoginActivity) getActivity()).setmRegistAvatar(mUpdateAvatar);
                            }
                            base64headphotostr = encodeBase64(stream.toByteArray());
                        }
                    } catch (Exception e) {

                    }


                    break;
            }
        }

    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
            mUpdateUserAvatar.dismiss();
            handle = true;
        }

        return handle;
    }

    @Override
    public String getUmsAgentPageName() {
        return "注册_完善信息";
    }
    /**
     * Takes the active account's id, or an empty id if there is none, and binds the push alias to
     * it. It then uploads the device id, SDK version, Wi-Fi MAC address and the type string "1"
     * through UserProxy.
     */
    private void uploadBaseInfo() {
        String userId = "";
        UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
        if (userModel != null) {
            userId = userModel.getmUserid();
        }

        /**
         * 绑定别名，实现通过userId推送消息
         */
        PushManager.getInstance().bindAlias(mContext.getApplicationContext(), userId);

        String devicecode = CommonUtil.getDeviceID(mContext);
        String systemversion = CommonUtil.getSdkVersion(getActivity());
        String type = "1";
        WifiManager wifiManager =
            (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String mac = wifiInfo.getMacAddress();

        UserProxy.getInstance(getActivity()).uploadDeviceData(userId, devicecode, type, mac,
            systemversion);
    }

}
