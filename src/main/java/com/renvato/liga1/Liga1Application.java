/*
 * Application singleton that sets up app-wide services at startup: settings, push-notification
 * handling, an analytics tracker and in-app billing. Billing is asynchronous: successful setup
 * calls loadInventory, whose query result reaches inventoryListener. The listener stores the
 * subscription flag and SKU prices in PrefsManager and announces them through local broadcasts.
 * NotificationHandler decides what to open when a push notification is tapped. getInstance returns
 * the object assigned in onCreate, so it is null before that runs.
 */
package com.renvato.liga1;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import classic.soccer.league.uefa.champs.R;

import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.SubscribeActivity;
import com.renvato.liga1.data.PrefsManager;
import com.renvato.liga1.settings.AppSettings;
import com.renvato.liga1.util.billing.BillingHelper;
import com.renvato.liga1.util.billing.BillingInventory;
import com.renvato.liga1.util.billing.BillingResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class Liga1Application extends Application {
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER
    }
    private static Liga1Application instance;
    /**
     * Filled on first request and reused afterwards; only the GLOBAL_TRACKER entry is ever put in
     * this class.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<>();
    BillingHelper iabHelper;
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, BillingInventory inv) {
            // Acts only on a successful query that returned an inventory; otherwise preferences
            // are left unchanged and no broadcast is sent.
            if (iabHelper!= null) {
                if (!result.isFailure())
                {
                    if (inv != null)
                    {
                        final PrefsManager prefs = PrefsManager.getInstance();

                        // Any owned subscription or the full version marks the user as subscribed
                        if (inv.hasPurchase(SubscribeActivity.SKU_MONTHLY) ||
                                inv.hasPurchase(SubscribeActivity.SKU_WEEKLY) ||
                                inv.hasPurchase(SubscribeActivity.SKU_FULL_VERSION))
                        {
                            // Listeners for intent_bought_subscription learn of the purchase at
                            // once; the non-subscribed branch broadcasts nothing.
                            prefs.setSubscribed(true);
                            Intent intent = new Intent("intent_bought_subscription");
                            LocalBroadcastManager.getInstance(Liga1Application.getInstance()).sendBroadcast(intent);
                        }
                        else {
                            prefs.setSubscribed(false);
                        }
                        // Each price sits in its own try block, so one missing SKU detail skips
                        // only that price. The weekly and monthly prices come from the inventory,
                        // and the full-version price comes from the helper.
                        try{
                            prefs.editor.putString("WEEKLY_PRICE",inv.getSkuDetails(SubscribeActivity.SKU_WEEKLY).getPrice());
                        }catch (NullPointerException e){}
                        try {
                            prefs.editor.putString("MONTHLY_PRICE", inv.getSkuDetails(SubscribeActivity.SKU_MONTHLY).getPrice());
                        }catch (NullPointerException e){}
                        try {
                            prefs.editor.putString("FULL_VERSION_PRICE", iabHelper.getPrice(Liga1Application.this.getPackageName(),SubscribeActivity.SKU_FULL_VERSION));
                        }catch (Exception e){}
                        // A single commit saves all the price strings put above.
                        prefs.editor.commit();

                        // Sent after every successful query, subscribed or not, so that screens
                        // can refresh prices.
                        Intent intent = new Intent("intent_inventory_ready");
                        LocalBroadcastManager.getInstance(Liga1Application.getInstance()).sendBroadcast(intent);

                    }
                }
            }
        }
    };

    public static Liga1Application getInstance() {
        return instance;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    synchronized public Tracker getTracker() {
        return getGlobalTracker();
    }

    /**
     * Synchronized so concurrent callers cannot each build a tracker; the first call creates it
     * from the liga_global_tracker XML config.
     */
    synchronized public Tracker getGlobalTracker() {
        if (!trackers.containsKey(TrackerName.GLOBAL_TRACKER)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.liga_global_tracker);
            trackers.put(TrackerName.GLOBAL_TRACKER , t);

        }
        return trackers.get(TrackerName.GLOBAL_TRACKER);
    }
    public void loadInventory()
    {
        // Does nothing until billing setup has finished. The query asks for the monthly, weekly
        // and full-version SKU details so that their prices reach the listener.
        if (iabHelper.isSetupDone()) {
            String[] additionalSkuList = {SubscribeActivity.SKU_MONTHLY, SubscribeActivity.SKU_WEEKLY,SubscribeActivity.SKU_FULL_VERSION};
            ArrayList<String> skuList = new ArrayList<String>();
            Collections.addAll(skuList, additionalSkuList);
            try
            {
                iabHelper.queryInventoryAsync(true, null, skuList, inventoryListener);
            }
            catch (BillingHelper.BillingException e)
            {
                e.printStackTrace();
            }
        }
    }
    public BillingHelper getIabHelper() {
        return iabHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance already works for the setup below and for the
        // inventory listener's broadcasts.
        instance = this;
        AppSettings.getInstance().init();
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationHandler()).init();
        // Logs one League event per process start, labelled with the same league id 284 used by
        // the API requests.
        getGlobalTracker().send(new HitBuilders.EventBuilder().setCategory("League").setAction("").setLabel("284").build());

        iabHelper = new BillingHelper(this,getString(R.string.licence_key));
        // Setup completes asynchronously; on failure the inventory is never queried and the stored
        // subscription flag keeps its previous value.
        iabHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if(result.isSuccess()) {
                    loadInventory();
                }
            }
        });

    }


    @Override
    public void onTerminate() {
        if (iabHelper!=null) iabHelper.dispose();
        super.onTerminate();
    }

    private class NotificationHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;

            String appId = null;

            // The target app id comes from the optional app_id_android field of the payload's
            // extra data; a missing field yields null.
            if (data != null) {
                appId = data.optString("app_id_android", null);
            }

            Intent intentAction = null;
            // A missing or empty id opens this app's main screen, and an installed package is
            // launched directly. Any other package sends the user to its store listing.
            if (appId == null || appId.compareTo("")==0)
            {
                intentAction = new Intent(
                            getApplicationContext(),
                            Liga1MainActivity.class);
            }
            else if (isPackageInstalled(appId,getApplicationContext()))
            {
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity, and the check below then opens nothing.
                intentAction = getPackageManager().getLaunchIntentForPackage(appId);
            }
            else {
                try {
                    intentAction = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appId));
                    // No store app to handle the market link: fall back to the web page
                    if (intentAction.resolveActivity(getPackageManager()) == null) {
                        intentAction = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + appId));
                    }
                } catch (ActivityNotFoundException anfe) {
                    intentAction = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appId));
                }
            }
            if (intentAction != null) {
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intentAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Liga1Application.this.startActivity(intentAction);
            }
        }
    }
}
