/*
 * Builds a vertical list of service group views inside a root ViewGroup from a server-supplied
 * layout list, and rebuilds it when the layout is requested again. makeAllRequestByLayout sizes
 * per-slot arrays and starts a data request for each group. Every result, success or failure, is
 * posted to mHandler, which turns it into a view for that slot through createViewByData. Views
 * from the previous round are parked in cache arrays and reused when their tag or style matches.
 * Response and refresh counts are tracked against expected numbers; once both match, the views are
 * attached in slot order and the fragment is notified.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.business.voice.VoiceConstant;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.ChannelItemResponse;
import com.zalneno.smw.model.PayDetailListResponse;
import com.zalneno.smw.model.PayDetailListResponse.PayServiceModel;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.ShoppingResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.PayProxy;
import com.zalneno.smw.proxy.PublicServiceProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.proxy.VoiceProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.VoiceInformationAgent;
import com.zalneno.smw.service.module.CachedGroupView.ServiceViewStyle;
import com.zalneno.smw.ui.fragment.ContentCustomizedFragment;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class ServiceViewManager {

    /**
     * Message codes handled by mHandler; every message carries the group's slot index in arg1 and
     * its payload, if any, in obj.
     */
    private static final int REQUEST_DONE=1; // 请求完成
    private static final int REFRESH_DONE=2; // 刷新完成

    /**
     * Results of makeWeatherInfoRequest; the success message carries the callback's object, whose
     * toString() is later parsed as weather JSON.
     */
    private static final int GET_WEATHER_SUCCESS = 6;
    private static final int GET_WEATHER_FAILD   = 7;
    /**
     * Result of makeNotificationRequest; obj is a List<ArticleBasicVo>, or null when the request,
     * the return code or the parsing failed.
     */
    private static final int UPDATE_NOTIFICATION_MSG = 8;

    /**
     * Results of activeRequest; the list messages carry the filled ServiceActiveView.Params, and
     * the failure messages carry null.
     */
    private static final int GET_NEWS_ITEM_LIST = 9;
    private static final int GET_NEWS_ITEM_FAIL = 10;
    private static final int GET_QUESTION_ITEM_LIST = 11;
    private static final int GET_QUESTION_ITEM_FAIL = 12;

    private ViewGroup root;

    /**
     * Views of the current round, indexed by slot; a null entry is a slot that produced no view,
     * and end() skips it.
     */
    private View[] createdViews;
    /**
     * Views of the previous round, set aside by begin(); createViewByData nulls each entry it
     * claims, so one cached view cannot be placed in two slots.
     */
    private View[] cacheViews;
    /**
     * Slot of the group whose slidetype is 10, or -1 when there is none; it becomes 0 once
     * makeAllRequestByLayout moves that group to the front.
     */
    int        pay_head_index;

    /**
     * Parallel to createdViews: serviceViews[i] is the ServiceView that produced createdViews[i],
     * and lifecycle calls are forwarded through this array.
     */
    private ServiceView[] serviceViews;
    private ServiceView[] cacheServiceViews;

    private AbsServiceFragment fragment;
    /**
     * The same list object passed to makeAllRequestByLayout, including its reordering, so a
     * standalone weather result can look up its group by slot index.
     */
    private List<GroupResponse> layouts;
    /**
     * Filled once in the constructor; its widthPixels is handed to every fillData call.
     */
    private DisplayMetrics metrics;
    private final VoiceInformationAgent voiceInformationAgent = new VoiceInformationAgent();
    /**
     * Slots of style 8 or 9 still waiting for their weather and notification results;
     * checkScrollRequest removes an entry once both have arrived.
     */
    List<WeatherRequestParams> weatherTag = new ArrayList<WeatherRequestParams>();
    /**
     * Groups with slidetype 3, all answered by the single pay detail request; rebuilt on each
     * makeAllRequestByLayout.
     */
    List<PayDetialParam> payTags     = new ArrayList<PayDetialParam>();

    // 判断请求是否完成
    private boolean isRequestDone = true;

    // 预期的响应和刷新数量，实际响应和刷新数量
    private int deserResponCount, actualResponCount;
    /**
     * Expected counts start at the group count. deserRefreshCount is lowered for each slot that
     * builds fresh content instead of refreshing a reused view, because such a slot is locked and
     * will not be counted as a refresh.
     */
    private int deserRefreshCount, actualRefreshCount;

    // 来自什么模块的服务,home--首页 other其他
    private String from;

    /**
     * Per-slot flag, true once a slot's refresh has been counted or the slot needs no refresh; it
     * stops repeated REFRESH_DONE messages from raising actualRefreshCount twice.
     */
    private boolean[] refreshLock;
    private final Gson gson=new Gson();

    /**
     * Reads the default display's metrics right away, so root must already have a Context that
     * provides the window service.
     */
    public ServiceViewManager(AbsServiceFragment fragment, ViewGroup root, String from) {
        this.fragment = fragment;
        this.root = root;
        this.from = from;
        metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
    }

    public ViewGroup getView() {
        return root;
    }

    /**
     * Rebuilds the views synchronously from saved view data, such as the list from getViewData,
     * without any network request. An empty list leaves the current views and arrays untouched.
     */
    public void createViewByCache(List<ServiceViewStyle> data) {
        if (!data.isEmpty()) {
            int count = data.size();
            begin(count);
            for (int i = 0; i < count; i++) {
                createViewByData(i, data.get(i));
            }
            end();
        }
    }

    /**
     * Set to false when makeAllRequestByLayout starts with at least one group, and back to true
     * when the handler has seen every expected response and refresh.
     */
    public boolean isRequestDone() {
        return isRequestDone;
    }

    /**
     * Linear search by slot; null means the slot has no pending combined request, either because
     * its style is not 8 or 9 or because checkScrollRequest already completed and removed it.
     */
    private WeatherRequestParams findWeatherTag(int location) {
        for (WeatherRequestParams params : weatherTag) {
            if (params.location == location) {
                return params;
            }
        }
        return null;
    }

    /**
     * Moves the current arrays into the cache before allocating fresh ones, so createViewByData
     * can reuse the previous round's views. Calling begin twice with no createViewByData in
     * between loses the older cache.
     */
    protected void begin(int groupCount) {
        cacheViews = createdViews;
        cacheServiceViews = serviceViews;
        createdViews = new View[groupCount];
        serviceViews = new ServiceView[groupCount];
    }

    /**
     * Debug helper: logs the class of the ServiceView whose view is, or contains, the root's
     * focused child, using the parallel index of views and serviceViews.
     */
    static void printFocusChildView(ViewGroup root, View[] views, ServiceView[] serviceViews) {
        View view = root.getFocusedChild();
        if (view != null) {
            int idx = indexOf(views, view);
            if (idx >= 0) {
                Log.e("Share", "Focused serviceView is " + serviceViews[idx].getClass().getSimpleName());
                return;
            }
        }
        Log.e("Share", "Focused serviceView is null");
    }

    /**
     * Returns the first slot whose view is the child itself or one of its ancestors; for example,
     * a button nested in the view at slot 2 yields 2.
     */
    private static int indexOf(View[] views, View child) {
        int i;
        for (i = 0; i < views.length; i++) {
            if (views[i] == child) return i;

            // The parent chain is walked again for each slot, so the result is the lowest slot
            // index among all matching ancestors, not the nearest ancestor.
            for (ViewParent parent = child.getParent(); parent != null; parent = parent.getParent()) {
                if (views[i] == parent) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Places the view for one slot. It prefers a cached view whose tag equals data and only
     * refreshes it; failing that, it reuses a cached view of the same style number and refills it;
     * failing that, it creates a new one. Nothing happens once the fragment has no activity.
     */
    protected void createViewByData(int location, ServiceViewStyle data) {
        if (fragment.getActivity() == null) {
            return;
        }

        // Exact match by tag equality: the slot keeps both the view and its ServiceView, and
        // refreshContent receives this manager and the slot index.
        int index = indexOf(cacheViews, data);
        if (index >= 0) {
            createdViews[location] = cacheViews[index];
            serviceViews[location] = cacheServiceViews[index];
            serviceViews[location].refreshContent(this, location);
        } else {
            // This slot builds new content, so one fewer refresh is expected, and its lock is set
            // so a REFRESH_DONE for it is not counted.
            deserRefreshCount--;

            if (refreshLock != null && refreshLock.length > location) {
                refreshLock[location] = true;
            }
            // Null data comes from failed or empty requests; the slot stays null and is left out
            // by end() and getViewData().
            if (data == null) {
                return;
            }
            // Second lookup by style number only; for example, a cached weather view of style 17
            // is reused for new style-17 data and refilled with fillData.
            index = indexOf(cacheViews, data.getServiceViewStyle());
            if (index >= 0) {
                createdViews[location] = cacheViews[index];
                serviceViews[location] = cacheServiceViews[index];
                serviceViews[location].fillData(data, metrics.widthPixels);
                createdViews[location].setTag(data);
            } else {
                // No reusable view was found: the factory creates one from the activity, the style
                // number and the from value.
                serviceViews[location] = ServiceViewFactory.instanceView(
                        fragment.getActivity(), null, data.getServiceViewStyle(), from);
                serviceViews[location].fillData(data, metrics.widthPixels);
                createdViews[location] = serviceViews[location].getView();
                // The tag is the view data itself, which is what both indexOf lookups and
                // getViewData read in later rounds.
                createdViews[location].setTag(data);
            }
        }
        // Clears the claimed cache entry; index is still -1 when a fresh view was created, so
        // nothing is cleared in that case.
        if (index >= 0) {
            cacheViews[index] = null;
            cacheServiceViews[index] = null;
        }
    }

    /**
     * Matches by ServiceViewStyle.equals against each non-null view's tag; a null array gives -1.
     */
    private static int indexOf(View[] views, ServiceViewStyle tag) {
        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null && views[i].getTag().equals(tag)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Matches by style number alone, so any cached view of the same kind qualifies whatever
     * content it held.
     */
    private static int indexOf(View[] views, int type) {
        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null && ((ServiceViewStyle) views[i].getTag()).getServiceViewStyle() == type) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces all children of root with the non-null created views in slot order; cached views
     * that were not claimed are dropped from the hierarchy here.
     */
    protected void end() {
        root.removeAllViews();
        for (int i = 0; i < createdViews.length; i++) {
            if (createdViews[i] != null)
                root.addView(createdViews[i]);
        }
    }

    /**
     * 获取服务列表，根据服务列表的内容，创建View
     */
    public void makeAllRequestByLayout(List<GroupResponse> items) {
        // The list is kept by reference and is reordered in place below, so layouts and the slot
        // indexes used by requests agree.
        layouts = items;
        isRequestDone = false;
        int count = items.size();
        // No groups: clears the screen and reports completion at once, without any handler
        // messages.
        if (count == 0) {
            root.removeAllViews();
            fragment.sendRequestDone();
            createdViews = null;
            isRequestDone = true;
        } else {
            begin(count);

            deserResponCount = count;
            deserRefreshCount = count;
            actualRefreshCount = 0;
            actualResponCount = 0;

            // The lock array is reused when it is long enough; for example, a previous length of 8
            // with 5 groups now keeps the array and clears only entries 0 to 4.
            int arrayLen = 0;
            if (refreshLock != null) {
                arrayLen = refreshLock.length;
            }
            if (refreshLock == null || count > arrayLen) {
                refreshLock = new boolean[count];
            }
            Arrays.fill(refreshLock, 0, count, false);

            // First pass: finds the group with slidetype 10 and collects the service ids of every
            // slidetype 3 group, so a single pay request covers them all.
            pay_head_index = -1;
            payTags.clear();
            HashSet<String> serviceIds = new HashSet<String>();

            int i;
            for (i = 0; i < count; i++) {
                GroupResponse resp = items.get(i);
                if (resp.slidetype == 10) {
                    pay_head_index = i;
                    String pay_head_serviceid = resp.contentId;
                    if (!TextUtils.isEmpty(pay_head_serviceid)) {
                        serviceIds.add(pay_head_serviceid);
                    }
                } else if (resp.slidetype == 3) {
                    // A slidetype 3 group with no children contributes its own contentId;
                    // otherwise each child with a non-null contentId is added.
                    List<String> array = new ArrayList<String>();
                    if (resp.contents == null) {
                        array.add(resp.contentId);
                    } else {
                        for (GroupResponse r : resp.contents) {
                            if (r.contentId != null) {
                                array.add(r.contentId);
                            }
                        }
                    }
                    PayDetialParam param = new PayDetialParam();
                    param.location = i;
                    param.serviceids = array.toArray(new String[array.size()]);
                    param.resp = resp;
                    // Sorted so onPayRequestDone can binarySearch child ids and place each result
                    // at a fixed position.
                    Arrays.sort(param.serviceids);
                    payTags.add(param);
                    serviceIds.addAll(array);
                }
            }

            // The slidetype 10 group is moved to slot 0; pay tags that sat before it shift down by
            // one. For example, with the head at 2, a pay tag at 0 becomes 1 and one at 3 stays 3.
            if (pay_head_index > 0) {
                GroupResponse pay_resp = items.remove(pay_head_index);
                items.add(0, pay_resp);

                for (PayDetialParam tag : payTags){
                    if (tag.location < pay_head_index){
                        tag.location++;
                    }
                }
                pay_head_index = 0;
            }

            // Second pass, after the reordering, so each request is issued with the slot where its
            // view will appear.
            for (i = 0; i < count; i++) {
                requestServiceDataByLayout(items.get(i), i);
            }

            // Joins the distinct ids, skipping empty strings and the literal "null", with commas
            // and no trailing comma; for example {a, b} becomes "a,b" or "b,a", since HashSet
            // order is unspecified.
            if (serviceIds.size() > 0) {
                StringBuilder serviceids = new StringBuilder();
                for (String id : serviceIds) {
                    if (id != null && id.length() != 0 && !id.equals("null")) {
                        serviceids.append(id).append(',');
                    }
                }
                if (serviceids.length() > 0) {
                    serviceids.setLength(serviceids.length() - 1);
                }
                makePayDetailListRequest(serviceids.toString());
            }
        }
    }

    /**
     * 请求组的数据.
     * <p/>
     * 如果直接就是响服务View, 任务已经完成，否则获取服务内容之后响应View，直到可以显示View时任务完成
     */
    protected void requestServiceDataByLayout(GroupResponse layout, int location) {
        // Styles that need no extra data complete at once with the layout as view data; the others
        // post their REQUEST_DONE when their request answers. Each completion is counted against
        // deserResponCount.
        int viewType = layout.getServiceViewStyle();
        switch (viewType) {
            case 1:
                // 轮播
                onRequestDone(layout, location, true);
                break;
            case 2:
                // 投票投诉
                onRequestDone(layout, location, true);
                break;
            case 3:
                // PSM 缴费数据，由缴费详情请求统一完成
                break;
            case 4:
                // SSA 社会保险数据
                onRequestDone(layout, location, true);
                break;
            case 5:
                // TTG 购物节
                makeShoppingRequest(location,
                        layout.contentName, layout.contentImage,
                        layout.contentDesc, layout.slidetypeCode);
                break;
            case 6:
                // 一周天气
                onRequestDone(layout, location, true);
                break;
            case 7:
                // 活动
                onRequestDone(layout, location, true);
                break;
            case 8:
            case 9:
                // 公告&汽车限行
                WeatherRequestParams tag = new WeatherRequestParams();
                WeatherNotificationView.Params weatherNotificationParams =
                        new WeatherNotificationView.Params();
                weatherNotificationParams.viewType = viewType;
                weatherNotificationParams.item = layout;
                tag.weatherNotificationParams = weatherNotificationParams;
                tag.location = location;

                List<GroupResponse> resps = layout.contents;
                // The last child group, if any, becomes the service linked to the combined weather
                // and notification view.
                if (resps != null && resps.size() > 0) {
                    weatherNotificationParams.service = resps.get(resps.size() - 1);
                } else {
                    weatherNotificationParams.service = null;
                }
                Log.e("Picker", "service = " + weatherNotificationParams.service);

                weatherTag.add(tag);
                makeWeatherInfoRequest(location);
                makeNotificationRequest(location);
                break;
            case 10:
                // 轮播文章
                break;
            case 11:
                // 新闻
                ServiceActiveView.Params activeParams = new ServiceActiveView.Params();
                activeParams.name = layout.contentName;
                activeParams.imgUrl = layout.contentImage;
                activeParams.isNews = true;
                activeParams.viewStyle = 11;
                activeParams.itemCount = layout.contentShowNum;
                activeRequest(true, location, activeParams);
                break;
            case 12: // 推荐新闻
                activeParams = new ServiceActiveView.Params();
                activeParams.name = layout.contentName;
                activeParams.imgUrl = layout.contentImage;
                activeParams.isNews = true;
                activeParams.viewStyle = 12;
                // Recommended news needs no request: a single channel named after the selected
                // city code plus "_myvoice" is built locally.
                ChannelItem item = new ChannelItem();
                item.channelName = SpUtils.getStringToSp(fragment.getActivity(), "selected_city_code") + "_myvoice";
                activeParams.items = new ArrayList<ChannelItem>(1);
                activeParams.items.add(item);
                onRequestDone(activeParams, location, true);
                break;
            case 13:
                // 问答
                activeParams = new ServiceActiveView.Params();
                activeParams.name = layout.contentName;
                activeParams.imgUrl = layout.contentImage;
                activeParams.isNews = false;
                activeParams.viewStyle = 13;
                activeParams.itemCount = layout.contentShowNum;
                activeRequest(false, location, activeParams);
                break;
            case 14: // 推荐问答
                activeParams = new ServiceActiveView.Params();
                activeParams.name = layout.contentName;
                activeParams.imgUrl = layout.contentImage;
                activeParams.isNews = false;
                activeParams.viewStyle = 14;
                // Recommended questions are likewise built locally, with one channel carrying a
                // fixed channel id.
                item = new ChannelItem();
                item.channelId = "55555";
                activeParams.items = new ArrayList<ChannelItem>(1);
                activeParams.items.add(item);
                onRequestDone(activeParams, location, true);
                break;
            case 15:
                // 微信轮播
                onRequestDone(layout, location, true);
                break;
            case 16:
                // 服务直连列表View
                onRequestDone(layout, location, true);
                break;
            case 17:
                // 天气
                makeWeatherInfoRequest(location);
                break;
            case 18:
                // 微信吧
                onRequestDone(layout, location, true);
                break;
            case 19:
                // 公告
                makeNotificationRequest(location);
                break;
            case 20:
                // 专题服务
                onRequestDone(layout, location, true);
                break;
            case 21:
                // 天翼播View
                onRequestDone(layout, location, true);
                break;
            case 22:
            case 23:
                // 推荐四个(15不是与服务直连)
                onRequestDone(layout, location, true);
                break;
            case 24:
                // 新版轮播
                onRequestDone(layout, location, true);
                break;
            case 25:
                // 德惠需求
                onRequestDone(layout, location, true);
                break;
            // Null data with a failure leaves the slot empty but still counts as a response.
            default:
                // 层级改变，服务模式或者类别
                onRequestDone(null, location, false);
                break;
        }
    }

    private void convertServicesToCarouselData(int location, GroupResponse layout) {
    }

    /**
     * 请求文章轮播
     */
    private void makeCarouselArticleRquest(final int location, final int viewType) {
        final String cityId = SpUtils.getStringToSp(fragment.getActivity(), "selected_city_code");

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        String resolution;
        if (screenWidth <= 640) {
            if (screenHeight <= 690) {
                resolution = "0";
            } else {
                resolution = "1";
            }
        } else if (screenWidth <= 768) {
            resolution = "2";
        } else if (screenWidth <= 1080) {
            resolution = "3";
        } else {
            resolution = "4";
        }

        String channelId = fragment.getChannelId();
        if ("1".equals(channelId)) {
            channelId = "5";
        }

        ServiceProxy.getInstance(fragment.getActivity()).getChannelAdList(
                cityId, channelId, resolution, new ServiceProxy.ServiceCallback() {

                    @Override
                    public void onSuccess(String returnjson) {
                        if (returnjson != null) {
                            handleCarouselData(returnjson, true, location, viewType);
                        } else {
                            onRequestDone(null, location, true);
                        }
                    }

                    @Override
                    public void onFailed(int status) {
                        onRequestDone(null, location, false);
                    }
                });
    }

    /**
     * 轮播数据解析
     **/
    private List<RecommADListResponse.AdItem> parseCarouselData(String json) {
        RecommADListResponse response = gson.fromJson(json, RecommADListResponse.class);
        return response == null || response.body == null ? Collections.<RecommADListResponse.AdItem>emptyList() : response.body;
    }

    private void handleCarouselData(String returnjson, boolean networkresponse, final int location, int viewType) {
    }

    /**
     * Fetches the user's news or question channels, then posts a list or failure message. With no
     * activity nothing is posted. The user id is null when no account is active.
     */
    private void activeRequest(boolean isNews, final int location, final ServiceActiveView.Params params) {
        final Context mContext=fragment.getActivity();
        if (mContext != null){
            String userId = null;
            UserModel activeUser = AccountsDbAdapter.getInstance(mContext).getActiveAccount();
            if (activeUser != null){
                userId = activeUser.getmUserid();
            }
            // Both requests send the device id taken from the TelephonyManager along with the
            // selected city code.
            TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String areaId = SpUtils.getStringToSp(mContext, "selected_city_code");

            if (isNews){
                VoiceProxy.getInstance(mContext).getChannelInfo(userId, tm.getDeviceId(), areaId, VoiceConstant.SIZE_NO, areaId + "_myvoice",
                        new BaseProxy.DefaultRequestCallback(){
                            @Override
                            public void onSuccess(String json) {
                                // An empty response, or a body with no channels, is handled the
                                // same way as a failed request.
                                if (json.length() !=0){
                                    // The response is a bare JSON array, wrapped as {"body": ...}
                                    // so it can be parsed into ChannelItemResponse.
                                    String s = "{\"body\":" + json + "}";
                                    ChannelItemResponse resp = new Gson().fromJson(s, ChannelItemResponse.class);
                                    if (resp.body != null && resp.body.size() > 0){
                                        ContentCustomizedFragment.saveChoosen(resp.body, true, mContext);
                                        params.items = resp.body;
                                        mHandler.obtainMessage(GET_NEWS_ITEM_LIST, location, 0, params).sendToTarget();
                                        return;
                                    }
                                }
                                mHandler.obtainMessage(GET_NEWS_ITEM_FAIL, location, 0, null).sendToTarget();
                            }

                            @Override
                            public void onFail(String rtnCode, String rtnMsg) {
                                mHandler.obtainMessage(GET_NEWS_ITEM_FAIL, location, 0, null).sendToTarget();
                            }
                        });
            } else {
                VoiceProxy.getInstance(mContext).getQuestionChannelInfo(userId, tm.getDeviceId(), areaId,
                        new BaseProxy.DefaultRequestCallback(){

                            @Override
                            public void onSuccess(String json) {
                                // Unlike the news branch, the question branch has no empty check;
                                // the parsed body is saved, extended through addSelf and posted as
                                // it is.
                                String s = "{\"body\":" + json + "}";
                                ChannelItemResponse resp = new Gson().fromJson(s, ChannelItemResponse.class);
                                ContentCustomizedFragment.saveChoosen(resp.body, false, mContext);
                                ContentCustomizedFragment.addSelf(mContext, resp.body);
                                params.items = resp.body;
                                mHandler.obtainMessage(GET_QUESTION_ITEM_LIST, location, 0, params).sendToTarget();
                            }

                            @Override
                            public void onFail(String rtnCode, String rtnMsg) {
                                mHandler.obtainMessage(GET_QUESTION_ITEM_FAIL, location, 0, null).sendToTarget();
                            }
                        });
            }
        }
    }

    /**
     * Finishes a combined style 8 or 9 slot only after both halves have arrived, whatever their
     * order, then drops the tag so later lookups for this slot return null.
     */
    private void checkScrollRequest(int location) {
        WeatherRequestParams tag = findWeatherTag(location);
        if (tag.weatherRequestDone && tag.notificationRequestDone) {
            onRequestDone(tag.weatherNotificationParams, location, true);
            weatherTag.remove(tag);
        }
    }

    /**
     * Posts GET_WEATHER_SUCCESS or GET_WEATHER_FAILD for the slot. With no activity nothing is
     * posted; when AppContext reports no network, the failure is posted without a request.
     */
    public void makeWeatherInfoRequest(final int location) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            AppContext appContext = (AppContext)activity.getApplicationContext();
            if(appContext != null){
                boolean networkStatus = appContext.getNetworkAvailable();
                if (!networkStatus) {
                    mHandler.obtainMessage(GET_WEATHER_FAILD, location, 0, null).sendToTarget();
                    return;
                }
            }

            String siteid = SpUtils.getStringToSp(activity, "selected_city_code");
            PublicServiceProxy.getInstance(activity).getWeatherInfo(siteid, new PublicServiceProxy.GetWeatherInfoCallback(){

                @Override
                public void onSuccess(Object exist) {
                   // The callback hands back an Object; the handler parses its toString() as
                   // weather JSON.
                   mHandler.obtainMessage(GET_WEATHER_SUCCESS, location, 0, exist).sendToTarget();
                }

                @Override
                public void onFailed(String status) {
                    mHandler.obtainMessage(GET_WEATHER_FAILD, location, 0, null).sendToTarget();
                }
            });
        }
    }

    /**
     * Fetches the notice articles for the selected city and always posts exactly one
     * UPDATE_NOTIFICATION_MSG, whose obj is null on any failure.
     */
    private void makeNotificationRequest(final int location) {
        String cityId = SpUtils.getStringToSp(fragment.getActivity(), "selected_city_code");
        voiceInformationAgent.getVoiceInformationListByChannel(new BaseAgent.AgentCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject jsonObj) {
                if (statusCode == ServerAgentStatus.CODE_OK && jsonObj != null) {
                    // Only a 200-level agent status, a non-null object and a head rtnCode equal to
                    // the compared literal lead to parsing the body.
                    String code = jsonObj.optJSONObject("head").optString("rtnCode");
                    if (code.equals("000000")) {
                        String body = jsonObj.optString("body");
                        try {
                            List<ArticleBasicVo> articList = gson.fromJson(body,
                                    new TypeToken<List<ArticleBasicVo>>() {}.getType());
                            if (articList != null) {
                                sendResultMessage(UPDATE_NOTIFICATION_MSG, articList, location);
                            } else {
                                sendResultMessage(UPDATE_NOTIFICATION_MSG, null, location);
                            }
                        } catch (Exception e1) {
                            // A body that cannot be parsed as a list of ArticleBasicVo is reported
                            // as null, the same as a failed request.
                            sendResultMessage(UPDATE_NOTIFICATION_MSG, null, location);
                            e1.printStackTrace();
                        }
                    } else {
                        sendResultMessage(UPDATE_NOTIFICATION_MSG, null, location);
                    }
                } else {
                    sendResultMessage(UPDATE_NOTIFICATION_MSG, null, location);
                }
            }
        }, "_notice", "0", "0", "4", cityId, "1");
    }

    /**
     * Funnels request results into mHandler, so view work happens on the handler's thread rather
     * than in the callback.
     */
    private void sendResultMessage(int msg, Object data, int location) {
        mHandler.obtainMessage(msg, location, 0, data).sendToTarget();
    }

    // 完成请求
    void onRequestDone(ServiceViewStyle data, int location, boolean ok) {
        // Only data and location travel in the message; the ok flag is not forwarded, so a failure
        // is told apart from a success only by null data.
        mHandler.obtainMessage(REQUEST_DONE, location, 0, data).sendToTarget();
    }

    // 完成刷新
    void onRefreshDone(int location) {
        // Counted once per slot at most, and only for slots whose refreshLock entry is still
        // false.
        mHandler.obtainMessage(REFRESH_DONE, location, 0, null).sendToTarget();
    }

    // 获得宫格模块的数据（Layout）
    public List<ServiceViewStyle> getViewData() {
        // Returns the tags of the current views in slot order, skipping empty slots; this is the
        // form createViewByCache accepts. It is an immutable empty list when no views exist.
        List<ServiceViewStyle> data;
        if (createdViews == null || createdViews.length == 0) {
            data = Collections.emptyList();
        } else {
            data = new ArrayList<ServiceViewStyle>(createdViews.length);
            for (View view : createdViews) {
                if (view != null) {
                    data.add((ServiceViewStyle) view.getTag());
                }
            }
        }
        return data;
    }

    /**
     * Forwards the result to every non-null ServiceView.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (serviceViews != null && serviceViews.length != 0) {
            for (int i = 0, count = serviceViews.length; i < count; i++) {
                ServiceView serviceView = serviceViews[i];
                if (serviceView != null) {
                    serviceView.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void onResume() {
        if (serviceViews != null && serviceViews.length != 0) {
            for (int i = 0, count = serviceViews.length; i < count; i++) {
                ServiceView serviceView = serviceViews[i];
                if (serviceView != null) {
                    serviceView.onResume();
                }
            }
        }
    }

    public void onPause() {
        if (serviceViews != null && serviceViews.length != 0) {
            for (int i = 0, count = serviceViews.length; i < count; i++) {
                ServiceView serviceView = serviceViews[i];
                if (serviceView != null) {
                    serviceView.onPause();
                }
            }
        }
    }

    /**
     * Destroys every ServiceView and clears the screen and per-slot arrays; all of this is skipped
     * when serviceViews is null or empty.
     */
    public void onDestroy() {
        if (serviceViews != null && serviceViews.length != 0) {
            for (int i = 0, count = serviceViews.length; i < count; i++) {
                ServiceView serviceView = serviceViews[i];
                if (serviceView != null) {
                    serviceView.onDestroy();
                }
            }
            root.removeAllViews();
            createdViews = null;
            serviceViews = null;
            refreshLock = null;
        }
    }

    /**
     * A Handler made with no arguments is bound to the looper of the thread that constructs this
     * manager, so createViewByData and end run there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_DONE:
                    ServiceViewStyle data = (ServiceViewStyle) msg.obj;
                    int location = msg.arg1;
                    // The view for the slot is placed right away, but it is only attached to root
                    // by end() once everything has completed.
                    createViewByData(location, data);

                    actualResponCount++;
                    // Completion needs both counts to match, and either message type can be the
                    // last one. For example, three groups where slot 0 reuses a view by tag give
                    // deserRefreshCount 1, so end() runs after three REQUEST_DONE messages and one
                    // counted REFRESH_DONE.
                    if (actualResponCount == deserResponCount && actualRefreshCount == deserRefreshCount) {
                        // 标志当前已完成所有请求活动
                        isRequestDone = true;
                        fragment.sendRequestDone();
                        end();
                    }
                    break;
                case REFRESH_DONE:
                    // Marks the slot so any further REFRESH_DONE for it is ignored.
                    if (!refreshLock[msg.arg1]) {
                        actualRefreshCount++;
                        refreshLock[msg.arg1] = true;
                    }
                    if (actualResponCount == deserResponCount && actualRefreshCount == deserRefreshCount) {
                        isRequestDone = true;
                        fragment.sendRequestDone();
                        end();
                    }
                    break;
                case GET_WEATHER_SUCCESS: {
                    // A registered tag means a combined style 8 or 9 slot: the weather data fills
                    // the shared params and that half is marked done.
                    WeatherRequestParams tag = findWeatherTag(msg.arg1);
                    if (tag != null) {
                        parseWeatherData(tag.weatherNotificationParams, msg.obj.toString());
                        tag.weatherRequestDone = true;
                        checkScrollRequest(msg.arg1);
                    } else {
                        // A standalone weather slot (style 17): the params are built here, linked
                        // to the last child of the slot's group, and completed at once.
                        ServiceWeatherView.Params params = new ServiceWeatherView.Params();
                        List<GroupResponse> resps = layouts.get(msg.arg1).contents;
                        if (resps != null && resps.size() > 0) {
                            params.service = resps.get(resps.size() - 1);
                        } else {
                            params.service = null;
                        }
                        parseWeatherData(params, msg.obj.toString());
                        onRequestDone(params, msg.arg1, true);
                    }
                    break;
                }
                case GET_WEATHER_FAILD: {
                    // A failed weather half still lets a combined slot complete, with whatever the
                    // notification half supplies; a standalone slot stays empty.
                    WeatherRequestParams tag = findWeatherTag(msg.arg1);
                    if (tag != null) {
                        tag.weatherRequestDone = true;
                        checkScrollRequest(msg.arg1);
                    } else {
                        onRequestDone(null, msg.arg1, false);
                    }
                    break;
                }
                case UPDATE_NOTIFICATION_MSG: {
                    List<ArticleBasicVo> articList = (List<ArticleBasicVo>)msg.obj;
                    WeatherRequestParams tag = findWeatherTag(msg.arg1);
                    if (tag != null) {
                        // A combined slot shows only the first article; an empty or null list
                        // leaves its notification unset but still finishes that half.
                        if (articList != null && articList.size() > 0) {
                            tag.weatherNotificationParams.notification = articList.get(0);
                        }
                        tag.notificationRequestDone = true;
                        checkScrollRequest(msg.arg1);
                    } else {
                        // A standalone notification slot (style 19) stays empty on failure, but an
                        // empty list still builds a view with no articles.
                        if (articList == null) {
                            onRequestDone(null, msg.arg1, false);
                            break;
                        }
                        ServiceNotificationGroupView.Params params = new ServiceNotificationGroupView.Params();
                        params.articles = articList;
                        onRequestDone(params, msg.arg1, true);
                    }
                    break;
                }
                case GET_NEWS_ITEM_LIST:
                case GET_QUESTION_ITEM_LIST:
                    // The params from activeRequest already hold the channel items, so they are
                    // used directly as view data.
                    onRequestDone((ServiceViewStyle)msg.obj, msg.arg1, true);
                    break;
                case GET_NEWS_ITEM_FAIL:
                case GET_QUESTION_ITEM_FAIL:
                {
                    if (msg.what == GET_NEWS_ITEM_FAIL){
                        Log.e("Voice", "推荐咨询请求失败！");
                    } else {
                        Log.e("Voice", "推荐问答请求失败！");
                    }
                    onRequestDone(null, msg.arg1, false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Parses the weather JSON into out and stores the current weather, temperature, icon, vehicle
     * limit and today's date in shared preferences. A parse failure or a missing weatherToday
     * object throws before any write, and the catch leaves both the preferences and out unchanged.
     */
    private void parseWeatherData(ServiceWeatherView.Params out, String json) {
        try {
            JSONObject object = new JSONObject(json);

            String weather = object.optString("weather");
            String temperature = object.optString("temperature");
            String weatherIocn = object.optString("weatherIocn");
            String vehicleLimit = object.optString("vehicleLimit");
            JSONObject today = object.optJSONObject("weatherToday");
            // optJSONObject returns null when weatherToday is absent, and the call on today then
            // throws into the catch below.
            String _weather = today.optString("weather");
            String _high = today.optString("temperatureHigh");
            String _low = today.optString("temperatureLow");
            String _wind = today.optString("windDerection");
            String _scale = today.optString("windScale");
            String _airIndex = today.optString("airIndex");

            String info1 = _weather + " " + WeatherFragment.getRangeTemperature(_high, _low);
            // Wind direction and scale joined by a space; for example "North" and "3" give "North
            // 3".
            String info2 = _wind + " " + _scale;
            String info3 = WeatherFragment.getAirClass(_airIndex);

            SpUtils.putValueToSp(fragment.getActivity(), "CURRENT_WEATHER", weather);
            SpUtils.putValueToSp(fragment.getActivity(), "CURRENT_TEMPERATURE", temperature);
            // When MyHomePageFragment.USE_WEATHER_NAME is set, the stored icon key holds the
            // weather text instead of the weatherIocn field.
            SpUtils.putValueToSp(fragment.getActivity(), "CURRENT_WEATHER_ICON", MyHomePageFragment.USE_WEATHER_NAME ? weather : weatherIocn);
            SpUtils.putValueToSp(fragment.getActivity(), "CURRENT_VEHICLE_LIMIT", vehicleLimit);
            String currentdate = DateUtil.getCurrentDateStr();
            SpUtils.putValueToSp(fragment.getActivity(), "_WEATHER_DATA_TIME_", currentdate);

            out.info1 = info1;
            out.info2 = info2;
            out.info3 = info3;
            out.airIndex = _airIndex;
            out.temperature = temperature;
            out.vehicleLimit = vehicleLimit;
            out.weather = weather;
            out.weatherIocn = weatherIocn;
        } catch (Exception e) {
        }
    }

    /**
     * Completes every pay-related slot from the single pay detail response, or from null when it
     * failed or no account is active. Each slot in payTags and the slidetype 10 slot, when
     * present, receives exactly one REQUEST_DONE.
     */
    private void onPayRequestDone(PayDetailListResponse resp) {
        // The head slot always gets params; with a null response its income and expenditure stay
        // unset.
        if (pay_head_index != -1) {
            ServicePaymentView.Params paymentParams = new ServicePaymentView.Params();
            if (resp != null) {
                paymentParams.incoming = resp.income;
                paymentParams.expenditure = resp.expenditure;
            }
            onRequestDone(paymentParams, pay_head_index, paymentParams != null);
        }

        // Every pay group needs a non-empty resultList; otherwise it completes with its unchanged
        // group and no pay info.
        for (PayDetialParam param : payTags) {
            if (resp != null && resp.resultList != null
                    && !resp.resultList.isEmpty()) {
                // Lists pre-filled with nulls, one per sorted service id, so results can be placed
                // by index; ids with no matching child or model stay null.
                List<PayServiceModel> models = new ArrayList<PayServiceModel>(param.serviceids.length);
                List<GroupResponse> order_resp = new ArrayList<GroupResponse>(param.serviceids.length);
                for (int i = 0; i < param.serviceids.length; i++) {
                    models.add(null);
                    order_resp.add(null);
                }

                if (param.resp.contents != null) {
                    for (GroupResponse gr : param.resp.contents) {
                        if (gr.contentId == null) {
                            continue;
                        }
                        // The child's position in the sorted ids decides its place; for example,
                        // sorted ids [a, c] and children [c, a] give contents [a, c].
                        int index = Arrays.binarySearch(param.serviceids, gr.contentId);
                        if (index >= 0) {
                            models.set(index, findModelByID(resp.resultList, gr.contentId));
                            order_resp.set(index, gr);
                        }
                    }
                    // The group's children are replaced by the sorted list, in which nulls mark
                    // ids that had no matching child.
                    param.resp.contents = order_resp;
                }

                param.resp.payInfo = models;
                onRequestDone(param.resp, param.location, true);
            } else {
                // The ok flag is not forwarded, so the view still receives the group, just without
                // pay info.
                onRequestDone(param.resp, param.location, false);
            }
        }
    }

    private static GroupResponse findGroupByID(List<GroupResponse> contents, String id) {
        GroupResponse response;
        for (int i = 0, size = contents.size(); i < size; i++) {
            response = contents.get(i);
            if (response != null && response.contentId.equals(id)) {
                contents.set(i, null);
                return response;
            }
        }
        return null;
    }

    /**
     * Returns the first model whose serviced field equals id and nulls its entry, so a model is
     * handed out once; if two pay groups share id a, only the first one processed gets its model.
     */
    private static PayServiceModel findModelByID(List<PayServiceModel> contents, String id) {
        PayServiceModel model;
        for (int i = 0, size = contents.size(); i < size; i++) {
            model = contents.get(i);
            if (model != null && model.serviced.equals(id)) {
                contents.set(i, null);
                return model;
            }
        }
        return null;
    }

    /**
     * Joins the pay results to the slots: with no activity nothing is posted; with no active
     * account the pay slots complete at once from a null response; otherwise an access ticket is
     * fetched before the pay detail request.
     */
    private void makePayDetailListRequest(final String serviceids) {
        final Context context = fragment.getActivity();
        if (context != null) {
            UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
            if (userModel == null){
                onPayRequestDone(null);
                return;
            } else {
                // The pay request runs inside the ticket callback, since the ticket is one of its
                // arguments.
                AccessTicketProxy.getAccessTicket(context, new AccessTicketProxy.OnAccessTicketAvaible() {
                    @Override
                    public void onTakenTicket(String accessTicket) {
                        String cityId = SpUtils.getStringToSp(fragment.getActivity(), "selected_city_code");
                        PayProxy.getInstance(fragment.getActivity()).getPayServiceDetailList(serviceids, cityId, accessTicket,
                                new BaseProxy.DefaultGenericRequestCallback<PayDetailListResponse>() {
                                    @Override
                                    public void onSuccess(PayDetailListResponse result) {
                                        onPayRequestDone(result);
                                    }

                                    @Override
                                    public void onFail(String rtnCode, String rtnMsg) {
                                        onPayRequestDone(null);
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * Requests shopping data with the selected city code and showName, which the caller fills from
     * slidetypeCode; on success the group name and icon are copied onto the result before it
     * becomes the slot's view data.
     */
    private void makeShoppingRequest(final int location, final String groupname, final String groupicon, final String citycode, final String showName) {
        final String cityId = SpUtils.getStringToSp(fragment.getActivity(), "selected_city_code");
        PublicServiceProxy.getInstance(fragment.getActivity()).getShoppingInfo(cityId, showName,
                new BaseProxy.DefaultGenericRequestCallback<ShoppingResponse>(){
                    @Override
                    public void onSuccess(ShoppingResponse result) {
                        // onSuccess writes to result directly, so a null result from the proxy
                        // would throw here before any message is posted.
                        result.groupname = groupname;
                        result.groupicon = groupicon;
                        onRequestDone(result, location, true);
                    }

                    @Override
                    public void onFail(String rtnCode, String rtnMsg) {
                        onRequestDone(null, location, false);
                    }
                });
    }

    /**
     * Forwards logout to each ServiceView of the current round.
     */
    public void logout() {
        if (serviceViews != null) {
            for (ServiceView service : serviceViews) {
                if (service != null) {
                    service.logout();
                }
            }
        }
    }

    /**
     * A slidetype 3 group waiting for pay details: its slot, its service ids in sorted order for
     * binarySearch, and the group object that onPayRequestDone fills in.
     */
    private static final class PayDetialParam {
        int location;
        String[] serviceids;
        GroupResponse resp;
    }

    /**
     * State of one style 8 or 9 slot: the shared params that both results fill, plus one flag per
     * result; the slot completes when both flags are true.
     */
    private static final class WeatherRequestParams {
        int location;
        private boolean weatherRequestDone;
        private boolean notificationRequestDone;
        private WeatherNotificationView.Params weatherNotificationParams;
    }
}
