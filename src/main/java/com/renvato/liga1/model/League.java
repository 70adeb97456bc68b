/*
 * Wraps the league's JSON. getSeasons builds a fresh list of Season objects from the seasons array
 * on every call. toString returns the JSON, which lets PrefsManager store and rebuild the league.
 */
package com.renvato.liga1.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The league with the list of its seasons (id, name, active). */
public class League {
    private final JSONObject json;

    public League(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name");
    }

    public List<Season> getSeasons() {
        List<Season> seasons = new ArrayList<>();
        JSONArray array = json.optJSONArray("seasons");
        for (int i = 0; array != null && i < array.length(); i++) {
            seasons.add(new Season(array.optJSONObject(i)));
        }
        return seasons;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
