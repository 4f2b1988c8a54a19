/*
 * Handles push data from the app server. Only payloads carrying a jsonMessage string are parsed,
 * and the JSON decides between a new-draw message and a general message. A draw is parsed into the
 * game database through DrawParser and may raise a notification listing its numbers, while a
 * general message becomes a notification only when it has a title. When the shared
 * MainActivityFragment.appState has not been built, one is built here first. A refreshed push
 * token is registered with the server.
 */
package com.jallevo.uzsharqona;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DrawFormatter;
import com.jallevo.educatednumbers.DrawHelper;
import com.jallevo.educatednumbers.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles push messages received from the app server.
 */
public class MyFcmListenerService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Payloads without this key are ignored.
        if (data.containsKey("jsonMessage")) {
            handleJsonMessage(getApplicationContext(),"com.jallevo.uzsharqona.DISPLAY_MESSAGE", data.get("jsonMessage"));
        }
    }

    /**
     * Parses the message, stores a received draw and shows the notification message.
     */
    private static void handleJsonMessage(Context context, String action, final String jsonMessage) {
        // Taken once, so the notification carries the arrival time however many retries follow.
        final long when = System.currentTimeMillis();
        JSONObject json = null;
        // Malformed JSON is logged and leaves json null, which skips all further handling.
        try {
            json = new JSONObject(jsonMessage);
        } catch (JSONException e) {
            AppUtils.log("MyFcmListenerService JSONException", e.toString()); //bad json data
        }
        if (json != null) {
            boolean isDrawMsg = json.optBoolean("isDraw"),
                    isOtherMsg = json.optBoolean("isMessage");
            json.optBoolean("isRequestUpdateUserData");
            SharedPreferences settings = AppUtils.getPreferences(context);
            boolean showStats = settings.getBoolean("usrChooseStats", true);

            // A draw is handled only when stats are enabled; with stats off, a payload flagged
            // both isDraw and isMessage falls through to the message branch.
            if (showStats && isDrawMsg) {
                // Each SQLiteException is logged, reported with code 700 and retried. After five
                // failures the draw is neither stored nor notified, and any other exception
                // propagates out of the loop.
                boolean done = false;
                int i;
                // retry up to 5 times on database errors
                for (i = 0; done == false && i < 5; i++) {
                    try {
                        String message;
                        // Notification to user if necessary
                        message = context.getString(R.string.newDrawMessageGCM) +
                                " " +
                                DrawFormatter.formatDate(json.optString("drawDate")) +
                                ", " +
                                json.optString("drawID")   ;
                        // The level comes from the saved user level, default 1, and no activity is
                        // passed.
                        if (MainActivityFragment.appState == null) { // the service runs without the activity
                            MainActivityFragment.appState = new AppStateBuilder().buildScreen(DrawHelper.resolveAppLevel(context, settings.getInt("savedUserLevel", 1), false), context, null);
                        }
                        SQLiteDatabase db = AppUtils.openDatabase(context, MainActivityFragment.appState, "jallevo.uzsharqona.db");
                        DrawParser.ParsedDraw parsed;
                        // The database is closed even when parsing throws, so each retry opens a
                        // new connection.
                        try {
                            parsed = new DrawParser(db).parse(json);
                        } finally {
                            db.close();
                        }
                        if (json.optBoolean("generateNotification")) {
                            StringBuilder numberString = new StringBuilder();
                            // Each number gets a leading comma and substring(1) drops the first
                            // one, so 3, 17 and 25 give ",3,17,25" and then "3,17,25".
                            for (int k = 0; k < parsed.numbers.length; k++) {
                                numberString.append(",").append(parsed.numbers[k]);
                            }
                            // Only the first word of the chosen-numbers title labels the list.
                            String userNumbersLabel = context.getString(R.string.userChosenNumbersTitle).split(" ")[0];
                            // The texts are arguments, not the pattern, so an apostrophe or brace in them stays as it is.
                            String notificationText = MessageFormat.format("{0}\n{1}: {2}", message, userNumbersLabel, numberString.substring(1))
                                + (parsed.extraNumbers.length() > 0 ? MessageFormat.format("\n{0}: {1}", context.getString(R.string.extraNumber), parsed.extraNumbers) : "");
                            NotificationHelper.showNotification(context, MainActivityFragment.class, action, jsonMessage, notificationText, message, R.drawable.logo_smal_notificationl, when);
                        }
                        // Reached only when parsing and the optional notification succeed, which
                        // ends the retries.
                        done = true;
                    } catch (SQLiteException se) {
                        AppUtils.log("MyFcmListenerService generateNotification SQLiteException", se.toString());
                        AppUtils.reportError(700, null, null);
                    }
                }
            } else if (isOtherMsg) {
                String title = json.optString("messageTitle"), message = json.optString("messageBody"),
                        url = json.optString("messageURL");
                // A message without a title is dropped without a notification.
                if (title.length() > 0) {
                    NotificationHelper.showMessage(context, MainActivityFragment.class, action, jsonMessage, title, message, url, R.drawable.logo_smal_notificationl);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppUtils.log("GCM", "Refreshed token received");
        NotificationHelper.registerToken(getApplication().getApplicationContext(), token, "https://app-server.example", false);
    }
}
