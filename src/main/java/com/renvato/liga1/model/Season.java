/*
 * Wraps one season's JSON and keeps its id apart from it. The id comes from the JSON or is set
 * later by setSeasonId, which never writes it back into the JSON. Name, active flag, content, info
 * and options are read straight from the JSON, and getStageList builds Stage objects from the
 * content's stages. toString returns only the JSON, so a stored copy loses any id set through
 * setSeasonId.
 */
package com.renvato.liga1.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A season: from the league's list only id and name, fetched in full also content, info and
 * options. The server answers {} for a season without data.
 */
public class Season {
    private final JSONObject json;
    private int id;

    public Season() {
        this(new JSONObject());
    }

    public Season(JSONObject json) {
        this.json = json;
        // A JSON without an id gives -1, as the no-argument constructor does.
        id = json.optInt("id", -1);
    }

    public void setSeasonId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return json.optString("name", null);
    }

    public boolean isActive() {
        return json.optBoolean("active");
    }

    public boolean isEmpty() {
        // This is true for the {} answer, which has neither a name nor content.
        return getName() == null && getContent() == null;
    }

    public JSONObject getContent() {
        return json.optJSONObject("content");
    }

    public JSONObject getInfo() {
        return json.optJSONObject("info");
    }

    public JSONObject getOptions() {
        return json.optJSONObject("options");
    }

    public List<Stage> getStageList() {
        List<Stage> stages = new ArrayList<>();
        JSONArray array = getContent() == null ? null : getContent().optJSONArray("stages");
        for (int i = 0; array != null && i < array.length(); i++) {
            stages.add(new Stage(array.optJSONObject(i)));
        }
        return stages;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
