/*
 * Checks the version check against a version the test publishes into the backend's store, once at
 * startup through SplashActivity and once from Settings. publish must run before the check,
 * because the check reads the stored latestVersion. The forced flag in that version chooses
 * between the optional dialog and the forced one. Both paths end in assertInstalled, which waits
 * for a view intent with the apk MIME type and compares the downloaded file's bytes with what the
 * backend serves.
 */
package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.SplashActivity;
import com.zalneno.smw.update.UpdateService;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Version check (mobile-operation CW0301) at start and from Settings, and the optional and forced updates. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private BackendServer backend;
    /**
     * Shared by the helpers for preferences, the started-activity queue and the dialog's button
     * resource.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void publish(int forced) {
        JsonObject version = new JsonObject();
        version.addProperty("version_id", "2");
        version.addProperty("client_os", "9999");
        version.addProperty("download_path", "smw-2.apk");
        version.addProperty("upgrand_desc", "新增天气详情");
        // isupload carries the forced flag: 0 leads to the optional dialog, 1 to the forced one,
        // as the two tests show.
        version.addProperty("isupload", forced);
        backend.store.data.add("latestVersion", version);
    }

    /** Opens Settings from the 我 tab's title bar and taps 检查更新. */
    private void checkFromSettings(MainActivity main) {
        ResUtil res = ResUtil.getResofR(main);
        main.toTabView(4);
        main.activeFragment.getView().findViewById(res.getId("btn_topright")).performClick();
        // Settings opens asynchronously, so the update row is waited for before it is clicked.
        waitFor(() -> main.findViewById(res.getId("llUpdate")) != null);
        main.findViewById(res.getId("llUpdate")).performClick();
    }

    private Dialog shownDialog(String text) {
        // Matching on the latest dialog's text means an earlier dialog that is still showing is
        // not taken for the update prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private void confirm(Dialog dialog) {
        dialog.findViewById(ResUtil.getResofR(app).getId("positive_bt")).performClick();
    }

    /** The installer is handed the downloaded file, whose bytes are the server's. */
    private void assertInstalled() throws Exception {
        Intent[] install = new Intent[1];
        // The array lets the lambda hand the polled intent out; intents that are not ACTION_VIEW
        // are consumed and polling goes on.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals("PK-smw-2.0-apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void optionalUpdateAtStartDownloadsInTheBackground() throws Exception {
        publish(0);
        // With the guide marked finished and a city selected, the splash goes on to the version
        // check and then to MainActivity.
        SpUtils.putValueToSp(app, "guideisfinish", true);
        SpUtils.putValueToSp(app, "selected_city_code", "350100");
        Robolectric.buildActivity(SplashActivity.class).setup();
        confirm(shownDialog("新增天气详情"));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // The optional download is handed to UpdateService; Robolectric does not run started
        // services, so the test builds and starts one with this intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ServerConfig.getUpdateUrl() + "smw-2.apk", start.getStringExtra(UpdateService.DOWNLOAD_URL));
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        assertInstalled();
    }

    @Test
    public void forcedUpdateDownloadsWithProgress() throws Exception {
        MainActivity main = TestSupport.startApp();
        publish(1);
        checkFromSettings(main);
        confirm(shownDialog("只有升级后才可正常使用"));
        assertInstalled();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(texts(progress.getWindow().getDecorView()).contains("已下载100%"));
        // The progress dialog, read after the install, reached 100% and was then dismissed.
        assertTrue(!progress.isShowing());
        // After the forced update the published version id is kept in preferences as
        // remote_version_id.
        assertEquals("2", SpUtils.getStringToSp(main, "remote_version_id"));
    }
}
