/*
 * Fetches JSON from the draws server over HTTP GET. request builds the query from name/value
 * pairs, reads the whole body and parses it as one JSON object, and every I/O or parse failure
 * becomes a logged null. fetchDrawData calls it directly, so its caller must be off the UI thread.
 * share runs it in an AsyncTask and hands the answer's text to the system share sheet on the UI
 * thread.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Talks to the draws server: draw data and share. */
public class ServerClient {
    /**
     * The app's three server addresses (draws, app server, stats) can't be had; they all map onto
     * the one address of this setting, where the stand-in of stubs/ answers.
     */
    static String address(String serverUrl) {
        // serverUrl plays no part in the result: the system property, when set, gives the base,
        // and otherwise the fixed local default does.
        return System.getProperty("uzsharqona.server", "http://127.0.0.1:8088");
    }

    /**
     * GETs path with the name/value pairs as its query from the server that stands for serverUrl.
     * Returns null when the server can't be reached or answers no JSON. Not for the UI thread.
     */
    static JSONObject request(String serverUrl, String path, String... params) {
        try {
            StringBuilder url = new StringBuilder(address(serverUrl)).append(path);
            // params must come as name, value, name, value; the first pair opens the query with
            // '?' and the rest join with '&'. Example: path "/draws" with after=null and token "a
            // b" gives "/draws?after=&token=a+b", since a null value becomes empty and URLEncoder
            // turns the space into '+'. Names are appended as they stand.
            for (int i = 0; i < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // A timeout surfaces as an IOException, so it ends in the same null as an unreachable
            // server.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // An error status makes getInputStream throw an IOException, so only a successful
            // answer is parsed.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; the body is
                // collected whole before decoding, so a UTF-8 character split across two buffers
                // still decodes correctly.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // A body that is not a JSON object, such as an array or HTML, throws JSONException
                // and gives null.
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                // Runs after the JSON is built, so the connection is released on success and on
                // failure alike.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            AppUtils.logError("ServerClient " + path, e.toString());
            return null;
        }
    }

    /** The draws after lastDrawId (all of them when it is null), in the array "JsonRespDrawData". */
    public static JSONObject fetchDrawData(Context context, String serverUrl, String pushToken, String lastDrawId, String drawDate, int drawCount, boolean force) {
        // Only lastDrawId and pushToken go into the query; a null lastDrawId is sent as an empty
        // value, and the call blocks on the network.
        return request(serverUrl, "/draws", "after", lastDrawId, "token", pushToken);
    }

    /** Asks the server for the share text in the background, then offers it to the share apps. */
    public void share(final Activity activity, final String serverUrl, ConfigHelper.ShareInfo shareInfo, final String pushToken, final String versionNumber) {
        // executeOnExecutor with the thread pool lets this request run alongside other AsyncTasks
        // instead of queuing behind them on the default serial executor.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return request(serverUrl, "/share", "token", pushToken, "version", versionNumber);
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                if (answer != null) {
                    // optString gives an empty string when the answer has no "text", so the share
                    // sheet still opens, with empty text.
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, answer.optString("text"));
                    activity.startActivity(Intent.createChooser(send, null));
                } else {
                    Toast.makeText(activity, R.string.unknownProblemText, Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
