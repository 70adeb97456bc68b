/*
 * Binds three buttons to three product ids through a shared index across SKUS, PRICE_KEYS and
 * BUTTON_IDS, so those arrays must stay aligned. Each button gets its stored price appended to its
 * text when one was saved, and its tag carries its product id. A click passes that id to the
 * application's billing helper. The listener then shows the result's message and, on success,
 * reloads the inventory.
 */
package com.renvato.liga1.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.data.PrefsManager;
import com.renvato.liga1.util.billing.BillingHelper;
import com.renvato.liga1.util.billing.BillingResult;

import classic.soccer.league.uefa.champs.R;

/** The three offers with their stored prices; a tap starts the purchase and shows its result. */
public class SubscribeActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String SKU_WEEKLY = "weekly_subscription";
    public static final String SKU_MONTHLY = "monthly_subscription";
    public static final String SKU_FULL_VERSION = "full_version";
    /**
     * Index i here pairs with index i in PRICE_KEYS and BUTTON_IDS, in the order weekly, monthly,
     * full version.
     */
    private static final String[] SKUS = {SKU_WEEKLY, SKU_MONTHLY, SKU_FULL_VERSION};
    private static final String[] PRICE_KEYS = {"WEEKLY_PRICE", "MONTHLY_PRICE", "FULL_VERSION_PRICE"};
    private static final int[] BUTTON_IDS = {R.id.subscribeWeekly, R.id.subscribeMonthly, R.id.subscribeFull};
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        resultText = (TextView) findViewById(R.id.subscribeResult);
        for (int i = 0; i < SKUS.length; i++) {
            Button offer = (Button) findViewById(BUTTON_IDS[i]);
            String price = PrefsManager.getInstance().prefs.getString(PRICE_KEYS[i], null);
            // When no price is stored, the button keeps its layout text. When a price such as
            // "1.99" is stored, it is appended after two spaces.
            if (price != null) offer.append("  " + price);
            offer.setTag(SKUS[i]);
            offer.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View offer) {
        // The tag set in onCreate is the product id, so one listener serves all three buttons.
        Liga1Application.getInstance().getIabHelper().purchase((String) offer.getTag(), new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result) {
                resultText.setText(result.getMessage());
                if (result.isSuccess()) Liga1Application.getInstance().loadInventory();
            }
        });
    }
}
