package com.zalneno.smw.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PointActivity;
import com.zalneno.smw.ui.fragment.RealNameFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** My points and the points earned by actions. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends PayScreens {

    /** The server's points ledger of the seeded user (10001). */
    JsonObject ledger() {
        // Ledgers are keyed by user id; Gson returns null here while the user has no ledger.
        return backend.store.data.getAsJsonObject("point").getAsJsonObject("ledgers").getAsJsonObject("10001");
    }

    /** The user's ledger as the server had it from earlier days: balance, login days in a row, comments earned. */
    void seedLedger(int points, int continuity, String lastLogin, int comments) {
        JsonObject ledger = new JsonObject();
        ledger.addProperty("points", points);
        ledger.addProperty("continuity", continuity);
        ledger.addProperty("lastLogin", lastLogin);
        JsonArray log = new JsonArray();
        for (int i = 0; i < comments; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("points_code", "APP0000000001001");
            entry.addProperty("points_name", "资讯评论");
            entry.addProperty("points_count", "1");
            entry.addProperty("points_exchange", "0");
            // Entries are an hour apart from a fixed start in ms, e.g. i = 2 gives 1700007200000.
            entry.addProperty("points_createtime", Long.toString(1700000000000L + i * 3600000L));
            log.add(entry);
        }
        ledger.add("log", log);
        // Replaces any ledger the store already had for 10001.
        backend.store.data.getAsJsonObject("point").getAsJsonObject("ledgers").add("10001", ledger);
    }

    /** Signs in through the login screen up to the login-points pop-up; its texts. */
    View signInToPopup(LoginActivity login) {
        ((TextView) TestSupport.view(login, "et_username")).setText(TestSupport.PHONE);
        ((TextView) TestSupport.view(login, "et_password")).setText(TestSupport.PASSWORD);
        TestSupport.view(login, "btn_login").performClick();
        // The pop-up only appears once the sign-in request has come back.
        TestSupport.waitFor(TestSupport::popupShown);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Signing in earns the day's login points (CW0103): the pop-up shows them, its task link opens my points;
     * doing a task (the gender set) earns its points; the "我" header follows the balance.
     */
    @Test
    public void signInEarnsPoints() {
        LoginActivity login = TestSupport.openLogin(main);
        View popup = signInToPopup(login);
        // A fresh ledger counts this as day 1 and earns 2 points.
        assertTrue(TestSupport.texts(popup).containsAll(Arrays.asList("已连续登录1天", "+2积分")));
        TestSupport.click(popup, "做任务赚更多积分 >");
        PointActivity points = TestSupport.open(login, PointActivity.class);
        TextView score = (TextView) TestSupport.view(points, "tv_my_score");
        // The balance and the task list load separately, so wait for both.
        TestSupport.waitFor(() -> "2".equals(score.getText().toString())
                && TestSupport.texts(points.getWindow().getDecorView()).contains("设置性别"));
        assertEquals(2, ledger().get("points").getAsInt());
        // The first log entry is the login earning.
        assertEquals("PT00000000001001", ledger().getAsJsonArray("log").get(0).getAsJsonObject().get("points_code").getAsString());
        TestSupport.click(points.getWindow().getDecorView(), "设置性别");
        // Idle so the gender choice is on screen before the tap.
        ShadowLooper.idleMainLooper();
        TestSupport.view(points, "female_panel").performClick();
        TestSupport.waitFor(() -> TestSupport.lastToast().contains("+2"));
        assertEquals(4, ledger().get("points").getAsInt());
        // The header balance is read on resume, so main is resumed before 4 is expected.
        TestSupport.resume(main);
        assertEquals("4", ((TextView) TestSupport.view(main, "tvCoins")).getText().toString());
    }

    /** Login days in a row are counted; a second sign-in the same day earns nothing and shows no pop-up. */
    @Test
    public void loginPointsOncePerDayCountingDaysInARow() {
        // Last login yesterday with 3 days in a row: today makes 4 and adds 2, so 40 becomes 42.
        seedLedger(40, 3, LocalDate.now().minusDays(1).toString(), 0);
        assertTrue(TestSupport.texts(signInToPopup(TestSupport.openLogin(main))).contains("已连续登录4天"));
        TestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "知道了");
        // Sign out and in again on the same day.
        main.logout();
        TestSupport.signIn(main);
        // Still 42: only the first sign-in of the day earns, and the log holds just that one
        // entry.
        assertEquals(42, ledger().get("points").getAsInt());
        assertEquals(1, ledger().getAsJsonArray("log").size());
    }

    /** 我的积分 in the "我" menu: balance (CW0101), the city's tasks (CW0102) leading to their screens, details. */
    @Test
    public void myPointsFromMeMenu() {
        TestSupport.signIn(main);
        TestSupport.click(main.getWindow().getDecorView(), "我的积分");
        ShadowLooper.idleMainLooper();
        View screen = TestSupport.shown(main).getView();
        TestSupport.waitFor(() -> TestSupport.texts(screen).containsAll(Arrays.asList("我的积分", "2", "每日登录", "+2",
                "实名认证", "+20", "设置性别")));
        List<String> texts = TestSupport.texts(screen);
        // The city's tasks list 实名认证 above 每日登录.
        assertTrue(texts.indexOf("每日登录") > texts.indexOf("实名认证"));
        TestSupport.click(screen, "积分明细");
        TestSupport.waitFor(() -> TestSupport.texts(screen).containsAll(Arrays.asList("每日登录", "+2",
                new SimpleDateFormat("MM月dd日").format(new Date()))));
        TestSupport.click(screen, "积分任务");
        TestSupport.click(screen, "实名认证");
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.shown(main) instanceof RealNameFragment);
    }

    /** The detail list pages by 20 (CW0104): the rest comes when it is scrolled to its bottom. */
    @Test
    public void detailListPages() {
        // 24 comment entries plus the login earned on sign-in make 25 entries: a first page of 20,
        // then 5.
        seedLedger(24, 0, "", 24);
        TestSupport.signIn(main);
        TestSupport.click(main.getWindow().getDecorView(), "我的积分");
        ShadowLooper.idleMainLooper();
        View screen = TestSupport.shown(main).getView();
        TestSupport.click(screen, "积分明细");
        ListView details = (ListView) TestSupport.view(main, "point_detail_list");
        // The + 1 is the list's extra row after the entries.
        TestSupport.waitFor(() -> details.getAdapter().getCount() == 20 + 1);
        TestSupport.layout(screen);
        // Row 19 is the last of the first page, so the list sits at its bottom.
        details.setSelection(19);
        TestSupport.layout(screen);
        long now = SystemClock.uptimeMillis();
        // A drag from y 500 up to y 100 within 50 ms scrolls past the end, which asks for the next
        // page.
        details.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        details.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        TestSupport.waitFor(() -> details.getAdapter().getCount() == 25 + 1);
        // With all 25 entries in, 加载中... is no longer shown.
        assertFalse(TestSupport.texts(screen).contains("加载中..."));
    }
}
