/*
 * A lazily created singleton holding the league, its season list and the selected season.
 * setSeason splits the season into a team list, a flat match list, and three maps keyed by stage
 * number for matches, standings and scorers. initialize restores the league and season list saved
 * under "current_league", and getInitialSelection restores the saved copy of the active season.
 * The getters return the store's own lists and maps, so a caller's changes show in the store.
 * clearData drops everything setSeason built.
 */
package com.renvato.liga1.data;

import com.renvato.liga1.model.League;
import com.renvato.liga1.model.Season;
import com.renvato.liga1.model.Stage;
import com.renvato.liga1.model.Team;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The league, its seasons and the current season split into teams, matches and, by stage number,
 * matches, standings and scorers.
 */
public class LeagueStore {
    private static LeagueStore instance;
    private League league;
    private List<Season> seasons;
    private Season season;
    private Season seasonEntry;
    private JSONObject content;
    private JSONObject info;
    private JSONObject options;
    private List<Stage> stages;
    private List<Team> teams;
    private List<JSONObject> matchList;
    private HashMap<Integer, List<JSONObject>> matchesByStage = new HashMap<>();
    private HashMap<Integer, List<JSONObject>> standingsByStage = new HashMap<>();
    private HashMap<Integer, List<JSONObject>> scorersByStage = new HashMap<>();
    /**
     * The value -1 means there is no current stage. That holds before any season is set, after
     * resetStages, and when the season's info has no current_stage.
     */
    private int currentStage = -1;

    public static synchronized LeagueStore getInstance() {
        if (instance == null) instance = new LeagueStore();
        return instance;
    }

    /** Takes the league stored by the last successful load. */
    public void initialize() {
        // getObject returns null for a missing or unreadable entry, and the store then stays as it
        // was.
        League stored = (League) PrefsManager.getInstance().getObject("current_league");
        if (stored != null) {
            setLeague(stored);
            setSeasons(stored.getSeasons());
        }
    }

    /** The stored copy of the league's current season, or null. */
    public Season getInitialSelection() {
        // The key is "current_season" followed by the active id, for example "current_season12".
        // With no active season the key is "current_season-1".
        int id = getCurrentSeasonId();
        Season stored = (Season) PrefsManager.getInstance().getObject("current_season" + id);
        // The stored copy's id is overwritten with the active id, so the id holds even when the
        // stored JSON has none.
        if (stored != null) stored.setSeasonId(id);
        return stored;
    }

    public int getCurrentSeasonId() {
        if (seasons != null) {
            for (Season entry : seasons) {
                // The first active season in list order wins. The result is -1 when none is active
                // or the list was never set.
                if (entry.isActive()) return entry.getId();
            }
        }
        return -1;
    }

    public Season getSeasonEntry(int id) {
        if (seasons != null) {
            for (Season entry : seasons) {
                if (entry.getId() == id) return entry;
            }
        }
        return null;
    }

    public void setCurrentSeasonEntry(Season entry) {
        seasonEntry = entry;
    }

    /** Makes the season current and splits its content; null clears. */
    public void setSeason(int id, Season season) {
        if (season == null) {
            // A null season clears all split data and the cached season, but the league and the
            // season list stay.
            clearData();
            return;
        }
        // The given id overrides any id in the season's JSON.
        season.setSeasonId(id);
        this.season = season;
        JSONObject content = season.getContent();
        teams = new ArrayList<>();
        for (JSONObject team : list(content, "teams")) teams.add(new Team(team));
        matchList = new ArrayList<>();
        // The stage maps are not emptied here. put replaces the entries for the stage numbers in
        // this season, and entries for any other numbers keep what they held.
        for (JSONObject stage : list(content, "stages")) {
            int number = stage.optInt("number");
            List<JSONObject> matches = list(stage, "matches");
            matchList.addAll(matches);
            // When two stages share a number, the later one replaces the earlier in the maps,
            // while matchList keeps the matches of both.
            matchesByStage.put(number, matches);
            standingsByStage.put(number, list(stage, "standings"));
            scorersByStage.put(number, list(stage, "scorers"));
        }
        // setStages sorts this fresh list in place by Stage's natural order.
        setStages(season.getStageList(), true);
        // The current stage comes from the season's info object, and missing info or a missing key
        // gives -1.
        currentStage = season.getInfo() == null ? -1 : season.getInfo().optInt("current_stage", -1);
    }

    private static List<JSONObject> list(JSONObject parent, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = parent == null ? null : parent.optJSONArray(key);
        // A missing parent or key gives an empty list. An element that is not an object is added
        // as null, because optJSONObject returns null for it.
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    public boolean hasLiveMatches(List<JSONObject> matches) {
        if (matches != null) {
            for (JSONObject match : matches) {
                // Only the exact status "live" counts. A null list or a list with no live match
                // gives false.
                if ("live".equals(match.optString("status"))) return true;
            }
        }
        return false;
    }

    /**
     * Resets everything built from a season, plus the cached season. The league and the season
     * list remain.
     */
    public void clearData() {
        resetMatches();
        resetRounds();
        resetStandings();
        resetScorers();
        resetTeams();
        resetStages();
        resetResults();
        resetCache();
    }

    public void resetMatches() {
        matchList = null;
    }

    public void resetRounds() {
        matchesByStage = new HashMap<>();
    }

    public void resetStandings() {
        standingsByStage = new HashMap<>();
    }

    public void resetScorers() {
        scorersByStage = new HashMap<>();
    }

    public void resetTeams() {
        teams = null;
    }

    public void resetStages() {
        stages = null;
        // currentStage belongs with the stage list, so it is reset together with it.
        currentStage = -1;
    }

    public void resetResults() {
        content = null;
        info = null;
        options = null;
    }

    public void resetCache() {
        season = null;
        seasonEntry = null;
    }

    public League getLeague() {
        return league;
    }

    public void setLeague(League league) {
        this.league = league;
    }

    public List<Season> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public void setInfo(JSONObject info) {
        this.info = info;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    public void setStages(List<Stage> stages, boolean sort) {
        // Sorting changes the caller's list in place, so stages must not be null when sort is
        // true.
        if (sort) Collections.sort(stages);
        this.stages = stages;
    }

    public List<Stage> getStages() {
        return stages;
    }

    public int getStageCount() {
        // Returns 0 when no stages are set.
        return stages == null ? 0 : stages.size();
    }

    public int getCurrentStage() {
        return currentStage;
    }

    public List<Team> getTeams() {
        return teams;
    }

    public List<JSONObject> getMatchList() {
        return matchList;
    }

    public HashMap<Integer, List<JSONObject>> getMatchesByStage() {
        return matchesByStage;
    }

    public HashMap<Integer, List<JSONObject>> getStandingsByStage() {
        return standingsByStage;
    }

    public HashMap<Integer, List<JSONObject>> getScorersByStage() {
        return scorersByStage;
    }
}
