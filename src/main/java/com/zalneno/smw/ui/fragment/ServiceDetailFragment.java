/*
 * Shows one group of services in a grid and opens the right screen when a service is tapped. If no
 * list was passed in, onCreateView asks ServiceProxy for the group's services; the callback parses
 * the JSON and posts a message to mHandler, which feeds the list to the grid adapter on the main
 * thread. findView and setListener wire the grid and title bar over the inflated root. A tap goes
 * through handleClickedListener, which either pushes an in-app fragment, sends the user to login,
 * shows a share board or starts PluginActivity through toPluginActivity, depending on the item's
 * contentUrl, its accessAuthority and the active account.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.ServiceGridViewAdapter;
import com.zalneno.smw.ui.widget.CustomShareBoard;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.AppUtil;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SharedCommon;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;

import java.util.List;

public class ServiceDetailFragment extends BaseFragment implements View.OnClickListener{
    View root;
    GridView serviceGridview = null;
    ServiceGridViewAdapter mAdapter;
    Gson gson = new Gson();
    TitleView titleView;
    String title;
    String from;
    int itemWidth;
    /**
     * Backing list for the grid and the click handler; it is replaced only when a fetched response
     * holds at least one item.
     */
    List<QueryServiceGroupResponse.GroupResponse> data;
    String groupId;
    /**
     * With this constructor data and groupId stay null, so onCreateView will start a fetch for a
     * null group id.
     */
    public ServiceDetailFragment(){
    }
    public ServiceDetailFragment(List<QueryServiceGroupResponse.GroupResponse> data, String title, int itemWidth, String groupid, String from){
        this.data = data;
        this.title = title;
        this.from = from;
        this.itemWidth = itemWidth;
        this.groupId = groupid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(ResUtil.getResofR(mContext).getLayout("more_service_fragment"), container, false);
        // A list passed to the constructor skips the network call entirely; only a null list
        // triggers a fetch.
        if(data == null) {
            ServiceProxy.getInstance(getActivity()).getServiceListByGroupID(groupId, new ServiceProxy.ServiceCallback() {
                @Override
                public void onSuccess(String returnjson) {
                    // Callbacks may run off the main thread, so results reach the UI only through
                    // mHandler messages.
                    if (returnjson != null) {
                        parseServiceList(returnjson, true);
                    } else {
                        mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
                    }
                }

                @Override
                public void onFailed(int status) {
                    mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
                }
            });
        }
        return root;
    }

    /**
     * A null response or a null body sends no message at all. An empty body posts
     * GET_SERVICE_LIST_FAIL. A non-empty body replaces data and posts GET_SERVICE_LIST_SUCCESS.
     */
    private void parseServiceList(String returnjson, boolean networkresponse) {
        QueryServiceGroupResponse response = gson.fromJson(returnjson, QueryServiceGroupResponse.class);
        if(response != null){
            List<QueryServiceGroupResponse.GroupResponse> list = response.body;
            if(null != list){
                if(list.size() > 0){
                    data = list;
                    mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS).sendToTarget();
                }
                else{
                    mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
                }
            }
        }
    }

    /**
     * Message codes shared by the fetch callbacks and mHandler; only the success code has a
     * branch, and the fail code falls to default, which does nothing.
     */
    private static final int GET_SERVICE_LIST_SUCCESS = 1003;
    private static final int GET_SERVICE_LIST_FAIL = 1004;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SERVICE_LIST_SUCCESS:
                    // findView normally creates the adapter first, so this usually takes the else
                    // branch and swaps the fetched list into the existing adapter.
                    if (mAdapter == null) {
                        mAdapter = new ServiceGridViewAdapter(mContext, data, itemWidth);
                    } else {
                        mAdapter.setServiceList(data);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs after root has been inflated in onCreateView, since every lookup goes through root. The
     * adapter gets whatever data holds at this point, which may still be null until a fetch
     * completes. The right title button is hidden and the left one is bound to onClick for back
     * navigation.
     */
    @Override
    protected void findView() {
        ResUtil res = ResUtil.getResofR(mContext);
        serviceGridview = (GridView)root.findViewById(res.getId("service_list_gridview"));
        mAdapter = new ServiceGridViewAdapter(mContext, data, itemWidth);
        serviceGridview.setAdapter(mAdapter);
        titleView = new TitleView(root);
        titleView.setTitleText(title);
        titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
        titleView.setLeftText("");
        titleView.setLeftOnClicklistener(this);
        titleView.getRightButton().setVisibility(View.INVISIBLE);
        titleView.setDriverVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        serviceGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while no list is loaded; position indexes straight into data,
                // so the adapter must show the same list.
                if(data != null) {
                    QueryServiceGroupResponse.GroupResponse entity = data.get(position);
                    handleClickedListener(entity);
                }
            }
        });
    }

    /**
     * Returning false means this fragment claims no key events.
     */
    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    /**
     * Items whose isGroup is "02" do nothing. Fixed contentUrl values select the built-in screens,
     * most of which need a logged-in account. Any other URL is gated by accessAuthority before
     * toPluginActivity runs.
     */
    void handleClickedListener(QueryServiceGroupResponse.GroupResponse entity){
        Context context = mContext;
        if (entity.isGroup.equals("02")) {
            return;
        } else {
            UserModel userModel = AccountsDbAdapter.getInstance(context)
                    .getActiveAccount();
            // A null contentUrl becomes "" so the equals checks below cannot throw and it falls
            // through to the accessAuthority switch.
            String url = entity.contentUrl == null ? "" : entity.contentUrl;
            // Overwrites the fragment's title field so later pushed fragments, including the one
            // pushed from the access-ticket callback, get this item's name.
            title = entity.contentName;
            if (url.equals("http://xiaoxi.con")) {// 消息
                if (userModel == null) {
                    toLoginActivity();
                } else {
                    PushListFragment pushFrag = new PushListFragment(this);
                    pushFrag.setTitleName(title);
                    pushFragment(pushFrag);
                }
            } else if (url.equals("http://shoucang.con")) {// 收藏夹
                if (userModel == null) {
                    toLoginActivity();
                } else {
                    MyCollectionFragment collFrag = new MyCollectionFragment();
                    collFrag.setTitleName(title);
                    pushFragment(collFrag);
                }
            } else if (url.equals("http://zuji.con")) {// 足迹: nothing to open here
            } else if (url.equals("http://wenda.con")) {// 我要提问
                if (userModel == null) {
                    toLoginActivity();
                } else {
                    toMyQuestionListFragment();
                }
            } else if (url.equals("http://jifen.con")) {// 我的积分
                if (userModel == null) {
                    toLoginActivity();
                } else {
                    PointFragment pointFrag = new PointFragment();
                    pointFrag.setTitleName(title);
                    pushFragment(pointFrag);
                }
            } else if (url.equals("http://jianyifankui.con")) {
                FeedbackFragment feedback = new FeedbackFragment();
                feedback.setTitleName(title);
                pushFragment(feedback);
            } else if(url.equals("http://haoyoufenxiang.con")){
                shareBoard = SharedCommon.getInstance(getActivity()).showShareBoard();
            }else {
                // Level 1 opens the service for anyone, level 2 needs any account, and levels 3
                // and 4 also need one of the listed account levels. Any other value does nothing.
                switch(entity.accessAuthority){
                    case 1:
                        toPluginActivity(entity, userModel);
                        break;
                    case 2:
                        if(userModel == null){
                            toLoginActivity();
                        }else{
                            toPluginActivity(entity, userModel);
                        }
                        break;
                    case 3:
                    case 4:
                        if(userModel == null){
                            toLoginActivity();
                        }else{
                            // getmLevel is compared case-insensitively against six fixed codes.
                            // For example, a level of "0201" opens the plugin, while any code
                            // outside the list shows the confirm dialog.
                            if(userModel.getmLevel().equalsIgnoreCase("0201")
                                    || userModel.getmLevel().equalsIgnoreCase("02")
                                    || userModel.getmLevel().equalsIgnoreCase("0203")
                                    || userModel.getmLevel().equalsIgnoreCase("0204")
                                    || userModel.getmLevel().equalsIgnoreCase("0205")|| userModel.getmLevel().equalsIgnoreCase("03")){
                                toPluginActivity(entity, userModel);
                            }else{
                                // The dialog is kept in sDialog so both button listeners can
                                // dismiss it. The first listener goes to real-name verification;
                                // the second logs a statistics event and just closes the dialog.
                                sDialog = DialogUtil.confirm(context, "",
                                        "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？",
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
                                        String userId = "";
                                        if(userModel != null){
                                            userId = userModel.getmUserid();
                                        }
                                        String cityId = SpUtils.getStringToSp(context,"selected_city_code");
                                        // The user id stays "" when there is no account; the city
                                        // comes from the saved selected_city_code preference.
                                        StatisticProxy.getInstance().onEvent(context,"m051001",cityId , CommonUtil.getVersion(context),"clk_other","拒绝实名制认证","", userId);
                                        if (sDialog != null) {
                                            sDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    default:break;
                }
            }
        }
    }
    /**
     * Holds the most recent confirm dialog; the listeners read the field rather than a local,
     * because the dialog only exists after DialogUtil.confirm returns.
     */
    Dialog sDialog;
    /**
     * The question list is pushed only once AccessTicketProxy delivers a ticket; the ticket string
     * itself is not passed to the fragment.
     */
    private void toMyQuestionListFragment(){
        AccessTicketProxy.getAccessTicket(getActivity(), new AccessTicketProxy.OnAccessTicketAvaible() {
            @Override
            public void onTakenTicket(String accessTicket) {
                MyQuestionListFragment qust = new MyQuestionListFragment();
                qust.setTitleName(title);
                pushFragment(qust);
            }
        });
    }
    /**
     * Requires mContext to be a FragmentActivity, otherwise the cast throws. The replacement goes
     * on the back stack so back returns here.
     */
    private void toRealNameFragment() {
        Context context = mContext;
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("settingfragment");
        ft.replace( ResUtil.getResofR(context).getId("fragment_container"), new RealNameFragment());
        // Allowing state loss keeps the commit from throwing if the activity has already saved its
        // state, at the cost of the transaction possibly being lost on restore.
        ft.commitAllowingStateLoss();

    }
    private void toLoginActivity(){
        Context context = mContext;
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Logs a click event, then derives the display flags for PluginActivity from the item, or
     * hands one named service to an external app instead. Flags set later override earlier ones.
     */
    private void toPluginActivity(QueryServiceGroupResponse.GroupResponse entity, UserModel userModel){
        Context context = mContext;
        // The share button is hidden by default and shown only when contentType is "02",
        // case-insensitively.
        boolean hideshare = true;
        if(entity.contentType != null
                && "02".equalsIgnoreCase(entity.contentType)){
            hideshare = false;
        }
        Log.i("Adapter", "Enter the toPluginActivity method!");
        String userId = "";
        if(userModel != null){
            userId = userModel.getmUserid();
        }
        String cityId = SpUtils.getStringToSp(context,"selected_city_code");
        // The event is logged under the from tag given at construction, before any branch returns,
        // so the external-app case is counted too.
        StatisticProxy.getInstance().onEvent(context,from,cityId , CommonUtil.getVersion(context),"clk_ser",entity.contentName,"", userId);
        boolean hideCollection = false;
        boolean displayTop = false;
        boolean hideComment = false;
        // Detail pages hide sharing, collecting and comments, overriding the contentType rule
        // above.
        if(!TextUtils.isEmpty(entity.contentUrl)
                && entity.contentUrl.contains("myDetail.html")){
            hideCollection = true;
            displayTop = false;
            hideshare = true;
            hideComment = true;
        }

        String titleName = entity.contentName;
        // These three titles hide every extra and turn on the top bar. The next title opens a
        // separate app by package and exits without starting PluginActivity.
        if(titleName != null
                && (titleName.equals("我的退换货")
                || titleName.equals("百城优惠券")
                || titleName.equals("收货地址")
        )){
            hideCollection = true;
            displayTop = true;
            hideshare = true;
            hideComment = true;
        }else if("北京交警".equals(titleName)){
            AppUtil.openApp(context, "com.zcbl.bjjj_driving", "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
            return;
        }

        Intent i1 = new Intent(context, PluginActivity.class);
        i1.putExtra("url", entity.contentUrl);
        i1.putExtra("title", entity.contentName);
        i1.putExtra("is_micro_topic", displayTop);
        i1.putExtra("is_hide_comment", hideComment);
        i1.putExtra("display_top_bar", entity.navigation == 1);
        i1.putExtra("serviceid", entity.contentId);
        // Outside the default city the right button is always hidden, whatever hideshare says.
        if (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.DEFAULT) {
            i1.putExtra("is_hide_right", hideshare);
        } else {
            i1.putExtra("is_hide_right", true);
        }
        i1.putExtra("is_hide_collect", hideCollection);
        i1.putExtra("shared_tag", true);
        i1.putExtra("shared_url", entity.contentUrl);
        i1.putExtra("shared_content", entity.contentDesc);
        i1.putExtra("shared_title", entity.contentName);
        // superState becomes a boolean that is true only for the exact string "1"; null and any
        // other value give false.
        i1.putExtra("superState",
                "1".equals(entity.superState));
        i1.putExtra("serviceSuperUrl", entity.serviceSuperUrl);
        i1.putExtra("serviceSuperImage",entity.contentImage);
        i1.putExtra("serviceSuperNav",entity.serviceSuperNav);
        i1.putExtra("serviceSuperShareDes",entity.serviceSuperShareDes);
        // Plain concatenation: a contentImage of "/a.png" gives the image server base plus
        // "image/get/a.png", so contentImage must supply its own leading slash.
        String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER +"image/get" + entity.contentImage;
        i1.putExtra("shared_image", imgUrl);
        context.startActivity(i1);
    }

    private CustomShareBoard shareBoard;

    /**
     * Only the title bar's left button is handled here, and it pops this fragment.
     */
    @Override
    public void onClick(View v){
        if(v==titleView.getLeftButton()){
            popBack();
        }
    }

    /**
     * Dismisses a share board opened from the share item so its window does not outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
        if(shareBoard != null){
            shareBoard.dismiss();
        }
        super.onDestroy();
    }
}
