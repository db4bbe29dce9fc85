/*
 * Wraps HttpURLConnection for GET and POST: form builds a URL-encoded string from a map, the
 * public methods open the connection and send, and read checks the status, collects the body and
 * always disconnects. Any bad URL, encoding error or I/O error is caught and becomes null.
 */
package com.ixtatra.smarthome.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls returning the reply body as UTF-8 text, or null on any failure (including a
 * status other than 200).
 */
public class HttpClientUtil {

    public static String get(String url, Map<String, String> params) {
        // Passes 0 as both timeouts.
        return get(url, params, 0);
    }

    /**
     * GET with the params URL-encoded as the query string (params may be null).
     * A timeout of 0 keeps the default.
     */
    public static String get(String url, Map<String, String> params, int timeoutMillis) {
        try {
            String query = form(params);
            if (query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            return read(conn);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * POSTs the body as UTF-8 JSON.
     */
    public static String post(String url, String body) {
        // A null body makes getBytes throw inside the private post, which returns null.
        return post(url, body, "application/json; charset=UTF-8");
    }

    /**
     * POSTs the params URL-encoded as a form, so that none of them (a password) shows in the URL.
     */
    public static String post(String url, Map<String, String> params) {
        try {
            // A null key or value also throws inside form and ends as null here.
            return post(url, form(params), "application/x-www-form-urlencoded; charset=UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static String post(String url, String body, String type) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Setting doOutput makes HttpURLConnection send a POST with a body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            return read(conn);
        } catch (Exception e) {
            return null;
        }
    }

    private static String form(Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        // A null or empty map gives an empty string, so get leaves the url unchanged.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            // Any other code, even a 2xx such as 204, returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, including the early null return and a failed read.
            conn.disconnect();
        }
    }
}
