/*
 * Collects one set of generation criteria: switches, counts and number lists under string keys in
 * values, plus the home screen's chosen and excluded numbers and jokers and the per-column counts.
 * The typed readers turn a missing or wrongly typed entry into false, 0 or an empty list. equals
 * and hashCode compare the criteria alone, so two snapshots taken of the same settings match.
 */
package com.jallevo.educatednumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/** A snapshot of the generation criteria of the right drawer and of the home screen. */
public class CriteriaSnapshot {
    /** The right drawer's criteria by the keys of the suggested-criteria literal: Boolean, Integer or List of Integer. */
    public final TreeMap<String, Object> values = new TreeMap<>();
    /** The home screen's chosen and excluded numbers and jokers. */
    public List<Integer> chosenNumbers = new ArrayList<>();
    public List<Integer> excludedNumbers = new ArrayList<>();
    public List<Integer> chosenJokers = new ArrayList<>();
    public List<Integer> excludedJokers = new ArrayList<>();
    /** The configuration: numbers and jokers per column (the seek bars' maxima), 0 when not read. */
    public int numbersCount;
    public int jokersCount;
    /**
     * drawId, generateState and appState take no part in equals or hashCode.
     */
    public int drawId;
    public GenerateState generateState;
    final AppState appState;

    public CriteriaSnapshot(AppState appState) {
        this.appState = appState;
    }

    public boolean isOn(String key) {
        // Only a stored Boolean true counts as on; a missing key, a null or any other type is off.
        return Boolean.TRUE.equals(values.get(key));
    }

    public int intValue(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    @SuppressWarnings("unchecked")
    public List<Integer> listValue(String key) {
        Object value = values.get(key);
        // The stored list itself is returned, so changing it changes the snapshot; a missing key
        // gives a new list that is not stored.
        return value instanceof List ? (List<Integer>) value : new ArrayList<Integer>();
    }

    /** Equal criteria give equal hashes, so the rejected columns of a run carry over to the next (GenerateFragment.startGeneration). */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CriteriaSnapshot))
            return false;
        CriteriaSnapshot o = (CriteriaSnapshot) other;
        // Lists compare in order, so chosen numbers [3, 5] and [5, 3] make different snapshots.
        return values.equals(o.values) && chosenNumbers.equals(o.chosenNumbers) && excludedNumbers.equals(o.excludedNumbers)
                && chosenJokers.equals(o.chosenJokers) && excludedJokers.equals(o.excludedJokers)
                && numbersCount == o.numbersCount && jokersCount == o.jokersCount;
    }

    @Override
    public int hashCode() {
        // The hash follows the mutable fields, so a snapshot must not change while it is a key in
        // a hashed collection.
        return Objects.hash(values, chosenNumbers, excludedNumbers, chosenJokers, excludedJokers, numbersCount, jokersCount);
    }
}
