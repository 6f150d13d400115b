/*
 * Shows a horizontal tab strip of channels above a ViewPager of fragments. onCreate reads the
 * title-bar flag and name, then init wires the views. requestChannels fills the static
 * mChannelList, either with one fixed "my voice" channel when there is no title bar or with the
 * customized channel list. initNav then adds one tab per channel, and initViewPager attaches the
 * fragments from VoiceFragmentFactory. Tab clicks, page changes and the result of the
 * channel-order screen keep the tab underline, the strip's scroll offset and mTabOldPosition in
 * step. Page views and tab selections are reported to StatisticProxy, and onDestroy drops the
 * static list and the fragment cache.
 */
package com.zalneno.smw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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
import com.zalneno.smw.ui.fragment.VoiceFragmentFactory;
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

public class VoiceListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in onCreate: the boolean decides whether the title bar shows and
     * which channel list is used, and a non-empty name replaces the default title.
     */
    public static final String HAVE_TITLE_BAR = "HAVE_TITLE_BAR";
    public static final String TITLE_BAR_NAME = "TITLE_BAR_NAME";

    /** 顶部条 */
    private ImageView rightImageButton = null;
    /** NavigationMenu */
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    private ViewPager mViewPager;

    /**
     * Static, so it outlives a single instance; tab index i and list index i always refer to the
     * same channel, and onDestroy sets it back to null.
     */
    public static List<ChannelItem> mChannelList;
    private Button mBtnBack;
    private Button mBtnOrder;
    private TextView mTopTitle;
    /**
     * Index of the tab whose underline is showing; it is used to hide that underline on the next
     * page change and to find the previously selected channel after reordering.
     */
    private int mTabOldPosition;
    /**
     * One fifth of the window width, so five tabs fill the screen; for example, a 1080 px window
     * gives 216 px per tab, and this also sets the scroll offsets.
     */
    private int mTabItemWidth;
    // 城市头条
    String titleName = "城市头条";
    private boolean haveTitlebar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResofR(this).getLayout("citynews_main"));
        haveTitlebar = getIntent().getBooleanExtra(HAVE_TITLE_BAR, false);
        // A missing or empty name keeps the default title.
        if (getIntent().getStringExtra(TITLE_BAR_NAME) != null && !getIntent().getStringExtra(TITLE_BAR_NAME).isEmpty()) {
            titleName = getIntent().getStringExtra(TITLE_BAR_NAME);
        }
        init();
    }

    private void init() {

        initImageLoader();
        // Computed before any tab is added, because onPageSelected and the reorder scroll both
        // rely on it.
        mTabItemWidth = CommonUtil.getWindowWidth(this) / 5;

        rightImageButton = (ImageView) findViewById(ResUtil.getResofR(this).getId("right_imageButton"));
        mTopTitle = (TextView) findViewById(ResUtil.getResofR(this).getId("top_title_tx"));
        mTopTitle.setText(titleName);

        mHorizontalScrollView = (HorizontalScrollView) findViewById(ResUtil.getResofR(this).getId("hsv_view"));
        mLinearLayout = (LinearLayout) findViewById(ResUtil.getResofR(this).getId("hsv_content"));
        mViewPager = (ViewPager) findViewById(ResUtil.getResofR(this).getId("pager"));

        mBtnBack = (Button) findViewById(ResUtil.getResofR(this).getId("btn_back"));
        mBtnOrder = (Button) findViewById(ResUtil.getResofR(this).getId("btn_order"));

        View titlebar = findViewById(ResUtil.getResofR(this).getId("top_title_bar_rl"));
        View lineView = findViewById(ResUtil.getResofR(this).getId("view1"));

        mBtnBack.setOnClickListener(this);
        mBtnOrder.setOnClickListener(this);
        if (haveTitlebar) {
            titlebar.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            titlebar.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        // Guarded because the layout may not contain this view.
        if (rightImageButton != null) {
            rightImageButton.setVisibility(View.INVISIBLE);
        }
        // Runs after every view lookup, because it builds tabs into mLinearLayout and attaches the
        // pager.
        requestChannels();

        setYouMengTongJiName(titleName);
    }

    private void requestChannels() {
        // Created once and reused across instances; clearing it before refilling stops channels
        // from a previous instance from being duplicated.
        if (mChannelList == null) {
            mChannelList = new ArrayList<ChannelItem>();
        }

        List<ChannelItem> items = ContentCustomizedFragment.getChannelList(this, true);
        mChannelList.clear();
        // 当没有标题时，默认显示我的声音
        if (!haveTitlebar) {
            // Without a title bar the list holds exactly one channel, whose name joins the saved
            // city code with "_myvoice"; for example, code "110" gives "110_myvoice".
            ChannelItem temp = new ChannelItem();
            temp.channelId = "12";
            temp.channelName = SpUtils.getStringToSp(this, "selected_city_code") + "_myvoice";
            temp.channelTitle = "我的声音";
            temp.order = "1";
            mChannelList.add(temp);
        } else {
            mChannelList.addAll(items);
        }
        initNav();

    }

    private void initNav() {
        for (int i = 0; i < mChannelList.size(); i++) {
            ChannelItem channel = mChannelList.get(i);
            // Only the first tab starts underlined, which matches mTabOldPosition's initial value
            // of 0.
            addTabView(channel, i == 0 ? true : false, i);
        }
        initViewPager();
    }

    private void initViewPager() {
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                VoiceFragmentFactory.getListFragments());
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(0);
    }

    /**
     * The tag stores the tab's position for onClick; the underline is made visible only for the
     * selected tab and is otherwise left as the layout defines it.
     */
    private void addTabView(ChannelItem channel, boolean isSelected, int position) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
                ResUtil.getResofR(this).getLayout("tab_main_item"), null);
        TextView view = (TextView) layout.findViewById(ResUtil.getResofR(this).getId("tabname"));
        view.setText(channel.channelTitle);
        View lineview = layout.findViewById(ResUtil.getResofR(this).getId("tab_line"));
        if (isSelected) {
            lineview.setVisibility(View.VISIBLE);
        }
        mLinearLayout.addView(layout, CommonUtil.getWindowWidth(this) / 5, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOnClickListener(this);
        layout.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getResofR(this).getId("btn_back")) {
            finish();
        } else if (v.getId() == ResUtil.getResofR(this).getId("tabroot")) {
            mViewPager.setCurrentItem((Integer) v.getTag());
        } else if (v.getId() == ResUtil.getResofR(this).getId("btn_order")) {
            showOrderPager();
        }
    }

    private void showOrderPager() {
        Intent intent = new Intent(this, ContentCustomizedActivty.class);
        intent.putExtra("__NEWS_", true);
        // Request code 100 is the one onActivityResult rebuilds the strip for.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is rebuilt unless the order screen returns RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 100:
                // 清空本地mLinearLayout栏目
                mLinearLayout.removeAllViews();
                // 获取选中的item位置
                ChannelItem oldChannelItem = null;
                if (mChannelList != null && mChannelList.size() > 0) {
                    // Saved before the list is cleared so the same channel can be found again by
                    // channelName after reordering; mTabOldPosition must still be a valid index
                    // here.
                    oldChannelItem = mChannelList.get(mTabOldPosition);
                }
                // 清除原栏目
                mChannelList.clear();
                // 获取最新栏目
                List<ChannelItem> items = ContentCustomizedFragment.getChannelList(this, true);
                mChannelList.addAll(items);
                // Falls back to the last tab when the old channel is gone; for example, if the old
                // channel moved from index 2 to index 4, newposition becomes 4 and that tab is
                // underlined.
                int newposition = mChannelList.size() - 1;
                for (int i = 0; i < mChannelList.size(); i++) {
                    ChannelItem channel = mChannelList.get(i);
                    boolean isSelectChannel = false;
                    if (oldChannelItem != null && oldChannelItem.channelName.equalsIgnoreCase(channel.channelName)) {
                        newposition = i;
                        isSelectChannel = true;
                    }
                    addTabView(channel, isSelectChannel, i);
                }

                PagerAdapter adapter = mViewPager.getAdapter();
                ((MyFragmentPagerAdapter) adapter).setFragments(VoiceFragmentFactory.getListFragments());
                mViewPager.setCurrentItem(newposition);

                // 将导航栏滚动到选中的栏目
                final int smoothposition = newposition;
                // Posted so the scroll runs after the current callback returns, once the newly
                // added tabs can be laid out.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolling to (position - 1) tab widths keeps one tab visible to the
                        // left; for example, position 3 at 216 px scrolls to 432, and position 0
                        // gives -216, which the scroll view clamps to 0.
                        mHorizontalScrollView.smoothScrollTo((smoothposition - 1) * mTabItemWidth, 0);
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
     * The fragment list can be replaced through setFragments when the channel order changes.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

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

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            return obj;
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
            notifyDataSetChanged();
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Uses the same offset rule as the reorder scroll, so the selected tab sits second
            // from the left.
            mHorizontalScrollView.smoothScrollTo((position - 1) * mTabItemWidth, 0);
            View tabline = mLinearLayout.getChildAt(position)
                    .findViewById(ResUtil.getResofR(VoiceListActivity.this).getId("tab_line"));
            if (tabline != null) {
                tabline.setVisibility(View.VISIBLE);
            }

            // The getChildAt result is null when the old index is beyond the current tab count,
            // and the same tab is not cleared when it is selected again.
            View view = mLinearLayout.getChildAt(mTabOldPosition);
            if (view != null && mTabOldPosition != position) {
                View tabline2 = view.findViewById(ResUtil.getResofR(VoiceListActivity.this).getId("tab_line"));
                if (tabline2 != null) {
                    tabline2.setVisibility(View.INVISIBLE);
                }
            }
            mTabOldPosition = position;

            String cityId = SpUtils.getStringToSp(VoiceListActivity.this, "selected_city_code");
            String userId = "";
            UserModel userModel = AccountsDbAdapter.getInstance(VoiceListActivity.this).getActiveAccount();
            if (userModel != null) {
                userId = userModel.getmUserid();
            }
            // Records the selected channel's title, the saved city and the active user id, which
            // is empty when no account is active.
            StatisticProxy.getInstance().onEvent(VoiceListActivity.this, "m0101", cityId,
                    CommonUtil.getVersion(VoiceListActivity.this), "clk_news_cata", mChannelList.get(position).channelTitle,
                    "", userId);
        }
    }

    /**
     * Sets up the global ImageLoader with low-priority threads, last-in-first-out loading so the
     * newest requests load first, and weakly held in-memory bitmaps with files cached in the app
     * cache directory.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .memoryCache(new WeakMemoryCache()).discCache(new UnlimitedDiscCache(getApplicationContext().getCacheDir()))
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static list and the factory cache makes the next instance rebuild both from
        // scratch.
        mChannelList = null;
        VoiceFragmentFactory.clearCache();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reported on both pause and resume, each time with the current time as the entry time.
        addUmsAgent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addUmsAgent();
    }

    /**
     * Sends one page-view event tagged with the city, the app version and the active user id,
     * which is empty when no one is signed in.
     */
    private void addUmsAgent() {
        String userId = "";
        UserModel userModel = AccountsDbAdapter.getInstance(this).getActiveAccount();
        if (userModel != null) {
            userId = userModel.getmUserid();
        }
        String cityId = SpUtils.getStringToSp(this, "selected_city_code");
        Long entryTime = System.currentTimeMillis();

        StatisticProxy.getInstance().onPageViews(this, "m0101", cityId, CommonUtil.getVersion(this), "", userId,
                "我的声音_资讯", VoiceListActivity.class.getSimpleName(), entryTime);
    }
}
