/*
 * Fills the screen with one centered white help text on a mostly opaque black background. Tapping
 * the text finishes the activity and reveals the screen beneath it.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import classic.soccer.league.uefa.champs.R;

/** An overlay that tells what the stage header, the tabs and the drawer do; a tap closes it. */
public class HelpOverlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView help = new TextView(this);
        help.setText(R.string.help_overlay);
        help.setTextColor(0xFFFFFFFF);
        // The alpha byte 0xCC leaves the screen underneath faintly visible.
        help.setBackgroundColor(0xCC000000);
        help.setGravity(Gravity.CENTER);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(help);
    }
}
