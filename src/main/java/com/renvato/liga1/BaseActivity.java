/*
 * Shared base for the app's screens. It holds two Volley queues: one is created in onCreate for
 * images, and the other is created on first use for API data. It also sets up an interstitial ad
 * at startup. Data loading is chained: loadLeague stores the league and resolves a season id, then
 * calls loadSeason, which caches the parsed season in preferences and hands it to
 * seasonCallback.selectItem. One cacheParam value governs cache invalidation for both requests,
 * and empty hook methods report back to the concrete screen.
 */
package com.renvato.liga1;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import classic.soccer.league.uefa.champs.R;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.connectivity.ApiClient;
import com.renvato.liga1.connectivity.ApiRequest;
import com.renvato.liga1.data.LeagueStore;
import com.renvato.liga1.data.PrefsManager;
import com.renvato.liga1.events.EventBus;
import com.renvato.liga1.model.League;
import com.renvato.liga1.model.Season;
import com.renvato.liga1.util.ImageCache;
import com.renvato.liga1.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements EventBus.EventListener {

    protected int selectedStage = -1;
    protected ImageLoader imageLoader;
    protected RequestQueue requestQueue;
    /**
     * Created lazily by the first loadLeague or loadSeason call, so it can still be null when the
     * activity is destroyed.
     */
    protected RequestQueue dataRequestQueue;
    /**
     * Receives each loaded or cached Season through selectItem; it must be set before loadSeason
     * or getSeason deliver a result.
     */
    protected BaseActivity seasonCallback;
    protected int currentStage = -1;
    /**
     * Stays -1 until a caller sets it; loadLeague then replaces -1 with the store's current season
     * id before requesting the season.
     */
    protected int currentSeasonId = -1;
    private InterstitialAd interstitialAd;


    /* **************************************************************************
     * Adverts
     * **************************************************************************/

    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Requests one season and passes the parsed Season to seasonCallback; a null response or a
     * network error goes to onLoadError instead. A cacheParam of 2 fully expires the cached
     * response so the network must answer, 1 soft-expires it so Volley may deliver the cached copy
     * and then refresh, and any other value leaves the cache as it is.
     */
    public void loadSeason(final int leagueId, final int seasonId, final int cacheParam)
    {
        if (dataRequestQueue == null) dataRequestQueue = Volley.newRequestQueue(this);
        ApiRequest request = ApiClient.getInstance().getSeasonRequest(leagueId, seasonId, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                if (response  == null) {
                    onLoadError();
                }
                else {
                    try {
                        JSONObject jsonResponse = new JSONObject((String)response);
                        Season season = null;
                        if (jsonResponse != null) {
                            // Each season is saved under a per-id key, for example
                            // current_season12 for id 12, which getSeason reads back later.
                            season = new Season(jsonResponse);
                            season.setSeasonId(seasonId);
                            if (season != null)
                                PrefsManager.getInstance().putObject("current_season" + String.valueOf(seasonId), season);
                        }
                        seasonCallback.selectItem(season);
                    } catch (JSONException e1) {
                        // On malformed JSON the callback still gets a Season, empty apart from its
                        // id, so the screen is not left waiting.
                        Season season = new Season();
                        season.setSeasonId(seasonId);
                        seasonCallback.selectItem(season);
                        e1.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadError();
                Logger.log("Liga1BaseActivity", "[Backend] VolleyError");
            }
        });
        if (cacheParam == 2){
            dataRequestQueue.getCache().invalidate(request.getCacheKey(), true);
        }
        else if (cacheParam == 1) {
            dataRequestQueue.getCache().invalidate(request.getCacheKey(), false);
        }
        dataRequestQueue.add(request);
    }

    /**
     * Requests the league, then chains into loadSeason with the same cacheParam. A value of 4
     * fully expires only the league entry, because loadSeason checks for 1 and 2 alone; 2 expires
     * both entries and 1 soft-expires both.
     */
    public void loadLeague(final int cacheParam)
    {
        if (dataRequestQueue == null) dataRequestQueue = Volley.newRequestQueue(this);
        ApiRequest request = ApiClient.getInstance().getLeagueRequest(284, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // A null response ends the chain quietly: no season is requested and onLoadError
                // is not called.
                if (response != null) {
                    Logger.log("Liga1BaseActivity", "[Backend] Get league request successful : " + response);
                    try {
                        JSONObject jsonResponse = new JSONObject((String)response);
                        League league = new League(jsonResponse);
                        if (league != null) {
                            LeagueStore.getInstance().setLeague(league);
                            LeagueStore.getInstance().setSeasons(league.getSeasons());
                            PrefsManager.getInstance().putObject("current_league", league);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // The season request runs even if league parsing failed, and the id then comes
                    // from whatever LeagueStore already held.
                    if (currentSeasonId == -1) {
                        currentSeasonId = LeagueStore.getInstance().getCurrentSeasonId();
                    }
                    loadSeason(284, currentSeasonId, cacheParam);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadError();
                Logger.log("Liga1BaseActivity", "[Backend] VolleyError");
            }
        });
        if (cacheParam == 2 || cacheParam == 4){
            dataRequestQueue.getCache().invalidate(request.getCacheKey(), true);
        }
        else if (cacheParam == 1) {
            dataRequestQueue.getCache().invalidate(request.getCacheKey(), false);
        }
        dataRequestQueue.add(request);

    }

    /**
     * Reads a season cached by loadSeason without any network call; if one is found it is also
     * pushed to seasonCallback, otherwise null is returned.
     */
    public Season getSeason(int seasonId)
    {
        Season season = (Season) PrefsManager.getInstance().getObject("current_season" + String.valueOf(seasonId));
        if (season != null) {
            season.setSeasonId(seasonId);
            seasonCallback.selectItem(season);
        }
        return season;
    }

    public class PagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

        private final int[] tabIcons = {
                R.drawable.tab_matches,
                R.drawable.tab_standings,
                R.drawable.tab_scorer
        };

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Valid positions are 0 to 2, matching the three icons; any other position throws
         * ArrayIndexOutOfBoundsException.
         */
        public int getTabIcon(int position) {
            return tabIcons[position];
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 0;
        }

    }

    /**
     * Empty hook, so load errors are ignored unless a subclass overrides it.
     */
    public void onLoadError() {
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void selectItem(Object item) {
    }

    public void onSeasonRefresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        ImageCache cache = new ImageCache();
        imageLoader = new ImageLoader(requestQueue, cache);
        initAds();
    }
    /**
     * Registers for EventBus events and starts loading the first interstitial so one may be ready
     * when showInterstitialAd is called.
     */
    public void initAds() {
        EventBus.register(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        loadInterstitialAd();
    }
    /**
     * Subscribers never see the ad; if no ad is ready yet, this call only starts a load so that a
     * later call can show it.
     */
    @Override
    public void showInterstitialAd(){

        if (!PrefsManager.getInstance().isSubscribed()) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                loadInterstitialAd();
            }
        }
    }
    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        // requestQueue always exists after onCreate, while dataRequestQueue exists only once a
        // load has run, hence the null check.
        requestQueue.stop();
        if (dataRequestQueue != null) dataRequestQueue.stop();
        super.onDestroy();
    }

}
