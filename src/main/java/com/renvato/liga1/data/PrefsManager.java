/*
 * A lazily created singleton over the private "liga1" preferences file. It has one shared editor,
 * and every write through it is committed at once. putObject stores a model as its class name, a
 * newline and its toString text. getObject splits at the first newline, loads that class and calls
 * its JSONObject constructor on the rest. It also keeps the subscribed, first-launch and
 * last-inventory-load values.
 */
package com.renvato.liga1.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvato.liga1.Liga1Application;

import org.json.JSONObject;

/**
 * The app's shared preferences. A model is stored as its class name and its JSON, and rebuilt
 * through its JSONObject constructor.
 */
public class PrefsManager {
    private static PrefsManager instance;
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    private PrefsManager(Context context) {
        prefs = context.getSharedPreferences("liga1", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static synchronized PrefsManager getInstance() {
        if (instance == null) instance = new PrefsManager(Liga1Application.getInstance());
        return instance;
    }

    public void putObject(String key, Object model) {
        // The model's toString must return its JSON, as League and Season do, or getObject cannot
        // rebuild it.
        editor.putString(key, model.getClass().getName() + "\n" + model).commit();
    }

    public Object getObject(String key) {
        String value = prefs.getString(key, null);
        if (value == null) return null;
        // Any failure here gives null. That covers a value with no newline (split is -1 and
        // substring throws), an unknown class, a class with no JSONObject constructor, or invalid
        // JSON.
        int split = value.indexOf('\n');
        try {
            return Class.forName(value.substring(0, split)).getConstructor(JSONObject.class)
                    .newInstance(new JSONObject(value.substring(split + 1)));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSubscribed() {
        return prefs.getBoolean("subscribed", false);
    }

    public void setSubscribed(boolean subscribed) {
        editor.putBoolean("subscribed", subscribed).commit();
    }

    public boolean isPremium() {
        // Premium has the same meaning as subscribed.
        return isSubscribed();
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        editor.putBoolean("first_launch", firstLaunch).commit();
    }

    public long getLastInventoryLoad() {
        return prefs.getLong("last_inventory_load", 0);
    }

    public void setLastInventoryLoad(long time) {
        editor.putLong("last_inventory_load", time).commit();
    }
}
