/*
 * Shows a two-page ViewPager, with the information page at index 0 and the question page at index
 * 1, and switches between them with a radio group. It also handles changing the city. onCreateView
 * inflates the root and resets the loaded flag, and findView binds the child views from that root.
 * setListener then wires the adapter and the click listeners, and it uses the views that findView
 * bound, so findView must run first. Each city control opens CityListFragment and gives it
 * voiceHandler. When that handler receives message code 28, it stops network work, clears cached
 * data for the old city, refreshes both pages and updates the city label. All view and layout ids
 * are looked up by name through ResUtil at runtime.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.serveragent.CTHttpClient;
import com.zalneno.smw.serveragent.CTHttpDownloader;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.adapter.MyVoicePagerAdapter;
import com.zalneno.smw.utils.CityListCache;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.ThreadsPool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

public class MyVoiceBackupFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The root inflated in onCreateView; findView searches it for every child view.
     */
    private View contentView = null;
    private ViewPager contentViewPager = null;
    private RadioGroup contentRadioGroup = null;
    private RadioButton contentInfomationRadio = null;
    private RadioButton contentQuestionRadio = null;
    /**
     * Created in setListener; onActivityResult asks it for the page currently shown.
     */
    private MyVoicePagerAdapter voicePagerAdapter = null;
    private ImageView rightImageButton = null;
    private View selectCityButton;
    private TextView citytextView;
    /**
     * Guards findView; onCreateView sets it back to false each time the view is inflated.
     */
    private boolean loaded;
    private ImageButton selectCityBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The layout is found by name; attachToRoot is false because the caller adds the returned
        // view to the container.
        contentView = inflater.inflate(ResUtil.getResofR(mContext).getLayout("fragment_voice_main"),container, false);
        loaded = false;
        return  contentView;
    }

    @Override
    protected void findView() {
        // All view binding is skipped while loaded is true.
        if(!loaded){
            contentViewPager = (ViewPager) contentView.findViewById(ResUtil.getResofR(mContext).getId("content_pager"));
            contentRadioGroup = (RadioGroup) contentView.findViewById(ResUtil.getResofR(mContext).getId("content_radio_group"));
            rightImageButton = (ImageView) contentView.findViewById(ResUtil.getResofR(mContext).getId("right_imageButton"));
            contentInfomationRadio = (RadioButton) contentView.findViewById(ResUtil.getResofR(mContext).getId("content_infomation_radio"));
            contentQuestionRadio = (RadioButton) contentView.findViewById(ResUtil.getResofR(mContext).getId("content_question_radio"));
            selectCityButton = contentView.findViewById(ResUtil.getResofR(mContext).getId("btn_update_city"));
            citytextView = (TextView)contentView.findViewById(ResUtil.getResofR(mContext).getId("city_textView"));
            // The label starts with the city name stored under the selected_city_name key.
            citytextView.setText(SpUtils.getStringToSp(getActivity(),"selected_city_name"));
            selectCityBtn = (ImageButton) contentView.findViewById(ResUtil.getResofR(mContext).getId("select_city_btn"));
            // For any city other than DEFAULT, the label and select_city_btn are hidden;
            // btn_update_city stays visible.
            if(AppConfig.CURRENT_CITY != AppConfig.CITYLIST.DEFAULT){
                citytextView.setVisibility(View.GONE);
                selectCityBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the visible page. super handles it only when the adapter returns null
        // for that index.
        int index = contentViewPager.getCurrentItem();
        Fragment fragment = voicePagerAdapter.getItem(index);
        if(fragment != null){
            fragment.onActivityResult(requestCode,resultCode,data);
        }else {
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * toCityListFragment passes this handler to CityListFragment. Only message code 28 is handled;
     * other codes do nothing. The handler is bound to the thread that constructs the fragment.
     */
    private Handler voiceHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 28:

                    // Image loading and pending or running network work are stopped before any
                    // cached data is deleted.
                    ImageLoader.getInstance().stop();
                    clearNetWorkTask();
                    //清除存储在SharedPreferences中的数据, 主要用于因切换城市导致的城市相关信息的变更.
                    SharedPreferences sp = getActivity().getSharedPreferences("VOICE_INFORMATION_SP_KEY", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.remove("VOICE_INFORMATION_CAROUSEL_KEY");
                    edit.remove("VOICE_INFORMATION_ECOMMEND_KEY");
                    edit.remove("VOICE_INFORMATION_PLAIN_KEY");
                    // commit writes the three removals to storage synchronously before the method
                    // goes on.
                    edit.commit();
                    // 清除数据
                    SpUtils.remove(getActivity(), "five_day_weather_datetime");
                    SpUtils.remove(getActivity(), "five_day_weather_data");
                    SpUtils.remove(getActivity(), "current_user_points");
                    // 重新获取积分
                    String accessTicket = SpUtils.getStringToSp(getActivity(), "current_access_ticket");
                    // Points are fetched again only when an access ticket is stored. The request
                    // uses the code of the newly selected city and passes a null callback.
                    if (!accessTicket.isEmpty()) {
                        String siteid = SpUtils.getStringToSp(getActivity(), "selected_city_code");
                        PointProxy.getInstance(getActivity()).getPointBySiteid(siteid, accessTicket, null);
                    }

                    // 首页相关
                    SpUtils.remove(getActivity(), "govern_carousel_list_key");
                    SpUtils.remove(getActivity(), "govern_service_list_key");
                    SpUtils.remove(getActivity(), "life_carousel_list_key");
                    SpUtils.remove(getActivity(), "life_service_list_key");
                    SpUtils.remove(getActivity(), "payment_carousel_list_key");
                    SpUtils.remove(getActivity(), "payment_service_list_key");
                    SpUtils.remove(getActivity(), "question_list_cache_data");
                    SpUtils.remove(getActivity(), "home_ad_pic_url");
                    SpUtils.remove(getActivity(),"last_head_datetime");
                    SpUtils.remove(getActivity(),"sp_channel_name_new");
                    SpUtils.remove(getActivity(), "govern_more_service_list_key");
                    SpUtils.remove(getActivity(), "life_more_service_list_key");
                    SpUtils.remove(getActivity(), "CURRENT_WEATHER");
                    SpUtils.remove(getActivity(), "CURRENT_WEATHER_ICON");
                    SpUtils.remove(getActivity(), "CURRENT_TEMPERATURE");
                    // 重新获取问答列表数据
                    MyVoicePagerAdapter voiceAdapter = (MyVoicePagerAdapter) contentViewPager.getAdapter();
                    if (voiceAdapter != null) {
                        Fragment questionList = voiceAdapter.getItem(1);
                        if(questionList != null){
                            ((QuestionListFragment)questionList).refreshList();
                        }
                        VoiceInformationFragment fragment = (VoiceInformationFragment) voiceAdapter.getItem(0);
                        if (fragment != null) {
                            fragment.refreshData();
                            // refreshData runs before refreshRequest on the information page.
                            fragment.refreshRequest();
                        }
                    }

                    // 重置城市
                    if(getActivity()!=null) {
                        citytextView.setText(SpUtils.getStringToSp(getActivity(), "selected_city_name"));
                        ((MainActivity) getActivity()).changeNewCity();
                    }
                    //更新城市列表缓存
                    String citycode = SpUtils.getStringToSp(mContext, "selected_city_code");
                    // Both caches are reloaded for the new city code, with null callbacks.
                    CityListCache.getCityList(citycode,null);
                    //更新问答列表缓存
                    CityListCache.getQuestionList(citycode, null);
                    break;
            }
        }
    };

    /**
     * 清除后台请求任务
     */
    private void clearNetWorkTask() {
        // The cancellation runs as a ThreadsPool local task. Tasks not yet scheduled are cancelled
        // first, then the downloader's requests and the HTTP client's requests are aborted.
        ThreadsPool.getInstanse().executeLocalTask(new Runnable() {
            @Override
            public void run() {
                //先清除任务池中任务
                ThreadsPool.getInstanse().cancelAllNotScheduledTasks();
                //中止断点下载
                CTHttpDownloader.getInstance().abortAllRequests();
                //中止网络请求
                CTHttpClient.getInstance().abortAllRequests();
            }
        });
    }

    @Override
    protected void setListener() {
        // The adapter is built on getFragmentManager(), not on the child fragment manager.
        voicePagerAdapter = new MyVoicePagerAdapter(getFragmentManager());
        try {
            // Any exception from setAdapter is printed and swallowed, which leaves the pager
            // without this adapter.
            contentViewPager.setAdapter(voicePagerAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
        contentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The ids are resolved by name at runtime, so they are compared in an if chain
                // rather than a switch on constants.
                if (checkedId == ResUtil.getResofR(mContext).getId("content_infomation_radio")) {
                    rightImageButton.setVisibility(View.INVISIBLE);
                    // The selected tab gets text colour #1EB6B7 and the other tab white. The right
                    // image button is shown only on the question page.
                    contentInfomationRadio.setTextColor(Color.parseColor("#1EB6B7"));
                    contentQuestionRadio.setTextColor(Color.WHITE);
                    contentViewPager.setCurrentItem(0);
                } else if (checkedId == ResUtil.getResofR(mContext).getId("content_question_radio")) {
                    rightImageButton.setVisibility(View.VISIBLE);
                    contentInfomationRadio.setTextColor(Color.WHITE);
                    contentQuestionRadio.setTextColor(Color.parseColor("#1EB6B7"));
                    contentViewPager.setCurrentItem(1);
                }
            }
        });
        // All four clickable views share onClick, which tells them apart by resolved id.
        rightImageButton.setOnClickListener(this);
        selectCityButton.setOnClickListener(this);
        citytextView.setOnClickListener(this);
        selectCityBtn.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // After detach, reflection sets the support Fragment's private mChildFragmentManager
            // to null. A missing field or denied access is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key code.
        return  false;
    }

    @Override
    public String getUmsAgentPageName() {
        // No page name is reported for this fragment.
        return null;
    }

    @Override
    public void onClick(View v) {
        // The right image button opens VoicePublicFragment; the other three ids all open the city
        // list.
        if(v.getId() == ResUtil.getResofR(mContext).getId("right_imageButton")){
            toVoicePublicView();
        }else if(v.getId() == ResUtil.getResofR(mContext).getId("btn_update_city")) {
            toCityListFragment();
        }else if(v.getId() == ResUtil.getResofR(mContext).getId("city_textView")){
            toCityListFragment();
        }else if(v.getId() == ResUtil.getResofR(mContext).getId("select_city_btn")){
            toCityListFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When VoicePublicFragment's instanceExit flag is set, the host activity's currentFragment
        // is pointed at that instance.
        if(VoicePublicFragment.instanceExit){
            ((BaseActivity)getActivity()).currentFragment = VoicePublicFragment.instance;
        }
    }

    /**
     * Replaces fragment_container and adds the change to the back stack, so Back returns here.
     * commitAllowingStateLoss does not throw if the activity state is already saved.
     */
    private void toVoicePublicView(){
        VoicePublicFragment vpf = VoicePublicFragment.getInstance();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("VoiceFragment");
        ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), vpf);
        ft.commitAllowingStateLoss();
    }

    private void toCityListFragment(){
        // A new CityListFragment is built on every call and given voiceHandler, through which the
        // city change arrives as message code 28.
        CityListFragment rf = new CityListFragment();
        rf.setHandler(voiceHandler);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("CityListFragment");
        ft.replace(ResUtil.getResofR(mContext).getId("fragment_container"), rf);
        ft.commitAllowingStateLoss();
    }

}
