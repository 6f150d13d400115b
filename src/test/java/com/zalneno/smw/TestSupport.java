package com.zalneno.smw;

import static org.junit.Assert.fail;

import com.zalneno.smw.config.ServerConfig;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** Test helpers: the backend stand-in at the address the app's setting names, and waiting for the app's threads. */
public final class TestSupport {

    private TestSupport() {
    }

    public static BackendServer startBackend() throws Exception {
        return BackendServer.start(new URL(ServerConfig.getServerUrl()).getPort());
    }

    /** Runs the main looper and waits (up to 10 s) for the app's worker threads until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
