/*
 * Runs the real app once and dumps its main screen: it polls the main looper until LeagueStore
 * reports a stage, stops auto refresh, then prints the visible texts and renders the window to a
 * PNG.
 */
package com.renvato.liga1;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.data.LeagueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: the real Liga1Application and Liga1MainActivity in Robolectric, against the data
 * server that the api_url setting names (start it first: java stubs/server/DataServer.java).
 * Prints what the main screen shows and saves it as target/main-screen.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Liga1MainActivity activity = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        // Up to 1000 rounds of a looper idle and a 10 ms sleep, about 10 s, until getCurrentStage
        // stops being negative; the sleep lets network threads run, and the idle runs what they
        // post.
        for (int i = 0; i < 1000 && LeagueStore.getInstance().getCurrentStage() < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Stopped ahead of the check below, so it is stopped even when loading failed.
        activity.stopAutoRefresh();
        if (LeagueStore.getInstance().getCurrentStage() < 0) {
            throw new AssertionError("No season loaded: is the data server running at the api_url setting?");
        }
        View screen = activity.getWindow().getDecorView();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Main screen of " + activity.getString(classic.soccer.league.uefa.champs.R.string.app_name) + ":");
        print(screen);
        // createBitmap throws if the decor view has zero size; the qualifiers set it at 480x800
        // dp, and NATIVE mode draws real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    /**
     * Depth-first in layout order; buttons print too, since they extend TextView, and isShown
     * skips text inside hidden groups.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
