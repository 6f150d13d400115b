/*
 * Lets the active account holder choose male or female, marks the choice on screen and sends it to
 * the server. onCreateView loads the active account and inflates the layout before findView runs,
 * because findView reads that account's sex to decide which check icon to show. Tapping a panel
 * updates the icons at once and then calls refreshToken. refreshToken handles the access ticket
 * first and then calls updateGendarToServer, which sends "01" or "02". On success,
 * updateGendarToServer saves the profile locally and requests points, then shows a toast.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

import java.util.HashMap;

public class ChangeGenderFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ChangeGenderFragment";
    /**
     * Point code passed to PointProxy.productPoint after the gender change is saved.
     */
    private final String SET_GENDER = "PT00000000001004";
    private LinearLayout ll;
    private RelativeLayout mMalePanel;
    private RelativeLayout mFemalePanel;
    private ImageView mSelectedMale;
    private ImageView mSelectedFemale;

    private UserProxy mUserProxy;

    private UserModel userModel;

    private Dialog mdialog;

    private AccountsDbAdapter accountsDbAdapter;

    public TextView tvTitle;

    public NumButton btn_topleft, btn_topright;

    public LinearLayout llMainContainer;

    public LinearLayout llTitlebar;

    public static final String EXTRA_KEY_NICKNAME = "nick_name";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.accountsDbAdapter = AccountsDbAdapter.getInstance(getActivity());
        // findView calls getmSex() on this account without a null check, so an active account with
        // a non-null sex is expected before the view is built.
        this.userModel = accountsDbAdapter.getActiveAccount();
        mUserProxy = UserProxy.getInstance(mContext);
        ll = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout(
                "change_gendar_fragment"), container, false);
        return ll;
    }

    @Override
    protected void findView() {
        llTitlebar = (LinearLayout) ll.findViewById(ResUtil.getResofR(mContext)
                .getId("top_title"));

        tvTitle = (TextView) ll.findViewById(ResUtil.getResofR(mContext).getId(
                "tv_toptitle"));
        tvTitle.setText("性别");

        btn_topleft = (NumButton) ll.findViewById(ResUtil.getResofR(mContext)
                .getId("btn_topleft"));
        btn_topleft.setText("");

        btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext)
                .getDrawable("btn_back"));

        btn_topright = (NumButton) ll.findViewById(ResUtil
                .getResofR(mContext).getId("btn_topright"));
        btn_topright.setVisibility(View.GONE);

        mMalePanel = (RelativeLayout) ll.findViewById(ResUtil
                .getResofR(mContext).getId("male_panel"));
        mFemalePanel = (RelativeLayout) ll.findViewById(ResUtil.getResofR(
                mContext).getId("female_panel"));
        mSelectedMale = (ImageView) ll.findViewById(ResUtil
                .getResofR(mContext).getId("male_icon"));
        mSelectedFemale = (ImageView) ll.findViewById(ResUtil.getResofR(
                mContext).getId("female_icon"));
        // Both the plain and the zero-padded forms are accepted because the server is sent
        // "01"/"02" while onSuccess stores "1"/"2". Any other value, including an empty one, hides
        // both icons.
        if (userModel.getmSex().equalsIgnoreCase("1") || userModel.getmSex().equalsIgnoreCase("01")) {
            showGendar(true);
        } else if (userModel.getmSex().equalsIgnoreCase("2") || userModel.getmSex().equalsIgnoreCase("02")) {
            showGendar(false);
        } else {
            noGendar();
        }
    }

    @Override
    protected void setListener() {
        btn_topleft.setOnClickListener(this);
        mMalePanel.setOnClickListener(this);
        mFemalePanel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // These are three separate checks rather than else-if, but a view id can match at most one
        // of them.
        if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (v.getId() == ResUtil.getResofR(mContext).getId("male_panel")) {
            showGendar(true);
            // The icon changes before the request is made, so the screen shows the new choice even
            // if sending later fails or never starts.
            refreshToken(1);
        }
        if (v.getId() == ResUtil.getResofR(mContext).getId("female_panel")) {
            showGendar(false);
            refreshToken(2);
        }
    }

    /**
     * 未设置性别
     */
    private void noGendar() {
        mSelectedMale.setVisibility(View.INVISIBLE);
        mSelectedFemale.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示所选性别
     *
     * @param isMale true 为男, false 为女
     */
    private void showGendar(boolean isMale) {
        if (isMale) {
            mSelectedMale.setVisibility(View.VISIBLE);
            mSelectedFemale.setVisibility(View.INVISIBLE);
        } else {
            mSelectedMale.setVisibility(View.INVISIBLE);
            mSelectedFemale.setVisibility(View.VISIBLE);
        }
    }

    private void refreshToken(final int gender) {
        // When the stored ticket is empty, nothing is sent at all, though the icon has already
        // changed.
        String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
        if (!accessTicket.isEmpty()) {
            // If the ticket is not out of time, it is re-obtained first and the update runs from
            // onSuccess. If it is out of time, the update goes out at once with the stored ticket.
            if (!AccessTicketProxy.getInstance(getActivity()).isTicketOutOfTime()) {
                AccessTicketProxy.getInstance(getActivity()).reGetaccessTicket(accessTicket, new AccessTicketProxy.reGetaccessTicketCallback() {
                    @Override
                    public void onSuccess(String accessTicket) {
                        // Moved to the UI thread because updateGendarToServer creates a progress
                        // dialog.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateGendarToServer(gender);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int status) {
                    }

                    @Override
                    public void onFailed(String rtnMsg) {
                        // Only the status string "900902" is acted on. It marks the active account
                        // inactive, removes the stored ticket and opens LoginActivity. Any other
                        // message is ignored.
                        if (rtnMsg.equalsIgnoreCase("900902")) {
                            UserModel activateModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
                            if (activateModel != null) {
                                String mAccount = activateModel.getmUserid();
                                AccountsDbAdapter.getInstance(getActivity()).setUserActiveStatus(mAccount, false);
                            }
                            SpUtils.remove(getActivity(), "current_access_ticket");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                updateGendarToServer(gender);
            }
        }

    }

    private void updateGendarToServer(final int gender) {
        mdialog = DialogUtil.showProgress(getActivity(), "提交中");
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // The server value is zero-padded: gender 1 becomes "01" and gender 2 becomes "02".
        params.put("sex", "0" + String.valueOf(gender));

        // The ticket is read from storage at send time, not passed in from refreshToken.
        String accessTicket = SpUtils.getStringToSp(mContext, "current_access_ticket");

        mUserProxy.changeUserInfo(params, new UserProxy.UserOperationCallback() {

            @Override
            public void onSuccess() {

                if (userModel != null) {
                    // Stored unpadded, so choosing female leaves "2", which the check in findView
                    // also recognises.
                    userModel.setmSex(String.valueOf(gender));
                }

                // Saving the profile lets the next findView show the new choice from the local
                // account.
                accountsDbAdapter.insertOrUpdateProfile(getActivity()
                        .getApplicationContext(), userModel);

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The progress dialog is closed before the points request, so a slow
                        // points call does not keep it on screen.
                        if (mdialog != null) {
                            mdialog.dismiss();
                        }
                        // Sends the SET_GENDER point code with the stored city code and ticket.
                        // Success shows the earned points; failure still reports the gender change
                        // as successful, since the profile is already saved.
                        PointProxy.getInstance(mContext).productPoint(SET_GENDER, SpUtils.getStringToSp(getActivity(), "selected_city_code"), SpUtils.getStringToSp(getActivity(), "current_access_ticket"), new PointProxy.DefaultRequestPointsCallback() {
                            @Override
                            public void onSuccess(final String points) {
                                final Activity act = getActivity();
                                // The fragment may have been detached by the time the reply
                                // arrives, so a null activity ends the callback here.
                                if (act == null) return;
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mdialog != null) {
                                            mdialog.dismiss();
                                        }
                                        DialogUtil.imgtoast(mContext, "设置性别成功 ", points);
                                    }
                                });
                            }

                            @Override
                            public void onFail(String errorCode, String errorStr) {
                                final Activity act = getActivity();
                                if (act == null) return;
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.toast(mContext, "修改性别成功");
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailed(int status) {
                // On failure the dialog closes and a toast appears, but the icon keeps showing the
                // new choice.
                if (mdialog != null) {
                    mdialog.dismiss();
                }
                DialogUtil.toast(mContext, "修改性别失败");
            }
        }, accessTicket);
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key events unconsumed by this fragment.
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        // No page name is supplied for this screen.
        return null;
    }
}
