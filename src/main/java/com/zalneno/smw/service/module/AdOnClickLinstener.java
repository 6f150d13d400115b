/*
 * Handles taps on service and advert entries by sending each entry to a detail list, the login
 * screen, a real-name prompt or an in-app web page. create chooses between this listener and
 * UserOnclickListener, which handles user-defined URLs. handleClickedListener picks the route from
 * the entry's group type, its access level and the active account. toPluginActivity sets the
 * page's display flags, logs a statistics event and starts PluginActivity, using
 * startActivityForResult only when the request code is non-zero.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.RealNameFragment;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.utils.AppUtil;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.SpUtils;

public class AdOnClickLinstener implements View.OnClickListener {
    BaseFragment fragment;
    QueryServiceGroupResponse.GroupResponse entity;
    String from;
    /**
     * Zero means a plain startActivity; the three-argument constructor leaves it at zero.
     */
    int requestCode;
    /**
     * Kept in a field so the dialog's button listeners, created before confirm returns, can
     * dismiss it.
     */
    Dialog sDialog;

    public static View.OnClickListener create(BaseFragment fragment, QueryServiceGroupResponse.GroupResponse entity, String from) {
        // An entry with a null contentUrl always gets this class; only URLs that
        // UserOnclickListener recognises go to that listener instead, together with the entry
        // name.
        boolean isUserUrl = entity.contentUrl != null && UserOnclickListener.isUserDefineUrl(entity.contentUrl);
        View.OnClickListener listener = isUserUrl ?
                new UserOnclickListener(fragment, entity.contentUrl, entity.contentName) :
                new AdOnClickLinstener(fragment, entity, from);
        return listener;
    }

    public AdOnClickLinstener(BaseFragment fragment, QueryServiceGroupResponse.GroupResponse entity, String from, int requestCode) {
        this.fragment = fragment;
        this.entity = entity;
        this.from = from;
        this.requestCode = requestCode;
    }

    public AdOnClickLinstener(BaseFragment fragment, QueryServiceGroupResponse.GroupResponse entity, String from) {
        this.fragment = fragment;
        this.entity = entity;
        this.from = from;
    }

    @Override
    public void onClick(View v) {
        handleClickedListener(entity, requestCode);
    }

    public void handleClickedListener(QueryServiceGroupResponse.GroupResponse entity) {
        // Passes request code 0, so the stored requestCode field is not used on this path.
        handleClickedListener(entity, 0);
    }

    public void handleClickedListener(QueryServiceGroupResponse.GroupResponse entity, int requestCode) {
        // The activity and the active account are both read at click time, so each tap reflects
        // the current login.
        final Activity context = fragment.getActivity();
        final UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();

        // isGroup is checked before any access rule. "02" pushes a detail list, "03" opens the
        // entry as an advert with no login check, and every other value goes through
        // accessAuthority.
        if (entity.isGroup.equals("02")) {
            // Four items per row: a 1080px-wide display gives 270px items.
            int itemWidth = context.getWindowManager().getDefaultDisplay().getWidth() / 4;
            fragment.pushFragment(new ServiceDetailFragment(entity.contents, entity.contentName, itemWidth, entity.contentId, from));
        } else if (entity.isGroup.equals("03")) {
            toPluginActivity(entity, userModel, requestCode, true/*isAd*/);
        } else {
            // Level 1 opens for anyone and level 2 needs a signed-in account. Levels 3 and 4 also
            // need one of the listed account levels. Any other value does nothing.
            switch (entity.accessAuthority) {
                case 1: {
                    toPluginActivity(entity, userModel, requestCode, false);
                }
                break;
                case 2: {
                    if (userModel == null) {
                        toLoginActivity();
                    } else {
                        toPluginActivity(entity, userModel, requestCode, false);
                    }
                }
                break;
                case 3:
                case 4: {
                    if (userModel == null) {
                        toLoginActivity();
                    } else {
                        // The account level is compared case-insensitively against a fixed list; a
                        // signed-in user with any other level gets the confirm dialog instead.
                        if (userModel.getmLevel().equalsIgnoreCase("0201")
                                || userModel.getmLevel().equalsIgnoreCase("02")
                                || userModel.getmLevel().equalsIgnoreCase("0203")
                                || userModel.getmLevel().equalsIgnoreCase("0204")
                                || userModel.getmLevel().equalsIgnoreCase("0205")
                                || userModel.getmLevel().equalsIgnoreCase("03")) {
                            toPluginActivity(entity, userModel, requestCode, false);
                        } else {
                            // Confirming pushes the real-name fragment, and declining logs a
                            // refusal event; both buttons then dismiss the dialog.
                            sDialog = DialogUtil.confirm(context, "", "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？",
                                    "放弃", "立即去", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            toRealNameFragment();
                                            if (sDialog != null) {
                                                sDialog.dismiss();
                                            }
                                        }

                                    }, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // 友盟微海统计
                                            String userId = "";
                                            if (userModel != null) {
                                                userId = userModel.getmUserid();
                                            }
                                            String cityId = SpUtils.getStringToSp(context, "selected_city_code");
                                            StatisticProxy.getInstance().onEvent(context, "m051001", cityId,
                                                    CommonUtil.getVersion(context), "clk_other", "拒绝实名制认证", "", userId);

                                            if (sDialog != null) {
                                                sDialog.dismiss();
                                            }
                                        }

                                    });
                        }
                    }
                }
                break;
            }
        }
    }

    private void toRealNameFragment() {
        fragment.pushFragment(new RealNameFragment());
    }

    /**
     * The intent carries no extras, so nothing about the tapped entry reaches the login screen.
     */
    private void toLoginActivity() {
        Activity context = fragment.getActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private void toPluginActivity(QueryServiceGroupResponse.GroupResponse entity, UserModel userModel, int requestCode, boolean isAd) {
        Activity context = fragment.getActivity();
        boolean hideCollection = false;
        boolean microTopic = false;
        // Share is hidden by default and shown only when contentType equals "02", ignoring case; a
        // null contentType keeps it hidden.
        boolean hideshare = entity.contentType != null && "02".equalsIgnoreCase(entity.contentType) ? false : true;
        boolean hideComment = false;

        Log.i("Adapter", "Enter the toPluginActivity method!");

        // 友盟微海统计
        String userId = "";
        if (userModel != null) {
            userId = userModel.getmUserid();
        }
        String cityId = SpUtils.getStringToSp(context, "selected_city_code");

        if (!TextUtils.isEmpty(entity.contentUrl)) {
            // An entry whose URL contains myDetail.html hides collection, share and comments.
            if (entity.contentUrl.contains("myDetail.html")) {
                hideCollection = true;
                microTopic = false;
                hideshare = true;
                hideComment = true;
            }
        }

        String name = null;
        name = entity.contentName;
        if (name != null) {
            // These three named entries hide every extra and set is_micro_topic. One other named
            // entry instead opens a separate installed app through AppUtil and returns before any
            // statistics event or page launch.
            if (name.equals("我的退换货") || name.equals("百城优惠券") || name.equals("收货地址")) {
                hideCollection = true;
                microTopic = true;
                hideshare = true;
                hideComment = true;
            } else if ("北京交警".equals(name)) {
                AppUtil.openApp(context, "com.zcbl.bjjj_driving",
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
                return;
            }
        }

        String title = entity.contentName;
        // Advert mode overrides the earlier flags: the title becomes fixed, share is turned back
        // on, and comments and collection are hidden. The event uses from as its id, with
        // clk_advert or clk_ser as the action.
        if (isAd) {
            title = "详情";
            hideshare = false;
            hideComment = true;
            microTopic = true;
            hideCollection = true;
            StatisticProxy.getInstance().onEvent(context, from, cityId, CommonUtil.getVersion(context),
                    "clk_advert", entity.contentName, "", userId);
        } else {
            StatisticProxy.getInstance().onEvent(context, from, cityId, CommonUtil.getVersion(context),
                    "clk_ser", entity.contentName, "", userId);
        }
        // The event above is logged even when contentUrl is empty, but the page only starts for a
        // non-empty URL.
        if (entity.contentUrl != null && !entity.contentUrl.isEmpty()) {
            Intent i = new Intent(context, PluginActivity.class);
            i.putExtra("url", entity.contentUrl);
            i.putExtra("page_index", "资讯详情");
            i.putExtra("title_name", "广告");
            i.putExtra("title", title);
            i.putExtra("is_micro_topic", microTopic);
            i.putExtra("is_hide_comment", hideComment);
            i.putExtra("display_top_bar", entity.navigation == 1);
            i.putExtra("serviceid", entity.contentId);

            // Only the DEFAULT city honours hideshare, and every other city hides the right-hand
            // button. For example, an advert in the DEFAULT city ends with hideshare false, so the
            // button shows.
            if (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.DEFAULT) {
                i.putExtra("is_hide_right", hideshare);
            } else {
                i.putExtra("is_hide_right", true);
            }
            i.putExtra("is_hide_collect", hideCollection);
            i.putExtra("shared_tag", true);
            i.putExtra("shared_url", entity.contentUrl);
            i.putExtra("shared_content", entity.contentDesc);
            i.putExtra("shared_title", entity.contentName);
            // superState is sent as a boolean that is true only for the string "1".
            i.putExtra("superState", "1".equals(entity.superState));
            i.putExtra("serviceSuperUrl", entity.serviceSuperUrl);
            i.putExtra("serviceSuperImage", entity.contentImage);
            i.putExtra("serviceSuperNav", entity.serviceSuperNav);
            i.putExtra("serviceSuperShareDes", entity.serviceSuperShareDes);
            // Built the same way as ActiveView.setIcon builds its URL: the image path appended
            // after the server base and image/get.
            String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + entity.contentImage;
            i.putExtra("shared_image", imgUrl);

            // A zero request code, from the three-argument constructor or the one-argument
            // handler, starts the page without expecting a result.
            if (requestCode == 0) {
                context.startActivity(i);
            } else {
                context.startActivityForResult(i, requestCode);
            }
        }
        Log.i("Adapter", "toPluginActivity done!");
    }

}
