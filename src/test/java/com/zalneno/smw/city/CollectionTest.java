/*
 * Robolectric tests of the favourites page. One test seeds the signed-in user's favourites
 * directly in the fake backend and opens the page from the main screen. It then checks that the
 * seeded services are listed and that tapping one opens PluginActivity with the service's page
 * URL. It also checks that a further pull reports no more data, and that an edit-mode delete
 * removes the item from both the screen and the server list. The other test makes the ticket check
 * fail and expects the page to stop loading with an error toast.
 */
package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** 我的收藏: the user's favourites in this city (csp CW0603), opening one, removing some (CW0602). */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The signed-in user's favourites as the server keeps them. */
    private List<JsonObject> favourites(MainActivity main) {
        // The user id comes from the active account in the local database, so the test must sign
        // in before seeding.
        String userId = AccountsDbAdapter.getInstance(main).getActiveAccount().getmUserid();
        // computeIfAbsent stores the new empty list in the backend's map, so items added through
        // favour are what the server answers with.
        return backend.services.favourites.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private void favour(MainActivity main, String serviceId) {
        JsonObject favourite = new JsonObject();
        favourite.addProperty("serviceId", serviceId);
        // Every seeded favourite uses the same area id.
        favourite.addProperty("areaId", "350100");
        favourites(main).add(favourite);
    }

    @Test
    public void collectionsOpenTheirServiceAndAreRemoved() {
        MainActivity main = TestSupport.startApp();
        TestSupport.signIn(main);
        // The backend lists service 101 as 社保查询 and service 103 as 违章查询, which the page checks
        // below depend on.
        favour(main, "101");
        favour(main, "103");
        click(main.getWindow().getDecorView(), "我的收藏");
        ResUtil res = ResUtil.getResofR(main);
        waitFor(() -> TestSupport.shown(main) != null);
        View page = TestSupport.shown(main).getView();
        waitFor(() -> texts(page).contains("社保查询") && texts(page).contains("违章查询"));

        click(page, "违章查询");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ServerConfig.getServerUrl() + "page/weizhang.html", open.getStringExtra("url"));

        // With both items already loaded, another pull gets the no-more-data toast.
        TestSupport.pull(page.findViewById(res.getId("pull_refresh_collection_list")), false);
        waitFor(() -> "不好意思，没有更多数据了".equals(TestSupport.lastToast()));

        // In edit mode a tap selects an item, the popup's delete button shows the selection count
        // ("删除(1)"), and positive_bt confirms.
        click(page, "编辑");
        click(page, "社保查询");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup, "删除(1)");
        ShadowDialog.getLatestDialog().findViewById(res.getId("positive_bt")).performClick();
        waitFor(() -> "删除成功".equals(TestSupport.lastToast()));
        assertFalse(texts(page).contains("社保查询"));
        // Only favourite 103 remains on the server.
        assertEquals(1, favourites(main).size());
        assertEquals("103", favourites(main).get(0).get("serviceId").getAsString());
    }

    /** A stale ticket whose check fails on the server: the list stops loading and says so. */
    @Test
    public void ticketCheckFailureEndsTheLoading() {
        MainActivity main = TestSupport.startApp();
        TestSupport.signIn(main);
        // A ticket time four minutes back makes the app check the ticket again (sso CW6031) before
        // loading.
        SpUtils.putValueToSp(main, "ticket_get_time", System.currentTimeMillis() - 4 * 60 * 1000L);
        // The check is answered 503 with an empty body.
        backend.raw("/sso/CW6031", (exchange, request) ->
                BackendServer.answer(exchange, 503, "text/plain", new byte[0]));
        click(main.getWindow().getDecorView(), "我的收藏");
        waitFor(() -> "服务器异常，请稍后再试！".equals(TestSupport.lastToast()));
        View page = TestSupport.shown(main).getView();
        // The page's loading overlay must be hidden after the failure.
        assertEquals(View.INVISIBLE, page.findViewById(ResUtil.getResofR(main).getId("whole_page_loading")).getVisibility());
    }
}
