/*
 * Builds query strings one pair at a time, choosing ? or & by whether the URL already contains a
 * ?.
 */
package com.syvotec.linxgames.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Appends query parameters to a URL, values URL-encoded. For example, ("http://h/a", "auth", "x y")
 * gives "http://h/a?auth=x+y".
 */
public class RestUrlGenerator {

    public static String generateUrl(String base, String name, String value) {
        return base + (base.contains("?") ? "&" : "?") + name + "=" + encode(value);
    }

    public static String generateUrl(String base, Map<String, String> params) {
        String url = base;
        // Pairs are appended in the map's iteration order.
        for (Map.Entry<String, String> param : params.entrySet())
            url = generateUrl(url, param.getKey(), param.getValue());
        return url;
    }

    private static String encode(String value) {
        try {
            // A null value yields an empty value, as in "name=".
            return (value == null) ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
