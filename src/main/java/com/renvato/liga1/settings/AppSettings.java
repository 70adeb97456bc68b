/*
 * Keeps one lazily created settings object; apiUrl stays null until init reads it from the app's
 * string resources, and callers may overwrite the public field directly.
 */
package com.renvato.liga1.settings;

import com.renvato.liga1.Liga1Application;

import classic.soccer.league.uefa.champs.R;

/** The app's settings; the API base URL comes from the api_url string. */
public class AppSettings {
    private static AppSettings instance;
    public String apiUrl;

    public static synchronized AppSettings getInstance() {
        if (instance == null) instance = new AppSettings();
        return instance;
    }

    public void init() {
        apiUrl = Liga1Application.getInstance().getString(R.string.api_url);
    }
}
