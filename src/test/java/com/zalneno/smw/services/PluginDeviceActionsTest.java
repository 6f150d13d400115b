/*
 * Drives DFHPlugin and MBDLocation actions through PluginActivityTest's helpers. Each test opens
 * the 社保查询 page, sends calls the way the page would, and checks what comes back: the callback's
 * result, the screen or service the page starts, the toast, or what reached the backend. Started
 * activities and services are read from Robolectric's queues, where each read consumes one entry,
 * so the checks must follow the order of the calls. Each test gets its own backend from setUp, so
 * statistics and location uploads from one test cannot satisfy another test's waits.
 */
package com.zalneno.smw.services;

import static com.zalneno.smw.TestSupport.waitFor;
import static com.zalneno.smw.services.PluginActivityTest.call;
import static com.zalneno.smw.services.PluginActivityTest.openPage;
import static com.zalneno.smw.services.PluginActivityTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sinpo.xnfc.NFCard;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.receiver.LocationIntentService;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.ServiceCommentPullListActivity;
import com.zalneno.smw.ui.activity.ShareActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.cordova.CallbackContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** DFHPlugin's actions that open screens, count, read a QR code, a card or the place, reached as a page's calls. */
@RunWith(RobolectricTestRunner.class)
public class PluginDeviceActionsTest {

    /**
     * The in-process server the app talks to; the tests read its stored statistics and uploads to
     * see what the app sent.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, so data stored by one test is not seen by the next.
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so the server never outlives its test.
        backend.stop();
    }

    /**
     * Takes the next activity the page started and checks its class. Each call consumes one queue
     * entry, so a start that no earlier call took is what this returns.
     */
    private static Intent started(PluginActivity page, Class<?> type) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }


    @Test
    public void screensAndStatistics() {
        PluginActivity page = openPage(TestSupport.startApp(), "社保查询");
        // SHOW_POINT puts both the message and the point count into the toast; the check needs
        // "分享成功" and "5".
        call(page, "DFHPlugin", "SHOW_POINT", "[{\"point\":\"5\",\"msg\":\"分享成功\"}]");
        assertTrue(TestSupport.lastToast().contains("分享成功") && TestSupport.lastToast().contains("5"));
        call(page, "DFHPlugin", "TO_COMMENT", "[{\"articleid\":\"a100\"}]");
        // TO_COMMENT passes the page's articleid on as the "articleId" extra of the article
        // comment list.
        assertEquals("a100", started(page, VoiceInfoArticleCommentPullListActivity.class).getStringExtra("articleId"));
        call(page, "DFHPlugin", "TO_SERVICE_COMMENT", "[{\"serviceid\":\"101\"}]");
        // TO_SERVICE_COMMENT opens a different screen but uses the same "articleId" extra key,
        // here carrying the serviceid 101.
        assertEquals("101", started(page, ServiceCommentPullListActivity.class).getStringExtra("articleId"));
        call(page, "DFHPlugin", "SHARED_CONTENT",
                "[{\"title\":\"社保查询\",\"url\":\"" + ServerConfig.getServerUrl() + "page/shebao.html\",\"content\":\"查社保\",\"image\":\"\"}]");
        // The share screen receives the page's title and content as extras of the same names.
        Intent share = started(page, ShareActivity.class);
        assertEquals("社保查询", share.getStringExtra("title"));
        assertEquals("查社保", share.getStringExtra("content"));

        // the card reader: no card here, the page is told so
        CallbackContext card = call(page, "DFHPlugin", "GET_CARD_SN", "[]");
        // The callback is only answered once the NFCard screen has opened. With no card present,
        // the plug-in reports ERROR "No card".
        TestSupport.open(page, NFCard.class);
        assertEquals("ERROR \"No card\"", result(card));

        call(page, "DFHPlugin", "ON_EVENT",
                "[{\"eventid\":\"clk_pay\",\"eventlabel\":\"缴费\",\"catalogueid\":\"m01\",\"appversion\":\"1.0\",\"serviceid\":\"101\"}]");
        call(page, "DFHPlugin", "ON_PAGEVIEWS", "[{\"catalogueid\":\"m01\",\"appversion\":\"1.0\",\"serviceid\":\"101\","
                + "\"tt\":\"社保\",\"pageid\":\"shebao\",\"entryTime\":1000}]");
        // Both uploads are asynchronous, so the test waits until both show: ON_EVENT's eventid
        // arrives as "et" and its eventlabel as "el", and ON_PAGEVIEWS's pageid as "pi".
        waitFor(() -> TestSupport.statistics(backend).contains("\"et\":\"clk_pay\"") && TestSupport.statistics(backend).contains("\"pi\":\"shebao\""));
        assertTrue(TestSupport.statistics(backend).contains("\"el\":\"缴费\""));
        // DFH_LOG is not handled as an action, so the plug-in answers INVALID_ACTION rather than
        // OK.
        assertEquals("INVALID_ACTION \"Invalid action\"",
                result(call(page, "DFHPlugin", "DFH_LOG", "[{\"appid\":\"x\",\"appversion\":\"1\",\"content\":\"log\"}]")));
    }

    @Test
    public void placeAndItsUpload() {
        Context app = RuntimeEnvironment.getApplication();
        // The position is set to latitude 26.08, longitude 119.3 before requestLocation, so the
        // app already holds this place when the page asks for it.
        TestSupport.locate(26.08, 119.3);
        ((AppContext) app).requestLocation();
        MainActivity main = TestSupport.startApp();
        TestSupport.signIn(main);
        PluginActivity page = openPage(main, "社保查询");
        // getCurrentPosition answers with the held place, longitude first; a sign-in is needed
        // later, for the upload's userid.
        assertEquals("OK {\"longitude\":119.3,\"latitude\":26.08}",
                result(call(page, "MBDLocation", "getCurrentPosition", "[]")));

        // A stoptime far in the future and an interval of 60000 ms; the action answers "成功" and
        // starts LocationIntentService.
        assertEquals("OK \"成功\"", result(call(page, "DFHPlugin", "UPLOAD_LOCATION", "[{\"stoptime\":\"2099-01-01 00:00:00\","
                + "\"interval\":60000,\"extend1\":\"巡查\",\"extend2\":\"\",\"extend3\":\"\"}]")));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationIntentService.class.getName(), service.getComponent().getClassName());
        // The interval arrives as a long extra; the default 0 would show if it were missing.
        assertEquals(60000L, service.getLongExtra("interval", 0));
        // Robolectric only records a started service, so the test builds it from the recorded
        // intent and runs one command by hand to make it upload.
        Robolectric.buildService(LocationIntentService.class, service).create().startCommand(0, 1);
        waitFor(() -> backend.store.data.getAsJsonArray("locationUploads").size() > 0);
        JsonObject upload = backend.store.data.getAsJsonArray("locationUploads").get(0).getAsJsonObject();
        assertEquals("巡查", upload.get("extend1").getAsString());
        // The longitude 119.3 is stored under coordinate_y, and the userid 10001 is the user
        // signed in above.
        assertEquals("119.3", upload.get("coordinate_y").getAsString());
        assertEquals("10001", upload.get("userid").getAsString());

        // Stopping shows up as the next stopped service on the application's shadow.
        call(page, "DFHPlugin", "STOP_UPLOAD_LOCATION", "[]");
        assertEquals(LocationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(AppContext.isStopLocation);
    }

    /**
     * Native graphics mode lets the plug-in decode real pixels from the picture file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void payCodeFromPicture() throws Exception {
        // The pay page URL becomes a 200x200 QR matrix, copied pixel by pixel into an RGB image:
        // set modules black (0), clear ones white (0xffffff).
        BitMatrix matrix = new QRCodeWriter().encode(ServerConfig.getServerUrl() + "page/pay.html", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        // The action takes a file path as its only argument, so the image is written to a
        // temporary PNG.
        File picture = File.createTempFile("pay", ".png");
        ImageIO.write(image, "png", picture);
        PluginActivity page = openPage(TestSupport.startApp(), "社保查询");

        // A readable code answers OK "OK" and opens the decoded URL with ACTION_VIEW.
        assertEquals("OK \"OK\"", result(call(page, "DFHPlugin", "readQRWithPay", "[\"" + picture.getPath() + "\"]")));
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(ServerConfig.getServerUrl() + "page/pay.html", pay.getDataString());
        // A new TYPE_INT_RGB image is all black, so this 50x50 picture holds no code and the
        // action answers ERROR "Error".
        File blank = File.createTempFile("blank", ".png");
        ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", blank);
        assertEquals("ERROR \"Error\"", result(call(page, "DFHPlugin", "readQRWithPay", "[\"" + blank.getPath() + "\"]")));
    }
}
