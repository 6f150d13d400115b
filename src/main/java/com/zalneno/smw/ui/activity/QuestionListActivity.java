/*
 * Shows the question-and-answer screen: a horizontal strip of channel tabs above a ViewPager of
 * list fragments from QuestionFragmentFactory. The static mChannelList feeds the tabs and the
 * statistics on page change, while the pager's fragments come separately from the factory, so the
 * two must line up by position. Tab clicks move the pager, and page changes move the underline,
 * scroll the strip and report events. The order button opens ContentCustomizedActivty for a
 * result, after which tabs and fragments are rebuilt. The right image button leads to login or to
 * a publish fragment.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.fragment.ContentCustomizedFragment;
import com.zalneno.smw.ui.fragment.QuestionFragmentFactory;
import com.zalneno.smw.ui.fragment.VoicePublicFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答页面
 */
public class QuestionListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for the channel-ordering screen; onActivityResult rebuilds the tabs only for
     * this code.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Static, so it outlives the instance until onDestroy sets it back to null; requestChannels
     * recreates it lazily.
     */
    public static List<ChannelItem> mChannelList;

    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    private ViewPager mViewPager;
    private Button mBtnBack, mBtnOrder;
    /**
     * One fifth of the window width, e.g. 216 px on a 1080 px screen. Every tab is that wide, and
     * scroll offsets are multiples of it.
     */
    private int mTabItemWidth;
    private ImageView rightImageButton = null;
    private TextView mTopTitle;
    private boolean haveTitlebar = false;//true是有titlebar的

    /**
     * Position of the currently underlined tab. It is read to clear the old underline and to find
     * the selected channel again after reordering.
     */
    private int mTabOldPosition;

    String titleName = "问答互助";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResUtil.getResofR(QuestionListActivity.this).getLayout("citynews_main"));
        // Both extras are optional; an absent or empty TITLE_BAR_NAME keeps the default title.
        haveTitlebar = getIntent().getBooleanExtra("HAVE_TITLE_BAR", false);
        if (getIntent().getStringExtra("TITLE_BAR_NAME") != null && !getIntent().getStringExtra("TITLE_BAR_NAME").isEmpty()) {
            titleName = getIntent().getStringExtra("TITLE_BAR_NAME");
        }

        init();
    }

    private void init() {
        //init image loader
        initImageLoader();
        mTabItemWidth = CommonUtil.getWindowWidth(this) / 5;
        rightImageButton = (ImageView) findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("right_imageButton"));
        mTopTitle = (TextView) findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("top_title_tx"));
        mTopTitle.setText(titleName);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("hsv_view"));
        mLinearLayout = (LinearLayout) findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("hsv_content"));
        mViewPager = (ViewPager) findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("pager"));
        mBtnBack = (Button) findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("btn_back"));
        mBtnOrder = (Button) findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("btn_order"));
        View titlebar = findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("top_title_bar_rl"));
        View lineView = findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("view1"));
        mBtnBack.setOnClickListener(this);
        mBtnOrder.setOnClickListener(this);

        rightImageButton.setVisibility(View.VISIBLE);

        rightImageButton.setOnClickListener(this);
        // Without the title bar, requestChannels also builds a single fixed channel rather than
        // using the customized list.
        if (haveTitlebar) {
            titlebar.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            titlebar.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        if (rightImageButton != null) {
            rightImageButton.setVisibility(View.VISIBLE);
        }
        requestChannels();
        // The statistics page name is the title actually shown, which is either the extra or the
        // default.
        setYouMengTongJiName(""+mTopTitle.getText().toString());
    }

    private void requestChannels() {
        // Created once and then cleared in place, so the static reference stays the same across
        // calls.
        if (mChannelList == null) {
            mChannelList = new ArrayList<ChannelItem>();

        }

        List<ChannelItem> items = ContentCustomizedFragment.getChannelList(this, false);
        mChannelList.clear();
        // Without a title bar only one synthetic channel is shown, keyed by the currently selected
        // city code; the fetched list is used only in the title-bar case.
        if(!haveTitlebar){
            ChannelItem temp=new ChannelItem();
            temp.channelId="55555";
            temp.channelName = SpUtils.getStringToSp(this, "selected_city_code")+"_myvoice";
            temp.channelTitle="问答";
            temp.order="1";
            mChannelList.add(temp);
        }else{
            mChannelList.addAll(items);
        }
        // Tabs are built only after the list is filled, since initNav reads it by index.
        initNav();
    }

    private void initNav() {
        // add nav_tabview
        for (int i = 0; i < mChannelList.size(); i++) {
            ChannelItem channel = mChannelList.get(i);
            // Only the first tab starts with its underline visible, matching the pager's initial
            // item 0; the index becomes the tab's tag.
            addTabView(channel, i == 0, i);
        }

        initViewPager();
    }

    private void initViewPager() {

        // The fragments come from the factory, not from mChannelList. onPageSelected indexes the
        // channel list and the tab row by page position, so the factory must not return more
        // fragments than there are channels.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                QuestionFragmentFactory.getListFragments());
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(0);
    }

    private void addTabView(ChannelItem channel, boolean isSelected, int position) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(ResUtil.getResofR(QuestionListActivity.this).getLayout("tab_main_item"), null);
        TextView view = (TextView)layout.findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("tabname"));
        view.setText(channel.channelTitle);
        View lineview = layout.findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("tab_line"));
        if (isSelected) {
            lineview.setVisibility(View.VISIBLE);
        }

        // Tabs take a fixed fifth of the window width, so more than five channels make the strip
        // scroll.
        mLinearLayout.addView(layout, CommonUtil.getWindowWidth(this) / 5, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOnClickListener(this);
        // The tag carries the position that onClick later passes to the pager.
        layout.setTag(position);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getResofR(QuestionListActivity.this).getId("btn_back")) {
            finish();
        } else if (v.getId() == ResUtil.getResofR(QuestionListActivity.this).getId("tabroot")) {
            mViewPager.setCurrentItem((Integer) v.getTag());
        } else if (v.getId() == ResUtil.getResofR(QuestionListActivity.this).getId("btn_order")) {
            showOrderPager();
        }else if(v.getId() == ResUtil.getResofR(QuestionListActivity.this).getId("right_imageButton")){//发布问答
            publishQuestion();
        }
    }

    private void publishQuestion(){
        // An active account decides the route: with none, login opens; otherwise the publish form
        // opens in place.
        UserModel userModel = AccountsDbAdapter.getInstance(this).getActiveAccount();
        if (userModel == null) {
            toLoginPage();
        } else {
            toVoicePublicView();
        }
    }

    private void toLoginPage() {
        Intent i = new Intent(this, LoginActivity.class);
        this.startActivity(i);
    }
    private void toVoicePublicView() {
        // 再开一个问题发表页面
        VoicePublicFragment vpf = VoicePublicFragment.getInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Added to the back stack so back returns to the question list instead of leaving the
        // activity.
        ft.addToBackStack("VoiceFragment");//把新的fragment加入返回栈中
        // Replaces whatever is in fragment_container, which the citynews_main layout must provide.
        ft.replace(ResUtil.getResofR(QuestionListActivity.this).getId("fragment_container"), vpf);
        ft.commitAllowingStateLoss();
    }

    private void showOrderPager() {
        Intent intent2 = new Intent(this,
                ContentCustomizedActivty.class);
        intent2.putExtra("__NEWS_",false);
        // The result arrives in onActivityResult under REQUEST_CODE.
        startActivityForResult(intent2, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled ordering screen leaves the current tabs and pages untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    //rebuild tab
                    //clear first
                    mLinearLayout.removeAllViews();
                    //need select old channel
                    ChannelItem oldChannelItem = null;
                    // The selected channel is looked up before the list is cleared, so it can be
                    // matched by id afterwards.
                    if (mChannelList != null && mChannelList.size() > 0) {
                        oldChannelItem = mChannelList.get(mTabOldPosition);
                    }
                    // addtab
                    mChannelList.clear();
                    List<ChannelItem> items = ContentCustomizedFragment.getChannelList(this, false);
                    mChannelList.addAll(items);
                    // Defaults to the last tab when the old channel is gone; e.g. with five
                    // channels and the old one removed, tab 4 is selected.
                    int newposition = mChannelList.size()-1;
                    for (int i = 0; i < mChannelList.size(); i++) {
                        ChannelItem channel = mChannelList.get(i);
                        boolean isSelectChannel = false;
                        // Ids are compared case-insensitively. For example, an old channel moved
                        // from position 1 to 3 makes newposition 3 and underlines that tab.
                        if (oldChannelItem != null && oldChannelItem.channelId.equalsIgnoreCase(channel.channelId)) {
                            newposition = i;

                            isSelectChannel = true;
                        }
                        addTabView(channel, isSelectChannel,i);

                    }

                    //need rebuild viewpage
                    //get viewpager
                    PagerAdapter adapter = mViewPager.getAdapter();
                    ((MyFragmentPagerAdapter)adapter).setFragments(
                            QuestionFragmentFactory.getListFragments());
                    // setFragments has already swapped the list and notified the pager, and
                    // getItemPosition returning POSITION_NONE makes the pager treat every existing
                    // page as removed.
                    mViewPager.setCurrentItem(newposition);

                    final int smoothposition = newposition;
                    // Posted so the scroll runs after the current message, once the rebuilt tab
                    // row has been laid out. Scrolling at once could use the old content width.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            // Scrolls so the tab before the selection sits at the left edge. With
                            // 216 px tabs, position 3 scrolls to 432; position 0 asks for -216,
                            // which the scroll view clamps to 0.
                            mHorizontalScrollView.smoothScrollTo((smoothposition - 1)*mTabItemWidth, 0);
                        }
                    });

                    break;

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fragment-backed pager adapter whose list can be swapped at runtime through setFragments.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments; // 每个Fragment对应一个Page

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * notifyDataSetChange 时改变viewpager的内容
         */
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages
            // instead of keeping existing ones.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 得到缓存的fragment
            Fragment fragment = (Fragment) super.instantiateItem(container,
                    position);
            // FragmentPagerAdapter first reuses any fragment the FragmentManager already holds for
            // this position, and only otherwise calls getItem.
            return fragment;
        }

        // 更新fragment内容
        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
            notifyDataSetChanged();
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Same offset rule as after reordering: the tab before the selection stays visible at
            // the left edge.
            mHorizontalScrollView.smoothScrollTo((position - 1)*mTabItemWidth, 0);
            View tabline = mLinearLayout.getChildAt(position).findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("tab_line"));
            if (tabline != null) {
                tabline.setVisibility(View.VISIBLE);
            }
            View view = mLinearLayout.getChildAt(mTabOldPosition);
            // The old underline is hidden only when the selection really moved, so reselecting the
            // same tab keeps it underlined.
            if (view != null && mTabOldPosition != position) {
                View tabline2 = view.findViewById(ResUtil.getResofR(QuestionListActivity.this).getId("tab_line"));
                if (tabline2 != null) {
                    tabline2.setVisibility(View.INVISIBLE);
                }
            }
            // Recorded before logging so the next page change clears this tab's underline.
            mTabOldPosition = position;

            String cityId = SpUtils.getStringToSp(QuestionListActivity.this, "selected_city_code");
            // Stays empty when nobody is logged in, so the event is still sent without a user id.
            String userId = "";
            UserModel userModel = AccountsDbAdapter.getInstance(QuestionListActivity.this).getActiveAccount();
            if(userModel!=null){
                userId = userModel.getmUserid();
            }
            StatisticProxy.getInstance().onEvent(QuestionListActivity.this, "m0102", cityId,
                    CommonUtil.getVersion(QuestionListActivity.this), "clk_news_qu", mChannelList.get(position).channelTitle,
                    "", userId);

            // The page name joins the screen title and channel title with an underscore.
            setYouMengTongJiName(titleName+"_"+mChannelList.get(position).channelTitle);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * initImageLoader
     */
    private void initImageLoader() {
        // Initialises the global ImageLoader singleton with this activity's settings each time
        // init runs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .memoryCache(new WeakMemoryCache())
                .discCache(new UnlimitedDiscCache(getApplicationContext().getCacheDir()))
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static list and the factory cache before super.onDestroy means the next
        // instance starts with fresh channels and fragments.
        mChannelList = null;
        QuestionFragmentFactory.clearCache();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both onPause and onResume report a page view, each stamped with the current time, so the
        // two calls mark entry and exit.
        addUmsAgent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addUmsAgent();
    }
    private void addUmsAgent(){
        String userId = "";
        UserModel userModel = AccountsDbAdapter.getInstance(this).getActiveAccount();
        if(userModel!=null){
            userId = userModel.getmUserid();
        }
        String cityId = SpUtils.getStringToSp(this, "selected_city_code");
        // Wall-clock time in milliseconds, boxed as Long for the statistics call.
        Long entryTime = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(this, "m0102", cityId,
                CommonUtil.getVersion(this), "", userId,
                "我的声音_问答", "QuestionListActivity", entryTime);
    }
}
