/*
 * Fetches a URL over HttpURLConnection and turns the body into a JSONObject or JSONArray; the
 * public methods differ only in HTTP method and expected top-level type. Each goes through fetch,
 * which returns null on a non-200 status, an I/O error or a runtime error, and the parse step
 * turns null or malformed text into null as well, so callers only need a null check.
 */
package com.dallalor.android.source;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// Fetches a feed and parses it as JSON. Blocking: call it off the main thread. Null on any failure.
public class JSONParser {

    // POST with an empty body, as the station's feed templates take it
    public JSONObject parseJSON(String url) {
        return toObject(fetch(url, "POST"));
    }

    public JSONObject parseJSONGet(String url) {
        return toObject(fetch(url, "GET"));
    }

    public JSONArray parseJSONForArray(String url, boolean useGet) {
        String body = fetch(url, useGet ? "GET" : "POST");
        try {
            // Valid JSON whose top level is an object, not an array, also comes back as null.
            return body == null ? null : new JSONArray(body);
        } catch (JSONException e) {
            Log.e("JSONParser", "Not a JSON array: " + url);
            return null;
        }
    }

    // The setup file
    public JSONObject getFeedData(String url) {
        return parseJSONGet(url);
    }

    private static JSONObject toObject(String body) {
        try {
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            Log.e("JSONParser", "Not a JSON object: " + e.getMessage());
            return null;
        }
    }

    private static String fetch(String url, String method) {
        HttpURLConnection connection = null;
        try {
            // a space goes as %20, as a phone's HTTP stack sends it
            connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Opening and closing the output stream sends the POST with an empty body before the
            // response is read.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
            // Any other code, including other 2xx codes such as 204, yields null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("JSONParser", "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // Reads the whole body into memory and decodes it as UTF-8, whatever charset the
                // server declares.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("JSONParser", "Error fetching " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
