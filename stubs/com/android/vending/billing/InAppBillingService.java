// Stand-in for the store's in-app billing service, which can't be had here: billing is
// supported, nothing is owned unless a test records a purchase, no products are listed, and
// every purchase ends unpaid.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    private static final List<String[]> purchases = new ArrayList<>();

    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /** For tests: records an owned purchase (its JSON and signature). */
    public static void recordPurchase(String purchaseJson, String signature) {
        purchases.add(new String[] {purchaseJson, signature});
    }

    /** The owned purchases, each its JSON and its signature. */
    public static List<String[]> getPurchases(String packageName) {
        return new ArrayList<>(purchases);
    }

    /** The JSON details of the listed products among skus: none are listed. */
    public static List<String> getSkuDetails(String packageName, List<String> skus) {
        return new ArrayList<>();
    }

    /** Every purchase ends unpaid. */
    public static int purchase(String packageName, String sku) {
        return RESULT_USER_CANCELED;
    }
}
