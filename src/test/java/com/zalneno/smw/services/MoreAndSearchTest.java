/*
 * Robolectric UI tests of the service catalog reached from the title bar, and of service search.
 * The more-services screen lists columns and categories, shows a category's services for the
 * current city only, and opens a service with its URL and a composed title. A catalog with no
 * categories still shows its title and survives an activity rebuild from saved state. Search shows
 * hot services first, then lists matches for a keyword and opens them, with a no-results message
 * for an unknown keyword.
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

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.MoreServieFragment;
import com.zalneno.smw.ui.fragment.SearchFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.BackendServer;

/** The title bar's more services (categories, then services) and service search. */
@RunWith(RobolectricTestRunner.class)
public class MoreAndSearchTest {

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
    public void moreServices() {
        MainActivity main = TestSupport.startApp();
        // The more-services button is tapped on tab 1, after its page is shown.
        main.toTabView(1);
        waitFor(() -> TestSupport.pageShown(main));
        TestSupport.view(main, "btn_topright").performClick();
        // Waits for both the fragment type and a loaded category name, since the catalog arrives
        // from the server.
        waitFor(() -> shown(main) instanceof MoreServieFragment && texts(shown(main).getView()).contains("证件办理"));
        View page = shown(main).getView();
        assertTrue(texts(page).containsAll(Arrays.asList("政府服务", "社保医保", "证件办理", "社保查询", "公积金查询")));

        // Tapping a category fills the list with that category's services. 北京交警 belongs to another
        // city and must not appear.
        click(page, "证件办理");
        assertTrue(texts(page).containsAll(Arrays.asList("违章查询", "户籍办理", "出入境")));
        assertFalse("not a service of this city", texts(page).contains("北京交警"));
        click(page, "户籍办理");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerConfig.getServerUrl() + "page/huji.html", intent.getStringExtra("url"));
        // title_name joins column, category and service with underscores: 政府服务_证件办理_户籍办理.
        assertEquals("政府服务_证件办理_户籍办理", intent.getStringExtra("title_name"));
    }

    /** A column whose catalog has no categories: the title shown, no services; the screen outlives a rebuild. */
    @Test
    public void moreServicesWithoutCategories() {
        // Replaces the CW0201 answer with a single catalog that has a name and depth 2 but no
        // categories.
        backend.on("mobile-service", "CW0201", call -> {
            JsonObject catalog = new JsonObject();
            catalog.addProperty("catalogName", "政府服务");
            catalog.addProperty("depth", 2);
            JsonArray body = new JsonArray();
            body.add(catalog);
            return body;
        });
        MainActivity main = TestSupport.startApp();
        main.toTabView(1);
        waitFor(() -> TestSupport.pageShown(main));
        TestSupport.view(main, "btn_topright").performClick();
        waitFor(() -> shown(main) instanceof MoreServieFragment
                && TestSupport.view(main, "service_content").getVisibility() == View.VISIBLE);
        // No categories leaves the service grid empty while the content area is visible.
        assertEquals(0, ((GridView) TestSupport.view(main, "moreservice_gridview")).getAdapter().getCount());

        Bundle state = new Bundle();
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        // Rebuilding from saved state must restore the more-services fragment with its title.
        MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        waitFor(() -> shown(rebuilt) instanceof MoreServieFragment
                && TestSupport.view(rebuilt, "service_content").getVisibility() == View.VISIBLE);
        assertTrue(texts(shown(rebuilt).getView()).contains("政府服务"));
    }

    @Test
    public void searchServices() {
        MainActivity main = TestSupport.startApp();
        // btn_topright2 opens search, which first shows the hot list.
        TestSupport.view(main, "btn_topright2").performClick();
        waitFor(() -> shown(main) instanceof SearchFragment && texts(shown(main).getView()).contains("医院挂号"));
        View page = shown(main).getView();
        assertTrue(texts(page).containsAll(Arrays.asList("热门推荐", "社保查询", "医院挂号", "公交查询")));

        ((TextView) TestSupport.view(main, "et_search_input")).setText("查询");
        TestSupport.view(main, "iv_search").performClick();
        // Waits for 电费, the last expected entry, so the whole result list is present before it is
        // compared.
        waitFor(() -> texts(page).contains("电费"));
        // The exact order is checked, including 水费 and 电费, whose names do not contain the keyword.
        assertEquals(Arrays.asList("社保查询", "公积金查询", "违章查询", "公交查询", "水费", "电费"),
                texts(TestSupport.view(main, "listview_group2")));
        click(page, "违章查询");
        assertEquals(ServerConfig.getServerUrl() + "page/weizhang.html",
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        ((TextView) TestSupport.view(main, "et_search_input")).setText("火星");
        TestSupport.view(main, "iv_search").performClick();
        // A keyword with no matches shows the no-results text.
        waitFor(() -> texts(page).contains("没有找到相关的服务"));
    }
}
