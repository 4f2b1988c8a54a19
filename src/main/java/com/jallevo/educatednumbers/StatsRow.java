package com.jallevo.educatednumbers;

/** One row of the number statistics list. */
public class StatsRow {
    public int getCount() {
        // GAP
        return 0;
    }

    public String getNumber() {
        // GAP
        return null;
    }

    public String getNumberData() {
        // GAP
        return null;
    }

    public Integer getNumberValue() {
        // GAP
        return null;
    }
}
