/*
 * Drives the loaded main screen as a user would. It covers the stage buttons and picker, the tabs,
 * the drawer's seasons, team search, team and action rows, banner and interstitial ads, analytics
 * events and standings crests. Each test begins with startLoaded, so Stage 2 is showing and the
 * data comes from the files under stubs/data.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.activities.DrawerAdapter;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.OtherAppsActivity;
import com.renvato.liga1.activities.SubscribeActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.data.LeagueStore;
import com.renvato.liga1.data.PrefsManager;
import com.renvato.liga1.events.EventBus;
import com.renvato.liga1.fragments.DataListFragment;

import classic.soccer.league.uefa.champs.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    @Test
    public void stagesWrapAroundAndPickerSelects() {
        Liga1MainActivity activity = startLoaded();
        View next = activity.findViewById(R.id.buttonRight);
        // Stages run Stage 1, Stage 2, Play-off: right from Stage 2 gives Play-off, right again
        // wraps to the first stage, and left from there wraps back to the last.
        next.performClick();
        assertEquals("Play-off", stageText(activity));
        next.performClick();
        assertEquals("Stage 1", stageText(activity));
        activity.findViewById(R.id.buttonLeft).performClick();
        assertEquals("Play-off", stageText(activity));
        // Play-off has no standings, so the standings list is empty for it.
        assertEquals(0, fragment(activity, "standingsFragment").getItems().size());

        View panel = activity.findViewById(R.id.layout_stage_select);
        activity.findViewById(R.id.stage_button).performClick();
        assertTrue(panel.isShown());
        ((NumberPicker) activity.findViewById(R.id.stage_picker)).setValue(1);
        activity.findViewById(R.id.selectStageButton).performClick();
        assertEquals("Stage 2", stageText(activity));
        // Choosing a stage hides the panel.
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.stage_button).performClick();
        // Back with the panel open hides it.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void tabsSelectPagesAndFillEmptyLists() {
        Liga1MainActivity activity = startLoaded();
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        assertEquals("Scorers", ((TextView) tabs.getChildAt(2)).getText().toString());
        DataListFragment scorers = fragment(activity, "scorerFragment");
        // Emptying the list first shows that selecting its page refills it: 3 scorers again after
        // the tab click.
        scorers.setData(null);
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertEquals(3, scorers.getItems().size());

        // With the store's matches reset and the list emptied, refilling finds no matches, so the
        // page shows the error message.
        LeagueStore.getInstance().resetMatches();
        fragment(activity, "matchesFragment").setData(null);
        tabs.getChildAt(0).performClick();
        TextView message = fragment(activity, "matchesFragment").getView().findViewById(R.id.message);
        assertEquals("Data could not be loaded (503)", message.getText().toString());
    }

    @Test
    public void drawerSeasonsLoadAndEmptySeasonShowsNoInformation() {
        Liga1MainActivity activity = startLoaded();
        ExpandableListView drawer = activity.findViewById(R.id.left_drawer);
        // With group 0 expanded, rows 2 and 3 are season rows: the first has a Final stage and one
        // match, and the second is empty.
        drawer.expandGroup(0);
        clickDrawer(activity, 2);
        waitFor(() -> "Final".equals(stageText(activity)));
        assertEquals(1, fragment(activity, "matchesFragment").getItems().size());
        drawer.expandGroup(0);
        clickDrawer(activity, 3);
        waitFor(() -> activity.getString(R.string.no_information_available).equals(stageText(activity)));
    }

    @Test
    public void drawerSearchFiltersTeams() {
        Liga1MainActivity activity = startLoaded();
        SearchView search = activity.findViewById(R.id.search);
        // Matching ignores case, since NORTH finds Northbridge, and group 0 shows nothing for a
        // team search.
        search.setQuery("NORTH", false);
        DrawerAdapter adapter = field(activity, "drawerAdapter");
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals(0, adapter.getChildrenCount(0));
        // An empty query restores all four teams.
        search.setQuery("", false);
        assertEquals(4, adapter.getChildrenCount(1));
    }

    @Test
    public void teamScreenReturnsTappedMatchStage() {
        Liga1MainActivity activity = startLoaded();
        ((ExpandableListView) activity.findViewById(R.id.left_drawer)).expandGroup(1);
        // With the teams group expanded, row 2 is the team with id 1.
        clickDrawer(activity, 2);
        Intent intent = nextStarted();
        assertEquals(1, intent.getIntExtra("extra_team_id", 0));
        TeamMatchesActivity team = Robolectric.buildActivity(TeamMatchesActivity.class, intent).setup().get();
        ListView matches = team.findViewById(R.id.list);
        assertEquals(3, matches.getCount());
        // Tapping the second match returns RESULT_OK with a result intent; handing that to the
        // main screen switches it to that match's stage, Play-off.
        matches.performItemClick(matches, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(team).getResultCode());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(team).getResultIntent());
        assertEquals("Play-off", stageText(activity));
        // an app-invite result is read too
        activity.startActivityForResult(new Intent("invite"), 245);
        // Passes only if handling request code 245 throws nothing.
        shadowOf(activity).receiveResult(new Intent("invite"), Activity.RESULT_OK, new Intent());
    }

    @Test
    public void drawerActionsStartTheirScreens() {
        Liga1MainActivity activity = startLoaded();
        // Drops an intent already queued during the load, so the next reads see only the drawer's
        // starts.
        nextStarted();
        // With no group expanded, rows 2 to 5 are the actions: feedback mail, store page, other
        // apps and subscribe.
        clickDrawer(activity, 2);
        // The mail intent sits inside the started intent under EXTRA_INTENT.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@app.example", email.getData().getSchemeSpecificPart());
        assertEquals("Feedback Android - Liga 1 classic.soccer.league.uefa.champs", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries the package version and the version code.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Package Version: 1.0\nVersion Code: 1"));
        clickDrawer(activity, 3);
        assertEquals("market://details?id=classic.soccer.league.uefa.champs", nextStarted().getDataString());
        clickDrawer(activity, 4);
        assertEquals(OtherAppsActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickDrawer(activity, 5);
        assertEquals(SubscribeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Once the user is subscribed, the subscribe row starts nothing and only shows a toast.
        PrefsManager.getInstance().setSubscribed(true);
        clickDrawer(activity, 5);
        assertNull(nextStarted());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("premium"));
        activity.findViewById(R.id.privacyUrl).performClick();
        assertEquals("http://www.appmaker.example/privacy/liga1.html", nextStarted().getDataString());
    }

    @Test
    public void bannerHidesWithoutAdAndCloseOpensSubscribe() {
        Liga1MainActivity activity = startLoaded();
        // No ad loads in the tests, so adFailed is set and the banner layout is gone.
        assertTrue(field(activity, "adFailed"));
        assertEquals(View.GONE, activity.findViewById(R.id.adBannerLayout).getVisibility());
        nextStarted();
        // Closing the banner offers the subscription to a user without one.
        activity.findViewById(R.id.closeAd).performClick();
        assertEquals(SubscribeActivity.class.getName(), nextStarted().getComponent().getClassName());
        controller.pause().resume();
        // Pausing and resuming leaves the interstitial ad count at 0.
        assertEquals(0, ((com.renvato.liga1.advertising.InterstitialAds) field(activity, "interstitialAds")).getAdCount());
        controller.pause().stop().destroy();
        // Destroy clears the static interstitialAds field, so it can't reach the next screen.
        assertNull(field(activity, "interstitialAds"));

        PrefsManager.getInstance().setSubscribed(true);
        Liga1MainActivity premium = start();
        waitFor(() -> true);
        // For a subscribed user adFailed stays false, and the close button starts nothing.
        assertTrue(!(boolean) field(premium, "adFailed"));
        premium.findViewById(R.id.closeAd).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void uiChoicesSendAnalyticsEvents() {
        Liga1MainActivity activity = startLoaded();
        ShadowLog.clear();
        // A one-element array lets the lambda increment the count.
        int[] interstitialRequests = {0};
        EventBus.register(() -> interstitialRequests[0]++);
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        activity.findViewById(R.id.buttonRight).performClick();
        ((ExpandableListView) activity.findViewById(R.id.left_drawer)).expandGroup(1);
        clickDrawer(activity, 2);
        activity.findViewById(R.id.buttonRight).performClick();
        // Tab, stage, drawer and stage changes are four tracked actions, so there is no request
        // yet; the team's selected-drawer event is not one of them, since its category isn't ui.
        assertEquals(0, interstitialRequests[0]);
        activity.findViewById(R.id.buttonRight).performClick();
        // The fifth action gives 5 % 5 == 0 and so one interstitial request.
        assertEquals(1, interstitialRequests[0]);
        // The analytics hits are read from the log under the Tracker tag.
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        for (String event : new String[] {"action=tab-change", "action=stage-change", "action=drawer-selection",
                "action=selected-drawer, category=team, label=Northbridge"}) {
            assertTrue(event, hits.contains(event));
        }
    }

    @Test
    public void standingsRowsShowTeamCrests() {
        Liga1MainActivity activity = startLoaded();
        ListView standings = fragment(activity, "standingsFragment").getView().findViewById(R.id.list);
        // Measuring and laying out the list creates its rows; without that, getChildAt(0) is null.
        standings.measure(0, 0);
        standings.layout(0, 0, 480, 800);
        NetworkImageView crest = standings.getChildAt(0).findViewById(R.id.crest);
        // The crest arrives through Volley's image loader from the server, so the test has to wait
        // for it.
        waitFor(() -> crest.getDrawable() != null);
    }
}
