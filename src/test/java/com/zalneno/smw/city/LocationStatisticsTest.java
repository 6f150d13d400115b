/*
 * Checks two background behaviours against a local backend. The location service, started with an
 * interval and a stop time, uploads a position each interval and stops itself after the stop time.
 * Statistics events recorded while the backend is down go to event.log and are sent once it is
 * back, despite a cut-off record at the end of the file. The log is then deleted.
 */
package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dc.statistic.StatisticProxy;
import com.google.gson.JsonArray;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.receiver.LocationIntentService;
import com.zalneno.smw.ui.activity.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** Location uploads every interval until the stop time (alarm/location); statistics kept while the server is down, past a record cut off. */
@RunWith(RobolectricTestRunner.class)
public class LocationStatisticsTest {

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
    public void locationUploadedEveryIntervalUntilTheStopTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The fixed position is what the uploads must carry, e.g. coordinate_x "26.08".
        TestSupport.locate(26.08, 119.3);
        TestSupport.signIn(TestSupport.startApp());
        // Interval 1000 ms, stop time 1500 ms ahead: the first upload comes at once and the second
        // after one interval. The next would fall near 2000 ms, past the stop time, so exactly two
        // are expected.
        Intent start = new Intent(app, LocationIntentService.class).putExtra("interval", 1000L)
                .putExtra("stoptime", System.currentTimeMillis() + 1500).putExtra("extend1", "巡查");
        ServiceController<LocationIntentService> service =
                Robolectric.buildService(LocationIntentService.class, start).create().startCommand(0, 1);
        JsonArray uploads = backend.store.data.getAsJsonArray("locationUploads");
        waitFor(() -> uploads.size() == 1);
        // Advancing the main looper's clock by one interval fires the next scheduled upload.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);  // the next interval
        waitFor(() -> uploads.size() == 2);
        // The stop time was computed from System.currentTimeMillis(), which idling the looper does
        // not move, so real time must pass.
        Thread.sleep(1500);  // past the stop time
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(2, uploads.size());
        assertEquals("巡查", uploads.get(1).getAsJsonObject().get("extend1").getAsString());
        assertEquals("26.08", uploads.get(1).getAsJsonObject().get("coordinate_x").getAsString());
    }

    @Test
    public void statisticsKeptWhileTheServerIsDownAreSentLater() throws Exception {
        MainActivity main = TestSupport.startApp();
        // With the backend stopped, the event from this tap cannot be sent and must be kept in the
        // log.
        backend.stop();
        TestSupport.click(main.activeFragment.getView(), "社保查询");
        File log = new File(StatisticProxy.getInstance().getInitParameter().getLogDirPath(), "event.log");
        // read() returns "" while the file is absent, so this polls until the event has been
        // written.
        waitFor(() -> read(log).contains("社保查询"));

        // Appends the start of a JSON record with no end; sending the log must still succeed past
        // it.
        Files.write(log.toPath(), "{\"url\":\"http://".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);  // a record cut off when the app was killed
        // The field is reassigned so that tearDown stops this new backend.
        backend = TestSupport.startBackend();
        StatisticProxy.getInstance().postClientFileDatas();  // what the next start does
        waitFor(() -> !log.exists());
        // The event's label is carried in "el".
        assertTrue(TestSupport.statistics(backend).contains("\"el\":\"社保查询\""));
    }

    /**
     * Returns "" for a missing or unreadable file, so polling through waitFor never throws.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
