/*
 * Checks the shopping-festival goods on the life tab (index 2) against the test backend. It checks
 * which of the city's goods are listed and their price text. It also checks that one picture
 * reaches the image loader's memory cache, and that tapping a good starts a page at the server's
 * shop url. The backend is started fresh for each test and stopped afterwards.
 */
package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The shopping-festival module (shopping/): the city's goods of the festival the module names. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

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
    public void festivalGoodsOfTheCityOnTheLifeTab() {
        MainActivity main = TestSupport.startApp();
        main.toTabView(2);
        View page = main.activeFragment.getView();
        waitFor(() -> texts(page).contains("特惠商城") && texts(page).contains("茉莉花茶"));
        assertTrue(texts(page).contains("¥68.0"));
        assertTrue(texts(page).contains("寿山石印章"));
        // The backend holds this good too, but it is not expected on this page, so its absence
        // shows the list is filtered.
        assertFalse(texts(page).contains("厦门馅饼"));

        // each good's picture from the image server; a tap opens the good's page
        String picture = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get/shop/p2.png";
        // Polling the memory cache shows the picture was actually fetched and decoded, not only
        // requested.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(picture, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        click(page, "茉莉花茶");
        assertEquals(ServerConfig.getServerUrl() + "page/shop/p2.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }
}
