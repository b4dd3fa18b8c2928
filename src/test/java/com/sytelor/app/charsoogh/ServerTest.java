package com.sytelor.app.charsoogh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SiteServer;
import server.Store;

/** Runs the app against the server of stubs/, started on a free port for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected static SiteServer server;

    @BeforeClass
    public static void startServer() {
        server = new SiteServer(0);
        server.start();
        System.setProperty("api_url", server.getApiUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("api_url");
    }

    /** Gives the user a paid plan from now on, as a purchase would (no seeded user holds one). */
    protected static void grantPlan(String userId, String planIndex) {
        JsonObject plan = new JsonObject();
        plan.addProperty("index", planIndex);
        plan.addProperty("start", Store.now());
        plan.addProperty("used", 0);
        server.getStore().findUser(userId).add("plan", plan);
    }

    /** Lets network replies arrive on the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
