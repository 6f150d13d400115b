/*
 * Opens pages that the live app no longer links, in the way their callers used to open them, and
 * checks that they load from the test server and respond to taps. `push` stacks a fragment over
 * the tabs, and `tap` finds one part of a service tile in the add-services screens. The
 * custom-services test depends on call order: each choice is saved to the `key_custom_service`
 * cache when a screen is left or resumed, and the asserted JSON lists follow those steps.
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

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceCustomGridView;
import com.zalneno.smw.ui.activity.HomeServiceAddActivity;
import com.zalneno.smw.ui.activity.ViewAllServiceActivity;
import com.zalneno.smw.utils.CacheHelper;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.AdDetailFragment;
import com.zalneno.smw.ui.fragment.GovernmentListFragment;
import com.zalneno.smw.ui.fragment.H5AppListFragment;
import com.zalneno.smw.ui.fragment.LifeListFragment;
import com.zalneno.smw.ui.fragment.MyGovernmentFragmentBackup;
import com.zalneno.smw.ui.fragment.SearchFragment;
import com.zalneno.smw.utils.ResUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The pages the live app no longer links, opened the way their old callers opened them. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Shows a page over the tabs, as the old callers did (replace into fragment_container, back stack). */
    static View push(MainActivity main, Fragment page) {
        // The back stack entry lets back or a top-left button return to the page below, and
        // committing while allowing state loss lets the replace run whatever state the activity is
        // in.
        main.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(ResUtil.getResofR(main).getId("fragment_container"), page).commitAllowingStateLoss();
        // The view exists only after the transaction has run and the fragment has created it, so
        // callers get a non-null view.
        waitFor(() -> page.getView() != null);
        return page.getView();
    }

    @Test
    public void governmentAndLifeLists() {
        MainActivity main = TestSupport.startApp();
        // The three pages are pushed one over another, and each push replaces the page shown in
        // `fragment_container`.
        View page = push(main, new GovernmentListFragment());
        waitFor(() -> texts(page).contains("户籍办理") && texts(page).contains("社保卡开通网上办理"));
        assertTrue(texts(page).containsAll(Arrays.asList("政府办事", "办事指南", "出入境", "特色服务", "社保查询")));
        View life = push(main, new LifeListFragment());
        waitFor(() -> texts(life).containsAll(Arrays.asList("生活服务", "医院挂号", "公交查询", "公交线路调整")));
        View backup = push(main, new MyGovernmentFragmentBackup());
        waitFor(() -> texts(backup).containsAll(Arrays.asList("我的政府", "社保卡开通网上办理", "户籍办理", "人社局")));
        // their title bars lead to more services and search
        TestSupport.view(main, "btn_topright2").performClick();
        waitFor(() -> shown(main) instanceof SearchFragment);
    }

    @Test
    public void adDetailFromCarousel() {
        MainActivity main = TestSupport.startApp();
        View page = push(main, new LifeListFragment());
        waitFor(() -> texts(page).contains("公交线路调整"));
        ViewGroup carousel = (ViewGroup) page.findViewById(ResUtil.getResofR(main).getId("circle_carousle_info_vp"));
        // Layout is needed so the carousel's children have positions; before it, every left edge
        // and the scroll offset are zero.
        TestSupport.layout(page.getRootView());
        for (int i = 0; i < carousel.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the one currently in
            // view, so only the visible slide is tapped.
            if (carousel.getChildAt(i).getLeft() == carousel.getScrollX()) {
                carousel.getChildAt(i).performClick();
            }
        }
        waitFor(() -> shown(main) instanceof AdDetailFragment);
        View ad = shown(main).getView();
        assertEquals("详情", ((TextView) ad.findViewById(ResUtil.getResofR(main).getId("tv_toptitle"))).getText().toString());
        assertEquals(ServerConfig.getServerUrl() + "page/ad/a3.html",
                shadowOf((WebView) ad.findViewById(ResUtil.getResofR(main).getId("city_service_webview"))).getLastLoadedUrl());
        // The top-left button pops the back stack, bringing back the `LifeListFragment` pushed
        // above.
        ad.findViewById(ResUtil.getResofR(main).getId("btn_topleft")).performClick();
        waitFor(() -> shown(main) instanceof LifeListFragment);
    }

    /** Taps a part (btn_select: add/remove, iv_icon: open) of a service tile in the add-services screens. */
    private static void tap(View screen, String service, String part) {
        // Touchables and tile positions are only valid after layout.
        TestSupport.layout(screen);
        for (View tile : screen.getTouchables()) {
            // A tile part is an `ImageView` with the wanted id whose parent shows the service
            // name; the first such view is clicked and the search stops.
            if (tile instanceof ImageView && texts((View) tile.getParent()).contains(service)
                    && tile.getId() == ResUtil.getResofR(screen.getContext()).getId(part)) {
                tile.performClick();
                return;
            }
        }
        // Fails the test if no tile on the screen matches.
        throw new AssertionError("no tile " + service);
    }

    @Test
    public void customServicesAddedAndShown() {
        MainActivity main = TestSupport.startApp();
        // The third group of page "1", parsed into the model type the grid takes.
        GroupResponse group = new Gson().fromJson(backend.store.data.getAsJsonObject("pages").getAsJsonArray("1").get(2),
                GroupResponse.class);
        ServiceCustomGridView grid = new ServiceCustomGridView(main, "m01");
        grid.fillData(group, 480);
        ViewGroup tiles = (ViewGroup) TestSupport.layout(grid.getView()).findViewById(ResUtil.getResofR(main).getId("service_list_gridview"));
        assertTrue(texts(grid.getView()).containsAll(Arrays.asList("热门服务", "社保查询", "北京交警")));
        // the module's services are the first choice
        assertEquals("[\"101\",\"102\",\"103\",\"104\"]", new CacheHelper(main, "key_custom_service").regetValue());
        // The last tile of the grid opens the add-services screen.
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        HomeServiceAddActivity add = TestSupport.open(main, HomeServiceAddActivity.class);
        View screen = add.getWindow().getDecorView();
        waitFor(() -> texts(screen).containsAll(Arrays.asList("政府服务", "生活服务", "缴费服务", "社保医保", "证件办理")));
        // On 社保查询, the select button removes it from the choices and the icon opens its page in
        // `PluginActivity`.
        tap(screen, "社保查询", "btn_select");
        tap(screen, "社保查询", "iv_icon");
        assertEquals(PluginActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        click(screen, "证件办理");
        ViewAllServiceActivity all = TestSupport.open(add, ViewAllServiceActivity.class);
        // Leaving the add screen for all services has saved the removal: 101 is gone and 102, 103,
        // 104 stay.
        assertEquals("[\"102\",\"103\",\"104\"]", new CacheHelper(main, "key_custom_service").regetValue());
        View allScreen = all.getWindow().getDecorView();
        assertTrue(texts(allScreen).containsAll(Arrays.asList("证件办理", "违章查询", "户籍办理", "出入境")));
        tap(allScreen, "户籍办理", "btn_select");
        all.onBackPressed();
        // Going back from all services saves the choice made there, adding 201 at the end: 102,
        // 103, 104, 201.
        assertEquals("[\"102\",\"103\",\"104\",\"201\"]", new CacheHelper(main, "key_custom_service").regetValue());

        // the home grid now shows the chosen services of this city's catalogue
        grid.fillData(group, 480);
        waitFor(() -> texts(TestSupport.layout(grid.getView())).containsAll(Arrays.asList("公积金查询", "违章查询", "户籍办理")));
        assertFalse(texts(grid.getView()).contains("社保查询"));

        // back on the add screen, a further choice is kept with the one made on the other screen
        TestSupport.resume(add);
        tap(screen, "社保查询", "btn_select");
        add.onBackPressed();
        // The saved list is 102, 103, 201, 101: the 201 chosen on the other screen stays and the
        // re-added 101 comes last.
        assertEquals("[\"102\",\"103\",\"201\",\"101\"]", new CacheHelper(main, "key_custom_service").regetValue());
    }

    /** Signed in but not verified, a real-name service among all services asks first; 立即去 there closes the question. */
    @Test
    public void realNameServiceFromAllServicesAsksFirst() {
        MainActivity main = TestSupport.startApp();
        ServiceCustomGridView grid = new ServiceCustomGridView(main, "m01");
        grid.fillData(new Gson().fromJson(backend.store.data.getAsJsonObject("pages").getAsJsonArray("1").get(2),
                GroupResponse.class), 480);
        ViewGroup tiles = (ViewGroup) TestSupport.layout(grid.getView()).findViewById(ResUtil.getResofR(main).getId("service_list_gridview"));
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        HomeServiceAddActivity add = TestSupport.open(main, HomeServiceAddActivity.class);
        waitFor(() -> texts(add.getWindow().getDecorView()).contains("证件办理"));
        click(add.getWindow().getDecorView(), "证件办理");
        ViewAllServiceActivity all = TestSupport.open(add, ViewAllServiceActivity.class);
        // Signing in after all services is open makes the next tap take the signed-in,
        // not-verified path.
        TestSupport.signIn(main);
        tap(all.getWindow().getDecorView(), "出入境", "iv_icon");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？"));
        // The positive button of the real-name prompt closes the dialog.
        ask.findViewById(ResUtil.getResofR(main).getId("positive_bt")).performClick();
        assertFalse(ask.isShowing());
    }

    @Test
    public void h5AppList() {
        MainActivity main = TestSupport.startApp();
        View page = push(main, new H5AppListFragment());
        waitFor(() -> texts(page).containsAll(Arrays.asList("H5应用列表", "市民卡", "停车缴费")));
        click(page, "停车缴费");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginActivity.class.getName(), intent.getComponent().getClassName());
        // The H5 app opens in `PluginActivity` with the server's parking page as its `url`.
        assertEquals(ServerConfig.getServerUrl() + "page/app/parking.html", intent.getStringExtra("url"));
    }
}
