/*
 * Parses a product listing once, throwing JSONException on bad input, and reads productId and
 * price from it, each an empty string when missing.
 */
package com.renvato.liga1.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store lists it. */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }
}
