package com.jallevo.uzsharqona;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

/** Parses a pushed draw and stores it. */
public class DrawParser {
    public DrawParser(SQLiteDatabase db) {
        // GAP
    }

    public DrawParser.ParsedDraw parse(JSONObject json) {
        // GAP
        return null;
    }

    /** The numbers of a parsed draw. */
    public static class ParsedDraw {
        public String extraNumbers;
        public String[] numbers;
    }
}
