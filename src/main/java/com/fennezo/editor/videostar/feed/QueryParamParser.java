/*
 * Turns the query string of a URL into a map from each parameter name to its decoded value.
 */
package com.fennezo.editor.videostar.feed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Set;

public class QueryParamParser {

    public static HashMap<String, String> parseQueryParams(String url) {
        Uri uri = Uri.parse(url);
        HashMap<String, String> params = new HashMap<>();
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        // When a key repeats, getQueryParameter yields its first value, so "?x=1&x=2&y=3" becomes
        // {x=1, y=3}.
        for (String key : queryParameterNames) {
            if (key != null) {
                String queryParameter = uri.getQueryParameter(key);
                if (queryParameter != null) {
                    params.put(key, queryParameter);
                }
            }
        }
        return params;
    }
}
