/*
 * Collects a user's real name, ID number and up to three ID photos, checks them locally, then
 * submits them through a chain of asynchronous server calls. The chain runs in this order: refresh
 * the access ticket, verify the name against the ID number, upload the photos, reload user
 * details, then request reward points. Each step's callback posts a Message to mHandler, and the
 * handler starts the next step or ends the flow with a toast. The three photo bitmaps, the slot
 * last tapped and the shared layout params are shared between the click, activity-result and
 * resume paths. How the fragment closes depends on its host: inside RealnameActivity it reports a
 * result code to a Cordova callback, and anywhere else it pops the back stack.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.IdcardModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.UpdateUserAvatar;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.IDCard;
import com.zalneno.smw.utils.ImageUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.cordova.CallbackContext;

/**
 * Can be hosted two ways, and finish and onkeyDown branch on which one is in use:
 * RealnameActivity, which needs pluginKey to find the Cordova callback, or a fragment stack, where
 * it is popped.
 */
public class RealNameFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = "RealNameFragment";

    /**
     * These are Message.what codes for mHandler only, so their values never meet the request codes
     * below, even where the numbers are equal, such as 3.
     */
    private static final int GET_TICKET_SUCCESS = 3;

    private static final int GET_TICKET_FAIL = 4;

    private static final int NO_LOGIN_USER = 5;

    private static final int UPDATE_REAL_NAME_SUCCESS = 6;

    private static final int UPDATE_REAL_NAME_REPEAT_FAIL = 7;

    private static final int UPDATE_REAL_NAME_FAIL = 8;

    private static final int GET_POINT_SUCCESS = 9;

    private static final int ALERT_REAL_NAME_SUCCESS = 10;

    private static final int VERIFY_IDCARD_SUCCESS = 11;

    private static final int VERIFY_IDCARD_FAIL = 12;

    /**
     * 关闭实名认证
     */
    public static final String CLOSE_REALNAME = "CLOSE_REALNAME";

    /** 拍照 Capture */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0;

    /** 图库 Chose */
    private static final int REQUEST_CODE_CHOOSE_LIB = 1;

    /** 图片裁剪 */
    private static final int REQUEST_CODE_CROP = 2;

    /** 登录请求码 */
    private static final int REQUEST_CODE_LOGIN = 3;

    /**
     * Set only by the deprecated constructor; after a successful submission the handler asks it to
     * restore user information.
     */
    MyHomePageFragment homeFragment;

    /**
     * Keeps a reference to the home page so it can be refreshed after a successful submission; the
     * other constructors leave homeFragment null.
     */
    @Deprecated
    public RealNameFragment(MyHomePageFragment homeFragment) {
        super();
        this.homeFragment = homeFragment;
    }

    /**
     * Notified once in the UPDATE_REAL_NAME_SUCCESS branch; it stays null unless the callback
     * constructor was used.
     */
    private OnRealnameStateChangedCallback callback = null;

    /**
     * These are the three photo slots: front, back and the third combined photo. The visibility of
     * the matching iv_closeN marks whether a slot holds a picture, and onClick uses it to choose
     * between viewing the picture and picking a new one.
     */
    ImageView iv_side_one;

    ImageView iv_side_two;

    ImageView iv_side_three;

    ImageView iv_close1;

    ImageView iv_close2;

    ImageView iv_close3;

    Button btn_commit;

    ClearEditText et_name;

    ClearEditText et_idcode;

    NumButton btn_topleft;

    NumButton btn_topright;

    TextView tvTitle;

    TextView tv_text3;

    /**
     * Records which slot opened the picker, so applyImage can later store the returned bitmap in
     * the right field; its default branch treats any slot other than the first two as the third.
     */
    ImageView iv_clicked;

    /**
     * Rebuilt on every showAvatar call. onClick compares the clicked view with its capture, select
     * and close buttons, which is why this fragment is passed to its constructor.
     */
    UpdateUserAvatar mUpdateUserAvatar;

    /**
     * Set by applyImage, which runs from onActivityResult before the fragment resumes. The next
     * onResume then skips redrawing the slots from the stored fields and clears the flag.
     */
    boolean ingoreResume;

    /**
     * Target file for a full-size camera shot, created in the external storage root with a
     * millisecond timestamp. It is deleted after it has been read in onActivityResult.
     */
    File mStorageFile;

    Uri mCaptureFileUri;

    /**
     * Front, back and combined photos; null means the slot is empty. canCommit, toMultiView and
     * updateRealName all read these, and turnOff recycles them.
     */
    Bitmap mPositivePicture;

    Bitmap mNagtivePicture;

    Bitmap mCombinePicture;

    ImageView ivAgreement;

    // 人工确认协议链接
    TextView tvLink;

    // 同意协议提示
    TextView tvAgreement;

    // 是否同意协议
    boolean isAgreed = true;

    View root;

    /**
     * One shared params object, sized in onCreateView, that every slot uses, so all three tiles
     * have the same size.
     */
    RelativeLayout.LayoutParams viewParams;

    /**
     * Natural pixel size of the real_name1 placeholder, read without decoding its pixels. It sets
     * the mipmap target size for loaded photos and the crop output size.
     */
    int view_width;

    int view_height;

    /**
     * Progress dialog shown when the commit starts; the success and failure branches of mHandler
     * and the login result all dismiss it.
     */
    Dialog mdialog;

    /**
     * The confirm dialog for an ID number that has already been used; its button dismisses this
     * same field.
     */
    Dialog dialog;

    /**
     * Result of the ID verification; its sourcenum field is later sent with the photos, and an
     * empty string is sent when this is null.
     */
    IdcardModel idcardModel;

    private Gson gson = new Gson();

    /**
     * Key used to fetch the Cordova CallbackContext from DFHPlugin. Only the String constructor
     * sets it, and it is read only when the host is RealnameActivity.
     */
    String pluginKey;

    public RealNameFragment(String s) {
        this.pluginKey = s;
    }

    public RealNameFragment(OnRealnameStateChangedCallback callback) {
        this.callback = callback;
    }

    public RealNameFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Worked example for the slot sizing below: on a 1080 px wide screen each tile is
        // (int)(1080 * 0.8 / 3) = 288 px wide. If the placeholder is 360x240, the ratio is 0.8 and
        // the tile height is (int)(240 * 0.8) = 192 px, so the aspect ratio is kept.
        root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("realname_fragment"), container, false);
        //获取图片的原宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
        // allocates no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), ResUtil.getResofR(mContext).getDrawable("real_name1"), options);
        view_width = options.outWidth;
        view_height = options.outHeight;

        // Eighty percent of the screen width is split evenly across three tiles, even when the
        // third tile is hidden.
        int screen_width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int current_width = (int) (screen_width * 0.8 / 3);
        float ratio = ((float) current_width / (float) view_width);
        int current_heigth = (int) (view_height * ratio);
        viewParams = new RelativeLayout.LayoutParams(current_width, current_heigth);
        // The 3 dp right and top margins space the tiles apart and are part of the shared params.
        viewParams.rightMargin = CommonUtil.dip2px(mContext, 3);
        viewParams.topMargin = CommonUtil.dip2px(mContext, 3);
        return root;
    }

    /**
     * Looks up every view by name through ResUtil instead of generated R ids. The name field is
     * bound to view id et_username and the ID number field to et_password.
     */
    @Override
    protected void findView() {
        iv_side_one = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_side_one"));

        iv_side_two = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_side_two"));

        iv_side_three = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_side_three"));

        iv_close1 = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_close1"));

        iv_close2 = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_close2"));

        iv_close3 = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("iv_close3"));

        btn_commit = (Button) root.findViewById(ResUtil.getResofR(mContext).getId("btn_commit"));

        et_name = (ClearEditText) root.findViewById(ResUtil.getResofR(mContext).getId("et_username"));

        et_idcode = (ClearEditText) root.findViewById(ResUtil.getResofR(mContext).getId("et_password"));

        tv_text3 = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tv_text3"));

        // XUZHOU and FUZHOU hide the third slot, its close icon and its label; this matches
        // canCommit, which does not require mCombinePicture for those cities.
        if ((AppConfig.CURRENT_CITY == AppConfig.CITYLIST.XUZHOU)
                || (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.FUZHOU)) {
            iv_close3.setVisibility(View.GONE);
            iv_side_three.setVisibility(View.GONE);
            tv_text3.setVisibility(View.GONE);
        }

        View ll = root.findViewById(ResUtil.getResofR(mContext).getId("top_title"));
        tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
        tvTitle.setText("实名认证");
        tvTitle.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("black")));

        btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("close_dark_icon"));

        btn_topright = (NumButton) ll.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
        btn_topright.setText("");
        btn_topright.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("white")));
        btn_topright.setVisibility(View.GONE);

        ivAgreement = (ImageView) root.findViewById(ResUtil.getResofR(mContext).getId("ivAgreement"));
        ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_select"));

        tvLink = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tvLink"));
        // The link text is the configured protocol prefix followed by the agreement title; tapping
        // it opens AgreementFragment through toAgreement.
        tvLink.setText(AppConfig.localProtocolHead + "实名认证服务协议");

        tvAgreement = (TextView) root.findViewById(ResUtil.getResofR(mContext).getId("tvAgreement"));
        tvAgreement.setClickable(false);

        // Reports the page under a name built from the title text set above, so changing the title
        // also changes the reported page name.
        setFragmentYouMengTongJi("设置_" + tvTitle.getText().toString());
    }

    /**
     * Restores the slots from the stored bitmaps and redraws the agreement icon, then logs a page
     * view with the active user's id, or an empty id when nobody is logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs before the ingoreResume check, so the commit button reflects a photo that
        // applyImage has just added even when the redraw is skipped.
        setCommitVisible(canCommit());
        if (ingoreResume) {
            ingoreResume = false;
            return;
        }

        // When a slot has no bitmap it gets its placeholder again, but its close icon is left as
        // it was; turnOff is what hides it.
        if (mPositivePicture != null) {
            iv_side_one.setImageBitmap(mPositivePicture);

            turnOn(1);
        } else {
            iv_side_one.setImageResource(ResUtil.getResofR(mContext).getDrawable("real_name1"));

        }
        iv_side_one.setLayoutParams(viewParams);

        if (mNagtivePicture != null) {
            iv_side_two.setImageBitmap(mNagtivePicture);

            turnOn(2);
        } else {
            iv_side_two.setImageResource(ResUtil.getResofR(mContext).getDrawable("real_name2"));

        }
        iv_side_two.setLayoutParams(viewParams);

        if (mCombinePicture != null) {
            iv_side_three.setImageBitmap(mCombinePicture);

            turnOn(3);
        } else {
            iv_side_three.setImageResource(ResUtil.getResofR(mContext).getDrawable("real_name3"));

        }
        iv_side_three.setLayoutParams(viewParams);

        if (isAgreed) {
            ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_select"));
        } else {
            ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_unselect"));
        }

        tvAgreement.setClickable(false);

        // Clears any click listener on the three slot labels, so only the image tiles react to
        // taps.
        root.findViewById(ResUtil.getResofR(mContext).getId("tv_text1")).setOnClickListener(null);
        root.findViewById(ResUtil.getResofR(mContext).getId("tv_text2")).setOnClickListener(null);
        root.findViewById(ResUtil.getResofR(mContext).getId("tv_text3")).setOnClickListener(null);

        String userNum = "";
        UserModel usermodel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
        if (usermodel != null) {
            userNum = usermodel.getmUserid();
        }
        String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
        Long startTime = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(), "m051001", cityId,
                CommonUtil.getVersion(getActivity()), "", userNum, "我_设置_实名制认证", "RealNameFragment", startTime);
    }

    /**
     * Registers the fixed views only; clicks on the picker popup's buttons reach onClick through
     * the popup that showAvatar creates.
     */
    @Override
    protected void setListener() {
        iv_side_one.setOnClickListener(this);

        iv_side_two.setOnClickListener(this);

        iv_side_three.setOnClickListener(this);

        iv_close1.setOnClickListener(this);

        iv_close2.setOnClickListener(this);

        iv_close3.setOnClickListener(this);

        btn_commit.setOnClickListener(this);

        btn_topleft.setOnClickListener(this);

        et_name.addTextChangedListener(namewatcher);

        et_idcode.addTextChangedListener(watcher);

        ivAgreement.setOnClickListener(this);

        tvLink.setOnClickListener(this);

        tvAgreement.setOnClickListener(this);
    }

    /**
     * Back key: hides the keyboard and, if the picker popup is open, closes it and consumes the
     * event. Otherwise, inside RealnameActivity, it reports "999999" to the plugin callback, as
     * finish(false) does, and closes the activity. It still returns false in that case.
     */
    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // 返回键处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            UIUtil.hideSoftInput(mContext, et_idcode);
            UIUtil.hideSoftInput(mContext, et_name);

            if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
                mUpdateUserAvatar.dismiss();
                return true;
            }

            // 跳转实名认证处理
            {
                if (getActivity() instanceof RealnameActivity) {

                    CallbackContext callback = DFHPlugin.retriveCallback(pluginKey);
                    callback.enable();
                    callback.success("999999");

                    getActivity().finish();
                }
            }
        }
        return false;
    }

    /**
     * Branches on the value before the flip. If the user had agreed, the icon turns unselected and
     * commit is disabled; if not, the icon turns selected and commit is enabled. The flag is
     * inverted at the end.
     */
    private void setAgreeState() {
        if (isAgreed) {
            ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_unselect"));
            setCommitVisible(false);
        } else {
            setCommitVisible(true);
            ivAgreement.setImageResource(ResUtil.getResofR(mContext).getDrawable("agreement_select"));
        }
        isAgreed = !isAgreed;
    }

    /**
     * Shows the clear icon only while the field has text and rechecks whether the form can be
     * submitted after each edit; watcher does the same for the ID field.
     */
    TextWatcher namewatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            et_name.setClearIconVisible(s.length() > 0);

            setCommitVisible(canCommit());
        }
    };

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            et_idcode.setClearIconVisible(s.length() > 0);

            setCommitVisible(canCommit());
        }
    };

    /** 福州只需姓名、身份证号和同意协议；其他城市还要正反面照片，徐州以外还要手持照片 */
    private boolean canCommit() {
        // Only text length is checked here; the ID format is checked later, in the commit click
        // handler.
        boolean flag = isAgreed && et_name.getText().length() > 0 && et_idcode.getText().length() > 0;
        if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.FUZHOU) {
            flag = flag && mPositivePicture != null && mNagtivePicture != null;
            if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.XUZHOU) {
                flag = flag && mCombinePicture != null;
            }
        }
        return flag;
    }

    /**
     * Disables the button by making it unclickable and swapping its background; the view itself is
     * never hidden.
     */
    private void setCommitVisible(boolean flag) {
        if (!flag) {
            btn_commit.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
            btn_commit.setClickable(false);
        } else {
            btn_commit.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
            btn_commit.setClickable(true);
        }
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    /**
     * A fresh popup is built for each request and anchored at the bottom of the fragment's root
     * view.
     */
    void showAvatar() {
        mUpdateUserAvatar = new UpdateUserAvatar(mContext, this);
        mUpdateUserAvatar.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Packs the non-null photos, in front, back, combined order, into an array for the viewer. It
     * then maps the slot index to an array position by subtracting the empty slots that come
     * before it. Example: front null, back and combined set, index 2 gives pics = [back, combined]
     * and pos = 2 - 1 = 1, which is the combined photo.
     */
    void toMultiView(int index) {
        int sum = 0;
        if (mPositivePicture != null) {
            sum++;
        }
        if (mNagtivePicture != null) {
            sum++;
        }
        if (mCombinePicture != null) {
            sum++;
        }
        // Only reachable if a close icon is visible while every bitmap is null; in that case
        // nothing opens and the event is only logged.
        if (sum == 0) {
            Log.i(TAG, "Inner Error!");
        } else {
            Bitmap[] pics = new Bitmap[sum];
            sum = 0;
            if (mPositivePicture != null) {
                pics[sum++] = mPositivePicture;
            }
            if (mNagtivePicture != null) {
                pics[sum++] = mNagtivePicture;
            }
            if (mCombinePicture != null) {
                pics[sum++] = mCombinePicture;
            }

            int pos = index;
            if (index > 0 && mPositivePicture == null) {
                pos--;
            }
            if (index > 1 && mNagtivePicture == null) {
                pos--;
            }

            // The viewer replaces fragment_container on a back stack entry named MultiView, so
            // Back returns here. commitAllowingStateLoss lets the transaction go through even
            // after the state has been saved.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack("MultiView");
            ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), new MultilTouchImageFragment(pics, pos));
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // A filled slot, shown by its visible close icon, opens the viewer at that slot; an empty
        // slot is remembered in iv_clicked and opens the picker.
        if (v == iv_side_one) {
            if (iv_close1.getVisibility() == View.VISIBLE) {
                toMultiView(0);
            } else {
                iv_clicked = iv_side_one;
                showAvatar();
            }
        } else if (v == iv_side_two) {
            if (iv_close2.getVisibility() == View.VISIBLE) {
                toMultiView(1);
            } else {
                iv_clicked = iv_side_two;
                showAvatar();
            }
        } else if (v == iv_side_three) {
            if (iv_close3.getVisibility() == View.VISIBLE) {
                toMultiView(2);
            } else {
                iv_clicked = iv_side_three;
                showAvatar();
            }
        } else if (v == iv_close1) {
            turnOff(1);
        } else if (v == iv_close2) {
            turnOff(2);
        } else if (v == iv_close3) {
            turnOff(3);
        } else if (v == btn_commit) {

            String name = et_name.getText().toString();
            // The ID number is lowercased before validation, so a trailing X is checked as x.
            String idcode = et_idcode.getText().toString().toLowerCase();

            if (TextUtils.isEmpty(name)) {
                DialogUtil.toast(mContext, "请输入您的真实姓名");
            } else if (TextUtils.isEmpty(idcode)) {
                DialogUtil.toast(mContext, "请输入您的身份证号码");
            } else if (!(IDCard.idCardValidate(idcode).equals("YES"))) {
                DialogUtil.toast(mContext, "身份证号格式不正确");
            } else {
                // flag true means required photos are missing. For FUZHOU it is forced to false;
                // XUZHOU keeps the front/back check; every other city also needs the combined
                // photo. Example: another city with front and back set but combined null gives
                // flag true and the upload toast.
                boolean flag = ((mPositivePicture == null) || (mNagtivePicture == null));
                if (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.FUZHOU) {
                    flag = false;
                } else if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.XUZHOU) {
                    if (!flag && mCombinePicture != null) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                }
                if (flag) {
                    DialogUtil.toast(mContext, "请上传您的身份证正/反面照片");
                } else {
                    // The progress dialog stays up across the whole asynchronous chain that
                    // refreshToken starts, until a handler branch dismisses it.
                    mdialog = DialogUtil.showProgress(getActivity(), "提交中");
                    refreshToken();
                }
            }
        } else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.capture_pic_bt) {
            // 启用相机
            try {
                Intent newintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mStorageFile = new File(Environment.getExternalStorageDirectory(),
                        "dfh_" + System.currentTimeMillis() + ".jpg");
                // A file Uri is passed as EXTRA_OUTPUT so the camera writes the full image to
                // mStorageFile; onActivityResult still prefers a "data" thumbnail if the result
                // carries one.
                mCaptureFileUri = Uri.fromFile(mStorageFile);
                newintent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureFileUri);
                startActivityForResult(newintent, REQUEST_CODE_TAKE_PICTURE);
                if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
                    mUpdateUserAvatar.dismiss();
                }
            } catch (Exception e) {
            }
        } else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.select_pic_bt) {
            // 从相冊中选取图片
            try {
                // Asks for any openable image; the chosen Uri comes back under
                // REQUEST_CODE_CHOOSE_LIB.
                Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
                intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
                intentFromGallery.setType("image/*"); // 设置文件类型
                startActivityForResult(intentFromGallery, REQUEST_CODE_CHOOSE_LIB);
                if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
                    mUpdateUserAvatar.dismiss();
                }
            } catch (Exception e) {
            }
        } else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.close_update_avatar) {
            if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
                mUpdateUserAvatar.dismiss();
            }
        } else if (v == btn_topleft) {
            if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
                mUpdateUserAvatar.dismiss();
            } else {
                UIUtil.hideSoftInput(mContext, et_idcode);
                UIUtil.hideSoftInput(mContext, et_name);
                finish(false);
            }
        } else if (v == ivAgreement) {
            setAgreeState();
        } else if (v == tvLink) {
            toAgreement();
        }
    }

    /**
     * 跳转实名认证处理
     */
    void finish(boolean cleanQueue) {

        // Inside RealnameActivity the plugin callback receives "000000" when cleanQueue is true
        // (after a successful submission) and "999999" otherwise (user closed or came back from
        // login), then the activity closes. Any other host simply pops this fragment.
        Activity parent = getActivity();
        if (parent instanceof RealnameActivity) {

            CallbackContext callback = DFHPlugin.retriveCallback(pluginKey);
            callback.enable();
            callback.success(cleanQueue ? "000000" : "999999");

            getActivity().finish();
        } else {
            popBack();
        }
    }

    /**
     * Opens the agreement page on the same fragment stack; the false argument is passed through
     * unchanged.
     */
    void toAgreement() {
        pushFragment(new AgreementFragment(false));
    }

    /**
     * First step of submission. With no stored ticket it fails at once. When isTicketOutOfTime
     * returns false the ticket is re-fetched before verifying; when it returns true, verification
     * starts directly. Every path ends in a handler message or a call to vertifyIdcard.
     */
    private void refreshToken() {
        String current_ticket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
        if (!TextUtils.isEmpty(current_ticket)) {
            if (!AccessTicketProxy.getInstance(getActivity()).isTicketOutOfTime()) {
                AccessTicketProxy.getInstance(getActivity()).reGetaccessTicket(current_ticket,
                        new AccessTicketProxy.reGetaccessTicketCallback() {
                            @Override
                            public void onSuccess(String ticket) {
                                mHandler.obtainMessage(GET_TICKET_SUCCESS).sendToTarget();
                            }

                            @Override
                            public void onFailed(int errorCode) {
                                mHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
                            }

                            @Override
                            public void onFailed(String code) {
                                // Only the code "900902" gets special handling; every other string
                                // code is reported as GET_TICKET_FAIL.
                                if (code.equalsIgnoreCase("900902")) {
                                    // A stored user type of 1 logs in again silently with the
                                    // saved credentials and continues on success. Any other type
                                    // deactivates the active account, drops the stored ticket and
                                    // opens LoginActivity.
                                    int userType = SpUtils.getIntToSp(getActivity(), "user_info03");
                                    String userId;
                                    if (userType == 1) {
                                        userId = SpUtils.getStringToSp(getActivity(), "user_info01");
                                        String password = SpUtils.getStringToSp(getActivity(), "user_info02");
                                        UserProxy.getInstance(getActivity()).vertifyUserLoginInfo(userId, password, "",
                                                new UserProxy.VertifyLoginCallback() {

                                                    @Override
                                                    public void onSuccess(String value) {
                                                        mHandler.obtainMessage(GET_TICKET_SUCCESS).sendToTarget();
                                                    }

                                                    @Override
                                                    public void onFailed(String status) {
                                                        mHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
                                                    }
                                                });
                                    } else {
                                        UserModel userModel = AccountsDbAdapter.getInstance(getActivity())
                                                .getActiveAccount();
                                        if (userModel != null) {
                                            userId = userModel.getmUserid();
                                            AccountsDbAdapter.getInstance(getActivity()).setUserActiveStatus(userId,
                                                    false);
                                        }

                                        // 清除失效的access ticket
                                        SpUtils.remove(getActivity(), "current_access_ticket");
                                        // The login screen gets the CLOSE_REALNAME flag. Its
                                        // result returns as REQUEST_CODE_LOGIN, which dismisses
                                        // the progress dialog and, on RESULT_OK, leaves through
                                        // finish(false).
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        intent.putExtra(CLOSE_REALNAME, true);
                                        startActivityForResult(intent, REQUEST_CODE_LOGIN);
                                        // Dismisses the progress dialog right away, because the
                                        // flow now waits on the login screen and not on a server
                                        // call.
                                        mHandler.sendEmptyMessage(NO_LOGIN_USER);
                                    }

                                } else {
                                    mHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
                                }
                            }
                        });
            } else {
                vertifyIdcard();
            }
        } else {
            mHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
        }
    }

    /**
     * Server callbacks only post Message codes. The following step and all UI work then run on the
     * thread whose Looper was current when the fragment was built. Success path:
     * GET_TICKET_SUCCESS, VERIFY_IDCARD_SUCCESS, UPDATE_REAL_NAME_SUCCESS, then GET_POINT_SUCCESS
     * or ALERT_REAL_NAME_SUCCESS, and both of these end in finish(true).
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TICKET_SUCCESS:
                    vertifyIdcard();
                    break;

                case GET_TICKET_FAIL:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.toast(mContext, "提交失败，请稍后重新提交");
                    break;

                case NO_LOGIN_USER:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    break;

                case UPDATE_REAL_NAME_REPEAT_FAIL:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    dialog = DialogUtil.singleConfirm(mContext, "温馨提示",
                            "1.此身份证号已被认证，无法继续实名认证。" + " \n2.如有疑问请致电0000-12345678 咨询。", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    break;

                case UPDATE_REAL_NAME_SUCCESS:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }

                    // Sends the user-status broadcast before the points request, so listeners
                    // refresh even if the points call fails.
                    updateUserModel();

                    // 获取积分
                    String cityId = SpUtils.getStringToSp(mContext, "selected_city_code");
                    String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
                    // Both outcomes of the points request end the flow with finish(true). A
                    // successful reward carries the points string as msg.obj; a failure shows only
                    // the submission notice.
                    PointProxy.getInstance(mContext).productPoint("PT00000000001006", cityId, accessTicket,
                            new PointProxy.DefaultRequestPointsCallback() {

                                @Override
                                public void onSuccess(String rewardPoint) {
                                    obtainMessage(GET_POINT_SUCCESS, rewardPoint).sendToTarget();

                                }

                                @Override
                                public void onFail(String rtnCode, String rtnMsg) {
                                    // 加分失败仍然提示实名认证信息已提交
                                    sendEmptyMessage(ALERT_REAL_NAME_SUCCESS);
                                }
                            });

                    // The home page and the callback are notified at once, without waiting for the
                    // points request to finish.
                    if (homeFragment != null) {
                        homeFragment.restoreUserInformation();
                    }

                    if (callback != null) {
                        callback.onRealnameStateChanged();
                    }
                    break;

                case GET_POINT_SUCCESS:
                    // msg.obj is the reward string from the points callback.
                    DialogUtil.imgtoast(mContext, "实名认证获得积分", msg.obj.toString());
                    finish(true);
                    break;

                case ALERT_REAL_NAME_SUCCESS:
                    DialogUtil.toast(mContext, "您的实名制认证信息已经提交审核，后台工作人员会在1-2个工作日内审核，请耐心等待。");
                    finish(true);
                    break;

                // The name and ID number matched, so the photo upload can start.
                case VERIFY_IDCARD_SUCCESS:
                    updateRealName();
                    break;

                case VERIFY_IDCARD_FAIL:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }

                    DialogUtil.toast(mContext, "姓名和身份证号码不匹配");
                    break;

                // Maps the server's result code in msg.obj to a message for the user, and falls
                // back to a generic retry hint. Every sender in this class posts a String here,
                // which equals relies on.
                case UPDATE_REAL_NAME_FAIL:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }

                    String resultHint;
                    if (msg.obj.equals("001001")) {
                        resultHint = "提交失败";
                    } else if (msg.obj.equals("004001")) {
                        resultHint = "用户姓名为空";

                    } else if (msg.obj.equals("004002")) {
                        resultHint = "用户正面照片为空";

                    } else if (msg.obj.equals("004003")) {
                        resultHint = "用户反面照片为空";

                    } else if (msg.obj.equals("004004")) {
                        resultHint = "用户申请站点ID为空";

                    } else if (msg.obj.equals("999999")) {
                        resultHint = "请求过程中产生未知异常";
                    } else if (msg.obj.equals("001024")) {
                        resultHint = "用户身份证号为空";
                    } else {
                        resultHint = "提交失败，请稍后重新提交";
                    }
                    DialogUtil.toast(mContext, resultHint);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * vertifyIdcard:(用身份证验证 身份) . <br/>
     */
    private void vertifyIdcard() {
        // Parses the response body into IdcardModel. A null model or empty status goes to the
        // generic failure with "999999". A status of "1" or "2" continues; any other status is a
        // mismatch. A failed request passes the server code to UPDATE_REAL_NAME_FAIL.
        String userName = et_name.getText().toString();
        String idcard = et_idcode.getText().toString();
        UserProxy.getInstance(mContext).verifyIdcard(userName, idcard,
                SpUtils.getStringToSp(getActivity(), "selected_city_code"),
                new UserProxy.VertifyLoginCallback() {

                    @Override
                    public void onSuccess(String bodyjson) {
                        idcardModel = gson.fromJson(bodyjson, IdcardModel.class);
                        if (idcardModel == null || TextUtils.isEmpty(idcardModel.status)) {
                            // 状态为空，返回异常
                            mHandler.obtainMessage(UPDATE_REAL_NAME_FAIL, "999999").sendToTarget();
                        } else if ("1".equals(idcardModel.status) || "2".equals(idcardModel.status)) {
                            mHandler.obtainMessage(VERIFY_IDCARD_SUCCESS).sendToTarget();
                        } else {
                            mHandler.obtainMessage(VERIFY_IDCARD_FAIL, idcardModel.status).sendToTarget();
                        }
                    }

                    @Override
                    public void onFailed(String code) {
                        mHandler.obtainMessage(UPDATE_REAL_NAME_FAIL, code).sendToTarget();
                    }

                });
    }

    /**
     * Encodes each present photo as a JPEG at quality 100, then as Base64, and sends a null string
     * for each empty slot. The combined photo is skipped for XUZHOU. The same access ticket is
     * then used to reload user details before success is posted.
     */
    private void updateRealName() {

        String accessTicket;
        String pic1 = null;
        String pic2 = null;
        String pic3 = null;
        String resson = "";
        String userName = et_name.getText().toString();
        String idcard = et_idcode.getText().toString();
        if (mPositivePicture != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mPositivePicture.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            pic1 = encodeBase64(baos.toByteArray());
        }

        if (mNagtivePicture != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mNagtivePicture.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            pic2 = encodeBase64(baos.toByteArray());
        }
        if (AppConfig.CURRENT_CITY != AppConfig.CITYLIST.XUZHOU && mCombinePicture != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mCombinePicture.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            pic3 = encodeBase64(baos.toByteArray());
        }
        // sourcenum from the earlier verification is sent in the resson argument; without a model
        // the argument stays empty.
        if (idcardModel != null) {
            resson = idcardModel.sourcenum;
        }
        accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
        UserProxy.getInstance(mContext).verifyRealName(pic1, pic2, pic3,
                SpUtils.getStringToSp(getActivity(), "selected_city_code"), idcard, userName, accessTicket, resson,
                new UserProxy.VertifyLoginCallback() {

                    @Override
                    public void onSuccess(String status) {
                        UserProxy.getInstance(mContext).getUserDetailInfo(accessTicket,
                                new UserProxy.UserOperationCallback() {

                                    @Override
                                    public void onSuccess() {
                                        mHandler.obtainMessage(UPDATE_REAL_NAME_SUCCESS).sendToTarget();
                                    }

                                    @Override
                                    public void onFailed(int status) {
                                        // A failed user detail reload is reported with its numeric
                                        // status turned into a string, so it lands in the generic
                                        // hint unless it matches one of the mapped codes.
                                        mHandler.obtainMessage(UPDATE_REAL_NAME_FAIL, String.valueOf(status))
                                                .sendToTarget();
                                    }
                                });
                    }

                    @Override
                    public void onFailed(String code) {
                        // "001035" opens the already-used dialog; every other code goes through
                        // the mapped failure hints.
                        if (code.equals("001035")) {
                            mHandler.obtainMessage(UPDATE_REAL_NAME_REPEAT_FAIL).sendToTarget();
                        } else {
                            mHandler.obtainMessage(UPDATE_REAL_NAME_FAIL, code).sendToTarget();
                        }

                    }
                });

    }

    /**
     * 更新usermodel信息
     */
    private void updateUserModel() {
        // Broadcasts the action "user_status_success" so that any receivers registered for it can
        // refresh their user data.
        Intent intent = new Intent("user_status_success");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before the RESULT_OK check, so the progress dialog also closes when the user
        // cancels the login screen.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (mdialog != null) {
                mdialog.dismiss();
            }
        }

        // Cancelled or failed results for every request code stop here, leaving the slots and the
        // flow unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                try {
                    Bitmap update_avatar = null;

                    // A small "data" bitmap from the camera is used when the result carries one;
                    // otherwise the full image is loaded from mStorageFile.
                    if (data != null) {
                        // 不使用扩展存储，用小图方案
                        if (data.hasExtra("data")) {
                            update_avatar = data.getParcelableExtra("data");
                        }
                    }
                    // 再用扩展存储读取大图片
                    if (update_avatar == null) {
                        // The target size is three times the placeholder width. For example, a 360
                        // px placeholder gives a 1080 px target, which keeps the image sharp in
                        // the full-screen viewer.
                        update_avatar = ImageUtil.loadMipmap(mStorageFile.getAbsolutePath(), 3 * view_width);
                    }
                    // The temporary capture file is deleted once it has been decoded, so each shot
                    // leaves no file behind.
                    if ((mStorageFile != null) && FileUtil.isFileExist(mStorageFile.getPath())) {
                        FileUtil.deleteFileOrDir(mStorageFile);
                    }

                    applyImage(update_avatar);
                } catch (Exception e) {
                }
                break;
            // The cropper returns its bitmap in the extras because cropPicture sets return-data.
            case REQUEST_CODE_CROP:
                try {

                    Bundle bundle = data.getExtras();

                    if (bundle != null) {
                        Bitmap update_avatar = bundle.getParcelable("data");
                        applyImage(update_avatar);
                    }
                } catch (Exception e) {
                }
                break;
            case REQUEST_CODE_CHOOSE_LIB:
                try {
                    Log.i(TAG, "REQUEST_CODE_CHOOSE_LIB");
                    // The chosen image is decoded from its Uri with the same 3x target size as
                    // camera shots.
                    Uri uri = data.getData();
                    if (uri != null) {
                        Bitmap updateAvatar = ImageUtil.loadMipmap(mContext, uri, 3 * view_width);
                        applyImage(updateAvatar);
                    }
                } catch (Exception e) {
                }
                break;
            case REQUEST_CODE_LOGIN:
                try {
                    // 跳转实名认证处理
                    finish(false);

                } catch (Exception e) {
                }
                break;
        }
    }

    // 刷新添加图片
    private void applyImage(Bitmap updateAvatar) {
        // A null bitmap, from a failed decode or a missing extra, leaves the slot and its bitmap
        // field unchanged.
        if (updateAvatar == null) {
            Log.e(TAG, "updateAvatar is null");
            return;
        }

        int width = view_width;
        int height = view_height;

        Log.i(TAG, "applyImage");
        // 调整成对应大小
        iv_clicked.setImageBitmap(updateAvatar);
        // The image view gets the shared tile params when the bitmap's size differs from the
        // placeholder's natural size, so a large photo cannot stretch the tile.
        if ((updateAvatar.getWidth() != width) || (updateAvatar.getHeight() != height)) {
            iv_clicked.setLayoutParams(viewParams);
        }

        // The slot is chosen by identity with iv_clicked; anything other than the first two slots
        // is stored as the combined photo.
        if (iv_clicked == iv_side_one) {
            mPositivePicture = updateAvatar;
            turnOn(1);
        } else if (iv_clicked == iv_side_two) {
            mNagtivePicture = updateAvatar;
            turnOn(2);
        } else {
            mCombinePicture = updateAvatar;
            turnOn(3);
        }
        // Tells the coming onResume not to redraw the slots, since this method has just set them
        // itself.
        ingoreResume = true;
    }

    /**
     * A visible close icon marks the slot as filled, which onClick and toMultiView rely on; any
     * index other than 1 or 2 means the third slot.
     */
    private void turnOn(int index) {
        switch (index) {
            case 1:
                iv_close1.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_close2.setVisibility(View.VISIBLE);
                break;
            default:
                iv_close3.setVisibility(View.VISIBLE);
                break;
        }

        setCommitVisible(canCommit());
    }

    /**
     * The placeholder is set before the bitmap is recycled, so the view never draws a recycled
     * bitmap. The field is then set to null so later checks see an empty slot.
     */
    private void turnOff(int index) {
        switch (index) {
            case 1:
                iv_close1.setVisibility(View.INVISIBLE);
                iv_side_one.setImageResource(ResUtil.getResofR(mContext).getDrawable("real_name1"));
                iv_side_one.setLayoutParams(viewParams);
                mPositivePicture.recycle();
                mPositivePicture = null;
                break;
            case 2:
                iv_close2.setVisibility(View.INVISIBLE);
                iv_side_two.setImageResource(ResUtil.getResofR(mContext).getDrawable("real_name2"));
                iv_side_two.setLayoutParams(viewParams);
                mNagtivePicture.recycle();
                mNagtivePicture = null;
                break;
            default:
                iv_close3.setVisibility(View.INVISIBLE);
                iv_side_three.setImageResource(ResUtil.getResofR(mContext).getDrawable("real_name3"));
                iv_side_three.setLayoutParams(viewParams);
                mCombinePicture.recycle();
                mCombinePicture = null;
                break;
        }

        setCommitVisible(canCommit());
    }

    /**
     * A null input gives null. Base64.DEFAULT wraps the output with line breaks, and that wrapped
     * form is what verifyRealName receives.
     */
    protected String encodeBase64(byte[] input) {
        if (input == null) {
            return null;
        }

        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    /**
     * 裁剪图片
     */
    private void cropPicture(Uri sourcePathUri) {

        // Builds a crop request whose output matches the placeholder's natural size and aspect.
        // Its result returns as REQUEST_CODE_CROP with the bitmap in the extras.
        Intent intent = new Intent("com.android.camera.action.CROP");

        // From KitKat on, the Uri is resolved to a file path through CommonUtil.getPath and passed
        // as a file Uri; older versions pass the source Uri as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String path = CommonUtil.getPath(mContext, sourcePathUri);
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");

        } else {
            intent.setDataAndType(sourcePathUri, "image/*");
        }

        int width = view_width;
        int height = view_height;

        // 设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Lets the owner react to a successful submission; it is called from the
     * UPDATE_REAL_NAME_SUCCESS branch, before the points result arrives.
     */
    public interface OnRealnameStateChangedCallback {

        void onRealnameStateChanged();
    }
}
