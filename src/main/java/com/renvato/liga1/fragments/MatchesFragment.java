/*
 * Builds list rows for matches: home team, the score or "-" when there is none, the away team, and
 * a LIVE mark for status "live". newInstance ignores its position.
 */
package com.renvato.liga1.fragments;

import org.json.JSONObject;

public class MatchesFragment extends DataListFragment {

    public static MatchesFragment newInstance(int position) {
        return new MatchesFragment();
    }

    @Override
    protected String rowText(JSONObject match) {
        return match.optString("home") + "  " + match.optString("score", "-") + "  " + match.optString("away")
                + ("live".equals(match.optString("status")) ? "  LIVE" : "");
    }
}
