package com.zalneno.smw.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.model.QuestionType;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.VoiceListActivity;
import com.zalneno.smw.ui.adapter.VoiceBaseListAdapter;
import com.zalneno.smw.utils.CityListCache;
import com.zalneno.smw.utils.ResUtil;

import android.widget.HeaderViewListAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Rules the voice jobs rest on: paging by item offset, the hand-parsed area and type lists. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {

    private BackendServer backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test and stopped in tearDown, so articles added by one
        // test are not left for the next.
        backend = TestSupport.startBackend();
        main = TestSupport.startApp();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Pulling up for more asks from the number of plain articles shown: 20, then the 5 left, none twice. */
    @Test
    public void newsPagedByOffset() throws Exception {
        JsonArray articles = VoiceScreens.voice(backend).getAsJsonArray("articles");
        for (int i = 10; i < 32; i++) {
            // deepCopy keeps the first article unchanged. Each copy gets its own id, which the
            // duplicate check at the end counts on.
            JsonObject article = articles.get(0).getAsJsonObject().deepCopy();
            article.addProperty("id", "p" + i);
            article.addProperty("name", "旧闻" + i);
            // Integer division puts two added articles on each day, so dates alone cannot order
            // them. Paging by offset must still return each one once.
            article.addProperty("publishdate", "2024-04-" + i / 2 + " 08:00:00");
            articles.add(article);
        }
        VoiceScreens.more(main, "城市资讯");
        VoiceListActivity list = TestSupport.open(main, VoiceListActivity.class);
        View screen = list.getWindow().getDecorView();
        VoiceScreens.listShown(screen, "pull_refresh_question_list");
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(ResUtil.getResofR(list).getId("pull_refresh_question_list"));
        // The list view wraps the app's adapter in a HeaderViewListAdapter to hold the
        // pull-to-refresh header and footer, so it is unwrapped here.
        VoiceBaseListAdapter adapter = (VoiceBaseListAdapter) ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
        assertEquals(20, adapter.getPlainList().size());

        TestSupport.pullUp(pull);

        // The pull-up answer arrives asynchronously, so this polls until the list reaches 25 items
        // (the 20 shown plus the 5 left).
        TestSupport.waitFor(() -> adapter.getPlainList().size() == 25);
        Set<String> ids = new HashSet<>();
        for (ArticleBasicVo article : adapter.getPlainList()) {
            ids.add(article.getId());
        }
        // 25 distinct ids among 25 items means no article was appended twice.
        assertEquals(25, ids.size());
    }

    /** CW0032 and CW0037 answers are read by hand: names, codes and type ids come through whole. */
    @Test
    public void areasAndTypesParsed() {
        // One-element arrays let the callbacks store their results, since a lambda cannot assign
        // to a local variable.
        String[][] areas = new String[1][];
        CityListCache.getCityList("350100", names -> areas[0] = names);
        TestSupport.waitFor(() -> areas[0] != null);
        assertArrayEquals(new String[] {"鼓楼区", "台江区", "仓山区"}, areas[0]);
        // Index 2 is the third area, 仓山区, whose code must come through as 350104.
        assertEquals("350104", CityListCache.getCityAreas("350100").get(2).getAreacode());
        List<?>[] types = new List<?>[1];
        CityListCache.getQuestionList("350100", found -> types[0] = found);
        TestSupport.waitFor(() -> types[0] != null);
        // types[0].get(1) is the second question type, whose id must read "2".
        QuestionType second = (QuestionType) types[0].get(1);
        assertEquals("2", second.id);
        assertEquals("城市管理", second.eventName);
    }
}
