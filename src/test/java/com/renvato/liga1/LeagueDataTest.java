package com.renvato.liga1;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.renvato.liga1.activities.Liga1MainActivity;

import classic.soccer.league.uefa.champs.R;

import org.junit.Test;

public class LeagueDataTest extends AppTestBase {

    @Test
    public void mainScreenShowsCurrentSeason() {
        Liga1MainActivity activity = startLoaded();
        waitFor(() -> ((Button) activity.findViewById(R.id.stage_button)).getText().toString().equals("Stage 2"));
    }
}
