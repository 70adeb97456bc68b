/*
 * Holds a stage parsed from JSON, where a missing number reads as 0 and a missing name as an empty
 * string, and compareTo sorts stages by number alone.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

/** A stage (round) of a season, ordered by its number. */
public class Stage implements Comparable<Stage> {
    private final int number;
    private final String name;

    public Stage(JSONObject json) {
        number = json.optInt("number");
        name = json.optString("name");
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public int compareTo(Stage other) {
        return Integer.compare(number, other.number);
    }
}
