package com.teldenex.urnik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teldenex.urnik.stubs.TimetableServer;
import com.teldenex.urnik.util.Settings;

import java.util.function.BooleanSupplier;

/** Starts the stand-in for a test and waits for the app's background tasks. */
public class TestSupport {

    /** Starts the stand-in on a free loopback port and points the app's config at it. */
    public static TimetableServer startServer() {
        TimetableServer server = TimetableServer.start(0);
        Settings.getInstance();
        Settings.config.serverUrl = "http://127.0.0.1:" + server.getPort() + "/";
        return server;
    }

    /** Points the app at a loopback port where nothing listens. */
    public static void serverDown() {
        Settings.getInstance();
        Settings.config.serverUrl = "http://127.0.0.1:9/";
    }

    /** NetworkTasks run on real threads; their after() needs the main looper run. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
