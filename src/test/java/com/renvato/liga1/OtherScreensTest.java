/*
 * Robolectric tests of the screens besides the main one: the first-launch help and subscribe
 * screens, the notifications switch, how an opened push is routed, and the list of other apps.
 * Each test drives screens through AppTestBase and reads the intents they launch with nextStarted.
 * The install helper fakes an installed app on the package manager shadow, so one action can be
 * checked before and after the app exists.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.onesignal.OneSignal;
import com.renvato.liga1.activities.ActivateNotificationsDialogActivity;
import com.renvato.liga1.activities.HelpOverlayActivity;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.OtherAppsActivity;
import com.renvato.liga1.activities.SubscribeActivity;
import com.renvato.liga1.data.PrefsManager;

import classic.soccer.league.uefa.champs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

public class OtherScreensTest extends AppTestBase {

    /**
     * The root view the activity set, which is the first child of the window's content frame;
     * tests cast it straight to CheckBox or ListView, so those screens must use that widget as
     * their root.
     */
    private static View content(android.app.Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * Fakes an installed app: PackageManager.getLaunchIntentForPackage finds an activity named
     * <package>.Main with a MAIN/LAUNCHER filter, e.g. install("com.example.football.results")
     * yields com.example.football.results.Main.
     */
    private static void install(String appPackage) {
        ComponentName main = new ComponentName(appPackage, appPackage + ".Main");
        packages().addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void firstLaunchShowsHelpThenSubscribeOnce() {
        PrefsManager.getInstance().setFirstLaunch(true);
        PrefsManager.getInstance().setLastInventoryLoad(System.currentTimeMillis());
        start();
        List<String> shown = new ArrayList<>();
        // Every poll takes intents from nextStarted until it returns null and keeps each class
        // name, so a screen started on an earlier poll is still counted; the wait ends once the
        // subscribe screen has appeared.
        waitFor(() -> {
            for (Intent intent; (intent = nextStarted()) != null; ) shown.add(intent.getComponent().getClassName());
            return shown.contains(SubscribeActivity.class.getName());
        });
        assertTrue(shown.contains(HelpOverlayActivity.class.getName()));
        HelpOverlayActivity help = Robolectric.setupActivity(HelpOverlayActivity.class);
        content(help).performClick();
        assertTrue(help.isFinishing());

        // The second start must launch nothing, so the first start must have ended the
        // first-launch state.
        start();
        waitFor(() -> true);
        assertNull(nextStarted());
    }

    @Test
    public void notificationsDialogStoresChoiceAndTellsOneSignal() {
        start().findViewById(R.id.notifcations_button).performClick();
        ActivateNotificationsDialogActivity dialog = Robolectric.buildActivity(
                ActivateNotificationsDialogActivity.class, nextStarted()).setup().get();
        CheckBox enabled = (CheckBox) content(dialog);
        assertTrue(enabled.isChecked());
        // Each click flips the stored notifications preference; each getBoolean default is the
        // opposite of the expected value, so a missing key fails the check instead of passing.
        enabled.performClick();
        assertFalse(PrefsManager.getInstance().prefs.getBoolean("notifications", true));
        enabled.performClick();
        assertTrue(PrefsManager.getInstance().prefs.getBoolean("notifications", false));
        // The OneSignal stub logs each setSubscription call under this tag; (?s) lets . cross the
        // newlines of the joined log, and the pattern needs false logged before true.
        String told = ShadowLog.getLogsForTag("OneSignal").toString();
        assertTrue(told.matches("(?s).*subscription false.*subscription true.*"));
    }

    @Test
    public void openedPushOpensMainScreenAppOrStorePage() throws Exception {
        OneSignal.openNotification(null);
        assertEquals(Liga1MainActivity.class.getName(), nextStartedClass());
        // With app_id_android set but neither the app nor a market: handler present, the http Play
        // page is opened.
        String appPackage = "com.example.football.cup";
        OneSignal.openNotification(new JSONObject().put("app_id_android", appPackage));
        assertEquals("http://play.google.com/store/apps/details?id=" + appPackage, nextStarted().getDataString());

        // Once the market: URI has an activity that resolves it, the next open must pick it over
        // the http page.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        packages().addResolveInfoForIntent(market, store);
        OneSignal.openNotification(new JSONObject().put("app_id_android", appPackage));
        assertEquals(market.getData(), nextStarted().getData());

        // Once the app is installed, its launcher activity wins over both store pages and must
        // carry FLAG_ACTIVITY_NEW_TASK.
        install(appPackage);
        OneSignal.openNotification(new JSONObject().put("app_id_android", appPackage));
        Intent launch = nextStarted();
        assertEquals(appPackage + ".Main", launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void otherAppsOpenInstalledAppOrStorePage() {
        OtherAppsActivity activity = Robolectric.setupActivity(OtherAppsActivity.class);
        ListView apps = (ListView) content(activity);
        assertEquals(2, apps.getCount());
        // Unlike the push route, item 0 opens the market: URI even though nothing resolves it.
        apps.performItemClick(apps, 0, 0);
        assertEquals("market://details?id=com.example.football.cup", nextStarted().getDataString());
        // The app is installed after the list was built, so the click must check for the app when
        // it happens, not when the list loaded.
        install("com.example.football.results");
        apps.performItemClick(apps, 1, 1);
        assertEquals("com.example.football.results.Main", nextStartedClass());
    }
}
