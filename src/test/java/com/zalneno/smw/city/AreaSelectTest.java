/*
 * Drives the area picker fragment inside the registration activity with Robolectric. Tapping a
 * province, then a city, then a district narrows the list one level at a time, and the top-left
 * button steps back a level. The final district choice closes the picker and hands the chosen
 * names and numeric code back to the activity.
 */
package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalneno.smw.ui.activity.RegistActivity;
import com.zalneno.smw.ui.fragment.AreaSelectFragment;
import com.zalneno.smw.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Choosing an area over goutong_area.db, in the registration screen it reports to. */
@RunWith(RobolectricTestRunner.class)
public class AreaSelectTest {

    @Test
    public void chooseAreaLevelByLevel() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ResUtil res = ResUtil.getResofR(regist);
        AreaSelectFragment area = new AreaSelectFragment();
        // The fragment goes on the back stack in fragment_container so that it can pop itself once
        // a district is picked. The commit is asynchronous, hence the idle that follows.
        regist.getSupportFragmentManager().beginTransaction().addToBackStack("AreaSelectFragment")
                .replace(res.getId("fragment_container"), area).commit();
        // Runs the pending commit so the picker's views exist before their texts are read.
        ShadowLooper.idleMainLooper();
        View screen = regist.getWindow().getDecorView();
        assertTrue(texts(screen).contains("所在地"));
        assertTrue(texts(screen).contains("北京市"));

        click(screen, "福建省");
        click(screen, "福州市");
        assertTrue(texts(screen).contains("鼓楼区"));
        area.getView().findViewById(res.getId("btn_topleft")).performClick();  // back one level
        // Going back shows the cities of 福建省 again, so 厦门市 is listed.
        assertTrue(texts(screen).contains("厦门市"));
        click(screen, "厦门市");
        click(screen, "思明区");
        // Lets the picker's removal and result delivery run before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(texts(screen).contains("所在地"));
        // Each level adds its name followed by a comma, so three taps give three segments and a
        // trailing comma.
        assertEquals("福建省,厦门市,思明区,", regist.getAreaname());
        assertEquals(350203, regist.getAreaCode());
    }
}
