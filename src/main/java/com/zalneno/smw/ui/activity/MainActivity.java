package com.zalneno.smw.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.model.NotificationModel;
import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.service.module.TabView;
import com.zalneno.smw.service.module.UserModelHolder;
import com.zalneno.smw.ui.fragment.MyGovernmentFragment;
import com.zalneno.smw.ui.fragment.MyLifeFragment;
import com.zalneno.smw.ui.fragment.MyPaymentFragment;
import com.zalneno.smw.ui.fragment.MyVoiceFragment;
import com.zalneno.smw.ui.fragment.MyselfFragment;
import com.zalneno.smw.ui.fragment.PushListFragment;
import com.zalneno.smw.utils.NotificationUtil;
import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 主界面：底部五个tab（首页、政府办事、生活服务、账单支付、我）
 */
public class MainActivity extends BaseActivity {

    private static final int TAB_COUNT = 5;
    private static final int TAB_ME = TabView.Category.ME.ordinal();
    private static final String TAB_TAG = "main_tab_";

    /** 当前显示的tab页；tab页中的模块创建时以它为所属页面 */
    public AbsServiceFragment activeFragment;

    private final AbsServiceFragment[] tabFragments = new AbsServiceFragment[TAB_COUNT];
    private final TabView[] tabViews = new TabView[TAB_COUNT];
    private final Bitmap[] selectedBitmaps = new Bitmap[TAB_COUNT];
    private final Bitmap[] unselectedBitmaps = new Bitmap[TAB_COUNT];
    private final int[] selectedBG = new int[TAB_COUNT];
    private final int[] unselectedBG = new int[TAB_COUNT];
    private ChannelInformation[] channels;
    private int currentPage;
    private int contentId;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ChannelManager.CHANNEL_REFRESH_DONE) {
                setChannels(ChannelManager.getInstance().getData());
            }
        }
    };

    /** 收到推送后刷新"我"的未读提示 */
    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setSelfNotice(AccountsDbAdapter.getInstance(context).getThreadUnreadCount());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil res = ResUtil.getResofR(this);
        setContentView(res.getLayout("main"));
        contentId = res.getId("main_content");
        for (int i = 0; i < TAB_COUNT; i++) {
            selectedBG[i] = res.getDrawable("tab_" + (i + 1) + "_selected");
            unselectedBG[i] = res.getDrawable("tab_" + (i + 1) + "_normal");
        }

        FragmentManager fm = getSupportFragmentManager();
        LinearLayout tabBar = (LinearLayout) findViewById(res.getId("main_tab_bar"));
        for (int i = 0; i < TAB_COUNT; i++) {
            tabFragments[i] = (AbsServiceFragment) fm.findFragmentByTag(TAB_TAG + i);
            if (tabFragments[i] == null) {
                tabFragments[i] = createTabFragment(i);
            }
            tabViews[i] = new TabView(this);
            tabBar.addView(tabViews[i].getRoot(), new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabViews[i].setCategoty(TabView.Category.values()[i]);
        }
        toTabView(0);

        ChannelManager.getInstance().refreshData(this, handler);
        IntentFilter filter = new IntentFilter("update_unread_count");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(unreadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(unreadReceiver, filter);
        }
        setSelfNotice(AccountsDbAdapter.getInstance(this).getThreadUnreadCount());
        openNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openNotification(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(unreadReceiver);
        super.onDestroy();
    }

    private AbsServiceFragment createTabFragment(int index) {
        switch (TabView.Category.values()[index]) {
        case VOICE:
            return new MyVoiceFragment();
        case GOVERMENT:
            return new MyGovernmentFragment();
        case LIFE:
            return new MyLifeFragment();
        case PAYMENT:
            return new MyPaymentFragment();
        default:
            return new MyselfFragment();
        }
    }

    /** 点击通知栏消息：打开"我"中的消息列表 */
    private void openNotification(Intent intent) {
        NotificationModel msg = (NotificationModel) intent.getSerializableExtra(NotificationUtil.MSG_DATA);
        if (msg == null) {
            return;
        }
        intent.removeExtra(NotificationUtil.MSG_DATA);
        toTabView(TAB_ME);
        if (UserModelHolder.getInstance().getUserModel() != null) {
            PushListFragment pushList = new PushListFragment(tabFragments[TAB_ME]);
            pushList.setTitleName("我的消息");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack("PushListFragment");
            ft.replace(ResUtil.getResofR(this).getId("fragment_container"), pushList);
            ft.commitAllowingStateLoss();
        }
    }

    /** 切换到第index个tab */
    public void toTabView(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_COUNT; i++) {
            if (i != index && tabFragments[i].isAdded()) {
                ft.hide(tabFragments[i]);
            }
        }
        currentPage = index;
        activeFragment = tabFragments[index];
        if (activeFragment.isAdded()) {
            ft.show(activeFragment);
        } else {
            ft.add(contentId, activeFragment, TAB_TAG + index);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        refreshTabs();
    }

    /** 按当前选中的tab和频道信息刷新所有tab按钮 */
    private void refreshTabs() {
        for (TabView tab : tabViews) {
            tab.setCategoty(tab.getCategoty());
            tab.updateImage();
        }
    }

    private void setChannels(ChannelInformation[] data) {
        channels = data != null && data.length >= TAB_COUNT ? data : null;
        if (channels != null) {
            for (int i = 0; i < TAB_COUNT; i++) {
                tabFragments[i].update(channels[i]);
                selectedBitmaps[i] = null;
                unselectedBitmaps[i] = null;
                loadTabImage(channels[i].image2, selectedBitmaps, i);
                loadTabImage(channels[i].image1, unselectedBitmaps, i);
            }
        }
        refreshTabs();
    }

    /** 下载服务器配置的tab图标 */
    private void loadTabImage(String url, final Bitmap[] bitmaps, final int index) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                bitmaps[index] = loadedImage;
                tabViews[index].updateImage();
            }
        });
    }

    /**
     * 切换城市后：ChannelManager的缓存作废，重新获取新城市的频道信息，
     * 其他tab页重新创建，显示时按新城市加载
     */
    public void changeNewCity() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_COUNT; i++) {
            if (i != currentPage && tabFragments[i].isAdded()) {
                ft.remove(tabFragments[i]);
                tabFragments[i] = createTabFragment(i);
            }
        }
        ft.commitAllowingStateLoss();

        ChannelManager.getInstance().expire();
        ChannelManager.getInstance().refreshData(this, handler);
    }

    /**
     * 刷新"我"的页面；login为false时是退出登录，同时去掉未读提示
     */
    public void refreshSelfFragmentData(boolean login) {
        UserModelHolder.getInstance().refreshUserModel(this);
        tabFragments[TAB_ME].logout();
        if (!login) {
            setSelfNotice(0);
        }
    }

    /** "我"的tab上的未读消息提示 */
    public void setSelfNotice(int unreadCount) {
        tabViews[TAB_ME].showRedBall(unreadCount > 0);
    }

    public int[] getSelectedBG() {
        return selectedBG;
    }

    public int[] getUnselectedBG() {
        return unselectedBG;
    }

    /** tab位置对应的图标序号：有频道信息时按频道的tabCode */
    public int tabIndex(int ordinal) {
        if (channels != null) {
            int code = channels[ordinal].tabCode - 1;
            if (code >= 0 && code < TAB_COUNT) {
                return code;
            }
        }
        return ordinal;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getSelectedColor() {
        return 0xff1e8be6;
    }

    public int getUnselectedColor() {
        return 0xff8a8a8a;
    }

    public Bitmap[] getSelectedBitmaps() {
        return selectedBitmaps;
    }

    public Bitmap[] getUnselectedBitmaps() {
        return unselectedBitmaps;
    }

    public ChannelInformation[] getChannels() {
        return channels;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null
                && currentFragment.onkeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 高16位不为0的结果已由FragmentActivity交给发起的fragment
        if ((requestCode >> 16) == 0 && activeFragment != null) {
            activeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
