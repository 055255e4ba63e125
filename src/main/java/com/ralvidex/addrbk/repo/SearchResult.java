/*
 * Holds a search's input, its ordered hit IDs and whether a full-length match made it accurate;
 * hitIds is set by the caller and returned without copying, so callers change it in place.
 */
package com.ralvidex.addrbk.repo;

import java.util.Set;

public class SearchResult {
    private String input;
    Set<String> hitIds;
    private boolean accurate;

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public Set<String> getHitIds() {
        return hitIds;
    }

    public void setHitIds(Set<String> hitIds) {
        this.hitIds = hitIds;
    }

    public boolean isAccurate() {
        return accurate;
    }

    @Override
    public String toString() {
        return "SearchResult [input=" + input + ", hitIds=" + hitIds + ", accurate=" + accurate + "]";
    }

    public void setAccurate(boolean accurate) {
        this.accurate = accurate;
    }
}
