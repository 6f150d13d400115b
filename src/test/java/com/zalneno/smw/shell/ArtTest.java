package com.zalneno.smw.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** The stand-in art: a title-bar button that shows only an image carries a word; the share picture decodes. */
@RunWith(RobolectricTestRunner.class)
public class ArtTest {

    /**
     * Started before each test and stopped after it, so each test talks to its own backend.
     */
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
    public void imageOnlyTitleButtonsCarryAWord() {
        MainActivity main = TestSupport.startApp();
        LoginActivity login = TestSupport.openLogin(main);
        // A button that shows only an image has no visible text, so its word is checked on the
        // hint.
        assertEquals("关闭", ((TextView) TestSupport.view(login, "btn_topleft")).getHint().toString());
        assertEquals("设置", ((TextView) TestSupport.view(main, "btn_topright")).getHint().toString());
    }

    /** The app icon is the default picture of a shared article: the code reads it as a bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharePictureDecodes() {
        assertNotNull(CommonUtil.createAppIcon(RuntimeEnvironment.getApplication()));
    }
}
