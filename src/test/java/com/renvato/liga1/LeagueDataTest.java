/*
 * Checks how the main screen loads league data from the local server. It covers what the current
 * season shows, that stored data survives a fresh start whose requests fail, and how load errors
 * and a non-JSON season appear. It also covers when auto refresh runs and stops, what the screen
 * releases when destroyed, and the force_refresh intent.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.OtherAppsActivity;
import com.renvato.liga1.data.LeagueStore;
import com.renvato.liga1.settings.AppSettings;

import classic.soccer.league.uefa.champs.R;

import org.junit.Test;

import java.util.Map;

public class LeagueDataTest extends AppTestBase {

    @Test
    public void mainScreenShowsCurrentSeason() {
        Liga1MainActivity activity = startLoaded();
        assertEquals("Stage 2", stageText(activity));
        // The expected counts and names are those of the files under stubs/data.
        assertEquals(2, fragment(activity, "matchesFragment").getItems().size());
        assertEquals("Northbridge", fragment(activity, "standingsFragment").getItems().get(0).optString("team"));
        assertEquals(3, fragment(activity, "scorerFragment").getItems().size());
    }

    @Test
    public void secondStartShowsStoredData() throws Exception {
        startLoaded().stopAutoRefresh();
        // Resetting the singletons drops everything held in memory, so the second screen can only
        // show what the first run stored.
        setUpApp();
        // Requests to this URL fail, so no fresh data can arrive.
        AppSettings.getInstance().apiUrl = "http://localhost:1/";
        Liga1MainActivity activity = start();
        waitFor(() -> "Stage 2".equals(stageText(activity)));
        assertEquals(2, fragment(activity, "matchesFragment").getItems().size());
    }

    @Test
    public void loadErrorsShowNoInformation() throws Exception {
        AppSettings.getInstance().apiUrl = "http://localhost:1/";
        Liga1MainActivity offline = start();
        View matches = fragment(offline, "matchesFragment").getView();
        // The progress view hides once the load has ended, here with its error.
        waitFor(() -> matches.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(matches.findViewById(R.id.message).isShown());
        // with no league or teams the drawer's actions keep their groups
        clickDrawer(offline, 2);
        assertEquals(OtherAppsActivity.class.getName(), nextStartedClass());
        // a season whose body is not JSON is an empty season
        setUpApp();
        Liga1MainActivity activity = startLoaded();
        activity.loadSeason(284, 9, 2);
        waitFor(() -> activity.getString(R.string.no_information_available).equals(stageText(activity)));
        // No stages remain in the store, so the stage button falls back to the no-information
        // string.
        assertEquals(0, LeagueStore.getInstance().getStageCount());
    }

    @Test
    public void liveMatchStartsAutoRefreshAndFinishedSeasonStopsIt() {
        Liga1MainActivity activity = startLoaded();
        assertTrue(field(activity, "refreshRunning"));
        // Loading a finished season whose stage is Final sets refreshRunning back to false.
        activity.loadSeason(284, 11, 2);
        waitFor(() -> "Final".equals(stageText(activity)));
        assertFalse(field(activity, "refreshRunning"));
        // a refresh that lands after the screen has gone
        controller.pause().stop().destroy();
        // Passes only if a late refresh on a destroyed screen throws nothing.
        activity.onSeasonRefresh();
    }

    @Test
    public void screenGoneWhileLiveStopsRefreshQueuesAndReceiver() throws Exception {
        Liga1MainActivity activity = startLoaded();
        BroadcastReceiver first = field(activity, "boughtReceiver");
        // The restart cycle may replace boughtReceiver, so both the earlier receiver and the
        // current one are checked.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertFalse(field(activity, "refreshRunning"));
        // mReceivers is the support library's internal map of registered receivers; neither
        // receiver may remain in it.
        Map<?, ?> receivers = field(LocalBroadcastManager.getInstance(activity), "mReceivers");
        assertFalse(receivers.containsKey(first) || receivers.containsKey(field(activity, "boughtReceiver")));
        for (String queue : new String[] {"requestQueue", "dataRequestQueue"}) {
            // A cache dispatcher thread still alive a second after destroy means that queue was
            // not stopped.
            Thread dispatcher = field(field(activity, queue), "mCacheDispatcher");
            dispatcher.join(1000);
            assertFalse(dispatcher.isAlive());
        }
    }

    @Test
    public void forceRefreshReloadsLeague() {
        startLoaded();
        LeagueStore.getInstance().setLeague(null);
        // newIntent delivers the extra to the running screen, which must fetch the league again
        // because it was cleared just before.
        controller.newIntent(new Intent().putExtra("force_refresh", true));
        waitFor(() -> LeagueStore.getInstance().getLeague() != null);
    }
}
