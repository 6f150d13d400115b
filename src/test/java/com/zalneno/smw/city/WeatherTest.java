/*
 * Checks the weather shown for the selected city against the backend's weather data, opened by
 * tapping the home module's temperature. setUp sets every day's car restriction to 3和8 through
 * limit, which rewrites the vehicleLimits array of city 350100 in the backend store. A test can
 * call limit again to change what the next refresh returns. Expected dates come from day, so the
 * assertions hold on whatever day the tests run. One test seeds an out-of-date cache to see it
 * replaced, then removes the city and drops the network to see the day's cache used.
 */
package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The home weather module and WeatherFragment: today (weather CW0002), five days (CW0001), cached per day. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        limit("3和8");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The car restriction the server gives 福州 on every day of the week. */
    private void limit(String tails) {
        JsonArray limits = backend.store.data.getAsJsonObject("weather").getAsJsonObject("350100")
                .getAsJsonArray("vehicleLimits");
        for (int i = 0; i < limits.size(); i++) {
            // Each element is replaced in place rather than the whole array, so the array keeps
            // the length the backend seeded.
            limits.set(i, new com.google.gson.JsonPrimitive(tails));
        }
    }

    /** Taps the home weather module (it shows today's temperature) and waits for the forecast. */
    private View openWeather(MainActivity main) {
        View screen = main.getWindow().getDecorView();
        click(screen, "23°");
        // The air-quality line only appears once the forecast has loaded, so it marks the page as
        // ready.
        waitFor(() -> texts(screen).contains("空气质量 45 优"));
        return screen;
    }

    /**
     * Formats today shifted by offset days in the given pattern; for example, offset -1 with
     * yyyy-MM-dd gives yesterday's date, which is used as a stale cache date.
     */
    private static String day(int offset, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    @Test
    public void weatherFromTheHomeModule() {
        MainActivity main = TestSupport.startApp();
        View screen = openWeather(main);
        List<String> shown = texts(screen);
        assertTrue(shown.contains("福州"));
        assertTrue(shown.contains(day(0, "MM/dd") + "  今天"));
        assertTrue(shown.contains("多云 26°/18°"));
        assertTrue(shown.contains("东南风 3级"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // string from 日; a Monday tomorrow gives 2 - 1 = 1, that is 周一.
        assertTrue(shown.contains("周" + "日一二三四五六".charAt(tomorrow.get(Calendar.DAY_OF_WEEK) - 1)));
        assertTrue(shown.contains("28°/19°\n晴"));
        assertTrue(shown.contains("限行尾号:") && shown.contains("3和8"));

        // The restriction is emptied and the fragment's top-right button pressed to fetch again;
        // the empty value is then shown as 今日不限行.
        limit("");
        WeatherFragment.getOrCreateInstance().getView()
                .findViewById(ResUtil.getResofR(main).getId("btn_topright")).performClick();
        waitFor(() -> texts(screen).contains("今日不限行"));
    }

    @Test
    public void cityWithoutWeatherStillGetsItsPages() {
        // Selects a city code other than 350100, the city the weather data is set up for; the test
        // only waits for the life tab's page to appear.
        SpUtils.putValueToSp(RuntimeEnvironment.getApplication(), "selected_city_code", "350300");
        SpUtils.putValueToSp(RuntimeEnvironment.getApplication(), "selected_city_name", "莆田");
        MainActivity main = TestSupport.startApp();
        main.toTabView(2);
        waitFor(() -> TestSupport.pageShown(main));
    }

    @Test
    public void forecastCachedForTheDayAndRefreshedTheNextDay() {
        MainActivity main = TestSupport.startApp();
        JsonObject old = new JsonObject();
        JsonObject today = new JsonObject();
        today.addProperty("weatherDate", day(-1, "yyyy-MM-dd"));
        today.addProperty("weather", "暴雨");
        today.addProperty("airIndex", "80");
        old.add("today", today);
        old.add("nextFewDays", new JsonArray());
        SpUtils.putValueToSp(main, "five_day_weather_data", old.toString());
        // The cache is dated yesterday, so its stale 暴雨 forecast must be replaced by today's from
        // the server.
        SpUtils.putValueToSp(main, "five_day_weather_datetime", day(-1, "yyyy-MM-dd HH:mm:ss"));
        View screen = openWeather(main);
        assertTrue(texts(screen).contains("多云 26°/18°"));

        main.getSupportFragmentManager().popBackStackImmediate();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the network gone and the city removed from the backend, the forecast can only come
        // from the cache written by the previous open.
        backend.store.data.getAsJsonObject("weather").remove("350100");
        openWeather(main);  // today's forecast comes from the cache
    }
}
