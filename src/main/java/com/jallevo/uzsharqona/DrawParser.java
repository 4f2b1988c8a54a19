/*
 * Turns a pushed draw message into stored rows and a text form. It stores the draw through a fresh
 * DrawImporter on the given database, then reads the same JSON arrays again to return the numbers
 * as strings and the bonus numbers joined by commas.
 */
package com.jallevo.uzsharqona;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parses a pushed draw and stores it. */
public class DrawParser {
    private final SQLiteDatabase db;

    public DrawParser(SQLiteDatabase db) {
        this.db = db;
    }

    /** Stores the draw of a push message and gives its numbers and bonus numbers as text. */
    public DrawParser.ParsedDraw parse(JSONObject json) {
        try {
            // If a field is missing, importDraw throws before its transaction starts, so nothing
            // is stored.
            new DrawImporter(db).importDraw(json);
            ParsedDraw parsed = new ParsedDraw();
            JSONArray numbers = json.getJSONArray("numbers"), jokers = json.getJSONArray("jokers");
            parsed.numbers = new String[numbers.length()];
            for (int i = 0; i < numbers.length(); i++) {
                parsed.numbers[i] = numbers.getString(i);
            }
            // For integer arrays, join gives text such as "5" or "5,11".
            parsed.extraNumbers = jokers.join(",");
            return parsed;
        } catch (JSONException e) {
            // The service catches database errors only: a draw message without its fields is a fault.
            throw new IllegalArgumentException(e);
        }
    }

    /** The numbers of a parsed draw. */
    public static class ParsedDraw {
        public String extraNumbers;
        public String[] numbers;
    }
}
