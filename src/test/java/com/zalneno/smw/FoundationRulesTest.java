/*
 * Robolectric tests of SpUtils, ResUtil and CacheHelper on the test application context. They
 * check typed round trips through preferences and their defaults, lookups of resources by name
 * with and without a context, and that a CacheHelper value reaches a new instance only after save.
 */
package com.zalneno.smw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.zalneno.smw.utils.CacheHelper;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the screens rely on in SpUtils, ResUtil and CacheHelper. */
@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesKeepEachTypeAndNeverAnswerNullText() {
        // A text key that was never written reads as "", not null.
        assertEquals("", SpUtils.getStringToSp(ctx, "current_access_ticket"));
        SpUtils.putValueToSp(ctx, "current_access_ticket", "T");
        // Reading later with default true proves that false was actually stored through
        // putBoolean.
        SpUtils.putValueToSp(ctx, "is_accept_message", false);
        SpUtils.putValueToSp(ctx, "rewardTask1", 3);
        // The L suffix makes this a Long, so putValueToSp picks putLong and the value keeps its
        // full 64 bits.
        SpUtils.putValueToSp(ctx, "ticket_get_time", 1234567890123L);
        assertEquals("T", SpUtils.getStringToSp(ctx, "current_access_ticket"));
        assertEquals(false, SpUtils.getBooleanToSp(ctx, "is_accept_message", true));
        assertEquals(3, SpUtils.getIntToSp(ctx, "rewardTask1"));
        assertEquals(1234567890123L, SpUtils.getLongToSp(ctx, "ticket_get_time"));
        SpUtils.remove(ctx, "current_access_ticket");
        assertEquals("", SpUtils.getStringToSp(ctx, "current_access_ticket"));
        // A long key that was never written reads as 0.
        assertEquals(0L, SpUtils.getLongToSp(ctx, "never_written"));
    }

    @Test
    public void resourcesAreFoundByNameEvenWithoutContext() {
        // With null, the lookup uses the context saved by ResUtil.init, so this passes only if
        // init has already run.
        assertNotEquals(0, ResUtil.getResofR(null).getString("app_name"));
        assertEquals(ResUtil.getResofR(ctx).getString("server_url"), ResUtil.getResofR(null).getString("server_url"));
        // An unknown name answers 0 rather than throwing.
        assertEquals(0, ResUtil.getResofR(ctx).getLayout("no_such_layout"));
    }

    @Test
    public void cacheKeepsValueInMemoryUntilSaved() {
        CacheHelper cache = new CacheHelper(ctx, "_VOICE_KEY__GROUP_LAYOUT_NEW_350100");
        assertEquals("", cache.getValue());
        cache.setValue("{\"raw\":1}");
        // setValue alone is not visible to a new instance; only save makes it so.
        assertEquals("", new CacheHelper(ctx, "_VOICE_KEY__GROUP_LAYOUT_NEW_350100").getValue());
        cache.setValue("[\"1\"]");
        cache.save();
        // After save, a fresh instance reads the stored text back exactly.
        assertEquals("[\"1\"]", new CacheHelper(ctx, "_VOICE_KEY__GROUP_LAYOUT_NEW_350100").regetValue());
    }
}
