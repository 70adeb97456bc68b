/*
 * Lists titles from one string array, and on a tap uses the same position in a second array of
 * package names. The two arrays must therefore keep the same order and length. A tap launches the
 * app when it is installed, and otherwise opens the store details page for that package.
 */
package com.renvato.liga1.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import classic.soccer.league.uefa.champs.R;

/** The maker's other apps; a tap opens the app when installed, else its store page. */
public class OtherAppsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.other_apps_titles)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String appPackage = getResources().getStringArray(R.array.other_apps_packages)[position];
        Intent intent = getPackageManager().getLaunchIntentForPackage(appPackage);
        // getLaunchIntentForPackage returns null when the package is not installed, and that is
        // what selects the store page.
        if (intent == null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        try {
            // When no activity can handle the intent, the exception is swallowed and the tap does
            // nothing.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
