/*
 * Checks billing inside the running app. It covers which inventory broadcasts the app sends and
 * with what subscription state, and how an owned subscription turns on premium. It also checks the
 * subscribe screen's offers and unpaid result, and the seven-day interval for reloading the
 * inventory on resume.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.renvato.liga1.activities.SubscribeActivity;
import com.renvato.liga1.data.PrefsManager;
import com.renvato.liga1.util.billing.BillingInventory;
import com.renvato.liga1.util.billing.BillingResult;

import classic.soccer.league.uefa.champs.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingTest extends AppTestBase {

    @Test
    public void appStartQueriesInventoryAndOnlyVerifiedPurchasesSubscribe() {
        Liga1Application app = Liga1Application.getInstance();
        List<String> sent = new CopyOnWriteArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the action joined with the subscription state at delivery, for example
                // intent_inventory_readyfalse, so the order and state of each broadcast can be
                // compared as text.
                sent.add(intent.getAction() + PrefsManager.getInstance().isSubscribed());
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(receiver, new IntentFilter("intent_inventory_ready"));
        broadcasts.registerReceiver(receiver, new IntentFilter("intent_bought_subscription"));
        start();
        // Setup runs synchronously during start, so the helper is ready before any wait.
        assertTrue(app.getIabHelper().isSetupDone());
        // the queries of the app's and of the main screen's start
        waitFor(() -> sent.size() == 2);
        assertEquals("[intent_inventory_readyfalse, intent_inventory_readyfalse]", sent.toString());

        // the stand-in's purchase carries no signature that the empty licence key verifies
        InAppBillingService.recordPurchase("{\"productId\":\"monthly_subscription\"}", "c2lnbmF0dXJl");
        sent.clear();
        app.loadInventory();
        waitFor(() -> sent.contains("intent_inventory_readyfalse"));
        // Exactly one broadcast, still unsubscribed, shows that the recorded purchase didn't count
        // as owned.
        assertEquals(1, sent.size());

        BillingInventory owned = new BillingInventory();
        owned.addPurchase(SubscribeActivity.SKU_WEEKLY);
        // Calling the app's listener directly with an owned weekly SKU and code 0 skips signature
        // checks and exercises the subscribed path.
        app.inventoryListener.onQueryInventoryFinished(new BillingResult(0, "OK"), owned);
        waitFor(() -> sent.contains("intent_bought_subscriptiontrue") && sent.contains("intent_inventory_readytrue"));
        assertTrue(PrefsManager.getInstance().isPremium());
    }

    @Test
    public void subscribeScreenShowsOffersAndPurchaseEndsUnpaid() {
        // The stored monthly price is what the button shows, after two spaces.
        PrefsManager.getInstance().editor.putString("MONTHLY_PRICE", "4.99 EUR").commit();
        SubscribeActivity activity = Robolectric.setupActivity(SubscribeActivity.class);
        Button monthly = activity.findViewById(R.id.subscribeMonthly);
        assertEquals("Monthly subscription, no ads  4.99 EUR", monthly.getText().toString());
        assertEquals("Full version, no ads forever", ((Button) activity.findViewById(R.id.subscribeFull)).getText().toString());
        monthly.performClick();
        TextView result = activity.findViewById(R.id.subscribeResult);
        // The service's response to this purchase isn't RESULT_OK, so BillingHelper reports the
        // unpaid message and the subscription stays off.
        assertEquals("Purchase not completed: unpaid", result.getText().toString());
        assertFalse(PrefsManager.getInstance().isSubscribed());
    }

    @Test
    public void resumeReloadsInventoryOnlyAfterSevenDays() {
        PrefsManager prefs = PrefsManager.getInstance();
        // 86400000 ms is one day.
        long dayAgo = System.currentTimeMillis() - 86400000L;
        prefs.setLastInventoryLoad(dayAgo);
        start();
        // A load one day old is recent enough, so starting leaves the timestamp unchanged.
        assertEquals(dayAgo, prefs.getLastInventoryLoad());
        // dayAgo minus seven days is eight days ago, past the interval, so resume reloads and
        // stores a newer time.
        prefs.setLastInventoryLoad(dayAgo - 7 * 86400000L);
        controller.pause().resume();
        assertTrue(prefs.getLastInventoryLoad() > dayAgo);
    }
}
