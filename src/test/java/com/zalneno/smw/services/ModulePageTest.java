/*
 * Checks that a tab's module page is built from the test server's group data, survives a restart
 * without network, and follows server edits after a pull to refresh. Each test edits
 * `backend.store.data` before or while the app runs, then reads the screen through
 * `TestSupport.texts`. The order matters: edits made before `startApp` shape the first load, and
 * edits made later show only after a refresh. Other tests here cover the module each slidetype
 * builds, the reload after a city change, and the taps on the 便民生活 weather-and-notices module.
 */
package com.zalneno.smw.services;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static com.zalneno.smw.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.NoticeListFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.BackendServer;

/** A tab's module page: built from the server's groups, cached, refreshed, reloaded for a new city; the modules. */
@RunWith(RobolectricTestRunner.class)
public class ModulePageTest {

    /**
     * A fresh server for each test, started in `setUp` and stopped in `tearDown`, so changes a
     * test makes to its store never reach the next test.
     */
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
    public void pageFromServerCachedAndRefreshed() {
        MainActivity main = TestSupport.startApp();
        View screen = main.getWindow().getDecorView();
        // The first load shows page "1" as the server holds it, with the third group still named
        // 热门服务.
        assertTrue(texts(screen).containsAll(Arrays.asList("热门服务", "社保查询", "公积金查询", "违章查询")));

        // Renames the third group (index 2) of page "1" in the server's data only; the screen
        // keeps the old name until the refresh below fetches the page again.
        backend.store.data.getAsJsonObject("pages").getAsJsonArray("1").get(2).getAsJsonObject()
                .addProperty("contentName", "常用服务");
        TestSupport.pull(TestSupport.view(main, "pull_refresh_question_list"), true);
        waitFor(() -> texts(screen).contains("常用服务"));

        // closed, then started again offline: the page kept at closing; the server's answer once online again
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
        // The current network info is saved before being cleared, so the same object can be
        // restored later to bring the app back online.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A second activity built while offline can only show the page the first one stored, which
        // is the renamed one.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = again.activeFragment.getView();
        assertTrue(texts(page).containsAll(Arrays.asList("常用服务", "社保查询")));
        // The name is set back on the server while the app is still offline, so the cached 常用服务
        // must stay until a refresh after going online.
        backend.store.data.getAsJsonObject("pages").getAsJsonArray("1").get(2).getAsJsonObject()
                .addProperty("contentName", "热门服务");
        shadowOf(connectivity).setActiveNetworkInfo(online);
        TestSupport.pull(TestSupport.view(again, "pull_refresh_question_list"), true);
        waitFor(() -> texts(page).contains("热门服务"));
        // The refreshed group replaces the cached one rather than being added beside it.
        assertFalse(texts(page).contains("常用服务"));
    }

    @Test
    public void eachSlidetypeBuildsItsModule() {
        // The services of page "2"'s first group become the contents of every test group; the same
        // `JsonArray` object is added to all seven.
        JsonArray services = backend.store.data.getAsJsonObject("pages").getAsJsonArray("2").get(0).getAsJsonObject()
                .getAsJsonArray("contents");
        JsonArray page = new JsonArray();
        // One group per slidetype, in this order, so child i of `ll_content` is the module built
        // for the i-th type.
        for (int type : new int[] {8, 12, 13, 14, 22, 24, 25}) {
            JsonObject group = new JsonObject();
            group.addProperty("contentId", "t" + type);
            group.addProperty("contentName", "模块" + type);
            group.addProperty("contentUrl", "");
            group.addProperty("isGroup", "02");
            group.addProperty("slidetype", type);
            group.add("contents", services);
            page.add(group);
        }
        // Replaces all of page "2" with these seven groups before the app starts, so the first
        // load of tab 1 uses them.
        backend.store.data.getAsJsonObject("pages").add("2", page);
        // 福州 has a car restriction on weekdays only: give it one every day, so that 今日限行 shows on any day
        JsonArray limits = backend.store.data.getAsJsonObject("weather").getAsJsonObject("350100")
                .getAsJsonArray("vehicleLimits");
        for (int i = 0; i < limits.size(); i++) {
            limits.set(i, new JsonPrimitive("1和6"));
        }
        MainActivity main = TestSupport.startApp();
        main.toTabView(1);
        waitFor(() -> TestSupport.pageShown(main));

        ViewGroup content = (ViewGroup) TestSupport.view(main, "ll_content");
        // Seven children, one per group, including the two types that build no module.
        assertEquals(7, content.getChildCount());
        // 8: weather and notices; 12/14: recommended news/questions; 13: question channels; 22: credentials
        assertTrue(texts(content.getChildAt(0)).containsAll(Arrays.asList("今日限行", "公告")));
        assertTrue(texts(content.getChildAt(1)).contains("模块12"));
        assertTrue(texts(content.getChildAt(2)).containsAll(Arrays.asList("模块13", "我要提问")));
        assertTrue(texts(content.getChildAt(3)).contains("模块14"));
        // An exact list: the credentials module shows its title, then only the names of the shared
        // services, in their array order.
        assertEquals(Arrays.asList("模块22", "户籍办理", "出入境"), texts(content.getChildAt(4)));
        // 24, 25: no module of their own, an empty hidden view
        assertEquals(View.GONE, content.getChildAt(5).getVisibility());
        assertEquals(View.GONE, content.getChildAt(6).getVisibility());
    }

    /** Changing the city from a tab's title bar: every tab's page reloads for the new city. */
    @Test
    public void tabsReloadForTheNewCity() {
        MainActivity main = TestSupport.startApp();
        View screen = main.getWindow().getDecorView();
        // Waits for a news title before checking the weather and the news block, which arrive
        // after the first page is built.
        waitFor(() -> texts(screen).contains("地铁2号线全线贯通"));
        assertTrue(texts(screen).containsAll(Arrays.asList("23°", "城市资讯")));

        main.toTabView(1);
        waitFor(() -> TestSupport.pageShown(main));
        // Tapping the city name in the title bar lists the cities, and 厦门 only appears once that
        // list is shown.
        click(screen, "福州");
        waitFor(() -> texts(screen).contains("厦门"));
        click(screen, "厦门");
        waitFor(() -> texts(screen).contains("厦门") && TestSupport.pageShown(main));

        // 城市首页 again: 厦门's weather, and no news block (厦门 has no news channels)
        main.toTabView(0);
        // Waiting for 25° as well as the page makes sure tab 0 has been rebuilt for 厦门, not just
        // shown again from before the change.
        waitFor(() -> TestSupport.pageShown(main) && texts(screen).contains("25°"));
        assertFalse(texts(screen).contains("城市资讯"));
        assertFalse(texts(screen).contains("23°"));
    }

    /** The weather-and-notices module of 便民生活 (slidetype 9): its notice, notice icon, weather and services. */
    @Test
    public void noticeWeatherAndServices() {
        MainActivity main = TestSupport.startApp();
        main.toTabView(2);
        waitFor(() -> TestSupport.pageShown(main));
        View screen = main.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("台风“海葵”防御通知"));

        click(screen, "台风“海葵”防御通知");
        // The notice opens an activity whose title and `page_index` extras are read from the
        // queued start intent.
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals("台风“海葵”防御通知", notice.getStringExtra("title"));
        assertEquals("通知", notice.getStringExtra("page_index"));
        click(screen, "医院挂号");
        // A service tap starts an activity whose `url` extra ends in the service's page path.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("page/guahao.html"));

        // The notice icon shows `NoticeListFragment` over the tabs, and back removes it, so
        // `shown` returns null again before the weather is tapped.
        TestSupport.view(main, "iv_notification_icon").performClick();
        waitFor(() -> shown(main) instanceof NoticeListFragment);
        main.onBackPressed();
        waitFor(() -> shown(main) == null);
        click(screen, "23°");
        waitFor(() -> shown(main) instanceof WeatherFragment);
    }
}
