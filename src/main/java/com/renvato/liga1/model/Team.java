/*
 * Reads a team's id and name from JSON; missing keys give 0 and an empty string.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

public class Team {
    private final int id;
    private final String name;

    public Team(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
