/*
 * Joins the first candidate word of every segment of one speech-recognition result into a single
 * string, reading the JSON with org.json.
 */
package com.ixtatra.smarthome.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the speech recognizer's result JSON.
 */
public class JsonParser {

    /**
     * {"ws":[{"cw":[{"w":"..."}]},...]} gives the first candidate word of each segment, joined.
     * Bad input gives "" or the words read so far.
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // Only index 0 of each cw is read, so other candidates are dropped; two segments
                // with w "ab" and "c" give "abc".
                ret.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
