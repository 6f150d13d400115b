/*
 * Startup screen that puts up the splash fragment, prepares city settings, and may show an account
 * notice before it starts the version check. UpdateUtil reports its result to the handler, which
 * calls toGuide. The guide runs once through startActivityForResult. After that, either the city
 * list is shown or startMain runs. The same handler is given to CityListFragment, which can post
 * STARTMAIN once a city is picked. firstRun is set in toGuide and read in startMain, so the
 * first-launch statistic depends on this order of calls.
 */
package com.zalneno.smw.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.fragment.CityListFragment;
import com.zalneno.smw.ui.fragment.SplashFragment;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.zalneno.smw.utils.UpdateUtil;

/**
 * 启动页：统计初始化、城市数据、版本检查、引导页、首次选择城市，然后进入主界面
 */
public class SplashActivity extends BaseActivity {

    /** 选好城市，进入主界面 */
    public static final int STARTMAIN = 28;

    /** FragmentActivity只接受低16位的请求码，所以取NewGuideActivity.GUIDE_FINISH的低16位 */
    private static final int GUIDE_REQUEST = NewGuideActivity.GUIDE_FINISH & 0xffff;

    /** 本次是否首次启动（引导页未看过） */
    private boolean firstRun;

    private Dialog noticeDialog;

    /**
     * Runs on the main thread and receives UpdateUtil results and STARTMAIN. Any other code is
     * ignored, and startup does not advance for it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UpdateUtil.noVersion:
            case UpdateUtil.networkError:
            case UpdateUtil.requreUpdate: // 可选升级在后台下载，照常进入
                toGuide();
                break;
            case STARTMAIN:
                startMain();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResofR(this).getLayout("linearlayout"));
        getWindow().setBackgroundDrawableResource(ResUtil.getResofR(this).getDrawable(AppConfig.localsplash));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ResUtil.getResofR(this).getId("fragment_container"), new SplashFragment());
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        ft.commitAllowingStateLoss();

        initCity();

        Intent intent = getIntent();
        // If both extras are set, the conflict message wins. The version check waits until the
        // dialog is confirmed.
        if (intent.getBooleanExtra("show_conflict_dialog", false)) {
            showNotice("您的账号已在其他设备登录，请重新登录");
        } else if (intent.getBooleanExtra("show_black_dialog", false)) {
            showNotice("您的账号已被禁用，请联系客服");
        } else {
            checkVersion();
        }
    }

    private void initCity() {
        if (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.DEFAULT) {
            // 多城市版本：更新开放城市列表
            UserProxy.getInstance(this).getCityList(null);
        } else {
            // 单城市版本：固定为本城市
            SpUtils.putValueToSp(this, "selected_city_code", AppConfig.localCityCode);
            SpUtils.putValueToSp(this, "selected_city_name", AppConfig.localCityName);
            UserProxy.getInstance(this).initCityParam();
        }
    }

    /** 账号在别处登录或被禁用的提示，确定后继续启动 */
    private void showNotice(String message) {
        noticeDialog = DialogUtil.singleConfirm(this, "提示", message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                checkVersion();
            }
        });
    }

    private void checkVersion() {
        new UpdateUtil().checkVersion(this, false, handler);
    }

    private void toGuide() {
        // A missing flag reads as false, so the guide shows until the flag has been stored as
        // true.
        if (!SpUtils.getBooleanToSp(this, NewGuideActivity.GUIDE_IS_FINISH, false)) {
            firstRun = true;
            startActivityForResult(new Intent(this, NewGuideActivity.class), GUIDE_REQUEST);
        } else {
            toCityList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GUIDE_REQUEST) {
            // Only the ACTIVITY_FINISH extra is checked, not resultCode. A null intent moves on to
            // the city list.
            if (data != null && data.getBooleanExtra(NewGuideActivity.ACTIVITY_FINISH, false)) {
                finish();
            } else {
                toCityList();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void toCityList() {
        if (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.DEFAULT
                && SpUtils.getStringToSp(this, "selected_city_code").isEmpty()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            CityListFragment cityList = new CityListFragment();
            cityList.setHandler(handler);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(ResUtil.getResofR(this).getId("fragment_container"), cityList);
            ft.commitAllowingStateLoss();
        } else {
            startMain();
        }
    }

    private void startMain() {
        // 首次启动与每次启动的统计
        String cityId = SpUtils.getStringToSp(this, "selected_city_code");
        // firstRun is true only when this launch showed the guide, so onFirst is reported once,
        // while onLaunch is reported on every launch.
        if (firstRun) {
            StatisticProxy.getInstance().onFirst(this, "m01", cityId);
        }
        StatisticProxy.getInstance().onLaunch(this, "m01", cityId);
        startActivity(new Intent(this, MainActivity.class));
        // The splash activity is finished so Back from the main screen does not return here.
        finish();
    }
}
