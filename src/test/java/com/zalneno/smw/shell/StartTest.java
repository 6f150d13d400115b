/*
 * Follows the launcher SplashActivity through a first run and checks the main screen against the
 * backend's data. Robolectric does not launch started activities, so each screen is built by hand:
 * the splash's intent builds the guide, the guide's result goes back to the splash with
 * receiveResult, and the splash's next intent builds MainActivity. The second test starts from an
 * app that is already set up. It checks that each tab's page comes from the server, that only the
 * selected tab is highlighted, and that pages and the title are kept on return.
 */
package com.zalneno.smw.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.NewGuideActivity;
import com.zalneno.smw.ui.activity.SplashActivity;
import com.zalneno.smw.ui.fragment.MyGovernmentFragment;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** The app's start: launcher, first run (guide, city choice), main screen with the backend's tabs and pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void firstRunGoesThroughGuideAndCityChoiceToTheBackendsTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element holder, because a lambda can only capture effectively final locals; the
        // wait stores the intent it takes there.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the polled value is kept and not read a
        // second time.
        TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(NewGuideActivity.class.getName(), next[0].getComponent().getClassName());
        // The update check has run and saved its time.
        assertFalse(SpUtils.getStringToSp(splash, "last_update_datetime").isEmpty());  // 已是最新版本

        // 引导页：翻到最后一页，点“立即体验”
        NewGuideActivity guide = Robolectric.buildActivity(NewGuideActivity.class, next[0]).setup().get();
        ((ViewPager) TestSupport.view(guide, "vpContainer")).setCurrentItem(2);
        // Page index 2 is where the test expects the button to be visible.
        View go = TestSupport.view(guide, "btnGo");
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        ShadowActivity guideShadow = shadowOf(guide);
        assertTrue(guide.isFinishing());
        // The guide's result code and intent are handed back to the splash, which then goes on to
        // the city choice.
        shadowOf(splash).receiveResult(next[0], guideShadow.getResultCode(), guideShadow.getResultIntent());

        // 选择城市：城市列表来自服务器
        View screen = splash.getWindow().getDecorView();
        // The city list loads from the server; the test waits for 厦门 before tapping 福州.
        TestSupport.waitFor(() -> TestSupport.texts(screen).contains("厦门"));
        TestSupport.click(screen, "福州");
        TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Choosing 福州 stores the city code 350100.
        assertEquals("350100", SpUtils.getStringToSp(splash, "selected_city_code"));
        assertTrue(splash.isFinishing());
        // 首次启动与启动的统计记录到达统计服务器
        TestSupport.waitFor(() -> TestSupport.statistics(backend).contains("devices=")
                && TestSupport.statistics(backend).contains("visits="));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // getChannels stays null until the tabs have loaded.
        TestSupport.waitFor(() -> main.getChannels() != null);
        List<String> names = new ArrayList<>();
        // The backend's tab names, in stored order; the tab bar must show the same names in the
        // same order.
        for (JsonElement tab : backend.store.data.getAsJsonArray("tabs")) {
            names.add(tab.getAsJsonObject().get("tabName").getAsString());
        }
        List<String> texts = TestSupport.texts(TestSupport.view(main, "main_tab_bar"));
        assertEquals(names, texts);
    }

    @Test
    public void switchingTabsShowsThatTabsPageFromTheServer() {
        MainActivity main = TestSupport.startApp();
        String title = ((TextView) TestSupport.view(main, "tv_toptitle")).getText().toString();
        TestSupport.click(main.getWindow().getDecorView(), "政务大厅");
        // Both the fragment type and its page content are awaited, because the page loads after
        // the switch.
        TestSupport.waitFor(() -> main.activeFragment instanceof MyGovernmentFragment && TestSupport.pageShown(main));

        List<String> page = TestSupport.texts(main.activeFragment.getView());
        // 标题来自频道信息，模块来自该栏目的页面：横向列表、分组详情、双列分组
        assertTrue(page.toString(), page.containsAll(List.of("政务大厅", "特色服务", "公安局", "便民查询", "户籍办理")));
        // 只有选中的tab高亮
        ViewGroup bar = (ViewGroup) TestSupport.view(main, "main_tab_bar");
        // The tab text view's id is resolved at runtime through ResUtil; it is then found inside
        // each tab.
        int tabText = ResUtil.getResofR(main).getId("tvTab");
        assertEquals(main.getUnselectedColor(), ((TextView) bar.getChildAt(0).findViewById(tabText)).getCurrentTextColor());
        // Tab 0 is unselected and tab 1, 政务大厅, selected after the click.
        assertEquals(main.getSelectedColor(), ((TextView) bar.getChildAt(1).findViewById(tabText)).getCurrentTextColor());

        // 便民生活, back to 政务大厅 and 城市首页: each page and title kept
        main.toTabView(2);
        TestSupport.waitFor(() -> TestSupport.pageShown(main));
        main.toTabView(1);
        // After the round trip, 政务大厅's page still holds every text it had before.
        assertTrue(TestSupport.texts(main.activeFragment.getView()).containsAll(page));
        main.toTabView(0);
        // Back on tab 0, the title is the one read at start, and it is not empty.
        assertEquals(title, ((TextView) TestSupport.view(main, "tv_toptitle")).getText().toString());
        assertFalse(title.isEmpty());
    }
}
