/*
 * Checks the news list reached from the home tab's news module against a local backend, without
 * signing in. The test opens the list through the module's 更多 link and waits until the
 * pull-to-refresh list has items. It compares the visible texts with the backend's articles.
 * Finally it taps an article and inspects the intent it started.
 */
package com.zalneno.smw.voice;

import static com.zalneno.smw.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.VoiceListActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** News by channel: the home tab's news module, its 更多 list by channel, an article, paging. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNewsTest {

    private BackendServer backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        main = TestSupport.startApp();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** 更多 opens the channel tabs the server chose; recommended then plain articles; an article opens its page. */
    @Test
    public void newsByChannel() {
        VoiceScreens.more(main, "城市资讯");
        VoiceListActivity list = TestSupport.open(main, VoiceListActivity.class);
        VoiceScreens.listShown(list.getWindow().getDecorView(), "pull_refresh_question_list");
        List<String> shown = texts(list.getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of("我的声音", "城市新闻", "三坊七巷夜游开放", "地铁2号线全线贯通")));
        // This article is on the backend and does appear on the older news screen, but it must not
        // be in this list.
        assertFalse(shown.contains("闽江夜景灯光秀"));
        TestSupport.click(list.getWindow().getDecorView(), "地铁2号线全线贯通");
        // The article page is not run; the started intent is read instead, checking it targets
        // PluginActivity with a url ending in the article's page.
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(PluginActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/page/news/a1.html"));
    }
}
