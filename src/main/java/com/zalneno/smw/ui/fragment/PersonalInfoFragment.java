/*
 * Lets the signed-in user view and edit their profile: avatar, nickname and sex, plus logout.
 * onCreateView loads the active account from AccountsDbAdapter, findView and setViewData fill the
 * views from it, and every click goes through the one onClick dispatcher. An avatar change runs in
 * steps: popup, camera or gallery activity, the system crop activity, refreshToken, then
 * updateUserInfo uploads a Base64 JPEG, and mRefreshHandler updates the screen, requests points
 * and notifies the listener. These steps share mStorageFile and mCaptureFileUri for the camera
 * photo, mUpdateAvatar for the cropped bitmap, and the pd dialog. Nickname and sex edits replace
 * this fragment in fragment_container with another fragment added to the back stack.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserModelHolder;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.UpdateUserAvatar;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.cordova.LOG;

/**
 * @ClassName: PersonalInfoFragment
 * @Description:个人信息编辑
 */
public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Root view inflated in onCreateView; every findViewById goes through it, so findView must run
     * after onCreateView. The avatar popup is also anchored to it.
     */
    private RelativeLayout rl;
    private LayoutInflater mInflater;
    public NumButton btn_topleft, btn_topright;
    public TextView tvTitle;

    private CircleImageView rcivHead;
    private TextView tvNickName, logout_button;
    private TextView tvSex;
    private LinearLayout llHead, llNickName, llSex;
    private ImageView sex_more_ic;
    private DisplayImageOptions options;
    private UserModel userModel;
    private AccountsDbAdapter accountsDbAdapter;
    /**
     * Action code passed to PointProxy.productPoint after a successful avatar upload.
     */
    private static final String SET_AVATAR = "PT00000000001003";
    private ProgressDialog pd;//更新头像时显示的动画对话框
    /**
     * Created in onCreateView only when an active account exists; the camera branch of onClick and
     * the success handler both read it.
     */
    private File mStorageFile;//设置拍照图片的临时存储文件
    private Uri mCaptureFileUri;//拍照图片的Uri
    /**
     * Cropped bitmap set in updateUserInfo and shown by the success handler without reloading it
     * from the server.
     */
    private Bitmap mUpdateAvatar = null;//更新头像的bitmap
    /**
     * When true, setViewData opens the avatar popup once and then clears the flag.
     */
    private boolean alertPopwindow;
    /**
     * The three request codes let onActivityResult tell camera, gallery and crop results apart.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0;
    private static final int REQUEST_CODE_CHOOSE_LIB = 1;
    private static final int REQUEST_CODE_CROP = 2;
    /**
     * Message codes sent to mRefreshHandler by the upload callbacks.
     */
    public static final int MSG_UPDATE_AVATAR_SUCCESS = 1;
    public static final int MSG_UPDATE_AVATAR_FAIL = 2;
    /**
     * Built anew on each head tap with this fragment passed in; onClick compares the clicked view
     * with its capture_pic_bt, select_pic_bt and close_update_avatar fields.
     */
    private UpdateUserAvatar mUpdateUserAvatar;
    private OnPersonalStateChangedListener listener;
    /**
     * Host callbacks: onHeadChanged after a successful avatar upload, onLogout after logout,
     * onRefreshContent on the top-left button or the back key.
     */
    public interface OnPersonalStateChangedListener{
        void onHeadChanged();
        void onLogout();
        void onRefreshContent();
    }

    public PersonalInfoFragment() {

    }

    /**
     * Passing true makes the avatar popup open as soon as setViewData runs.
     */
    public PersonalInfoFragment(boolean alertPopwindow) {
        this.alertPopwindow = alertPopwindow;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All three fallbacks use the default head drawable, so a missing or failed avatar still
        // shows an image. RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(ResUtil.getResofR(mContext).getDrawable("icon_default_head"))
                .showImageForEmptyUri(ResUtil.getResofR(mContext).getDrawable("icon_default_head"))
                .showImageOnFail(ResUtil.getResofR(mContext).getDrawable("icon_default_head"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置最低配置为RGB565，默认为ARGB8888
                .build();
        mInflater = inflater;
        rl = (RelativeLayout) mInflater.inflate(ResUtil.getResofR(mContext).getLayout("persional_info_activity"), null);
        //初始化数据库
        accountsDbAdapter = AccountsDbAdapter.getInstance(mContext);
        //获取当前用户
        userModel = accountsDbAdapter.getActiveAccount();
        // The name carries the current time in milliseconds, so each fragment instance gets its
        // own temp photo file.
        if(userModel != null){
            mStorageFile = new File(Environment.getExternalStorageDirectory(), "temp" +  System.currentTimeMillis() + ".jpg");
        }
        return rl;
    }

    @Override
    protected void findView() {
        rcivHead = (CircleImageView) rl.findViewById(ResUtil.getResofR(mContext).getId("rcivHead")); // 头像
        //获取当前用户的头像
        if(userModel != null && !userModel.getmHeaderPhotoUrl().isEmpty()) {
            // A non-empty header photo URL only decides whether to load. The URL itself is built
            // from the avatar base, the user id, ".jpg" and the tag from
            // MyHomePageFragment.getTag; user id "u1" gives base + "u1.jpg" + tag.
            String url=ServerConfig.getAvatarUrl() + userModel.getmUserid() +".jpg"+ MyHomePageFragment.getTag(mContext);
            showUserHead(rcivHead,url);
        }
        tvNickName = (TextView) rl.findViewById(ResUtil.getResofR(mContext).getId("tvNickName")); //昵称
        logout_button = (TextView) rl.findViewById(ResUtil.getResofR(mContext).getId("logout_button"));
        tvSex = (TextView) rl.findViewById(ResUtil.getResofR(mContext).getId("tvSex")); //性别
        llHead = (LinearLayout) rl.findViewById(ResUtil.getResofR(mContext).getId("llHead"));
        llNickName = (LinearLayout) rl.findViewById(ResUtil.getResofR(mContext).getId("llNickName"));
        llSex = (LinearLayout) rl.findViewById(ResUtil.getResofR(mContext).getId("llSex"));
        sex_more_ic = (ImageView) rl.findViewById(ResUtil.getResofR(mContext).getId("sex_more_ic"));
        // 设置标题
        tvTitle = (TextView) rl.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
        btn_topleft = (NumButton) rl.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
        // The text is cleared so that only the back drawable shows on the button.
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
        tvTitle.setText("个人信息");
        //设置页面数据
        setViewData();
    }

    /**显示用户头像*/
    private void showUserHead(ImageView headImg,String url) {
        Log.i("Person", "showUserHead: url = " + url);
        // No loading listener; failures fall back to the default head set in options.
        ImageLoader.getInstance().displayImage(url, headImg, options, null);
    }

    @Override
    protected void setListener() {
        llHead.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llNickName.setOnClickListener(this);
        llHead.setOnClickListener(this);
        logout_button.setOnClickListener(this);
        rcivHead.setOnClickListener(this);
        btn_topleft.setOnClickListener(this);
        // Clicks on the root view match no branch of onClick and do nothing.
        rl.setOnClickListener(this);
    }

    /**设置页面数据 */
    private void setViewData() {
        if(userModel != null){
            //设置性别
            if(userModel.getmSex().equalsIgnoreCase("1") || userModel.getmSex().equalsIgnoreCase("01")){
                tvSex.setText("男");
            }else if(userModel.getmSex().equalsIgnoreCase("2") || userModel.getmSex().equalsIgnoreCase("02")){
                tvSex.setText("女");
            }else{
                tvSex.setText("未设置");
            }
            //这些用户等级下性别不能修改
            final String userLevel= AccountsDbAdapter.getInstance(getActivity()).getActiveAccount().getmLevel();
            if ("0201".equals(userLevel)||userLevel.equals("0203")||userLevel.equals("0204")||userLevel.equals("0205")||userLevel.equals("02")||userLevel.equals("03")){
                sex_more_ic.setVisibility(View.INVISIBLE);
            }
            //设置昵称
            String nickname=userModel.getmNickname();
            // Names longer than 11 characters are cut to their first 10 plus "..."; a 12-character
            // name shows as 13 characters, and an 11-character name is left whole.
            if (nickname.length()>11){
                nickname = nickname.substring(0,10)+"...";
            }
            tvNickName.setText(nickname);
        }
        if(alertPopwindow){
            // Cleared before the call so that a later setViewData does not open the popup again.
            alertPopwindow = false;
            onClick(llHead);
        }
    }

    /**
     * Returns true for every back key, even when no popup was open; onkeyDown below returns true
     * only when it dismissed the popup.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtnCode=false;
        if(KeyEvent.KEYCODE_BACK == keyCode){
            rtnCode=true;
            if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()){
                mUpdateUserAvatar.dismiss();
            }
        }
        return rtnCode;
    }



    public void setOnPersonalStateChangedListener(OnPersonalStateChangedListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // Notifies the listener first, then finishes the activity when hosted in RealnameActivity
        // and pops the fragment back stack otherwise.
        if(v == btn_topleft){ //返回
            if(listener!=null)
            listener.onRefreshContent();
            if(getActivity()!=null&&getActivity() instanceof RealnameActivity){
                getActivity().finish();
            } else {
                popBack();
            }
        }else if(v==logout_button){  //退出登录
            ((BaseActivity)getActivity()).logout();
            if(listener!=null)
                listener.onLogout();
        }else if(v == llHead){ //修改头像
            // Each editing branch checks the network first and only shows a toast when it is down.
            boolean networkStatus = ((AppContext)(getActivity().getApplicationContext())).getNetworkAvailable();
            if(!networkStatus) {
                DialogUtil.toast(mContext, "网络未连接，请稍后再试");
            }else{
                // A new popup on every tap replaces the earlier reference, so later comparisons
                // use the newest popup's buttons.
                mUpdateUserAvatar = new UpdateUserAvatar(mContext, this);
                mUpdateUserAvatar.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
            }
        }else if(mUpdateUserAvatar !=null&&v==mUpdateUserAvatar.capture_pic_bt){//打开相机
            boolean networkStatus = ((AppContext)(getActivity().getApplicationContext())).getNetworkAvailable();
            if(!networkStatus) {
                DialogUtil.toast(mContext, "网络未连接，请稍后再试");
            }else{
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the photo to mStorageFile. The Uri is
                    // kept because the camera branch of onActivityResult crops from it and ignores
                    // the returned intent.
                    mCaptureFileUri = Uri.fromFile(mStorageFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureFileUri);
                    startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                    // The popup is dismissed only after the camera activity starts; if starting
                    // throws, the popup stays open.
                    if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
                        mUpdateUserAvatar.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        }else if(mUpdateUserAvatar != null && v == mUpdateUserAvatar.select_pic_bt){//相册选择
            boolean networkStatus = ((AppContext)(getActivity().getApplicationContext())).getNetworkAvailable();
            if(!networkStatus) {
                DialogUtil.toast(mContext, "网络未连接，请稍后再试");
            }else{
                try {
                    // Asks for an openable image of any type; the chosen Uri comes back in
                    // data.getData().
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_LIB);
                    if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
                        mUpdateUserAvatar.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }else if(mUpdateUserAvatar != null && v == mUpdateUserAvatar.close_update_avatar){//关闭弹窗
            if(mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing())
                mUpdateUserAvatar.dismiss();
        }else if(v == llNickName){//跳转到修改昵称的界面
            boolean networkStatus = ((AppContext)(getActivity().getApplicationContext())).getNetworkAvailable();
            if(!networkStatus) {
                DialogUtil.toast(mContext, "网络未连接，请稍后再试");
            }else startUpdateNickName();
        }else if(v == llSex){//跳转到修改性别的界面
            boolean networkStatus = ((AppContext)(getActivity().getApplicationContext())).getNetworkAvailable();
            if(!networkStatus) {
                DialogUtil.toast(mContext, "网络未连接，请稍后再试");
            }else{
                //性别不能修改提示
                final String userLevel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount().getmLevel();
                if ("0201".equals(userLevel) || userLevel.equals("0203") || userLevel.equals("0204") || userLevel.equals("0205") || userLevel.equals("02") || userLevel.equals("03")) {
                    DialogUtil.toast(mContext,"性别不能修改");
                }else startChangeGender();
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancel, are ignored in every case.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                    try {
                        // Uses the saved capture Uri rather than data.
                        cropPicture(mCaptureFileUri);
                    } catch (Exception e) {
                    }

                    break;
                case REQUEST_CODE_CHOOSE_LIB:
                    try {
                        // A gallery result without an intent is skipped and nothing is cropped.
                        if(data != null)
                            cropPicture(data.getData());
                    } catch (Exception e) {
                    }
                    break;
                case REQUEST_CODE_CROP:
                    try {
                        // The crop intent sets return-data, so the cropped bitmap arrives in the
                        // extras under "data".
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            refreshToken(extras);
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**重新获取访问令牌*/
    private void refreshToken(final Bundle extras) {
        // With no saved ticket nothing happens and the upload is skipped.
        final String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
        if(!accessTicket.isEmpty()){
            // When isTicketOutOfTime returns false, the ticket is regenerated first and the upload
            // runs in the success callback; otherwise updateUserInfo is called directly.
            if(!AccessTicketProxy.getInstance(getActivity()).isTicketOutOfTime()) {
                AccessTicketProxy.getInstance(getActivity()).reGetaccessTicket(accessTicket, new AccessTicketProxy
                        .reGetaccessTicketCallback() {
                    @Override
                    public void onSuccess(String accessTicket) {
                        Log.i("Person", "onSucess");
                        // The callback can arrive after the fragment is detached, so a null
                        // activity ends it. runOnUiThread is used because updateUserInfo shows a
                        // dialog.
                        final Activity act = getActivity();
                        if (act == null) return;
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUserInfo(extras);
                            }
                        });
                    }
                    @Override
                    public void onFailed(int status) {
                    }

                    @Override
                    public void onFailed(String rtnMsg) {
                        // Only the code "900902" acts: it marks the active account inactive,
                        // removes the saved ticket and opens LoginActivity. Other messages and the
                        // int-status failure do nothing.
                        if (rtnMsg.equalsIgnoreCase("900902")) {
                            UserModel activateModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
                            if (activateModel != null) {
                                String mAccount = activateModel.getmUserid();
                                AccountsDbAdapter.getInstance(getActivity()).setUserActiveStatus(mAccount, false);
                            }
                            SpUtils.remove(getActivity(), "current_access_ticket");
                            //重新登陆
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }else{
                updateUserInfo(extras);
            }
        }
    }

    /**更新头像*/
    private void updateUserInfo(Bundle extras) {
        Log.i("Person", "updateUserInof");
        // Created once and reused on later uploads; touches outside it do not close it.
        if(pd == null){
            Log.i("Person", "Create dialog.");
            pd = new ProgressDialog(mContext);
            pd.setCanceledOnTouchOutside(false);
        }
        pd.show();
        // Set after show because ProgressDialog builds its own content when it is first shown,
        // which would replace a view set earlier.
        pd.setContentView(ResUtil.getResofR(mContext).getLayout("progress"));

        // The crop result is compressed to JPEG at quality 75, and Base64.DEFAULT breaks the text
        // into lines of 76 characters.
        mUpdateAvatar = (Bitmap) extras.getParcelable("data");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        mUpdateAvatar.compress(Bitmap.CompressFormat.JPEG, 75, stream);
        String base64Str = encodeBase64(stream.toByteArray());
        String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
        Log.i("Person", "Prepare to upload the image.");
        // Uploads under the user id from userModel and passes the ticket read again just above;
        // both callbacks only post a message to mRefreshHandler.
        UserProxy.getInstance(mContext).updatePhotoByBase64(userModel.getmUserid(), base64Str,new UserProxy.UserOperationCallback() {

            @Override
            public void onSuccess() {
                Log.i("Person", "Upload image success.");
                // Outside production, both image caches are cleared so the next load of the same
                // user-id URL fetches the new image.
                if (ServerConfig.CURRENT_TYPE!= ServerConfig.PROTYPE.PRODUCTION){
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                }

                // A message is posted instead of touching views here, so the screen work runs on
                // the handler's thread.
                mRefreshHandler.sendEmptyMessage(MSG_UPDATE_AVATAR_SUCCESS);
            }

            @Override
            public void onFailed(int status) {
                Log.i("Person", "Upload image fail.");
                mRefreshHandler.sendEmptyMessage(MSG_UPDATE_AVATAR_FAIL);
            }
        }, accessTicket);
    }

    /**
     * Built with no Looper argument, so it uses the looper of the thread that constructs the
     * fragment. Success closes the dialog, shows the new avatar, deletes the temp photo, notifies
     * the listener, requests points and refreshes MainActivity; failure closes the dialog and
     * shows a toast.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_AVATAR_SUCCESS:
                    // Saves the current time in milliseconds under CURRENT_PIC_TIME.
                    SpUtils.putValueToSp(mContext,"CURRENT_PIC_TIME",Long.toString(System.currentTimeMillis()));
                    Log.i("Person", "MSG_UPDATE_AVATAR_SUCCESS");
                    //0.关闭对话框
                    if(pd != null)
                        pd.dismiss();
                    //1.获取活动的账号
                    userModel = accountsDbAdapter.getActiveAccount();
                    //2.获取用户更新的头像
                    if (mUpdateAvatar != null || !userModel.getmHeaderPhotoUrl().isEmpty()) {
                        // The local cropped bitmap is shown first; the server URL is loaded only
                        // when no bitmap is held.
                        if (mUpdateAvatar != null) {
                            rcivHead.setImageBitmap(mUpdateAvatar);
                        } else {
                            String url = ServerConfig.getAvatarUrl() + userModel.getmUserid()+".jpg"+MyHomePageFragment.getTag(mContext);
                            showUserHead(rcivHead, url);
                        }
                        //删除拍照照片
                       if (FileUtil.isFileExist((mStorageFile.getPath()))) {
                           // Runs only inside this branch, so the temp photo stays when there is
                           // no bitmap and the header photo URL is empty.
                           FileUtil.deleteFileOrDir(mStorageFile);
                       }
                    } else {
                        LOG.i("Person", "header photo url is empty");
                    }
                    //3.更新头像之后需要刷新用户信息
                    if(listener!=null)
                    listener.onHeadChanged();
                    //4.更新积分
                    PointProxy.getInstance(mContext).productPoint(SET_AVATAR, SpUtils.getStringToSp(getActivity(), "selected_city_code")
                            , SpUtils.getStringToSp(getActivity(), "current_access_ticket"), new PointProxy.DefaultRequestPointsCallback() {
                        @Override
                        public void onSuccess(final String points) {
                            final Activity act = getActivity();
                            if (act == null) return;
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.imgtoast(mContext,"设置头像成功 ",points);
                                    UserModelHolder.getInstance().refreshUserModel(act);
                                }
                            });
                        }

                        @Override
                        public void onFail(String rtnCode, String rtnMsg) {
                            final Activity act = getActivity();
                            if (act == null) return;
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    });
                    // Only when the host is MainActivity, its "me" page data is refreshed.
                    Activity activity=getActivity();
                    if (activity instanceof MainActivity){//刷新"我"的界面数据
                        ((MainActivity)activity).refreshSelfFragmentData(true);
                    }
                    break;
                case MSG_UPDATE_AVATAR_FAIL:
                    if(pd != null)
                        pd.dismiss();
                    // Failure only closes the dialog and shows a toast; mUpdateAvatar and the temp
                    // photo stay as they are.
                    DialogUtil.toast(mContext, "更新头像失败");
                    break;
            }
        }
    };

    /**修改昵称 */
    private void startUpdateNickName() {
        UpdateNicknameFragment updateNickFragment = new UpdateNicknameFragment();
        Bundle source = new Bundle();
        // Passes 1 under SET_OR_CHANGE_NICKNAME to the nickname screen.
        source.putInt("SET_OR_CHANGE_NICKNAME", 1);
        updateNickFragment.setArguments(source);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("updateNickFragment");
        ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"),updateNickFragment);
        // commitAllowingStateLoss commits even after the activity has saved its state; the
        // transaction can then be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    /**修改性别 */
    private void startChangeGender() {
        ChangeGenderFragment changeGenderFragment = new ChangeGenderFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("changeGenderFragment");
        ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"),changeGenderFragment);
        ft.commitAllowingStateLoss();
    }

    /** 将图片编码为Base64 */
    protected String encodeBase64(byte[] data) {
        // A null array gives null; otherwise the data is encoded with the DEFAULT flags.
        return (null == data) ? null : Base64.encodeToString(data, Base64.DEFAULT);
    }


    /** 裁剪图片 */
    private void cropPicture(Uri uri) {
        // On KitKat and later the Uri is turned into a file path with CommonUtil.getPath and
        // passed as a file Uri; on older versions the Uri is passed as it is.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
           String url = CommonUtil.getPath(mContext, uri);
            intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }
        intent.putExtra("crop", "true");
        // Asks for a 320 by 320 square output, scaling allowed, with the bitmap returned in the
        // result extras that the crop case of onActivityResult reads.
        intent.putExtra("outputX", 320); // 输出图片大小
        intent.putExtra("outputY", 320);
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);//黑边
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        boolean rtncode = false;
        if(KeyEvent.KEYCODE_BACK == keyCode){
            if(listener!=null)
            listener.onRefreshContent();
            if(mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()){
                mUpdateUserAvatar.dismiss();
                rtncode = true;
            }
        }
        return rtncode;
    }

    @Override
    public String getUmsAgentPageName() {
        // Page name reported to the analytics layer.
        return "我_设置_个人信息";
    }

    @Override
    public void onResume() {
        super.onResume();
        String userId="";
        // This local variable hides the userModel field. With no active account the user id stays
        // empty, and the page view is still reported with the city code, app version, page name,
        // class name and entry time.
        UserModel userModel= AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
        if(userModel!=null)
            userId=userModel.getmUserid();
        String cityId= SpUtils.getStringToSp(getActivity(),"selected_city_code");
        Long entryTime= System.currentTimeMillis();
        com.dc.statistic.StatisticProxy.getInstance().onPageViews(getActivity(),"m0511",
                cityId, CommonUtil.getVersion(getActivity()) ,"",userId,"我_个人信息编辑","PersonalInfoFragment",entryTime);

    }
}
