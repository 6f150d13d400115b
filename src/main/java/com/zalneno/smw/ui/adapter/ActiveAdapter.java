/*
 * Pager adapter with one page per channel, where each page is a vertical list of either articles
 * (isNews) or question threads. A page's view is inflated on its first instantiateItem, which
 * starts a load: JSON stored for the channel and city is shown first, then a network request
 * replaces it and refreshes the stored copy. Every result goes through sendResultMessage, which
 * marks the page loaded, posts row updates to mHandler, toggles the parent's no-more panel for the
 * selected page and reports to the callback set by makeCurrentRequest. The handler rebuilds a page
 * by reusing its child rows, inflating missing ones and dropping extras.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.QuestionThreadModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.proxy.VoiceProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.VoiceInformationAgent;
import com.zalneno.smw.service.module.ActiveView;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveAdapter extends PagerAdapter {
    /**
     * Message codes for mHandler: rebuild article rows, rebuild question rows, and set the
     * parent's no-more panel.
     */
    private static final int UPDATE_NEWS_MSG = 1;
    private static final int UPDATE_QUESTION_MSG = 2;
    private static final int PARENT_VISIBILITY = 3;
    Context context;
    VoiceInformationAgent voiceInformationAgent;
    /**
     * pager views
     */
    View[] views;
    /**
     * 真实显示child数量
     */
    int[] child_counts;
    /**
     * 是否加载过数据
     */
    boolean[] loaded;
    /**
     * Pages map one-to-one to these items, and views, child_counts and loaded are sized from this
     * list in the constructor and indexed by page position.
     */
    List<ChannelItem> channelItems;
    ActiveView parent;
    DisplayImageOptions options;
    /**
     * Set by makeCurrentRequest and kept afterwards, so it also hears results of loads started
     * later by instantiateItem.
     */
    OnRequestCallback callback;
    /**
     * Chooses the load path, placeholder image, row layout and cache key prefix.
     */
    public boolean isNews;

    public ActiveAdapter(List<ChannelItem> channelItems, ActiveView parent, boolean isNews) {
        this.channelItems = channelItems;
        this.parent = parent;
        context = parent.getContext();
        this.isNews = isNews;
        this.voiceInformationAgent = new VoiceInformationAgent();
        this.views = new View[channelItems.size()];
        this.child_counts = new int[channelItems.size()];
        this.loaded = new boolean[channelItems.size()];

        int default_image_id;
        // News pages use a loading image and question pages a default head image, and the same
        // drawable serves for loading, an empty URI and failure.
        if(isNews){
            default_image_id = ResUtil.getResofR(context).getDrawable("com_loading_new_110");
        }else {
            default_image_id =  ResUtil.getResofR(context).getDrawable("icon_default_head");
        }
        // Images are cached in memory and on disk, respect EXIF orientation and fade in over 300
        // ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(default_image_id)
                .showImageForEmptyUri(default_image_id)
                .showImageOnFail(default_image_id)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    /**
     * Null or empty text becomes two spaces.
     */
    private static String filter(String str) {
        return TextUtils.isEmpty(str) ? "  " : str;
    }

    /**
     * Both branches log the same click event with the selected city and the active user's id
     * (empty when there is no account), then open PluginActivity. Outer items load getOuterUrl and
     * do nothing when it is null, while inner items load getPubPath. Share extras come from the
     * item.
     */
    private void serviceClicked(ArticleBasicVo vo) {
        if (vo.isOuter()) {     // outer service
            if (vo.getOuterUrl() != null) {
                String userId = "";
                UserModel userModel = AccountsDbAdapter.getInstance(context)
                        .getActiveAccount();
                if (userModel != null) {
                    userId = userModel.getmUserid();
                }
                String cityId = SpUtils.getStringToSp(
                        context, "selected_city_code");
                StatisticProxy.getInstance().onEvent(context,
                        "m0101", cityId,
                        CommonUtil.getVersion(context), "clk_ser",
                        vo.getName(), "", userId);
                Intent intent = new Intent(context,
                        PluginActivity.class);
                intent.putExtra("url", vo.getOuterUrl());
                intent.putExtra("title", "资讯详情");
                intent.putExtra("is_micro_topic", true);
                intent.putExtra("display_top_bar", false);
                intent.putExtra("serviceid", "");
                intent.putExtra("shared_url", vo.getPubPath());
                intent.putExtra("shared_content", vo.getSummary());
                intent.putExtra("shared_title", vo.getName());
                String imageURL = vo.getImgUrl();
                if(imageURL!=null)
                    intent.putExtra("shared_image", imageURL.split(",")[0]);
                context.startActivity(intent);
            }
        } else {    // inner service
            String userId = "";
            UserModel userModel = AccountsDbAdapter.getInstance(context)
                    .getActiveAccount();
            if (userModel != null) {
                userId = userModel.getmUserid();
            }
            String cityId = SpUtils.getStringToSp(
                    context, "selected_city_code");

            StatisticProxy.getInstance().onEvent(context,
                    "m0101", cityId,
                    CommonUtil.getVersion(context), "clk_ser",
                    vo.getName(), "", userId);
            Intent intent = new Intent(context,
                    PluginActivity.class);
            intent.putExtra("url", vo.getPubPath());
            intent.putExtra("title", "资讯详情");
            intent.putExtra("is_micro_topic", true);
            intent.putExtra("display_top_bar", false);
            intent.putExtra("serviceid", "");
            intent.putExtra("shared_url", vo.getPubPath());
            intent.putExtra("shared_content", vo.getSummary());
            intent.putExtra("shared_title", vo.getName());
            String imageURL = vo.getImgUrl();
            if(imageURL!=null)
                intent.putExtra("shared_image", imageURL.split(",")[0]);
            context.startActivity(intent);
        }
    }



    /**
     * One page per channel item.
     */
    @Override
    public int getCount() {
        return channelItems.size();
    }

    public ChannelItem getItem(int position) {
        return channelItems.get(position);
    }


    /**
     * instantiateItem returns the page view itself, so identity comparison matches it.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Only detaches the view, which stays in views so that a later instantiateItem re-adds it
     * without a new request.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = views[position];
        if (view != null) {
            container.removeView(view);
        }
    }

    /**
     * Number of rows last drawn on the page, zero until its first successful result.
     */
    public int getChildCount(int position) {
        return child_counts[position];
    }

    /**
     * Becomes true after the page's first result, whether it succeeded or failed.
     */
    public boolean isLoaded(int position) {
        return loaded[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A load starts only when the view is first created. Rows arrive later through mHandler,
        // so the still-empty view can be added right away.
        if (views[position] == null) {
            views[position] = View.inflate(context, ResUtil.getResofR(context).getLayout("active_adapter_view"), null);
            if (isNews) {
                makeMorePlainArticleRquest(position);
            } else {
                queryTreasureList(position);
            }
        }
        container.addView(views[position]);
        return views[position];
    }

    /**
     * With no channels the callback is told true at once and is not stored. Otherwise it is stored
     * and the page is reloaded, and the outcome arrives through sendResultMessage.
     */
    public void makeCurrentRequest(int position, OnRequestCallback callback) {
        if (getCount() == 0) {
            if (callback != null)
                callback.onRequest(true);
        } else {
            this.callback = callback;
            if (isNews) {
                makeMorePlainArticleRquest(position);
            } else {
                queryTreasureList(position);
            }
        }
    }

    /**
     * 先显示本地缓存，再请求资讯列表
     */
    private void makeMorePlainArticleRquest(final int position) {

        // With no channels a failure is reported and no request is made.
        if (channelItems.isEmpty())
            sendResultMessage(UPDATE_NEWS_MSG, false, null, position);
        else {
            ChannelItem mChannel = channelItems.get(position);
            String cityId = SpUtils.getStringToSp(context, "selected_city_code");
            final String channelName = mChannel.channelName;
            // The key combines the mode, the channel name and the city code; see getCacheKey.
            final String cacheKey = getCacheKey(channelName, cityId);

            String body = SpUtils.getStringToSp(context, cacheKey);
            // A stored list is shown at once, so the page has rows before the network answers.
            // This also sets loaded, so a later network failure will not raise the no-more panel.
            if(body.length()>0){
                Gson gson = new Gson();
                List<ArticleBasicVo> articList = gson.fromJson(body, new TypeToken<List<ArticleBasicVo>>() {}.getType());
                this.sendResultMessage(UPDATE_NEWS_MSG, true, articList, position);
            }

            // The parent's item count is sent as a string with "0" for the two arguments before
            // it.
            String itemCount = Integer.toString(parent.getItemCount());
            voiceInformationAgent.getVoiceInformationListByChannelName(new BaseAgent.AgentCallback() {
                @Override
                public void onObjectReceived(int retCode, JSONObject jobj) {
                    // Any code other than CODE_OK, or a missing object, counts as failure.
                    if (retCode != ServerAgentStatus.CODE_OK || jobj == null) {
                        sendResultMessage(UPDATE_NEWS_MSG, false, null, position);
                    } else {
                        String head = jobj.optJSONObject("head").optString("rtnCode");
                        // Only a head rtnCode of "000000" is read as success, and the body is then
                        // parsed as a JSON array of articles.
                        if (head.equals("000000")) {
                            String body = jobj.optString("body");
                            try{
                                Gson gson = new Gson();
                                List<ArticleBasicVo> articList = gson.fromJson(body, new TypeToken<List<ArticleBasicVo>>() {}.getType());
                                // Only a non-empty list overwrites the stored copy, so an empty
                                // answer keeps the last good cache but still reports failure.
                                if (articList != null && articList.size()>0) {
                                    SpUtils.putValueToSp(context, cacheKey, body);
                                    sendResultMessage(UPDATE_NEWS_MSG, true, articList, position);
                                } else {
                                    sendResultMessage(UPDATE_NEWS_MSG, false, null, position);
                                }
                            }catch (Exception e){
                                sendResultMessage(UPDATE_NEWS_MSG, false, null, position);
                                e.printStackTrace();
                            }
                        } else {
                            sendResultMessage(UPDATE_NEWS_MSG, false, null, position);
                        }
                    }
                }
            }, channelName, "0", "0", itemCount, null);
        }
    }

    /**
     * Success posts a row update with the page index in arg1 and the list in obj. For the selected
     * page, success also posts PARENT_VISIBILITY with a null obj, which hides the panel. A failure
     * before any earlier result posts it with a non-null obj, which shows the panel. For example,
     * if page 2 is selected and its first load fails, loaded[2] is false and the panel shows,
     * while a later failure on page 2 leaves the panel unchanged.
     */
    private void sendResultMessage(int msg, boolean sucess, Object obj,int postion) {
        int selected = parent.getViewPager().getCurrentItem();
        if(sucess) {
            mHandler.obtainMessage(msg, postion, 0, obj).sendToTarget();
            if(selected == postion) {
                mHandler.obtainMessage(PARENT_VISIBILITY, null).sendToTarget();
            }
        } else {
            if(!loaded[postion] && selected == postion) {
                mHandler.obtainMessage(PARENT_VISIBILITY, 1).sendToTarget();
            }
        }
        // Set after the checks above, so the first-failure test sees the state before this result.
        loaded[postion] = true;
        if(callback != null) callback.onRequest(sucess);
    }

    /**
     * 获取话题信息
     */
    private void queryTreasureList(final int position) {
        // With no channels a failure is reported and no request is made.
        if (channelItems.isEmpty())
            sendResultMessage(UPDATE_QUESTION_MSG, false, null, position);
        else {
            ChannelItem mChannel = channelItems.get(position);
            String cityId = SpUtils.getStringToSp(context, "selected_city_code");
            // Question mode uses channelId rather than channelName, for both the request and the
            // cache key.
            final String channelName = mChannel.channelId;
            final String itemCount = Integer.toString(parent.getItemCount());
            // The channel with id "999999" loads the user's own question list through
            // QuestionProxy, page "1", without reading or writing the cache.
            if (channelName.equals("999999")) {
                QuestionProxy
                        .getInstance(context)
                        .getMyQuestionList(
                                "1",
                                itemCount,
                                new QuestionProxy.QuestionListCallback() {

                                    @Override
                                    public void onSuccess(int PageNo, int RecordsNo,
                                                          List<QuestionThreadModel> questionlist) {
                                        // Both null and empty lists are reported as failure.
                                        if (questionlist != null)
                                        sendResultMessage(UPDATE_QUESTION_MSG, questionlist.size()>0, questionlist,position);
                                        else
                                        sendResultMessage(UPDATE_QUESTION_MSG, false, null,position);
                                    }

                                    @Override
                                    public void onFailed(int retCode) {
                                        sendResultMessage(UPDATE_QUESTION_MSG, false, null,position);
                                    }

                                });
            } else {

                final String cacheKey = getCacheKey(channelName, cityId);
                String body = SpUtils.getStringToSp(context, cacheKey);
                // The stored raw response is parsed and shown first. A JSON error leaves
                // questionlist null and reports failure, while an empty resultList counts as
                // success with zero rows.
                if(body.length()>0){
                    List<QuestionThreadModel> questionlist = null;
                    try {
                        questionlist = parseQuestionList(new JSONObject(body));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.sendResultMessage(UPDATE_QUESTION_MSG, questionlist!=null, questionlist, position);
                }

                VoiceProxy
                        .getInstance(context)
                        .getQuestionInfoList(
                                "1",
                                itemCount,
                                cityId,
                                channelName,
                                new BaseProxy.DefaultRequestCallback() {

                                    @Override
                                    public void onSuccess(String responsObj) {

                                        JSONObject questionjson = null;
                                        try {
                                            questionjson = new JSONObject(
                                                    responsObj);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The raw response is stored before parsing. If it is not
                                        // valid JSON, questionjson stays null, parseQuestionList
                                        // returns null and the result is a failure.
                                        SpUtils.putValueToSp(context, cacheKey, responsObj);
                                        List<QuestionThreadModel> questionlist = parseQuestionList(questionjson);
                                        // Unlike the article path, an empty list counts as success
                                        // and clears the page's rows.
                                        sendResultMessage(UPDATE_QUESTION_MSG, questionlist!=null, questionlist, position);
                                    }

                                    @Override
                                    public void onFail(String retCode,
                                                       String retMsg) {
                                        sendResultMessage(UPDATE_QUESTION_MSG, false, null, position);
                                    }
                                });
            }
        }
    }

    /**
     * 解析问题数据
     */
    protected ArrayList<QuestionThreadModel> parseQuestionList(JSONObject questionjson) {

        // Returns null when the object or its resultList array is missing, and an empty list when
        // the array has no entries. Entries that are not objects are skipped.
        ArrayList<QuestionThreadModel> questionlist = null;
        if (questionjson != null) {
            JSONArray questionArray = questionjson.optJSONArray("resultList");
            if (questionArray != null) {
                // 循环解析列表数据
                questionlist = new ArrayList<QuestionThreadModel>();
                for (int i = 0; i < questionArray.length(); i++) {
                    JSONObject subObject = questionArray.optJSONObject(i);
                    if (subObject != null) {
                        QuestionThreadModel model = new QuestionThreadModel();
                        model.setEventId(subObject.optString("event_id"));
                        model.setCommentNum(subObject.optString("comment_num"));
                        model.setUserId(subObject.optString("user_id"));
                        model.setUserName(subObject.optString("user_name"));
                        model.setUserPhoto(subObject
                                .optString("user_photo"));
                        model.setContent(subObject.optString("content"));
                        model.setCreateTime(subObject
                                .optString("create_time"));
                        model.setImageUrl(subObject
                                .optString("image_url"));
                        model.setStatus(subObject.optInt("status"));
                        model.setAddress(subObject.optString("address"));
                        model.setIsNetReply(subObject.optInt("is_netReply"));
                        model.setIsTop(subObject.optInt("is_top"));
                        JSONArray commentarray = subObject
                                .optJSONArray("comment");
                        // Only the first element of comment fills the answer fields, and the
                        // replier name is taken from its user_name.
                        if (commentarray != null) {
                            JSONObject commentobj = commentarray
                                    .optJSONObject(0);
                            if (commentobj != null) {
                                String answerName = commentobj
                                        .optString("replier_name");
                                if (answerName != null) {
                                    model.setCommentUserType(commentobj
                                            .optInt("user_type"));
                                    model.setReplierName(commentobj
                                            .optString("user_name"));
                                    model.setAnswerContent(commentobj
                                            .optString("answer_content"));
                                    model.setIsAccept(commentobj
                                            .optInt("is_accept"));
                                    model.setmAnswerUserId(commentobj
                                            .optString("user_id"));
                                }
                            }
                        }
                        questionlist.add(model);
                    }
                }
            }

        }
        return questionlist;
    }


    /**
     * The no-argument constructor binds to the looper of the thread that built the adapter, so
     * rows are rebuilt there whatever thread the request callbacks use.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_NEWS_MSG:
                     // A result whose position is no longer below getCount is dropped.
                     if (msg.arg1 < getCount()) {
                         ResUtil res = ResUtil.getResofR(context);
                         final List<ArticleBasicVo> articList = (List<ArticleBasicVo>) msg.obj;
                         // The page root from active_adapter_view is cast to LinearLayout, and it
                         // stays null until instantiateItem creates it.
                         LinearLayout container = (LinearLayout) views[msg.arg1];
                         if(null != container) {
                             child_counts[msg.arg1] = articList.size();

                             final int adapter_item = ResUtil.getResofR(context).getLayout("active_adapter_item1");
                             for (int i = 0; i < articList.size(); i++) {
                                 final ArticleBasicVo vo = articList.get(i);
                                 View view;
                                 // Row i reuses the existing child at index i and inflates a new
                                 // row only when the page has fewer children. For example, with 5
                                 // children and 3 articles, children 0 to 2 are reused and the
                                 // removal after the loop drops 2 views starting at index 3.
                                 if (container.getChildCount() > i) {
                                     view = container.getChildAt(i);
                                 } else {
                                     view = View.inflate(context, adapter_item, null);
                                 }

                                 final TextView title = (TextView) view.findViewById(res.getId("tv_title"));
                                 final TextView summer = (TextView) view.findViewById(res.getId("tv_summer"));
                                 final ImageView image = (ImageView) view.findViewById(res.getId("iv_image"));
                                 // The third row, at index 2, hides its id_border view.
                                 if (i == 2)
                                     view.findViewById(res.getId("id_border")).setVisibility(View.GONE);
                                 // Right padding of 10 dp, given to the title when no image is
                                 // shown.
                                 final int padding = CommonUtil.dip2px(context, 10f);
                                 title.setText(vo.getName());
                                 summer.setText(vo.getSummary());
                                 // Only the first comma-separated URL is displayed. When the load
                                 // fails or there is no URL, the image is hidden and the title
                                 // gets the right padding; a completed load shows the image and
                                 // clears the padding.
                                 if (vo.getImgUrl() != null) {   //解析图片
                                     String[] imageUrls = vo.getImgUrl().split(",");
                                     String url = imageUrls[0];
                                     ImageLoader.getInstance().displayImage(url, image, options, new SimpleImageLoadingListener(){
                                         @Override
                                         public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                             image.setVisibility(View.GONE);
                                             title.setPadding(0,0,padding,0);
                                         }

                                         @Override
                                         public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                             image.setVisibility(View.VISIBLE);
                                             title.setPadding(0,0,0,0);
                                         }
                                     });
                                 }else {
                                     image.setVisibility(View.GONE);
                                     title.setPadding(0,0,padding,0);
                                 }

                                 // Only newly inflated rows have no parent, so reused rows are not
                                 // added twice.
                                 if (view.getParent() == null)
                                     container.addView(view);
                                 // The listener is set again on every refresh, so a reused row
                                 // opens its current item.
                                 view.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         serviceClicked(vo);
                                     }
                                 });
                             }
                             if (container.getChildCount() > articList.size())
                                 container.removeViews(articList.size(), container.getChildCount() - articList.size());
                         }
                     }

                    break;
                case UPDATE_QUESTION_MSG:
                    if (msg.arg1 < getCount()) {
                        ResUtil res = ResUtil.getResofR(context);
                        final List<QuestionThreadModel> questionlist = (List<QuestionThreadModel>) msg.obj;
                        LinearLayout container = (LinearLayout) views[msg.arg1];
                        // Unlike the article case, the container is used without a null check.
                        child_counts[msg.arg1] = questionlist.size();
                        final int adapter_item = ResUtil.getResofR(context).getLayout("active_adapter_item2");
                        for (int i = 0; i < questionlist.size(); i++) {
                            final QuestionThreadModel vo = questionlist.get(i);
                            View view;
                            if (container.getChildCount() > i) {
                                view = container.getChildAt(i);
                            } else {
                                view = View.inflate(context, adapter_item, null);
                            }

                            final TextView title = (TextView) view.findViewById(res.getId("tv_title"));
                            final TextView summer = (TextView) view.findViewById(res.getId("tv_summer"));
                            final TextView state = (TextView) view.findViewById(res.getId("tv_state"));
                            final ImageView header = (ImageView) view.findViewById(res.getId("tv_header"));
                            // state is made visible first, because a reused row may have been
                            // hidden by the default branch on an earlier refresh.
                            state.setVisibility(View.VISIBLE);
                            int drawable;
                            // Status 0 shows ic_status_unapplied and 8 shows ic_status_resolved.
                            // Any other status shows ic_status_answered when answer content is
                            // present, and otherwise leaves the label invisible.
                            switch (vo.getStatus()){
                                case 0:
                                    drawable = res.getDrawable("ic_status_unapplied");
                                    state.setCompoundDrawablesWithIntrinsicBounds(drawable,0,0,0);
                                    break;
                                case 8:
                                    drawable = res.getDrawable("ic_status_resolved");
                                    state.setCompoundDrawablesWithIntrinsicBounds(drawable,0,0,0);
                                    break;
                                default:
                                    if(vo.getAnswerContent()!=null){
                                        drawable = res.getDrawable("ic_status_answered");
                                        state.setCompoundDrawablesWithIntrinsicBounds(drawable,0,0,0);
                                    }else {
                                        state.setVisibility(View.INVISIBLE);
                                    }
                            }
                            title.setText(vo.getUserName());
                            // filter keeps the summary from being null or empty.
                            summer.setText(filter(vo.getContent()));
                            // The avatar URL joins the server's avatar base, the user id, ".jpg"
                            // and the tag from MyHomePageFragment. No load is started for an empty
                            // user id.
                            if(!vo.getUserId().isEmpty()){
                                ImageLoader.getInstance().displayImage(ServerConfig.getAvatarUrl()+vo.getUserId()+".jpg" + MyHomePageFragment.getTag(context), header, options, null);
                            }

                            if (view.getParent() == null)
                                container.addView(view);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The detail screen receives the event id, source 0 and the
                                    // status.
                                    Intent intent= new Intent(context,VoiceDetailActivity.class);
                                    intent.putExtra("event_id", vo.getEventId());
                                    intent.putExtra("source", 0);
                                    intent.putExtra("status", vo.getStatus());

                                    context.startActivity(intent);
                                }
                            });
                        }
                        // Surplus rows left from a longer earlier list are removed.
                        if (container.getChildCount() > questionlist.size())
                            container.removeViews(questionlist.size(), container.getChildCount() - questionlist.size());
                    }
                    break;
                case PARENT_VISIBILITY:
                    // Any non-null obj shows the panel and a null obj hides it.
                    parent.setNomorePanelVisible(msg.obj!= null);
                    break;
            }
        }
    };

    /**
     * The key is the mode prefix, the channel, an underscore and the city code. For example, news
     * channel "abc" in city "100" gives "_NEWS_CACHE_abc_100", so articles and questions for the
     * same channel and city never share a key.
     */
    private String getCacheKey(String channelItem,String cityCode){
        StringBuilder sb = new StringBuilder();
        sb.append(isNews ? "_NEWS_CACHE_":"_QUES_CACHE_");
        sb.append(channelItem);
        sb.append("_");
        sb.append(cityCode);
        return sb.toString();
    }

    /**
     * Once registered, it receives true or false after each result of any page.
     */
    public interface OnRequestCallback {
        public void onRequest(boolean sucess);
    }

}
