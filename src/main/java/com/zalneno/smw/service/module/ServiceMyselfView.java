/*
 * Renders the "myself" panel of the service page from the user model held by UserModelHolder. When
 * someone is logged in it shows their nickname, avatar, real-name status badge and stored points.
 * When no one is logged in it shows a login button instead. Every refresh path funnels into
 * refreshData: fillData, onResume, refreshContent, logout and onRefreshContent. Clicks open the
 * login screen or push profile, points or real-name fragments, and those fragments report back
 * through the two listener interfaces so the panel can update in place. The static instance field
 * is set when the views are built and cleared in onDestroy.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.fragment.PersonalInfoFragment;
import com.zalneno.smw.ui.fragment.PointFragment;
import com.zalneno.smw.ui.fragment.RealNameFragment;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as its own click handler and as the callback target for PersonalInfoFragment and
 * RealNameFragment, so profile and real-name changes come back here.
 */
public class ServiceMyselfView extends AbsServiceView implements View.OnClickListener,
        PersonalInfoFragment.OnPersonalStateChangedListener, RealNameFragment.OnRealnameStateChangedCallback {

    private ImageView ivVertifyStatus;

    private CircleImageView civHeadPhoto;

    private Button btnToLogin;

    private View login_region;

    private TextView tv_username;

    private TextView tvCoins;

    private TextView tvToVertifyRealName;

    /**
     * Drawable ids resolved by name through ResUtil in initViews rather than through R constants.
     */
    private int icon_default_head;

    private int icon_vertify_doing;

    private int icon_realname;

    private int icon_advance_realname;

    private ResUtil res;

    /**
     * Image loader settings for the avatar, built once in initViews and reused by refreshData and
     * onHeadChanged.
     */
    private DisplayImageOptions options;

    /**
     * Static handle to the most recently built panel, assigned in initViews and reset to null in
     * onDestroy; holds null before any panel exists or after it is destroyed.
     */
    public static ServiceMyselfView instance;

    public ServiceMyselfView(Context context, String from) {
        super(context, from);
        initViews();
    }

    public ServiceMyselfView(View root, String from) {
        super(root, from);
        initViews();
    }

    @Override
    public void fillData(Object data, int screenwidth) {
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Re-renders synchronously, then reports this slot's location back to the manager so it knows
     * the refresh has finished.
     */
    @Override
    public void refreshContent(ServiceViewManager svm, int location) {
        refreshData();
        svm.onRefreshDone(location);
    }

    /**
     * Logged in: fills the name, avatar, status badge and points, then shows login_region. Logged
     * out: only resets the avatar to the default head and shows btnToLogin. The other fields keep
     * their old values but sit inside the hidden region.
     */
    public void refreshData() {
        UserModel activeUser = UserModelHolder.getInstance().getUserModel();
        if (activeUser != null) {
            tv_username.setText(activeUser.getmNickname());
            // The avatar URL is the server avatar base, then the user id, then ".jpg", then the
            // tag from MyHomePageFragment.getTag; the same recipe is repeated in onHeadChanged.
            String url = ServerConfig.getAvatarUrl() + activeUser.getmUserid() + ".jpg" + MyHomePageFragment.getTag(getActivity());
            ImageLoader.getInstance().displayImage(url, civHeadPhoto, options, null);
            setVertifyStatus(activeUser.getmLevel());
            showUserPoints();
        } else {
            civHeadPhoto.setImageResource(icon_default_head);
        }
        setLoginStatus(activeUser != null);
    }

    @Override
    protected void initViews() {
        // Runs from both constructors, so each new panel replaces the static handle.
        instance = this;
        res = ResUtil.getResofR(context);
        icon_vertify_doing = res.getDrawable("icon_vertify_doing");
        icon_realname = res.getDrawable("icon_realname");
        icon_advance_realname = res.getDrawable("icon_advance_realname");
        // The View-based constructor passes in an existing root; only the Context-based one
        // reaches this branch and inflates the layout.
        if (root == null) {
            root = View.inflate(context, res.getLayout("myself_service_view"), null);
        }
        civHeadPhoto = (CircleImageView) root.findViewById(res.getId("civHeadPhoto"));
        btnToLogin = (Button) root.findViewById(res.getId("btnToLogin"));
        login_region = root.findViewById(res.getId("login_region"));

        tv_username = (TextView) root.findViewById(res.getId("tv_username"));
        ivVertifyStatus = (ImageView) root.findViewById(res.getId("ivVertifyStatus"));
        tvCoins = (TextView) root.findViewById(res.getId("tvCoins"));
        tvToVertifyRealName = (TextView) root.findViewById(res.getId("tvToVertifyRealName"));
        String text = "去实名认证";
        // Wraps the label in an HTML u tag so it renders underlined, like a link.
        tvToVertifyRealName.setText(Html.fromHtml("<u>" + text + "</u>"));
        icon_default_head = res.getDrawable("icon_default_head");
        // The default head is shown while loading, for an empty URL and on failure. Results are
        // cached in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder().showImageOnLoading(icon_default_head)
                .showImageForEmptyUri(icon_default_head).showImageOnFail(icon_default_head).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        civHeadPhoto.setOnClickListener(this);
        btnToLogin.setOnClickListener(this);
        tvCoins.setOnClickListener(this);
        tvToVertifyRealName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored entirely while the panel has no activity.
        final Activity activity = getActivity();
        if (activity != null) {
            UserModel activeUser = UserModelHolder.getInstance().getUserModel();
            // Tapping the avatar opens the profile when logged in and the login screen otherwise.
            if (v == civHeadPhoto) {
                if (activeUser != null) {
                    toPersonFragment();
                } else {
                    toLoginPage();
                }
            } else if (v == btnToLogin) {
                toLoginPage();
            } else if (v == tvCoins) {
                fragment.pushFragment(new PointFragment());
            } else if (v == tvToVertifyRealName) {
                RealNameFragment realf = new RealNameFragment(this);
                fragment.pushFragment(realf);
            }
        }
    }

    private void toLoginPage() {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            Intent i = new Intent(activity, LoginActivity.class);
            activity.startActivity(i);
        }
    }

    private void toPersonFragment() {
        // The profile fragment is pushed only from inside the access-ticket callback, so
        // navigation waits until a ticket is delivered; the ticket string itself goes unused here.
        AccessTicketProxy.getAccessTicket(context, new AccessTicketProxy.OnAccessTicketAvaible() {
            @Override
            public void onTakenTicket(String accessTicket) {
                PersonalInfoFragment fif = new PersonalInfoFragment();
                fif.setOnPersonalStateChangedListener(ServiceMyselfView.this);
                fragment.pushFragment(fif);
            }
        });
    }

    private void setVertifyStatus(String userLevel) {
        // Four level codes share the in-review icon. "02" and "03" get their own icons. Any other
        // value, null included, hides the badge and shows the underlined link to start real-name
        // verification.
        if ("0201".equals(userLevel) || "0203".equals(userLevel) || "0204".equals(userLevel)
                || "0205".equals(userLevel)) {
            // 审核中
            ivVertifyStatus.setVisibility(View.VISIBLE);
            tvToVertifyRealName.setVisibility(View.GONE);
            ivVertifyStatus.setImageResource(icon_vertify_doing);
        } else if ("02".equals(userLevel)) {
            // 实名认证
            ivVertifyStatus.setVisibility(View.VISIBLE);
            tvToVertifyRealName.setVisibility(View.GONE);
            ivVertifyStatus.setImageResource(icon_realname);
        } else if ("03".equals(userLevel)) {
            // 高级实名认证
            ivVertifyStatus.setVisibility(View.VISIBLE);
            tvToVertifyRealName.setVisibility(View.GONE);
            ivVertifyStatus.setImageResource(icon_advance_realname);
        } else {
            // 未实名认证
            ivVertifyStatus.setVisibility(View.GONE);
            tvToVertifyRealName.setVisibility(View.VISIBLE);
        }
    }

    private void setLoginStatus(boolean status) {
        if (status) {
            login_region.setVisibility(View.VISIBLE);
            btnToLogin.setVisibility(View.GONE);
        } else {
            login_region.setVisibility(View.GONE);
            btnToLogin.setVisibility(View.VISIBLE);
        }
    }

    private void showUserPoints() {
        // A value of -1 (the default) means nothing is stored; any negative value leaves tvCoins
        // untouched rather than hiding it. A stored 120, for example, is shown as "120".
        int userPoints = SpUtils.getIntToSp(getActivity(), "current_user_points", -1);
        if (userPoints >= 0) {
            tvCoins.setText(String.valueOf(userPoints));
            tvCoins.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLogout() {

    }

    /**
     * Re-reads the holder, which after logout shows the login button and default avatar.
     */
    @Override
    public void logout() {
        refreshData();
    }

    @Override
    public void onHeadChanged() {
        UserModel activeUser = UserModelHolder.getInstance().getUserModel();
        String url = ServerConfig.getAvatarUrl() + activeUser.getmUserid() + ".jpg" + MyHomePageFragment.getTag(getActivity());
        ImageLoader.getInstance().displayImage(url, civHeadPhoto, options, null);
    }

    @Override
    public void onRealnameStateChanged() {
        if (getActivity() != null) {
            // Asks the holder to refresh the user model before reading it back, so the badge and
            // login state reflect the changed real-name level.
            UserModelHolder.getInstance().refreshUserModel(getActivity());
            UserModel activeUser = UserModelHolder.getInstance().getUserModel();
            setLoginStatus(activeUser != null);
            if (activeUser != null) {
                setVertifyStatus(activeUser.getmLevel());
            }

            // 上报页面访问统计
            String userId = "";
            if (activeUser != null) {
                userId = activeUser.getmUserid();
            }
            String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
            Long entryTime = System.currentTimeMillis();
            StatisticProxy.getInstance().onPageViews(getActivity(), "m05", cityId,
                    CommonUtil.getVersion(getActivity()), "", userId, "我",
                    "MyHomePageFragment", entryTime);
        }
    }

    @Override
    public void onDestroy() {
        instance = null;
    }

    @Override
    public void onRefreshContent() {
        refreshData();

    }

}
