/*
 * Runs the league's main screen: three swipeable tabs (matches, standings, scorers) showing one
 * stage of the chosen season, a header to step or pick stages, and a drawer listing seasons, teams
 * and fixed actions, plus banner and interstitial ads. Data lives in the LeagueStore singleton.
 * Picking a season runs StageLoadTask, which clears the store and installs the season. Its
 * onPostExecute then chooses the current stage, starts or stops the 30-second auto refresh, and
 * calls onSeasonRefresh, which pushes that stage's lists into the fragments. onCreate must build
 * the views, fragments and ad layout before the first selectItem, because onSeasonRefresh uses
 * them without null checks.
 */
package com.renvato.liga1.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import classic.soccer.league.uefa.champs.R;

import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.ShareUtils;
import com.renvato.liga1.advertising.InterstitialAds;
import com.renvato.liga1.advertising.InterstitialListener;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.data.LeagueStore;
import com.renvato.liga1.data.PrefsManager;
import com.renvato.liga1.fragments.MatchesFragment;
import com.renvato.liga1.fragments.ScorerFragment;
import com.renvato.liga1.fragments.StandingsFragment;
import com.renvato.liga1.model.Season;
import com.renvato.liga1.model.Stage;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.tracking.EventTracker;
import com.renvato.liga1.ui.SlidingTabLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * selectedStage, currentStage, currentSeasonId, seasonCallback, getSeason, loadLeague and
 * loadSeason are not declared here, so they are inherited from BaseActivity. selectedStage is a
 * 1-based stage number, and a value of 0 or below means no stage.
 */
public class Liga1MainActivity extends BaseActivity {

	/**
	 * Replaced by a new map on every buildDrawerMenu call. It maps each drawer group title to its
	 * icon drawable, so a title that changes needs its icon entry changed in the same place.
	 */
	public static HashMap<String,Integer> drawerIconIds;
	
	/**
	 * initFragments creates these three fragments. The pager adapter only creates one when its
	 * field is null, so the pager, the page listener and onSeasonRefresh all work on the same
	 * instances.
	 */
	private StandingsFragment standingsFragment;
	private MatchesFragment matchesFragment;
	private ScorerFragment scorerFragment;

	/**
	 * Created on first use in startAutoRefresh. stopAutoRefresh cancels it but keeps the
	 * reference, which is why startAutoRefresh has to handle scheduling on a cancelled Timer.
	 */
	private Timer refreshTimer;
	private BroadcastReceiver boughtReceiver;
	/**
	 * Keeps startAutoRefresh from scheduling a second periodic task while one is already running.
	 */
	private boolean refreshRunning = false;
	/**
	 * Set by the banner AdListener when a load fails and cleared when one succeeds. onStart only
	 * retries the banner while this is true.
	 */
	private boolean adFailed = false;

	private SystemBarTintManager mSystemBarTint;
	private MainPagerAdapter pagerAdapter;
	private ViewPager pager;
	private Button stageButton;

	private ImageButton previousStageButton;
	private ImageButton nextStageButton;
	private ImageButton selectStageButton;
	/**
	 * The slide-in stage picker panel. toggleStageSelect shows and hides it, and onBackPressed
	 * closes it before leaving the screen.
	 */
	private RelativeLayout stageSelectLayout;
	private RelativeLayout adBannerLayout;
	private NumberPicker stagePicker;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private SlidingTabLayout tabs;

	// drawer
	private ExpandableListView drawerList;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerAdapter drawerAdapter;

	/**
	 * Order matters: group positions in the ExpandableListView follow this list, and the group
	 * click handler converts positions using the index of the feedback title.
	 */
	private List<String> drawerGroupTitles;
	/**
	 * Keyed by group title. Only the league group (seasons) and the teams group get entries, so
	 * other groups report no children.
	 */
	private HashMap<String, List<Object>> drawerChildren;
	private Drawable defaultDrawable = null;

	private Toolbar toolbar;

	/**
	 * Static so that suppressInterstitialAd, itself static, can set it. Once it is true, onShown
	 * stops recording that the ad was displayed.
	 */
	protected static boolean interstitialSuppressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps below must stay in order. The toolbar must exist before setupDrawer builds the
		// ActionBarDrawerToggle, the fragments before selectItem reaches onSeasonRefresh, and
		// adBannerLayout before onStart reads it.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// The child click handler uses this to start TeamMatchesActivity for result code 400,
		// which onActivityResult turns into a stage change.
		seasonCallback = this;

		setupToolbar();

		// On first launch the help overlay opens. A non-premium user also gets the subscribe
		// screen, but only after an "intent_inventory_ready" local broadcast arrives.
		if (PrefsManager.getInstance().isFirstLaunch()) {
			PrefsManager.getInstance().setFirstLaunch(false);
			Intent intent = new Intent(Liga1MainActivity.this, HelpOverlayActivity.class);
			startActivity(intent);
			PrefsManager.getInstance().setFirstLaunch(false);
			if( !PrefsManager.getInstance().isPremium() ) {
				// prepare to show subscribe activity
				BroadcastReceiver inventoryReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						// The receiver unregisters itself on its first broadcast, so the subscribe
						// screen opens at most once per registration.
						LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
						Intent subscribeIntent = new Intent(Liga1MainActivity.this, SubscribeActivity.class);
						startActivity(subscribeIntent);
					}
				};
				// Registered on the application-context local broadcast manager and never
				// unregistered by the activity, so it stays until the broadcast arrives.
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(inventoryReceiver,
						new IntentFilter("intent_inventory_ready"));
			}

		}

		setupPager();
		setupDrawer();
		initFragments();

		initAdsAndBanner();

		reloadFragments();
		
		LeagueStore.getInstance().initialize();
		
		selectItem(LeagueStore.getInstance().getInitialSelection());

		loadLeague(4);
	}

	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Without a toolbar in the layout, no support action bar is set and the notifications
		// button gets no listener.
		if (toolbar != null) {
			toolbar.setTitleTextColor(Color.WHITE);
			setSupportActionBar(toolbar);
			ImageButton notificationsButton = (ImageButton ) toolbar.findViewById(R.id.notifcations_button);
			notificationsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Liga1MainActivity.this, ActivateNotificationsDialogActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	private void setupPager() {
		mSystemBarTint = new SystemBarTintManager(this);
		mSystemBarTint.setStatusBarTintEnabled(true);

		// The adapter hands out this activity's own fragment fields rather than fresh instances.
		pagerAdapter = new MainPagerAdapter(getFragmentManager());

		pager =  (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

		tabs = (SlidingTabLayout) findViewById(R.id.tabs);
		tabs.setDistributeEvenly(true);
		tabs.setCustomTabView(R.layout.custom_tab_text_layout, R.id.tabTile);
		tabs.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.white));
		tabs.setViewPager(pager);

		// Converts 4 dp to pixels for the current screen; at a density of 2.0 the margin becomes 8
		// px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setCurrentItem(0);
		// On each tab selection, a fragment whose list is still empty is filled from LeagueStore.
		// Otherwise its progress indicator is only hidden.
		pager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int selected) {
				System.out.println("onClick onPageSelected "+selected);
				// The matches tab is filled from the store's whole match list, not from the
				// per-stage map that onSeasonRefresh uses. An empty or missing list shows
				// SERVICE_NOT_AVAILABLE.
				if( selected==0 ) {   // returning on the 1st tab
					if( matchesFragment!=null ) {
						if( matchesFragment.getItems()==null ||
								matchesFragment.getItems().size()==0 ) { // populate the listview
							if( LeagueStore.getInstance().getMatchList()!=null &&
									LeagueStore.getInstance().getMatchList().size()>0 ) {
								matchesFragment.setData(LeagueStore.getInstance().getMatchList());
							} else {
								matchesFragment.showError( BEResponseCode.SERVICE_NOT_AVAILABLE );
							}
							matchesFragment.hideProgress();
						} else {
							if( matchesFragment!=null ) matchesFragment.hideProgress();
						}
					}
				} else if( selected==1 ) { // opening on the 2ns tab
					// Unlike the other tabs, standings are set without checking the stage entry,
					// so a missing entry for selectedStage passes null to setData.
					if( standingsFragment!=null && 
							(standingsFragment.getItems()==null ||
							standingsFragment.getItems().size()==0) ) { // populate the listview
						standingsFragment.setData(LeagueStore.getInstance().getStandingsByStage().get(selectedStage));
					} else {
						if( standingsFragment!=null ) standingsFragment.hideProgress();
					}
				} else if( selected==2 ) {
					// Scorers for selectedStage are used only when present and non-empty;
					// otherwise the fragment shows SERVICE_NOT_AVAILABLE.
					if( scorerFragment!=null &&
							(scorerFragment.getItems()==null ||
							scorerFragment.getItems().size()==0) ) { // populate the listview
						if( LeagueStore.getInstance().getScorersByStage().get(selectedStage)!=null &&
								LeagueStore.getInstance().getScorersByStage().get(selectedStage).size()>0 ) {
							scorerFragment.setData(LeagueStore.getInstance().getScorersByStage().get(selectedStage));
						} else {
							scorerFragment.showError(BEResponseCode.SERVICE_NOT_AVAILABLE);
						}
					} else  {
						if( scorerFragment!=null ) scorerFragment.hideProgress();
					}
				}
				// Tracked on every page selection, including selections that load nothing.
				EventTracker.getInstance().trackTabChange();
			};
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		LinearLayout headerBar = (LinearLayout) findViewById(R.id.headerBar);
		previousStageButton = (ImageButton) headerBar
				.findViewById(R.id.buttonLeft);
		nextStageButton = (ImageButton) headerBar.findViewById(R.id.buttonRight);
		stageSelectLayout = (RelativeLayout) findViewById(R.id.layout_stage_select);
		stagePicker = (NumberPicker) findViewById(R.id.stage_picker);

		selectStageButton = (ImageButton) findViewById(R.id.selectStageButton);

		slideInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_up);
		slideOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_up);

		stageButton = (Button)headerBar.findViewById(R.id.stage_button);
		stageButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// The picker panel opens only when the store holds at least one stage.
				// setupStagePicker has filled it by then.
				if( LeagueStore.getInstance().getStageCount()>0 ) toggleStageSelect();
			}
		});
		previousStageButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Both arrows go through changeStage, which wraps around at the first and last
				// stage.
				changeStage(false);
			}
		});
		nextStageButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				changeStage(true);
			}
		});
	}
	
	/**
	 * Rebuilt after each season load. Picker position i shows stage i of the store's list. A stage
	 * name of at most two characters gets the localized stage title in front, so a name "3" is
	 * shown as the title followed by " 3".
	 */
	private void setupStagePicker() {
		if( LeagueStore.getInstance().getStages()!=null ) {
			String[] stageNames = new String[LeagueStore.getInstance().getStages().size()];
			for( int i=0;i<LeagueStore.getInstance().getStages().size();i++ ) {
				if( LeagueStore.getInstance().getStages().get(i).getName().length() <=2 ) {
					stageNames[i] = getResources().getString(R.string.main_screen_stage_title)+" "+LeagueStore.getInstance().getStages().get(i).getName();
				} else {
					stageNames[i] = LeagueStore.getInstance().getStages().get(i).getName();
				}
			}
			// The displayed names are cleared before the range changes. This way the previous
			// season's names array is never combined with the new bounds, which may be wider than
			// that array.
			stagePicker.setDisplayedValues(null);
			stagePicker.setMaxValue(LeagueStore.getInstance().getStages().size()-1);
			stagePicker.setMinValue(0);
			// Picker positions are 0-based while selectedStage is a 1-based stage number, so
			// stage 3 sits at position 2.
			stagePicker.setValue(selectedStage-1);
			stagePicker.setDisplayedValues(stageNames);
			stagePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			// Without wrapping, scrolling stops at the first and last stage instead of cycling.
			stagePicker.setWrapSelectorWheel(false);
			stagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					System.out.println("");
					
				}
			});
			// Confirming maps the picker position to that stage's number. onSeasonRefresh later
			// reads the stage at index selectedStage-1, which only gives the same stage while
			// numbers run 1..n in list order; selectItem sorts the list for this.
			selectStageButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int stageIndex = stagePicker.getValue();
					selectedStage = LeagueStore.getInstance().getStages().get(stageIndex).getNumber();
					onSeasonRefresh();
					toggleStageSelect();
				}
			});
		}
	}

	/**
	 * Clears and reinstalls the store's season data on a worker thread, then refreshes the UI in
	 * onPostExecute, which runs on the UI thread.
	 */
	class StageLoadTask extends AsyncTask {
		private Liga1MainActivity activity;
		private Season season;
		public StageLoadTask(Liga1MainActivity activity, Season season) {
			this.activity = activity;
			this.season = season;
		}
		@Override
		protected Object doInBackground(Object[] params) {
			// Every per-season collection and the cache are cleared before the new season is
			// installed, so no list from the previous season can appear under the new one.
			LeagueStore.getInstance().resetMatches();
			LeagueStore.getInstance().resetRounds();
			LeagueStore.getInstance().resetStandings();
			LeagueStore.getInstance().resetScorers();
			LeagueStore.getInstance().resetTeams();
			LeagueStore.getInstance().resetStages();
			LeagueStore.getInstance().resetResults();

			LeagueStore.getInstance().resetCache();
			// The season is installed only after the resets; doing it first would let the resets
			// wipe what it set.
			LeagueStore.getInstance().setSeason(season.getId(), season );
			return null;
		}

		@Override
		protected void onPostExecute( Object response ) {
			// onLoadError is reused here only to hide the progress indicators of all three
			// fragments.
			onLoadError();
			// Starts on the store's current stage. The periodic refresh runs only while that
			// stage's matches include live ones.
			selectedStage = LeagueStore.getInstance().getCurrentStage();
			if( LeagueStore.getInstance().hasLiveMatches( LeagueStore.getInstance().getMatchesByStage().get(selectedStage) ) ) {
				startAutoRefresh();
			} else {
				stopAutoRefresh();
			}
			// currentSeasonId must be set before the next timer tick, because the auto-refresh
			// task reloads whatever season id it holds.
			currentStage = selectedStage;
			currentSeasonId = season.getId();
			onSeasonRefresh();
			LeagueStore.getInstance().setCurrentSeasonEntry(LeagueStore.getInstance().getSeasonEntry(season.getId()));
			// The drawer and picker are rebuilt last, because they read the season list, teams and
			// stages that the store now holds.
			buildDrawerMenu();
			setupStagePicker();
		}
	}

	/**
	 * Each fragment is null-checked because this may run before initFragments has created them.
	 */
	@Override
	public void onLoadError() {
		if( standingsFragment!=null ) {
			standingsFragment.hideProgress();
		}
		if( matchesFragment!=null ) {
			matchesFragment.hideProgress();
		}
		if( scorerFragment!=null ) {
			scorerFragment.hideProgress();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch( requestCode ) {
		// Code 400 comes back from TeamMatchesActivity. A missing "current_stage" extra falls back
		// to the current selectedStage, so the stage stays the same.
		case 400:
			if (resultCode == RESULT_OK && data!=null) {  // update current stage
				selectedStage = data.getIntExtra("current_stage", selectedStage);
				onSeasonRefresh();
			}
			break;
		case 245:
			if (requestCode == 245 && resultCode == RESULT_OK) {
				AppInviteInvitation.getInvitationIds(resultCode, data);
			}
			break;

		// Code 244 suppresses the interstitial for non-premium users; premium users skip this.
		case 244:
			if( !PrefsManager.getInstance().isPremium() ) { // suppress ads from the menu
				suppressInterstitialAd();
			}
			break;
				
		}
	}

	/**
	 * Sets the static flag and tells the shared InterstitialAds instance to suppress, so it works
	 * without an activity reference.
	 */
	public static void suppressInterstitialAd() {
		interstitialSuppressed = true;
		interstitialAds.suppress("");
	}

	/**
	 * Handles three cases. With null, the store is cleared and no stage is shown. An empty season
	 * is installed with stage -1 and no loading. A season with content has its stages set up
	 * synchronously, and the full reset runs in StageLoadTask.
	 */
	@Override
	public void selectItem(Object item) {
        if (item != null) {
            if (item instanceof Season) {
                Season season = (Season) item;
				if( season.isEmpty() ) {
					LeagueStore.getInstance().clearData();
					LeagueStore.getInstance().setSeason( season.getId(), season);
					// -1 makes onSeasonRefresh show the no-information text and look up every
					// per-stage map under key -1.
					selectedStage = -1;
					onSeasonRefresh();
					currentSeasonId = season.getId();
					LeagueStore.getInstance().setCurrentSeasonEntry(LeagueStore.getInstance().getSeasonEntry(season.getId()));
					buildDrawerMenu();
				}
				else {
                    // A season without content triggers a network load, unless the inherited
                    // getSeason returns a copy that has content. Either way the method returns
                    // here, so only a Season that arrives with its content is applied.
                    if (season.getContent() == null) {
                        Season cachedSeason = getSeason(season.getId());
                        if( cachedSeason==null || cachedSeason.getContent()==null ) {
                            refreshVisibleFragment();
                            loadSeason(284, season.getId(), 2);
                        }
                        return;
                    }
                    if( !season.isActive() ) {
                    }
                    LeagueStore.getInstance().setContent(season.getContent());
                    LeagueStore.getInstance().setInfo(season.getInfo());
                    // Sorting makes list order match the picker positions and the selectedStage-1
                    // indexing in onSeasonRefresh.
                    Collections.sort(season.getStageList());
                    LeagueStore.getInstance().setStages(season.getStageList(), true);
                    LeagueStore.getInstance().setOptions( season.getOptions() );

					StageLoadTask loadTask = new StageLoadTask(this, season);
					loadTask.execute();
				}
            }
        }
        else {
            LeagueStore.getInstance().clearData();
            LeagueStore.getInstance().setSeason(0, null);
            selectedStage = -1;
            onSeasonRefresh();
            buildDrawerMenu();
        }
	}
	
	/**
	 * Steps selectedStage and wraps around. With 5 stages, forward from 5 goes to 1 and backward
	 * from 1 goes to 5. With no stages and selectedStage -1, either direction sets it to 0, which
	 * onSeasonRefresh still shows as no information.
	 */
	public void changeStage(boolean forward) {
		if( forward ) {
			if( selectedStage<LeagueStore.getInstance().getStageCount() ) selectedStage++;
			else {
				if( LeagueStore.getInstance().getStageCount()>0 ) selectedStage = 1;
			}
		} else {
			if( selectedStage>1 ) selectedStage--;
			else selectedStage = LeagueStore.getInstance().getStageCount();
		}
		EventTracker.getInstance().trackStageChange();

		onSeasonRefresh();
	}

	/**
	 * Updates the stage button label, then gives each fragment the entry for selectedStage from
	 * its per-stage map. A missing map, or a missing entry, hands the fragment null.
	 */
	@Override
	public void onSeasonRefresh() {
		if( selectedStage<=0 ) {
			stageButton.setText( getResources().getText(R.string.no_information_available) );
		} else {
			// The picker position is kept in step with the stage shown, so reopening the panel
			// starts on the current stage.
			stagePicker.setValue(selectedStage-1);
			// When selectedStage falls outside the stage list, the label becomes the stage title
			// plus the raw number, for example stage 7 of a 5-stage list.
			if( LeagueStore.getInstance().getStages()!=null && selectedStage-1>=0 && selectedStage-1<LeagueStore.getInstance().getStages().size() ) {
				Stage stage = LeagueStore.getInstance().getStages().get(selectedStage-1);
				if( stage.getName().length() <=2 ) {
					stageButton.setText( getResources().getText(R.string.main_screen_stage_title)+" "+stage.getName());
				} else {
					stageButton.setText( stage.getName() );
				}
			} else {
				stageButton.setText( getResources().getText(R.string.main_screen_stage_title)+" "+selectedStage);
			}
		}

		if( LeagueStore.getInstance().getMatchesByStage()!=null ) {
			matchesFragment.setData( LeagueStore.getInstance().getMatchesByStage().get(selectedStage) );
		} else {
			matchesFragment.setData( null );
		}

		if( LeagueStore.getInstance().getStandingsByStage()!=null ) {
			standingsFragment.setData(LeagueStore.getInstance().getStandingsByStage().get(selectedStage) );
		} else {
			standingsFragment.setData( null );
		}

		if( LeagueStore.getInstance().getScorersByStage()!=null ) {
			scorerFragment.setData( LeagueStore.getInstance().getScorersByStage().get(selectedStage) );
		} else {
			scorerFragment.setData( null );
		}
	}

	/**
	 * Backs the ViewPager with the activity's three fragment fields. Position 0 is matches, 1 is
	 * standings and 2 is scorers, and every position above 1 is treated as scorers.
	 */
	public class MainPagerAdapter extends PagerAdapter {

		/**
		 * This order must match the fragment positions in getItem and the icons in tabIcons: 0
		 * for matches, 1 for standings, 2 for scorers.
		 */
		private final String[] tabTitles = new String[] { 
				getResources().getString(R.string.main_screen_tab1_title),
				getResources().getString(R.string.main_screen_tab2_title),
				getResources().getString(R.string.main_screen_tab3_title)
		};
		private final int[] tabIcons = new int[] {
				R.drawable.tab_matches_selector,
				R.drawable.tab_standings_selector,
				R.drawable.tab_scorer_selector
		};

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public int getTabIcon(int position) {
			return tabIcons[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super.instantiateItem runs first. The fields are then made non-null, and standings
			// or scorers are filled when still empty and the store holds data for selectedStage.
			// Matches are filled by onPageSelected instead.
			Object ret = super.instantiateItem(container, position);
			
			System.out.println("DEBUG instantiateItem "+position);

			if( position==0 ) {
				if( matchesFragment==null ) matchesFragment =  MatchesFragment.newInstance(position);
			} else if( position==1 ) {
				if( standingsFragment==null ) standingsFragment = StandingsFragment.newInstance(position);
				// see if there is something to populate
				if( standingsFragment.getItems()==null ||
						standingsFragment.getItems().size()==0 ) {
					System.out.println("DEBUG instantiateItem 1 "+position);
					if( LeagueStore.getInstance().getStandingsByStage().get(selectedStage)!=null &&
							LeagueStore.getInstance().getStandingsByStage().get(selectedStage).size()>0 ) {
						standingsFragment.setData(LeagueStore.getInstance().getStandingsByStage().get(selectedStage));
						System.out.println("DEBUG instantiateItem 2 "+position);
					}
				}
			} else {
				if( scorerFragment==null ) scorerFragment =  ScorerFragment.newInstance(position);
				// see if there is something to populate
				if( scorerFragment.getItems()==null ||
						scorerFragment.getItems().size()==0 ) {
					System.out.println("DEBUG instantiateItem 1 "+position);
					if( LeagueStore.getInstance().getScorersByStage().get(selectedStage)!=null &&
							LeagueStore.getInstance().getScorersByStage().get(selectedStage).size()>0 ) {
						scorerFragment.setData(LeagueStore.getInstance().getScorersByStage().get(selectedStage));
						System.out.println("DEBUG instantiateItem 2 "+position);
					}
				}
			}
			
			return ret;
		}

		@Override
		public Fragment getItem(int position) {
			System.out.println("DEBUG getItem "+position);
			if( position==0 ) {
				if( matchesFragment==null ) matchesFragment =  MatchesFragment.newInstance(position);
				return matchesFragment;
			} else if( position==1 ) { 
				if( standingsFragment==null ) standingsFragment =  StandingsFragment.newInstance(position);
				return standingsFragment;
			} else {
				if( scorerFragment==null ) scorerFragment =  ScorerFragment.newInstance(position);
				return scorerFragment;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	@Override
	public void onBackPressed() {
		// if the stage select panel is visible, go back to default UI
		if( stageSelectLayout.isShown() ) {
			stageSelectLayout.startAnimation(slideOutAnimation);
			stageSelectLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private void setupDrawer() {
		// drawerList must be looked up before buildDrawerMenu runs, because that method sets the
		// adapter on it.
		drawerList = (ExpandableListView)findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);

		buildDrawerMenu();

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) findViewById(R.id.search);

		// Looks up the framework's search text view by resource name to recolor its text and hint
		// white.
		int searchPlateId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchPlate = (TextView) searchView.findViewById(searchPlateId);
		searchPlate.setTextColor(Color.WHITE);
		searchPlate.setHintTextColor(Color.WHITE);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView
		.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing and submitting both filter the drawer items, then expand group 1 so
				// matches show. Group 1 is the teams group when the league group is present.
				drawerAdapter.filter(newText);
				expandDrawerGroup();
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				drawerAdapter.filter(query);
				expandDrawerGroup();
				return false;	
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Closing the search view clears the filter by filtering with an empty string.
				drawerAdapter.filter("");
				expandDrawerGroup();
				return false;
			}
		});


		drawerToggle = new ActionBarDrawerToggle(this, 
				drawerLayout, 
				toolbar, 
				R.string.drawer_open, 
				R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);	
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);

		drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Only groups without children act on a click. Positions 2 to 5 are counted as if
				// the league and teams groups stood in front, whether or not they are loaded.
				// Group 5 exists only for non-premium users.
				if( drawerAdapter.getChildrenCount(groupPosition)==0 ) {
					// The feedback title's index is 2 with both league and teams groups, 1 with
					// one of them and 0 with neither. Adding 2 minus that index maps feedback to 2
					// in every case. Example: no league but teams, so feedback sits at 1, and a
					// click on group 1 becomes 1+2-1 = 2.
					groupPosition += 2 - drawerGroupTitles.indexOf(getResources().getString(R.string.welcome_activity_action_send_feedback));
					if( groupPosition==2) ShareUtils.sendFeedbackEmail(Liga1MainActivity.this);
					else if( groupPosition==3) ShareUtils.openStorePage(Liga1MainActivity.this);
					
					if( groupPosition == 4 ) {  // others
						Intent intent = new Intent(Liga1MainActivity.this, OtherAppsActivity.class);
						startActivity( intent );
					} else if( groupPosition == 5 ) { // subscribe
						if( PrefsManager.getInstance().isPremium() ) {
							// The subscribe group is built only for non-premium users, so this
							// branch runs only when premium status changed after the drawer was
							// last built.
							Toast.makeText(Liga1MainActivity.this, "Congratulations! You are a premium user. ",Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent( Liga1MainActivity.this, SubscribeActivity.class);
							startActivity( intent );
						}
					}
				}
				return false;
			}
		});
		drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A season child is matched to the store's seasons by case-insensitive name, and
				// the first match is selected. A team child opens its matches screen for result
				// 400 and sends an analytics event.
				if( drawerAdapter.getChildrenCount(groupPosition)>0 ) {
					Object obj = drawerAdapter.getChild(groupPosition, childPosition);
					if (obj instanceof Season) {
						 String title = ((Season)obj).getName().toLowerCase();
						 for(Season season: LeagueStore.getInstance().getSeasons()) {
							 if( season.getName().toLowerCase().compareTo(title)==0 ) {
								 selectItem(season);
								 break;
							 }
						 }
					} else if (obj instanceof Team) {
						 Team team = (Team) obj;
						 Intent intent = new Intent(seasonCallback, TeamMatchesActivity.class );
						 intent.putExtra("extra_team_id", team.getId());
						 Liga1Application.getInstance().getTracker().send( new HitBuilders.EventBuilder().setCategory("team").setAction("selected-drawer")
						 .setLabel(team.getName()).build() );
						 seasonCallback.startActivityForResult(intent, 400);
					}
				}
				// Tracked for every child click, whether or not it found a season or team.
				EventTracker.getInstance().trackDrawerSelection();
				return false;
			}
		});

	}

	private void expandDrawerGroup() {
		// Always expands position 1, whichever group sits there.
		drawerList.expandGroup(1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Only the presence of the "force_refresh" key matters; its value is ignored.
			if (bundle.containsKey("force_refresh")) {
				loadLeague(4);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the open or closed state restored after onCreate.
		drawerToggle.syncState();
	}

	@Override
	public void onDestroy() {
		// interstitialAds is static, so it is destroyed and cleared here to avoid keeping this
		// destroyed activity's instance around.
		if (interstitialAds != null) {
			interstitialAds.destroy();
		}
		interstitialAds = null;
		// Cancels the timer so its tasks stop calling loadSeason on a destroyed activity.
		stopAutoRefresh();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(boughtReceiver);
		super.onDestroy();
	}

	private static boolean paused;

	@Override
	public void onPause() {
		super.onPause();
		paused = true;

		if (interstitialAds != null) {
			interstitialAds.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected static InterstitialAds interstitialAds;
	private static boolean facebookAdShown = false;

	/**
	 * Static, so it outlives any single activity instance. Only onShown acts: it records a display
	 * from one client id while interstitials are not suppressed.
	 */
	private static InterstitialListener adListener = new InterstitialListener() {

		@Override
		public void onClosed() {
		}

		@Override
		public void onShown(String clientId) {
			if (!interstitialSuppressed && clientId.equals("facebook")) {
				facebookAdShown = true;
			}
		}

		@Override
		public void onFailed(String clientId) {

		}

	};

	private void loadInterstitialAds() {
		interstitialAds.load(getResources().getString(R.string.admob_interstitial_id));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When no interstitials are loaded, a new load starts before the instance is resumed with
		// the shared listener.
		if( interstitialAds!=null ) {
			if (interstitialAds.getAdCount() == 0) {
				loadInterstitialAds();
			}
			interstitialAds.resume(adListener, this);
		}
		paused = false;
		
		PrefsManager settings = PrefsManager.getInstance();
		long currentTime = System.currentTimeMillis();

		// The inventory is reloaded at most once a week. The timestamp is stored only after the
		// load has been started.
		if (currentTime - settings.getLastInventoryLoad() > DateUtils.WEEK_IN_MILLIS) {
			Liga1Application.getInstance().loadInventory();
			settings.setLastInventoryLoad(currentTime);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The banner is reloaded here only when the previous load failed and the banner is
		// currently hidden.
		if( PrefsManager.getInstance().isPremium() && 
				!adBannerLayout.isShown() && adFailed ) loadAdBanner(); 
		
		// The receiver of the last start is replaced, so only one stays registered.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(boughtReceiver);
		// Hides the banner as soon as an "intent_bought_subscription" local broadcast arrives
		// while the activity is started.
		boughtReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				hideAdBanner();
			}
		};
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(boughtReceiver,
				new IntentFilter("intent_bought_subscription"));
	}

	public void hideAdBanner() { // remove the ad banner if it is loaded
		// Only hides the layout; the AdView inside is left as it is.
		adBannerLayout.setVisibility(View.GONE);
	}

	/**
	 * The layout stays hidden until onAdLoaded shows it. A failure hides it again and sets
	 * adFailed so onStart can retry. An IllegalStateException during the request is printed, and
	 * the banner stays hidden.
	 */
	public void loadAdBanner() {
		 try {
			  AdRequest adRequest = new AdRequest.Builder()
			    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
		      .addTestDevice("F84AF841166EF0361F8669045DA2DF8A")
			    .build();
			  AdView mAdView = (AdView) findViewById(R.id.adView);
			  mAdView.loadAd(adRequest);
			  mAdView.setAdListener(new AdListener() {
				  @Override
				  public void onAdFailedToLoad(int errorCode) {
				   super.onAdFailedToLoad(errorCode);
				   adBannerLayout.setVisibility(View.GONE);
				   adFailed = true;
				  }
				  @Override
				  public void onAdLoaded() {
				   super.onAdLoaded();
				   adBannerLayout.setVisibility(View.VISIBLE);
				   adFailed = false;
				  }
			  });
		 } catch(IllegalStateException e) {
			 e.printStackTrace();
		 }
	}

	
	public void initAdsAndBanner() {
		// The interstitial manager is created for every user; the premium check below applies only
		// to the banner.
		interstitialAds = new InterstitialAds(adListener, this);

		adBannerLayout = (RelativeLayout) findViewById(R.id.adBannerLayout);
		// Hidden at first, so it is shown only after a successful banner load.
		adBannerLayout.setVisibility(View.GONE);
		if( !PrefsManager.getInstance().isPremium() ) {
			loadAdBanner();
			// For non-premium users, the banner's close button opens the subscribe screen instead
			// of dismissing the ad.
			Button button = (Button) findViewById(R.id.closeAd);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					Intent intent = new Intent( Liga1MainActivity.this, SubscribeActivity.class);
					startActivity( intent );
				}
			});
		}
	}

	public void initFragments() {
		// The indices passed here match the adapter positions: 0 matches, 1 standings, 2 scorers.
		standingsFragment = StandingsFragment.newInstance(1);
		scorerFragment = ScorerFragment.newInstance(2);
		matchesFragment =  MatchesFragment.newInstance(0);
	}

	public void toggleStageSelect() {
		// When showing, the view is made visible before the slide-in starts so the animation can
		// be seen. When hiding, the slide-out starts and the view is then set to GONE.
		if (!stageSelectLayout.isShown()) {
			stageSelectLayout.setVisibility(View.VISIBLE);
			stageSelectLayout.startAnimation(slideInAnimation);
		} else {
			stageSelectLayout.startAnimation(slideOutAnimation);
			stageSelectLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds every group from the store's current data, in this order: league (when known),
	 * teams (when loaded), feedback, rate, other apps, and subscribe for non-premium users only.
	 * It also sets the privacy link and the version label each time it runs.
	 */
	public void buildDrawerMenu() {
		drawerGroupTitles = new ArrayList<String>();
		drawerChildren = new HashMap<String, List<Object>>();
		drawerIconIds = new HashMap<String,Integer>();

		if (LeagueStore.getInstance().getLeague() != null) {
			drawerGroupTitles.add(LeagueStore.getInstance().getLeague().getName());
			drawerIconIds.put(LeagueStore.getInstance().getLeague().getName(), R.drawable.ic_achievement_selector);
		}

		if (LeagueStore.getInstance().getTeams() != null) {
			drawerGroupTitles.add(getResources().getString(R.string.drawer_team_title));
			drawerIconIds.put(getResources().getString(R.string.drawer_team_title), R.drawable.ic_ball_selector);
		}
		drawerGroupTitles.add(getResources().getString(R.string.welcome_activity_action_send_feedback));
		drawerIconIds.put(getResources().getString(R.string.welcome_activity_action_send_feedback), R.drawable.ic_send_selector);
		drawerGroupTitles.add(getResources().getString(R.string.welcome_activity_action_rate));
		drawerIconIds.put(getResources().getString(R.string.welcome_activity_action_rate), R.drawable.ic_star_selector);
		drawerGroupTitles.add(getResources().getString(R.string.welcome_activity_action_other_apps));
		drawerIconIds.put(getResources().getString(R.string.welcome_activity_action_other_apps), R.drawable.ic_list_selector);

		if( !PrefsManager.getInstance().isPremium() ) {
			drawerGroupTitles.add(getResources().getString(R.string.welcome_activity_action_purchase_ads_free));
			drawerIconIds.put(getResources().getString(R.string.welcome_activity_action_purchase_ads_free), R.drawable.ic_creditcard_selector);
		}
		
		TextView privacyUrl = (TextView) findViewById(R.id.privacyUrl);
		privacyUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://www.appmaker.example/privacy/liga1.html";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			int versionCode = pInfo.versionCode;

			TextView versionNameText = (TextView) findViewById(R.id.version_name);
			// Displayed as "v. " followed by the version name and, in parentheses, the version
			// code.
			versionNameText.setText("v. " + version + "(" + versionCode + ")");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Seasons go under index 0, which is the league's title because the league group is always
		// added first when present. Null seasons are skipped.
		if (LeagueStore.getInstance().getLeague() != null) {
			List<Object> seasons = new ArrayList<Object>();
			if (LeagueStore.getInstance().getSeasons() != null) {
				for (int i = 0; i < LeagueStore.getInstance().getSeasons().size(); i++) {
					if (LeagueStore.getInstance().getSeasons().get(i) != null)
						seasons.add(LeagueStore.getInstance().getSeasons().get(i));
				}
			}
			drawerChildren.put(drawerGroupTitles.get(0), seasons);
			}

		// Null teams are skipped so the adapter never receives a null child.
		if (LeagueStore.getInstance().getTeams() != null) {
			List<Object> teams = new ArrayList<Object>();

			for (int i = 0; i < LeagueStore.getInstance().getTeams().size(); i++) {
				if (LeagueStore.getInstance().getTeams().get(i) != null)
					teams.add(LeagueStore.getInstance().getTeams().get(i));
			}
			drawerChildren.put(getResources().getString(R.string.drawer_team_title), teams);
		}

		// A new adapter replaces the old one, so any search filter typed earlier is not carried
		// over.
		drawerAdapter = new DrawerAdapter(this, drawerGroupTitles, drawerChildren);
		drawerList.setAdapter(drawerAdapter);
	}

	public void refreshStageData() {
		loadLeague(2);
	}

	public void reloadFragments() {
		// Shows progress on all three fragments before data arrives; StageLoadTask and onLoadError
		// hide it.
		if( standingsFragment!=null) standingsFragment.showProgress();
		if( matchesFragment!=null ) matchesFragment.showProgress();
		if( scorerFragment!=null ) scorerFragment.showProgress();
	}

	/**
	 * Only the first visible fragment, checked in the order standings, matches, scorers, gets a
	 * progress indicator.
	 */
	public void refreshVisibleFragment() {
		if (standingsFragment != null && standingsFragment.isVisible()) {
			standingsFragment.showProgress();
		} else if (matchesFragment != null && matchesFragment.isVisible()) {
			matchesFragment.showProgress();
		} else if (scorerFragment != null && scorerFragment.isVisible()) {
			scorerFragment.showProgress();
		}
	}

	public void startAutoRefresh() {
		if( refreshTimer == null )		refreshTimer = new Timer();
		if( !refreshRunning ) {
			try {
				// Fires right away and then every 30 000 ms. Timer tasks run on the timer's own
				// thread, so the reload is posted to the UI thread.
				refreshTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadSeason(284, currentSeasonId, 2);
							}
						});
					}
				}, 0, 30000L);	
			}
			catch(IllegalStateException e) {
				refreshTimer = new Timer();			
				refreshTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadSeason(284, currentSeasonId, 2);
							}
						});
					}
				}, 0, 30000L);		
			}
		}
		refreshRunning = true;
	}

	public void stopAutoRefresh() {
		// The cancelled timer is kept rather than set to null, so the next start goes through the
		// exception path and replaces it.
		if( refreshTimer!=null ) refreshTimer.cancel();
		refreshRunning = false;
	}

}
