/*
 * Checks the group page ServiceDetailFragment, reached three ways: a module's more icon on the
 * first tab, the 全部 tile on tab 2, and a group tile added to the backend's page data before the
 * app starts. Each path waits for shown(main) to be that fragment and then for its texts, because
 * the group's services arrive from the server after the fragment is shown.
 */
package com.zalneno.smw.services;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static com.zalneno.smw.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A group's page (ServiceDetailFragment): from a module's more icon, the 全部 tile, a group tile. */
@RunWith(RobolectricTestRunner.class)
public class ServiceGroupTest {

    /**
     * The server whose stored pages groupTile edits before the app loads them.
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
    public void moreIconAndAllTile() {
        MainActivity main = TestSupport.startApp();
        // The more icon of the first tab's module opens that module's group.
        TestSupport.view(main, "iv_more_service").performClick();
        waitFor(() -> shown(main) instanceof ServiceDetailFragment);
        View page = shown(main).getView();
        assertTrue(texts(page).containsAll(Arrays.asList("热门服务", "社保查询", "公积金查询", "违章查询", "北京交警")));
        // a service that is an app of its own: its download page when not installed
        click(page, "北京交警");
        // A service that is a separate app, when not installed, leads to an ACTION_VIEW of its
        // download page.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving", intent.getDataString());

        // 全部: the whole group from the server (mobile-service CW0102)
        main.onBackPressed();
        main.toTabView(2);
        waitFor(() -> TestSupport.pageShown(main));
        click(main.getWindow().getDecorView(), "全部");
        // Waiting only for the fragment type would race the load, so the test also waits for 电费,
        // one of the group's services.
        waitFor(() -> shown(main) instanceof ServiceDetailFragment && texts(shown(main).getView()).contains("电费"));
        assertTrue(texts(shown(main).getView()).containsAll(Arrays.asList("医院挂号", "水费", "北京交警")));
    }

    @Test
    public void groupTile() {
        // A tile with isGroup "02" and an empty contentUrl, which the app shows as a group rather
        // than as a page.
        JsonObject tile = new JsonObject();
        tile.addProperty("contentId", "g9");
        tile.addProperty("contentName", "办证大全");
        tile.addProperty("contentUrl", "");
        tile.addProperty("isGroup", "02");
        // Added to the contents of the second module of page "2" before startApp. The tile only
        // shows on tab 1 if the app reads its page from this stored entry.
        backend.store.data.getAsJsonObject("pages").getAsJsonArray("2").get(1).getAsJsonObject()
                .getAsJsonArray("contents").add(tile);
        MainActivity main = TestSupport.startApp();
        main.toTabView(1);
        waitFor(() -> TestSupport.pageShown(main));
        click(main.getWindow().getDecorView(), "办证大全");
        // 出入境 appears only when the group's members have loaded from the server.
        waitFor(() -> shown(main) instanceof ServiceDetailFragment && texts(shown(main).getView()).contains("出入境"));
        assertTrue(texts(shown(main).getView()).containsAll(Arrays.asList("办证大全", "社保查询", "公积金查询", "违章查询", "户籍办理")));
    }
}
