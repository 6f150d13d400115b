/*
 * Lets a logged-in user change their password, with an SMS code as a second check. When the view
 * is created, a code is requested unless one was already sent. The submit button is enabled only
 * when all three fields are non-empty. Submitting checks the code and the new password's format,
 * verifies the code through UserProxy, and, if that passes, fetches an access ticket and sends
 * SHA1 digests of both passwords. Network callbacks report back as message codes to mHandler. The
 * old and new passwords typed at submit are stored in fields so the handler can use them after the
 * code is verified.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SHA1;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UIUtil;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,  TextWatcher{

    TitleView titleView;
    View tv_forgot_password;
    EditText et_old_password, et_new_password;
    View iv_new_password_eye, iv_old_password_eye;
    ImageView iv_old_password_cap, iv_new_password_cap;
    Button btn_login;
    View root;
    TextView tv_support;

    // datas for password handling
    int hide_drawable, show_drawable;
    /**
     * Drawable ids for the submit button's enabled and disabled backgrounds, resolved in findView
     * and applied by setNextButtonState.
     */
    int enable_drawable, disable_drawable;
    /**
     * True means the field is masked, so both password fields start hidden; the flags are toggled
     * by the cap icons through changeState.
     */
    boolean old_password_state = true;
    boolean new_password_state = true;
    /**
     * Filled in onClick just before checkCode and read later by the CAPTCHA_GET_SUCCESS handler
     * branch, so they hold what was typed when submit was pressed.
     */
    private String old_password;
    private String new_password;
    private ClearEditText etCaptcha;
    Button btnGetCaptcha;
    /**
     * Created anew each time a code is sent successfully; cancelled on back, submit and title-bar
     * back so it stops updating the button.
     */
    private VerifyCountDownTimer countDownTimer;
    /**
     * Countdown length of 60,000 ms, which the one-second interval turns into about sixty button
     * updates.
     */
    private static final long totalMills = 60 * 1000;
    private Dialog mdialog;
    /**
     * Message codes passed from the UserProxy callbacks to mHandler; the two captcha codes cover
     * verification and the two vcode codes cover sending.
     */
    private static final int GET_VCODE_FAILED = 3;
    private static final int GET_VCODE_SUCCESS = 4;
    private static final int CAPTCHA_GET_SUCCESS = 20;
    private static final int CAPTCHA_GET_ERROR = 10;
    /**
     * Set only after a send succeeds and read only in onCreateView, so recreating the view does
     * not trigger a second automatic request.
     */
    private boolean hasGaptcha = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("reset_password_fragment"), container, false);
        // Requests the SMS code as soon as the layout exists; the reply arrives later through
        // mHandler.
        if (!hasGaptcha) {
            GetCaptcha();
        }
        return root;
    }

    @Override
    protected void findView() {
        ResUtil res = ResUtil.getResofR(mContext);
        hide_drawable = res.getDrawable("hide_password");
        show_drawable = res.getDrawable("show_password");

        enable_drawable = res.getDrawable("btn_login");
        disable_drawable = res.getDrawable("btn_login_disable");

        titleView = new TitleView(root.findViewById(res.getId("top_title")));
        titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
        titleView.setRightButtonEnabled(false);
        titleView.setTitleText("修改密码");
        titleView.setDriverVisibility(View.VISIBLE);

        tv_forgot_password = root.findViewById(res.getId("tv_forgot_password"));

        et_old_password = (EditText) root.findViewById(res.getId("et_old_password"));
        et_new_password = (EditText) root.findViewById(res.getId("et_new_password"));
        et_old_password.setOnFocusChangeListener(this);
        et_new_password.setOnFocusChangeListener(this);

        iv_new_password_eye = root.findViewById(res.getId("iv_new_password_eye"));
        iv_old_password_eye = root.findViewById(res.getId("iv_old_password_eye"));
        iv_old_password_cap = (ImageView) root.findViewById(res.getId("iv_old_password_cap"));
        iv_new_password_cap = (ImageView) root.findViewById(res.getId("iv_new_password_cap"));
        btnGetCaptcha = (Button) root.findViewById(ResUtil.getResofR(mContext).getId("btnGetCaptcha"));
        etCaptcha = (ClearEditText) root.findViewById(ResUtil.getResofR(mContext).getId("etCaptcha"));
        etCaptcha.setOnFocusChangeListener(this);

        // Applies the initial masked state so each field's input type and icon match its flag
        // before the user toggles it.
        changeState(et_new_password, iv_new_password_cap, new_password_state);
        changeState(et_old_password, iv_old_password_cap, old_password_state);

        btn_login = (Button) root.findViewById(res.getId("btn_login"));
        // Submit starts disabled; onTextChanged turns it on once all three fields have text.
        setNextButtonState(false);

        tv_support = (TextView) root.findViewById(res.getId("tv_support"));
        CityListDbAdapter cDbAdapter = CityListDbAdapter.getInstance(getActivity());
        // Looks up the service phone number for the city code saved in SharedPreferences.
        CityListModel city = cDbAdapter.searchSingleCityByCode(SpUtils.getStringToSp(mContext, "selected_city_code"));
        String  serviceTelNum = city.getServiceTel();
        // The literal string "null" is treated like a missing number, and both fall back to
        // AppConfig.localCallNumber.
        if (serviceTelNum == null || (serviceTelNum != null && serviceTelNum.equals("null"))) {
            serviceTelNum = AppConfig.localCallNumber;
        }

        String supprot = "客服电话：";
        String text = supprot + serviceTelNum;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // The label is drawn gray and the number teal. For example, the label has 5 characters, so
        // the gray span is [0,5) and the teal span runs from 5 to the end of the text.
        ssb.setSpan(new ForegroundColorSpan(0xff999999), 0, supprot.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(0xff1eb6b7), supprot.length(), text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_support.setText(ssb);

        setFragmentYouMengTongJi("设置_" + titleView.getTitle().getText().toString());
    }

    @Override
    protected void setListener() {
        titleView.setLeftOnClicklistener(this);
        tv_forgot_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_support.setOnClickListener(this);

        // All three fields share this fragment as their TextWatcher, so any edit re-runs
        // onTextChanged.
        et_new_password.addTextChangedListener(this);
        et_old_password.addTextChangedListener(this);
        etCaptcha.addTextChangedListener(this);
        iv_new_password_eye.setOnClickListener(this);
        iv_old_password_eye.setOnClickListener(this);

        iv_new_password_cap.setOnClickListener(this);
        iv_old_password_cap.setOnClickListener(this);
        btnGetCaptcha.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The captcha button is matched by resource id, while the other views are matched by
        // reference.
        if (v.getId() == ResUtil.getResofR(mContext).getId("btnGetCaptcha")) {
            GetCaptcha();
        } else if (titleView.getLeftButton() == v) {
            // Stops the countdown so its ticks no longer touch the button once the activity is
            // finishing.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            hideSoftKeyboard();
            getActivity().finish();
        } else if (tv_forgot_password == v) {
            hideSoftKeyboard();
            pushFragment(new ForgetPasswordFragment());
        } else if (btn_login == v) {
            // Cancelling here leaves the captcha button disabled with its last countdown text.
            // Only resetGetVerifyCodeButton, reached on a verify or change failure, enables it
            // again.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            hideSoftKeyboard();
            String code = etCaptcha.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                DialogUtil.toast(mContext, "请输入验证码");
            } else {

                // Saved into fields rather than locals because the password change runs later from
                // mHandler, after the code is verified.
                old_password = et_old_password.getText().toString();
                new_password = et_new_password.getText().toString();
                // Length is checked first. For example, "abc12" (5 characters) and a 21-character
                // entry are rejected, while 6 to 20 characters pass. After that, only the plain
                // space character is rejected.
                if (new_password.length() < 6 || new_password.length() > 20) {
                    DialogUtil.toast(mContext, "新密码应为6-20位字符");
                } else if (new_password.contains(" ")) {
                    DialogUtil.toast(mContext, "新密码只能包含大小写字母、数字和符号（除空格）");
                } else {
                    checkCode(code);
                }
            }
        } else if (v == tv_support) {
            hideSoftKeyboard();
            CityListDbAdapter cDbAdapter = CityListDbAdapter.getInstance(getActivity());
            CityListModel city = cDbAdapter.searchSingleCityByCode(SpUtils.getStringToSp(mContext, "selected_city_code"));

            String serviceTelNum = city.getServiceTel();
            if (serviceTelNum == null || serviceTelNum.equals("null")) {
                serviceTelNum = AppConfig.localCallNumber;
            }
            // ACTION_CALL places the call directly instead of opening the dialer, which on Android
            // needs the CALL_PHONE permission.
            Uri callUri = Uri.parse("tel:" + serviceTelNum);
            Intent callIntent = new Intent(Intent.ACTION_CALL,
                    callUri);
            startActivity(callIntent);
        } else if (v == iv_new_password_eye) {
            // Tapping the eye views clears their field; the visibility toggle is on the cap icons
            // below.
            et_new_password.setText("");
        } else if (v == iv_old_password_eye) {
            et_old_password.setText("");
        } else if (v == iv_new_password_cap) {
            hideSoftKeyboard();
            // changeState returns the value it was given, so the flag and the field's displayed
            // state stay in step.
            new_password_state = changeState(et_new_password, iv_new_password_cap, !new_password_state);
        } else if (v == iv_old_password_cap) {
            hideSoftKeyboard();
            old_password_state = changeState(et_old_password, iv_old_password_cap, !old_password_state);
        }
    }

    /**
     * 修改密码接口
     *
     * @param old_password
     * @param new_password
     */
    private void chenagePassword(final String old_password, final String new_password) {

        // The reset request is sent only after an access ticket is available, and it runs inside
        // the ticket callback.
        AccessTicketProxy.getAccessTicket(mContext, new AccessTicketProxy.OnAccessTicketAvaible() {
            @Override
            public void onTakenTicket(String accessTicket) {
                String base64Old = old_password;
                // Both passwords are converted to bytes with the platform default charset and
                // replaced by their SHA1 digest; despite the variable names, the digest is what is
                // sent.
                base64Old = SHA1.getDigestOfString(base64Old.getBytes());
                String base64New = new_password;
                base64New = SHA1.getDigestOfString(base64New.getBytes());
                // Strength is computed from the plaintext new password, since once it is hashed it
                // can no longer be measured.
                String strength = Integer.toString(CommonUtil.getPwdStrength(new_password));
                UserProxy.getInstance(mContext).resetLoginPassword(base64Old, base64New, strength, accessTicket, new UserProxy.UserModifyPswCallback() {

                    @Override
                    public void onSuccess() {
                        // UI work from the result callbacks is posted with runOnUiThread before
                        // toasting and finishing the activity.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                DialogUtil.toast(mContext, "修改密码成功");
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onFailed(String errorCode) {
                        String errorMsg = "修改密码失败！";
                        // Only error code "001010" gets the wrong-old-password message; any other
                        // code, including null, keeps the generic failure text.
                        if ("001010".equals(errorCode)) {
                            errorMsg = "用户旧密码错误！ ";
                        }
                        final String errorTint = errorMsg;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Re-enables the captcha button, because the timer was cancelled
                                // at submit and the user may need a fresh code.
                                resetGetVerifyCodeButton();
                                DialogUtil.toast(mContext, errorTint);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 校验短信验证码
     */
    private void checkCode(String code) {
        // Uses the same business type as GetCaptcha and the phone number stored under
        // "user_info01".
        final String BUSINESS_TYPE = "05";
        String phoneNum = SpUtils.getStringToSp(mContext, "user_info01");
        UserProxy.getInstance(mContext).vertifyCaptchaCode(phoneNum, BUSINESS_TYPE, code, new UserProxy.vertifyCaptchaCallback() {

            @Override
            public void onSuccess(boolean result) {
                // A result of false is handled exactly like a failed request, as
                // CAPTCHA_GET_ERROR.
                mHandler.obtainMessage(result ? CAPTCHA_GET_SUCCESS : CAPTCHA_GET_ERROR).sendToTarget();
            }

            @Override
            public void onFailed(int status) {
                mHandler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
            }
        });
    }

    /**
     * 获取验证码请求
     */
    private void GetCaptcha() {
        // Sends an SMS code to the phone number saved under "user_info01". Only the outcome is
        // reported, as a message to mHandler.
        String phoneNum = SpUtils.getStringToSp(mContext, "user_info01");
        String BUSINESS_TYPE = "05";// 短信验证码标示
        UserProxy.getInstance(mContext).getCaptcha(phoneNum, BUSINESS_TYPE, new UserProxy.getCaptchaCallback() {

            @Override
            public void onSuccess() {
                mHandler.obtainMessage(GET_VCODE_SUCCESS).sendToTarget();
            }

            @Override
            public void onFailed(int status) {
                mHandler.obtainMessage(GET_VCODE_FAILED).sendToTarget();
            }
        });
    }

    /**
     * Receives the four result codes from the proxy callbacks and does all follow-up UI work here,
     * including starting the timer and triggering the password change.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_VCODE_FAILED:
                    DialogUtil.toast(mContext, "验证码发送失败，请重新发送或更换手机号");
                    break;
                case GET_VCODE_SUCCESS:
                    DialogUtil.toast(mContext, "验证码已发送，请注意查收");
                    // The toast is already shown; the null check skips only the button and timer
                    // setup when the fragment is no longer attached.
                    if (getActivity() == null) {
                        break;
                    }
                    hasGaptcha = true;
                    btnGetCaptcha.setEnabled(false);
                    btnGetCaptcha.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("white")));
                    btnGetCaptcha.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login_disable"));
                    // Counts down 60 seconds in 1-second steps, relabelling the disabled button on
                    // each tick.
                    countDownTimer = new VerifyCountDownTimer(totalMills, 1000);
                    countDownTimer.start();
                    break;
                case CAPTCHA_GET_ERROR:
                    // 隐藏dialog
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.toast(mContext, "验证码错误");
                    if (getActivity() == null) {
                        break;
                    }
                    resetGetVerifyCodeButton();
                    break;
                case CAPTCHA_GET_SUCCESS:
                    // 隐藏dialog
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    // 验证码通过后修改密码
                    chenagePassword(old_password, new_password);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 重置获取短信验证码按钮
     */
    private void resetGetVerifyCodeButton() {
        // Restores the captcha button to an enabled "resend" state with the normal background,
        // undoing what GET_VCODE_SUCCESS set.
        btnGetCaptcha.setEnabled(true);
        btnGetCaptcha.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("white")));
        btnGetCaptcha.setText("重新发送");
        btnGetCaptcha.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_login"));
    }

    /**
     * 验证码倒计时
     */
    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction. For example, 59,500 ms left shows 59, so the
            // label counts down from about 59 to 1.
            btnGetCaptcha.setText("已发送(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // After the countdown ends, the button is re-enabled for resending if the view still
            // exists.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (btnGetCaptcha != null) {
                resetGetVerifyCodeButton();
            }
        }
    };

    /**
     * @return 修改密码不需要统计
     */
    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    /**
     * When hide is true the field uses the password input variation and the hide icon; otherwise
     * it uses plain text with the show icon. The cursor is moved to the end after the type change,
     * and hide is returned so callers can store it.
     */
    private boolean changeState(EditText edit, ImageView icon, boolean hide) {
        if (hide) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            icon.setImageResource(hide_drawable);
        } else {
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
            icon.setImageResource(show_drawable);
        }

        int length = edit.getText().length();
        edit.setSelection(length);
        return hide;
    }

    /**
     * Hides the soft keyboard through both password fields, whichever one held it.
     */
    void hideSoftKeyboard() {
        UIUtil.hideSoftInput(mContext, et_old_password);
        UIUtil.hideSoftInput(mContext, et_new_password);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recomputed from all three fields on every edit, whichever field changed.
        boolean new_length = et_new_password.getText().length() > 0;
        boolean old_length = et_old_password.getText().length() > 0;
        boolean code = etCaptcha.getText().length() > 0;

        // An eye icon is visible only for the focused field, and only while it has text.
        if (et_new_password.isFocused()) {
            iv_new_password_eye.setVisibility(new_length ? View.VISIBLE : View.INVISIBLE);
        } else {
            iv_new_password_eye.setVisibility(View.INVISIBLE);
        }

        if (et_old_password.isFocused()) {
            iv_old_password_eye.setVisibility(old_length ? View.VISIBLE : View.INVISIBLE);
        } else {
            iv_old_password_eye.setVisibility(View.INVISIBLE);
        }

        // Submit is enabled only when old password, new password and captcha are all non-empty.
        if (old_length && new_length && code) {
            setNextButtonState(true);
        } else {
            setNextButtonState(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        boolean new_length = et_new_password.getText().length() > 0;
        boolean old_length = et_old_password.getText().length() > 0;

        if (et_new_password.isFocused()) {
            iv_new_password_eye.setVisibility(new_length ? View.VISIBLE : View.INVISIBLE);
        } else {
            iv_new_password_eye.setVisibility(View.INVISIBLE);
        }

        if (et_old_password.isFocused()) {
            iv_old_password_eye.setVisibility(old_length ? View.VISIBLE : View.INVISIBLE);
        } else {
            iv_old_password_eye.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Disabling sets the button non-clickable and gives it the grey background; enabling restores
     * both.
     */
    void setNextButtonState(boolean enable) {
        if (enable) {
            btn_login.setClickable(true);
            btn_login.setBackgroundResource(enable_drawable);
        } else {
            btn_login.setClickable(false);
            btn_login.setBackgroundResource(disable_drawable);
        }
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            hideSoftKeyboard();
        }
        return false;
    }
}
