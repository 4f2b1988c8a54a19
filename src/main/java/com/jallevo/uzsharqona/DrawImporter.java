/*
 * Writes draws received as JSON into the draws, drawsnumbers and drawsjokers tables of a database
 * it is given but never opens or closes. Each importDraw call is its own transaction that first
 * deletes any rows of the same id, so importing the same draw twice leaves one copy. A
 * per-instance counter of completed calls is reported in each Result.
 */
package com.jallevo.uzsharqona;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Imports draws from the server data into the database. */
public class DrawImporter {
    private final SQLiteDatabase database;
    /**
     * Counts only calls that got through the transaction, because an exception leaves it
     * unchanged.
     */
    private int count;

    public DrawImporter(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Stores one draw ({"drawID", "drawDate", "numbers", "jokers"}) in one transaction, replacing
     * the draw of the same id. The result tells the draw and how many this importer has stored.
     */
    public DrawImporter.Result importDraw(JSONObject drawJson) throws JSONException {
        String drawId = String.valueOf(drawJson.getInt("drawID"));
        String drawDate = drawJson.getString("drawDate");
        // The fields are read before the transaction, so a missing field throws JSONException with
        // nothing deleted.
        JSONArray numbers = drawJson.getJSONArray("numbers"), jokers = drawJson.getJSONArray("jokers");
        // When the caller already holds a transaction, as ImportFragment does, Android nests this
        // one inside it. Nothing is then committed until the outer transaction succeeds.
        database.beginTransaction();
        try {
            String[] id = {drawId};
            database.delete("drawsnumbers", "draw_id=?", id);
            database.delete("drawsjokers", "draw_id=?", id);
            database.delete("draws", "draw_id=?", id);
            ContentValues row = new ContentValues();
            row.put("draw_id", drawId);
            row.put("draw_date", drawDate);
            database.insertOrThrow("draws", null, row);
            // The row is reused: with the date removed, only draw_id is carried into the number
            // rows.
            row.remove("draw_date");
            for (int i = 0; i < numbers.length(); i++) {
                row.put("draw_number", numbers.getInt(i));
                database.insertOrThrow("drawsnumbers", null, row);
            }
            // The flag is set once after the number loop, so every bonus row gets it and no number
            // row does.
            row.put("is_extra_number", 1);
            for (int i = 0; i < jokers.length(); i++) {
                row.put("draw_number", jokers.getInt(i));
                database.insertOrThrow("drawsjokers", null, row);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        Result result = new Result();
        // The pre-increment makes the first imported draw report 1.
        result.count = ++count;
        result.summary = drawId + " (" + drawDate + ")";
        return result;
    }

    /** The last stored draw and the count of draws stored. */
    public static class Result {
        public int count;
        public String summary;
    }
}
