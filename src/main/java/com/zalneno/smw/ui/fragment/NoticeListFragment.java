/*
 * Shows the selected city's notice articles in a pull-to-refresh list, loading pages of four
 * through VoiceInformationAgent and caching the last first-page JSON body in SharedPreferences.
 * onCreateView builds the view once, fills the adapter from the cache, then calls
 * makeRefreshRequest after three seconds. Agent callbacks parse the body with Gson and post
 * message 3 (first page, replaces the list) or 4 (next page, appends) to the fragment's Handler.
 * The Handler then updates the adapter, cache, spinner and empty-state panel. plainArticleIndex is
 * the shared paging offset, and allowToDetail gates item taps until onResume.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.VoiceInformationAgent;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.NoticeListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 重要通知列表
 */
public class NoticeListFragment extends BaseFragment implements View.OnClickListener, View.OnLayoutChangeListener{

    /**
     * Name of the SharedPreferences file that holds both the cached city id and the cached notice
     * list.
     */
    public static final String SHARE_KEY = "NOTICE_INFORMATION_SP_KEY";
    public static final String SHARE_CITY_ID_KEY = "city_id";
    /**
     * Key under which the raw JSON body of the last non-empty first page is stored, read back by
     * restoreVoiceInfoList and getCacheList.
     */
    public static final String PLAIN_LIST_KEY = "NOTICE_INFORMATION_PLAIN_KEY";
    private ImageView no_more_data_img;
    private TextView no_more_data_tv;
    private LinearLayout no_more_data_panel;
    private static NoticeListFragment instance;
    /**
     * Copied once, when the class initialises, from GovernmentListFragment's flag, so later
     * changes to that flag are not seen here.
     */
    static boolean USE_TIMER_REFRESH = GovernmentListFragment.USE_TIMER_REFRESH;
    private static boolean LOOPING_TEST = false;
    /**
     * Page size sent with every first-page and next-page request.
     */
    private static final int PLAIN_PAGE_SIZE = 4;
    private LinearLayout flContent;
    private LinearLayout pageLoading;
    public NumButton btn_topleft,btn_topright;
    public TextView tvTitle;

    protected CircleView mCircleView;
    private VoiceInformationAgent voiceInformationAgent=new VoiceInformationAgent();
    /**
     * Offset of the next page to request: reset to 0 before a first-page request and raised by the
     * size of every page the Handler applies.
     */
    private int plainArticleIndex = 0;

    /**
     * Set true when a first-page response succeeds with a list and false when it fails;
     * checkNoData only shows the "no content yet" picture when both this and recommand are true.
     */
    private boolean plain=false;
    private boolean recommand=false;
    /**
     * Stops one tap from opening two detail screens: gotoArticleDetail clears it and onResume sets
     * it again.
     */
    private boolean allowToDetail;


    //选中查看详情的文章对象
    private ArticleBasicVo selectedItem = null;
    private NoticeListAdapter voiceInformationListAdapter=null;
    private PullToRefreshListView pullToRefreshListView=null;
    private DisplayMetrics dm;

    private Gson gson=new Gson();
    /**
     * Time of the last first-page request in milliseconds; 0 means none yet, and the pull label is
     * only written when it is non-zero.
     */
    private long updateTime=0;

    private List<ArticleBasicVo> dataSource;
    private int parent_width,parent_height;
    private int screenWidth;
    private static final int UPDATE_PLAIN_MSG = 3;
    private static final int UPDATE_PLAIN_APPEND_MSG = 4;

    /**
     * Marks that the latest first-page request has been answered; makePlainArticleRquest clears it
     * before sending.
     */
    private boolean isPlainResponseOk=false;
	/**
	 * Item counts that checkNoData compares with zero; the empty panel appears only when all three
	 * are 0.
	 */
	private int carouseSize = 0;
	private int recommentSize = 0;
	private int plainSize = 0;

    /**
     * Returns the same fragment on every call, creating it on first use, so its inflated view and
     * adapter can outlive one onCreateView call.
     */
    public static NoticeListFragment getInstance() {
        if (instance == null) {
            instance = new NoticeListFragment() ;
        }
        return instance;
    }
    public Handler getHandler() {
       return handler;
    }
    /**
     * Receives the results posted by the agent callbacks and applies them to the list, so adapter
     * and view changes go through this one Handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b;
            // Every result, from a pull-down or a pull-up and whether it succeeded or not, ends
            // the pull animation here.
            if(pullToRefreshListView!=null){
                pullToRefreshListView.onRefreshComplete();
            }

            List<ArticleBasicVo> plainArticleList;		

            switch (msg.what) {
                case UPDATE_PLAIN_MSG:
                    b = msg.getData();
                    if (b.getBoolean("isSuccess", false)) {
                        // A successful parse that produced a null list arrives with a null obj;
                        // then the list, cache, plainSize and plain all stay as they were.
                        if (msg.obj != null) {
                            plainArticleList = (List<ArticleBasicVo>) msg.obj;
                            if (plainArticleList.size() > 0) {

                                // Example: a first page of 4 items moves the offset from 0 to 4,
                                // so the next pull-up asks for items starting at 4.
                                plainArticleIndex += plainArticleList.size();
                                voiceInformationListAdapter.setPlainList(plainArticleList);
                                voiceInformationListAdapter.notifyDataSetChanged();
                            } else {
                                // An empty first page clears the list rather than keeping old
                                // rows, leaving checkNoData to show the empty panel.
                                voiceInformationListAdapter.setPlainList(null);
                                voiceInformationListAdapter.notifyDataSetChanged();
                            }
                            // The body is only in the Bundle for a non-empty page, so an empty
                            // page passes null; putString with null removes the key, which clears
                            // the cache.
                            String body = b.getString("body");
            			    storeVoiceInfoList(PLAIN_LIST_KEY, body);

            			    plainSize = plainArticleList.size();
            			    plain = true;
                        }
                    }else{

                        // A failed request leaves the adapter unchanged and plainSize at its last
                        // value.
                        plain = false;
                    }
                    // The spinner is hidden and the list made visible for success and failure
                    // alike, and checkNoData then decides whether the empty panel covers it.
                    isPlainResponseOk=true;
                    if(isPlainResponseOk){
                        if(pageLoading != null){
                            if(mCircleView != null){
                                mCircleView.stopRender();
                            }
                            pageLoading.setVisibility(View.INVISIBLE);
                            pullToRefreshListView.setVisibility(View.VISIBLE);
                        }
                        checkNoData();
                    }
                    break;
                // Next-page results only append; failures and null lists change nothing besides
                // ending the pull animation above.
                case UPDATE_PLAIN_APPEND_MSG:
                    b = msg.getData();
                    if (b.getBoolean("isSuccess", false)) {
                        if (msg.obj != null) {
                            plainArticleList = (List<ArticleBasicVo>) msg.obj;
                            // An empty page means the end of the list; the offset is not moved, so
                            // a later pull-up asks for the same offset again.
                            if (plainArticleList.size() == 0) {	
				DialogUtil.toast(getActivity(), "不好意思，没有更多数据了");			
                            }else{
                                plainArticleIndex += plainArticleList.size();
                            	voiceInformationListAdapter.appendPlainList(plainArticleList);
                            	voiceInformationListAdapter.notifyDataSetChanged();
                            }
                        }
                    }


                    break;

            }

        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 refers to the item last tapped in the list; its comment count is taken
        // from the returned extra and the whole list redrawn only when the count text changed.
        if (requestCode == 1 && data != null) {
            if (selectedItem != null) {
                String commentCount = data.getStringExtra("commentCount");
                if (commentCount != null && !commentCount.equals(selectedItem.getCommentCount())) {
                    selectedItem.setCommentCount(commentCount);
                    //全部刷掉，不知道晚点还有没有更高效的办法
                    voiceInformationListAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 6 && data != null) {
                String commentCount = data.getStringExtra("commentCount");
                if (commentCount != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position >= 0) {
                        ArticleBasicVo item = (ArticleBasicVo) voiceInformationListAdapter.getItem(position);
                        if (item != null && !commentCount.equals(item.getCommentCount())) {
                            item.setCommentCount(commentCount);
                            voiceInformationListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }


    }


    /**
     * Writes synchronously with commit and does nothing while the fragment is detached from its
     * activity.
     */
    private void storeVoiceInfoList(String key, String infoStr) {
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SHARE_KEY, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, infoStr);
            editor.commit();
        }
    }

    /**
     * Records the currently selected city code in the notice preferences file when it differs from
     * the stored one. On first run the stored id is null, equalsIgnoreCase returns false, and the
     * current code is written. The cached list itself is not touched here.
     */
    private void checkVoiceInfoCache() {
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SHARE_KEY, Activity.MODE_PRIVATE);

            String cachedCityId = sp.getString(SHARE_CITY_ID_KEY, null);
            
            String cityId = SpUtils.getStringToSp(activity, "selected_city_code");
            if (!cityId.equalsIgnoreCase(cachedCityId)){           	
            	SharedPreferences.Editor editor = sp.edit();
                editor.putString(SHARE_CITY_ID_KEY, cityId);           	
                editor.commit();
            }
        }
    }


    /**
     * Returns null when detached, when nothing is cached, or when the cached JSON cannot be parsed
     * into a list of ArticleBasicVo; callers treat null as "keep what is shown".
     */
    private List<ArticleBasicVo> restoreVoiceInfoList(String key) {
        List<ArticleBasicVo> result = null;
        if (getActivity() != null) {
            SharedPreferences sp = getActivity().getSharedPreferences(SHARE_KEY, Activity.MODE_PRIVATE);
            String jsonStr = sp.getString(key, "");
            if (!"".equals(jsonStr)) {
                try {
                    result = gson.fromJson(jsonStr,
                            new TypeToken<List<ArticleBasicVo>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * Returns the cached JSON text, or an empty string when detached or when nothing is cached;
     * onCreateView tests this with isEmpty.
     */
    private String getCacheList(String key) {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }
        SharedPreferences sp = activity.getSharedPreferences(SHARE_KEY, Activity.MODE_PRIVATE);
        String jsonStr = sp.getString(key, "");
        return jsonStr;
    }
    //进入详情页
    public void gotoArticleDetail(ArticleBasicVo articleBasicVo) {


        //allow to gotoarticleDetail
        if (allowToDetail) {

            // Cleared before anything else, so an outer article without a URL still blocks further
            // taps until the next onResume.
            allowToDetail = false;

            // Outer articles open their own outer URL titled with the article name; other articles
            // open their publish path under a fixed title. Both send the same click statistic and
            // the same share extras.
            if (articleBasicVo.isOuter()) {
                if (articleBasicVo.getOuterUrl() != null) {

                    String user_id = "";

                    // The user id stays empty when no account is active, and the statistic event
                    // is still sent.
                    UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
                    if (userModel != null) {
                        user_id = userModel.getmUserid();
                    }

                    String selected_city_code = SpUtils.getStringToSp(getActivity(),
                            "selected_city_code");
                    StatisticProxy.getInstance().onEvent(getActivity(),
                            "m0101", selected_city_code,
                            CommonUtil.getVersion(getActivity()), "clk_ser",
                            articleBasicVo.getName(),"",user_id);

                    Intent intent = new Intent(getActivity(), PluginActivity.class);
                    intent.putExtra("url", articleBasicVo.getOuterUrl());
                    intent.putExtra("title", articleBasicVo.getName());
                    intent.putExtra("is_micro_topic", true);
                    intent.putExtra("display_top_bar", false);
                    intent.putExtra("serviceid", "");
                    intent.putExtra("shared_url", articleBasicVo.getPubPath());
                    intent.putExtra("shared_content", articleBasicVo.getSummary());
                    intent.putExtra("shared_title", articleBasicVo.getName());
                    String imageURL = articleBasicVo.getImgUrl();
                    if (imageURL != null){
                        // Only the first of a comma-separated image list is shared, e.g.
                        // "a.jpg,b.jpg" gives "a.jpg"; a value without commas is passed whole.
                        intent.putExtra("shared_image", imageURL.split(",")[0]);
                    }
                    startActivity(intent);

                    Log.i("Voice","To PluginActivity");
                }


            } else {

                String user_id = "";
                UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
                if (userModel != null) {
                    user_id = userModel.getmUserid();
                }

                String selected_city_code = SpUtils.getStringToSp(getActivity(),
                        "selected_city_code");
                StatisticProxy.getInstance().onEvent(getActivity(),
                        "m0101", selected_city_code,
                        CommonUtil.getVersion(getActivity()), "clk_ser",
                        articleBasicVo.getName(),"",user_id);

                Intent intent = new Intent(getActivity(), PluginActivity.class);
                intent.putExtra("url", articleBasicVo.getPubPath());
                intent.putExtra("title", "资讯详情");
                intent.putExtra("is_micro_topic", true);
                intent.putExtra("display_top_bar", false);
                intent.putExtra("serviceid", "");
                intent.putExtra("shared_url", articleBasicVo.getPubPath());
                intent.putExtra("shared_content", articleBasicVo.getSummary());
                intent.putExtra("shared_title", articleBasicVo.getName());
                String imageURL = articleBasicVo.getImgUrl();
                if (imageURL != null){
                    intent.putExtra("shared_image", imageURL.split(",")[0]);
                }
                startActivity(intent);


            }
        }
    }





    /**
     * Replaces the adapter's list with the cached one only when the cache parses; otherwise the
     * rows already shown stay.
     */
    private void initDataFromStorage(){
        boolean isNotifyList = false;
        List<ArticleBasicVo> articleList = restoreVoiceInfoList(PLAIN_LIST_KEY);
        if (articleList != null) {
        	voiceInformationListAdapter.setPlainList(articleList);
        	isNotifyList = true;
        }
        
        if (isNotifyList) {
            voiceInformationListAdapter.notifyDataSetChanged();
        }
    }
    //用户刷新，下拉 逻辑
    public void makeRefreshRequest(){
        // When detached, only the pull animation is stopped; no request or cache access happens.
        if(getActivity()==null){
            pullToRefreshListView.onRefreshComplete();
            return;
        }
        checkVoiceInfoCache();
        // With a network, the timestamp used by the "last updated" label is taken before the
        // request goes out; without one, the cached list is shown instead.
        if(isNetwrokAvaiable()){
            updateTime = System.currentTimeMillis();
            makePlainArticleRquest(PLAIN_PAGE_SIZE);
        }else{
            pullToRefreshListView.onRefreshComplete();
            initDataFromStorage();
        }

    }

    /**
     * Unlike makeRefreshRequest, this hides the list, starts the spinner and empties the adapter
     * before asking for the first page again. Without a network it only shows the no-network
     * panel.
     */
    public void refreshRequest(){
        boolean networkStatus = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
        if (!networkStatus) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
        } else {
            pullToRefreshListView.setVisibility(View.INVISIBLE);
            pageLoading.setVisibility(View.VISIBLE);
            if (mCircleView != null) {
                mCircleView.startRender();
            }
            if (voiceInformationListAdapter != null) {
                voiceInformationListAdapter.setPlainList(null);
                voiceInformationListAdapter.notifyDataSetChanged();
            }
            updateTime = System.currentTimeMillis();
            makePlainArticleRquest(PLAIN_PAGE_SIZE);
        }
    }




    /**
     * Posts a result with only the success flag; the Handler then gets no body to cache.
     */
    private void sendResultMessage(int msgId,boolean isSuccess, Object object) {
        Message msg = handler.obtainMessage();
        msg.what = msgId;
        msg.obj=object;
        Bundle b = new Bundle();
        b.putBoolean("isSuccess", isSuccess);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * The body is added only when non-empty, so the Handler stores it only for pages that have
     * content.
     */
    private void sendResultMessage(int msgId,boolean isSuccess, Object object , String body) {
        Message msg = handler.obtainMessage();
        msg.what = msgId;
        msg.obj=object;
        Bundle b = new Bundle();
        b.putBoolean("isSuccess", isSuccess);
        if(body!=null&&!"".equals(body))
        b.putString("body", body);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    // make request to load the first page of notice articles.
    private void makePlainArticleRquest(final int pageSize) {

    	// Both resets must happen before the request is built, so the offset argument below is
    	// always "0" for a first page.
    	isPlainResponseOk=false;
    	plainArticleIndex = 0;
        String city_id = SpUtils.getStringToSp(getActivity(),
                "selected_city_code");



        voiceInformationAgent.getVoiceInformationListByChannel(
                new BaseAgent.AgentCallback() {
                    @Override
                    public void onObjectReceived(int mark, JSONObject jsonObj) {

                        // Success needs the agent's OK code, a non-null response and a head
                        // rtnCode of "000000", compared without case. Any other outcome posts a
                        // failure with a null list.
                        if (mark == ServerAgentStatus.CODE_OK && jsonObj != null) {
                            JSONObject headObj = jsonObj.optJSONObject("head");
                            String rtnCode=headObj.optString("rtnCode");
                            if(rtnCode.equalsIgnoreCase("000000")){
                                final String body =  jsonObj.optString("body");
                                try {
                                    List<ArticleBasicVo> articList=gson.fromJson(body,
                                            new TypeToken<List<ArticleBasicVo>>() {
                                            }
                                                    .getType());
                                    if(articList!=null){
                                        // Only a non-empty list carries the raw body, which the
                                        // Handler caches; an empty list is sent as success without
                                        // it.
                                        if(articList.size()>0){
                                            sendResultMessage(UPDATE_PLAIN_MSG,true, articList, body);
                                        }else{
                                            sendResultMessage(UPDATE_PLAIN_MSG,true, articList);
                                        }

                                    }else{
                                        // A body that parses to null is still reported as success,
                                        // but with a null list, which the Handler skips.
                                        sendResultMessage(UPDATE_PLAIN_MSG,true, null);
                                    }

                                } catch (Exception e) {
                                    sendResultMessage(UPDATE_PLAIN_MSG,false, null);
                                    e.printStackTrace();
                                }

                            }else{
                                sendResultMessage(UPDATE_PLAIN_MSG,false, null);
                            }

                        }else{
                            sendResultMessage(UPDATE_PLAIN_MSG,false, null);
                        }
                    }
                }, "_notice", "0",
                plainArticleIndex + "", pageSize + "", city_id,"1"
        );
    }

    /**
     * Unlike the first-page request, this keeps isPlainResponseOk and the offset as they are, so
     * it asks for the page after those already shown.
     */
    private void makeMorePlainArticleRquest(final int pageSize) {

        String city_id = SpUtils.getStringToSp(getActivity(),
                "selected_city_code");


        voiceInformationAgent.getVoiceInformationListByChannel(
                new BaseAgent.AgentCallback() {
                    @Override
                    public void onObjectReceived(int mark, JSONObject jsonObj) {

                        if (mark == ServerAgentStatus.CODE_OK && jsonObj != null) {
                            JSONObject headObj = jsonObj.optJSONObject("head");
                            String rtnCode=headObj.optString("rtnCode");
                            if(rtnCode.equalsIgnoreCase("000000")){
                                final String body =  jsonObj.optString("body");
                                System.out.println("mybody:"+body);
                                try {
                                    List<ArticleBasicVo> articList=gson.fromJson(body,
                                            new TypeToken<List<ArticleBasicVo>>() {
                                            }
                                                    .getType());
                                    // Here a null parse result counts as a failure, so the Handler
                                    // appends nothing.
                                    if(articList!=null){
                                        sendResultMessage(UPDATE_PLAIN_APPEND_MSG,true, articList);
                                    }else{
                                        sendResultMessage(UPDATE_PLAIN_APPEND_MSG,false, null);
                                    }

                                } catch (Exception e) {
                                    // The literal 4 equals UPDATE_PLAIN_APPEND_MSG.
                                    sendResultMessage(4,false, null);
                                    e.printStackTrace();
                                }

                            }else{
                                sendResultMessage(UPDATE_PLAIN_APPEND_MSG,false, null);
                            }

                        }else{
                            sendResultMessage(UPDATE_PLAIN_APPEND_MSG,false, null);
                        }
                    }
                }, "_notice", "0",
                plainArticleIndex + "", pageSize + "", city_id,"1"
        );
    }



    private View initPullToRefreshListView() {
        // 获取自定义的list
        ListView lv = pullToRefreshListView.getRefreshableView();

        // Removes row dividers and the fading edge so the adapter's row layouts alone set the
        // spacing.
        lv.setDivider(null);
        lv.setFadingEdgeLength(0);


        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                makeRefreshRequest();
                            }
                        });

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-up needs a network; without one it shows a toast and ends the pull
                        // at once, since no Handler message will arrive to end it.
                        if(CommonUtil.isNetworkAvailable(getActivity())){
                            makeMorePlainArticleRquest(PLAIN_PAGE_SIZE);
                        }else{
                            DialogUtil.toast(getActivity(), "网络不可用");
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }
                });

        // 点击Item监听
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the ListView's own adapter for the clicked position; only
                // ArticleBasicVo items open a detail screen, and selectedItem is kept for request
                // code 1 in onActivityResult.
                Object item = parent.getAdapter().getItem(position);
                if (item != null) {
                    if (item instanceof ArticleBasicVo) {
                        selectedItem = (ArticleBasicVo) item;
                        gotoArticleDetail(selectedItem);
                    }
                }
            }
        });
        pullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {

                        // Rewrites the label only while pulling down from the top, and only after
                        // at least one first-page request has set updateTime.
                        if (updateTime !=0) {
                            Date now = new Date();
                            Date last_update = new Date(updateTime);

                            // Minutes since the last request, rounded to nearest: 20 s gives 0.33
                            // + 0.5 = 0.83, so 0 and "just now"; 90 s gives 1.5 + 0.5 = 2, so "2
                            // minutes ago".
                            long interval = (long)((now.getTime() - updateTime) / 60000.0 + 0.5);// 计算之间相差多少分钟
                            ILoadingLayout loadingLayout = refreshView.getLoadingLayoutProxy(true, false);
                            String label = "上次更新:";

                            if (interval < 1) {
                                label += "刚刚";
                            } else if (interval < 60) {
                                label += interval + "分钟前";
                            } else if (interval < 60 * 24) {
                                // Under a day, the clock time is shown for the same calendar year;
                                // crossing a year boundary shows "yesterday" instead.
                                if (last_update.getYear() == now.getYear()) {
                                    label += DateUtil.dateToStr(last_update, "HH:mm");
                                } else {
                                    label += "昨天";
                                }
                            } else {
                                // A day or more shows month and day, with the year added when it
                                // differs from the current year.
                                if (last_update.getYear() == now.getYear()) {
                                    label += DateUtil.dateToStr(last_update, "MM-dd");
                                } else {
                                    label += DateUtil.dateToStr(last_update, "yyyy-MM-dd");
                                }
                            }
                            loadingLayout.setLastUpdatedLabel(label);
                        }
                    }
                }
            }
        });
        // The adapter is made here, so screenWidth must already be set when this runs.
        setupPullToRefreshViewAdapter();
        return pullToRefreshListView;
    }

    /**
     * Each call makes a new adapter and attaches it, dropping the rows of the previous one.
     */
    void setupPullToRefreshViewAdapter(){
        voiceInformationListAdapter = new NoticeListAdapter(getActivity(),
                this, screenWidth);
                pullToRefreshListView.setAdapter(voiceInformationListAdapter);

    }


    /**
     * Called when the retained view is shown again; the new adapter starts empty until
     * onCreateView refills it from the cache.
     */
    public void refreshData() {

        setupPullToRefreshViewAdapter();
        Log.i("Voice","refreshData called!");


    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (LOOPING_TEST) {
            dataSource = new ArrayList<ArticleBasicVo>();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }
        Log.i("Voice", "VoiceInformation onCreate");
        // The view is built only once per fragment instance; later calls reuse flContent.
        if (flContent == null) {

            flContent = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout("noticelist_layout"), container,
                    false);

            dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


            pullToRefreshListView = (PullToRefreshListView) flContent
                    .findViewById(ResUtil.getResofR(mContext).getId("pull_refresh_question_list"));
            pageLoading = (LinearLayout) flContent.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The spinner is a CircleView added into the page-loading container; startRender and
            // stopRender on it are paired with showing and hiding that container.
            mCircleView = new CircleView(mContext, ResUtil.getResofR(mContext)
                    .getDrawable(AppConfig.localrefresh));
            mCircleView.setLayoutParams(params);


            pageLoading.addView(mCircleView);
            no_more_data_panel = (LinearLayout) flContent.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
            no_more_data_img = (ImageView) flContent.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_img"));
            no_more_data_tv = (TextView) flContent.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_tv"));

            // Set before initPullToRefreshListView, because the adapter it creates is given the
            // screen width.
            screenWidth = dm.widthPixels;

            tvTitle = (TextView) flContent.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
            tvTitle.setText("重要通知");
            btn_topleft = (NumButton) flContent.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
            btn_topleft.setText("");
            btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
            btn_topright = (NumButton) flContent.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
            btn_topright.setVisibility(View.INVISIBLE);
            btn_topleft.setOnClickListener(this);

            initPullToRefreshListView();

        } else {
            // A reused view may still be attached to its old container, and a view with a parent
            // cannot be added to another one, so it is removed first.
            ViewGroup parent = (ViewGroup) flContent.getParent();
            if (parent != null) {
                parent.removeView(flContent);
            }
            refreshData();
      }	
        String plainjson = getCacheList(PLAIN_LIST_KEY);
        
        boolean networkStatus =((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();

    	// With no cached list, the spinner shows when the network is up; without a network the
    	// no-network panel and message show instead.
    	if (plainjson.isEmpty()){

    		if (networkStatus){
    			no_more_data_panel.setVisibility(View.INVISIBLE);
    			pageLoading.setVisibility(View.VISIBLE);
    			if(mCircleView != null){
                    mCircleView.startRender();
    			}
    		}
    		else{
    			no_more_data_panel.setVisibility(View.VISIBLE);
    			no_more_data_img.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_network_icon"));
    			no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");    		
    		}   		

    		
    	}
        
        // The cached list fills the screen at once, and the delayed request below replaces it with
        // fresh data.
        initDataFromStorage();

//      设置无网络的点击事件
  		if (networkStatus){
  			no_more_data_panel.setOnClickListener(this);
  			no_more_data_img.setOnClickListener(this);
  			no_more_data_tv.setOnClickListener(this);
  		}
        //刷新数据
        handler.postDelayed(new Runnable(){
            public void run(){
                makeRefreshRequest();
            }
        }, 3000);
        setFragmentYouMengTongJi(tvTitle.getText().toString());
        return flContent;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The back button pops the fragment back stack; every other registered view is part of the
        // empty panel and acts as a retry.
        if (v == btn_topleft) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            boolean networkStatus = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
            // Retrying without a network shows the no-network message and removes the panel's
            // listeners, so further taps do nothing.
            if (!networkStatus) {
                no_more_data_panel.setVisibility(View.VISIBLE);
                no_more_data_img.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_network_icon"));
                no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");

                no_more_data_panel.setOnClickListener(null);
                no_more_data_img.setOnClickListener(null);
                no_more_data_tv.setOnClickListener(null);
            } else {
                // pageLoading is looked up again if it was never found, so the spinner can be
                // shown before makeRefreshRequest.
                if (pageLoading == null) {
                    pageLoading = (LinearLayout) flContent.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));
                }

                pageLoading.setVisibility(View.VISIBLE);
                if (mCircleView != null) {
                    mCircleView.startRender();
                }
                makeRefreshRequest();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Voice", "VoiceInformation onResume");
        if (getActivity() != null) {
            // Re-enables item taps after a detail screen returns, then sends a page-view statistic
            // with the city code and user id, empty when no account is active.
            allowToDetail = true;

            String user_id = "";
            UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
            if (userModel != null) {
                user_id = userModel.getmUserid();
            }

            String selected_city_code = SpUtils.getStringToSp(getActivity(),
                    "selected_city_code");
            Long entryTime = System.currentTimeMillis();
            StatisticProxy.getInstance().onPageViews(getActivity(), "m0101", selected_city_code,
                    CommonUtil.getVersion(getActivity()), "", user_id,
                    "我的声音_资讯", "VoiceInformationFragment", entryTime);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Shows the empty panel and hides the list only when all three item counts are 0; otherwise it
     * hides the panel and shows the list.
     */
    private void checkNoData(){
    	if (carouseSize == 0 && recommentSize == 0 && plainSize ==0){
    		no_more_data_panel.setVisibility(View.VISIBLE);
    		pullToRefreshListView.setVisibility(View.INVISIBLE);  
    		// The "no content yet" picture and text, and making the panel not clickable, happen
    		// only when both recommand and plain are true; otherwise the panel keeps whatever it
    		// showed before.
    		if (recommand && plain){
    			no_more_data_img.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_voice_data"));
    			no_more_data_img.setClickable(false);
    			no_more_data_panel.setClickable(false);
    			no_more_data_tv.setText("别着急，小编正在努力码字");    			
    		}

    	}
    	else{
    		no_more_data_panel.setVisibility(View.INVISIBLE);
    		pullToRefreshListView.setVisibility(View.VISIBLE);	
    	}
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //此时自身UI已经设置完毕
        parent_width = right-left;
        parent_height = bottom-top;

    }

    public int getParentWidth(){
        return parent_width;
    }

    public int getParentHeight(){
        return parent_height;
    }


}
