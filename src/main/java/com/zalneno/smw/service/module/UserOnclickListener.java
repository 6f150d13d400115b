/*
 * Handles clicks on the entries of the personal information page. Each entry is identified by one
 * of the marker URL constants, and onClick compares its url against them in turn. Entries that
 * need an account check the cached user from UserModelHolder and open LoginActivity when it is
 * null. Otherwise they push a new titled fragment on the hosting fragment and report the title
 * through the main activity's event helper, as the feedback entry also does without a check. The
 * share entry opens a share board, which destroy dismisses.
 */
package com.zalneno.smw.service.module;

import android.content.Intent;
import android.view.View;

import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.FeedbackFragment;
import com.zalneno.smw.ui.fragment.MyCollectionFragment;
import com.zalneno.smw.ui.fragment.MyQuestionListFragment;
import com.zalneno.smw.ui.fragment.PointFragment;
import com.zalneno.smw.ui.fragment.PushListFragment;
import com.zalneno.smw.ui.widget.CustomShareBoard;
import com.zalneno.smw.utils.SharedCommon;

import java.util.Arrays;

/** 个人信息界面单项消息点击跳转的联系*/

public class UserOnclickListener implements View.OnClickListener {
    public static final String MY_MSG = "http://xiaoxi.con";
    public static final String MY_COLLECTIONS = "http://shoucang.con";
    public static final String MY_FOOT = "http://zuji.con";
    public static final String MY_ANSWERS = "http://wenda.con";
    public static final String MY_POINTS = "http://jifen.con";
    public static final String FEED_BACK = "http://jianyifankui.con";
    public static final String FRIEND_SHARE = "http://haoyoufenxiang.con";
    public static final String BUILDING_URL = "http://jianshezhong.con";

    /**
     * Holds seven of the markers; BUILDING_URL is left out, so isUserDefineUrl returns false for
     * it.
     */
    private static final String[] USER_DEFINE_USERLS = {MY_MSG, MY_COLLECTIONS, MY_FOOT, MY_ANSWERS, MY_POINTS, FEED_BACK, FRIEND_SHARE};

    static {
        // Runs once at class loading and reorders the array in place, which binarySearch needs in
        // order to give correct results.
        Arrays.sort(USER_DEFINE_USERLS); //二分查找前需先排序
    }

    private CustomShareBoard shareBoard;

    public static boolean isUserDefineUrl(String url) {
        // binarySearch returns the match index, zero or more, or a negative insertion point, so
        // the test is true only for an exact, case-sensitive match.
        return Arrays.binarySearch(USER_DEFINE_USERLS, url) >= 0;
    }

    private BaseFragment fragment;
    private String url;
    private String title;

    /**
     * Package-private, so instances are created only from this package.
     */
    UserOnclickListener(BaseFragment fragment, String url, String title) {
        this.fragment = fragment;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(View v) {

        // Every branch below needs the activity, so a click that arrives after the fragment is
        // detached is ignored.
        if (fragment.getActivity() == null) {
            return;
        }

        // Read once per click; null means no active account.
        UserModel userModel = UserModelHolder.getInstance().getUserModel();
        if (url.equals(MY_MSG)) { //我的消息
            if (userModel == null) {
                toLoginPage();
            } else {
                PushListFragment pushFrag = new PushListFragment(fragment);
                pushFrag.setTitleName(title);
                fragment.pushFragment(pushFrag);
                ((MainActivity) fragment.getActivity()).getYouMengInstance()
                        .setYouMentShiJianTongJi(fragment.getActivity(), title);
            }
        } else if (url.equals(MY_COLLECTIONS)) { //我的收藏
            if (userModel == null) {
                toLoginPage();
            } else {
                MyCollectionFragment collFrag = new MyCollectionFragment();
                collFrag.setTitleName(title);
                fragment.pushFragment(collFrag);
                ((MainActivity) fragment.getActivity()).getYouMengInstance()
                        .setYouMentShiJianTongJi(fragment.getActivity(), title);
            }
        } else if (url.equals(MY_FOOT)) { //我的足迹：不做处理
        } else if (url.equals(MY_ANSWERS)) { //我的答疑
            if (userModel == null) {
                toLoginPage();
            } else {
                toMyQuestionListFragment();
            }
        } else if (url.equals(MY_POINTS)) { //我的积分
            if (userModel == null) {
                toLoginPage();
            } else {
                PointFragment pointFrag = new PointFragment();
                pointFrag.setTitleName(title);
                fragment.pushFragment(pointFrag);
                ((MainActivity) fragment.getActivity()).getYouMengInstance()
                        .setYouMentShiJianTongJi(fragment.getActivity(), title);
            }
        } else if (url.equals(FEED_BACK)) { //意见反馈
            FeedbackFragment feedback = new FeedbackFragment();
            feedback.setTitleName(title);
            fragment.pushFragment(feedback);
            ((MainActivity) fragment.getActivity()).getYouMengInstance()
                    .setYouMentShiJianTongJi(fragment.getActivity(), title);
        } else if (url.equals(FRIEND_SHARE)) { //朋友分享
            // Kept so that destroy can dismiss the board later; no login check is done for
            // sharing.
            shareBoard = SharedCommon.getInstance(fragment.getActivity()).showShareBoard();
        }
    }

    private void toMyQuestionListFragment() {
        // The question list is pushed only from the callback, once an access ticket is delivered;
        // the ticket value itself is not passed on.
        AccessTicketProxy.getAccessTicket(fragment.getActivity(), new AccessTicketProxy.OnAccessTicketAvaible() {
            @Override
            public void onTakenTicket(String accessTicket) {
                MyQuestionListFragment qust = new MyQuestionListFragment();
                qust.setTitleName(title);
                fragment.pushFragment(qust);
                ((MainActivity) fragment.getActivity()).getYouMengInstance()
                        .setYouMentShiJianTongJi(fragment.getActivity(), title);
            }
        });
    }

    private void toLoginPage() {
        Intent i = new Intent(fragment.getActivity(), LoginActivity.class);
        fragment.getActivity().startActivity(i);
    }

    /**
     * Exact string comparison against the share marker; isMessageURL does the same for the message
     * marker.
     */
    public boolean isSharedURL() {
        return url.equals(FRIEND_SHARE);
    }

    public boolean isMessageURL() {
        return url.equals(MY_MSG);
    }

    /**
     * Does nothing when the share entry was never clicked.
     */
    public void destroy() {
        if (shareBoard != null) {
            shareBoard.dismiss();
        }
    }
}
