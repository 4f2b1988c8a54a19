package com.jallevo.uzsharqona;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

/** Imports draws from the server data into the database. */
public class DrawImporter {
    public DrawImporter(SQLiteDatabase database) {
        // GAP
    }

    public DrawImporter.Result importDraw(JSONObject drawJson) {
        // GAP
        return null;
    }

    /** The summary and count of an import. */
    public static class Result {
        public int count;
        public String summary;
    }
}
