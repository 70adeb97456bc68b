/*
 * Reads a team id from the intent, titles the screen with that team's name, and shows in a
 * MatchesFragment every stored match where the team plays home or away. The fragment hands row
 * clicks to an activity that is an OnItemClickListener, so a tap lands here. The tap returns the
 * match's stage number to the caller as the result.
 */
package com.renvato.liga1.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.data.LeagueStore;
import com.renvato.liga1.fragments.MatchesFragment;
import com.renvato.liga1.model.Team;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The matches of the team in extra_team_id; a tapped match returns its stage as current_stage. */
public class TeamMatchesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is -1 when the extra is missing. Then the title changes only if some team has id
        // -1.
        int teamId = getIntent().getIntExtra("extra_team_id", -1);
        for (Team team : LeagueStore.getInstance().getTeams()) {
            if (team.getId() == teamId) setTitle(team.getName());
        }
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject match : LeagueStore.getInstance().getMatchList()) {
            // optInt gives 0 for a missing key, so a match without home_id or away_id is kept only
            // when teamId is 0.
            if (match.optInt("home_id") == teamId || match.optInt("away_id") == teamId) matches.add(match);
        }
        MatchesFragment fragment = MatchesFragment.newInstance(0);
        fragment.setData(matches);
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject match = (JSONObject) parent.getItemAtPosition(position);
        // A match without a stage returns 0 as current_stage.
        setResult(RESULT_OK, new Intent().putExtra("current_stage", match.optInt("stage")));
        finish();
    }
}
