package com.jallevo.educatednumbers;

/** A snapshot of the generation criteria of the right drawer. */
public class CriteriaSnapshot {
    public int drawId;
    public GenerateState generateState;

    public CriteriaSnapshot(AppState appState) {
        // GAP
    }
}
