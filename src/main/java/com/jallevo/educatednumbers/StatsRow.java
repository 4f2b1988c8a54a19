/*
 * Holds one line of the number statistics list. It is either a header built from a title alone, or
 * a number or joker with its statistics object, cell texts, numberData and mark. A header is
 * recognised by having no statistics object, and every getter answers with a neutral value for it
 * instead of reading stats.
 */
package com.jallevo.educatednumbers;

/** One row of the number statistics list: a header row or the statistics of one number or joker. */
public class StatsRow {
    /** The marks a row can show; kept in step with the selection lists by NumbersStatsHelper. */
    public static final int MARK_NONE = 0, MARK_SELECTED = 1, MARK_STANDARD = 2, MARK_EXCLUDED = 3;

    /** The cell texts in the order of the list's columns; a header row has only its title. */
    final String[] cells;
    final boolean joker;
    /**
     * For a header it stays at MARK_NONE through the Java default of 0; it is the only field that
     * can change after construction.
     */
    int mark;
    private final NumbersStatsHelper.NumberStatsRow stats;
    private final String numberData;

    StatsRow(String title, boolean joker) {
        this.cells = new String[]{title};
        this.joker = joker;
        this.stats = null;
        this.numberData = null;
    }

    StatsRow(NumbersStatsHelper.NumberStatsRow stats, String[] cells, String numberData, boolean joker, int mark) {
        this.stats = stats;
        this.cells = cells;
        this.numberData = numberData;
        this.joker = joker;
        this.mark = mark;
    }

    boolean isHeader() {
        return stats == null;
    }

    public int getCount() {
        // A header counts 0 draws.
        return stats == null ? 0 : stats.total;
    }

    /** A header row answers "0", since the list's click handler parses every row's number. */
    public String getNumber() {
        return stats == null ? "0" : String.valueOf(stats.number);
    }

    public String getNumberData() {
        return numberData;
    }

    /** Null for a header row, so the row is skipped when marks are replayed. */
    public Integer getNumberValue() {
        return stats == null ? null : stats.number;
    }
}
