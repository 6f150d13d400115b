/*
 * Exercises the city chooser against a local backend that is started before each test and stopped
 * after it. The list is opened from the 政府办事 tab's title bar or from the settings page. The tests
 * check pinyin section headers, choosing an open city, refusing a city whose openState is "2", and
 * choosing the located city. Each choice is checked through the toast it shows and the
 * selected_city_code kept in shared preferences. Loading and saving happen off the test thread, so
 * checks poll with waitFor.
 */
package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Choosing the city: the list the server gave (CW0001), hot cities, sections, the located city. */
@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for each test keeps changes to backend.store, such as the city added
        // below, from reaching other tests.
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the city list from the 政府办事 tab's title bar once the server's list is stored. */
    private View openCityList(MainActivity main) {
        // Tab 1 is 政府办事; its title bar shows the current city, 福州 at start, which is the text
        // tapped next.
        main.toTabView(1);
        waitFor(() -> TestSupport.pageShown(main));
        View screen = main.getWindow().getDecorView();
        click(screen, "福州");
        // 莆田 comes only from the server's list, so waiting for it means the list is built before
        // any test reads it.
        waitFor(() -> texts(screen).contains("莆田"));
        return screen;
    }

    @Test
    public void chooseCityFromTitleBar() {
        MainActivity main = TestSupport.startApp();
        View screen = openCityList(main);
        List<String> shown = texts(screen);
        assertTrue(shown.contains("选择城市"));
        assertFalse("the seeded cities are replaced by the server's", shown.contains("本溪"));
        // sections by pinyin: 北京 B, 福州 F, 莆田 P, 厦门 X
        assertEquals("X", shown.get(shown.lastIndexOf("厦门") - 1));

        click(screen, "厦门");
        // The chooser has closed once its title 选择城市 is no longer shown.
        waitFor(() -> !texts(screen).contains("选择城市"));
        assertEquals("您选择的城市是厦门", ShadowToast.getTextOfLatestToast());
        assertEquals("350200", SpUtils.getStringToSp(main, "selected_city_code"));
        waitFor(() -> texts(screen).contains("厦门") && TestSupport.pageShown(main));
    }

    @Test
    public void chooseCityFromSettings() {
        MainActivity main = TestSupport.startApp();
        main.toTabView(4);
        // The top-right button of tab 4 opens the page holding llchangecity, which appears
        // asynchronously, hence the wait.
        main.activeFragment.getView().findViewById(ResUtil.getResofR(main).getId("btn_topright")).performClick();
        waitFor(() -> TestSupport.view(main, "llchangecity") != null);
        TestSupport.view(main, "llchangecity").performClick();
        View screen = main.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("莆田"));
        click(screen, "莆田");
        waitFor(() -> TestSupport.view(main, "current_city") != null);
        assertEquals("当前城市：莆田", ((TextView) TestSupport.view(main, "current_city")).getText().toString());
        assertEquals("350300", SpUtils.getStringToSp(main, "selected_city_code"));
    }

    @Test
    public void cityUnderConstructionIsNotChosen() {
        // The added city has openState "2". It goes into the backend data before the app starts so
        // that the city list the app fetches includes it.
        JsonObject city = new JsonObject();
        city.addProperty("cityCode", "350900");
        city.addProperty("cityName", "宁德");
        city.addProperty("level", "0");
        city.addProperty("openState", "2");
        backend.store.data.getAsJsonArray("cities").add(city);
        MainActivity main = TestSupport.startApp();
        View screen = openCityList(main);
        waitFor(() -> texts(screen).contains("宁德"));
        click(screen, "宁德");
        assertEquals("您选择的城市正在建设中", ShadowToast.getTextOfLatestToast());
        // The code stays "350100", the selection at start, so the refused tap stored nothing.
        assertEquals("350100", SpUtils.getStringToSp(main, "selected_city_code"));
    }

    @Test
    public void locatedCityIsOffered() {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.locate(24.48, 118.08);
        Address address = new Address(Locale.CHINA);
        address.setLocality("厦门市");
        // The geocoder is taken by reflection from the app's location client, and its shadow is
        // given a fixed result. Reverse geocoding therefore yields locality 厦门市 whatever the
        // coordinates.
        shadowOf((Geocoder) ReflectionHelpers.getField(((AppContext) app).mLocationClient, "geocoder"))
                .setFromLocation(Collections.singletonList(address));
        ((AppContext) app).requestLocation();

        MainActivity main = TestSupport.startApp();
        View screen = openCityList(main);
        assertTrue(texts(screen).contains("厦门"));
        // The located city is the text right after the 定位城市 label; tapping it must store 厦门's code
        // "350200".
        click(screen, texts(screen).get(texts(screen).indexOf("定位城市") + 1));
        waitFor(() -> "350200".equals(SpUtils.getStringToSp(main, "selected_city_code")));
    }
}
