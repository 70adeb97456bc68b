/*
 * A lazily created singleton that builds, but does not send, GET requests for a league or for one
 * of its seasons. Both paths are appended to the apiUrl from AppSettings; for example, league 3
 * and season 7 give apiUrl + "leagues/3/seasons/7".
 */
package com.renvato.liga1.connectivity;

import com.android.volley.Response;
import com.renvato.liga1.settings.AppSettings;

/** Builds the requests of the league API. */
public class ApiClient {
    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    public ApiRequest getLeagueRequest(int leagueId, Response.Listener listener, Response.ErrorListener errorListener) {
        // The path is appended with no separator, so apiUrl must already end with one.
        return new ApiRequest(AppSettings.getInstance().apiUrl + "leagues/" + leagueId, listener, errorListener);
    }

    public ApiRequest getSeasonRequest(int leagueId, int seasonId, Response.Listener listener, Response.ErrorListener errorListener) {
        return new ApiRequest(AppSettings.getInstance().apiUrl + "leagues/" + leagueId + "/seasons/" + seasonId,
                listener, errorListener);
    }
}
