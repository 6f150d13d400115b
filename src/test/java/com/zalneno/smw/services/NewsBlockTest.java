/*
 * Checks the news and questions block of 城市首页 against the test server: items are listed under
 * their channels, and a tap opens the article page or the question. A questions group is added to
 * page "1" before the app starts, so the first load builds the questions module too. The article's
 * `url` is then fetched from the same server to show it serves the page the app opens.
 */
package com.zalneno.smw.services;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The news and questions block of 城市首页: a tab per chosen channel, whose items open their article or question. */
@RunWith(RobolectricTestRunner.class)
public class NewsBlockTest {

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
    public void articlesAndQuestionsOpen() throws Exception {
        // A group of slidetype 13 showing up to 3 questions, appended to page "1" before
        // `startApp` so the first page load includes it.
        JsonObject questions = new JsonObject();
        questions.addProperty("contentId", "g15");
        questions.addProperty("contentName", "市民问答");
        questions.addProperty("contentUrl", "");
        questions.addProperty("isGroup", "02");
        questions.addProperty("slidetype", 13);
        questions.addProperty("contentShowNum", 3);
        backend.store.data.getAsJsonObject("pages").getAsJsonArray("1").add(questions);
        MainActivity main = TestSupport.startApp();
        View screen = main.getWindow().getDecorView();
        // News and questions load separately, so the wait needs one item of each before the
        // channel names are checked.
        waitFor(() -> texts(screen).contains("地铁2号线全线贯通") && texts(screen).contains("12路公交改线后不经过火车站了吗"));
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList("我的声音", "城市新闻", "交通出行", "城市管理")));

        click(screen, "地铁2号线全线贯通");
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("资讯详情", article.getStringExtra("title"));
        assertTrue(article.getStringExtra("url").endsWith("page/news/a1.html"));
        // Reads the article page straight from the test server, which shows the `url` extra points
        // at content the server really serves.
        try (InputStream page = new URL(article.getStringExtra("url")).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("沿线设站22座"));
        }

        click(screen, "12路公交改线后不经过火车站了吗");
        Intent question = shadowOf(main).getNextStartedActivity();
        assertEquals(VoiceDetailActivity.class.getName(), question.getComponent().getClassName());
        // A question opens `VoiceDetailActivity` with its event id in the `event_id` extra, not a
        // `url`.
        assertEquals("e2", question.getStringExtra("event_id"));
    }
}
