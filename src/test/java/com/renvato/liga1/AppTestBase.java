/*
 * Gives each test a fresh app. setUpApp clears the app's singletons and shared lists by reflection
 * and points the API at a local HTTP server that serves the files under stubs/data, and
 * stopScreens halts what the started screens left running. Tests start the main screen through
 * start or startLoaded, then drive the main looper with waitFor while Volley and billing threads
 * work, and read private fields with field.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.android.vending.billing.InAppBillingService;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.data.LeagueStore;
import com.renvato.liga1.data.PrefsManager;
import com.renvato.liga1.events.EventBus;
import com.renvato.liga1.fragments.DataListFragment;
import com.renvato.liga1.settings.AppSettings;
import com.renvato.liga1.tracking.EventTracker;
import com.sun.net.httpserver.HttpServer;

import classic.soccer.league.uefa.champs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import server.DataServer;

/**
 * Runs the real app in Robolectric against the stand-in data server on a free port, with the
 * app's singletons fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test in the JVM.
     */
    protected static HttpServer server;
    protected ActivityController<Liga1MainActivity> controller;
    /**
     * Every activity made by start, so that stopScreens can stop each one.
     */
    protected final List<BaseActivity> started = new ArrayList<>();
    /**
     * URLs of finished data requests, appended by the Volley listener and read by seasonLoads;
     * copy-on-write so the stream can read it while entries are added.
     */
    protected final List<String> finished = new CopyOnWriteArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        // Nulling instance makes the next getInstance build a new object, so no data, preferences
        // or action count carry over from the previous test; AppSettings is not reset, but its
        // apiUrl is overwritten below.
        for (Class<?> type : new Class<?>[] {PrefsManager.class, LeagueStore.class, EventTracker.class}) {
            setStatic(type, "instance", null);
        }
        setStatic(Liga1MainActivity.class, "interstitialAds", null);
        // Clearing in place keeps the same list objects that the classes hold.
        clearStatic(EventBus.class, "listeners");
        clearStatic(InAppBillingService.class, "purchases");
        // Runs AsyncTask work inline on the calling thread, so it finishes within the test.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port; the server starts once and later tests reuse
        // it.
        if (server == null) server = DataServer.start(new File("stubs/data"), 0);
        // Set after the server exists, since only then is the port known; a test may override it
        // afterwards, as the offline tests do.
        AppSettings.getInstance().apiUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        // Set on the fresh preferences object so that the tests don't run the app's first-launch
        // path.
        PrefsManager.getInstance().setFirstLaunch(false);
    }

    /** Stops what the started screens still run, so that it can't reach the next test. */
    @After
    public void stopScreens() {
        for (BaseActivity activity : started) {
            if (activity instanceof Liga1MainActivity) ((Liga1MainActivity) activity).stopAutoRefresh();
            // Cancels every queued request, whatever its tag.
            if (activity.dataRequestQueue != null) activity.dataRequestQueue.cancelAll(request -> true);
        }
        // With an always-true condition, waitFor only drains the main looper once.
        waitFor(() -> true);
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

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, String name) {
        // Walks up from the runtime class so that fields declared in a superclass are found too;
        // static fields are read the same way.
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static DataListFragment fragment(Liga1MainActivity activity, String name) {
        // The cast to DataListFragment is unchecked, so a field of another type fails at the call
        // site with ClassCastException.
        return field(activity, name);
    }

    protected static String stageText(Activity activity) {
        return ((Button) activity.findViewById(R.id.stage_button)).getText().toString();
    }

    protected static Intent nextStarted() {
        // Each call removes the intent it returns, and it returns null when no further start is
        // queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String nextStartedClass() {
        return nextStarted().getComponent().getClassName();
    }

    /** Clicks the drawer row at this flat position (groups and expanded children). */
    protected static void clickDrawer(Activity activity, int position) {
        ((ExpandableListView) activity.findViewById(R.id.left_drawer)).performItemClick(new View(activity), position, 0);
        waitFor(() -> true);
    }

    /** Starts the main screen as the launcher does, noting each finished data request. */
    protected Liga1MainActivity start() {
        controller = Robolectric.buildActivity(Liga1MainActivity.class);
        // get returns the activity before setup runs its lifecycle, so the queue and listener are
        // in place before onCreate.
        Liga1MainActivity activity = controller.get();
        activity.dataRequestQueue = Volley.newRequestQueue(activity);
        // The listener fires for every finished request, so failed and cancelled ones are counted
        // too.
        activity.dataRequestQueue.addRequestFinishedListener(request -> finished.add(request.getUrl()));
        controller.setup();
        started.add(activity);
        return activity;
    }

    protected long seasonLoads() {
        // Counts both the first season load and each refresh, since any URL containing /seasons/
        // matches.
        return finished.stream().filter(url -> url.contains("/seasons/")).count();
    }

    /**
     * Starts the main screen and waits until the current season shows, after the live refresh
     * that its live match starts at once.
     */
    protected Liga1MainActivity startLoaded() {
        Liga1MainActivity activity = start();
        // The identity check waits until the matches list is the store's entry at 2 itself, not an
        // earlier list.
        waitFor(() -> seasonLoads() == 2
                && fragment(activity, "matchesFragment").getItems() == LeagueStore.getInstance().getMatchesByStage().get(2));
        return activity;
    }

    /** Runs the main looper until the condition holds, while the app's own threads work. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Ten seconds of wall time in total.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                // Advancing the paused main looper 10 ms and sleeping 10 ms of real time lets
                // posted callbacks run while Volley and billing threads finish their work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            // One last idle runs anything posted in the final pass before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // A timeout fails here with an AssertionError, which the catch below doesn't wrap
            // because it only catches Exception; exceptions thrown by the condition are wrapped in
            // an AssertionError.
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
