/*
 * Starts older screens directly rather than through navigation, after the app has been launched
 * once against the local backend. Fragments are placed into a bare Host activity by hosted, which
 * commits them and idles the main looper before reading the settled texts. Activities are built by
 * start with the extras their callers passed. Each test then waits for backend content in the view
 * tree or, for the outer page, checks the URL handed to the WebView.
 */
package com.zalneno.smw.voice;

import static com.zalneno.smw.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleDetailActivity;
import com.zalneno.smw.ui.activity.VoiceInfoImageArticleDetailActivity;
import com.zalneno.smw.ui.activity.VoiceInfoOuterDetailActivity;
import com.zalneno.smw.ui.fragment.QuestionListFragment;
import com.zalneno.smw.ui.fragment.VoiceInformationFragment;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** The older voice screens nothing links any more: the app started, then each started as its old caller did. */
@RunWith(RobolectricTestRunner.class)
public class VoiceOlderScreensTest {

    /** A page of the app's own kind (BaseActivity) to hold the older fragments, as the old voice tab did. */
    public static class Host extends BaseActivity {
    }

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // The launched activity is not kept; the app is only started once so the screens below are
        // built in an already running app.
        TestSupport.startApp();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds a fresh Host on every call, so fragments from earlier calls never share its
     * container.
     */
    private List<String> hosted(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The container id is found by name through ResUtil; commit runs asynchronously, so the
        // fragment is added only once the looper below is idled.
        host.getSupportFragmentManager().beginTransaction()
                .add(ResUtil.getResofR(host).getId("llMainContainer"), fragment).commit();
        // Three seconds of main looper time let the commit run and the fragment's queued loading
        // work go ahead before the texts are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return VoiceScreens.settled(host.getWindow().getDecorView());
    }

    private <T extends Activity> T start(Class<T> type, String articleId) {
        // Every screen gets the same extras: commentCount and shared_title are fixed, and only
        // articleId differs from screen to screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("articleId", articleId)
                .putExtra("commentCount", "3").putExtra("shared_title", "标题");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The older news page (CW1006: carousel, recommended, plain) and the city's question list (CW0020). */
    @Test
    public void olderLists() {
        List<String> news = hosted(new VoiceInformationFragment());
        // The texts are passed as the failure message, so a failed check shows what was actually
        // on screen.
        assertTrue(news.toString(), news.containsAll(List.of("闽江夜景灯光秀", "三坊七巷夜游开放", "地铁2号线全线贯通")));
        List<String> questions = hosted(new QuestionListFragment());
        assertTrue(questions.toString(), questions.containsAll(List.of("医保异地结算", "医保异地就医怎么备案", "小区停车难")));
    }

    /** The native article (CW1008 with CW1002), the picture set (CW1009), the older comment list, the outer page. */
    @Test
    public void olderArticleScreens() {
        VoiceInfoArticleDetailActivity article = start(VoiceInfoArticleDetailActivity.class, "a1");
        // Waits for one of the article's texts to appear, then checks that the body text is shown
        // too.
        TestSupport.waitFor(() -> texts(article.getWindow().getDecorView()).contains("期待试运营"));
        assertTrue(texts(article.getWindow().getDecorView()).contains("福州地铁2号线今日全线贯通，沿线设站22座，预计年底试运营。"));

        VoiceInfoImageArticleDetailActivity pictures = start(VoiceInfoImageArticleDetailActivity.class, "a4");
        View screen = pictures.getWindow().getDecorView();
        TestSupport.waitFor(() -> texts(screen).contains("郁金香"));
        // Article a4 should give three pages in the picture pager.
        assertEquals(3, ((ViewPager) screen.findViewById(ResUtil.getResofR(pictures).getId("content_pager"))).getAdapter().getCount());

        VoiceInfoArticleCommentActivity comments = start(VoiceInfoArticleCommentActivity.class, "a1");
        TestSupport.waitFor(() -> texts(comments.getWindow().getDecorView()).contains("终于通了，上班方便多了"));

        Intent outer = new Intent(RuntimeEnvironment.getApplication(), VoiceInfoOuterDetailActivity.class)
                .putExtra("url", "http://www.fuzhou.gov.cn/12345/report.html");
        // The outer page is given only a url extra, unlike the screens built by start.
        VoiceInfoOuterDetailActivity page = Robolectric.buildActivity(VoiceInfoOuterDetailActivity.class, outer).setup().get();
        WebView web = (WebView) page.findViewById(ResUtil.getResofR(page).getId("content_webview"));
        // Robolectric's WebView shadow records the last URL it was asked to load, so this checks
        // that the extra reached the WebView unchanged.
        assertEquals("http://www.fuzhou.gov.cn/12345/report.html", shadowOf(web).getLastLoadedUrl());
    }
}
