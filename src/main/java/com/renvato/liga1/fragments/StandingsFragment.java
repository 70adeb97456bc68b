/*
 * Builds list rows for standings as position, team and points. Each crest is loaded from apiUrl +
 * "crests/" + team_id + ".png", so team 5 gives "crests/5.png". newInstance ignores its position.
 */
package com.renvato.liga1.fragments;

import com.renvato.liga1.settings.AppSettings;

import org.json.JSONObject;

public class StandingsFragment extends DataListFragment {

    public static StandingsFragment newInstance(int position) {
        return new StandingsFragment();
    }

    @Override
    protected String rowText(JSONObject row) {
        return row.optInt("position") + ". " + row.optString("team") + "  " + row.optInt("points") + " pts";
    }

    @Override
    protected String crestUrl(JSONObject row) {
        return AppSettings.getInstance().apiUrl + "crests/" + row.optInt("team_id") + ".png";
    }
}
