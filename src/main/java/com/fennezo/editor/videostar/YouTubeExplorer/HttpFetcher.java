/*
 * Passes the given string through AppUtils.serverUrl before opening the connection, so the address
 * actually requested is whatever that helper returns. The body is read line by line and rebuilt as
 * text.
 */
package com.fennezo.editor.videostar.YouTubeExplorer;

import com.fennezo.editor.videostar.effects.AppUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with a GET and gives its body, or null when the request fails.
 */
public class HttpFetcher {
    private static final String TAG = HttpFetcher.class.getSimpleName();

    public static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppUtils.serverUrl(url)).openConnection();
            connection.setRequestMethod("GET");
            // Any status other than 200 returns null without reading the body, and that includes
            // 204 and other success codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so each line gets '\n' back and "\r\n" endings
                // become "\n". An empty body gives "".
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } catch (Exception e) {
            Log.e(TAG, "fetch: " + e);
            return null;
        } finally {
            // The finally block runs on every path, early returns included, so the connection is
            // always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
