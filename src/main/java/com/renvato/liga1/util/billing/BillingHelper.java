/*
 * Wraps the InAppBillingService calls for setup, inventory, price lookup and purchase, and reports
 * each outcome as a BillingResult to a listener. startSetup must succeed before
 * queryInventoryAsync, which otherwise throws, and dispose clears that state again. Setup and
 * purchase answer on the calling thread, while the inventory query runs on a new thread and
 * answers on the main looper.
 */
package com.renvato.liga1.util.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to the store's billing service. Each owned purchase counts only when its signature
 * verifies against the app's licence key; an empty key verifies none.
 */
public class BillingHelper {
    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private final String packageName;
    private final String licenceKey;
    /**
     * Set only by startSetup and cleared by dispose; the inventory query checks it.
     */
    private boolean setupDone;

    public BillingHelper(Context context, String licenceKey) {
        packageName = context.getPackageName();
        this.licenceKey = licenceKey;
    }

    public void startSetup(SetupListener listener) {
        int response = InAppBillingService.isBillingSupported(packageName);
        // Any response other than RESULT_OK leaves setup undone, and the listener still gets the
        // raw response code.
        setupDone = response == InAppBillingService.RESULT_OK;
        listener.onSetupFinished(new BillingResult(response, setupDone ? "Billing ready" : "Billing not supported"));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /** Queries the owned purchases (and the products' details) off the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus,
            final List<String> subsSkus, final InventoryListener listener) throws BillingException {
        if (!setupDone) throw new BillingException("Billing is not set up");
        // Created on the caller's thread but bound to the main looper, so the listener runs on the
        // UI thread whatever thread called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingInventory inventory = new BillingInventory();
                // Starts as success; only an exception below replaces it.
                BillingResult result = new BillingResult(InAppBillingService.RESULT_OK, "Inventory loaded");
                try {
                    for (String[] purchase : InAppBillingService.getPurchases(packageName)) {
                        // Each entry pairs the purchase JSON with its signature; a purchase that
                        // fails verification is skipped silently, not reported as an error.
                        if (verify(purchase[0], purchase[1])) {
                            inventory.addPurchase(new JSONObject(purchase[0]).getString("productId"));
                        }
                    }
                    // Both product lists go through the same lookup; a null list is skipped, and
                    // with querySkuDetails false no details are fetched at all.
                    for (List<String> skus : new List[] {itemSkus, subsSkus}) {
                        if (querySkuDetails && skus != null) {
                            for (String details : InAppBillingService.getSkuDetails(packageName, skus)) {
                                inventory.addSkuDetails(new SkuDetails(details));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including bad JSON or a purchase without productId, gives
                    // response 6, which BillingResult treats as failure; purchases and details
                    // added before the failure still reach the listener.
                    result = new BillingResult(6, "Inventory query failed: " + e.getMessage());
                }
                final BillingResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private boolean verify(String purchaseJson, String signature) {
        if (licenceKey.isEmpty()) return false;
        try {
            // The key is read as a Base64 X.509 RSA public key, and the signature is checked over
            // the UTF-8 bytes of the JSON exactly as received, so any reformatting of that JSON
            // breaks verification.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(licenceKey, Base64.DEFAULT))));
            verifier.update(purchaseJson.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A malformed key or signature counts as unverified rather than raising an error.
            return false;
        }
    }

    /** The listed price of a product; throws when the store lists none. */
    public String getPrice(String packageName, String sku) throws Exception {
        // Looks up the one SKU and parses the first entry returned; an entry that isn't JSON
        // throws JSONException.
        return new SkuDetails(InAppBillingService.getSkuDetails(packageName,
                java.util.Collections.singletonList(sku)).get(0)).getPrice();
    }

    public void purchase(String sku, PurchaseListener listener) {
        int response = InAppBillingService.purchase(packageName, sku);
        // Every non-OK response gets the same unpaid message, whatever its code.
        listener.onPurchaseFinished(new BillingResult(response,
                response == InAppBillingService.RESULT_OK ? "Purchase complete" : "Purchase not completed: unpaid"));
    }

    public void dispose() {
        // Only clears the flag, so a new startSetup is needed before another inventory query.
        setupDone = false;
    }
}
