package com.syvotec.linxgames.utilities;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * Thin wrapper over android.util.Log. Calls without a tag log under DEFAULT_TAG.
 */
public class Logger {

    public static final String DEFAULT_TAG = "linxgames";

    public static void f(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }

    /**
     * Logs the object as JSON and returns that JSON.
     */
    public static String jsonToString(String tag, Object object) {
        String json = new Gson().toJson(object);
        f(tag, json);
        return json;
    }

    /**
     * Logs the error with its status code and body. Returns a VolleyError whose message is the
     * server's error body, or the given error when the server sent no body.
     */
    public static VolleyError logVolleyError(String tag, String method, VolleyError error) {
        if (error == null) {
            e(tag, method + " <VolleyError> null");
            return null;
        }
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            String body;
            try {
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException uee) {
                body = new String(response.data);
            }
            e(tag, method + " <statusCode> " + response.statusCode + " <body> " + body);
            return new VolleyError(body, error);
        }
        e(tag, method + " <VolleyError> " + error, error);
        return error;
    }
}
