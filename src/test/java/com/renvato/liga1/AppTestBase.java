package com.renvato.liga1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.data.LeagueStore;
import com.renvato.liga1.data.PrefsManager;
import com.renvato.liga1.events.EventBus;
import com.renvato.liga1.settings.AppSettings;
import com.renvato.liga1.tracking.EventTracker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import server.DataServer;

/**
 * Runs the real app in Robolectric against the stand-in data server on a free port, with the
 * app's singletons fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static HttpServer server;
    protected ActivityController<Liga1MainActivity> controller;

    @Before
    public void setUpApp() throws Exception {
        for (Class<?> type : new Class<?>[] {PrefsManager.class, LeagueStore.class, EventTracker.class}) {
            setStatic(type, "instance", null);
        }
        setStatic(Liga1MainActivity.class, "interstitialAds", null);
        clearStatic(EventBus.class, "listeners");
        clearStatic(InAppBillingService.class, "purchases");
        if (server == null) server = DataServer.start(new File("stubs/data"), 0);
        AppSettings.getInstance().apiUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopRefresh() {
        if (controller != null) controller.get().stopAutoRefresh();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        ((List<?>) field.get(null)).clear();
    }

    /** Starts the main screen as the launcher does and waits until the current season shows. */
    protected Liga1MainActivity startLoaded() {
        controller = Robolectric.buildActivity(Liga1MainActivity.class).setup();
        waitFor(() -> LeagueStore.getInstance().getCurrentStage() == 2);
        return controller.get();
    }

    /** Runs the main looper until the condition holds, while the app's own threads work. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
