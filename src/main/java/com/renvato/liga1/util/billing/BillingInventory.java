/*
 * Collects owned SKUs in a set, so duplicates count once, and maps each product's details by its
 * SKU.
 */
package com.renvato.liga1.util.billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The verified purchases and the listed products of one inventory query. */
public class BillingInventory {
    private final Set<String> purchases = new HashSet<>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    public void addPurchase(String sku) {
        purchases.add(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.contains(sku);
    }

    public void addSkuDetails(SkuDetails details) {
        // A second entry for the same SKU replaces the first; getSkuDetails returns null for an
        // unknown SKU.
        skuDetails.put(details.getSku(), details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
