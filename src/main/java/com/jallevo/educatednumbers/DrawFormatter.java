package com.jallevo.educatednumbers;

/** Formats draw dates and counts. */
public class DrawFormatter {
    public static String formatCount(int count) {
        // GAP
        return null;
    }

    public static String formatDate(String drawDate) {
        // GAP
        return null;
    }
}
