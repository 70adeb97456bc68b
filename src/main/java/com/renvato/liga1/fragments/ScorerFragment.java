/*
 * Builds list rows for scorers as player, team in brackets and goals, such as "Name (Team)  12".
 * newInstance ignores its position.
 */
package com.renvato.liga1.fragments;

import org.json.JSONObject;

public class ScorerFragment extends DataListFragment {

    public static ScorerFragment newInstance(int position) {
        return new ScorerFragment();
    }

    @Override
    protected String rowText(JSONObject scorer) {
        return scorer.optString("player") + " (" + scorer.optString("team") + ")  " + scorer.optInt("goals");
    }
}
