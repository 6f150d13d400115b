/*
 * Taps 社保查询 on the start page and waits for a statistics upload that names it as "el". It then
 * checks that the same upload carries event type clk_ser, catalogue m01 and city 350100.
 */
package com.zalneno.smw.shell;

import static org.junit.Assert.assertTrue;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Usage statistics: what the user does reaches the statistics server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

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
    public void tappingAServiceUploadsItsEvent() {
        MainActivity main = TestSupport.startApp();
        TestSupport.click(main.activeFragment.getView(), "社保查询");
        // The upload is asynchronous, so the test waits for the service's label before reading the
        // whole upload.
        TestSupport.waitFor(() -> TestSupport.statistics(backend).contains("\"el\":\"社保查询\""));
        String upload = TestSupport.statistics(backend);
        // The upload text is the assertion message, so a failure prints what was actually sent.
        assertTrue(upload, upload.contains("\"et\":\"clk_ser\"") && upload.contains("\"cat\":\"m01\"")
                && upload.contains("\"ct\":\"350100\""));
    }

}
