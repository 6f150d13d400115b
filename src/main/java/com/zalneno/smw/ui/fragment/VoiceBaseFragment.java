/*
 * Shows one news channel as a pull-to-refresh list that holds a recommended section and a plain
 * section, and caches both sections in SharedPreferences under keys prefixed by the channel name.
 * onCreateView builds the views once, fills the list from the cache, and schedules a network
 * refresh three seconds later. makePlainArticleRquest fetches a page and posts the result to the
 * shared handler, which either replaces or appends the plain list and updates the loading and
 * empty-state panels. plainArticleIndex is shared by the request code and the handler; it decides
 * whether a response replaces the list or extends it.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.VoiceInformationAgent;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.VoiceBaseListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Handles clicks on the empty-state panel as a retry button, which is why it implements
 * View.OnClickListener.
 */
public class VoiceBaseFragment extends Fragment implements View.OnClickListener {

    private final String TAG = VoiceBaseFragment.class.getSimpleName();
    /**
     * When true, onCreateView clears both image-loader caches and creates an empty dataSource
     * list; it is never set to true here.
     */
    private static boolean LOOPING_TEST = false;
    /**
     * Holds a VoiceInformationFragment, not an instance of this class; getInstance creates it
     * lazily on first use.
     */
    private static VoiceInformationFragment instance;

    /**
     * These handler message codes name the two plain-list outcomes: code 3 replaces the list with
     * a first page and code 4 appends a later page; code 2 has no case in the handler.
     */
    private static final int UPDATE_RECOMMAND_MSG = 2;
    private static final int UPDATE_PLAIN_MSG = 3;
    private static final int UPDATE_PLAIN_APPEND_MSG = 4;

    private List<ArticleBasicVo> dataSource;

    private ArticleBasicVo selectedItem = null;

    private ChannelItem mChannel;
    private DisplayMetrics dm;
    private int parent_width;
    private int parent_height;

    /**
     * SHARE_KEY names the preferences file; the two list keys are used with the channel name as a
     * prefix, but the city id key is not.
     */
    public static final String SHARE_KEY = "VOICE_INFORMATION_SP_KEY";
    public static final String RECOMMEND_LIST_KEY = "VOICE_INFORMATION_ECOMMEND_KEY";
    public static final String PLAIN_LIST_KEY = "VOICE_INFORMATION_PLAIN_KEY";
    public static final String SHARE_CITY_ID_KEY = "city_id";

    private LinearLayout pageLoading;
    private LinearLayout no_more_data_panel;
    private ImageView no_more_data_img;
    private TextView no_more_data_tv;
    protected CircleView mCircleView;

    /**
     * Root of the inflated layout. It is kept across view recreations, so onCreateView inflates
     * only while it is null and otherwise detaches it from its old parent.
     */
    private LinearLayout flContent;

    // 资讯列表适配器
    private VoiceBaseListAdapter voiceBaseListAdapter = null;
    private PullToRefreshListView pullToRefreshListView = null;

    private VoiceInformationAgent voiceInformationAgent = new VoiceInformationAgent();
    private Gson gson = new Gson();
    private Timer timer;
    /**
     * Set to the current time whenever a first-page request is sent.
     */
    private long updateTime = 0;

    /**
     * Blocks repeated opening of detail pages: gotoArticleDetail clears it and only onResume sets
     * it again, so a second tap before the fragment resumes does nothing.
     */
    private boolean allowToDetail;

    public static VoiceInformationFragment getInstance() {
        if (instance == null) {
            instance = new VoiceInformationFragment();
        }
        return instance;
    }

    /**
     * Page size sent with every plain-list request, both for the first page and when paging up.
     */
    private static final int PLAIN_PAGE_SIZE = 20;
    /**
     * Offset of the next plain page and also the count of plain items loaded so far. Example: the
     * first page returns 20 items, so it becomes 20; a pull-up then asks for offset "20", and if
     * 15 more arrive it becomes 35.
     */
    private int plainArticleIndex = 0;

    /**
     * The two size fields drive checkNoData; recommentSize is only written when a non-empty
     * recommend list arrives.
     */
    private boolean isPlainResponseOk = false;
    private int recommentSize = 0;
    private int plainSize = 0;

    

    /**
     * Lets other code post to the same handler that applies network results to the list.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes a changed comment count back from a detail screen: request code 1 updates the last
        // tapped item, and code 6 updates the item at the returned "position" extra; the list is
        // redrawn only when the count actually differs.
        if ((requestCode == 1 || requestCode == 6) && data != null) {
            if (requestCode == 1 && selectedItem != null) {
                String commentCount = data.getStringExtra("commentCount");
                if (commentCount != null && !commentCount.equals(selectedItem.getCommentCount())) {
                    selectedItem.setCommentCount(commentCount);
                    voiceBaseListAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 6 && data != null) {
                String commentCount = data.getStringExtra("commentCount");//评论数
                if (commentCount != null) {
                    // A missing position extra defaults to -1, so nothing is updated.
                    int position = data.getIntExtra("position", -1);
                    if (position >= 0) {
                        ArticleBasicVo item = (ArticleBasicVo) voiceBaseListAdapter.getItem(position);
                        if (item != null && !commentCount.equals(item.getCommentCount())) {
                            item.setCommentCount(commentCount);
                            voiceBaseListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    protected void findView() {

    }

    protected void setListener() {

    }


    /*  更新资讯列表的缓存*/
    private void storeVoiceInfoList(String key, String infoStr) {
        // Entries are stored as channelName + "_" + key; for channel "news" and PLAIN_LIST_KEY the
        // key is "news_VOICE_INFORMATION_PLAIN_KEY". Nothing is written once the fragment is
        // detached.
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(mChannel.channelName + "_" + key, infoStr);
            editor.commit();
        }
    }

    //资讯缓存校验，
    private void checkVoiceInfoCache() {
        // Compares the city saved next to the cache with the currently selected city. On a
        // mismatch, including the first run when no city is saved, it records the new city and
        // blanks this channel's recommend cache; the plain cache is left as it is.
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
            String cachedCityId = sp.getString(SHARE_CITY_ID_KEY, null);
            String cityId = SpUtils.getStringToSp(activity, "selected_city_code");
            if (!cityId.equalsIgnoreCase(cachedCityId)) {
                SharedPreferences.Editor editorToCheck = sp.edit();
                editorToCheck.putString(SHARE_CITY_ID_KEY, cityId);
                editorToCheck.putString(mChannel.channelName + "_" + RECOMMEND_LIST_KEY,"");
                editorToCheck.commit();
            }
        }
    }
    
    /**
     * Returns the raw cached JSON for this channel, or "" when nothing is stored or the fragment
     * has no activity; onCreateView only tests the result for emptiness.
     */
    private String getCacheList(String key ){
    	if (getActivity() == null) {
            return "";
        } else {
            SharedPreferences sp = getActivity().getSharedPreferences(SHARE_KEY,Context.MODE_PRIVATE);
            return sp.getString( mChannel.channelName+"_"+key, "");
        }
    }

    /**
     * Parses the cached JSON into articles with Gson. It returns null when there is no activity,
     * when the entry is empty, or when parsing throws, so callers treat null as no cache.
     */
    private List<ArticleBasicVo> restoreVoiceInfoList(String key) {
        if (getActivity() == null) {
            return null;
        } else {
        	SharedPreferences sp = getActivity().getSharedPreferences(SHARE_KEY,Context.MODE_PRIVATE);
            String article = sp.getString( mChannel.channelName+"_"+key, "");
            if (!"".equals(article)) {
                try {
                    List<ArticleBasicVo> articleBasicVoList = gson.fromJson(article, new TypeToken<List<ArticleBasicVo>>() {
                    }.getType());
                    return articleBasicVoList;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /*  打开资讯详情 */
    public void gotoArticleDetail(ArticleBasicVo articleBasicVo) {
        // Opens the detail page at most once per resume; the flag is cleared before the launch so
        // a fast double tap starts only one activity.
        if (allowToDetail) {
            allowToDetail = false;
            // External articles open their outer URL, and nothing happens if that URL is null;
            // other articles open their pubPath. Both branches report the same "clk_news" click
            // event with the city id and the active user id, or "" when nobody is logged in.
            if (articleBasicVo.isOuter()) {
                if (articleBasicVo.getOuterUrl() != null) {
                    String userId = "";
                    UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
                    if (userModel != null) {
                        userId = userModel.getmUserid();
                    }
                    String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
                    StatisticProxy.getInstance().onEvent(getActivity(), "m0101", cityId, CommonUtil.getVersion(getActivity()), "clk_news", articleBasicVo.getName(), "", userId);
                    Intent intent = new Intent(getActivity(), PluginActivity.class);
                    intent.putExtra("url", articleBasicVo.getOuterUrl());
                    intent.putExtra("title", "资讯详情");
                    intent.putExtra("is_micro_topic", true);
                    intent.putExtra("display_top_bar", false);
                    intent.putExtra("serviceid", "");
                    intent.putExtra("shared_url", articleBasicVo.getPubPath());
                    intent.putExtra("shared_content", articleBasicVo.getSummary());
                    intent.putExtra("shared_title", articleBasicVo.getName());
                    String imageURL = articleBasicVo.getImgUrl();
                    if (imageURL != null) {
                        // The image field can hold several comma-separated URLs; only the first is
                        // passed on as the share image.
                        intent.putExtra("shared_image", imageURL.split(",")[0]);
                    }
                    startActivity(intent);
                    Log.i("Voice", "To PluginActivity");
                }
            } else {

                // Internal article: pubPath is used as both the page URL and the share URL.
                String userId = "";
                UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
                if (userModel != null) {
                    userId = userModel.getmUserid();
                }
                String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
                StatisticProxy.getInstance().onEvent(getActivity(), "m0101", cityId, CommonUtil.getVersion(getActivity()), "clk_news", articleBasicVo.getName(), "", userId);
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
                if (imageURL != null) {
                    intent.putExtra("shared_image", imageURL.split(",")[0]);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Loads each cached section into the adapter independently, so a missing or corrupt entry
     * leaves that section as it is. The list is redrawn only if at least one section was restored.
     */
    private void initDataFromStorage() {
        boolean isNotifyList = false;
        // 使用缓存信息填充列表
        List<ArticleBasicVo> articleList = restoreVoiceInfoList(RECOMMEND_LIST_KEY);
        if (articleList != null) {
            voiceBaseListAdapter.setRecommendList(articleList);
            isNotifyList = true;
        }
        articleList = restoreVoiceInfoList(PLAIN_LIST_KEY);
        if (articleList != null) {
            voiceBaseListAdapter.setPlainList(articleList);
            isNotifyList = true;
        }
        if (isNotifyList) {
            voiceBaseListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a pull-down or the delayed startup refresh. Without an activity it only ends the
     * refresh animation; offline it ends the animation and falls back to the cache; online it
     * first checks for a city change, which can blank the recommend cache, then requests the first
     * page.
     */
    public void makeRefreshRequest() {
        if (getActivity() == null) {
            pullToRefreshListView.onRefreshComplete();
        } else {
            //先检测缓存中的城市id，进行比较。
            checkVoiceInfoCache();

            boolean networkStatus = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
            if (networkStatus) {
                updateTime = System.currentTimeMillis();
                makePlainArticleRquest(PLAIN_PAGE_SIZE, true);
            } else {
                pullToRefreshListView.onRefreshComplete();
                initDataFromStorage();
            }
        }
    }

    /**
     * Full reload with the loading screen: the list is hidden and both sections are cleared before
     * the first page is requested. Offline it only shows the no-network panel and leaves the list
     * untouched.
     */
    public void refreshRequest() {
        boolean networkStatus = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
        if (!networkStatus) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResUtil.getResofR(getActivity()).getDrawable("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
        } else {
            pullToRefreshListView.setVisibility(View.INVISIBLE);
            pageLoading.setVisibility(View.VISIBLE);
            if (mCircleView != null) {
                mCircleView.startRender();
            }
            if (voiceBaseListAdapter != null) {
                // Clearing both sections before the request means a failed response leaves an
                // empty list rather than stale items.
                voiceBaseListAdapter.setPlainList(null);
                voiceBaseListAdapter.setRecommendList(null);
                voiceBaseListAdapter.notifyDataSetChanged();
            }
            updateTime = System.currentTimeMillis();
            makePlainArticleRquest(PLAIN_PAGE_SIZE, true);
        }
    }
    
    /**
     * Posts a result to the UI handler, with the success flag in the data bundle and the article
     * list in msg.obj.
     */
    private void sendResultMessage(int what,boolean isSuccess, Object object){
    	 Message msg = handler.obtainMessage();
         msg.what = what;
         msg.obj = object;
         Bundle b = new Bundle();
         b.putBoolean("isSuccess", isSuccess);
         msg.setData(b);
         handler.sendMessage(msg);
    }
    
    private void sendResultMessage(int what,boolean isSuccess, Object object,String body){
   	 	 Message msg = handler.obtainMessage();
         msg.what = what;
         msg.obj = object;
         Bundle b = new Bundle();
         b.putBoolean("isSuccess", isSuccess);
         // The raw JSON body is attached only when it is non-empty; the handler caches it as the
         // plain list on a first-page response.
         if(body!=null&&!"".equals(body)){
        	 b.putString("body", body);
         }
         msg.setData(b);
         handler.sendMessage(msg);
   }

    /**
     * Requests one page of articles for this channel. A first page resets the offset to 0 and asks
     * for business types "0,1"; later pages ask for "0" and use the current offset. Every outcome,
     * including a bad status, a non-success head or a parse error, posts exactly one message so
     * the handler always ends the refresh animation.
     */
    private void makePlainArticleRquest(int pageSize, boolean isFirstPage) {
        String bussinessType = null;
        if (isFirstPage) {
            plainArticleIndex = 0;
            isPlainResponseOk = false;
            bussinessType = "0,1";
        } else {
            bussinessType = "0";
        }
        voiceInformationAgent.getVoiceInformationListNewApi(new BaseAgent.AgentCallback() {
            @Override
            public void onObjectReceived(int status, JSONObject jsonObj) {
            	// The message type is chosen when the response arrives, from the offset at that
            	// moment: an offset of 0 means a first page, so the list is replaced, and anything
            	// else is appended.
            	int MessageType = UPDATE_PLAIN_APPEND_MSG;
            	if(plainArticleIndex==0){
            		MessageType=UPDATE_PLAIN_MSG;
            	}
            	
                if (status != ServerAgentStatus.CODE_OK || jsonObj == null) {
                    sendResultMessage(MessageType, false, null);

                } else {
                    JSONObject obj = jsonObj.optJSONObject("head");
                    // A response counts as successful only when head.rtnCode equals "000000",
                    // compared ignoring case.
                    if (obj.optString("rtnCode").equalsIgnoreCase("000000")) {
                    	
                        JSONObject bodyJson = jsonObj.optJSONObject("body");
                        // The plain list is read from the "nomal" field, spelled this way, and the
                        // recommended list from "recommend".
                        String normal = bodyJson.optString("nomal");
                        String recommend = bodyJson.optString("recommend");
                        try {
                            List<ArticleBasicVo> recommendArticList = gson.fromJson(recommend
                                    , new TypeToken<List<ArticleBasicVo>>() {
                                    }.getType());
                            List<ArticleBasicVo> normalArticList = gson.fromJson(normal
                                    , new TypeToken<List<ArticleBasicVo>>() {
                                    }.getType());

                            // The recommended section is set on the adapter here and cached right
                            // away; an empty or missing recommend list keeps the previous section
                            // and cache.
                            if (recommendArticList != null && recommendArticList.size() > 0) {
                                recommentSize = recommendArticList.size();
                                voiceBaseListAdapter.setRecommendList(recommendArticList);
                                storeVoiceInfoList(RECOMMEND_LIST_KEY, recommend);
                            }
                            
                            // A non-empty plain list is sent with its raw JSON so it can be
                            // cached; an empty or null list is sent without a body.
                            if(normalArticList!=null){
                            	if(normalArticList.size()>0){
                            		sendResultMessage(MessageType, true, normalArticList,normal);
                            	}else{
                            		sendResultMessage(MessageType, true, normalArticList);
                            	}
                            }else{
                        		sendResultMessage(MessageType, true,null);
                        	}
                        } catch (Exception e) {
                            sendResultMessage(MessageType, false, null);
                            e.printStackTrace();
                        }
                    }else {
                		sendResultMessage(MessageType, false,null);
                	}
                }

            }
        }, mChannel.channelName, bussinessType, plainArticleIndex + "", pageSize + "", "3");
    }

    /**
     * Sets up the list: no dividers or fading edges, pull-down to refresh, pull-up for the next
     * page, and item clicks to open details. It finishes by creating the adapter.
     */
    private View initPullToRefreshListView() {
        ListView lv = pullToRefreshListView.getRefreshableView();
        lv.setDivider(null); //去掉分割线；
        lv.setFadingEdgeLength(0);//除去滑动边缘的渐变效果
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The refresh is run through the activity's UI thread because makeRefreshRequest
                // touches views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        makeRefreshRequest();

                    }
                });

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging is checked against the network first; offline it shows a toast and stops
                // the pull animation so the list does not stay stuck in loading.
                if (CommonUtil.isNetworkAvailable(getActivity())) {
                    makePlainArticleRquest(PLAIN_PAGE_SIZE, false);
                } else {
                    DialogUtil.toast(getActivity(), "网络不可用");
                    pullToRefreshListView.onRefreshComplete();
                }

            }
        });

        // 设置item的点击事件

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the list's own adapter and checked with instanceof, so
                // taps on rows that are not articles are ignored. The tapped item is kept for
                // onActivityResult request code 1.
                Object item = parent.getAdapter().getItem(position);
                if (item != null) {
                    if (item instanceof ArticleBasicVo) {
                        selectedItem = (ArticleBasicVo) item;
                        gotoArticleDetail(selectedItem);
                    }
                }

            }
        });
        setupPullToRefreshViewAdapter();
        return pullToRefreshListView;
    }

    private int screenWidth;

    /**
     * Creates a new, empty adapter each time, sized to the screen width taken in onCreateView; the
     * sections must be filled again afterwards.
     */
    void setupPullToRefreshViewAdapter() {
        voiceBaseListAdapter = new VoiceBaseListAdapter(getActivity(), this, screenWidth);
        pullToRefreshListView.setAdapter(voiceBaseListAdapter);
    }

    /**
     * Applies request results on the UI thread. Every message first ends the pull-to-refresh
     * animation, whether or not the request succeeded.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	
        	if(pullToRefreshListView!=null){
        		pullToRefreshListView.onRefreshComplete();
        	}
            switch (msg.what) {
            	// Appending: an empty successful page shows a "no more data" toast; otherwise the
            	// offset moves forward by the number of items received and they are added to the
            	// end of the list.
            	case UPDATE_PLAIN_APPEND_MSG:
            		if(msg.getData().getBoolean("isSuccess",false)){
            			if(msg.obj!=null){
            				List<ArticleBasicVo> plainArticleList = (List) msg.obj;
            				if(plainArticleList.size()==0){
            					DialogUtil.toast(getActivity(), "不好意思，没有更多数据了");
            				}else {
            					plainArticleIndex += plainArticleList.size();
            					voiceBaseListAdapter.appendPlainList(plainArticleList);
            					voiceBaseListAdapter.notifyDataSetChanged();
            				}
            			}
            		}
            		
            		break;
                // Replacing: on success the first page is cached, the plain section is replaced
                // (cleared when the page is empty) and plainSize records its size. A failure
                // leaves the list as it is.
                case UPDATE_PLAIN_MSG:
                	if(msg.getData().getBoolean("isSuccess",false)){
                    	if(msg.obj!=null){
                    		List<ArticleBasicVo> plainArticleList = (List) msg.obj;
                            // Only a page fetched from offset 0 is cached, so the cache always
                            // holds the first page and never later ones.
                            if(plainArticleIndex==0){
                                String body = msg.getData().getString("body");
                                storeVoiceInfoList(PLAIN_LIST_KEY, body);
                            }
                            
                            if(plainArticleList.size()>0){
                                plainArticleIndex += plainArticleList.size();
                                voiceBaseListAdapter.setPlainList(plainArticleList);
                                voiceBaseListAdapter.notifyDataSetChanged();
                            }else{
                            	voiceBaseListAdapter.setPlainList(null);
                            	voiceBaseListAdapter.notifyDataSetChanged();
                            }
                            // This size, together with recommentSize, decides whether checkNoData
                            // shows the empty-data panel.
                            plainSize = plainArticleList.size();
                    	}
                    	
                    }
                    // Set on every first-page message, including failures, so the loading screen
                    // is always removed and the empty-state check always runs once the first page
                    // has answered.
                    isPlainResponseOk =  true;
                    
                	if(isPlainResponseOk){
                		if(pageLoading!=null){
                			if(mCircleView!=null){
                				mCircleView.stopRender();
                			}
                        	pageLoading.setVisibility(View.INVISIBLE);
                        	pullToRefreshListView.setVisibility(View.VISIBLE);
                        }
                		checkNoData();
                	}
                    


                    break;
                 
                
            }
        }

    };

    /**
     * Rebuilds the adapter without touching the network; the callers are responsible for filling
     * it again.
     */
    public void refreshData() {
        setupPullToRefreshViewAdapter();
        Log.i("Voice", "refreshData called!");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views on first call only; later calls reuse flContent, detach it from its old
        // parent and create a new adapter. It then decides the startup state from the cache: with
        // no cached data it shows the loader when online or the no-network panel when offline. The
        // cache is loaded into the list in every case, and a refresh is posted three seconds
        // later.
        timerCanceled = true;
        if (LOOPING_TEST) {
            dataSource = new ArrayList<ArticleBasicVo>();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }
        mChannel = (ChannelItem) getArguments().getSerializable(ChannelItem.class.getSimpleName());
        Log.i("Voice", "VoiceInformation onCreate");
        // The channel must come from the fragment arguments under ChannelItem's simple class name;
        // it prefixes every cache key.
        if (flContent == null) {
            flContent = (LinearLayout) inflater.inflate(ResUtil.getResofR(getActivity()).getLayout("news_list_layout"), container, false);
            dm = new DisplayMetrics();
            Activity activities = getActivity();
            activities.getWindowManager().getDefaultDisplay().getMetrics(dm);

            pullToRefreshListView = (PullToRefreshListView) flContent.findViewById(ResUtil.getResofR(getActivity()).getId("pull_refresh_question_list"));
            pageLoading = (LinearLayout) flContent.findViewById(ResUtil.getResofR(getActivity()).getId("whole_page_loading"));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            mCircleView = new CircleView(getActivity(), ResUtil.getResofR(getActivity()).getDrawable(AppConfig.localrefresh));
            mCircleView.setLayoutParams(params);
            pageLoading.addView(mCircleView);
            no_more_data_panel = (LinearLayout) flContent.findViewById(ResUtil.getResofR(getActivity()).getId("no_more_data_panel"));
            no_more_data_img = (ImageView) flContent.findViewById(ResUtil.getResofR(getActivity()).getId("no_more_data_img"));
            no_more_data_tv = (TextView) flContent.findViewById(ResUtil.getResofR(getActivity()).getId("no_more_data_tv"));


            this.screenWidth = dm.widthPixels;
            initPullToRefreshListView();
        } else {
            // A view can have only one parent, so the retained layout must be removed from its
            // previous container before it is returned again.
            ViewGroup parent = (ViewGroup) flContent.getParent();
            if (parent != null) {
                parent.removeView(flContent);
            }
            refreshData();
        }
        //初始拿缓存数据判断是否有网络；有缓存没有网络，显示切面数据。有缓存有网络 中间请求。
        String recojson = getCacheList(RECOMMEND_LIST_KEY);
        String plainjson = getCacheList(PLAIN_LIST_KEY);
        boolean networkStatus = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();

        // Emptiness is tested on the raw cached strings, so a blanked recommend entry with no
        // plain entry counts as no cache.
        if (recojson.isEmpty() && plainjson.isEmpty()) {
            if (networkStatus) {
                no_more_data_panel.setVisibility(View.INVISIBLE);
                pageLoading.setVisibility(View.VISIBLE);
                if (mCircleView != null) {
                    mCircleView.startRender();
                }
            } else {
                no_more_data_panel.setVisibility(View.VISIBLE);
                no_more_data_img.setImageResource(ResUtil.getResofR(getActivity()).getDrawable("no_network_icon"));
                no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            }
        }

        // Cached lists are shown at once, whatever the network state, before the delayed request
        // replaces them.
        initDataFromStorage();

        // The empty-state panel acts as a retry button only when the network was available at
        // creation time.
        if (networkStatus) {
            no_more_data_panel.setOnClickListener(this);
            no_more_data_img.setOnClickListener(this);
            no_more_data_tv.setOnClickListener(this);
        }
        
        // Delayed by 3000 ms so the cached content is shown first; the refresh goes through the
        // same handler that later applies its results.
        handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				makeRefreshRequest();
			}
			
		}, 3000);

        return flContent;
    }

    /**
     * Always returns false, so this fragment never consumes a key event.
     */
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Retry from the empty-state panel. Offline it shows the no-network message and removes all
     * three click listeners, so further taps do nothing; online it shows the loader and starts a
     * refresh.
     */
    @Override
    public void onClick(View v) {
        boolean networkStatus = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
        if (!networkStatus) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResUtil.getResofR(getActivity()).getDrawable("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            no_more_data_panel.setOnClickListener(null);
            no_more_data_img.setOnClickListener(null);
            no_more_data_tv.setOnClickListener(null);
        } else {
        	// The loading view is looked up again if it has not been set yet.
        	if(pageLoading == null){
        		pageLoading = (LinearLayout) flContent.findViewById(ResUtil.getResofR(getActivity()).getId("whole_page_loading"));
        	}
        	
            pageLoading.setVisibility(View.VISIBLE);
            if (mCircleView != null) {
                mCircleView.startRender();
            }
            makeRefreshRequest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Voice", "VoiceInformation onResume");
        if (getActivity() != null) {
            // Re-enables opening a detail page; gotoArticleDetail turns this off after each
            // launch.
            allowToDetail = true;
            UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
            String userId = "";
            if (userModel != null) {
                userId = userModel.getmUserid();
            }

            String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");

            Long currentTimes = System.currentTimeMillis();

        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private boolean timerCanceled = true;


    /**
     * Shows the "no data" panel and hides the list only when both section sizes are 0, and makes
     * the panel non-clickable so it is not treated as a retry. Otherwise it hides the panel and
     * shows the list.
     */
    private void checkNoData() {
        if (recommentSize == 0 && plainSize == 0) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            pullToRefreshListView.setVisibility(View.INVISIBLE);
            no_more_data_img.setImageResource(ResUtil.getResofR(getActivity()).getDrawable("no_voice_data"));
            no_more_data_img.setClickable(false);
            no_more_data_panel.setClickable(false);
            no_more_data_tv.setText("别着急，小编正在努力码字");
        } else {
            no_more_data_panel.setVisibility(View.INVISIBLE);
            pullToRefreshListView.setVisibility(View.VISIBLE);
        }
    }

}
