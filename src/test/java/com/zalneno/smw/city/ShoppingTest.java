package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalneno.smw.TestSupport;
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
        assertFalse(texts(page).contains("厦门馅饼"));
    }
}
